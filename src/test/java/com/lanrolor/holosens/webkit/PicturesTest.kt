/*
 * Exercises the page's picture calls: the option picker, gallery picking and reading the file
 * back, preview and saving, saving and sharing a QR image, scanning from the album, uploads, and
 * doodling. Each test calls a page method and builds, with Robolectric, the screens started from
 * the intents it produced. Results are fed back with receiveResult. The test then checks the
 * callback's arguments, the files written to disk, or the bytes the server stores. Storage
 * permission is granted through the application shadow, and the activity's
 * onRequestPermissionsResult is called directly with the request code it asked with.
 */
package com.lanrolor.holosens.webkit

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.finalteam.galleryfinal.PickActivity
import cn.hzw.doodle.DoodleView
import com.google.gson.JsonParser
import com.lanrolor.holosens.R
import com.lanrolor.holosens.activity.ImagePreviewActivity
import com.lanrolor.holosens.activity.QRCodeActivity
import com.lanrolor.holosens.activity.XDoodleDialogFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Issue 10: pictures, QR codes, doodles, sharing, uploads and the option picker, from the page. */
class PicturesTest : BridgeTest() {

    /**
     * Writes bitmap into the cache under name, as PNG when the name ends with png and as JPEG at
     * quality 90 otherwise. The default is a blank 64 by 48 picture, which is why later checks
     * expect a width of 64.
     */
    private fun photo(name: String = "photo.jpg", bitmap: Bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)) =
        File(app.cacheDir, name).apply {
            outputStream().use { bitmap.compress(if (name.endsWith("png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it) }
        }

    /** The next activity that the app starts (from any of its contexts). */
    private fun started(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes what it returns, so the intent is kept from inside the wait.
        waitFor { shadowOf(index).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    private fun dialog(): AlertDialog {
        // Polls until the latest dialog is an AlertDialog that is showing, then returns that same
        // dialog.
        waitFor { (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowAlertDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun selector() {
        // Level 2 with b and b2 preselected: pressing the positive button without changes answers
        // that pair.
        page.selector(
            """{"level":2,"callback":"chosen","title":"","selected":["b","b2"],"data":[
            {"id":"a","text":"甲","childs":[{"id":"a1","text":"甲一"}]},
            {"id":"b","text":"乙","childs":[{"id":"b1","text":"乙一"},{"id":"b2","text":"乙二"}]}]}"""
        )
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The callback argument is JSON text, hence the second parse into an array.
        val chosen = JsonParser.parseString(answer("chosen")[0].asString).asJsonArray
        assertEquals(listOf("b" to "乙", "b2" to "乙二"), chosen.map { it.asJsonObject.run { get("id").asString to get("text").asString } })
    }

    @Test
    fun selectPicThenReadFile() {
        val picture = photo()
        page.selectPic("picked")
        // The first item of the source dialog leads toward the gallery, which first needs the
        // storage request checked below.
        shadowOf(dialog()).clickOnItem(0)
        // the gallery needs storage: asked first, the pick retried after the answer
        waitFor { shadowOf(index).lastRequestedPermission != null }
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(index).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        index.onRequestPermissionsResult(shadowOf(index).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // PickActivity is built from the intent that was started. It in turn starts an
        // ACTION_PICK, which is answered with a file URI for the picture.
        val pick = Robolectric.buildActivity(PickActivity::class.java, started()).setup().get()
        val picker = shadowOf(pick).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        shadowOf(pick).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val path = answer("picked")[0].asString
        assertEquals("local://" + picture.absolutePath, path)

        val data = page.readFile(path)
        // readFile returns a data URL whose base64 part decodes back to the 64-pixel-wide picture.
        assertTrue(data.startsWith("data:image/jpeg;base64,"))
        val bytes = Base64.decode(data.substringAfter(","), Base64.DEFAULT)
        assertEquals(64, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
    }

    @Test
    fun viewPicture() {
        val first = photo("a.jpg", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
        val second = photo("b.jpg")
        page.viewPicture("""{"current":1,"images":["local://${first.path}","local://${second.path}"]}""")
        val intent = started()
        assertEquals(1, intent.getIntExtra("position", -1))
        assertEquals(listOf(first.path, second.path), intent.getStringArrayExtra("images")!!.toList())
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        // The title is the position plus one over the count: 2/2 for the second of two.
        assertEquals("2/2", preview.title)
        // the user swipes back to the first picture and saves it; saving asks for storage to write
        val pages = preview.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitFor { (pages.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 1 }
        // A small scroll and then a leftward fling move back one page, so the title becomes 1/2.
        pages.scrollBy(-60, 0)
        pages.fling(-4000, 0)
        assertEquals("1/2", preview.title)
        // DCIM is created beforehand, because the saved file is then expected to be the only one
        // there.
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs()
        preview.findViewById<TextView>(R.id.actionView)!!.performClick()
        waitFor { shadowOf(preview).lastRequestedPermission != null }
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(preview).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        preview.onRequestPermissionsResult(shadowOf(preview).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        val saved = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).listFiles()!!.single()
        // A width of 40 shows that the first picture was saved, not the 64-wide second one.
        assertEquals(40, BitmapFactory.decodeFile(saved.path).width)
    }

    @Test
    fun saveAndShareQrImage() {
        // Permission is granted up front here, so saveImage writes without a permission request in
        // between.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.saveImage("扫我")
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功!" }
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles()!!.single()
        // The saved image decodes back to the same text that was given to saveImage.
        assertEquals("扫我", CodeUtils.parseQRCode(BitmapFactory.decodeFile(saved.path)))

        page.sharePic("分享", "扫我")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps an ACTION_SEND whose EXTRA_STREAM carries the image URI.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertNotNull(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun scanQrCodeFromTheAlbum() {
        // A 300 by 300 QR code is saved as PNG, since the name ends with png.
        val qr = photo("qr.png", CodeUtils.createImage("http://example/扫码", 300, 300, null))
        page.scanQRCode("scanned")
        var scanIntent: Intent? = null
        waitFor { shadowOf(index).nextStartedActivityForResult?.also { scanIntent = it.intent } != null }
        assertEquals(QRCodeActivity::class.java.name, scanIntent!!.component!!.className)
        val scan = Robolectric.buildActivity(QRCodeActivity::class.java, scanIntent).setup().get()
        scan.findViewById<View>(R.id.select_pic)!!.performClick()
        val album = shadowOf(scan).nextStartedActivityForResult
        shadowOf(scan).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(qr)))
        waitFor { scan.isFinishing }
        // The scan screen's result is replayed into IndexActivity, and the decoded text is
        // expected on the scanned callback.
        shadowOf(index).receiveResult(scanIntent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals("http://example/扫码", answer("scanned")[0].asString)
    }

    @Test
    fun uploadImageAndFiles() {
        pageLogin(A)
        val picture = photo()
        page.uploadImage("12", server.baseUrl + "page/upload", "avatar", "local://${picture.path}", "uploaded")
        // The callback gets two arguments: the server's JSON object and the id. The id is sent as
        // the string 12 and comes back as the number 12.
        val (result, id) = answer("uploaded").toList()
        assertEquals(true, result.asJsonObject["success"].asBoolean)
        val src = result.asJsonObject["obj"].asJsonArray.single().asJsonObject["src"].asString
        // The returned src contains the name argument avatar, and the bytes downloaded from it
        // decode to the 64-pixel picture.
        assertTrue(src.contains("/avatar/"))
        assertEquals(64, URL(src).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
        assertEquals(12, id.asInt)

        page.uploadFile("[\"local://${picture.path}\"]", "files")
        val uploaded = answer("files")[0].asJsonArray.single().asJsonObject
        // The reported size equals the number of bytes downloaded from the returned url.
        assertEquals(uploaded["size"].asInt, URL(uploaded["url"].asString).readBytes().size)
    }

    @Test
    fun doodleThenUpload() {
        val picture = photo()
        // doodle shows XDoodleDialogFragment under the tag doodle on the picture, with the upload
        // URL, the name notes and the id 7.
        page.doodle("doodled", server.baseUrl + "page/upload", "notes", 7, "local://${picture.path}")
        waitFor { (index.supportFragmentManager.findFragmentByTag("doodle") as? XDoodleDialogFragment)?.view != null }
        val root = index.supportFragmentManager.findFragmentByTag("doodle")!!.requireView()
        val view = root.findViewById<ViewGroup>(R.id.doodle_container)!!.getChildAt(0) as DoodleView
        waitFor { view.bitmap != null }
        val stroke = { listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEach {
            // Each stroke is down, move and up, placed by the action constant. Since 0, 2 and 1
            // are those constants, the points fall at 5, 25 and 15.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f + it * 10, 5f + it * 10, 0))
        } }
        stroke()
        // Undo removes the first stroke, and btn_holl_rect is pressed before the second stroke.
        root.findViewById<View>(R.id.btn_undo)!!.performClick()
        root.findViewById<View>(R.id.btn_holl_rect)!!.performClick()
        stroke()
        root.findViewById<View>(R.id.doodle_btn_finish)!!.performClick()

        // Unlike uploadImage, the doodle's result arrives as a JSON string, which is parsed here.
        val (json, id) = answer("doodled").toList()
        val result = JsonParser.parseString(json.asString).asJsonObject
        assertEquals(true, result["success"].asBoolean)
        val src = result["obj"].asJsonArray.single().asJsonObject["src"].asString
        assertEquals(64, URL(src).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
        assertEquals(7, id.asInt)
    }

    @Test
    fun uploadsThatCannotHappenAnswerTheFixedFailure() {
        page.uploadImage("5", server.baseUrl + "page/upload", "avatar", "local://${app.cacheDir}/missing.jpg", "noFile")
        // A missing file answers success false and code 0, and the id 5 is still passed back.
        assertEquals("""[{"success":false,"code":0},5]""", answer("noFile").toString())

        page.doodle("backed", server.baseUrl + "page/upload", "notes", 6, "local://${photo().path}")
        waitFor { index.supportFragmentManager.findFragmentByTag("doodle")?.view != null }
        index.supportFragmentManager.findFragmentByTag("doodle")!!.requireView().findViewById<View>(R.id.doodle_btn_back)!!.performClick()
        // Backing out of the doodle answers the same failure and the id 6, but the failure comes
        // as a string rather than as an object.
        assertEquals("""["{\"success\":false,\"code\":0}",6]""", answer("backed").toString())
    }
}
