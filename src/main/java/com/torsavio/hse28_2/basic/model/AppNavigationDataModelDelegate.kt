/*
 * Callbacks through which AppNavigationDataModel reports a parsed AppNavigation, which may be
 * null, or a request failure.
 */
package com.torsavio.hse28_2.basic.model

import app.search.AppNavigation

interface AppNavigationDataModelDelegate {
    fun didRecieveDataUpdate(appNavigation: AppNavigation?)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
