/*
 * Returns QR text to the caller. The album picker hands a content Uri to decode, which reads and
 * parses the image on the IO dispatcher and then, back on the main thread, either shows a toast or
 * passes the text to answer. The typed-text button passes non-blank input straight to answer,
 * which sets the result and closes the screen.
 */
package com.lanrolor.holosens.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanrolor.holosens.databinding.ActivityScanBinding
import com.lanrolor.holosens.databinding.MyCameraBinding
import com.uuzuche.lib_zxing.activity.CodeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Scans a QR code: the text decoded from a picture chosen in the album, or typed text, goes back as
 * RESULT_OK with the extras "data" and "callBack" (the caller's "callBack" extra, echoed).
 */
class QRCodeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityScanBinding

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the result
     * API requires; a cancelled pick gives a null Uri and is ignored.
     */
    private val album = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(::decode) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The camera preview with its viewfinder
        MyCameraBinding.inflate(layoutInflater, binding.MyContainer, true)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.selectPic.setOnClickListener { album.launch("image/*") }
        binding.tvBtn.setOnClickListener {
            val text = binding.etContent.text.toString().trim()
            // Text that trims to empty, such as only spaces, is ignored and the screen stays open.
            if (text.isNotEmpty()) answer(text)
        }
    }

    private fun decode(uri: Uri) {
        lifecycleScope.launch {
            val text = withContext(Dispatchers.IO) {
                try {
                    // A null stream or an undecodable bitmap gives null text; a thrown error is
                    // logged and also gives null.
                    contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream)?.let(CodeUtils::parseQRCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    null
                }
            }
            if (text == null) {
                Toast.makeText(this@QRCodeActivity, "未识别到二维码", Toast.LENGTH_SHORT).show()
            } else {
                answer(text)
            }
        }
    }

    private fun answer(text: String) {
        // callBack is whatever the caller put in its own extra, and is null when it sent none.
        setResult(Activity.RESULT_OK, Intent().putExtra("data", text).putExtra("callBack", intent.getStringExtra("callBack")))
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
