package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken
import core.baidu.map.vo.Location

/**
 * Lets Gson parse JSON into core.baidu.map.vo.Location by its full type.
 */
internal class LocationTypeToken : TypeToken<Location>()
