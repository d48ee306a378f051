/*
 * Shows a non-cancelable dialog that downloads the file described by the Project passed in its
 * arguments, either a non-zip file handed to DownLoadManager with a notification or a zip that is
 * unzipped under the external cache directory's parent. onCreate reads the arguments;
 * onViewCreated binds the views and, unless the "apk" argument is set, starts the download after a
 * short delay. downLoad lets only one attempt run at a time, runs downloadInner on the main thread
 * and offers a retry when it fails. Progress from DownLoadManager.progress reaches the views
 * through updateState. The success flag is set only after a zip is extracted, and it is passed to
 * dismissListener whenever the dialog is dismissed.
 */
package core.upgrade

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import core.download.DownLoadManager
import core.upgrade.util.Project
import core.upgrade.util.ZipResourceUtil
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

class UpgradeDialogFragment : DialogFragment() {
    /**
     * When true, the close button is made visible, nothing starts automatically, and closing or
     * destroying the view leaves the download running.
     */
    private var isApk: Boolean = false
    var dismissListener: OnDismissListener? = null

    internal var mProject: Project? = null

    /**
     * Evaluated on first access; it is null if there is no context or no external cache directory
     * then, and the unzip call is then skipped through the safe call.
     */
    internal val mZipResourceUtil by lazy {
        ZipResourceUtil(context?.externalCacheDir?.parent ?: return@lazy null)
    }

    /**
     * downLoad sets this with compareAndSet and clears it in finally, so a click during a running
     * attempt does nothing.
     */
    private val isDownloading = AtomicBoolean(false)

    // The zip download's progress collector, cancelled when a retry starts another.
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mProject = arguments?.getParcelable("data")
        isApk = arguments?.getBoolean("apk") ?: false
        // Every later use still goes through a safe call, because dismiss does not stop the
        // lifecycle callbacks that follow.
        if (mProject == null) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_upgrade, container, false)
    }

    private lateinit var btnUpgrade: Button
    private lateinit var txtNotify: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var txtVersion: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnUpgrade = view.findViewById<Button>(R.id.btnUpgrade)!!
        txtNotify = view.findViewById<TextView>(R.id.txtNotify)!!
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)!!
        txtVersion = view.findViewById<TextView>(R.id.txtVersion)!!
        txtVersion.text = mProject?.versionInfo ?: ""
        btnUpgrade.setOnClickListener { downLoad() }
        view.findViewById<View>(R.id.btnClose)!!.apply {
            if (isApk) visibility = View.VISIBLE
            setOnClickListener {
                // Only a non-"apk" download is cancelled here, so an "apk" download continues
                // after the dialog closes.
                if (!isApk) { mProject?.let { DownLoadManager.cancel(it.url) } }
                dismiss()
            }
        }

        if (!isApk) {
            // Suspends while the fragment is below STARTED, then waits 500 ms before the first
            // attempt.
            lifecycleScope.launchWhenStarted {
                delay(500)
                downLoad()
            }
        }
    }

    override fun onDestroyView() {
        if (!isApk) {
            mProject?.let { project ->
                project.url?.let { DownLoadManager.pause(it) }
            }
        }
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The fragment's flag, which it applies to the dialog after this returns.
            this@UpgradeDialogFragment.isCancelable = false
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Stays false in the non-zip branch, where the progress collector dismisses the dialog
     * instead.
     */
    internal var success = false
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(success)
    }

    private fun downLoad() {
        if (isDownloading.compareAndSet(false, true)) {
            btnUpgrade.visibility = View.INVISIBLE
            txtNotify.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            lifecycleScope.launch() {
                try {
                    downloadInner()
                } catch (e: Exception) {
                    Timber.e(e)
                    // Any exception, including the IOException thrown when downloadBlock returns
                    // null, resets the bar to 0 and shows the button again as a retry.
                    updateState(0, "更新出错，请重试...")
                    btnUpgrade.visibility = View.VISIBLE
                    btnUpgrade.text = "重试"
                } finally {
                    isDownloading.set(false)
                    if (success) {
                        dismiss()
                    }
                }
            }
        }
    }

    private suspend fun downloadInner() = withContext(Dispatchers.Main) {
        // Runs on Main because updateState and the view changes touch views directly.
        val project = mProject ?: return@withContext
        // Stops the previous attempt's zip progress collector before a retry starts a new one.
        job?.cancel()
        if (project.suffixName != "zip") {
            DownLoadManager.downloadAndNotify(
                project.url,
                "星河版本升级",
                project.version.toString()
            )

            // The outer coroutine launches this and returns at once, so finally runs with success
            // still false while this collector keeps updating and dismisses at 100 or more.
            lifecycleScope.launch {
                DownLoadManager.progress(project.url).collectLatest { progress ->
                    if (progress >= 100) {
                        dismiss()
                    }
                    updateState(progress, "正在下载...")
                }
            }
        } else {
            job = lifecycleScope.launch {
                DownLoadManager.progress(project.url).collectLatest { progress ->
                    updateState(progress, "正在更新资源文件...")
                }
            }
            DownLoadManager.downloadBlock(project.url)?.let {
                // If unzip throws, success is never set and the catch shows the retry button.
                mZipResourceUtil?.unzip(it, project.version)
                Timber.e(it.absolutePath)
            } ?: throw IOException("download failed: ${project.url}")
            DownLoadManager.cancel(project.url)
            success = true
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.i("onActivityResult ->$requestCode")
        // Only this request code dismisses the dialog; every other result goes to the default
        // handling.
        if (requestCode == 60086) {
            dismiss()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun updateState(progress: Int, text: String) {
        txtNotify.text = text
        progressBar.progress = progress
    }

    /**
     * Called on every dismissal, including through the close button, so success is false unless a
     * zip was extracted.
     */
    interface OnDismissListener {
        fun onDismiss(success: Boolean)
    }
}
