package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModel
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.showDialogWithOptions
import com.torsavio.hse28_2.basic.model.showProgressDialog
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import app.forms.Contact2
import app.forms.LoadFormResult
import app.search.AppNavigation
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import ocr.CardResult
import org.json.JSONArray
import org.json.JSONObject

class AgreementPersonalInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate, AgreementFormDataModelDelegate {
    private val logTag54: String = AgreementPersonalInfoViewController::class.java.simpleName
}
