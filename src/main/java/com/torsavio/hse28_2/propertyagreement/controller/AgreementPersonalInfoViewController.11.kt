package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import reporting.ErrorReporter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import kotlin.Pair
import kotlin.jvm.JvmStatic
import formbuilder.FormBuilder
import app.forms.Contact2
import app.forms.PicFormItem

class AgreementPersonalInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate, AgreementFormDataModelDelegate {
    /**
     * Each entry pairs a field name, matched by the when branches below, with a FormTag whose
     * ordinal is used as the element id in formBuilder, so enum order decides which element each
     * name resolves to.
     */
    var formSections: List<Pair<String, List<Pair<String, FormTag>>>> = listOf(
        Pair("InfoType", listOf(
            Pair("Header", FormTag.Client_Header), Pair("IsHK", FormTag.Client_IsHK),
            Pair("NameChi", FormTag.Client_ChName), Pair("NameEng", FormTag.Client_EngName),
            Pair("HKID", FormTag.Client_HKID), Pair("Email", FormTag.Client_Email),
            Pair("Phone", FormTag.Client_Phone), Pair("InfoType", FormTag.Client_Type),
            Pair("Address", FormTag.Client_Address), Pair("passportno", FormTag.Client_Passport),
            Pair("CompNumber", FormTag.Client_CompNum), Pair("TSNumber", FormTag.Client_CertNum),
            Pair("HKIDPic", FormTag.Client_HKIDPic), Pair("Delete", FormTag.Client_Button)
        ))
    )
}
