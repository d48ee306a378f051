/*
 * Shows a video stream in a SurfaceView through HWPlayer, with a JavaScriptBridge web view that is
 * bound to the same player. The player's connection states drive the loading, shade and replay
 * overlays. The HD/SD, sound and orientation buttons exist in a portrait set and a fullscreen set
 * whose activated states are kept in sync. An optional TimeRuler maps minutes to absolute times
 * for record playback and follows the player's reported time. Once per device and channel key, a
 * reconnect starts a coroutine that keeps asking the bridge for a snapshot upload; lifecycle,
 * result and permission callbacks are passed to the bridge first.
 */
package com.lanrolor.holosens.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HWPlayer
import com.dratelor.jvplay.HWUtils
import com.lanrolor.holosens.databinding.ActivityPlayBinding
import com.lanrolor.holosens.webkit.JavaScriptBridge
import com.lanrolor.holosens.widget.TimeRuler
import core.serve.CoreServe
import core.serve.Event
import core.widget.viewBinding
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class PlayActivity : AppCompatActivity() {
    private val mBinding by viewBinding<ActivityPlayBinding>()
    private lateinit var mPlayer: HWPlayer
    /**
     * Formats the absolute times built by doUpdate as 24-hour HH:mm for the time label.
     */
    private val format = SimpleDateFormat("HH:mm", Locale.CHINA)
    val mJavaScriptBridge = JavaScriptBridge.obtain()

    /**
     * Read from the launching intent in onCreate; when false, the time ruler is hidden and never
     * wired.
     */
    private var showTicks = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The player and the bridge hold references to each other, so the bridge is bound right
        // after the player exists and both are released in onDestroy.
        mPlayer =
            HWPlayer(
                mBinding.surfaceView,
                mJavaScriptBridge
            )
        mJavaScriptBridge.bind(
            this,
            mBinding.webViewContainer,
            null,
            mPlayer
        )
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // connectStateFlow is a channel, so each state is received once. The 1000 ms timeout keeps
        // collection alive for a second after the observer goes inactive, so a brief stop does not
        // cancel the receive.
        mPlayer.connectStateFlow.receiveAsFlow()
            .asLiveData(lifecycleScope.coroutineContext, 1000)
            .observe(this) {
                when (it) {
                    HWPlayer.DISCONNECTED -> {
                        mBinding.let { binding ->
                            binding.progressBar.isVisible = false
                            binding.replayButton.isVisible = true
                            binding.progressShade.isVisible = true
                        }
                        Timber.i("DISCONNECTED ")
                    }
                    HWPlayer.CONNECTED -> {
                        mBinding.let { binding ->
                            binding.replayButton.isVisible = false
                            binding.progressBar.isVisible = false
                            binding.progressShade.isVisible = false
                        }
                        Timber.i("CONNECTED ")
                        // Each CONNECTED state tries to start the snapshot upload; the per-key
                        // flag in uploadScreenTask keeps a repeat for the same key from starting a
                        // second loop.
                        uploadScreenTask()
                    }
                    HWPlayer.CONNECTING -> {
                        mBinding.let { binding ->
                            binding.replayButton.isVisible = false
                            binding.progressBar.isVisible = true
                            binding.progressShade.isVisible = true
                        }
                        Timber.i("CONNECTING ")
                    }
                    // PAUSE uses the same overlay as DISCONNECTED, showing the replay button
                    // without the spinner, but it also clears the shade.
                    HWPlayer.PAUSE -> {
                        Timber.i("PAUSE ")
                        mBinding.let { binding ->
                            binding.progressBar.isVisible = false
                            binding.progressShade.isVisible = false
                            binding.replayButton.isVisible = true
                        }
                    }
                }
            }
        // Hidden until the player reports CONNECTING.
        mBinding.progressBar.isVisible = false

        // Replay only calls start(); the overlays change when the player pushes a new connection
        // state.
        mBinding.replayButton.setOnClickListener {
            lifecycleScope.launch {
                mPlayer.start()
            }
        }

        // Activated state is the toggle value: HD starts off and sound starts on. Each pair shares
        // one handler, which sets both buttons, so the visible set always matches.
        mBinding.let {
            it.btnHdSd.isActivated = false
            it.btnSound.isActivated = true
            it.btnHdSdFull.isActivated = false
            it.btnSoundFull.isActivated = true
            it.btnHdSd.setOnClickListener { v -> v?.let { view -> doHdSd(view) } }
            it.btnHdSdFull.setOnClickListener { v -> v?.let { view -> doHdSd(view) } }
            it.btnSound.setOnClickListener { v -> v?.let { view -> doSound(view) } }
            it.btnSoundFull.setOnClickListener { v -> v?.let { view -> doSound(view) } }
            it.btnScreen.setOnClickListener { toggleOrientation() }
        }

        // launchWhenStarted holds the route request until the activity is at least started.
        intent?.getStringExtra("route")?.let { route ->
            lifecycleScope.launchWhenStarted {
                mJavaScriptBridge.route(route)
            }
        }

        showTicks = intent?.getBooleanExtra("showTicks", false) ?: false


        // With the ruler gone, the web view container is constrained straight to the bottom of the
        // video area so no gap is left.
        if (!showTicks) {
            mBinding.timeRuler.isGone = true
            mBinding.webViewContainer.layoutParams = (mBinding.webViewContainer.layoutParams as ConstraintLayout.LayoutParams)
                    .apply {
                        topToBottom = mBinding.surfaceViewLayout.id
                    }
        } else {
            // onTime starts record playback at the absolute time for the chosen minute, while
            // onProgress only refreshes the label during a drag.
            mBinding.timeRuler.mOnTimeListener = object : TimeRuler.OnTimeListener {
                override fun onTime(minute: Int) {
                    lifecycleScope.launch {
                        mPlayer.playRecord(doUpdate(minute))
                    }
                }

                override fun onProgress(minute: Int) {
                    doUpdate(minute)
                }
            }
            // collectLatest drops a time still being handled when a newer one arrives. Each time
            // is rounded through HWUtils.formatDay and the remainder is turned into whole minutes,
            // which truncates, so 125,000 ms gives minute 2. The label and the ruler are then
            // moved to that minute.
            lifecycleScope.launchWhenStarted {
                mPlayer.playTimeFlow.collectLatest { time ->
                    val startTime =
                        HWUtils.formatDay.parse(HWUtils.formatDay.format(time))!!.time
                    val minute = TimeUnit.MINUTES.convert(
                        time - startTime,
                        TimeUnit.MILLISECONDS
                    )
                    doUpdate(minute.toInt())
                    mBinding.timeRuler.setMinute(minute.toInt())
                }
            }
        }


        // A stream state of 0 lights both HD/SD buttons and any other value clears them, which
        // overrides the optimistic toggle in doHdSd.
        mPlayer.streamState.observe(this) {
            if (it == 0) {
                mBinding.let {
                    it.btnHdSd.isActivated = true
                    it.btnHdSdFull.isActivated = true
                }
            } else {
                mBinding.let {
                    it.btnHdSd.isActivated = false
                    it.btnHdSdFull.isActivated = false
                }
            }
        }

        bindEvent()
    }

    /**
     * Closes the player when CoreServe reports a logout.
     */
    private fun bindEvent() {
        CoreServe.logoutEvent().observe(this) {
            if (it == Event.LOGOUT) {
                finish()
            }
        }
    }

    /**
     * Flips the shown state at once and then asks the player for the opposite definition; the next
     * streamState value can still overwrite the buttons.
     */
    private fun doHdSd(v: View) {
        if (v.isActivated) {
            mBinding.let {
                it.btnHdSd.isActivated = false
                it.btnHdSdFull.isActivated = false
            }
            lifecycleScope.launch {
                mPlayer.standardDefinition()
            }
        } else {
            mBinding.let {
                it.btnHdSd.isActivated = true
                it.btnHdSdFull.isActivated = true
            }

            lifecycleScope.launch {
                mPlayer.highDefinition()
            }
        }
    }

    /**
     * Same toggle pattern as doHdSd: an activated sound button means audio is on, so a tap mutes
     * the player and clears both buttons.
     */
    private fun doSound(v: View) {
        if (v.isActivated) {
            mBinding.let {
                it.btnSound.isActivated = false
                it.btnSoundFull.isActivated = false
            }
            lifecycleScope.launch {
                mPlayer.mute()
            }
        } else {
            mBinding.let {
                it.btnSound.isActivated = true
                it.btnSoundFull.isActivated = true
            }
            lifecycleScope.launch {
                mPlayer.unMute()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stops any snapshot loop before releasing the bridge and the player, since that loop calls
     * the bridge.
     */
    override fun onDestroy() {
        Timber.e("HWPlayer Activity onDestroy ")
        clearUploadScreenTask()
        mJavaScriptBridge.release()
        mPlayer.release()
        super.onDestroy()
    }

    /**
     * btnScreen's activated state records whether landscape was requested, and each call flips it
     * together with requestedOrientation.
     */
    private fun toggleOrientation() {
        requestedOrientation = if (mBinding.btnScreen.isActivated) {
            mBinding.btnScreen.isActivated = false
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            mBinding.btnScreen.isActivated = true
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * In landscape, Back returns to portrait first, and only a second press leaves the activity.
     */
    override fun onBackPressed() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Landscape stretches the video area to the whole parent, shows the fullscreen control group
     * and anchors the ruler to the parent bottom (0 is ConstraintLayout's PARENT_ID).
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBinding.surfaceViewLayout.layoutParams =
                (mBinding.surfaceViewLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = null
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            mBinding.groupFunctionFull.isVisible = true
            mBinding.groupFunction.isGone = true

            mBinding.timeRuler.layoutParams =
                (mBinding.timeRuler.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToBottom = ConstraintLayout.LayoutParams.UNSET
                    bottomToBottom = 0
                }
        } else {
            // Height 0 lets the 16:9 ratio set the height from the width again in portrait, and
            // the ruler goes back under the video.
            mBinding.surfaceViewLayout.layoutParams =
                (mBinding.surfaceViewLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = "16:9"
                    height = 0
                }
            mBinding.groupFunctionFull.isGone = true
            mBinding.groupFunction.isVisible = true

            mBinding.timeRuler.layoutParams =
                (mBinding.timeRuler.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToBottom = mBinding.surfaceViewLayout.id
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                }
        }
    }

    /**
     * The bridge gets the result first; true means it consumed the result and the default handling
     * is skipped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mJavaScriptBridge.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        ) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Key of the device and channel whose upload loop is running, so clearUploadScreenTask can
     * drop its flag.
     */
    private var uploadCurrentScreenKey: String? = null
    private var uploadScreenJob: Job? = null
    /**
     * One flag per device and channel key. True means a loop for that key was started and not
     * cleared. The flag stays true after a successful upload, so the same key is not uploaded
     * again while this activity lives.
     */
    private val uploadCacheScreen = ConcurrentHashMap<String, AtomicBoolean>()

    /**
     * Removing the key and setting its flag to false stops a running loop at its next check, even
     * before the cancel takes effect, and lets a later call for that key start over.
     */
    private fun clearUploadScreenTask() {
        try {
            uploadCurrentScreenKey?.let {
                uploadCacheScreen.remove(it)?.set(false)
            }
            uploadCurrentScreenKey = null
            uploadScreenJob?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only when playStatus is 0 and mDeviceId is set. For device "d1" on channel 2 the key is
     * "d1_2".
     */
    private fun uploadScreenTask() {
        if (mPlayer.playStatus == 0) {
            val key = mPlayer.mDeviceId?.let { deviceId ->
                "${deviceId}_${mPlayer.mChannelIndex}"
            }
            key?.let {
                val state =
                    uploadCacheScreen.getOrPut(key) { AtomicBoolean(false) }
                // Only the caller that flips the flag from false to true goes on. It first clears
                // the previous key's loop and then records the new key, so only one loop runs at a
                // time.
                if (state.compareAndSet(false, true)) {
                    clearUploadScreenTask()
                    uploadCurrentScreenKey = key
                    uploadScreenJob = lifecycleScope.launch {
                        Timber.e("uploadScreenTask $key start")
                        // Waits 1.5 s before the first try. A false result waits another 1.5 s,
                        // and the loop ends on success, on cancellation or once the flag is
                        // cleared.
                        if (state.get()) {
                            // retry the snapshot upload every 1.5s until it succeeds or is cancelled
                            delay(1500)
                            while (!mJavaScriptBridge.snapShotAndUpload()) {
                                if (state.get().not()) {
                                    break
                                }
                                delay(1500)
                            }
                        }
                        Timber.e("uploadScreenTask $key end ${state.get()}")
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mJavaScriptBridge.onResume()
    }

    override fun onPause() {
        super.onPause()
        mJavaScriptBridge.onPause()
    }

    /**
     * As with onActivityResult, the bridge gets the permission result first, and a true return
     * skips the default handling.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (mJavaScriptBridge.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        ) {
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Adds the minute offset to mPlayer.currentDayTime and shows the result. If currentDayTime is
     * local 00:00, minute 90 adds 5,400,000 ms and the label reads 01:30. The returned value is
     * the time used for record playback.
     */
    internal fun doUpdate(minute: Int): Long {
        return (mPlayer.currentDayTime + TimeUnit.MILLISECONDS.convert(
            minute.toLong(),
            TimeUnit.MINUTES
        )).also { time ->
            mBinding.time.text = format.format(time)
        }
    }

}
