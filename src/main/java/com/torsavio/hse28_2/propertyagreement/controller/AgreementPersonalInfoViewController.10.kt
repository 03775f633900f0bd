package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.propertyagreement.model.AgreementContacts
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.forms.PicFormItem
import formbuilder.FormBuilder
import prefs.AppPreferences
import app.swipe.ActionRunner

class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate, SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate, AgreementFormDataModelDelegate {

    val logTag: String = "AgreementPersonalInfoViewController"

    lateinit var rv_property_agreement: RecyclerView

    lateinit var formBuilder: FormBuilder

    private var agreementType: TYPE? = null
    private var action: AgreementFormDataModel.ACTION? = null
    var labelText: String? = null
    var contactName: String? = null

    var formSections: List<Pair<String, List<Pair<String, FormTag>>>> = listOf()

    private val gson: Gson by lazy { Gson() }

    companion object {
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): AgreementPersonalInfoViewController {
            val controller = AgreementPersonalInfoViewController()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("action", action)
            bundle.putString("detailUrl", detailUrl)
            bundle.putString("privacyProtection", desc)
            controller.arguments = bundle
            return controller
        }
    }

    enum class TYPE {
        LANDLORD,
        TENANT,
        BUYER,
        AGENCY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing arguments become empty strings before parsing, so parseType and parseAction
            // receive a non-null value.
            agreementType = parseType(it.getString("type") ?: "")
            action = parseAction(it.getString("action") ?: "")
            // The "detailUrl" argument is stored in contactName and "privacyProtection" in
            // labelText; newInstance writes these same keys.
            contactName = it.getString("detailUrl")
            labelText = it.getString("privacyProtection")
        }

        // The callback is enabled from the start and bound to this fragment's lifecycle, so back
        // presses are consumed while the fragment is active and nothing happens unless
        // canProceed() is true.
        val callback = object : OnBackPressedCallback(
            true // default to enabled
        ) {
            override fun handleOnBackPressed() {
                if (canProceed()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        ProceedAgreementCoroutine()
                    }
                }
            }
        }

        activity?.onBackPressedDispatcher?.addCallback(this, callback)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_agreement_personal_info_view_controller, container, false)
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter lets the RecyclerView release its views once the fragment's view is
        // gone, while the fragment instance itself may live on.
        rv_property_agreement.adapter = null
    }

    override fun onPause() {
        super.onPause()
        // The isAdded check guards requireContext(), which throws when the fragment is detached;
        // page start and end are reported only when the analytics preference is on.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${logTag}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.logFragmentScreenView(this, "$logTag")

        setupForm()

        Log.i(logTag, "isAgency ${isAgencyType()}")

        ActionRunner()
            .run(createCheckAction())

        // The form is refreshed whenever the back stack changes, for example after a screen pushed
        // on top is popped.
        parentFragmentManager.addOnBackStackChangedListener {
            refreshForm()
        }

        updateFragments(parentFragmentManager.fragments)

        CoroutineScope(Dispatchers.Main).launch {
            // A new agreement fills the photos directly; any other action waits for the
            // "ToContacts" result, whose AgreementContacts are stored under the agreement type's
            // name.
            if (action == AgreementFormDataModel.ACTION.new_) {
                setPhotoItems(photoItems)
            } else {
                // The contacts come back from the contacts screen, keyed by the agreement type
                AppUtils.setFragmentResultListener(this@AgreementPersonalInfoViewController, "ToContacts") { _, bundle ->
                    val result = bundle.getParcelable<AgreementContacts>(agreementType?.name)
                    setPhotoItems(result?.contacts)
                    Log.i(logTag, "ToAgreementInfo done")
                }
            }

            // finishForm runs right after the listener is registered, without waiting for the
            // contacts result to arrive.
            finishForm()

            withContext(Dispatchers.Main) {
                LoadAgreementItemsCoroutine()
            }
        }
    }

    /** form buttons */
    fun updateAddButton() {
        (formBuilder[FormTag.Add.ordinal] as c_2).G0(false)
        formSections.forEach { section ->
            section.second.forEach { fields ->
                if (!(fields.first == "Header")) {
                    // Only fields tagged "Header" are checked; every other field is skipped
                    // without disabling or enabling anything.
                    return@forEach
                }
                val field = formBuilder[fields.second.ordinal] as TextViewFormField
                val isEmpty = field.isEmpty()
                // The first non-empty header field enables the Add button and returns, so the
                // button stays disabled only when every header field is empty.
                if (!isEmpty) {
                    (formBuilder[FormTag.Add.ordinal] as c_2).G0(true)
                    return
                }
            }
        }
    }

    /**
     * Builds the picture list in the iteration order of selectedItems, so the result follows the
     * user's selection order, not the order of uploadedKeyPicFormItems.
     */
    fun reOrderUploadedImage(selectedItems: Map<Uri, Int>?,
                             uploadedImageWithUri: Map<Uri, String>?,
                             uploadedKeyPicFormItems: List<PicFormItem>?): List<PicFormItem>? {
        val imageList: MutableList<Map<String, String>> = mutableListOf()
        selectedItems?.forEach { selectedItem ->
            val fileName = uploadedImageWithUri?.get(selectedItem.key)
            // A selected Uri with no uploaded file name is dropped from the result.
            if (fileName != null) {
                // An existing form item matches when its uploadTempUrl equals the Uri's string
                // form; a match keeps its pic id and flags instead of getting fresh ones.
                var item: PicFormItem? = uploadedKeyPicFormItems?.firstOrNull { i ->
                    i.uploadTempUrl == selectedItem.key.toString()
                }
                if (item == null) {
                    // A newly uploaded picture has no server id yet, so pic_id is empty; it counts
                    // as a PDF when its file name contains ".pdf" in any case, e.g. "scan.PDF"
                    // gives "1".
                    imageList.add(mapOf(
                            "pic_id" to "",
                        "pic_file_name" to (uploadedImageWithUri?.get(selectedItem.key) ?: return@forEach),
                        "pic_file_extension" to "jpg",
                        "pic_is_tif" to "0",
                        "upload_temp_url" to selectedItem.key.toString(),
                        "pic_is_pdf" to if (uploadedImageWithUri?.get(selectedItem.key)
                                ?.contains(".pdf", true) == true) {
                            "1"
                        } else {
                            "0"
                        }
                    ))
                } else {
                    imageList.add(mapOf(
                        "pic_id" to item!!.picId.toString(),
                        "pic_file_name" to item!!.picFileName,
                        "pic_file_extension" to "jpg",
                        "pic_is_tif" to (if (item!!.picIsTif == true) "1" else "0"),
                        "upload_temp_url" to item!!.uploadTempUrl,
                        "pic_is_pdf" to if (item!!.picIsPdf == true) "1" else "0"
                    ))
                }
            }
        }
        Log.i(logTag, "reOrderUploadedImage - $imageList")
        // Converts the maps to PicFormItem through a JSON round trip, so the map keys must match
        // the JSON field names PicFormItem uses.
        return try {
            gson.fromJson<List<PicFormItem>>(gson.toJson(imageList), object : TypeToken<List<PicFormItem>>() {}.type)
        } catch (e: Exception) {
            // Any conversion failure is logged and yields null, not an empty list, so callers must
            // handle null.
            null.apply {
                Log.e(logTag, "Klaxon error - $e")
            }
        }
    }
}
