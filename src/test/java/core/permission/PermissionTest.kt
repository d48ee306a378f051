/*
 * Tests Permission.request and requestIntent on a Robolectric AppCompatActivity. Each call starts
 * with GlobalScope.async on Dispatchers.Main, which runs on the main looper, so nothing happens
 * until idle(). The test then answers through the activity's callbacks and idles again so the
 * coroutine can resume. It also checks that the fragment tagged "permission_request" is gone once
 * answered and is not kept by a recreated activity.
 */
package core.permission

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import core.request.requestIntent
import core.request.resultCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun requestAsksTheUserAndAnswersTheirChoice() {
        val answer = GlobalScope.async(Dispatchers.Main) { Permission(activity).request(arrayOf(Manifest.permission.CAMERA)) }
        idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // A denial resolves the request to false and removes the request fragment.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(answer.isCompleted)
        assertFalse(answer.getCompleted())
        assertTrue(activity.supportFragmentManager.findFragmentByTag("permission_request") == null)
    }

    @Test
    fun aRecreatedActivityDropsTheRestoredRequest() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val answer = GlobalScope.async(Dispatchers.Main) { Permission(controller.get()).request(arrayOf(Manifest.permission.CAMERA)) }
        idle()
        // Recreating restores fragments from saved state, but the restored request has no
        // coroutine waiting, so it has to be dropped.
        controller.recreate()
        idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("permission_request"))
        // The original coroutine never gets an answer, so it is cancelled rather than left
        // pending.
        answer.cancel()
    }

    @Test
    fun grantedPermissionsAreNotAskedAgain() {
        // Already granted: the request completes true without asking the user.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val answer = GlobalScope.async(Dispatchers.Main) { Permission(activity).request(arrayOf(Manifest.permission.CAMERA)) }
        idle()
        assertTrue(answer.getCompleted())
        assertTrue(shadowOf(activity).lastRequestedPermission == null)
    }

    @Test
    fun requestIntentReturnsTheStartedActivitysResult() {
        val pick = Intent(Intent.ACTION_PICK).setType("image/*")
        val answer = GlobalScope.async(Dispatchers.Main) { activity.requestIntent(pick) }
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        // The result is delivered to the request started above, and requestIntent resumes with the
        // returned Intent and its result code.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("path", "/a.jpg"))
        idle()
        val result = answer.getCompleted()
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("/a.jpg", result.getStringExtra("path"))
    }
}
