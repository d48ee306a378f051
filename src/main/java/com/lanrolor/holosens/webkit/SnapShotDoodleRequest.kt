/*
 * Bundles an upload URL, a folder, a callback name and an integer id as read-only values.
 */
package com.lanrolor.holosens.webkit

class SnapShotDoodleRequest(
    val uploadUrl: String,
    val folder: String,
    val callBack: String,
    val id: Int
)
