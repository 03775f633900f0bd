/*
 * Callbacks for reporting a failure with its error details, or delivering updated Menu data, which
 * defaults to null.
 */
package com.torsavio.hse28_2.estate.model

import app.menu.Menu

interface EstateMenuDataModelDelegate {
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
    fun didRecieveDataUpdate(menuData: Menu? = null)
}
