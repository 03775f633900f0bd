/*
 * Callbacks through which HomeActionDataModel hands back new-property data, the video list, or
 * failure details with the request tag; the list arguments may be null.
 */
package com.torsavio.hse28_2.home.model

import app.newprop.NewPropItemList
import model.list.ItemList

interface HomeActionDataModelDelegate {
    fun didRecieveDataUpdate(newProp: NewPropItemList?)
    fun didGetVideoSetion(newsVideoList: ItemList?)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?,dismissVCOnCancel: Boolean?,tag: String?)
}
