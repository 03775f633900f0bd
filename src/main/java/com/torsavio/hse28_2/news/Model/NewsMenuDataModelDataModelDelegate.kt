/*
 * Callbacks that deliver news category ids, with optional selected ids, or an error.
 */
package com.torsavio.hse28_2.news.Model

import news.category.CatId

interface NewsMenuDataModelDataModelDelegate {
    fun didRecieveDataUpdate(catIds: List<CatId>?, selectedCatIds: List<String>? = null )
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
