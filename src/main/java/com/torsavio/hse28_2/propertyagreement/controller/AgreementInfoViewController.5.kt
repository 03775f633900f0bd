package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.forms.LoadFormResult
import app.forms.PicFormItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomSwitchElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.FormMultiEditTextElement
import com.torsavio.hse28_2.basic.model.FormMultiPickerDropDownElement
import com.torsavio.hse28_2.basic.model.FormPickUpPhotoElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import estate2.Estate
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

class AgreementInfoViewController : BaseViewController(), AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, AgreementFormDataModelDelegate {
    private val logTag = AgreementInfoViewController::class.java.simpleName
}
