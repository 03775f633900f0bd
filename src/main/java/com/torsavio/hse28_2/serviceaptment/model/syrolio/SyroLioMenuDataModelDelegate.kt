/*
 * Callbacks through which SyroLioMenuDataModel reports either a decoded Menu, which may be null,
 * or a failure.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import app.menu.Menu

interface SyroLioMenuDataModelDelegate{
    fun didRecieveDataUpdate(menuData: Menu? = null)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
