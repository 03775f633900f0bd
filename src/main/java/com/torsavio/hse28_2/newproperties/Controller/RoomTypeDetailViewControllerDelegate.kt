/*
 * Callback reporting the chosen payment and bonus selection with price data; every argument after
 * priceLists defaults to null, so callers may omit them.
 */
package com.torsavio.hse28_2.newproperties.Controller

import app.model3.DetailPriceUnit
import app.model3.PriceLists

import app.listing.LayoutListing

interface RoomTypeDetailViewControllerDelegate {
    fun didSelectedPaymentMethonNDiscount(
        paymentBonusSelectedMap:Map<String, String>,
        priceLists: PriceLists?,
        detail_min_price_unit: DetailPriceUnit?=null,
        detail_max_price_unit: DetailPriceUnit?=null,
        layoutListing: LayoutListing?=null,
        detail_max_discount_desc:String?=null)
}
