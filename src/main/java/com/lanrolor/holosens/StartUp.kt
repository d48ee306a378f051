/*
 * Runs app start-up and the upgrade check for one activity, on the main dispatcher. startUp picks
 * a start page from the login state. At the same time it fetches a push token and, in local
 * builds, unpacks the bundled zip resources. checkUpgrade asks the upgrade API for projects,
 * prefers an apk update over a zip one, and suspends until the upgrade dialog's dismiss listener
 * or cancel resumes it. The stored continuation is shared by cancel, the listener and the error
 * handlers, and each resumes it only while it is active.
 */
package com.lanrolor.holosens

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import core.serve.CoreServe
import core.upgrade.UpgradeDialogFragment
import core.upgrade.util.Project
import core.upgrade.util.UpgradeApiUtil
import core.upgrade.util.ZipResourceUtil
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import valvozo.push.PushUtil

class StartUp(private val activity: AppCompatActivity) {

  private val mUpgradeApiUtil: UpgradeApiUtil by lazy { UpgradeApiUtil(Servers.upgradeUrl) }

  /**
   * Null when the external cache dir or its parent is missing, so every zip step is then skipped.
   */
  private val mZipResourceUtil: ZipResourceUtil? by lazy { activity.externalCacheDir?.parent?.let { ZipResourceUtil(it) } }

  private val resPackageName = "com.lanrolor.holosens.zip"

  /**
   * Set when the upgrade dialog is shown; each resume is guarded by isActive because resuming an
   * already resumed continuation throws.
   */
  private var mCancellableContinuation: CancellableContinuation<Boolean>? = null

  suspend fun startUp(): String {
    return withContext(Dispatchers.Main) {
      var destination = "home"
      try {
        if (!CoreServe.isLogin()) {
          destination = "login"
        }
        // Both jobs start before either is awaited, so the token fetch and the unzip overlap.
        val push = async { PushUtil.getToken(5000L) }
        val res = if (BuildConfig.isLocal) {
          async { mZipResourceUtil?.unzipAsset(activity.resources, BuildConfig.ZipResVersion) }
        } else {
          null
        }
        res?.await()
        push.await()
      } catch (ex: Exception) {
        // A failure is only logged; the start page chosen so far is still used.
        Timber.e(ex, "onPageOpen")
      }
      // Only local builds return a start page.
      if (BuildConfig.isLocal) destination else ""
    }
  }

  /**
   * Resumes with true, so a pending checkUpgrade returns true without waiting for the dialog.
   */
  fun cancel() {
    if (mCancellableContinuation?.isActive == true) {
      mCancellableContinuation?.resume(true)
    }
  }

  suspend fun checkUpgrade(): Boolean =
      withContext(Dispatchers.Main) {
        var showDialog = false
        var project: Project? = null
        try {
          val resVersion = getResVersion()
          var apk = false
          val projects = mUpgradeApiUtil.loadApi()
          if (projects != null) {
            for (p in projects) {
              // Once an apk update is found, the remaining entries are skipped.
              if (apk) continue
              when (p.packageName) {
                "com.lanrolor.holosens" -> {
                  if (p.version > BuildConfig.VERSION_CODE) {
                    p.suffixName = "apk"
                    project = p
                    apk = true
                  }
                }
                resPackageName          -> {
                  // For example, with a stored version of 3 and a built-in version of 5, an
                  // offered 6 is picked but an offered 5 is not.
                  if (p.version > resVersion && p.version > BuildConfig.ZipResVersion) {
                    p.suffixName = "zip"
                    project = p
                  }
                }
              }
            }
          }
          if (project != null) {
            // Suspends until the dialog result, cancel or an error handler resumes it; that value
            // is returned.
            showDialog = suspendCancellableCoroutine<Boolean> { c ->
              mCancellableContinuation = c
              UpgradeDialogFragment().apply {
                arguments = Bundle().apply {
                  putParcelable("data", project)
                  putBoolean("apk", apk)
                }
                dismissListener = mDismissListener
                show(this@StartUp.activity.supportFragmentManager, "upgrade")
                Timber.e("checkUpgrade-> show dialog")
              }
            }
          }
        } catch (ex: CancellationException) {
          if (mCancellableContinuation?.isActive == true) {
            mCancellableContinuation?.resume(false)
          }
        } catch (ex: Exception) {
          Timber.e(ex)
          if (mCancellableContinuation?.isActive == true) {
            mCancellableContinuation?.resume(false)
          }
        }
        showDialog
      }

  private val mDismissListener = object: UpgradeDialogFragment.OnDismissListener {

    override fun onDismiss(success: Boolean) {
      if (mCancellableContinuation?.isActive == true) {
        mCancellableContinuation?.resume(success)
      }
    }
  }

  private suspend fun getResVersion(): Int =
      withContext(Dispatchers.IO) {
        val version = mZipResourceUtil?.getVersion() ?: 0
        // With no stored version (0) and a built-in version of 5, this gives 5.
        version.coerceAtLeast(BuildConfig.ZipResVersion)
      }
}
