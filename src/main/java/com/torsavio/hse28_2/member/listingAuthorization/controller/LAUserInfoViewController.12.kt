package com.torsavio.hse28_2.member.listingAuthorization.controller

import app.swipe.ActionRunner
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.SwitchFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import app.form3.Contact2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {
    companion object {

        /**
         * The desc argument is stored under the "privacyProtection" key, not "desc".
         */
        @JvmStatic fun newInstance(type: String,action:String,detailUrl:String,desc:String) =
                LAUserInfoViewController().apply {
                    arguments = Bundle().apply {
                        putString("type", type)
                        putString("action", action)
                        putString("detailUrl", detailUrl)
                        putString("privacyProtection", desc)
                    }
                }
    }


    enum class FormTag(val value:String) {
        Header_1(""),
        InfoType_1("InfoType_1"),
        NameChi_1("NameChi_1"),
        NameEng_1("NameEng_1"),
        agencyCompanyName_1("agencyCompanyName_1"),
        agencyLicenseCompany_1("agencyLicenseCompany_1"),
        agencyLicensePersonal_1("agencyLicensePersonal_1"),
        HKID_1("HKID_1"),
        PASSPORTNO_1("PASSPORTNO_1"),
        HKIDPic_1("HKIDPic_1"),
        /**
         * IsHK_1, CompNameChi_1 and CompNameEng_1 carry the value "NameEng_1", and most later tags
         * carry ""; lookups go by ordinal, so these values are not unique keys and cannot be used
         * to tell tags apart.
         */
        IsHK_1("NameEng_1"),
        CompNameChi_1("NameEng_1"),
        CompNameEng_1("NameEng_1"),
        CompNumber_1(""),
        Contact_1(""),
        Phone_1(""),
        Email_1(""),
        Address_1(""),
        ContactID_1(""),

        Header_2(""),
        InfoType_2(""),
        NameChi_2(""),
        NameEng_2(""),
        agencyCompanyName_2("agencyCompanyName_2"),
        agencyLicenseCompany_2("agencyLicenseCompany_2"),
        agencyLicensePersonal_2("agencyLicensePersonal_2"),
        HKID_2(""),
        PASSPORTNO_2("PASSPORTNO_2"),
        HKIDPic_2(""),
        IsHK_2(""),
        CompNameChi_2(""),
        CompNameEng_2(""),
        CompNumber_2(""),
        Contact_2(""),
        Phone_2(""),
        Email_2(""),
        Address_2(""),
        ContactID_2(""),
        Delete_2(""),

        Header_3(""),
        InfoType_3(""),
        NameChi_3(""),
        NameEng_3(""),
        agencyCompanyName_3("agencyCompanyName_3"),
        agencyLicenseCompany_3("agencyLicenseCompany_3"),
        agencyLicensePersonal_3("agencyLicensePersonal_3"),
        HKID_3(""),
        PASSPORTNO_3("PASSPORTNO_3"),
        HKIDPic_3(""),
        IsHK_3(""),
        CompNameChi_3(""),
        CompNameEng_3(""),
        CompNumber_3(""),
        Contact_3(""),
        Phone_3(""),
        Email_3(""),
        Address_3(""),
        ContactID_3(""),
        Delete_3(""),

        Header_4(""),
        InfoType_4(""),
        NameChi_4(""),
        NameEng_4(""),
        agencyCompanyName_4("agencyCompanyName_4"),
        agencyLicenseCompany_4("agencyLicenseCompany_4"),
        agencyLicensePersonal_4("agencyLicensePersonal_4"),
        HKID_4(""),
        PASSPORTNO_4("PASSPORTNO_4"),
        HKIDPic_4(""),
        IsHK_4(""),
        CompNameChi_4(""),
        CompNameEng_4(""),
        CompNumber_4(""),
        Contact_4(""),
        Phone_4(""),
        Email_4(""),
        Address_4(""),
        ContactID_4(""),
        Delete_4(""),

        Add(""),

        companyID(""),
        companyName(""),
        companyLicense(""),
        companyPhone(""),
        companyAddress(""),
        contactID(""),

        agencyName(""),
        agencyLicensePersonal("")
    }

    /**
     * LANDLORD binds contacts field by field; AGENCY only selects the company and contact options.
     */
    enum class TYPE {LANDLORD, AGENCY}
    /**
     * Each pair is a section index string with its list of field-kind names and the FormTag that
     * locates the form element.
     */
    lateinit var primarySections:List<Pair<String,List<Pair<String,LAUserInfoViewController.FormTag>>>>
    lateinit var logTag29:String
    lateinit var formBuilder: FormBuilder
    var userType:TYPE? = null
    var photoUri: Uri? = null
    var requestCode: Int = 0
    var isSubmitted: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logFragmentScreenView(logTag29)

        setupViews()
        Log.i(logTag29,"isAgency ${isAgency()}")

        // The save action is run once the views exist, so it can act on the built form.
        ActionRunner().run(buildSaveAction())

        var ad = this
        // The callback's body calls dismissIfTop on this fragment; it is captured through ad.
        parentFragmentManager.n {
            ad.dismissIfTop()
        }

        // The state code is taken from the parent fragment manager before the form is refreshed
        // below.
        setStateCode(parentFragmentManager.u0())

        // The card list is set from the form sections only for the new_enquiry_sign action, and
        // this happens before refreshForm so the refresh includes those sections.
        CoroutineScope(Dispatchers.Main).launch {
            if(ad.getAction() == LAFormDataModel.ACTION.new_enquiry_sign) {
                ad.setCardList(ad.getFormSections())
            }
            ad.refreshForm()
            // Already on the main dispatcher, so this withContext does not switch thread;
            // RefreshItemsCoroutine runs after refreshForm returns.
            withContext(Dispatchers.Main) {
                RefreshItemsCoroutine(ad)
            }
        }
    }




    /**
     * Reports whether the form has been submitted; isSubmitted starts false.
     */
    fun getFormReady(): Boolean {
        return (this.isSubmitted)
    }


    fun bindContact(index:String, contact: Contact2, isHide:Boolean){
        when(userType){
            TYPE.LANDLORD ->{
                // The section whose first element equals index is used; if none matches, find
                // gives null and the safe call skips the whole block, so an unknown index changes
                // nothing.
                this.primarySections.find{it.first == index}.let{
                    it?.second?.forEach {
                        // Fields are only touched when isHide is true; with false, no element is
                        // updated, so the G0(isHide ...) calls below only ever receive true for
                        // that part of the condition.
                        if(isHide){
                            when(it.first){
                                "InfoType" ->{
                                    // A contact type of "1" selects company and anything else,
                                    // including null or empty, selects personal.
                                    val text = if(contact.l() == "1") "company" else "personal"
                                    // Form elements are looked up by the FormTag ordinal, so the
                                    // enum's declaration order must match the order the form
                                    // elements were added; reordering or inserting a tag shifts
                                    // every lookup and the casts here would fail.
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as RadioButtonField
                                    // A null or empty type uses the options from
                                    // buildSegmentOptions; otherwise two fixed options are built,
                                    // with the one matching text preselected.
                                    if((contact.l()?.length ?: 0)==0){
                                        sub.setOptions(buildSegmentOptions())
                                    }else{
                                        sub.setOptions(listOf(SelectableItem("personal",getString(
                                            R.string.agreement_contact_personal),text=="personal"),
                                            SelectableItem("company",getString(
                                                R.string.agreement_contact_company),text=="company")))
                                    }
                                    sub.E0(text)
                                    sub.G0(isHide && !isAgency())
                                    // The contact-type dependent fields in this section are
                                    // updated after the radio value is set, so they follow the
                                    // type just written.
                                    updateContactFieldsByType(text,index)
                                }
                                "IsHK" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as SwitchFormElement
                                    // The switch is "on" when the contact's document kind contains
                                    // "passport", otherwise "off".
                                    sub.E0(if(contact.k().contains("passport")) "on" else "off")
                                    // The passport switch, passport number and HKID rows are shown
                                    // only for a personal contact ("0") outside agency mode;
                                    // passport number additionally needs a "passport" kind and
                                    // HKID needs an "hkid" kind.
                                    sub.G0(contact.l()?.equals("0")==true && isHide && !isAgency())
                                }
                                "passportno" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    sub.E0(contact.p())
                                    sub.G0(contact.l()?.equals("0")==true && isHide && !isAgency() && contact.k().contains("passport"))
                                }
                                "Header" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as TextViewFormField
                                    sub.G0(isHide)
                                }
                                "Delete" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as c_2
                                    sub.G0(isHide)
                                }
                                "agencyCompanyName" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    // The three agency fields take the reverse rule to the
                                    // landlord-only fields: they show only when isAgency() is
                                    // true.
                                    sub.G0(isHide && isAgency())
                                    sub.E0(contact.b())
                                }
                                "agencyLicenseCompany" -> {
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    sub.G0(isHide && isAgency())
                                    sub.E0(contact.c())
                                }
                                "agencyLicensePersonal" -> {
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    sub.G0(isHide && isAgency())
                                    sub.E0(contact.d())
                                }
                                "contactID_C","Email","Contact","Phone","CompNumber","NameChi","NameEng","HKID" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    when(it.first){
                                        "contactID_C" ->  {
                                            sub.E0(contact.h())
                                        }
                                        "Email" ->  {
                                            sub.G0(isHide)
                                            sub.E0(contact.i())
                                        }
                                        "Contact" ->  {
                                            sub.E0(contact.n())
                                            // Contact and CompNumber show only for a company
                                            // contact ("1") outside agency mode, mirroring the
                                            // personal-only rows.
                                            sub.G0(contact.l()?.equals("1")==true && isHide && !isAgency())
                                        }
                                        "Phone" ->  {
                                            sub.G0(isHide)
                                            sub.E0(contact.q())
                                        }
                                        "CompNumber" ->  {
                                            sub.E0(contact.f())
                                            sub.G0(contact.l()?.equals("1")==true && isHide && !isAgency())
                                        }
                                        "NameChi" -> {
                                            sub.G0(isHide)
                                            sub.E0(contact.m())
                                        }
                                        "NameEng"-> {
                                            sub.G0(isHide && !isAgency())
                                            sub.E0(contact.o())
                                        }
                                        "HKID"->{
                                            sub.E0(contact.j())
                                            sub.G0(contact.l()?.equals("0")==true && isHide && !isAgency() &&
                                                    contact.k().contains("hkid"))
                                        }
                                    }
                                }
                                "HKIDPic" ->{}
                            }

                        }
                    }
                }
            }
            // In agency mode the contact's ids pick entries in the companyID and contactID
            // selectors; a null id leaves that selector as it was.
            TYPE.AGENCY ->{
                contact.e()?.let{
                    selectOptionByValue(FormTag.companyID.ordinal, it)
                }
                contact.g()?.let{
                    selectOptionByValue(FormTag.contactID.ordinal, it)
                }
            }
            else ->{}
        }

    }


}
