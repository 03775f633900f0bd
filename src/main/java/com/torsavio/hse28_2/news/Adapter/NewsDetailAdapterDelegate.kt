/*
 * Declares one callback that asks its implementer to navigate to a URL.
 */
package com.torsavio.hse28_2.news.Adapter

interface NewsDetailAdapterDelegate {
    fun navigationTo(url: String)
}
