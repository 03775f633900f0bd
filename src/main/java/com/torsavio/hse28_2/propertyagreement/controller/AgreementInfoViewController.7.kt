package com.torsavio.hse28_2.propertyagreement.controller

import android.content.DialogInterface
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.MenuClickListener
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormData.AgreementFormStoreData
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import hk.com.squarefoot.app.R
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import formbuilder.FormBuilder
import app.forms.PicFormItem
import estate2.Estate

/**
 * This controller acts as the delegate for the form, picker, popup and photo models, and gets
 * their callbacks on this instance.
 */
class AgreementInfoViewController : BaseViewController(), AutoTextPopup_ViewControllerDelegate, AgreementFormInfoDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, AgreementFormDataModelDelegate {
    private val logTag = "AgreeForm"

    private var requestCode: Int = 0

    private val storeData by lazy {
        AgreementFormStoreData.newInstance()
    }
}
