/*
 * Declares three callbacks for an implementer: refreshDetailUrl with a URL,
 * didScrollToPositionItem with a position, and didClickEquiry.
 */
package com.torsavio.hse28.schoolnet.adapter

interface SchoolnetDetailAdapterDelegate
{
    fun refreshDetailUrl(url: String)
    fun didScrollToPositionItem(position: Int)
    fun didClickEquiry()
}
