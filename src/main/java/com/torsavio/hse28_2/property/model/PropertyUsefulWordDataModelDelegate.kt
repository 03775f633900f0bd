/*
 * Callbacks from PropertyUsefulWordDataModel: a decoded UsefulWords reply, which may be null, or
 * an error with an optional parsed redirect.
 */
package com.torsavio.hse28_2.property.model

import app.search.AppNavigation
import app.wordbank.model.UsefulWords

interface PropertyUsefulWordDataModelDelegate {
    fun didRequestAdd(usefulWord: UsefulWords?)
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String, fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    )
}
