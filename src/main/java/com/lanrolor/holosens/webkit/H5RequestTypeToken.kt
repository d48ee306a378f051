package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.webkit.vo.H5Request

/**
 * Subclass captures H5Request as the Gson target type.
 */
internal class H5RequestTypeToken : TypeToken<H5Request>()
