package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import estate2.Estate
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import payment.PaymentInfo
import prefs.AppPreferences
import formbuilder.FormBuilder

class AgreementInfoViewController :
        BaseViewController(),
        AutoTextPopup_ViewControllerDelegate,
        AgreementFormInfoDataModelDelegate,
        Picker_ViewControllerDelegate,
        PhotoPicker_DataModelDelegate,
        AgreementFormDataModelDelegate {
    val logTag: String = "AgreementInfoViewController"
}
