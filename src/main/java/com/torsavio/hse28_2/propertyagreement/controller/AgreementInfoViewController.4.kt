package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.forms.PicFormItem
import estate2.Estate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.buildImagePickerElement
import com.torsavio.hse28_2.basic.model.buildListElement
import com.torsavio.hse28_2.basic.model.buildMultiChoiceElement
import com.torsavio.hse28_2.basic.model.buildSwitchElement
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.parseIntOrNull
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import formbuilder.FormBuilder
import formbuilder.buildAutoCompleteElement
import com.torsavio.hse28_2.basic.model.buildDatePickerElement
import com.thejuki.kformmaster.helper.button

/**
 * This controller is the delegate for the autocomplete popup, picker, photo picker and both
 * agreement data models. Their callbacks all arrive here.
 */
class AgreementInfoViewController:
    BaseViewController(),
    AutoTextPopup_ViewControllerDelegate, AgreementFormInfoDataModelDelegate,
    Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {
    val logTag: String = "AgreementInfoViewController"

    private val requestCode = 998

    /**
     * Also resolved on first access. Its order follows the deposit strings: none, one, two, three
     * months.
     */
    private val depositItems: kotlin.Lazy<List<String>> = lazy { listOf(
        getString(hk.com.squarefoot.app.R.string.agreement_leasing_no_deposit),
        getString(hk.com.squarefoot.app.R.string.agreement_leasing_one_month_deposit),
        getString(hk.com.squarefoot.app.R.string.agreement_leasing_two_month_deposit),
        getString(hk.com.squarefoot.app.R.string.agreement_leasing_three_month_deposit)
    ) }
}
