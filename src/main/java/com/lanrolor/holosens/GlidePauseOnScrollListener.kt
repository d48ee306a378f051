package com.lanrolor.holosens

import android.content.Context
import cn.finalteam.galleryfinal.PauseOnScrollListener
import com.bumptech.glide.Glide

/** GalleryFinal's scroll listener on Glide: Glide's requests pause while the list scrolls. */
class GlidePauseOnScrollListener(pauseOnScroll: Boolean, pauseOnFling: Boolean) :
    PauseOnScrollListener(pauseOnScroll, pauseOnFling) {
    override fun pause(context: Context) = Glide.with(context).pauseRequests()

    override fun resume(context: Context) = Glide.with(context).resumeRequests()
}
