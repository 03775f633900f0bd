package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormSegmentedElement
import app.contact.ContactInfo
import contact.ContactItem
import app.contact.ValidateItems
import contract.StartActivityContract
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import insets.EdgeInsets
import pdf.PdfViewFragment

class PropertyContactFormViewController : ErrorHandlingFragment(), PropertyContactFormDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate, Member_DataModelDelegate {
    var delegate: PropertyContactFormViewControllerDelegte? = null
    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView
    var formContainer: LinearLayout? = null
    var spinner: Spinner? = null
    var headerLayout: RelativeLayout? = null
    var headerTitle: TextView? = null
    var headerSubtitle: TextView? = null
    var footerLayout: RelativeLayout? = null
    var footerTitle: TextView? = null
    var footerSubtitle: TextView? = null
    var editListType2: String? = null
    var hintView: TextView? = null
    var selectedPosition: Int? = null
    var editPosition: Int? = null
    var contactInfo: ContactInfo? = null
    var editId: String? = null
    var editName: String? = null
    var contactItem: ContactItem? = null
    var validateItems: ValidateItems? = null
    var avatarSelected: Boolean = false
    var action: PropertyContactFormDataModel.ACTION? = null
    var uploadingPosition: Int? = null
    var editingPosition: Int? = null
    var alertDialog3: AlertDialog? = null

    val logTag: String = "PropertyContactFormVC"
    var editListType: Property_Key.EDITLISTTYPE = Property_Key.EDITLISTTYPE.contacts_list
    var categoryItems: List<CategoryItem2> = ArrayList()
    val selectedItems: MutableList<CategoryItem2> = ArrayList()
    var pendingOptions: List<CategoryItem2> = ArrayList()

    /**
     * These limits are computed lazily on first use, so they must not be read before the fragment
     * is attached, because the getters take the controller itself.
     */
    private val pdfMinLength: Int by lazy { getPdfMinLength(this) }
    private val photoMaxLength: Int by lazy { getPhotoMaxLength(this) }
    private val photoMinLength: Int by lazy { getPhotoMinLength(this) }
    private val pdfMaxLength: Int by lazy { getPdfMaxLength(this) }
    private val minLength: Int by lazy { getMinLength(this) }
    private val maxLength: Int by lazy { getMaxLength(this) }
    private val hiddenOptions by lazy { buildHiddenOptions(this) }
    private val avatarOptions by lazy { buildAvatarOptions(this) }

    val chiMaxCount = 20
    val chiMaxCount2 = 300
    val engMaxCount = 1000
    val minRemarkLength = 20

    /**
     * The data models are built lazily from the controller. Their first access creates them, so it
     * must happen while a context is available.
     */
    private val dataModel by lazy { createDataModel(this) }
    private val photoPickerDataModel: PhotoPicker_DataModel by lazy { createPhotoPickerModel(this) }
    private val pdfUploadModel: PDFUploadDataModel by lazy { createPdfUploadModel(this) }
    private val memberDataModel by lazy { createMemberDataModel(this) }
    private val phoneNumberUtil: PhoneNumberUtil by lazy { createPhoneNumberUtil(this) }
    private val pictureFieldTags: List<Int> by lazy { buildPictureFieldTags() }
    private val phoneWhatsappMap by lazy { buildPhoneWhatsappMap() }

    var labelTextSize = 14
    var hasContact: Boolean = true
    var dialogSuppressed = true
    val formData: MutableList<Pair<String, String>> = ArrayList()

    @SuppressLint("Range")
    val documentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityContract()) { result: ActivityResult ->
            onDocumentPicked(this, result)
        }

    val maxCount = 28
    val maxPhotoCount = 29

    private fun createPopAction(): () -> Unit {
        val controller = this
        val action: () -> Unit = {
            finishAfterAdd(controller)
        }
        return action
    }

    companion object {
        /**
         * Only editListType is passed through arguments. It is a nullable string stored under the
         * "editListType" key, and a null value is stored as-is.
         */
        fun newInstance(editListType: String?) =
            PropertyContactFormViewController().apply {
                arguments =
                    Bundle().apply {
                        putString("editListType", editListType)
                    }
            }

        @JvmStatic
        fun configureWhatsappSwitch(controller: PropertyContactFormViewController, switchElement: TextFormElement2) {
            switchElement.apply {
                // The WhatsApp, WeChat and contact format strings are filled with "", which drops
                // their placeholder so the same resource can serve as a bare title.
                title = String.format(controller.getString(R.string.contactInfo_action_whatsapp), "")
                onValue = "1"
                offValue = "0"
                // The switch starts at "0", the off value, so no value observer sees "1" until the
                // user or code turns it on.
                value = "0"
                e0(false)
                x0(1)
                j0(true)
                valueObservers.add { newValue, element -> onWhatsappValueChanged(controller, newValue, element) }
            }
        }

        @JvmStatic
        fun showPhotoPicker(
            controller: PropertyContactFormViewController,
            element: ImagePickerFormElement,
            dialog: DialogInterface,
            which: Int,
        ) {
            val activity = controller.requireActivity()
            // The picker opens only when photo permission is granted and checkPicturesReady()
            // passes. If either fails, nothing is shown and onAddImage is not invoked.
            if (activity.ensurePhotoPermission() && controller.checkPicturesReady()) {
                val picker = PickerFragment()
                picker.delegate = controller
                // The picker allows at most columnCount selections, and multiSelect is off, so
                // each pick adds a single image to the element.
                picker.maxSelection = element.columnCount
                picker.multiSelect = false
                val selected = element.imageCountProvider?.invoke()
                // The picker's preselection comes from the element's imageCountProvider. The
                // not-null assertion throws if no provider is set or it returns null, so every
                // image element reaching this path must have one.
                picker.selectedItems = selected!!
                element.onAddImage?.invoke()
                replaceFragment(R.id.property_contact_form_fragment_container, picker, controller.childFragmentManager)
            }
        }

        @JvmStatic
        fun onWhatsappValueChanged(controller: PropertyContactFormViewController, value: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag, "ContactWhatsapp_2: $value")
            // Only the "1" (on) value of the WhatsApp switch can lead to the dialog, and only
            // while the fragment is attached. The off value "0" never does.
            if (value == "1" && controller.isAdded) {
                val dialog = controller.alertDialog3
                // Nothing happens if the dialog has not been built yet or is already on screen,
                // which avoids stacking a second show() on a visible dialog.
                if (dialog != null && !dialog.isShowing) {
                    // The first "1" only clears the flag; later ones open the dialog.
                    if (!controller.dialogSuppressed) {
                        controller.alertDialog3?.show()
                    } else {
                        // The first "1" after dialogSuppressed is set is swallowed. This lets the
                        // switch be turned on programmatically, for example when prefilling,
                        // without prompting. Any later change to "1" shows alertDialog3.
                        controller.dialogSuppressed = false
                    }
                }
            }
        }

        @JvmStatic
        fun openPdfPicker(controller: PropertyContactFormViewController, dialog: DialogInterface, which: Int) {
            // ACTION_OPEN_DOCUMENT with the "application/pdf" type limits the system picker to
            // PDFs. The result is delivered to documentLauncher's callback, onDocumentPicked.
            val pickerIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            pickerIntent.type = "application/pdf"
            controller.documentLauncher.launch(pickerIntent)
        }

        @JvmStatic
        fun configureWeChatField(controller: PropertyContactFormViewController, field: FormCustomEditTextElement) {
            field.apply {
                title = String.format(controller.getLocalizedString(R.string.contactInfo_action_wechat_id), "")
                hint = controller.getString(R.string.form_please_enter)
                i0(Gravity.END)
                e0(true)
                x0(1)
                q0(6)
                valueObservers.add { newValue, element -> onWeChatValueChanged(field, controller, newValue, element) }
            }
        }

        @JvmStatic
        fun configureContactHeader(controller: PropertyContactFormViewController, header: FormHeaderElement) {
            header.apply {
                title = controller.getString(R.string.contactInfo_name)
                e0(false)
                Z(false)
                requiredMarkVisible = true
            }
        }

        @JvmStatic
        fun onWeChatValueChanged(
            field: FormCustomEditTextElement,
            controller: PropertyContactFormViewController,
            value: String?,
            element: BaseFormElement<*>,
        ) {
            // The WeChat container is shown only while the field holds at least one character. A
            // null value counts as length 0 and hides it.
            field.containerVisible = (value?.length ?: 0) > 0
            controller.getElementValue(element)
            Log.i(controller.logTag, "ContactWeChat: $value")
        }

        @JvmStatic
        fun configureEaaPdf(controller: PropertyContactFormViewController, pdfElement: FormUploadPDFElement) {
            pdfElement.apply {
                title = controller.getString(R.string.common_upload_pdf)
                e0(false)
                status = controller.getString(R.string.property_list_agency_add)
                uploading = true
                valueObservers.add { newValue, element -> onPdfUploadValueChanged(pdfElement, controller, newValue, element) }
            }
        }

        @JvmStatic
        fun configureCustomLabel(controller: PropertyContactFormViewController, label: SpannableFormElement) {
            label.apply {
                title = controller.getLocalizedString(R.string.contactInfo_weChat_reminder)
                e0(false)
                B0(controller.requireContext().getColor(R.color.color_golden))
                selectable = true
                onLongClick = controller.createPictureAction(controller.contactInfo?.wechatImageDescUrl, controller.getLocalizedString(R.string.contactInfo_weChat_reminder))
            }
        }

        @JvmStatic
        fun onPdfUploadValueChanged(
            pdfElement: FormUploadPDFElement,
            controller: PropertyContactFormViewController,
            value: String?,
            element: BaseFormElement<*>,
        ) {
            // Only the Preview action is handled here. Every other PDF action is ignored by this
            // observer.
            when (pdfElement.action) {
                FormUploadPDFElement.ACTION.Preview -> {
                    // The preview opens only when a PDF is attached. A missing uploadTempUrl or
                    // name is passed as an empty string rather than null.
                    pdfElement.pdf?.let { pdf ->
                        val fragment =
                            PdfViewFragment.newInstance(
                                pdf.uploadTempUrl ?: "",
                                pdf.name ?: "",
                                pdf.name,
                            )
                        // The preview is shown through parentFragmentManager, unlike the photo
                        // picker, which goes through childFragmentManager. The container id must
                        // therefore exist in the parent's view hierarchy.
                        showFragment(
                            R.id.property_contact_form_fragment_container,
                            fragment,
                            controller.parentFragmentManager,
                            fragment.logTag,
                        )
                    }
                }
                else -> {}
            }
        }

        @JvmStatic
        fun configureHiddenSegment(controller: PropertyContactFormViewController, segment: FormSegmentedElement<CategoryItem2>) {
            segment.apply {
                options = controller.getContactOptions()
                // Selects the first contact option as the initial value; this assumes
                // getContactOptions() returns at least one entry, since an empty list throws here.
                // The options are fetched twice, so both calls must yield the same first item.
                value = controller.getContactOptions()[0]
                F0(ContextCompat.getColor(controller.requireContext(), R.color.color_green_2))
                U0(ContextCompat.getColor(controller.requireContext(), R.color.color_green_2))
                R0(true)
                e0(true)
                Q0(8.0f)
                T0(12.0f)
                v0(EdgeInsets(16, 0, 16, 0))
            }
        }

        @JvmStatic
        fun configureEditAgreeHeader(controller: PropertyContactFormViewController, header: FormHeaderElement) {
            header.apply {
                title = controller.resources.getString(R.string.property_form_tNc)
                e0(false)
                Z(false)
                // The terms header and the agree switch are both driven by !avatarSelected, so
                // they show and hide together. The value is read once at configuration time, so a
                // later change to avatarSelected does not update them.
                G0(!controller.avatarSelected)
                requiredMarkVisible = true
            }
        }

        @JvmStatic
        fun configureLangHeader(controller: PropertyContactFormViewController, header: FormHeaderElement) {
            header.apply {
                title = controller.getString(R.string.common_lang_skills)
                e0(false)
                Z(false)
                requiredMarkVisible = false
            }
        }

        @JvmStatic
        fun configureEditAgreeSwitch(controller: PropertyContactFormViewController, switchElement: TextFormElement2) {
            switchElement.apply {
                title = controller.getString(R.string.member_property_contact_tNc_agree)
                titleFontSize = 14f
                value = "0"
                onValue = "1"
                offValue = "0"
                e0(false)
                x0(1)
                j0(true)
                G0(!controller.avatarSelected)
            }
        }

        @JvmStatic
        fun configureLangField(controller: PropertyContactFormViewController, formBuilder: FormBuilder, switchElement: TextFormElement2) {
            switchElement.apply {
                title = controller.getString(R.string.common_show_inside_property)
                onValue = "1"
                offValue = "0"
                value = "0"
                e0(false)
                x0(1)
                valueObservers.add { newValue, element -> onLangFieldValueChanged(controller, formBuilder, newValue, element) }
            }
        }

        @JvmStatic
        fun configureDividerHeader(header: FormHeaderElement) {
            header.apply {
                title = ""
            }
        }

        @JvmStatic
        fun onLangFieldValueChanged(
            controller: PropertyContactFormViewController,
            formBuilder: FormBuilder,
            value: String?,
            element: BaseFormElement<*>,
        ) {
            Log.i(controller.logTag, "ContactShowLangField: $value")
            // Turning the "show inside property" switch on reveals the three language switches and
            // keeps their current values. Turning it off hides them and resets each to "0", so
            // hidden languages are never left selected.
            if (value == "1") {
                (formBuilder.getFormElement(FormTag.ContactLangEng.ordinal) as TextFormElement2).G0(true)
                (formBuilder.getFormElement(FormTag.ContactLangSimpChi.ordinal) as TextFormElement2).G0(true)
                (formBuilder.getFormElement(FormTag.ContactLangTradChi.ordinal) as TextFormElement2).G0(true)
            } else {
                (formBuilder.getFormElement(FormTag.ContactLangEng.ordinal) as TextFormElement2).apply {
                    this.value = "0"
                    G0(false)
                }
                (formBuilder.getFormElement(FormTag.ContactLangSimpChi.ordinal) as TextFormElement2).apply {
                    this.value = "0"
                    G0(false)
                }
                (formBuilder.getFormElement(FormTag.ContactLangTradChi.ordinal) as TextFormElement2).apply {
                    this.value = "0"
                    G0(false)
                }
            }
        }

        @JvmStatic
        fun configureButton(controller: PropertyContactFormViewController, button: FormButtonElement) {
            button.apply {
                // The button label is editListType2 when it was supplied, and the generic submit
                // text otherwise.
                value = controller.editListType2 ?: controller.getString(R.string.common_submit)
                F0(ContextCompat.getColor(controller.requireContext(), R.color.colorWhite))
                Y(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
                e0(false)
                valueObservers.add { newValue, element -> onSubmitButtonClicked(controller, newValue, element) }
            }
        }

        @JvmStatic
        fun configureCantoneseSwitch(controller: PropertyContactFormViewController, switchElement: TextFormElement2) {
            switchElement.apply {
                // The leading spaces indent the Cantonese label so it reads as nested under the
                // language header.
                title = "    ${controller.getString(R.string.common_cantonese)}"
                onValue = "1"
                offValue = "0"
                value = "0"
                e0(true)
                x0(1)
                valueObservers.add { newValue, element -> onLangTradChiChanged(controller, newValue, element) }
            }
        }

        @JvmStatic
        fun onSubmitButtonClicked(controller: PropertyContactFormViewController, value: String?, e: BaseFormElement<*>) {
            // Submission runs only when validateForm() passes. createSubmitAction() may return
            // null, in which case a valid form does nothing.
            if (controller.validateForm()) {
                controller.createSubmitAction()?.invoke()
            }
        }
    }
}
