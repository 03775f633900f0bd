package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormPhoneElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormHeader as f_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import contactmodel.Contact
import contactmodel.PropertyContactFormInfo
import app.contact.ValidateItems
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import insets.EdgeInsets

// Property contact form controller: validates the contact form fields and configures
// the name, language and header elements.
class PropertyContactFormViewController : ErrorHandlingFragment(),
    PropertyContactFormDataModelDelegate, Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate, Member_DataModelDelegate {




    private val logTag45 : String
    private val dataModel : Lazy<PropertyContactFormDataModel>
    private val avatarPickerDataModel: Lazy<*>
    private val pickerDataModel: Lazy<*>
    private val pdfUploadDataModel: Lazy<*>

    private var selectedIndex: Int? = null
    private var action: PropertyContactFormDataModel.ACTION? = null
    private var avatarSelected = false


    private var editingId: Int? = null


    private val memberDataModel: Lazy<*>

    private var contactInfo: PropertyContactFormInfo? = null
    private var categoryItems: List<CategoryItem2> = emptyList()
    private var contact: Contact? = null




    private var formIndex: Int? = null

    private lateinit var formBuilder: FormBuilder

    private var labelTextSize: Int = 0
    private var alertDialog3: androidx.appcompat.app.a_2? = null

    @SuppressLint("Range")
    private val documentLauncher: ActivityResultLauncher<Intent>

    private val keyValuePairs: List<Pair<String, String>>

    var contactInfo2: ValidateItems? = null

    // 限制項目
    private val inputMaxLength: Int
    private val engMaxCount: Int
    private val chiMaxCount2: Int
    private var hasContact: Boolean = false
    private var formLoaded: Boolean = false

    companion object {
        /**
         * The list type travels in the arguments bundle so it survives the fragment being
         * recreated; a null value is stored as well.
         */
        fun newInstance(editListType: String?): PropertyContactFormViewController {
            val controller = PropertyContactFormViewController()
            val bundle = Bundle()
            bundle.putString("editListType", editListType)
            controller.arguments = bundle
            return controller
        }
    }


    private fun configureLangSectionHeader(header: TextViewFormField){
        header.z0(contact?.getBig4Agency())
        header.e0(false)
        header.Z(false)
        // The header is shown only when the contact has a non-empty value from getBig4Agency(); a
        // null contact hides it.
        header.G0(contact?.getBig4Agency()?.isNotEmpty() ?: false)
    }

    private fun configureHeader(header: f_2) {
        val headerContext = context
        // Falls back to fixed ARGB colours when the fragment is detached and no context is
        // available for resource lookup.
        header.B0(if (headerContext != null) ContextCompat.getColor(headerContext, R.color.color_HeaderGary) else -3355444)
        header.Y(if (context != null) ContextCompat.getColor(requireContext(), R.color.color_HeaderBg) else -7829368)
    }

    private fun createPendingFormAction(): (() -> Unit) {

        // Returns a bound reference, so the retry reads formIndex at the moment it runs, not when
        // the action was created.
        return this::retryPendingForm

    }

    private fun retryPendingForm() {
        // Assumes formIndex was set before this action is stored; it throws if formIndex is still
        // null when the retry runs.
        submitForm(formIndex!!)
    }

    private fun configureNameChiField(builder: FormBuilder, field: FormCustomEditTextElement) {
        field.i0(8388611)
        field.f0(false)
        field.e0(false)
        field.Z(false)
        field.w0(1000)
        field.x0(40)
        field.s0(1)
        field.n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_chi) + ")")
        field.q0(6)
        field.T().add { s, formElement -> onNameChiChanged(field, builder, s, formElement) }
    }

    private fun configureLangEngSwitch(langSwitch: TextFormElement2) {
        langSwitch.z0("    " + getString(R.string.common_eng))
        // The switch stores "1" when on and "0" when off and starts off; the language checks
        // compare against these same strings.
        langSwitch.L0("1")
        langSwitch.K0("0")
        langSwitch.E0("0")
        langSwitch.e0(true)
        langSwitch.x0(1)
        langSwitch.T().add { s, formElement -> onLangEngChanged(s, formElement) }
    }

    private fun configureNameChiCounter(counter: v0_2) {
        counter.i0(8388613)
        counter.e0(true)
        counter.z0(getString(R.string.form_translate_chi))
        val grayColor = -7829368
        counter.B0(grayColor)
        counter.A0(grayColor)
        // The counter starts at zero against the maximum from getSecondIntValue() and is updated
        // from onNameChiChanged.
        counter.E0("0/" + getSecondIntValue())
        counter.j0(false)
        counter.y0(false)
        counter.v0(EdgeInsets(16, 3, 16, 0))
        counter.T().add { s, formElement -> onContactTextChanged(s, formElement) }
    }

    private fun onNameChiChanged(element: FormCustomEditTextElement, builder: FormBuilder, s:String?,
                                 element2: a_2<*>
    ){
        // The container is shown only while the field holds text and is required; the counter
        // below is refreshed on every change, e.g. three characters give "3/" followed by the
        // maximum from getSecondIntValue().
        element.setContainerVisible((s?.length ?: 0) > 0  && element.isRequired())
        getElementValue(element2)

        (builder.getFormElement(FormTag.ContactNameChiCounter.ordinal) as v0_2).E0(
            (s?.length ?: 0).toString() + "/" + getSecondIntValue())
    }
    
    private fun onLangTradChiChanged(s: String?, element: a_2<*>){
        Log.i(logTag45, "ContactLangTradChi: $s")

        getElementValue(element)
    }
    
    private fun onLangEngChanged(s: String?, element: a_2<*>){
        Log.i(logTag45, "ContactLangEng: $s")
        
        getElementValue(element)
    }



    // Validates the element, sets its error text and returns its row and tag name when invalid.
    private fun getElementValue(element: a_2<*>): Pair<Int, String>? {

        when(element.H()){
            FormTag.ContactNameChi.ordinal ->{
                // Emptiness is checked on trimmed text, but the length bounds below use the
                // untrimmed text, so surrounding spaces count toward the minimum and maximum.
                if(element.S().trim().length == 0){
                    element.k0(getString(R.string.form_required))
                }
                else if(element.S().length < getFirstIntValue()){
                    element.k0(String.format(getString(R.string.form_invalid_least ), getFirstIntValue() ))
                    
                }
                else if(element.S().length > getSecondIntValue()){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), getSecondIntValue()))
                }
                else{
                    element.k0(null)

                }
                
            }

            FormTag.ContactNameEng.ordinal ->{
                if(element.S().trim().length == 0){
                    element.k0(getString(R.string.form_required))
                }
                else if(element.S().length < getMaxContacts()){
                    element.k0(String.format(getString(R.string.form_invalid_least ), getMaxContacts() ))

                }
                else if(element.S().length > getSpanCount()){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), getSpanCount()))
                }
                else{
                    element.k0(null)

                }

            }

            FormTag.ContactProfileChi.ordinal ->{
                if(element.S().length > chiMaxCount2){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), chiMaxCount2))
                }
                else{
                    element.k0(null)

                }


            }
            FormTag.ContactProfileEng.ordinal ->{
                if(element.S().length > engMaxCount){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), engMaxCount))
                }
                else{
                    element.k0(null)

                }


            }

            FormTag.ContactWeChat.ordinal ->{
                // WeChat IDs are capped at 20 characters; an empty value is allowed.
                if(element.S().length > 20){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), 20))
                }
                else{
                    element.k0(null)

                }



            }
            FormTag.ContactAgencyPersonalNumber.ordinal ->{
                if(element.S().trim().length == 0){
                    element.k0(getString(R.string.form_required))
                }
                else if(element.S().length < getCornerRadius()){
                    element.k0(String.format(getString(R.string.form_invalid_least ), getCornerRadius() ))

                }
                else if(element.S().length > getPhotoSize()){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), getPhotoSize()))
                }
                else{
                    element.k0(null)

                }

            }
            FormTag.ContactEditAgree.ordinal -> {
                // The agreement element stores "0" when unchecked; any other value counts as
                // agreed.
                if (element.S() == "0") {
                    element.k0(getString(R.string.form_required))
                } else {
                    element.k0(null)
                }
            }

            FormTag.ContactLangSimpChi.ordinal, FormTag.ContactLangTradChi.ordinal, FormTag.ContactLangEng.ordinal -> {

                val engSwitch = (formBuilder.getFormElement(FormTag.ContactLangEng.ordinal) as TextFormElement2)
                val simpChaSwitch = (formBuilder.getFormElement(FormTag.ContactLangSimpChi.ordinal) as TextFormElement2)
                val tradChaSwitch = (formBuilder.getFormElement(FormTag.ContactLangTradChi.ordinal) as TextFormElement2)
                val customSwitch = (formBuilder.getFormElement(FormTag.ContactShowLangField.ordinal) as TextFormElement2)

                // The three language switches are only checked while the custom-language switch is
                // on ("1"); with all three at "0" the error goes on the custom switch, not on the
                // switch just changed, so one message covers the whole group.
                if (customSwitch.S() == "1") {
                    if (engSwitch.S() == "0" && simpChaSwitch.S() == "0" && tradChaSwitch.S() == "0") {
                        customSwitch.k0(resources.getString(R.string.form_invalid_least_one, resources.getString(R.string.common_lang)))
                    }
                    else {
                        customSwitch.k0(null)
                    }
                }
                else {
                    customSwitch.k0(null)

                }

            }
            FormTag.ContactShowLangField.ordinal -> {

                val engSwitch = (formBuilder.getFormElement(FormTag.ContactLangEng.ordinal) as TextFormElement2)
                val simpChaSwitch = (formBuilder.getFormElement(FormTag.ContactLangSimpChi.ordinal) as TextFormElement2)
                val tradChaSwitch = (formBuilder.getFormElement(FormTag.ContactLangTradChi.ordinal) as TextFormElement2)



                // Same rule as the individual language switches, checked from the custom switch
                // side so turning it on with nothing selected shows the error at once.
                if (element.S() == "1") {
                    if (engSwitch.S() == "0" && simpChaSwitch.S() == "0" && tradChaSwitch.S() == "0") {
                        element.k0(resources.getString(R.string.form_invalid_least_one, resources.getString(R.string.common_lang)))
                    }
                    else {
                        element.k0(null)
                    }
                }
                else {
                    element.k0(null)

                }

            }

            FormTag.ContactPhone_1.ordinal, FormTag.ContactPhone_2.ordinal ->{
                var cc =  contactInfo?.countryCodes?.filter {
                    (it.phoneId == (element as FormPhoneElement).placeholder)
                }?.firstOrNull()?.phoneCode

                var phoneNumber : Phonenumber.PhoneNumber? = null
                // A number typed with a leading plus is taken as already international; otherwise
                // the phone code of the country entry whose phoneId matches this field's
                // placeholder is prefixed. If no entry matches, cc is null and the string becomes
                // "+null" followed by the digits, which fails to parse and marks the field
                // invalid.
                val fullPhoneStr = if(element.S().startsWith("+")){
                    element.S()
                }
                else{
                    "+"+cc+element.S()
                }

                try {
                    // "HK" is the default region used when the string carries no usable country
                    // code. A parse failure leaves phoneNumber null and sets the invalid-phone
                    // error here.
                    phoneNumber = getPhoneNumberUtil().W(fullPhoneStr, "HK")

                } catch (e: NumberParseException) {

                    Log.e(logTag45, "error during parsing a number")
                    element.k0(getString(R.string.form_invalid_phone))

                }


                // For non-empty input the error is only changed when parsing succeeded, so a parse
                // error set above stays in place. Empty input clears the error unless the element
                // is required.
                if(element.S().trim().length > 0){

                    if (phoneNumber != null) {
                        if (getPhoneNumberUtil().K(phoneNumber)) {
                            val numberType = getPhoneNumberUtil().w(phoneNumber)
                            Log.i(logTag45, "NumberType:$numberType")
                            element.k0(null)
                        }
                        else {
                            element.k0(getString(R.string.form_invalid_phone))
                        }

                    }

                }
                else if(element.S().trim().length == 0 && element.G()){
                    element.k0(getString(R.string.form_required))

                }
                else if(element.S().trim().length == 0 && !element.G()){
                    element.k0(null)

                }
                else{
                    element.k0(null)

                }
            }

            FormTag.ContactNotHkAgency.ordinal ->{


                val customField = (formBuilder.getFormElement(FormTag.ContactAgencyPersonalNumber.ordinal) as FormCustomEditTextElement)


                // The personal-number field is shown only when this element's value is "0"; its
                // error is cleared each time so a hidden field keeps no stale message.
                customField.G0(element.S() == "0")

                customField.k0(null)


            }

        }
        
        return if(element.q() == null) {
            null
        }
        else{

            // Returns null when the element has no error text after validation; otherwise the row
            // position is made zero-based by subtracting one and paired with the tag name, so
            // callers can scroll to the first invalid field.
            Pair(element.u() -1, getTagValue(element.H()))
        }

    }


}
