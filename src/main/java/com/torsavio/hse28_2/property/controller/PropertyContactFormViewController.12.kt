package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import app.contact.ContactInfo
import app.contact.ValidateItems
import app.form2.PdfFile
import upload.PdfUploadAdapter
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import formbuilder.FormBuilder

class PropertyContactFormViewController :
    ErrorHandlingFragment(),
    PropertyContactFormDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PDFUploadDataModelDelegate,
    Member_DataModelDelegate {

    private val selectedItems = mutableListOf<CategoryItem2>()
    private var contactOptions: MutableList<CategoryItem2> = mutableListOf()
    private lateinit var editListType: Property_Key.EDITLISTTYPE
    private lateinit var recyclerView: RecyclerView
    private var spinner: Spinner? = null

    private val logTag = PropertyContactFormViewController::class.java.simpleName

    private lateinit var formBuilder: FormBuilder
    private var addContactButton: RelativeLayout? = null
    private var editingId: Int? = null
    private var titleTextView: TextView? = null
    private var maxContactText: TextView? = null
    private var descriptionTextView: TextView? = null
    private var contactFormNote: TextView? = null
    private var contactId: Int? = null
    private var selectedIndex: Int? = null
    private var formIndex: Int? = null

    private var contactInfo: ContactInfo? = null
    private var contactInfo2: ValidateItems? = null
    private var action: PropertyContactFormDataModel.ACTION? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter lets the old view tree be released while the fragment instance
        // lives on; recyclerView must have been initialised or this throws.
        recyclerView.adapter = null
    }

    override fun didSubmitContact(resultMsg: String?, contactInfo: ContactInfo?) {
        if (!isAdded) { return }

        // The validation items of the first contact are read from the previous contactInfo, before
        // it is replaced below.
        val previousItems = this.contactInfo?.items
        if (previousItems != null && previousItems.size > 0) {
            contactInfo2 = previousItems.first().validateItems
        }

        AppUtils.showMessageDialog(
            target = this,
            activity = requireContext(),
            imageUrl = "",
            message = resultMsg,
            title = null,
            cancelText = getString(R.string.common_confirm)
        )
        q4()

        this.contactInfo = contactInfo

        this.selectedItems.clear()
        this.contactOptions.clear()

        contactInfo?.let { contactInfo ->
            contactInfo.countryCodes.forEach { countryCode ->
                this.selectedItems.add(CategoryItem2(countryCode.phoneId, "${countryCode.phoneCountry}(+${countryCode.phoneCode})"))
            }
            // The blank-id "please choose" entry always sits at position 0 so the spinner starts
            // with no contact selected.
            contactOptions.add(CategoryItem2("", getString(R.string.form_please_choose)))
            contactInfo.items.forEach { item ->
                contactOptions.add(CategoryItem2(item.contactId, "${item.contactName} ${item.contactNameEng}(${item.contactPhone1})", approvalWord = item.approvalWord))
            }
        }
        contactFormNote?.let { it.text = contactInfo?.notes?.approvalRequiredNotes }

        maxContactText?.text = getString(R.string.member_property_contact_max, "${contactInfo?.userMaxCompanycontactLimit}")
        val contactSize = contactInfo?.items?.size ?: 0
        addContactButton?.let { addContactButton ->
            if (contactSize >= (contactInfo?.userMaxCompanycontactLimit ?: 0)) {
                addContactButton.visibility = View.GONE
            } else {
                addContactButton.visibility = View.VISIBLE
            }
        }

        // Always true when contactInfo is non-null because of the placeholder entry; with a null
        // contactInfo the spinner keeps its old adapter.
        if (contactOptions.size > 0) {
            spinner?.adapter = PhoneCodeAdapter(requireContext(), contactOptions)
            spinner?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    Log.i(pageName, "${contactOptions[position].id}")
                    previouslySelectedId = contactOptions[position].id

                    // Blank id marks the placeholder entry; any other id loads that contact for
                    // editing.
                    if (contactOptions[position].id.equals("")) {
                        // The "please choose" entry has no contact to show
                        contactFormNote?.visibility = View.GONE
                        contactDetailsLayout?.visibility = View.GONE
                    } else {
                        isAddingContact = false
                        dataModel2.editContact(contactOptions[position].id ?: "", PropertyContactFormDataModel.ACTION.edit)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

        if (isAdded) {
            loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
        }
    }

    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        Log.i(logTag, "didSubmitMember " + result)
        AppUtils.hideKeyboardForFragment(this)
        // Writes the member result into the element at selectedIndex only when an index was
        // recorded.
        if (this.selectedIndex != null) {
            val selectedIndex = this.selectedIndex!!
            (formBuilder.getElement(selectedIndex) as FormCustomEditTextElement).setValue(result)
        }
    }

    override fun didSubmitPDF(filenames: Map<String, String>) {
        Log.i(logTag, "filenames :" + filenames.values)

        editingId?.let {
            val editingId = it
            val pdfRecyclerView = (formBuilder.getElement(editingId) as FormUploadPDFElement).recyclerView
            val draggableItemAdapter = pdfRecyclerView?.adapter
            val adapter = draggableItemAdapter as? PdfUploadAdapter.ItemAdapter
            // Work on a mutable copy of existing adapter items so we can edit in-place.
            val existingPdfs = adapter?.items?.toMutableList() ?: mutableListOf()

            // Merges by id: known ids keep their position, unknown ids are appended in the map's
            // iteration order, so repeated callbacks do not duplicate entries.
            filenames.forEach { newId, newName ->
                // find if there's already an item with the same id
                val index = existingPdfs.indexOfFirst { it.id == newId }
                if (index != -1) {
                    // if existing name is different, update it; if same, do nothing
                    val existing = existingPdfs[index]
                    // An existing entry is renamed only while it still holds the "PROGRESS"
                    // placeholder; a finished name is never overwritten by a later callback.
                    if (existing.name != newName && existing.name == "PROGRESS") {
                        existingPdfs[index] = existing.copy(name = newName)
                    }
                } else {
                    // no existing id -> add new PdfFile
                    existingPdfs.add(
                        PdfFile(
                            id = newId,
                            name = newName
                        )
                    )
                }
            }

            (formBuilder.getElement(editingId) as FormUploadPDFElement).pdfs = existingPdfs.toMutableList()

            // Preview on the image picker is turned off when a3 reports false for this picker and
            // PDF element pair.
            formIndex?.let {
                if (!a3(it, editingId)) {
                    (formBuilder.getElement(it) as ImagePickerFormElement).showPreview = false
                }
            }
        }

        loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
    }

    override fun didSubmitPhotos(filenames: Map<Uri, String>) {
        // Requires formIndex to be set before photo uploads report back; a null value throws here.
        val map = (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).imageUrls
        filenames.entries.forEach {
            // Existing URLs win: a key already in the map is not replaced by a repeated upload
            // result.
            if (!map.containsKey(it.key))
                map.put(it.key, it.value)
        }
        (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).imageUrls = map
        Log.i(logTag, "didSubmitPhotos done")

        // try to change PROGRESS to DONE
        val newMap: MutableMap<Uri, String> = mutableMapOf()
        (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).imageNames.entries.forEach {
            // Every placeholder still marked "PROGRESS" is set to "DONE" once any batch finishes,
            // including entries not in this batch.
            if (it.value == "PROGRESS")
                newMap.put(it.key, "DONE")
            else
                newMap.put(it.key, it.value)
        }
        (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).imageNames = newMap
    }

    fun buildUploadedImagesJson(tag: FormTag, pdfTag: FormTag?): String? {
        val reOrderUploadedImage: MutableList<Map<String, String>> = mutableListOf()

        val ordered: MutableMap<String, String> = LinkedHashMap()
        val photoPicker = formBuilder.getElement(tag.ordinal) as ImagePickerFormElement
        // When no explicit order has been recorded, the counts map stands in as the ordering
        // source.
        val orderedImages = if (photoPicker.imageIndices.size == 0) photoPicker.imageCounts else photoPicker.imageIndices
        val imageWidths = photoPicker.imageWidths

        val imageUrls = photoPicker.imageUrls
        val imageThumbnails = photoPicker.imageThumbnails
        val imageTitles = photoPicker.imageTitles
        val isSingleChoice = photoPicker.singleChoice

        // Builds the list in display order: the outer loop walks positions 1..size, the inner pass
        // emits every key whose order value equals that position. Example: orders {a=2, b=1} give
        // b then a. Keys whose order is outside that range are never emitted.
        for (i in 1..(orderedImages?.size ?: 0)) {
            orderedImages?.forEach { (k, v) ->
                if (v == i) {
                    // Only entries without a recorded width are emitted; any key present in
                    // imageWidths is left out of the JSON.
                    if (imageWidths[k] == null) {
                        val imageData: MutableMap<String, String> = LinkedHashMap()
                        imageData["pic_id"] = imageThumbnails[k] ?: ""
                        imageData["pic_file_name"] = imageUrls[k] ?: ""
                        imageData["pic_loc_id"] = imageTitles[k]?.first ?: "" // first is loc id.
                        imageData["pic_desc"] = imageTitles[k]?.second ?: ""  // second is desc
                        imageData["pic_file_extension"] = "jpg"
                        // Flags the entry as a PDF when the key's text ends in ".pdf", ignoring
                        // case.
                        imageData["pic_is_pdf"] = if (k.toString().endsWith(".pdf", true)) "1" else "0" // PDF
                        reOrderUploadedImage.add(imageData)
                    }
                }
            }
        }

        // PDF entries from the separate PDF list are appended only for a single-choice picker and
        // only when a pdfTag is given; they always come after all images.
        if (isSingleChoice) {
            pdfTag?.let {
                val pdfRecyclerView = (formBuilder.getElement(it.ordinal) as FormUploadPDFElement).recyclerView
                val draggableItemAdapter = pdfRecyclerView?.adapter
                val adapter = draggableItemAdapter as? PdfUploadAdapter.ItemAdapter
                val uploadedPdfs = adapter?.items ?: mutableListOf()

                uploadedPdfs.forEach {
                    val imageData: MutableMap<String, String> = LinkedHashMap()
                    imageData["pic_id"] = it.id ?: ""
                    imageData["pic_file_name"] = it.name ?: ""
                    imageData["pic_loc_id"] = ""
                    imageData["pic_desc"] = ""
                    imageData["pic_file_extension"] = "pdf"
                    imageData["pic_is_pdf"] = "1"
                    reOrderUploadedImage.add(imageData)
                }
            }
        }

        Log.i(logTag, "reOrderUploadedImage - $reOrderUploadedImage")

        // Returns null when serialisation throws, so callers must handle a missing JSON string.
        return try {
            com.google.gson.c_2().i().b().u(reOrderUploadedImage)
        } catch (e: Exception) {
            Log.e(logTag, "Klaxon error - $e")
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any argument other than "companys_list", including a missing one, selects the contacts
        // list.
        editListType = if (arguments?.getString("editListType") == "companys_list") {
            Property_Key.EDITLISTTYPE.companys_list
        } else {
            Property_Key.EDITLISTTYPE.contacts_list
        }

        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Entry markers are cleared before popping so the next screen does not reuse them.
                AppPreferences.setString("appEntry", "")
                AppPreferences.setString("appSubEntry", "")
                parentFragmentManager.g1()
                delegate?.didAddContact()
            }
        })

        (requireActivity().findViewById(R.id.bottom_navigation) as BottomNavigationView?)?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_property_contact_form_view_controller, container, false)

        return view
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Page-end tracking is sent only when the analytics preference is on and the fragment is
        // still attached.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    companion object {
        /**
         * The value is stored under "editListType" and read back in onCreate.
         */
        fun newInstance(editListType: String?): PropertyContactFormViewController {
            val fragment = PropertyContactFormViewController()
            val bundle = Bundle()
            bundle.putString("editListType", editListType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
