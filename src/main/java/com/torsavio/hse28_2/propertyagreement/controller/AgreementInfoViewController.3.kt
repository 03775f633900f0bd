package com.torsavio.hse28_2.propertyagreement.controller

import android.annotation.SuppressLint
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement
import com.torsavio.hse28_2.basic.model.setFragmentResult
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementInfoFormData
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.BasicFormSection
import app.form2.BlockFormBuilder
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FilterPickerElement
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.FormSectionLoader
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory
import estate2.Estate
import app.forms.PicFormItem

class AgreementInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, AutoTextPopup_ViewControllerDelegate, PhotoPicker_DataModelDelegate, AgreementFormDataModelDelegate, AgreementFormInfoDataModelDelegate {
    /**
     * Defaults to "1" until another value is assigned.
     */
    private var leaseType: String? = "1"

    private var editable: Boolean = true

    /**
     * The list is built on first access and reused afterwards.
     */
    private val depositItems: List<ModeItem> get() = depositLazy.value

    private val leaseTypeOptions: List<ModeItem> get() = leaseTypeOptions_.value
}
