/*
 * Callbacks an estate detail adapter sends to its host.
 */
package com.torsavio.hse28_2.estate.adapter

interface EstateDetailAdapterDelegate {
    fun refreshDetailUrl(url: String)
    fun didClickEquiry()
    fun didScrollToPositionItem(position: Int)
    fun openUrl(url: String?)
}
