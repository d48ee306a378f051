/*
 * Progress dialog showing a spinner and a message in one horizontal row, built in code rather than
 * inflated from a layout. The user cannot dismiss it, so code must close it. The row is built once
 * and reused on later onCreateView calls. onDestroy detaches it from its parent so it can be
 * attached again. setMessage works before or after the view exists: the text is kept in message
 * and applied when the TextView is created, or set on it directly.
 */
package core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import core.widget.DisplayUtil
import timber.log.Timber

class DialogFragmentProgress : AppCompatDialogFragment() {
    private var rootView: View? = null
    private var textMessageView: TextView? = null
    private var message: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Neither back press nor an outside touch dismisses it, so it must be dismissed from code.
        // The fragment's flag is set, as the fragment applies it to the dialog after this returns.
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("onCreateView")
        // Reuse works only because onDestroy removes the view from its old parent; adding a view
        // that still has a parent throws IllegalStateException.
        if (rootView == null) {
            val context = inflater.context
            rootView = getRootView(context)
        }
        return rootView
    }


    private fun getRootView(context: Context): View {
        val margin = DisplayUtil.dip2px(context, 16f)
        val padding = DisplayUtil.dip2px(context, 12f)
        // The minimum width is the screen width less one margin per side; for example, a 1080 px
        // screen with a 32 px margin gives 1016 px.
        val contentWidth = DisplayUtil.screenWidth(context) - margin * 2
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            minimumWidth = contentWidth
            setPadding(margin, padding, margin, padding)
            addView(
                ProgressBar(context), LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )

            textMessageView = TextView(context).apply {
                // message can still be null here, which leaves the text empty until setMessage is
                // called.
                text = message
                setTextColor(Color.parseColor("#333333"))
                textSize = 16f
            }
            val paramsMessage = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            paramsMessage.gravity = Gravity.CENTER_VERTICAL
            paramsMessage.marginStart = margin
            addView(textMessageView, paramsMessage)
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun setMessage(msg: Any?) {
        // A null argument keeps the previous message instead of clearing it; any other object is
        // shown through its toString.
        if (msg != null) {
            message = msg.toString()
        }
        textMessageView?.text = message
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("onAttach")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.d("onDetach")
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Timber.d("onCancel")

    }

    override fun onDestroy() {
        // Detaching here lets the retained rootView be added to a new dialog window without the
        // "already has a parent" failure.
        val parent = rootView?.parent
        if (parent is ViewGroup) {
            parent.removeView(rootView)
        }
        super.onDestroy()
        Timber.d("onDestroy")

    }

}
