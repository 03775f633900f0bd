/*
 * Receives the results of a property listing form flow: the loaded and submitted form state,
 * available packages with any coupon and reminder, and payment details for renewal and completion.
 * The final submission also delivers a detail render with pictures and a form token. Every failure
 * arrives through one error callback, which carries the redirect as AppNavigation and a
 * PropertyFormDataModel.TAG.
 */
package com.torsavio.hse28_2.property.model

import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import app.search.AppNavigation
import payment.RenewPayInfo
import app.listing.form.FormInputs
import model.status.FormStatus

interface PropertyDataModelDelegate {
    fun didSubmitPropertyForm(result: String?, form_info: PropertyFormInfo?, form_input: FormInputs?, form_status: FormStatus?)
    fun didResetPropertyForm()
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: PropertyFormDataModel.TAG?)
    fun didRequestData(form_info: PropertyFormInfo?, form_input: FormInputs?, form_status: FormStatus?)
    fun didRequestPackage(packages: List<PropertyPackage>, homeadsPackages: List<PropertyPackage>, packagesUserCoupon: UserCoupon?, packagesReminder: String?, isForceAndroidPayment: Boolean = false)
    fun didRequestRenewPaymentInfo(payInfo: RenewPayInfo?)
    fun didFinishSubmitPropertyForm(payInfo: PropertyPayInfo?, propertyId: String?, finishMsg: Map<String, String>)
    fun didFinalSubmitPropertyForm(detailRender: DetailRender?, pics: List<String>, form_token: String?, payInfo: PropertyPayInfo?, reminder: String?)
}
