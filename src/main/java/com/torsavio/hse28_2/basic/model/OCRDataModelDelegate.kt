/*
 * Callback contract for OCR scans: a parsed card, possibly null, or an error with its handling
 * hints.
 */
package com.torsavio.hse28_2.basic.model

import ocr.CardResult

interface OCRDataModelDelegate {
    fun didOCRScan(cardResult: CardResult?)

    fun didFailOCRWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
