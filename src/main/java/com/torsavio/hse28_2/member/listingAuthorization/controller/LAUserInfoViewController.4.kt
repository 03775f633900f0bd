package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.member.listingAuthorization.model.AgreementFormStoreData2
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import app.form3.Contact2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {
    /**
     * Both HKID pickers share this request code, so results are told apart by currentElementId and
     * the tag fields, not by the code.
     */
    val requestCode: Int = 4

    // MARK: - Properties
    val logTag29: String = "CompanyInfoViewController"
}
