/*
 * Callbacks a caller implements to receive a loaded menu, which may be null, or a request error.
 */
package com.torsavio.hse28_2.agencycompany.model

import app.menu.Menu

interface AgencyCompanyMenuDataModelDelegate {
    public fun didRecieveDataUpdate(menuData: Menu? = null)
    public fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
