/*
 * Declares the callbacks an implementer receives: an updated estate list as key-value pairs, or a
 * request failure.
 */
package com.torsavio.hse28_2.property.model

interface PropertyMenuActionDataModelDelegate {
    fun didRecieveDataUpdate(estateList: MutableList<Pair<String, String>>)
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
