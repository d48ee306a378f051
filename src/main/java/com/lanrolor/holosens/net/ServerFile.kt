/*
 * Carries three immutable strings: src, contextPath and fileName.
 */
package com.lanrolor.holosens.net

class ServerFile(val src: String, val contextPath: String, val fileName: String)
