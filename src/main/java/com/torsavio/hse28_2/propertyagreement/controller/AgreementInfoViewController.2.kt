package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.text.InputType
import android.util.Log
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import formbuilder.FormBuilder
import estate2.Estate
import app.forms.PicFormItem
import hk.com.squarefoot.app.R

class AgreementInfoViewController :
        BaseViewController(),
        AutoTextPopup_ViewControllerDelegate,
        AgreementFormInfoDataModelDelegate,
        Picker_ViewControllerDelegate,
        PhotoPicker_DataModelDelegate,
        AgreementFormDataModelDelegate {
    private val logTag = "AgreementInfo"

    /**
     * The first entry has an empty id and serves as the "please select" choice. The ids are fixed
     * English keys, kept apart from the localized labels. The list is built on first use, so
     * getString runs then and not at construction.
     */
    private val depositItems: MutableList<ModeItem> by lazy {
        mutableListOf(
            ModeItem("", getString(R.string.form_please_select)),
            ModeItem("Include Utilities", getString(R.string.agreement_lease_utilities_include)),
            ModeItem("Exclude Utilities", getString(R.string.agreement_lease_utilities_exclude))
        )
    }
}
