package core.widget

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.databinding.ActivityPlayBinding
import core.widget.view.IconRightArrow
import core.widget.view.TabIcon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
        assertEquals(binding.root, binding.timeRuler.rootView.findViewById(R.id.container))
    }

    @Test
    fun widgetsInflateTheirOwnBindingsAndTakeTheirAttributes() {
        val arrowAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.name, "设置").build()
        val arrow = IconRightArrow(activity, arrowAttrs)
        val name = arrow.findViewById<android.widget.TextView>(R.id.nameView)!!
        assertEquals("设置", name.text.toString())
        assertEquals(View.GONE, arrow.findViewById<View>(R.id.iconView)!!.visibility)

        val tab = TabIcon(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.tabName, "消息").build())
        assertEquals("消息", tab.findViewById<android.widget.TextView>(R.id.tabName)!!.text.toString())
        tab.setBadge(120)
        assertEquals(activity.getString(R.string.badge_default), tab.findViewById<android.widget.TextView>(R.id.tabBadge)!!.text.toString())
        tab.setBadge(0)
        assertEquals(View.INVISIBLE, tab.findViewById<View>(R.id.tabBadge)!!.visibility)
    }
}
