/*
 * Callback contract for a PDF upload: a map of strings on success, or error details on failure.
 */
package com.torsavio.hse28_2.basic.model

interface PDFUploadDataModelDelegate {
    fun didSubmitPDF(filenames: MutableMap<String, String>)
    fun didFailSubmitPDFWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
