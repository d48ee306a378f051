/*
 * Builds file URLs to a local project's index.html and appends any route as a hash fragment.
 */
package com.lanrolor.holosens.webkit

class LocalProject(rootPath: String, projectName: String) {
    val projectPath = "$rootPath/$projectName/"
    val indexPath: String = projectPath + "index.html"

    /**
     * Routes "a" and "/a" both end in "index.html#/a".
     */
    fun routeUrl(route: String): String = if (route.isEmpty()) {
        "file://$indexPath"
    } else if (route.startsWith("/")) {
        "file://$indexPath#$route"
    } else {
        "file://$indexPath#/${route}"
    }
}
