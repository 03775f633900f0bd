package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.member.listingAuthorization.model.AgreementFormStoreData2
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.thejuki.kformmaster.model.BaseFormElement
import formbuilder.FormBuilder
import app.form3.Contact2
import app.form3.PlanAgentNamePhone
import app.form3.PlanCompanyInfo

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {
    /**
     * Starts at 1, matching the first block key "1" in the section lists.
     */
    private var pendingIndex = 1
}
