package com.lanrolor.holosens

/**
 * 吐司提示
 */
data class ToastInfo(
    val title: String, val content: String, val type: Int
)
