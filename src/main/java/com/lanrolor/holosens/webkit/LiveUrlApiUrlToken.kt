package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken

/**
 * Subclassing TypeToken keeps the String? type argument available to Gson at runtime.
 */
private class LiveUrlApiUrlToken : TypeToken<String?>()
