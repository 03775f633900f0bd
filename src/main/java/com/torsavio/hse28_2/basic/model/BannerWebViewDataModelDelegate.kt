/*
 * Callbacks a banner model uses to deliver banner HTML with its width, height and click URL, or an
 * error.
 */
package com.torsavio.hse28_2.basic.model

interface BannerWebViewDataModelDelegate {
    fun didGetBanner(html: String?, width: Int, height: Int, clickUrl: String?)
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
