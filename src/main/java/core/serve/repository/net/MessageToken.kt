package core.serve.repository.net

import com.google.gson.reflect.TypeToken

import core.serve.vo.Message

/**
 * Subclassing keeps Message's type available to Gson at runtime.
 */
class MessageToken : TypeToken<Message>()
