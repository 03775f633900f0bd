package com.torsavio.hse28_2.member.dradalio.controller

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.getFormattedString
import com.torsavio.hse28_2.basic.model.getFormattedStringWithArg
import com.torsavio.hse28_2.basic.model.getFormattedStringWithRes
import com.torsavio.hse28_2.basic.model.isVisible
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.showActivityDialog
import com.torsavio.hse28_2.basic.model.toPlainNumberString
import com.torsavio.hse28_2.basic.model.toSafeInt
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import app.binding.FragmentAddDradaLioFormViewControllerBinding
import formbuilder.FormBuilder
import app.form.FormInfo
import hk.com.squarefoot.app.R

class AddDradaLioFormViewController : ErrorHandlingFragment(), DradaLioFormDataModelDelegate,
    DradaLioActionDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    AutoTextPopup_ViewControllerDelegate, MemberLoginViewControllerDelegate {
    val logTag: String = javaClass.simpleName
}
