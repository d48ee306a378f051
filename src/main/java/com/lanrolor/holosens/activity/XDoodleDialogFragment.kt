/*
 * A full-screen drawing dialog. onCreateView builds a DoodleView from the parcelled params, wires
 * the tool and action buttons, and loads the picture off the main thread; finish saves the drawing
 * to a cache file. Every way out goes through answer, which reports to the bridge at most once and
 * then dismisses, so back, cancel, a failed load and a successful save can't report twice.
 */
package com.lanrolor.holosens.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import cn.hzw.doodle.DoodleParams
import cn.hzw.doodle.DoodleView
import com.bumptech.glide.Glide
import com.lanrolor.holosens.AppApplication
import com.lanrolor.holosens.R
import com.lanrolor.holosens.databinding.DialogFramentDoodleBinding
import com.lanrolor.holosens.webkit.JavaScriptBridge
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Draws on the picture of the "key_doodle_params" argument (a path, `local://` path or address):
 * pen, hollow circle, hollow rectangle, undo, clear. Finish saves the drawing and hands its path as
 * "key_image_path" to [mJavaScriptBridge]'s onActivityResult (request DOODLE_REQUEST, RESULT_OK);
 * back, cancel or a failure hand on RESULT_CANCELED.
 */
class XDoodleDialogFragment : DialogFragment() {
    /**
     * The caller sets this before showing the dialog; when it is null, results are dropped but the
     * dialog still dismisses.
     */
    var mJavaScriptBridge: JavaScriptBridge? = null

    private var doodleView: DoodleView? = null

    /** The bridge hears once. */
    private var answered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full screen, with the app's AppCompat theme for the layout's attributes
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogFramentDoodleBinding.inflate(inflater, container, false)
        val params = arguments?.getParcelable<DoodleParams>("key_doodle_params")
        // The paint color comes from the params when they are present; otherwise the view keeps
        // its own default.
        val view = DoodleView(requireContext()).also { it.color = params?.mPaintColor ?: it.color }
        doodleView = view
        binding.doodleContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Each tool button maps to its shape; a click sets that shape and marks only the clicked
        // button as selected, so the three act as one radio group.
        val tools = mapOf(
            binding.btnPenHand to DoodleView.Shape.HAND_WRITE,
            binding.btnHollCircle to DoodleView.Shape.HOLLOW_CIRCLE,
            binding.btnHollRect to DoodleView.Shape.HOLLOW_RECT
        )
        tools.forEach { (button, shape) ->
            button.setOnClickListener {
                view.shape = shape
                tools.keys.forEach { it.isSelected = it == button }
            }
        }
        // Only the pen starts as selected; the view's shape isn't set here, so its own default
        // applies until a tool is clicked.
        binding.btnPenHand.isSelected = true
        binding.btnUndo.setOnClickListener { view.undo() }
        binding.btnClear.setOnClickListener { view.clear() }
        binding.doodleBtnBack.setOnClickListener { answer(Activity.RESULT_CANCELED, null) }
        binding.doodleBtnFinish.setOnClickListener { finish(view) }

        // With the application context, Glide ties the request to the application rather than to
        // this fragment.
        val context = requireContext().applicationContext
        lifecycleScope.launch {
            val picture = withContext(Dispatchers.IO) {
                try {
                    val path = params?.mImagePath?.removePrefix("local://")
                    when {
                        path == null -> null
                        path.startsWith("http://") || path.startsWith("https://") ->
                            Glide.with(context).asBitmap().load(path).submit().get()
                        else -> BitmapFactory.decodeFile(path)
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    null
                }
            }
            // With nothing to draw on, a missing or unreadable picture closes the dialog as
            // cancelled.
            if (picture == null) {
                AppApplication.toast("图片加载失败!")
                answer(Activity.RESULT_CANCELED, null)
            } else {
                view.bitmap = picture
            }
        }
        return binding.root
    }

    private fun finish(view: DoodleView) {
        // Finish is ignored until a picture has loaded.
        if (view.bitmap == null) return
        // The external cache is used when available, otherwise the internal cache; the file name
        // carries the current time in milliseconds, as doodle_<millis>.jpg.
        val dir = requireContext().let { it.externalCacheDir ?: it.cacheDir }
        // lifecycleScope runs this on the main dispatcher; a false return or an exception leaves
        // the dialog open with a toast so the user can press finish again.
        lifecycleScope.launch {
            val file = File(dir, "doodle_${System.currentTimeMillis()}.jpg")
            val saved = try {
                view.save(file)
            } catch (e: Exception) {
                Timber.e(e)
                false
            }
            if (saved) {
                answer(Activity.RESULT_OK, Intent().putExtra("key_image_path", file.absolutePath))
            } else {
                AppApplication.toast("保存失败，请重试!")
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        answer(Activity.RESULT_CANCELED, null)
    }

    private fun answer(resultCode: Int, data: Intent?) {
        // Repeat calls do nothing, for example onCancel after back has already answered.
        if (answered) return
        answered = true
        mJavaScriptBridge?.onActivityResult(JavaScriptBridge.DOODLE_REQUEST, resultCode, data)
        // Allowing state loss lets this dismiss even after the host has saved its state, such as
        // when the load coroutine finishes late.
        dismissAllowingStateLoss()
    }
}
