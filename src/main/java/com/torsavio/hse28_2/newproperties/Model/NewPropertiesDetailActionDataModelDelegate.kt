/*
 * Callbacks a new-properties detail action model uses to deliver its results to a listener: deal
 * data, floor plans, discounts, unit HTML, follow and unsubscribe outcomes, payment bonus schemes
 * and failures. didRegisterNewProp reports both success and failure through its success flag and
 * msg.
 */
package com.torsavio.hse28_2.newproperties.Model

import agent.DealData
import agent.PriceListValue
import app.listing.LayoutListing
import app.listing3.DealDataRoomType
import app.floorplan.model.FloorPlan2
import app.model3.DetailPriceUnit
import app.model3.PriceLists
import image.PaymentBonusScheme

interface NewPropertiesDetailActionDataModelDelegate {
    public fun didUpdateDealData(dealDataRoomType: DealDataRoomType?)
    public fun didUpdateFloorPlan(floorPlanGeneratorApp: FloorPlan2?)
    public fun didIncrementCounter()
    /**
     * Default nulls let callers pass only priceLists; the second didUpdateDiscount overload is
     * told apart by its List and DealData parameters.
     */
    public fun didUpdateDiscount(priceLists: PriceLists?, detail_min_price_unit: DetailPriceUnit? = null, detail_max_price_unit: DetailPriceUnit? = null, layoutListing: LayoutListing? = null, detail_max_discount_desc: String? = null)
    public fun didUpdateDiscount(priceList: List<PriceListValue>?, deal_data: DealData?)
    public fun didUnitInfoByUnitId(html: String)
    public fun didUnsubscribeAll()
    public fun didRegisterNewProp(newproperty_id: String?, mode: NewPropertiesDetailActionDataModel.FOLLOWMODE?, msg: String, success: Boolean)
    public fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    public fun didGetpaymentBonusScheme(paymentBonusScheme: PaymentBonusScheme?)
}
