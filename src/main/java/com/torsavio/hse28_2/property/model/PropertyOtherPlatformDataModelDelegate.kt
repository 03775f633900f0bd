/*
 * Declares how another platform's listing result is returned: a nullable untyped item list with
 * two nullable counts, or error details whose redirect is an AppNavigation.
 */
package com.torsavio.hse28_2.property.model

import app.search.AppNavigation

interface PropertyOtherPlatformDataModelDelegate {
    fun didRecieveOtherPlatformDataUpdate(data: List<Any?>?, grantTotalCount: String?, vipTotalCount: String?)
    /** [errorCode] : could be null */
    fun didSvrReqOtherPlatformFailWithError(errorCode: String?,
                                            errorMsg: String,
                                            fatal: Boolean,
                                            redirectTo: AppNavigation?,
                                            dismissVCOnCancel: Boolean?)
}
