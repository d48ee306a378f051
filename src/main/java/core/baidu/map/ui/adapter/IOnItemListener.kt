/*
 * Receives list row taps with their position and a possibly null item.
 */
package core.baidu.map.ui.adapter

interface IOnItemListener<T> {
    fun onItemClick(position: Int, item: T?)
}
