/*
 * Glide URL model whose cache key is only the host, port and encoded path, so /img.png?a=1 and
 * /img.png?a=2 share one disk cache entry.
 */
package com.lanrolor.holosens.webkit.resource

import com.bumptech.glide.load.model.GlideUrl

import okhttp3.HttpUrl

class OBSUrl(private val mUrl: HttpUrl) : GlideUrl(mUrl.toString()) {

    override fun getCacheKey(): String {
        return "${mUrl.host}_${mUrl.port}_${mUrl.encodedPath}"
    }
}
