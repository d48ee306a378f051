/*
 * Receives the gallery's result and, when the bridge still holds an activity, runs a
 * SelectPicResultAction on that activity's main thread for the first photo returned. A null list
 * or a missing activity ends the call silently.
 */
package com.lanrolor.holosens.webkit

import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.model.PhotoInfo
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectPicResultCallback(
    val listener: SelectPicActionListener
) : GalleryFinal.OnHanlderResultCallback {
    override fun onHanlderSuccess(reqeustCode: Int, resultList: MutableList<PhotoInfo>?) {
        resultList?.let {
            // Only the first selected photo is handled; any further entries are ignored.
            it[0]?.let { photoInfo ->
                listener.bridge.mActivity?.let { activity ->
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        SelectPicResultAction(activity, photoInfo, this@SelectPicResultCallback).evaluate()
                    }
                }
            }
        }
    }

    /**
     * Failures are dropped, so nothing is reported back.
     */
    override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
    }
}
