/*
 * Parameters for a selection picker: level, callback string, option tree, optional preselected
 * values and title.
 */
package com.lanrolor.holosens.webkit.vo

class SelectorRequest(
    val level: Int,
    val callback: String,
    val data: List<Option>,
    val selected: Array<String>?,
    val title: String
)
