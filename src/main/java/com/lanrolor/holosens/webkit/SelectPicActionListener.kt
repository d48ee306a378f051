/*
 * Answers a click on an action-sheet button by opening the bridge's gallery helper for the host
 * activity. It passes along the scale factor and a SelectPicResultCallback that refers back to
 * this listener.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import com.baoyz.actionsheet.ActionSheet

class SelectPicActionListener(
    private val appActivity: AppCompatActivity,
    val bridge: JavaScriptBridge,
    val factor: Float,
    val callBack: String
) : ActionSheet.ActionSheetListener {
    override fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean) {}

    /**
     * Button index 1 passes true as the boolean to open and any other index passes false;
     * dismissing or cancelling the sheet does nothing.
     */
    override fun onOtherButtonClick(actionSheet: ActionSheet?, index: Int) {
        bridge.galleryHelper.open(
            appActivity,
            index == 1,
            factor,
            SelectPicResultCallback(this))
    }
}
