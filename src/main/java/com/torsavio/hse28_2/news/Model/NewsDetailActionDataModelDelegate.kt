/*
 * Callbacks for the outcome of a news counter-increment request.
 */
package com.torsavio.hse28_2.news.Model

interface NewsDetailActionDataModelDelegate {
    fun didIncrementCounter()
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
