/*
 * Callback contract for photo submission: success maps each photo Uri to a string, and failure
 * carries error details.
 */
package com.torsavio.hse28_2.basic.model

import android.net.Uri

interface PhotoPicker_DataModelDelegate {
    fun didSubmitPhotos(filenames: MutableMap<Uri, String>)
    fun didFailSubmitWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
