/*
 * Callbacks that deliver a news item's detail data, or an error, to a listener.
 */
package com.torsavio.hse28_2.news.Model

import app.detail2.NewsItem

interface NewsDetailDataModelDelegate {

    fun didRecieveDataUpdate(detailRender: NewsItem?)

    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)

}
