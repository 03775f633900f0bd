package com.torsavio.hse28_2.member.dradalio.controller

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.binding.FragmentAddDradaLioFormViewControllerBinding
import app.form2.AreaFormSection
import app.form2.BasicFormSection
import app.form2.BlockFormBuilder
import app.form2.CategoryFormElements
import app.form2.DialogPickerElement
import app.form2.FormLabelBinder
import app.form2.PhotoPickerFormBuilder
import formsection.PropertyFormSection
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.FormElementBinder
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory

class AddDradaLioFormViewController : ErrorHandlingFragment(), DradaLioFormDataModelDelegate, DradaLioActionDataModelDelegate,
    Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, AutoTextPopup_ViewControllerDelegate, MemberLoginViewControllerDelegate {
    private val maxRemarkLength: Int = 300
}
