package com.torsavio.hse28_2.furniture.Controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormSegmentedElement
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class FurnitureForm_ViewController : ErrorHandlingFragment(), FurnitureForm_DataModelDelegate
    , Member_DataModelDelegate
    , RealNameRegisFormViewControllerDelegate
    , Picker_ViewControllerDelegate
    , PhotoPicker_DataModelDelegate {
    private var backgroundColor: Int? = null
    private lateinit var formBuilder: FormBuilder
    private var focusedFieldTag: Int? = null
    private val logTag = "lifecycle_" + this::class.java.simpleName
    private val autoTranslateEnabled = true
    // The lazy value is computed on first access only, so later changes to whether the form can be
    // submitted are not reflected.
    private val lazyFlag: Lazy<Boolean> = lazy { dataModel.isFormCanSubmit() }

    override fun didSelectCaneclPic(selectedItems: Map<Uri, Int>) {
        selectedItems.forEach { key, value ->  Log.i(logTag, "didSelectCaneclPic key:$key value:$value") }
        // backgroundColor holds the image picker's element tag and must be set before any picker
        // callback, or the !! throws.
        val picker = formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!)
        picker.imageCounts = selectedItems
    }

    override fun didSelectPic(selectedItems: Map<Uri, Int>) {
        Log.i(logTag, "didSelectPic :${selectedItems.count()}")

        selectedItems.forEach { key, value ->  Log.i(logTag, "didSelectPic key:$key value:$value") }
        val picker = formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!)
        val imageNamesMap = picker.imageNames
        val uploadedImageMap = picker.imageUrls
        uploadedImageMap.forEach { key, value ->  Log.i(logTag, "uploadedImageWithUri - key:$key  value:$value") }
        var needUpdateName = false;
        // A Uri not yet in imageUrls is marked "PROGRESS" and triggers an upload. A Uri already
        // uploaded triggers one only if its name does not yet contain "DONE".
        selectedItems.forEach{ (key, _) ->
            if (!uploadedImageMap.containsKey(key)) {
                imageNamesMap[key] = "PROGRESS"
                needUpdateName = true;
            } else {
                if (!(imageNamesMap[key].toString().contains("DONE"))) {
                    needUpdateName = true;
                }
            }
        }
        picker.imageUrls = uploadedImageMap
        picker.imageCounts = selectedItems
        picker.imageNames = imageNamesMap
        if (needUpdateName) {
            // The whole selection is passed, not only new Uris, and the name map is read back from
            // the element after the assignments above.
            photoPickerDataModel?.uploadPhotos(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.furniture,
                selectedItems,
                formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageNames
            )
        }
    }


    override fun didSubmitFurnitureForm(chairID: String?, result: String?) {
        dismissDialogs(requireContext())

        val builder = AlertDialog.Builder(requireContext())
        var alertDialog = builder.create()
        alertDialog.setMessage(result)

        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(true)
        // Cancelable but not cancelled by outside touches: only back or the confirm button closes
        // it, and only the confirm button runs onUpdateConfirmed.
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE, resources.getText(
                R.string.common_confirm)) { dialog, which ->
            onUpdateConfirmed(this, chairID, dialog, which)
        }
        alertDialog.show()
    }


    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        Log.i(logTag, "didSubmitMember ${result}")
        hideKeyboard()
        // focusedFieldTag picks the field that receives the translation; any other tag, including
        // null, leaves the form unchanged.
        when (focusedFieldTag) {
            FormTag.TitleChi.ordinal,
            FormTag.TitleEng.ordinal,
            FormTag.ItemNameChi.ordinal,
            FormTag.ItemNameEng.ordinal -> {
                formBuilder.getElement<FormCustomEditTextElement>(focusedFieldTag!!)
                    .E0(result)
            }
            FormTag.DescChi.ordinal,
            FormTag.DescEng.ordinal -> {
                formBuilder.getElement<FormCustomEditTextElement>(focusedFieldTag!!)
                    .E0(result)
            }
        }
    }


    override fun didSubmitPhotos(filenames: Map<Uri, String>) {
        val uploadedImageMap = formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageUrls
        filenames.forEach{ (key, value) ->
            if (!uploadedImageMap.containsKey(key)) {
                uploadedImageMap[key] = value
            }
        }
        formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageUrls = uploadedImageMap
        Log.i(logTag, "didSubmitPhotos done")
        // Mark images still in progress as done
        val imgNameMap :MutableMap<Uri, String> = mutableMapOf()
        // Every "PROGRESS" entry becomes "DONE" once any upload batch reports back, even entries
        // from a batch that has not finished. Other names are copied unchanged.
        formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageNames.forEach{ (key, value) ->
            if (value == "PROGRESS") {
                imgNameMap[key] = "DONE"
            } else {
                imgNameMap[key] = value as String
            }
        }
        formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageNames = imgNameMap
    }

    fun validateBilingualField(
        chiTag: Int,
        engTag: Int,
        chiMaxCount: Int,
        engMaxCount: Int
    ) {
        val sourceElement: String?
        val targetElement: String?
        var text: String?
        var translate: Boolean = true
        if (chiTag == FormTag.TitleChi.ordinal || chiTag == FormTag.ItemNameChi.ordinal) {
            sourceElement = formBuilder.getElement<FormCustomEditTextElement>(chiTag).value
            targetElement = formBuilder.getElement<FormCustomEditTextElement>(engTag).value
        } else if (chiTag == FormTag.DescChi.ordinal) {
            sourceElement = formBuilder.getElement<FormCustomEditTextElement>(chiTag).value
            targetElement = formBuilder.getElement<FormCustomEditTextElement>(engTag).value
        } else {
            sourceElement = null
            targetElement = null
        }

        // Only translate when exactly one of the two fields is filled in
        if (sourceElement != null &&
            sourceElement.length != 0 && targetElement != null && targetElement.length !=0){
            return
        } else if (sourceElement != null &&
            sourceElement.length != 0 &&
            (targetElement == null || targetElement.length ==0)) {
            //translate from source
            focusedFieldTag = engTag
            text = sourceElement
            translate = true
        } else if ((sourceElement == null || sourceElement.length ==0) &&
            targetElement != null &&  targetElement.length !=0) {
            //translate from target
            focusedFieldTag = chiTag
            text = targetElement
            // translate=false asks for English to Chinese; the max count then comes from
            // chiMaxCount, since the limit applies to the field being written.
            translate = false
        } else {
            return
        }
        if (text == null) {
            text = ""
        }
        memberDataModel?.googleTranslate(translate, text, if (translate) engMaxCount else chiMaxCount)
    }

    fun updateContactFields() {
        val contactSegment2 = formBuilder.getElement<TextViewFormField>(FormTag.Contact_2.ordinal)
        // Each call flips the second contact block between shown and hidden. Add and Remove always
        // have opposite visibility, with Remove shown while the block is shown.
        contactSegment2.visible = !contactSegment2.visible
        formBuilder.getElement<FormButtonElement>(FormTag.ContactRemove.ordinal)
            .visible = contactSegment2.visible
        formBuilder.getElement<FormButtonElement>(FormTag.ContactAdd.ordinal)
            .visible = !contactSegment2.visible

        val NameChi = formBuilder.getElement<FormCustomEditTextElement>(FormTag.ContactNameChi_2.ordinal)
        NameChi.visible = !NameChi.visible
        // Each second-contact field is reset with k0(null) on both show and hide, so a re-added
        // block starts empty.
        NameChi.k0(null)
        val NameEng = formBuilder.getElement<FormCustomEditTextElement>(FormTag.ContactNameEng_2.ordinal)
        NameEng.visible = !NameEng.visible
        NameEng.k0(null)
        val Phone = formBuilder.getElement<FormCustomEditTextElement>(FormTag.ContactPhone_2.ordinal)
        Phone.visible = !Phone.visible
        Phone.k0(null)
        val Whatsapp = formBuilder.getElement<TextFormElement2>(FormTag.ContactWhatsapp_2.ordinal)
        Whatsapp.visible = !Whatsapp.visible
        Whatsapp.k0(null)
        val Phonehidden = formBuilder.getElement<FormSegmentedElement>(FormTag.ContactHidden_2.ordinal)
        Phonehidden.visible = !Phonehidden.visible
        Phonehidden.k0(null)
        val reminder = formBuilder.getElement<SpannableFormElement>(FormTag.AdshowPhoneReminder_2.ordinal)
        // The reminder shows only when the hidden-phone segment is visible and its selected item
        // id is "0". A null id counts as empty and hides it.
        val isReminder = (Phonehidden.value as ListItem).id.orEmpty() == "0" && Phonehidden.visible

        reminder.visible = isReminder

    }


    fun updateAutoTranslateState() {
        if (autoTranslateEnabled) {
            // The auto-translate header and switch show while any of the three English fields is
            // blank, and hide only once all three are filled. Text that is only whitespace counts
            // as blank.
            val clearTranslateState = (
                    formBuilder.getElement<FormCustomEditTextElement>(FormTag.ItemNameEng.ordinal).
                        valueAsString.trim().isEmpty() ||
                            formBuilder.getElement<FormCustomEditTextElement>(FormTag.TitleEng.ordinal).
                                valueAsString.trim().isEmpty() ||
                            formBuilder.getElement<FormCustomEditTextElement>(FormTag.DescEng.ordinal).
                                valueAsString.trim().isEmpty())
            formBuilder.getElement<TextViewFormField>(FormTag.AutoTranslateHeader.ordinal).
                visible = clearTranslateState
            formBuilder.getElement<FormSegmentedElement>(FormTag.AutoTranslate.ordinal).
                visible = clearTranslateState
        }
    }

    fun updateButtonColor(
        chi: String?,
        eng: String?,
        buttonElement: FormButtonElement
    ) {
        // canUpdate is true when both chi and eng are filled or both are empty, so the button
        // turns light gray; it turns green only when exactly one side has text, which is the case
        // validateBilingualField acts on.
        val canUpdate = ((!chi.isNullOrEmpty() || eng.isNullOrEmpty()) && (chi.isNullOrEmpty() || !eng.isNullOrEmpty()))
        val color = if (canUpdate) {
            ContextCompat.getColor(requireContext(), R.color.color_LightGray)
        } else {
            ContextCompat.getColor(requireContext(), R.color.color_green_2)
        }
        buttonElement.F0(color)

    }

    fun isLazyFlagSet(): Boolean {
        return lazyFlag.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed and does not catch back presses for other screens.
        activity?.onBackPressedDispatcher?.addCallback(
                this, object : OnBackPressedCallback(
                true
        ) {
            override fun handleOnBackPressed() {
                when (action) {
                    FurnitureForm_DataModel.ACTION.New -> {
                        // A New form that can still be submitted is dismissed without asking.
                        // Otherwise the user must confirm discarding before leaving.
                        if (canSubmit) {
                            getDismissAction(this@FurnitureForm_ViewController)?.invoke()
                        } else {
                            this@FurnitureForm_ViewController.showConfirmDialog(
                                this@FurnitureForm_ViewController.context,
                                this@FurnitureForm_ViewController.resources.getString(R.string.furniture_form_donate_reminder),
                                this@FurnitureForm_ViewController.resources.getString(R.string.form_confirm_discard_msg),
                                positiveButtonText = this@FurnitureForm_ViewController.resources.getString(R.string.common_confirm),
                                negativeButtonText = this@FurnitureForm_ViewController.resources.getString(R.string.common_cancel),
                                positiveAction = getDismissAction(this@FurnitureForm_ViewController)
                            )
                        }
                    }
                    // Edit, Renew and Copy always ask for confirmation, since leaving would drop
                    // changes to existing data.
                    FurnitureForm_DataModel.ACTION.Edit,
                    FurnitureForm_DataModel.ACTION.Renew,
                    FurnitureForm_DataModel.ACTION.Copy -> {
                        this@FurnitureForm_ViewController.showConfirmDialog(
                            this@FurnitureForm_ViewController.context,
                            this@FurnitureForm_ViewController.resources.getString(R.string.furniture_form_donate_reminder),
                            this@FurnitureForm_ViewController.resources.getString(R.string.form_confirm_discard_changes_msg),
                            positiveButtonText = this@FurnitureForm_ViewController.resources.getString(R.string.common_confirm),
                            negativeButtonText = this@FurnitureForm_ViewController.resources.getString(R.string.common_cancel),
                            positiveAction = getDismissAction(this@FurnitureForm_ViewController)
                        )
                    }
                }
            }
        })
        // The bottom navigation is hidden for the whole form and is not restored here.
        requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_furniture_form_view_controller, container, false)
    }

    override fun onDestroy() {
        // The child fragment tagged "HtmlVC" and this fragment's id are removed before
        // super.onDestroy, while the fragment manager can still be reached.
        removeFragmentByTag(this, "HtmlVC")
        removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // isAdded is checked because requireContext throws once the fragment is detached. Page
        // timing is recorded only when the "baiduAnalytics" preference is on.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, logTag +"_onResume")

        // onPageStart here pairs with onPageEnd in onPause under the same tag and preference
        // check, so each start has a matching end.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }
}
