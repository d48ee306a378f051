/*
 * Shows a list of image URLs, passed in the launch intent, as a full-screen horizontal pager, and
 * lets the user save the current image to the DCIM folder. onCreate reads the "position" and
 * "images" extras, builds the adapter and attaches a PagerSnapHelper. That helper reports each
 * page a fling settles on to onTargetSnapPosition, which keeps the title and currentPosition in
 * step. The adapter calls showImage to load each page into a PhotoView through Glide. The save
 * button runs savePhoto in a lifecycle coroutine, and savePhoto moves its own work to the IO
 * dispatcher.
 */
package com.lanrolor.holosens.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.finalteam.galleryfinal.widget.zoonview.PhotoView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lanrolor.holosens.AppApplication
import com.lanrolor.holosens.GlideApp
import com.lanrolor.holosens.R
import com.lanrolor.holosens.adapter.ImagePreviewAdapter
import core.permission.Permission
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class ImagePreviewActivity : AppCompatActivity(), ImagePreviewAdapter.IViewHolderListener {
    /**
     * Image loads and saves share this one bar, so whichever of them finishes first hides it.
     */
    lateinit var progressBar: ProgressBar
    private var images: Array<String>? = null
    var currentPosition: Int = 0
    private lateinit var adapter: ImagePreviewAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Starts at -1 so that the first report, for example position 0, is not mistaken for a repeat.
     */
    private val snapPosition = AtomicInteger(-1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so the pager then opens on the first image.
            currentPosition = bundle.getInt("position")
            images = bundle.getStringArray("images")
        }
        setContentView(R.layout.activity_image_preview)
        recyclerView = findViewById(R.id.recyclerView)!!
        progressBar = findViewById(R.id.progressBar)!!

        val toolBar = findViewById<Toolbar>(R.id.toolBar)!!
        toolBar.title = ""
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.title)!!.text = ""
        findViewById<TextView>(R.id.actionView)!!.setOnClickListener {
            // Reads currentPosition when the button is clicked, so the save uses the page that
            // onTargetSnapPosition reported last.
            val imgUrl = getImageItem(currentPosition)
            if (TextUtils.isEmpty(imgUrl)) {
                return@setOnClickListener
            }
            // The coroutine starts on the main thread, so it can touch progressBar directly. Only
            // savePhoto's body runs on IO.
            lifecycleScope.launch {
                progressBar.visibility = View.VISIBLE
                if (savePhoto(imgUrl!!)) {
                    AppApplication.toast("保存成功")
                } else {
                    AppApplication.toast("保存失败")
                }
                progressBar.visibility = View.GONE
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(
            applicationContext, LinearLayoutManager.HORIZONTAL,
            false
        )
        // The override only watches the page a fling will land on. It returns the value unchanged,
        // so snapping still behaves as PagerSnapHelper's own.
        val pagerSnapHelper: PagerSnapHelper = object : PagerSnapHelper() {
            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager,
                velocityX: Int, velocityY: Int
            ): Int {
                val targetSnapPosition =
                    super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                onTargetSnapPosition(targetSnapPosition)
                return targetSnapPosition
            }
        }
        pagerSnapHelper.attachToRecyclerView(recyclerView)
        // This must run before onTargetSnapPosition below, because that method reads
        // adapter.itemCount.
        loadMaxSize()
        recyclerView.smoothScrollToPosition(currentPosition)
        // Sets the title and position for the opening page right away instead of waiting for a
        // fling.
        onTargetSnapPosition(currentPosition)
    }
    private fun onTargetSnapPosition(targetSnapPosition: Int) {
        // getAndSet stores the new target and returns the old one in a single step. A repeated
        // target therefore leaves early without resetting the title.
        val lastSnapPosition = snapPosition.getAndSet(targetSnapPosition)
        if (lastSnapPosition == targetSnapPosition) {
            return
        }
        // Title shows a 1-based "index/count"
        val pageNumber = targetSnapPosition + 1
        // With 5 images, target 4 gives the title "5/5". A target of -1 (no position) gives page
        // 0, which fails this check, but snapPosition still records the -1.
        if (pageNumber in 1..adapter.itemCount) {
            title = "$pageNumber/" + adapter.itemCount
            // The shown page is the one the save action saves.
            this.currentPosition = targetSnapPosition
        }
    }
    private fun loadMaxSize() {
        if (images != null) {
            val n = images!!.size
            adapter = ImagePreviewAdapter(n, this)
            recyclerView.adapter = adapter
        }
    }
    /**
     * Returns null for a missing array or an out-of-range index instead of throwing, so callers
     * only need a null check.
     */
    fun getImageItem(position: Int): String? {
        if (images == null) {
            return null
        }
        if (position < 0) {
            return null
        }
        return if (position >= images!!.size) null else images!![position]
    }

    override fun showImage(position: Int, photoView: PhotoView) {
        var url = getImageItem(position)
        if (url == null || "" == url) {
            return
        }
        progressBar.visibility = View.VISIBLE
        // If the string parses as an http or https URL, it is re-encoded in java.net.URI form. Any
        // other string, such as a file path, is passed on unchanged.
        val httpUrl = url.toHttpUrlOrNull()
        if (httpUrl != null) {
            url = httpUrl.toUri().toString()
        }
        // With disk caching turned off, the image is fetched again each time a page is bound. Both
        // listeners return false, so Glide still puts the image, or its error drawable, into the
        // PhotoView.
        GlideApp.with(this@ImagePreviewActivity).load(url)
            .apply(
                RequestOptions.centerInsideTransform().diskCacheStrategy(
                    DiskCacheStrategy.NONE
                )
            )
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any, target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBar.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?, model: Any, target: Target<Drawable?>,
                    dataSource: DataSource, isFirstResource: Boolean
                ): Boolean {
                    progressBar.visibility = View.GONE
                    return false
                }
            }).into(photoView)
    }

    internal suspend fun savePhoto(path: String): Boolean = withContext(Dispatchers.IO) {
        // The permission request runs on the IO thread. If it is refused, the method returns false
        // before it loads anything.
        if (!Permission(this@ImagePreviewActivity)
                .request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        ) {
            AppApplication.toast("保存图片需要使用存储权限，请授权!")
            return@withContext false
        }
        try {
            // submit() returns a future, and get() blocks this IO thread for up to 30 seconds. A
            // timeout or a load error throws, and the catch below turns that into false.
            val future = GlideApp.with(this@ImagePreviewActivity).load(path).apply(
                RequestOptions.centerCropTransform().diskCacheStrategy(
                    DiskCacheStrategy.NONE
                ).skipMemoryCache(true)
            ).submit()
            val drawable = future.get(30, TimeUnit.SECONDS)
            // Only a BitmapDrawable can be compressed here. Any other drawable type leads to a
            // false result.
            if (drawable is BitmapDrawable) {
                val file = File(
                    Environment.getExternalStorageDirectory().toString() +
                            File.separator + Environment.DIRECTORY_DCIM
                )
                // The pattern gives 14 digits of local time, followed by ".png".
                val fileName = SimpleDateFormat(
                    "yyyyMMddHHmmss",
                    Locale.getDefault()
                ).format(Date()) + ".png"
                val outputFile = File(file, fileName)
                FileOutputStream(outputFile).use {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    drawable.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)

                }
                // Let the media scanner pick up the saved image
                withContext(Dispatchers.Main) {
                    sendBroadcast(
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile))
                    )
                }
                return@withContext true
            }
            return@withContext false
        } catch (e: Exception) {
            return@withContext false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves the same as the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
