package com.torsavio.hse28_2.member.dradalio.controller

import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import reporting.ErrorReporter
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement as k_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.swipe.ActionRunner
import formbuilder.FormBuilder
import app.search.AppNavigation
import insets.EdgeInsets

class AddDradaLioFormViewController: ErrorHandlingFragment(), DradaLioFormDataModelDelegate, DradaLioActionDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, AutoTextPopup_ViewControllerDelegate, MemberLoginViewControllerDelegate {
    val logTag: String = this::class.java.simpleName
}
