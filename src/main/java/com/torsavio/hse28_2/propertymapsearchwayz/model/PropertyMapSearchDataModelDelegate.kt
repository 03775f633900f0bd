/*
 * Same callback contract as the propertymapsearchgov version, except that the list overload
 * accepts List<Any>? rather than typed property items.
 */
package com.torsavio.hse28_2.propertymapsearchwayz.model

import app.search.AppNavigation
import app.map.model.MapResult

interface PropertyMapSearchDataModelDelegate {
  fun didRecieveDataUpdate(data: MapResult?)
  fun didRecieveDataUpdate(data: List<Any>?)
  fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) // when something is wrong
}
