package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.util.Log
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TemplateItem
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate

class PropertyFormTypeViewController : ErrorHandlingFragment(),
    PropertyDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PropertyTemplate_DataModelDelegate,
    PropertyFormTypeViewControllerDelegte,
    PropertyCompanyFormViewControllerDelegte,
    PropertyContactFormViewControllerDelegte,
    MemberLoginViewControllerDelegate,MemberProfileViewControllerDelegate,PDFUploadDataModelDelegate,
    ShoppingCartViewControllerDelegate
{
    val logTag46: String = ""
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ){
        // Callbacks can arrive after the fragment is detached, so every UI step is skipped unless
        // it is still added.
        if (isAdded){
            // The loading indicator is hidden before the error dialog is shown, so the dialog is
            // not left under a spinner.
            loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
            Log.e(logTag46,"didFailWithError code:" + errorCode + " msg:" + errorMsg)
            // The message and code are kept so that later code can read the most recent failure
            // after the dialog closes.
            lastErrorMessage = errorMsg
            lastErrorCode5 = errorCode
            // A retry target is stored only when redirectTo is non-null, so a failure without one
            // keeps the earlier retryAction.
            redirectTo?.let { retryAction = redirectAction(it) }
            showErrorDialog(errorMsg, errorCode)
        }
    }

    var lastErrorMessage: String? = null
    var lastErrorCode5: String? = null
    // Each value is a form field key. Several tags share an empty value and PropertyType and
    // SubPropertyType share one, so a lookup by value is not one-to-one.
    enum class FormTag(val value: String) {
        LandlordOrAgency("ad_landlord_agency"),
        LandlordUploadDocHeader("LandlordUploadDocHeader"),
        LandlordUploadDoc("pics_landlord_addr"),
        LandlordUploadPDF(""),
        SellOrRent("ad_buyrent"),
        LocalOrOversea("ad_localoversea"),
        PropertyType("ad_maintype"),
        SubPropertyType("ad_maintype"),
        AdPlan("ad_plan"),
        AdPackageHeader(""),
        AdPackage("ad_package"),
        AdHomeadsPackageHeader(""),
        AdHomeadsPackage("ad_homeads_package"),
        AdUserCouponIdHeader(""),
        AdUserCouponId("ad_user_coupon_id"),
        AdTypeAgree("ad_type_agree"),
        AdRemovalViewHistory("ad_removal_view_history"),
        PropertyExtraAds("extra_ads"),
        NewLots("ad_newlots"),
        TemplateImport("property_form_template_import"),
        TemplateName("property_form_template_name"),
        TemplateCreate("property_form_template_create"),
        TemplateUpdate("property_form_template_update"),
        TemplateDelete("property_form_template_delete"),
        webView(""),
        TablePair(""),
        AdTypeAgreePreview(""),
        TNC(""),
    }

    // Maps each picked image to the slot it fills. A Uri picked twice keeps only its latest slot.
    val imageSlotIndexMap: MutableMap<Uri, Int> = mutableMapOf()
    var items = listOf<FormCustomeRadioItem>()
    var companyItems = listOf<TemplateItem>()
}
