package com.torsavio.hse28_2.property.controller

import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.OptionsItem
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2

import app.listing.form.FormInputs
import java.util.ArrayList
import kotlin.Pair

import formbuilder.FormBuilder

class PropertyFormTypeViewController : ErrorHandlingFragment(), PropertyDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte, PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate, PDFUploadDataModelDelegate, ShoppingCartViewControllerDelegate {
    

    val logTag: String = javaClass.simpleName
    var propertyData: PropertyFormInfo? = null
    var formInput: FormInputs? = null
    var adPackages: List<PropertyPackage>? = null
    var appLang: String? = null
    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView

    val photoPickerDataModel: PhotoPicker_DataModel by lazy { PhotoPicker_DataModel(requireContext()) }
    val pdfUploadDataModel: PDFUploadDataModel by lazy { PDFUploadDataModel(requireContext()) }


    

    var picFileName : String?  = null

       
    fun getFormData() : List<Pair<String, String?>>  {

        // formData is shared with validateForm2, so each build starts from an empty list, and
        // "step" is always the first pair.
        formData.clear()
        // Step
        formData.add(Pair("step", ""))

        formBuilder.elements.forEach { it ->
            if (it.H() > -1 && it.U()) {
                val formKey = getFormKey(it.H())
                if (formKey.isEmpty()) {
                    return@forEach
                }
                Log.i(logTag, "To formData -> form_key:" + formKey + "  value:" + it.R())
                when(it.H()) {
                    FormTag.LandlordOrAgency.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.LocalOrOversea.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.NewLots.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.SellOrRent.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.PropertyType.ordinal -> {
                        val cate: OptionsItem = it.R() as OptionsItem
                        // A main type with sub-categories sends the sub-type's id under the
                        // property-type key instead of its own id; if no sub-type is picked, the
                        // key is left out entirely.
                        if (cate.subCategories?.count() ?: 0 > 0) {
                            val sub : g0_2<OptionsItem> = formBuilder.getElement(FormTag.SubPropertyType.ordinal) as g0_2<OptionsItem>
                            sub.R()?.let {
                                (it as OptionsItem)
                                it.id?.let {
                                    formData.add(Pair(formKey, it))
                                }
                            }
                        } else {
                            cate.id?.let {
                                formData.add(Pair(formKey, it))
                            }
                        }
                    }
                    FormTag.AdPlan.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.AdHomeadsPackage.ordinal -> {
                        // An empty choice or the "not used" option is dropped, so the homepage-ads
                        // key is only sent for a real package.
                        if (it.S().trim().isNotEmpty() && it.S() != this.resources.getString(hk.com.squarefoot.app.R.string.property_form_homeads_no_use)) {
                            formData.add(Pair(formKey, it.S()))
                        }
                    }
                    FormTag.AdPackage.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.AdTypeAgree.ordinal -> {
                        if (it.S() == "checked") {
                            formData.add(Pair(formKey, "1"))
                        } else {
                            formData.add(Pair(formKey, "0"))
                        }
                    }
                }
            }
        }

        // Landlord Document
        try {
            val radio : RadioButtonField = formBuilder.getElement(FormTag.LandlordOrAgency.ordinal) as RadioButtonField
            val upload : ImagePickerFormElement = formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement
            // Landlord documents are attached only when the LANDLORD option is chosen and the
            // picker reports no images; a null count provider counts as zero.
            if (radio.S() == "LANDLORD") {
                val count = upload.getImageCountProvider()?.invoke()?.size?:0
                if (count == 0) {
                    getUploadedPictures(FormTag.LandlordUploadDoc)?.let {
                        formData.add(Pair("pics_landlord_addr", it))
                    }

                    this.picFileName?.let { it ->
                        formData.add(Pair("pic_file_name", it))
                    }
                }
            }
        } catch(e: Exception) {
            Log.e(logTag, "getFormData -> Klaxon error - ${e}")
        }


        Log.i(logTag, "formData:" + buildQueryString(formData))


        return formData
    }

    /**
     * Maps an element tag back to its FormTag by ordinal, for example the tag of
     * FormTag.SellOrRent.ordinal gives SellOrRent.value; unknown tags give "".
     */
    fun getFormKey(tag: Int) : String {
        val type = FormTag.values().find { it.ordinal == tag }
        return type?.value ?: ""
    }
    
    /**
     * An explicit adPlan overrides formInput.plan. If formInput is null, the request is still sent
     * with an empty parameter list.
     */
    fun requestPackage(formInput: FormInputs?, adPlan: String? = null) {
        val formKey : MutableList<Pair<String, String?>> = mutableListOf()
        formInput?.let {
            formKey.add(Pair(FormTag.LandlordOrAgency.value, it.landlordAgency))
            formKey.add(Pair(FormTag.SellOrRent.value, it.buyrent))
            formKey.add(Pair(FormTag.LocalOrOversea.value, it.localoversea))
            formKey.add(Pair(FormTag.PropertyType.value, it.maintype.toString()))
            formKey.add(Pair(FormTag.NewLots.value, if (it.newLots) "1" else "0"))
            adPlan?.let {
                formKey.add(Pair(FormTag.AdPlan.value, it))
            } ?: kotlin.run {
                formKey.add(Pair(FormTag.AdPlan.value, it.plan.toString()))
            }
        }
        propertyFormModel?.requestPackage(PropertyFormDataModel.ACTION.RequestPackage, formKey)

        // Reset
        val headline : PickerFormElement = formBuilder.getElement(FormTag.AdPackageHeader.ordinal) as PickerFormElement
        headline.G0(false)
        val cate : ListFormElement2 = formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2
        cate.G0(false)

        val headline2 : PickerFormElement = formBuilder.getElement(FormTag.AdHomeadsPackageHeader.ordinal) as PickerFormElement
        headline2.G0(false)
        val cate2 : ListFormElement2 = formBuilder.getElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2
        cate2.G0(false)

    }

    /**
     * Element tags checked as required, stored as FormTag ordinals to match element tags.
     */
    val requiredIndexes: List<Int> by lazy {
        listOf(
                FormTag.LandlordOrAgency.ordinal,
                FormTag.SellOrRent.ordinal,
                FormTag.LocalOrOversea.ordinal,
                FormTag.PropertyType.ordinal,
                FormTag.NewLots.ordinal,
                FormTag.AdTypeAgree.ordinal,
                FormTag.AdPackage.ordinal,
                FormTag.ContactPerson.ordinal,
                FormTag.ContactNumber.ordinal,
                FormTag.ContactEmail.ordinal,
                FormTag.PdfUpload.ordinal,
                FormTag.AgencyName.ordinal,
                FormTag.AgencyLicense.ordinal,
                FormTag.AgentLicense.ordinal,
                FormTag.AgentLicense2.ordinal,
                FormTag.AgentLicense3.ordinal,
                FormTag.AgentLicense4.ordinal,
                FormTag.OperationYear.ordinal,
                FormTag.County.ordinal,
                FormTag.District.ordinal,
                FormTag.Province.ordinal,
                FormTag.PostCode.ordinal,
                FormTag.Address.ordinal
        )
    }

    /**
     * The lists are chosen by ignoring case, for example "rent" with "" gives companyItems, the
     * same as RENT with LOCAL; any other pair gives an empty list and leaves the type pickers
     * unchanged.
     */
    fun getPropertyTypeOptions(sellOrRent: String, localOrOversea: String): List<OptionsItem> {
        var category : List<OptionsItem> = ArrayList()

        Log.i(logTag, "SellOrRent:" + sellOrRent + " LocalOrOversea:" + localOrOversea)
        if (sellOrRent.equals("BUY", true) && localOrOversea.equals("LOCAL", true)) {
            category = buyLocalTypes
        } else if (sellOrRent.equals("BUY", true) && localOrOversea.equals("OVERSEA", true)) {
            category = buyOverseaTypes
        } else if (sellOrRent.equals("RENT", true) && localOrOversea.equals("LOCAL", true)) {
            category = companyItems
        } else if (sellOrRent.equals("RENT", true) && localOrOversea.equals("OVERSEA", true)) {
            category = rentOverseaTypes
        } else if (sellOrRent.equals("BUY", true) && localOrOversea.isEmpty()) {
            category = buyLocalTypes
        } else if (sellOrRent.equals("RENT", true) && localOrOversea.isEmpty()) {
            category = companyItems
        }
        // Changing the main list means the old primary and sub-type choices no longer apply, so
        // both are reset to the placeholder prompt.
        if (category.size > 0) {
            // reset to primary type
            val items : g0_2<OptionsItem> = formBuilder.getElement(FormTag.PropertyType.ordinal) as g0_2<OptionsItem>
            items.z0(getString(hk.com.squarefoot.app.R.string.property_list_type))
            items.Y0(getString(hk.com.squarefoot.app.R.string.property_list_type))
            items.Z0(category)
            items.j0(true)
            items.E0(OptionsItem("", "(${getString(hk.com.squarefoot.app.R.string.form_please_choose)})"))
            items.F0(ContextCompat.getColor(requireContext(), hk.com.squarefoot.app.R.color.color_LightGray))
            (items.m() as? androidx.appcompat.widget.i_2)?.let {
                it.setText("(${getString(hk.com.squarefoot.app.R.string.form_please_choose)})")
            }

            // reset sub-type
            val subitem : g0_2<OptionsItem> = formBuilder.getElement(FormTag.SubPropertyType.ordinal) as g0_2<OptionsItem>
            // The sub-type has its options set to null and is passed false through G0; it gets new
            // options only once a main type with sub-categories is picked.
            subitem.G0(false)
            subitem.Z0(null)
            subitem.E0(OptionsItem("", "(${getString(hk.com.squarefoot.app.R.string.form_please_choose)})"))
            subitem.F0(ContextCompat.getColor(requireContext(), hk.com.squarefoot.app.R.color.color_LightGray))
            (subitem.m() as? androidx.appcompat.widget.i_2)?.let {
                it.setText("(${getString(hk.com.squarefoot.app.R.string.form_please_choose)})")
            }

        }

        // Reset New Lot
        val newlot : RadioButtonField = formBuilder.getElement(FormTag.NewLots.ordinal) as RadioButtonField
        // The new-lots choice is cleared only if one was made.
        if (newlot.S().length > 0) {
            newlot.R0(false)
            newlot.E0("")
            newlot.O0("")
        }

        return category
    }


    /**
     * Gives the language-specific link for a package header, with English only when appLang
     * matches exactly; any other tag gives "".
     */
    fun getPackageHeaderText(element: Int) : String {
        if (element== FormTag.AdHomeadsPackageHeader.ordinal) {
           return if (appLang == APP_LANG.English.app_lang) AppConfig.homepageAdsEngUrl else AppConfig.homepageAdsChiUrl
        } else if (element == FormTag.AdPackageHeader.ordinal) {
           return if (appLang == APP_LANG.English.app_lang) AppConfig.listingOrderEngUrl else AppConfig.listingOrderChiUrl
        }
        return ""
    }


    
    /**
     * This list is filled again by getFormData and validateForm2; callers get this same list, not
     * a copy.
     */
    val formData : MutableList<kotlin.Pair<String, String?>> = mutableListOf<Pair<String, String?>>()


    /**
     * Checks every tagged element, and on success rebuilds formData from formInput plus the
     * current package choices; nothing is added if formInput is null, though it still returns
     * true.
     */
    fun validateForm2() : Boolean {
        val invalidElements: MutableList<Int> = mutableListOf()
        formBuilder.elements.forEach {
            if (it.H() > -1 && it.U()) {
                getInvalidPosition(it)?.let {
                    invalidElements.add(it)
                }
            }
        }
        // formData is cleared only when every element is valid, so a failed check leaves the last
        // built data in place.
        if (invalidElements.count() == 0) {
            formData.clear();
            val adPackageId = (formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2).S()
            val adHomeAdsPackageId = (formBuilder.getElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2).S()
            val adPlan =  (formBuilder.getElement(FormTag.AdPlan.ordinal) as ListFormElement2).S()
            // The agreement and auto-removal checkboxes are sent as "1" when their value is
            // exactly "checked" and "0" for any other value, including empty.
            val adTypeAgree =  if ((formBuilder.getElement(FormTag.AdTypeAgree.ordinal) as ListFormElement2).S().equals("checked")) "1" else "0"
            val autoRemove = if ((formBuilder.getElement(FormTag.AdRemovalViewHistory.ordinal) as ListFormElement2).S().equals("checked")) "1" else "0"

            this.formInput?.let {
                formData.add(Pair(FormTag.AdPlan.value, adPlan))
                formData.add(Pair(FormTag.AdPackage.value, adPackageId))
                formData.add(Pair(FormTag.AdHomeadsPackage.value, adHomeAdsPackageId))
                formData.add(Pair(FormTag.LandlordOrAgency.value, it.landlordAgency))
                formData.add(Pair(FormTag.SellOrRent.value, it.buyrent))
                formData.add(Pair(FormTag.LocalOrOversea.value, it.localoversea))
                formData.add(Pair(FormTag.PropertyType.value, it.maintype.toString()))
                formData.add(Pair(FormTag.NewLots.value, if (it.newLots) "1" else "0"))
                formData.add(Pair(FormTag.AdRemovalViewHistory.value, autoRemove))
                formData.add(Pair(FormTag.AdTypeAgree.value, adTypeAgree))

                propertyData?.let {
                    // The Android package id is looked up only when payment is forced; if
                    // premiumId matches no entry in adPackages, or that entry has no Android pack,
                    // no "ad_package_android" pair is added.
                    if (it.isForceAndroidPayment) {
                        val premiumId = formData.find {
                            it.first == FormTag.AdPackage.value
                        }?.second
                        val homeAdsId = formData.find {
                            it.first == FormTag.AdHomeadsPackage.value
                        }?.second
                        // When both a listing package and a homepage-ads package are chosen, the
                        // combined "withPremiumPack" id replaces the plain Android pack id; only
                        // one "ad_package_android" pair is ever added.
                        if (homeAdsId != null && homeAdsId.isNotEmpty() && premiumId != null && premiumId.isNotEmpty()) {
                            this@PropertyFormTypeViewController.adPackages?.find {
                                it.packageId == premiumId
                            }?.let {
                                it.androidPack?.withPremiumPack?.id?.let {
                                    formData.add(Pair("ad_package_android", it))
                                }
                            }
                        } else {
                            premiumId?.let {
                                if (it.isNotEmpty()) {
                                    val pack = this@PropertyFormTypeViewController.adPackages?.find {
                                        it.packageId == premiumId
                                    }
                                    pack?.let {
                                        it.androidPack?.id?.let {
                                            formData.add(Pair("ad_package_android", it))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


            return true
        }

        Log.i(logTag, "scrollToRequireElement - " + invalidElements.minOrNull().toString())
        // Scrolls to the smallest invalid position, which is the first invalid element on screen,
        // before the alert is shown.
        recyclerView.v1(invalidElements.minOrNull() ?: 0)
        showAlertDialog(
                (context),
                context?.getString(hk.com.squarefoot.app.R.string.form_invalid_msg),
                null,
                null,
                context?.getString(hk.com.squarefoot.app.R.string.common_confirm))
        return false
    }
   
    var buyLocalTypes : List<OptionsItem> = ArrayList()
    var companyItems : List<OptionsItem> = ArrayList()
    var buyOverseaTypes : List<OptionsItem> = ArrayList()
    var rentOverseaTypes : List<OptionsItem> = ArrayList()
}
