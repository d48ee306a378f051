/*
 * Checks under Robolectric that layouts and the app's widgets inflate through their view bindings
 * and behave as the app relies on. The cases are the play screen's binding, attribute-driven text
 * on IconRightArrow and TabIcon, TabIcon's badge states, a title set on a BindingFragment before
 * its view exists, a progress dialog that ignores back, the time window of repeat-click filtering,
 * and TimeRulerMinute's label positions at xhdpi. JUnit creates a new test instance for each test,
 * so each test gets its own activity that has been through setup.
 */
package core.widget

import android.app.Application
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.databinding.ActivityPlayBinding
import core.widget.binding.BindingFragment
import core.widget.databinding.WidgetCommonToolbarBinding
import core.widget.dialog.DialogFragmentProgress
import core.widget.view.IconRightArrow
import core.widget.view.TabIcon
import core.widget.view.TimeRulerMinute
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BindingLayoutTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun playLayoutInflatesThroughItsBindingWithTheAppWidgets() {
        val binding = ActivityPlayBinding.inflate(LayoutInflater.from(activity))
        activity.setContentView(binding.root)
        assertNotNull(binding.surfaceView.parent)
        // Searching from the ruler's root view must find the binding root, so the inflated
        // layout's root carries the id container.
        assertEquals(binding.root, binding.timeRuler.rootView.findViewById(R.id.container))
    }

    @Test
    fun widgetsInflateTheirOwnBindingsAndTakeTheirAttributes() {
        // The attribute set supplies only the name attribute. The icon view is then expected to be
        // GONE.
        val arrowAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.name, "设置").build()
        val arrow = IconRightArrow(activity, arrowAttrs)
        val name = arrow.findViewById<android.widget.TextView>(R.id.nameView)!!
        assertEquals("设置", name.text.toString())
        assertEquals(View.GONE, arrow.findViewById<View>(R.id.iconView)!!.visibility)

        val tab = TabIcon(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.tabName, "消息").build())
        assertEquals("消息", tab.findViewById<android.widget.TextView>(R.id.tabName)!!.text.toString())
        // 120 shows the badge_default string instead of the number. 0 then makes the badge
        // INVISIBLE, so it keeps its space in the layout.
        tab.setBadge(120)
        assertEquals(activity.getString(R.string.badge_default), tab.findViewById<android.widget.TextView>(R.id.tabBadge)!!.text.toString())
        tab.setBadge(0)
        assertEquals(View.INVISIBLE, tab.findViewById<View>(R.id.tabBadge)!!.visibility)
    }

    /** A screen that names itself in onCreate, before its toolbar is bound. */
    class TitledFragment : BindingFragment<WidgetCommonToolbarBinding>() {
        /**
         * Inflated against a FrameLayout parent that is not attached to anything, the first time
         * mBinding is read.
         */
        override val mBinding by lazy { WidgetCommonToolbarBinding.inflate(layoutInflater, FrameLayout(requireContext())) }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Called in onCreate, before onCreateView, when the toolbar view does not exist yet.
            setTitle("设置")
        }
    }

    @Test
    fun aTitleSetBeforeTheViewShowsInTheToolbar() {
        val fragment = TitledFragment()
        // commitNow brings the fragment to its view synchronously, so the toolbar can be read
        // right after.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals("设置", fragment.mBinding.toolBarTitle.text.toString())
    }

    @Test
    fun backLeavesTheProgressDialogShown() {
        val progress = DialogFragmentProgress()
        progress.show(activity.supportFragmentManager, "progress")
        shadowOf(Looper.getMainLooper()).idle()
        // Back is sent straight to the dialog after the looper has shown it. Idling again lets any
        // dismissal take effect before the check.
        progress.dialog!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, progress.dialog?.isShowing)
    }

    @Test
    fun aQuickSecondClickIsFiltered() {
        var clicks = 0
        // The second click at the same instant must be dropped, and one made after 500 ms of
        // looper time accepted. So the filter's window is longer than zero and no longer than 500
        // ms on the looper's clock.
        val view = View(activity).apply { filterRepeatClick { clicks++ } }
        activity.setContentView(view)
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun rulerTicksSitAtTheirTimeAtHigherDensity() {
        val px = TimeRulerMinute.pre_minute_width
        val labels = mutableMapOf<String, Float>()
        // Records the x of each label drawn, so positions can be checked without rendering.
        val canvas = object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { labels[text] = x }
        }
        val ruler = TimeRulerMinute(activity).apply { layout(0, 0, 600, 100) }
        ruler.updateInner(65 * px) // 01:05 at the centre line
        ruler.draw(canvas)
        // The ruler is laid out 600 px wide, so its centre line is at x 300. With 01:05 on that
        // line, the 01:00 label must sit five minute widths to the left: 300 - 5 * px.
        assertEquals(300f - 5 * px, labels["01:00"])
    }
}
