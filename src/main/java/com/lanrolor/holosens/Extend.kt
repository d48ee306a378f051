/*
 * Defines two lazily built coroutine dispatchers, each on its own single thread, so work on one
 * runs serially, apart from the other.
 */
package com.lanrolor.holosens

import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

val Dispatchers.SINGLE_IO by lazy {
    val service = Executors.newSingleThreadExecutor()
    service.asCoroutineDispatcher()
}

val Dispatchers.SINGLE_IO_LOWER by lazy {
    val service = Executors.newSingleThreadExecutor()
    service.asCoroutineDispatcher()
}
