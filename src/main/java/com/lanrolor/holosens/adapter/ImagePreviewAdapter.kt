/*
 * A RecyclerView adapter with a fixed page count that leaves all picture loading to the caller:
 * each bind hands the position and that page's PhotoView to the listener.
 */
package com.lanrolor.holosens.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.finalteam.galleryfinal.widget.zoonview.PhotoView
import com.lanrolor.holosens.databinding.ItemPreviewBinding

/** [count] full-width pages, each a PhotoView that [listener] fills with its picture. */
class ImagePreviewAdapter(private val count: Int, private val listener: IViewHolderListener) :
    RecyclerView.Adapter<ImagePreviewAdapter.ViewHolder>() {

    /**
     * Called on every bind, including rebinds of recycled pages, so it has to replace whatever
     * picture the view held before.
     */
    interface IViewHolderListener {
        fun showImage(position: Int, photoView: PhotoView)
    }

    class ViewHolder(val binding: ItemPreviewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = listener.showImage(position, holder.binding.photoView)

    override fun getItemCount() = count
}
