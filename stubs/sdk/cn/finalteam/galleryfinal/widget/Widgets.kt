// Stand-in for GalleryFinal's GFViewPager, HorizontalListView and FloatingActionButton (not served):
// plain subclasses of the nearest Android views, for the layouts that name them.
package cn.finalteam.galleryfinal.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import androidx.viewpager.widget.ViewPager

class GFViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)

class HorizontalListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs)

class FloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageButton(context, attrs)
