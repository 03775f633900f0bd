/*
 * Callbacks a valuation view adapter uses for search, history, token refresh and loading.
 */
package com.torsavio.hse28_2.property.adapter

interface ValuationViewAdapterDelegate {
    fun searchEstate(keyword: String)
    fun clickHistory()
    fun refreshToken()
    fun stopLoading()
}
