/*
 * Callbacks for reporting a failed request or received PopularEstates data, which may be null.
 */
package com.torsavio.hse28_2.home.model

import estate.model.PopularEstates

interface HomePopularEstatesDataModelDelegate {

    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    fun didRecieveDataUpdate(popularEstates:PopularEstates?)

}
