/*
 * Callbacks a furniture detail loader uses to deliver a loaded bundle or report an error.
 */
package com.torsavio.hse28_2.furniture.Model

interface FurnitureDetail_DataModelDelegate {
  fun didRecieveDataUpdate(furniture: FurnitureBundle?)
  fun didFurnitureDetailFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
