/*
 * Callbacks for a finished settings submission, or a failed server request that carries a
 * navigation target.
 */
package com.torsavio.hse28_2.Settings

import app.search.AppNavigation

interface Settings_DataModelDelegate {
	fun didSubmitSettings(tag:Settings_DataModel.TAG)
	fun didSvrReqFailWithError(errorCode:String?, errorMsg:String, fatal:Boolean, redirectTo: AppNavigation?, dismissVCOnCancel:Boolean?)
}
