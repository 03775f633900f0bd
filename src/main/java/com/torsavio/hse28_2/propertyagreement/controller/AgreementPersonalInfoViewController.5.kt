package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.model.validateHkid
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import app.forms.Contact2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import java.util.Locale

class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate,
    AgreementFormDataModelDelegate {
    private val photoLimit = 0

    private val logTag54 = "${javaClass.simpleName}"

    private val photoPickerModel by lazy {
        PhotoPicker_DataModel("1")
    }

    private fun setupNonHkidSwitch(field: TextFormElement2) {
        field.apply {
            z0(getString(R.string.agreement_contact_non_hkid))
            L0("on")
            K0("off")
            E0("off")
            e0(false)
            G0(false)
            x0(1)
            j0(true)
            T().add { s, _ ->
                Log.i(logTag54, "非香港身份證持有人: $s")
                // Edits are ignored once hkidConfirmed is set, so a confirmed identity choice
                // cannot be switched back by later value changes.
                if (field.U() && !hkidConfirmed) {
                    s?.let { toggleIdentityFields(it, FormTag.HKID_3, FormTag.PASSPORTNO_3) }
                }
            }
        }
    }
}
