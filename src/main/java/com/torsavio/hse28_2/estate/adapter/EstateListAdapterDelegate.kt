/*
 * Callback letting an estate list adapter ask its host to refresh.
 */
package com.torsavio.hse28_2.estate.adapter

interface EstateListAdapterDelegate {

    fun didRefresh()
}
