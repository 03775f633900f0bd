package com.torsavio.hse28_2.propertyagreement.controller

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import app.forms.Contact2
import app.forms.PicForm
import reporting.ErrorReporter
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.utils.MediaType
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.Lazy
import formbuilder.FormBuilder

class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate,
    AgreementFormDataModelDelegate {
    /**
     * Lower-cases the class name and drops its last two segments, so
     * "com.torsavio.hse28_2.propertyagreement.controller.AgreementPersonalInfoViewController" gives
     * the tag "com.torsavio.hse28_2.propertyagreement".
     */
    val logTag = this::class.java.canonicalName.lowercase().split(".").dropLast(2).joinToString(".")

    enum class TYPE {
        LANDLORD, TENANT, BUYER, AGENCY
    }

    lateinit var formBuilder: FormBuilder
    var delegate: AgreementPersonalInfoViewControllerDelegate? = null
    var contacts: List<Contact2>? = null
    var agreementType: TYPE? = null
    var imageUri: Uri? = null
    var imageFileName: String? = null
    var action: AgreementFormDataModel.ACTION? = null

    lateinit var agreementItems: MutableList<Contact2>
    /**
     * Rebuilds agreementItems from scratch out of the current form values, with one Contact2 per
     * section in formSections. Rows judged empty in a required section are dropped.
     */
    fun buildAgreementEntries() {
        agreementItems.clear()
        // Counts every section, kept or dropped, so it stays aligned with the positions in
        // contacts used for the ID document pictures.
        var index =0

        // Counts only kept rows, so positions run 1, 2, 3 with no gaps even when a section in
        // between is skipped.
        var newRowCount = 1
        // Set by each section's "Header" element. A section without a header keeps the value left
        // by the section before it.
        var hasRequiredRow = false
        formSections.forEachIndexed { sectionIndex, it ->
            val rowItem = Contact2()
            rowItem.position = "${newRowCount}"
            it.second.forEach {

                // Each entry pairs a tag name with a FormTag whose ordinal is the element's index
                // in formBuilder. The casts below rely on each tag always mapping to that element
                // type.
                when (it.first) {
                    "Header" -> {
                        val elem = (formBuilder.getElement(it.second.ordinal) as TextViewFormField)
                        if (elem.isRequired) {
                            hasRequiredRow = true
                        } else {
                            hasRequiredRow = false
                        }
                    }

                    FormTag.IsHK.name -> {
                        // hkidPassportno
                        val f = (formBuilder.getElement(it.second.ordinal) as TextFormElement2)
                        // A switch value of "on" means the passport option is chosen. Any other
                        // value, including null, counts as HKID.
                        rowItem.hkidPassportno = if (f.value == "on") "passport" else "hkid"
                    }

                    FormTag.passportno.name -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.passportno = f.value
                    }

                    FormTag.HKID.name -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.hkid = f.value
                    }

                    FormTag.InfoType.name -> {
                        // iscompany
                        val f = (formBuilder.getElement(it.second.ordinal) as RadioButtonField)
                        // The flag is stored as the string "1" or "0", not as a Boolean.
                        rowItem.iscompany = if (f.value == "company") "1" else "0"
                    }

                    FormTag.Phone.name -> {
                        //phone1
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.phone1 = f.text
                    }

                    FormTag.Address.name -> {
                        //address
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.address = f.text
                    }

                    FormTag.NameChi.name -> {
                        //name
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.name = f.text
                    }

                    FormTag.agencyLicensePersonal.name -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.agencyLicensePersonal = f.text
                    }

                    FormTag.agencyLicenseCompany.name -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.agencyLicenseCompany = f.text
                    }

                    FormTag.agencyCompanyName.name -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.agencyCompanyName = f.text
                    }

                    FormTag.CompNumber.name -> {
                        //companyno
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.companyno = f.text
                    }

                    FormTag.Email.name -> {
                        // email
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.email = f.text
                    }

                    FormTag.Contact.name -> {
                        //nameContact
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.nameContact = f.text
                    }

                    FormTag.NameEng.name -> {
                        //nameEng
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.nameEng = f.text
                    }

                    FormTag.HKIDPic.name -> {
                        // idDocLoadPicForm / uploadIdDocPicForm
                        if (agreementType != TYPE.AGENCY) {
                            if ((formBuilder.getElement(it.second.ordinal) as ImagePickerFormElement).selected) {
                                val selectedItems =
                                    (formBuilder.getElement(it.second.ordinal) as ImagePickerFormElement).imageCountProvider?.invoke()
                                val uploadedImageWithUri =
                                    (formBuilder.getElement(it.second.ordinal) as ImagePickerFormElement).imageUrls
                                // Picks the previously loaded picture items for this section by
                                // its index in contacts. An empty or shorter contacts list gives
                                // null, so only the newly selected images are used.
                                val kpf = if ((contacts?.size ?: 0) > 0) {
                                    if ((contacts?.size ?: 0) > index) {
                                        contacts?.get(index)?.idDocLoadPicForm?.picFormItems
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }

                                val pics =
                                    buildPicFormItems(selectedItems, uploadedImageWithUri, kpf)
                                if (pics != null) {
                                    rowItem.idDocLoadPicForm = PicForm(picFormItems = pics)
                                    // The same picture list is kept both as an object and as its
                                    // JSON text, produced with getAltGson.
                                    rowItem.uploadIdDocPicForm = getAltGson().toJson(pics)
                                }
                            }
                        }

                    }

                }

            }
            // Rows in non-required sections are never added, even when they contain data.
            if (hasRequiredRow) {
                // A row that has selected passport is always kept, even with every other field
                // blank.
                val isEempty = rowItem.name.isNullOrEmpty() &&
                        rowItem.nameEng.isNullOrEmpty() &&
                        rowItem.phone1.isNullOrEmpty() &&
                        rowItem.email.isNullOrEmpty() &&
                        rowItem.companyno.isNullOrEmpty() &&
                        rowItem.nameContact.isNullOrEmpty() &&
                        rowItem.address.isNullOrEmpty() &&
                        rowItem.hkid.isNullOrEmpty() &&
                        rowItem.hkidPassportno != "passport" &&
                        rowItem.pics.isNullOrEmpty()
                // Role is only stamped on kept rows. It is null when agreementType is unset.
                if (!isEempty) {
                    rowItem.usage = "1"
                    rowItem.role = agreementType?.name
                    agreementItems.add(rowItem)
                    newRowCount += 1
                }
            }

            index += 1

        }

        Log.i(logTag, "${agreementItems.size}")
        // Only a new agreement saves the rows back as stored contacts.
        if (action == AgreementFormDataModel.ACTION.new_) {
            val gson = GsonBuilder().i().create()
            val str = gson.toJson(agreementItems)
            saveContactJson(str)
        }

    }

    lateinit var formSections: List<Pair<String, List<Pair<String, FormTag>>>>

    private lateinit var fieldLazy: Lazy<Any>
    fun getInfoItems(): List<ModeItem> {
        // The unchecked cast assumes fieldLazy was initialised with a List<ModeItem>. Reading it
        // before initialisation throws.
        return fieldLazy.value as List<ModeItem>
    }

    fun createMediaFile(mediaType: MediaType): File {
        // The timestamp has 14 digits in yyyyMMddHHmmss form. createTempFile then adds its own
        // random characters before the extension, so two calls in the same second still give
        // distinct files.
        val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        val prefix: String = mediaType.toString() + "_" + timeStamp

        var file: File? = null
        val directory =
            Environment.getExternalStoragePublicDirectory("28Hse")
        if (!directory.exists()) {
            // Creates only one directory level, since the parent public storage root already
            // exists.
            directory.mkdir()
        }
        val ext: String = when (mediaType) {
            MediaType.IMAGE -> ".jpg"
            MediaType.VIDEO -> ".mp4"
        }

        file = File.createTempFile(prefix, ext, directory)
        return file
    }

    fun saveSignatureImage(byteArray: ByteArray) {

        val mediaType = MediaType.IMAGE
        val folderName = "28Hse"
        // Before Android Q the file is created directly in public storage and exposed through a
        // FileProvider. The authority is the package name plus ".provider", which must match the
        // provider declared for the app. Nothing is written to the file here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val file = createMediaFile(mediaType)
            imageFileName = file.name
            imageUri = FileProvider.getUriForFile(
                requireContext(),
                requireContext().applicationContext.packageName + ".provider",
                file
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q onward the image is added through MediaStore into DCIM/28Hse instead of a
            // direct file path.
            val directory_type = Environment.DIRECTORY_DCIM
            val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(
                Date()
            )
            val filename = ("INK_" + timeStamp)

            val cv = ContentValues()
            cv.put(MediaStore.Downloads.DISPLAY_NAME, filename)
            cv.put(MediaStore.Downloads.MIME_TYPE, "image/jpeg")
            cv.put(
                MediaStore.Downloads.RELATIVE_PATH,
                "$directory_type/$folderName"
            )
            val resolver = requireContext().contentResolver
            // insert can return null, and the !! below then throws outside the try block.
            imageUri =
                resolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
            // A write failure is only reported. The MediaStore entry still exists and is still
            // updated afterwards.
            try {

                resolver.openFileDescriptor(imageUri!!, "w", null).use { pfd ->
                    val fos = FileOutputStream(pfd?.fileDescriptor)
                    fos.write(byteArray)
                    fos.close()
                }
            } catch (e: Exception) {
                ErrorReporter.getInstance().report(e)
            }

            // The values are cleared so that the update below changes only IS_PENDING.
            cv.clear()

            // IS_PENDING is for API >= 29
            cv.put(MediaStore.Images.Media.IS_PENDING, 0)

            // Setting IS_PENDING to 0 after the write makes the finished image visible to other
            // apps.
            resolver.update(imageUri!!, cv, null, null)

        } else {
            // Save the image to a file in the public directory
            val file = createMediaFile(mediaType)
            imageFileName = file.name
            imageUri = Uri.fromFile(file)
        }
    }


    private lateinit var phoneNumberUtil: Lazy<PhoneNumberUtil>
    fun getPhoneNumberUtil(): PhoneNumberUtil {
        return phoneNumberUtil.value
    }

    fun saveContactJson(str: String) {
        // BUYER rows and an unset agreementType are not saved. Each other type has its own
        // preference key.
        when (agreementType) {
            TYPE.TENANT -> AppUtils.putPreference(str, "tenantContact")
            TYPE.LANDLORD -> AppUtils.putPreference(str, "landordContact")
            TYPE.AGENCY -> AppUtils.putPreference(str, "agencyContact")
            else -> {

            }
        }

    }

    /**
     * Returns null for BUYER and for an unset agreementType.
     */
    fun getContactForType(): List<Contact2>? {
        var contacts: List<Contact2>? = null
        when (agreementType) {
            TYPE.TENANT -> {
                contacts = getStoreData().agreementTenantContact;
            }

            TYPE.LANDLORD -> {
                contacts = getStoreData().agreementLandordContact;
            }

            TYPE.AGENCY -> {
                contacts = getStoreData().agreementAGENCYContact;
            }

            else -> {}
        }
        return contacts

    }


    /**
     * The label is the role text with the row position appended directly, so a pos of "2" gives
     * the role label followed by "2".
     */
    fun getTypeLabel(pos: String): String {
        return when (agreementType) {
            TYPE.TENANT -> requireContext().getString(R.string.agreement_tenant) + pos

            TYPE.LANDLORD -> requireContext().getString(R.string.agreement_landlord) + pos

            TYPE.BUYER -> requireContext().getString(R.string.agreement_buyer) + pos

            TYPE.AGENCY -> requireContext().getString(R.string.agreement_agent) + pos

            else -> ""
        }
    }

    fun parseType(tag: String): TYPE {
        // Throws IllegalArgumentException when the tag is not exactly one of the TYPE names.
        return TYPE.valueOf(tag)
    }

    override fun didFailOCRWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {


        // Errors from OCR are not shown here. Only the open dialogs are dismissed.
        AppUtils.dismissFragmentDialogs(this)
    }

}
