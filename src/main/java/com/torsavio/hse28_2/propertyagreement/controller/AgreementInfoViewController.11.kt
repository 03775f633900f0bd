package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.forms.LoadFormResult
import app.forms.PicFormItem
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.intToDoubleOrNull
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import com.thejuki.kformmaster.model.FormPickerDateElement as s_2
import estate2.Estate
import hk.com.squarefoot.app.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale
import formbuilder.FormBuilder

/**
 * Fragment for the agreement lease info form. It builds the elements through the companion helpers
 * and acts as delegate for the picker, auto-text popup and form data models.
 */
class AgreementInfoViewController : ErrorHandlingFragment(),
    AutoTextPopup_ViewControllerDelegate, Picker_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate, PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {
    companion object {
        @JvmStatic
        fun configureRentCollectLabel(fragment: AgreementInfoViewController, i: SpannableFormElement) {
            i.B0(ContextCompat.getColor(fragment.requireContext(), R.color.color_golden))
            i.e0(true)
            i.S0(false)
            i.G0(false)

            i.T().add { value, element ->
                logRentReminder(fragment, value, element)
            }
        }
    }
}
