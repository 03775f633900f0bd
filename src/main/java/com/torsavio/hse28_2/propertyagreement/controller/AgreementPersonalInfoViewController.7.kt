package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.swipe.ActionRunner
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate,
    AgreementFormDataModelDelegate {
    private fun setupCompanyNoField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_company_no))
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.j1(true)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(5)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
        }

    }

    private fun setupPhoneField(element1: FormCustomEditTextElement) {
        element1.z0(requireContext().getString(R.string.contactInfo_phone))
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.j1(true)
        element1.y0(true)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(6)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }
}
