/*
 * Checks that SelfEngine.compress turns a 2160 by 3840 JPEG into a non-empty file whose shorter
 * side is exactly 1080 pixels, that is, half of the source's 2160.
 */
package top.zibin.luban

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelfEngineTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun compressShrinksTheShortSideToAbout1080() {
        val src = folder.newFile("src.jpg")
        // A blank ARGB bitmap saved as a JPEG at quality 90. Only its size matters to the test.
        src.outputStream().use { Bitmap.createBitmap(2160, 3840, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val out = SelfEngine(src.path, File(folder.root, "out.jpg")).compress()
        assertTrue(out.length() > 0)
        // inJustDecodeBounds reads only the width and height, without decoding pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(out.path, bounds)
        assertEquals(1080, minOf(bounds.outWidth, bounds.outHeight))
    }
}
