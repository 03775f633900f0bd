package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormPhoneElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormHeader as f_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import contactmodel.Contact
import contactmodel.PropertyContactFormInfo
import app.contact.ValidateItems
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import insets.EdgeInsets

// Property contact form controller: validates the contact form fields and configures
// the name, language and header elements.
class PropertyContactFormViewController : ErrorHandlingFragment(),
    PropertyContactFormDataModelDelegate, Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate, Member_DataModelDelegate {
    private var contactInfo: PropertyContactFormInfo? = null

    private var alertDialog3: androidx.appcompat.app.a_2? = null

    private var labelTextSize: Int = 0

    private var contact: Contact? = null
}
