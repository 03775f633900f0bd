/*
 * Callbacks a SchoolnetMenuDataModel uses to deliver a Menu, possibly null, or an error.
 */
package com.torsavio.hse28_2.schoolnet.model

import app.menu.Menu

interface SchoolnetMenuDataModelDelegate {
    fun didRecieveDataUpdate(menuData:Menu?= null)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)

}
