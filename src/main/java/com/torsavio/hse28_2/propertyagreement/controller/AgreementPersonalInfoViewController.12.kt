package com.torsavio.hse28_2.propertyagreement.controller

import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate

// FormTag maps each form field to its string value; TYPE lists the kinds of agreement party.
class AgreementPersonalInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate, AgreementFormDataModelDelegate  {
    /**
     * Declaration order sets each entry's ordinal and its place in values(), so inserting or
     * moving an entry shifts every later ordinal.
     */
    enum class FormTag(val value: String) {
        /**
         * Many entries have an empty value, and some share one, so value does not identify a
         * single entry; name and ordinal do.
         */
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
         * IsHK_1, CompNameChi_1 and CompNameEng_1 all carry the same value as NameEng_1.
         */
        IsHK_1("NameEng_1"),
        CompNameChi_1("NameEng_1"),
        CompNameEng_1("NameEng_1"),
        CompNumber_1(""),
        Contact_1(""),
        Phone_1(""),
        Email_1(""),
        Address_1(""),

        /**
         * Groups 2 to 4 repeat group 1's fields with their own suffix and add a Delete entry,
         * which group 1 has none of.
         */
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
        Delete_4(""),
        /**
         * Add carries no party suffix and follows the fourth group, so it belongs to no single
         * party.
         */
        Add(""),
    }

    /**
     * These are the party kinds; declaration order also fixes their ordinals.
     */
    enum class TYPE {
        LANDLORD,
        TENANT,
        BUYER,
        AGENCY,
    }

}
