package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import androidx.core.content.FileProvider
import app.form3.Contact2
import reporting.ErrorReporter
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.utils.MediaType
import com.thejuki.kformmaster.model.BaseFormElement
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {
    companion object {
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): LAUserInfoViewController {
            val fragment =  LAUserInfoViewController()
            // The desc argument is stored under the "privacyProtection" key, so readers must look
            // it up by that name, not "desc".
            fragment.arguments = Bundle().apply {
                putString("type", type)
                putString("action", action)
                putString("detailUrl", detailUrl)
                putString("privacyProtection", desc)
            }

            return fragment
        }

        @JvmStatic
        fun configureNameField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            // Agencies show a plain name label; landlords get a label marked as the Chinese name,
            // because a separate English-name field follows.
            elem.setLabelText(if(controller.isAgency()){
                controller.getString(R.string.agreement_contact_name)
            } else {
                controller.getString(R.string.agreement_contact_name)+"("+controller.getString(R.string.form_translate_chi)+")"
            })

            elem.setHint(controller.getString(R.string.form_please_enter))

            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setLabelVisible(controller.isAgency())
            // Input is enabled only for non-agency users; agency names are not typed here.
            elem.setInputEnabled((controller.isAgency()) == false)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            // Keeps the has-value flag in step with the text, so an empty or null value counts as
            // no value, and re-resolves the field's position after each change.
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                elem.setHasValue((mValue?.length ?: 0) > 0)
                controller.resolveFieldIndex(element)
            })
        }

        @JvmStatic
        fun configurePhoneField2(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.requireContext().getString(R.string.contactInfo_phone))

            elem.setHint(controller.getString(R.string.form_please_enter))


            elem.setGravity(Gravity.END)
            elem.setEditable(false)

            elem.setInputEnabled(false)
            elem.setLabelVisible(true)
            elem.setAllowEmpty(true)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                elem.setHasValue((mValue?.length ?: 0) > 0)
                controller.resolveFieldIndex(element)
            })
        }
        @JvmStatic
        fun configureLicenseField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {



            elem.setLabelText(controller.getString(R.string.agreement_contact_company_license))
            elem.setGravity(Gravity.END)
            elem.setEditable(true)
            elem.setInputEnabled(true)
            elem.setMaxLines(1)
            elem.setShowLabel(false)
        }

        @JvmStatic
        fun configureCompanyContactField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {

            elem.setLabelText(controller.getString(R.string.agreement_contact_company_contact))
            elem.setHint(controller.getString(R.string.form_please_enter))
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setInputEnabled(false)
            elem.setLabelVisible(true)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                elem.setHasValue((mValue?.length ?: 0) > 0)
                controller.resolveFieldIndex(element)
            })
        }

        @JvmStatic
        fun configureNonHkidSwitch2(controller: LAUserInfoViewController, elem: TextFormElement2) {


            elem.setLabelText(controller.getString(R.string.agreement_contact_non_hkid))
            elem.setOnText("on")
            elem.setOffText("off")
            // The value strings must match the on and off texts exactly, since handlers receive
            // the raw string.
            elem.setDefaultValue("off")
            elem.setEditable(false)
            elem.setInputEnabled(false)
            elem.setMaxLines(1)
            elem.setShowLabel(true)
            elem.valueObservers.add(valueChangedListener@ { nhValue1: String?, elem1 ->
                onNonHkidHolderChanged(controller, elem, nhValue1, elem1)
            })
        }

        @JvmStatic
        fun onNonHkIdChanged(controller: LAUserInfoViewController, elem: TextFormElement2, nhValue: String?, elem1: BaseFormElement<*>) {
            Log.i(controller.logTag,"非香港身份證持有人: $nhValue")

            // Changes are ignored while the field is read-only or while the HKID prompt is up, so
            // values set programmatically during that prompt do not toggle the identity fields.
            if (elem.isEditable() && !controller.hkidPromptShown ) {

                if (nhValue != null) {
                    // Switches between the HKID and passport fields of the second contact
                    // according to the new switch value.
                    controller.toggleIdentityFields(nhValue, FormTag.HKID_2, FormTag.PASSPORTNO_2)
                }
            }
        }

        @JvmStatic
        fun onInfoTypeChanged(controller: LAUserInfoViewController, rb: RadioButtonField, itValue: String?, elem: BaseFormElement<*>) {
            Log.i(controller.logTag, "InfoType_1: $itValue")
            // Same guard as the non-HKID handler: only user edits on an editable radio group,
            // outside the HKID prompt, update the contact fields.
            if (rb.isEditable() && !controller.hkidPromptShown) {
                if (itValue != null) {
                    // "1" selects the first contact's field set for the update.
                    controller.updateContactFieldsByType(itValue, "1")
                }
            }
        }

        @JvmStatic
        fun configureEnglishNameField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.getString(R.string.agreement_contact_name)+"("+controller.getString(R.string.form_translate_eng)+")")
            elem.setHint(controller.getString(R.string.form_please_enter))
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setLabelVisible(true)
            elem.setMaxLines(1)
            elem.setInputEnabled( (controller.isAgency()) == false)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                onContactNameChanged(elem, controller, mValue, element)
            })
        }
        @JvmStatic
        fun configureHkidField2(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.getString(R.string.agreement_contact_hkid))
            elem.setHint("A1234567(8)")
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setInputEnabled( false)
            elem.setAllowEmpty(false)
            elem.setLabelVisible(false)
            elem.setMaxLines(1)
            // Both the HKID and passport fields use the HKID type, so they share that input
            // handling.
            elem.setType(FormCustomEditTextElement.TYPE.HKID)
            elem.setMinLines(1)
            elem.setMaxLength(6)
            elem.valueObservers.add { s, e ->
                elem.setHasValue((s?.length ?: 0) > 0)
                controller.resolveFieldIndex(e)
            }
        }

        @JvmStatic
        fun configurePassportField2(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.getString(R.string.agreement_contact_doc_no,controller.getString(R.string.agreement_contact_passport)))
            elem.setHint(controller.getString(R.string.form_please_enter))
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setAllowEmpty(false)
            elem.setLabelVisible(false)
            elem.setMaxLines(1)
            elem.setInputEnabled( false)
            elem.setType(FormCustomEditTextElement.TYPE.HKID)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            elem.valueObservers.add { s, e ->
                elem.setHasValue((s?.length ?: 0) > 0)
                controller.resolveFieldIndex(e)
            }
        }

        @JvmStatic
        fun configureEmailField2(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.requireContext().getString(R.string.member_form_email))
            elem.setHint(controller.getString(R.string.form_please_enter))
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setInputEnabled(false)
            elem.setLabelVisible(false)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(6)
            elem.valueObservers.add { s, _ ->
                elem.setHasValue((s?.length ?: 0) > 0)
            }
        }

        @JvmStatic
        fun configureAddressField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.requireContext().getString(R.string.member_property_company_address))
            elem.setHint(controller.getString(R.string.form_please_enter))

            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setInputEnabled(false)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(6)
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                onRequiredFieldChanged(elem, mValue, element)
            })
        }

        @JvmStatic
        fun configurePhotoPicker(controller: LAUserInfoViewController, elem: ImagePickerFormElement) {


            elem.setEditable(false)
            elem.setShowTitles(false)
            elem.setEnabled(true)
            elem.setAllowAdd(false)
            elem.setAllowDelete(false)
            elem.setColumnCount(controller.photoColumnCount)
            elem.setMaxImages(4)
            elem.setInputEnabled(false)
            // Open the photo picker with the photos already chosen for this element
            elem.valueObservers.add { _, element ->
                val picker = PickerFragment()
                picker.setDelegate(controller)
                picker.setShowCamera(false)
                // The picker's limit follows the element's own max count, not the 4 passed to
                // setMaxImages above; the two can differ.
                picker.setMaxCount(elem.getMaxCount())
                val selectedPhotos: Map<Uri, Int>? = elem.getSelectedPhotosProvider()?.invoke()
                // The !! throws if the element has no selected-photos provider or the provider
                // returns null, so every picker element must supply one, even if the map is empty.
                picker.setSelectedPhotos(selectedPhotos!!)
                elem.getOnPickerOpened()?.invoke()
                // The tag and indices are saved before the picker replaces this fragment, so the
                // delegate callback knows which element and sections the chosen photos belong to.
                controller.currentElementId = element.tag
                controller.hkTagIndex = FormTag.IsHK_1.ordinal
                controller.infoTypeIndex = FormTag.InfoType_1.ordinal
                replaceFragment(R.id.la_info_fragment_container, picker, controller.parentFragmentManager)
            }
        }

    }

    // Define class properties
    private var signatureBytes: ByteArray? = null
    private var isSubmitted: Boolean = false
    private lateinit var formItems:List<Contact2>
    private lateinit var lazyDelegate: Lazy<Any>
    private var requestCode: Int = 0
    private var currentElementId: Int? = null
    private var hkTagIndex: Int? = null
    private var infoTypeIndex: Int? = null
    private var userType: TYPE? = null
    private var hkidPromptShown: Boolean = false
    private var photoUri: Uri? = null
    private var photoFileName: String? = null
    private val logTag: String = "LAUserInfoViewController"
    private val photoColumnCount: Int = 4
    private var formSections: List<Pair<String, List<Pair<String, FormTag>>>> = listOf()
    private var segmentOptions: List<SelectableItem> = listOf()
    /**
     * Lazy because requireContext() is only valid once the fragment is attached; touching this
     * before attachment throws.
     */
    private val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance(requireContext()) }
    private val photoItems: List<CategoryItem2> by lazy { listOf() }

    enum class TYPE {
        LANDLORD,
        AGENCY
    }

    private fun getTagValue(tag: Int): String {
        // Matches on ordinal position, so reordering FormTag constants changes which tag an index
        // resolves to. An unknown index returns an empty string rather than throwing.
        val typeItem = FormTag.values().find { it.ordinal == tag }

        return typeItem?.value ?: ""
    }

    // Create a file to save the media
    private fun createMediaFile(fileType: MediaType): File {
        // Create a timestamped file name
        val sFileName =
                SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        val sFullFileName = "${fileType}_${sFileName}"
        val storageDir = "28Hse"
        val albumF = Environment.getExternalStoragePublicDirectory(storageDir)
        // The mkdir result is ignored; if creation fails, createTempFile throws IOException for
        // the missing directory.
        if (!albumF.exists()) {
            albumF.mkdir()
        }
        // createTempFile adds a unique random part between prefix and suffix, so two saves within
        // the same second still get distinct files. For example, an image saved at 2:05:09 pm
        // gives a name like "IMAGE_20240101140509" + digits + ".jpg".
        return File.createTempFile(
                sFullFileName,  /* prefix */
                when(fileType){
                    MediaType.IMAGE -> ".jpg"
                    MediaType.VIDEO -> ".mp4"
                },         /* suffix */
                albumF /* directory */
        )
    }

    private fun saveSignatureImage(imageBytes: ByteArray) {
        var photoFile: File? = null
        // Before API 29 the file goes into a public directory and is shared through FileProvider;
        // from 29 on, the image is written through MediaStore under DCIM instead. The final else
        // branch is unreachable because these two conditions cover every SDK level.
        if (Build.VERSION.SDK_INT < 29) {
            photoFile = createMediaFile(MediaType.IMAGE)
            photoFileName = photoFile.name
            // The authority must match the provider declared for packageName + ".provider",
            // otherwise getUriForFile throws IllegalArgumentException.
            photoUri = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().applicationContext.packageName + ".provider", photoFile
            )
        } else if (Build.VERSION.SDK_INT >= 29) {
            val sFileName =
                    SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
            val baseFileName = "INK_$sFileName"
            val resolver = requireContext().contentResolver
            val newMediaDetail = ContentValues()
            newMediaDetail.put(MediaStore.Images.Media.DISPLAY_NAME, baseFileName)
            newMediaDetail.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH is only honoured from API 29, which is why it is set only in this
            // branch.
            newMediaDetail.put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    "DCIM/" + "28Hse"
            )
            // insert returns null when the MediaStore row cannot be created; photoUri is then null
            // and the !! in the write step below throws into the catch.
            photoUri =
                    resolver?.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            newMediaDetail
                    )

            try {

                // The "w" mode truncates and writes; a null descriptor from openFileDescriptor
                // passes null into FileOutputStream and throws, which the catch below records
                // instead of crashing.
                resolver.openFileDescriptor(photoUri!!, "w", null).use { pfd ->
                    val fos = FileOutputStream(pfd?.fileDescriptor)
                    fos.write(imageBytes)
                    fos.close()
                }
            } catch (e: Exception) {
                ErrorReporter.getInstance().recordException(e)
            }
            // Mark the entry as no longer pending so it becomes visible
            newMediaDetail.clear()
            newMediaDetail.put(MediaStore.Images.Media.IS_PENDING, 0)
            // This runs even when the write above failed, so a failed save still leaves a visible
            // entry, possibly empty. If insert returned null, photoUri!! throws here outside the
            // try.
            resolver.update(photoUri!!, newMediaDetail, null, null)


        } else {

            photoFile = createMediaFile(MediaType.IMAGE)
            photoFileName = photoFile.name
            photoUri = Uri.fromFile(photoFile)
        }
    }

    private fun getTypeFormItems(): List<Contact2>? {
        // A null userType, meaning the type has not been resolved yet, yields null, so callers
        // must handle the absence of form items.
        return when(userType){
            TYPE.LANDLORD -> getListingFormModel().agreementLandlordContact
            TYPE.AGENCY -> getListingFormModel().agreementAgencyContact
            else -> null
        }
    }
}
