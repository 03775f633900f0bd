package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import hk.com.squarefoot.app.R
import hk.com.squarefoot.app.R.id as ViewIds
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.swipe.ActionRunner
import formbuilder.FormBuilder

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {
    val logTag: String = ""
}
