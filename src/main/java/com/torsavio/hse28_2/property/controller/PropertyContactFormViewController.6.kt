package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ChoiceFormElement
import com.torsavio.hse28_2.basic.model.CustomLabelFormElement
import com.torsavio.hse28_2.basic.model.FormOption
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyContactFormViewController.FormTag
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import app.contact.Item2
import app.contact.ValidateItems
import app.form.FormBuilder
import app.form2.PdfUploadViewBinder
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

class PropertyContactFormViewController  :
    ErrorHandlingFragment(), PropertyContactFormDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate, Member_DataModelDelegate{
    val logTag = "125"

    val chiMaxCount2 = 100

    val engMaxCount = 100

    val dataModel = lazy { createDataModel(this) }

    val maxCount = 2000
}
