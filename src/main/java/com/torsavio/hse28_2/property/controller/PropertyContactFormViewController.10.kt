package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import contact.ContactItem
import app.contact.PicForm
import app.form2.PdfFile
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.ChoiceFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.FormSegmentedElement
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

// Contact form controller: binds a contact into the form fields, creates the picture-picker
// actions, and handles the contact-added and PDF-submit-failed callbacks. It uses these
// members declared in its other parts:
// fun showPictureAction(picUrl: String, controller: PropertyContactFormViewController, desc: String): Unit
// fun onDialogDismiss(di: DialogInterface, i1: Int)
// private fun buildForm()
// val isEditMode: Boolean
// fun populateContactForm(contact: ContactItem)
// val contactOptions: List<CategoryItem2>
// enum class FormTag
class PropertyContactFormViewController : ErrorHandlingFragment(), PropertyContactFormDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate, Member_DataModelDelegate {
    var contact: ContactItem? = null
}
