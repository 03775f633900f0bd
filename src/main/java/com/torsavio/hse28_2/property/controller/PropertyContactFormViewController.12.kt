package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import app.contact.ContactInfo
import app.contact.ValidateItems
import app.form2.PdfFile
import upload.PdfUploadAdapter
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import formbuilder.FormBuilder

class PropertyContactFormViewController :
    ErrorHandlingFragment(),
    PropertyContactFormDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PDFUploadDataModelDelegate,
    Member_DataModelDelegate {
    private val logTag = PropertyContactFormViewController::class.java.simpleName
}
