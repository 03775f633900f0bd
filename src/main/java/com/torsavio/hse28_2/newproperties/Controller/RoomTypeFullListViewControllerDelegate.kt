/*
 * Works like the detail delegate's callback but also passes roomTypeCode and block; these trailing
 * nullable parameters have no defaults, so callers must pass them, using named arguments to skip
 * the defaulted ones.
 */
package com.torsavio.hse28_2.newproperties.Controller

import app.model3.DetailPriceUnit
import app.model3.PriceLists

import app.listing.LayoutListing

interface RoomTypeFullListViewControllerDelegate {
    fun didSelectedPaymentMethonNDiscountFromFullList(
        paymentBonusSelectedMap:Map<String, String>,
        priceLists: PriceLists?,
        detail_min_price_unit: DetailPriceUnit?=null,
        detail_max_price_unit: DetailPriceUnit?=null,
        layoutListing: LayoutListing?=null,
        detail_max_discount_desc:String?=null,
        roomTypeCode: String?,
        block: String?
        )
}
