/*
 * Single-method contract for components that can be asked to refresh.
 */
package com.lanrolor.holosens.widget

interface IRefresh {
    fun refresh()
}
