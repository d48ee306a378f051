package core.serve.repository.net

import com.google.gson.reflect.TypeToken

import core.serve.vo.SockDataPack

/**
 * Subclassing keeps SockDataPack's type available to Gson at runtime.
 */
class SockDataPackToken : TypeToken<SockDataPack>()
