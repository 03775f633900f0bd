/*
 * Receives Excel download, refresh and filter criteria events for the cash coupon usage record
 * list; criteria may be null.
 */
package com.torsavio.hse28_2.member.cashcoupon.adapter

interface CashCouponUsageRecordListAdapterDelegate {
    fun didDownloadExcel()
    fun didRefresh()
    fun didUpdateCritera(
        critera: List<kotlin.Pair<String, String>>?
    )
}
