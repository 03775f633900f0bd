/*
 * Declares the callbacks an action data model uses to return estate filter items, estate names
 * fetched by category ID for a search type, and failures.
 */
package com.torsavio.hse28_2.member.dradalio.model

import app.form.DataItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface DradaLioActionDataModelDelegate {
    fun didGetEstate(filterItemList : List<FilterItem>?)
    fun didGetEstatenameBycatId(data: List<DataItem>,searchType: DradaLioActionDataModel.SEARCHTYPE)
    fun didGetEstatenameBycatIdSelected(data: List<DataItem>,searchType: DradaLioActionDataModel.SEARCHTYPE)

    /**
     * tag has a default of null, so callers may omit it.
     */
    fun didDradaLioActionFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo:String?, dismissVCOnCancel:Boolean?, tag: String? = null)
}
