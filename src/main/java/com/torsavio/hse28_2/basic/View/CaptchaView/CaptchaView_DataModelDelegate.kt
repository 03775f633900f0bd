/*
 * Declares what a captcha data model reports: a decoded image that may be null, or an error
 * description.
 */
package com.torsavio.hse28_2.basic.View.CaptchaView

import android.graphics.Bitmap

interface CaptchaView_DataModelDelegate {
    fun didRecieveDataUpdate(captchaImg: Bitmap?)
    fun didFailWithError(errorCode:String?,errorMsg:String,fatal:Boolean,redirectTo:String?,dismissVCOnCancel:Boolean?)
}
