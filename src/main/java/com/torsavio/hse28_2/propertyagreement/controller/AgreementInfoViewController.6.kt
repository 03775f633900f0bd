package com.torsavio.hse28_2.propertyagreement.controller

import android.content.DialogInterface
import android.net.Uri
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextItem
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomLabelElement
import com.torsavio.hse28_2.basic.model.FormCustomSwitchElement
import com.torsavio.hse28_2.basic.model.FormPhotoPickerElement
import com.torsavio.hse28_2.basic.model.FormRadioGroup
import com.torsavio.hse28_2.basic.model.FormRequiredHeaderElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import estate2.Estate
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import photo.PhotoItem

class AgreementInfoViewController : BaseFragment(), AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {
    var filterItems: MutableList<AutoTextItem>? = null

    var photoItems: MutableList<PhotoItem>? = null

    val requestCode = 0

    val dataModelLazy: Lazy<AgreementFormInfoDataModel> = lazy {
        AgreementFormInfoDataModel()
    }

    val logTag72: String = ""

    companion object {
        fun onRentCollectReminderChanged(
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            Log.i(controller.logTag72, "rentCollect_Method_reminder: $newValue")
        }
    }
}
