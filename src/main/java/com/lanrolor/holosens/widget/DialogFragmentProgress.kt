/*
 * Non-cancelable progress dialog with a message line, driven from coroutines through tryShow and
 * tryDismiss, which both switch to the main thread. The atomic showing flag is set only when
 * tryShow actually calls show and is cleared in onDetach, so repeated tryShow calls on a shown
 * fragment just update the text. The message is stored first and applied again in onViewCreated,
 * because the text view exists only after inflation.
 */
package com.lanrolor.holosens.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

import com.lanrolor.holosens.R

class DialogFragmentProgress : AppCompatDialogFragment() {

    private var progressBar: ProgressBar? = null
    private var progressMessage: TextView? = null
    private var message: String? = null

    /**
     * Stays true from show until detach, and compareAndSet in tryShow stops the same fragment from
     * being shown twice.
     */
    private var showing = AtomicBoolean(false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AppCompatDialog(context, R.style.ProgressDialog).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Consumes the back key so it cannot close the dialog. Other keys return false and
            // pass through.
            setOnKeyListener { _, keyCode, _ -> (keyCode == KeyEvent.KEYCODE_BACK) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.i("onCreateView")
        return layoutInflater.inflate(R.layout.dialog_fragment_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progressBar)
        progressMessage = view.findViewById(R.id.progressMessage)
        progressMessage?.apply {
            // Falls back to the default text when no message was supplied.
            text = message ?: "提交中..."
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.i("onAttach")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.i("onDetach")
        // Clearing the flag here lets a later tryShow show the fragment again once it has been
        // dismissed and detached.
        showing.set(false)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Timber.i("onCancel")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Timber.i("onDismiss")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.i("onDestroy")
    }

    suspend fun tryShow(msg: String?, manager: FragmentManager) {
        return withContext(Dispatchers.Main) {
            message = msg
            // Updates the text at once if the view already exists, and otherwise onViewCreated
            // applies message.
            progressMessage?.apply {
                text = message ?: "提交中..."
            }
            if (showing.compareAndSet(false, true)) {
                show(manager, "DialogFragmentProgress")
            }
        }
    }

    suspend fun tryDismiss() {
        return withContext(Dispatchers.Main) {
            // Dismisses only while the flag says the dialog is shown. The flag is reset in
            // onDetach, not here.
            if (showing.get()) {
                dismiss()
            }
        }
    }
}
