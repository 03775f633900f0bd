/*
 * Callbacks through which HomeDataModel reports a failed request or a parsed HomeData, which may
 * be null, for each refresh kind.
 */
package com.torsavio.hse28_2.home.model

import app.home.HomeData

interface HomeDataModelDelegate {
    fun didHomeDataModelFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    fun didRecieveDataUpdate(home: HomeData?)
    fun didRecieveDataUpdateRefresh(home: HomeData?)
    fun didRecieveDataUpdateRefreshWithoutPropertyList(home: HomeData?)
}
