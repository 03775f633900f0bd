/*
 * Callbacks for a form action: a failure with error details, or search results as filter items and
 * estates.
 */
package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import estate2.Estate

interface FormAction_DataModelDelegate {
    fun didFailWithError(
        errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?
    )
    fun didsearchCatname(filterItemList: List<FilterItem>?, estateList: List<Estate>)
}
