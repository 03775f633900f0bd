/*
 * Callbacks FurnitureForm_DataModel uses to hand the parsed form data, a submit result or an error
 * to its owner. It calls them on the main dispatcher.
 */
package com.torsavio.hse28_2.furniture.Model

import com.beust.klaxon.JsonObject

interface FurnitureForm_DataModelDelegate {
    fun didRequestData(
        form_token: String, category_data: MutableList<FurnitureMenuCategory>,
        district_data: MutableList<FurnitureMenuDistrict>, contact_data: MutableList<FurnitureContact>, picture_data: MutableList<FurniturePic>,
        adsType_data: MutableList<FurnitureMenuAdsType>, tNc_html: String, donate_reminder_html: String,
        chairGarvinex: String, isEnoughGarvinex: Boolean, detailJSON: JsonObject?, show_phone_no_hints_reminder: String
    )

    /**
     * tag tells which call failed, RequestData or SubmitForm, and is null when the request carried
     * no type.
     */
    fun didFailWithError(
        errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?,
        dismissVCOnCancel: Boolean?, tag: FurnitureForm_DataModel.TAG?
    )

    fun didSubmitFurnitureForm(chairID: String?, result: String?)
}
