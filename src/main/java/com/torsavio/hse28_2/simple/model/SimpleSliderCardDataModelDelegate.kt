/*
 * Declares the callbacks a slider card data model uses to report a failure or deliver a possibly
 * null InnovationMobileCardSlider.
 */
package com.torsavio.hse28_2.simple.model

import app.card.InnovationMobileCardSlider

interface SimpleSliderCardDataModelDelegate {
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )

    fun didRecieveDataUpdate(
        innovationMobileCardSlider: InnovationMobileCardSlider?
    )
}
