/*
 * Declares the callbacks for owner actions: success with tag, ad id, optional message and, for
 * transfer lookups, a candidate user list; or failure with error details.
 */
package com.torsavio.hse28_2.property.model

import com.torsavio.hse28_2.basic.model.CategoryItem2

interface PropertyOwnerActionDataModelDelegate {
    fun didPropertyOwnerActionSubmit(tag: String?, adid: String, msg: String?, userList: List<CategoryItem2>? = null)
    fun didPropertyOwnerActionFailWithError(errorCode: String?,
                                            errorMsg: String,
                                            fatal: Boolean,
                                            redirectTo: String?,
                                            dismissVCOnCancel: Boolean?)
}
