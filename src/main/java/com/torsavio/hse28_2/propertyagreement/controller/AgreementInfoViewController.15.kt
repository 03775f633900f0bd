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
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import estate2.Estate
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import payment.PaymentInfo
import prefs.AppPreferences
import formbuilder.FormBuilder

class AgreementInfoViewController :
        BaseViewController(),
        AutoTextPopup_ViewControllerDelegate,
        AgreementFormInfoDataModelDelegate,
        Picker_ViewControllerDelegate,
        PhotoPicker_DataModelDelegate,
        AgreementFormDataModelDelegate {

    lateinit var formBuilder: FormBuilder
    lateinit var rv_property_agreement_info: RecyclerView

    var agreementId: String? = null

    var agreementBuyRents: String? = null

    var leaseType: String? = null

    var action: AgreementFormDataModel.ACTION? = null

    var selectedEstate: Estate? = null

    var estateList: MutableList<Estate>? = null

    var filterItems: List<FilterItem>? = null

    var activeFormItemId: Int? = null

    var editable: Boolean = false

    var hasUnsavedChanges: Boolean = false

    var isFormSubmitted = false

    var rootView: View? = null

    val logTag: String = "AgreementInfoViewController"

    var estateLatLng: LatLng? = null

    override fun didLoadFormJson(loadFormResultJson: JSONObject?) {}

    override fun didManualInput() {
        (formBuilder.getFormElement(FormTag.AdEstateInputType.ordinal) as RadioButtonField).options =
                listOf(
                        SelectableItem(
                                "auto",
                                getString(R.string.property_list_use_auto)
                        ),
                        SelectableItem(
                                "manual",
                                getString(R.string.property_form_estate_mode_manual),
                                true
                        )
                )
        isFormSubmitted = true
    }

    override fun didRequestFormFormat(
            sampleLeaseNote: String?,
            sampleLeaseUrl: String?,
            sampleAgreementDownloadNotes: String?,
            downloadLinks: JSONArray?
    ) {}

    override fun didRefreshInitPayment(payment: PaymentInfo?) {
        if (!isAdded) return
        // Without a payment the reminder is hidden and its text cleared, so an older amount does
        // not linger.
        if (payment == null) {
            (formBuilder.getFormElement(FormTag.includeInitialReceiptsReminder.ordinal) as
                            SpannableFormElement)
                    .run {
                        G0(false)
                        z0("")
                    }
            return
        }
        // One line per item as "label: amount", e.g. two items give "Deposit: 1000\nRent: 500\n";
        // with no items the text is empty and the reminder stays hidden.
        var message = ""
        payment.items.forEach { item ->
            val key = item.label
            val value = item.amount
            message += key + ": " + value + "\n"
        }
        (formBuilder.getFormElement(FormTag.includeInitialReceiptsReminder.ordinal) as SpannableFormElement)
                .run {
                    G0(message.isNotEmpty())
                    z0(message)
                }
    }

    override fun didSearchCatname(filterItemList: List<FilterItem>?, estateList: List<Estate>) {
        Log.i(logTag, "didSearchCatname :${filterItemList?.size}")
        // The previous list and selection are reset even when the fragment is detached, so a late
        // search result still drops any stale estate.
        hasUnsavedChanges = false
        this.estateList?.clear()
        this.estateList = estateList.toMutableList()
        selectedEstate = null
        if (!isAdded) return

        if (filterItemList != null && filterItemList.size == 0) {
            val catName =
                    (formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()
            // Zero results while the field holds text (or no text could be read): offer one entry
            // with an empty key, which matches no estate in didSelectFilter.
            if ((catName == null || catName.length != 0) && isAdded) {
                // No match: offer a single entry that lets the user type the address manually
                filterItems =
                        listOf(
                                FilterItem(
                                        "",
                                        getString(R.string.property_form_no_result) + "(" +
                                                getString(R.string.property_form_manual_input) + ")"
                                )
                        )
                getFilterDelegate().showPopup(
                        rootView,
                        listOf(
                                FilterItem(
                                        "",
                                        getString(R.string.property_form_no_result) + "(" +
                                                getString(R.string.property_form_manual_input) + ")"
                                )
                        )
                )
                return
            }
        }
        // Zero results with an empty field show nothing, since the user has cleared the search.
        if (filterItemList != null && filterItemList.size == 0) return

        val catName =
                (formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()
        // A null result list still reaches the popup, unless the field is empty.
        if (catName != null && catName.length == 0) return

        filterItems = filterItemList
        getFilterDelegate().showPopup(rootView, filterItemList)
    }

    /**
     * The remaining selection replaces the counts outright; the names and URLs maps are left
     * untouched.
     */
    override fun didSelectCaneclPic(selectedItems: Map<Uri, Int>) {
        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectCaneclPic key:$key value:$value")
        }

        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageCounts = selectedItems
    }

    override fun didSelectFilter(seleted: String?) {
        if (seleted == null) return
        // With no matching key, selectedEstate becomes null and none of the address fields are
        // filled.
        selectedEstate = estateList?.firstOrNull { it.key.equals(seleted) }
        Log.i(logTag, "didSelectFilter :${selectedEstate?.name}")
        selectedEstate?.let { estate ->
            setAddressFieldsHidden(false)
            (formBuilder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement)
                    .E0(estate.detail.addressChi)
            (formBuilder.getFormElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement)
                    .E0(estate.detail.addressEng)
            val catIdElement =
                    formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement
            // The keyboard is dismissed before the field text is replaced by the chosen estate's
            // catname.
            clearFocusAndHideKeyboard(catIdElement.m())
            catIdElement.k0(null)
            catIdElement.E0(estate.catname)
            populateStateOptions(estate.detail.states)
            estateLatLng =
                    LatLng(estate.detail.latitude.toDouble(), estate.detail.longitude.toDouble())
        }
    }

    override fun didSelectPic(selectedItems: Map<Uri, Int>) {

        Log.i(logTag, "didSelectPic :" + selectedItems.size)

        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectPic key:$key value:$value")
        }

        // activeFormItemId must name an image picker element before any photo callback arrives; a
        // null id throws here.
        val imagesMap: MutableMap<Uri, String> =
                (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames
        val uploadedImagesMap: MutableMap<Uri, String> =
                (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageUrls

        for ((key, value) in uploadedImagesMap) {
            Log.i(logTag, "uploadedImageWithUri - key:$key  value:$value")
        }

        var isWritedStarting = false
        for (selectedItem in selectedItems) {
            // An image with no uploaded URL yet is marked "PROGRESS", which didSubmitPhotos later
            // turns into "DONE".
            if (!uploadedImagesMap.containsKey(selectedItem.key)) {
                isWritedStarting = true
                imagesMap[selectedItem.key] = "PROGRESS"
                // Items already uploaded and marked "DONE" need nothing; an item that has a URL
                // but is still unfinished falls through and triggers an upload again.
                continue
            } else if (imagesMap[selectedItem.key].equals("DONE")) {
                continue
            }
            isWritedStarting = true
        }

        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageUrls = uploadedImagesMap
        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageCounts = selectedItems
        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames = imagesMap
        if (isWritedStarting) {
            // The upload runs only if at least one selected image still needs it, but it is given
            // the whole selection, not just those images.
            getPhotoPickerDataModel()?.let {
                it.uploadPhoto(
                        PhotoPicker_DataModel.ACTION.create,
                        PhotoPicker_DataModel.APPLICATION.property_agreement,
                        selectedItems,
                        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames
                )
            }
        }
    }

    override fun didSubmit(msg: String) {}

    override fun didSubmitPhotos(filenames: Map<Uri, String>) {
        val uploadedImagesMap: MutableMap<Uri, String> =
                (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageUrls
        for (file in filenames) {
            // Existing URLs are never overwritten, so an image that reappears in a later batch
            // keeps its first URL.
            if (!uploadedImagesMap.containsKey(file.key)) {
                uploadedImagesMap[file.key] = file.value
            }
        }
        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageUrls =
                uploadedImagesMap
        Log.i(logTag, "didSubmitPhotos done")

        // Every "PROGRESS" name becomes "DONE" once this batch returns; any other value is copied
        // as is.
        val tempMap: MutableMap<Uri, String> = mutableMapOf()
        for (imageNamePair in
                (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames) {
            val key = imageNamePair.key
            val value = imageNamePair.value
            tempMap[key] =
                    if (value == "PROGRESS") {
                        "DONE"
                    } else {
                        value
                    }
        }
        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames = tempMap
    }

    // False for the address, pets, sublet, wifi, picture and meter fields
    fun isNotSpecialTag(tag: Int): Boolean {
        // Tags are compared as FormTag ordinals, so element ids in formBuilder must be those
        // ordinals.
        return !(tag == FormTag.addressChi.ordinal ||
                tag == FormTag.addressEng.ordinal ||
                tag == FormTag.addressBlockName.ordinal ||
                tag == FormTag.addressCatId.ordinal ||
                tag == FormTag.addressFloor.ordinal ||
                tag == FormTag.AdEstateInputType.ordinal ||
                tag == FormTag.petsAllowed.ordinal ||
                tag == FormTag.petsAllowedDesc.ordinal ||
                tag == FormTag.subletRight.ordinal ||
                tag == FormTag.subletRightDesc.ordinal ||
                tag == FormTag.isWifiProvided.ordinal ||
                tag == FormTag.wifiProvidedName.ordinal ||
                tag == FormTag.wifiProvidedPW.ordinal ||
                tag == FormTag.keyPicForm.ordinal ||
                tag == FormTag.rentCollect_BankCardPicForm.ordinal ||
                tag == FormTag.isIndependentElecGasWater.ordinal ||
                tag == FormTag.separatedMetered_elec.ordinal ||
                tag == FormTag.separatedMetered_elec_current_reading.ordinal ||
                tag == FormTag.separatedMetered_gas.ordinal ||
                tag == FormTag.separatedMetered_gas_current_reading.ordinal ||
                tag == FormTag.separatedMetered_water.ordinal ||
                tag == FormTag.separatedMetered_water_current_reading.ordinal)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            agreementBuyRents = it.getString("agreementBuyRents")
            leaseType = it.getString("agreementLeaseType")
            editable = it.getBoolean("isWithAgency")
            // A missing "action" argument is parsed as an empty string rather than skipped.
            action = parseAction(it.getString("action") ?: "")
            agreementId = it.getString("detailUrl")
        }

        // The callback is enabled from the start, so it receives every back press while this
        // fragment is alive; the form is saved only when isAgreementValid passes.
        activity?.onBackPressedDispatcher?.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        if (AgreementInfoViewController.isAgreementValid(this@AgreementInfoViewController)
                        ) {
                            // saveNotification runs on the main thread.
                            CoroutineScope(Dispatchers.Main).launch {
                                saveNotification(formBuilder, this@AgreementInfoViewController)
                            }
                        }
                    }
                }
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_agreement_info_view_controller, container, false)

    override fun onDestroy() {
        removeFragmentById(id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter here keeps the RecyclerView from holding it after the view is gone,
        // since the fragment can outlive its view.
        rv_property_agreement_info.adapter = null
    }

    override fun onPause() {
        super.onPause()
        // Page end is reported under the same preference and tag as onResume, so start and end
        // stay paired.
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView("${this.logTag}_onResume")
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }
}
