/*
 * Declares the callbacks a listener receives for subscription data, loaded forms, add, edit and
 * delete results, and failures.
 */
package com.torsavio.hse28_2.propertySubscribe.model

import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe

interface PropertySubscribeDataModelDelegate {
    fun didRecieveDataUpdate(subscribe: Subscribe?)
    /**
     * Callers may leave out the form item, so implementations must handle null.
     */
    fun didLoadAddSubscribeForm(subscribeItem: FormsItem? = null)
    fun didAddEdit(result: String?, msg: String?)
    fun didDelete(result: String? ,msg: String?)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?,dismissVCOnCancel: Boolean?)
}
