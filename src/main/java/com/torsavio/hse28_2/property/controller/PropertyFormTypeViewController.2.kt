package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.SegmentedInputFormElement
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.torsavio.hse28_2.property.model.UserCoupon
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import app.listing.form.FormInputs
import companyform.CompanyFormData
import renewpay.RenewPayInfo
import contract.StartActivityContract
import contact.ContactInfo
import hk.com.squarefoot.app.R
import org.json.JSONObject
import formbuilder.FormBuilder

class PropertyFormTypeViewController : ErrorHandlingFragment(),
    PropertyDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PropertyTemplate_DataModelDelegate,
    PropertyFormTypeViewControllerDelegte,
    PropertyCompanyFormViewControllerDelegte,
    PropertyContactFormViewControllerDelegte,
    MemberLoginViewControllerDelegate,
    MemberProfileViewControllerDelegate,
    PDFUploadDataModelDelegate,
    ShoppingCartViewControllerDelegate {
    private val logTag46 = "PropertyFormTypeVC"

    private var isNewForm = true

    private var isEditingEnabled: Boolean = true

    /**
     * Upper limit on photos for one listing form.
     */
    private val maxPhotoCount: Int = 28
}
