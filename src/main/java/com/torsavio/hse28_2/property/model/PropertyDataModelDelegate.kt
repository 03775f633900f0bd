package com.torsavio.hse28_2.property.model

import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import app.search.AppNavigation as ErrorResponse
import payment.RenewPayInfo as PaymentInfo
import app.listing.form.FormInputs as PropertyFormInputs
import model.status.FormStatus as PropertyFormTemplate

/**
 * Callbacks for the property form flow. Failures carry the PropertyFormDataModel.TAG of the
 * request that failed.
 */
interface PropertyDataModelDelegate {
    fun didSubmitPropertyForm(result: String?, form_info: PropertyFormInfo?, form_input: PropertyFormInputs?, form_status: PropertyFormTemplate?)
    fun didResetPropertyForm()
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: ErrorResponse?, dismissVCOnCancel: Boolean?, tag: PropertyFormDataModel.TAG?)
    fun didRequestData(form_info: PropertyFormInfo?, form_input: PropertyFormInputs?, form_status: PropertyFormTemplate?)
    /**
     * isForceAndroidPayment defaults to false, so implementations that ignore it get the default.
     */
    fun didRequestPackage(packages: List<PropertyPackage>, homeadsPackages: List<PropertyPackage>, packagesUserCoupon: UserCoupon?, packagesReminder: String?, isForceAndroidPayment: Boolean = false)
    fun didRequestRenewPaymentInfo(payInfo: PaymentInfo?)
    /**
     * finishMsg is a non-null map even when payInfo or propertyId is null.
     */
    fun didFinishSubmitPropertyForm(payInfo: PropertyPayInfo?, propertyId: String?, finishMsg: Map<String, String>)
    fun didFinalSubmitPropertyForm(detailRender: DetailRender?, pics: List<String>, form_token: String?, payInfo: PropertyPayInfo?, reminder: String?)
}
