package com.lanrolor.holosens

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Glide's compiler makes the app's `GlideApp` from this module. */
@GlideModule
class HolosensGlideModule : AppGlideModule()
