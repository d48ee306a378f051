/*
 * List of image addresses plus a current position within it.
 */
package com.lanrolor.holosens.webkit.vo

class ViewPictureRequest(var current:Int,var images:List<String>)
