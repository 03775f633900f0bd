/*
 * Receives owner-action outcomes on the main thread: a success with the action tag and chair id,
 * or an error.
 */
package com.torsavio.hse28_2.furniture.Model

interface FurnitureOwnerAction_DataModelDelegate {
    fun didFurnitureOwnerActionSubmit(tag: FurnitureOwnerAction_DataModel.TAG, chair_id: String)
    fun didFurnitureOwnerActionFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String? = null, dismissVCOnCancel: Boolean? = null)
}
