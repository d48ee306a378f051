/*
 * Shows paged POI search results in a RecyclerView, treating items with the same id as one entry
 * and equal names as unchanged content, and reports each tap with its position and data to the
 * listener.
 */
package core.baidu.map.ui.adapter

import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil

import core.baidu.map.databinding.ItemLayoutMapSearchBinding
import core.baidu.map.ui.viewholder.ViewHolderPoi
import core.baidu.map.vo.NameValuePoi
import core.widget.createBinding

class AdapterPoi(private val listener: IOnItemListener<NameValuePoi>) :
    PagedListAdapter<NameValuePoi, ViewHolderPoi>(
        object : DiffUtil.ItemCallback<NameValuePoi>() {
            override fun areItemsTheSame(oldItem: NameValuePoi, newItem: NameValuePoi): Boolean {
                return oldItem.getId() == newItem.getId()
            }

            override fun areContentsTheSame(
                oldItem: NameValuePoi,
                newItem: NameValuePoi
            ): Boolean {
                // Only the name is compared, so changes in other fields do not trigger a rebind.
                return oldItem.getName() == newItem.getName()
            }
        }
    ) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPoi {
        // Inflates the view binding through its generated static inflate method
        val binding = parent.createBinding<ItemLayoutMapSearchBinding>()
        val holder = ViewHolderPoi(binding)
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time, so it may be -1 if the row is being removed.
            listener.onItemClick(holder.adapterPosition, holder.mData)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolderPoi, position: Int) {
        // getItem may return null for placeholders that have not loaded yet.
        holder.apply(getItem(position))
    }
}
