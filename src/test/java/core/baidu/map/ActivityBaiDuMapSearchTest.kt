/*
 * Tests ActivityBaiDuMapSearch on a plain Application. Each search types a keyword into the search
 * field, fires IME_ACTION_SEARCH, and reads the rows of the RecyclerView. The first test follows a
 * first page of 20 results, the rest loaded on scroll, a keyword that falls back to a list of
 * cities, and the PoiInfo returned when the screen finishes. The second starts a search while
 * another is loading and checks that the list ends up with the later search's empty result.
 */
package core.baidu.map

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.search.core.PoiInfo
import core.baidu.map.ui.ActivityBaiDuMapSearch
import core.baidu.map.ui.adapter.AdapterPoi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import android.app.Application
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the map screens need nothing of AppApplication
class ActivityBaiDuMapSearchTest {

    @Test
    fun `searches a city 20 a page, loads more on scroll, switches city and returns a place`() {
        host()
        val activity = Robolectric.buildActivity(
            ActivityBaiDuMapSearch::class.java,
            Intent(app, ActivityBaiDuMapSearch::class.java).putExtra("city", "北京市")
        ).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.recyclerView)
        val search = activity.requireViewById<EditText>(R.id.search)
        // row is null for positions that are not laid out, so text also answers null until the row
        // is on screen.
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)?.itemView
        fun text(i: Int, id: Int) = row(i)?.findViewById<TextView>(id)?.text?.toString()
        fun search(keyword: String) {
            search.setText(keyword)
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }

        search("站") // 24 stations in 北京市
        // The first page holds 20 of the 24 results, with the first row's name and value checked.
        waitFor { list.adapter!!.itemCount == 20 && text(0, R.id.name) == "天安门东站" }
        assertEquals("北京市东城区东长安街", text(0, R.id.value))
        // Scrolling to the last loaded row brings the next page, and the count rises from 20 to
        // 24.
        list.scrollToPosition(19)
        waitFor { list.adapter!!.itemCount == 24 }
        list.scrollToPosition(23)
        waitFor { row(23) != null }
        // Once the last row shows, a second passes and the count is still 24, so nothing is loaded
        // past the end.
        runFor(1000)
        assertEquals(24, list.adapter!!.itemCount)

        search("外滩") // none in 北京市: the city that has it
        waitFor { text(0, R.id.name) == "上海市" && list.adapter!!.itemCount == 1 }
        // The single row names the city and, in its value, the number of results there.
        assertEquals("共1条搜索结果", text(0, R.id.value))
        // Clicking the city row lists its places. Clicking the first place then finishes the
        // screen with that place.
        row(0)!!.performClick()
        waitFor { text(0, R.id.name) == "外滩" }
        row(0)!!.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val place = shadowOf(activity).resultIntent.getParcelableExtra<PoiInfo>("data")!!
        assertEquals("上海市黄浦区中山东一路", place.address)
        // The longitude is compared with a tolerance of 1e-9.
        assertEquals(121.4905, place.location!!.longitude, 1e-9)
    }

    @Test
    fun `a search started while another loads keeps refreshing until its own list shows`() {
        host()
        val activity = Robolectric.buildActivity(
            ActivityBaiDuMapSearch::class.java,
            Intent(app, ActivityBaiDuMapSearch::class.java).putExtra("city", "北京市")
        ).setup().get()
        val adapter = activity.requireViewById<RecyclerView>(R.id.recyclerView).adapter as AdapterPoi
        val search = activity.requireViewById<EditText>(R.id.search)

        search.setText("站") // 24 stations in 北京市
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        search.setText("无此地") // found nowhere: retried for a few seconds
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Once refreshing stops the list is empty, which is the later search's result. It is
        // checked again after a second, and the first search's stations still have not replaced
        // it.
        waitFor { !activity.mBinding.smartRefreshLayout.isRefreshing }
        assertEquals(emptyList<String>(), adapter.currentList?.map { it.getName() })
        runFor(1000)
        assertEquals(emptyList<String>(), adapter.currentList?.map { it.getName() })
    }
}
