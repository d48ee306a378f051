package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.net.Response
import com.lanrolor.holosens.net.ServerFile

internal class ServerFileResponseTypeToken : TypeToken<Response<List<ServerFile>>>()
