/*
 * Callbacks through which a transactions list adapter passes URLs, type selection and loading
 * state.
 */
package com.torsavio.hse28_2.estate.adapter

interface LatestTransactionsListAdapterDelegate {
    fun setUrl(buyUrl: String?, rentUrl: String?, historyUrl: String?, cat_id: String? = null)

    fun selectType(selectedType: Int)

    fun loading(isShow: Boolean)
}
