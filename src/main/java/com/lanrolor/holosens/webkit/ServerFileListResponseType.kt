package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.net.Response
import com.lanrolor.holosens.net.ServerFile

/**
 * The anonymous subclass keeps the generic arguments so Gson can build Response<List<ServerFile>>.
 */
internal class ServerFileListResponseType : TypeToken<Response<List<ServerFile>>>()
