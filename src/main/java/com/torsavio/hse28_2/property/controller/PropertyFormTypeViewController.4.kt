package com.torsavio.hse28_2.property.controller

import app.swipe.ActionRunner
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.ActiveLabelFormElement
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.CustomRadioFormElement
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.RequiredHeaderFormElement
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyFormTypeNotes
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormHeader
import contact.ContactInfo
import edit.PropertyEditInfo
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import redirect.RedirectTarget
import renew.RenewPayInfo
import model.status.FormStatus

class PropertyFormTypeViewController : ErrorHandlingFragment(),
    PropertyDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
PropertyTemplate_DataModelDelegate,
    PropertyFormTypeViewControllerDelegte,
    PropertyCompanyFormViewControllerDelegte,
    PropertyContactFormViewControllerDelegte,
    MemberLoginViewControllerDelegate,
    MemberProfileViewControllerDelegate,
    PDFUploadDataModelDelegate,
    ShoppingCartViewControllerDelegate{
    var headerLayout: LinearLayout? = null

    /**
     * minPhotoCount may be null, while maxPhotoCount is fixed at 1.
     */
    var minPhotoCount : Int? = 1
}
