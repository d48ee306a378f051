package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.webkit.vo.SelectorRequest

class SelectorRequestTypeToken : TypeToken<SelectorRequest>()
