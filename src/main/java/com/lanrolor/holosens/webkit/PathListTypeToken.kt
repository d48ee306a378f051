package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken

class PathListTypeToken : TypeToken<List<String>>()
