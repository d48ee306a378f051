/*
 * RecyclerView that stops intercepting touches once a second finger goes down, so children get
 * multi-finger gestures. The lock lasts until ACTION_UP, when the last finger lifts.
 * dispatchTouchEvent updates the same flag, so the lock also changes for events where
 * onInterceptTouchEvent is not called.
 */
package com.lanrolor.holosens.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class GFRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    // Set while a second pointer is down, so touches are not intercepted during multi-touch
    private var isLock = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                isLock = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                isLock = true
            }
        }

        // While locked, returns false so the event goes on to the child, for example during a
        // two-finger pinch. ACTION_POINTER_UP does not unlock.
        return if (isLock) {
            false
        } else {
            super.onInterceptTouchEvent(event)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                isLock = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                isLock = true
            }
        }
        return super.dispatchTouchEvent(event)
    }
}
