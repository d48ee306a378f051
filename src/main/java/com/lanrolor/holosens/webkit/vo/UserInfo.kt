/*
 * Holds the user's default company id, null until it is set.
 */
package com.lanrolor.holosens.webkit.vo

class UserInfo {

    var defaultCompanyId: String? = null
}
