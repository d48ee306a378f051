// Stand-in part of GalleryFinal (not served): a window-less activity that starts the system picker or
// camera intent that GalleryFinal gives it and hands the answer back to GalleryFinal.
package cn.finalteam.galleryfinal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

class PickActivity : ComponentActivity() {
    companion object {
        const val REQUEST_CODE = "requestCode"
        const val INTENT = "intent"
        const val OUTPUT = "output"
    }

    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::answer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a re-creation the picker is already open and its answer still comes to the launcher
        if (savedInstanceState == null) {
            try {
                launcher.launch(intent.getParcelableExtra<Intent>(INTENT)!!)
            } catch (e: Exception) {
                answer(ActivityResult(Activity.RESULT_CANCELED, null))
            }
        }
    }

    private fun answer(result: ActivityResult) {
        GalleryFinal.deliver(this, intent.getIntExtra(REQUEST_CODE, 0), result, intent.getStringExtra(OUTPUT))
        finish()
    }
}
