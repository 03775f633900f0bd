/*
 * Builds and runs a form for entering a property deal (estate, unit, date, buy or rent, price,
 * areas, provider details, remarks and approval photos), then sends the collected key/value pairs
 * to the server. onViewCreated creates three data models with this fragment as their delegate,
 * runs setupViews and calls requestForm(adId); didGetFormData then fills the elements and may
 * start a STATE, BLOCK, FLOOR, UNIT lookup chain whose callbacks fill one picker each. Picked
 * photos arrive in didSelectPic, which queues them in photoSelections; didSubmitPhotos and
 * didFailSubmitWithError advance uploadIndex and send the next batch until the queue is used up.
 * On submit, validateForm rebuilds formData, checkApprovalPhotos checks upload states, and
 * submitForm hands formData to formDataModel, which answers through didSubmit or didFailWithError.
 * Elements are found in formBuilder by FormTag ordinal, and that builder, formData, the upload
 * queue, selectedFilter and isEditMode are the state these paths share.
 */
package com.torsavio.hse28_2.member.dradalio.controller

import com.torsavio.hse28_2.propertyagreement.controller.formattedValue
import com.torsavio.hse28_2.propertyagreement.controller.setContainerVisible
import com.torsavio.hse28_2.propertyagreement.controller.setEditable
import com.torsavio.hse28_2.propertyagreement.controller.setLabel
import com.torsavio.hse28_2.propertyagreement.controller.setLabelVisible
import com.torsavio.hse28_2.propertyagreement.controller.setType
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.getStringWithFallback
import com.torsavio.hse28_2.basic.model.localizedString
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showKeyboardFor
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.widget.ClearableEditText
import app.form.FormInfo
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import app.binding.FragmentAddDradaLioFormViewControllerBinding
import android.graphics.Color
import android.text.InputType
import android.view.HapticFeedbackConstants
import android.view.inputmethod.EditorInfo
import reporting.ErrorReporter
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import com.thejuki.kformmaster.model.FormTextViewElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.swipe.ActionRunner
import app.search.AppNavigation
import insets.EdgeInsets
import android.content.Context
import androidx.core.content.ContextCompat
import app.form2.AreaFormSection
import app.form2.BasicFormSection
import app.form2.BlockFormBuilder
import app.form2.CategoryFormElements
import app.form2.DialogPickerElement
import app.form2.FormLabelBinder
import app.form2.PhotoPickerFormBuilder
import app.form2.CustomEditTextRenderer
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormElementBinder
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.thejuki.kformmaster.model.FormButtonElement
import formbuilder.FormBuilderFactory
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.getFormattedString
import com.torsavio.hse28_2.basic.model.getFormattedStringWithArg
import com.torsavio.hse28_2.basic.model.getFormattedStringWithRes
import com.torsavio.hse28_2.basic.model.isVisible
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.showActivityDialog
import com.torsavio.hse28_2.basic.model.toPlainNumberString
import com.torsavio.hse28_2.basic.model.toSafeInt
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.fragmentString
import com.torsavio.hse28_2.basic.model.showCustomDialog
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel.SEARCHTYPE
import app.form.DataItem
import android.annotation.SuppressLint
import api.model.MemberStatus
import com.torsavio.hse28_2.basic.model.DropdownFormElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.activity.OnBackPressedCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.model.logFragmentEvent
import com.torsavio.hse28_2.basic.model.showDialog
import kotlin.jvm.JvmStatic
import prefs.AppPreferences

/**
 * The fragment is the delegate for the form, action and photo data models, the picker, the
 * suggestion popup and the member login flow, so the results of their requests come back here as
 * the overridden did* methods. The fields below hold the state those callbacks share. Several
 * callbacks begin with an isAdded check before they touch binding, because binding force-unwraps
 * _binding, which is null until onCreateView runs.
 */
class AddDradaLioFormViewController :
        ErrorHandlingFragment(),
        DradaLioFormDataModelDelegate,
        DradaLioActionDataModelDelegate,
        Picker_ViewControllerDelegate,
        PhotoPicker_DataModelDelegate,
        AutoTextPopup_ViewControllerDelegate,
        MemberLoginViewControllerDelegate {
    /**
     * Read from the arguments under the "adId" key in onCreate. onViewCreated passes true to
     * setVisibleOrGone on the loading frame only when this is non-null, and it is the id handed to
     * requestForm, so a null value requests the form with no existing entry.
     */
    var adId: String? = null
    /**
     * Assigned in onCreateView. The binding getter further down force-unwraps it, so any access
     * before onCreateView, for example from a data model callback that arrives too early, throws a
     * NullPointerException.
     */
    private var _binding: FragmentAddDradaLioFormViewControllerBinding? = null
    /**
     * Assigned in setupViews and again in setupFormBuilder. Every element lookup in this class
     * goes through it by FormTag ordinal, so a delegate callback that runs before either method
     * throws UninitializedPropertyAccessException.
     */
    lateinit var formBuilder: FormBuilder
    var recyclerView: RecyclerView? = null
    private var _backStackListener: FragmentManager.OnBackStackChangedListener? = null
    var loadingFrame: FrameLayout? = null
    /**
     * The upload queue. Each entry is a one-pair map of a photo uri to its selection value, so one
     * upload request carries one photo. didSelectPic and retryFailedUploads clear and refill it,
     * and the upload callbacks read photoSelections[uploadIndex].
     */
    var photoSelections: MutableList<Map<Uri, Int>> = mutableListOf()

    /**
     * Position in photoSelections of the batch being uploaded. It is reset to 0 whenever the queue
     * is rebuilt and increased by one in didSubmitPhotos and didFailSubmitWithError. Uploading
     * stops once it equals photoSelections.size; for example, with three queued photos it runs 0,
     * 1, 2 and stops at 3.
     */
    var uploadIndex = 0
    var photoPickerModel: PhotoPicker_DataModel? = null
    /**
     * The FormInfo received in didGetFormData. Besides the photo settings it supplies catId,
     * stateId, blockNo, floorNo and unitNo, which didGetEstatenameBycatIdSelected uses to reload
     * and restore the pickers, and approvalPic.required, which validateForm checks when no photo
     * is selected.
     */
    var approvalPicConfig: FormInfo? = null
    /**
     * Read from AppPreferences in onViewCreated before setupViews runs. validateForm and
     * configureSoldPriceField compare it with APP_LANG.English.app_lang to pick how the sold price
     * is typed, confirmed and submitted; several field helpers also copy it into their elements.
     */
    var appLang: String? = null
    /**
     * The view that the suggestion popup is shown at. configureEstateField sets it to the estate
     * field's m() on each text change, so it stays null until the user has typed in that field
     * once.
     */
    var anchorView: View? = null
    /**
     * The latest estate suggestions from didGetEstate. When the server returns an empty list it
     * holds one placeholder item with an empty key and the "no result" text, so showAutoTextPopup
     * still has something to show. didSelectFilter looks up the chosen key in this list.
     */
    var filterItems: MutableList<FilterItem>? = null
    /**
     * The estate the user picked from the suggestions. A null value is what makes validateField
     * flag cat_id and validateForm reject the form, whatever text the field holds. Its key is sent
     * as catId in the lookup chain, with "0" when it is null.
     */
    var selectedFilter: FilterItem? = null
    /**
     * The two buy or rent choices for the buy_rent dropdown. setupViews creates them with no
     * flags, and didGetFormData replaces them with choices that carry the allowBuyrent flags
     * before updateSelection marks one as clicked.
     */
    var attachments: List<SelectableItem>? = null
    /**
     * Ordered key/value pairs sent by submitForm. validateForm clears and rebuilds the list on
     * each call, starting with ("form_version", "2"), so the content is only current right after a
     * validateForm pass.
     */
    private val formData = mutableListOf<Pair<String, String>>()
    var formDataModel: DradaLioFormDataModel? = null
    var actionDataModel: DradaLioActionDataModel? = null
    var autoTextPopup: AutoTextPopupController? = null
    /**
     * Message from the last didFailWithError. didSubmitPhotos uses it as the title of its upload
     * error dialog, and didLoginWithMemberStatus shows it again when login does not return "1".
     */
    var errorTitle: String? = null
    private var lastErrorCode3: String? = null
    /**
     * Set to true by onSoldPriceChanged as soon as a sold price is typed. While it is true,
     * validateForm shows a confirm dialog for a large price and marks the form invalid.
     * resumeSubmit sets it back to false before validating again, so the second pass goes through
     * without that dialog.
     */
    private var isEditMode = false
    private var isActive = false
    /**
     * Copied from the inclubPropertyInfo flag in didGetFormData. When it is true, the UNIT step of
     * didGetEstatenameBycatIdSelected writes the saved state, block, floor and unit ids back into
     * the pickers.
     */
    private var hasSubmitted = false

    /**
     * Stored as an ordinal so it can be compared with element tags directly.
     *
     * This starts as the approvalPicForm tag and is replaced by the tag of whichever element last
     * opened the picker. Later lookups through formBuilder.g use this value.
     * approval PHOTO Choose here
     * The tag is the enum ordinal, matching how every other element is looked up in formBuilder.
     * This holds an ordinal, not a view id. It is reassigned after the picker element is added in
     * setupViews.
     */
    private var approvalPicFormTag: Int = FormTag.approvalPicForm.ordinal

    /**
     * Passed to the remark field through w0 in setupOthersField and used in the counter text, so a
     * remark of 37 characters shows as "37/1000".
     */
    private val maxRemarkLength = 1000

    /**
     * The simple class name. It tags the logs and the analytics pages, and onBackStackChanged
     * compares it with the tag of the top fragment, so that check only matches when this fragment
     * was added with this same tag.
     */
    val logTag: String = javaClass.simpleName

    /**
     * Six fixed floor level choices for the floor picker, each with a code as value and a
     * localized label as displayValue. The list is lazy, so localizedString first runs when
     * configureFloorPicker reads it rather than while the fragment is being built.
     */
    private val heightOptions: List<CategoryItem> by lazy {
        listOf(
                CategoryItem(
                        value = "WHOLE",
                        displayValue = localizedString(R.string.property_list_unit_height_whole),
                ),
                CategoryItem(
                        value = "HIGH",
                        displayValue = localizedString(R.string.property_list_unit_height_high),
                ),
                CategoryItem(
                        value = "MIDDLE",
                        displayValue = localizedString(R.string.property_list_unit_height_middle),
                ),
                CategoryItem(
                        value = "LOW",
                        displayValue = localizedString(R.string.property_list_unit_height_low),
                ),
                CategoryItem(
                        value = "GROUND",
                        displayValue = localizedString(R.string.property_list_unit_height_ground),
                ),
                CategoryItem(
                        value = "UNDERGROUND",
                        displayValue = localizedString(R.string.property_list_unit_height_underground),
                ),
        )
    }

    /**
     * Sets up the second agreement checkbox as a one-item list with the id "checked". It starts
     * hidden, is not editable and stays expanded so its single item is visible once the element is
     * shown.
     */
    private fun setupAgreementCheckbox(coder: ListFormElement2) {
        with(coder) {
            setGravity(Gravity.END)
            setEditable(false)
            setSearchable(false)
            setVisible(false)
            isExpanded = true
            items =
                    listOf(
                            FormCustomeRadioItem(
                                    id = "checked",
                                    title = localizedString(R.string.trans_news_form_want_show),
                            ),
                    )
            onValueChanged.add { value, element ->
                Log.i(logTag, "trans_to_news_agreement_checkbox:" + value)
                // Any value other than "checked", including null after unchecking, hides the
                // provider and remark sections again through setSectionsVisible(false).
                val isShow = value == "checked"
                setSectionsVisible(isShow)
            }
        }
    }

    /**
     * The change listener only logs. Whether a car park value is present is checked later by
     * validateField when validateForm runs.
     */
    private fun setupCarparkPicker(coder: DropDownFormElement) {
        with(coder) {
            setTitle(localizedString(R.string.trans_news_form_carpark))
            setSearchable(true)
            setVisible(true)
            onValueChanged.add { value, element ->
                Log.i(logTag, "carpark: " + value)
            }
        }
    }

    /**
     * The saleable area field takes whole numbers of 1 to 20 characters and starts hidden;
     * configureBuyRentRadio shows it once buy_rent has a value. Each change toggles the label
     * container and revalidates the field, which for saleable_area only checks that it is not
     * empty.
     */
    private fun setupSaleAreaField(coder: FormCustomEditTextElement) {
        with(coder) {
            setTitle(localizedString(R.string.property_salearea))
            setSecondaryText("(${localizedString(R.string.form_please_enter)})")
            setGravity(Gravity.END)
            setEditable(true)
            setClearable(true)
            setVisible(false)
            setMaxLength(20)
            setMinLength(1)
            setType(FormCustomEditTextElement.TYPE.Int)
            setLabelVisible(true)
            setLabelRequired(true)
            setLabel(localizedString(R.string.property_sqf))
            setClearContainer(2)
            setMaxLines(6)
            setTooltip(appLang)
            onValueChanged.add { value, element ->
                val hasValue = value?.length ?: 0 > 0
                setContainerVisible(hasValue)
                validateField(element)
            }
        }
    }

    /**
     * Same setup as the saleable area, without the required label. Its validation in validateField
     * does more than a blank check: it compares this value with the saleable area.
     */
    private fun setupBuildingAreaField(coder: FormCustomEditTextElement) {
        with(coder) {
            setTitle(localizedString(R.string.property_buildingarea))
            setSecondaryText("(${localizedString(R.string.form_please_enter)})")
            setGravity(Gravity.END)
            setEditable(true)
            setClearable(true)
            setVisible(false)
            setMaxLength(20)
            setMinLength(1)
            setType(FormCustomEditTextElement.TYPE.Int)
            setLabel(localizedString(R.string.property_sqf))
            setClearContainer(2)
            setMaxLines(6)
            setTooltip(appLang)
            onValueChanged.add { value, element ->
                val hasValue = value?.length ?: 0 > 0
                setContainerVisible(hasValue)
                validateField(element)
            }
        }
    }

    /**
     * The change listener only logs; the rooms value is checked by validateField during
     * validateForm.
     */
    private fun setupRoomsPicker(coder: DropDownFormElement) {
        with(coder) {
            setTitle(localizedString(R.string.trans_news_form_rooms))
            setSearchable(true)
            setVisible(true)
            onValueChanged.add { value, element ->
                Log.i(logTag, "rooms: " + value)
            }
        }
    }

    /**
     * The rent price field starts hidden and disabled. configureBuyRentRadio shows it only when
     * RENT is chosen and enables it on any choice.
     */
    private fun setupRentalPriceField(coder: FormCustomEditTextElement) {
        with(coder) {
            setTitle(localizedString(R.string.trans_news_form_rental_price))
            setSecondaryText("(${localizedString(R.string.form_please_enter)})")
            setGravity(Gravity.END)
            setEditable(true)
            setClearable(true)
            setVisible(false)
            setMaxLength(20)
            setMinLength(1)
            setEnabled(false)
            setType(FormCustomEditTextElement.TYPE.Int)
            setLabelVisible(true)
            setLabelRequired(true)
            setLabel(localizedString(R.string.property_list_rentprice_unit))
            setClearContainer(2)
            setMaxLines(6)
            setTooltip(appLang)
            onValueChanged.add { value, element ->
                val hasValue = value?.length ?: 0 > 0
                setContainerVisible(hasValue)
                // Marks the field as required again on each change, before validateField checks it
                // for a blank value.
                setRequired(true)
                validateField(element)
            }
        }
    }

    /**
     * Run by the "proceed" button of the large price dialog. Clearing isEditMode first lets
     * validateForm skip that dialog on this pass; the form is only sent when validation and the
     * photo check both pass.
     */
    private fun resumeSubmit(dialog: DialogInterface, which: Int) {
        isEditMode = false
        if (validateForm() && checkApprovalPhotos()) {
            binding.flLoading.setVisibleOrGone(true)
            submitForm()
        }
    }

    /**
     * The cast assumes a FormCustomEditTextElement; any other element type throws a
     * ClassCastException. dialog and which are not used.
     */
    private fun clearElement(element: BaseFormElement<*>, dialog: DialogInterface, which: Int) {
        (element as FormCustomEditTextElement).clear()
    }

    /**
     * Same steps as resumeSubmit: clear isEditMode, validate, check photos, then send.
     */
    private fun retrySubmit(dialog: DialogInterface, which: Int) {
        isEditMode = false
        if (validateForm() && checkApprovalPhotos()) {
            binding.flLoading.setVisibleOrGone(true)
            submitForm()
        }
    }

    private fun resetElement(element: BaseFormElement<*>, dialog: DialogInterface, which: Int) {
        (element as FormCustomEditTextElement).clear()
    }

    /**
     * On ACTION_UP it scrolls so that the position given by u() of the element at
     * approvalPicFormTag, minus one, sits 20 pixels from the top. The popup is posted 100 ms later
     * so the scroll can settle first.
     */
    private fun onFormTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            Log.i(logTag, "showAtView: ACTION_UP")
            // The cast succeeds only because setupViews installs a CustomLinearLayoutManager on
            // this list; any other layout manager makes it throw.
            val manager: LinearLayoutManager = binding.recyclerView.layoutManager as CustomLinearLayoutManager
            manager.scrollToPositionWithOffset(
                    formBuilder.getElement<ImagePickerFormElement>(approvalPicFormTag).u() - 1,
                    20,
            )
            // Wait for the scroll before showing the keyboard and the popup
            Handler(Looper.getMainLooper()).postDelayed({ showAutoTextPopup(view) }, 100L)
        }
        // Returning false leaves the touch unconsumed, so the edit text still gets focus and
        // places its cursor as usual.
        return false
    }

    /**
     * The keyboard is raised only when the view is a ClearableEditText. The popup is shown only
     * when filterItems has at least one entry, so nothing pops up before the first suggestion
     * reply.
     */
    private fun showAutoTextPopup(view: View) {
        val text = view as? ClearableEditText
        if (text != null) {
            showKeyboardFor(text)
        }
        if ((filterItems?.size ?: 0) > 0) {
            autoTextPopup?.showAtView(anchorView, filterItems)
        }
    }

    // Marks the upload of the given uri as done and copies every other state as it is
    private fun markUploadDone(
            statusMap: Map<Uri, String>,
            updatedMap: MutableMap<Uri, String>,
            uri: Uri,
            s: String,
    ) {
        // Only an entry that is both "PROGRESS" and the given uri becomes "DONE". For example, {a:
        // PROGRESS, b: PROGRESS} with uri a gives {a: DONE, b: PROGRESS}, and if a were already
        // "FAIL" it would be copied as "FAIL".
        for ((key, value) in statusMap) {
            if (value == "PROGRESS" && key == uri) {
                updatedMap[key] = "DONE"
                continue
            }
            updatedMap[key] = value
        }
    }

    private fun copyUploadStatus(
            targetMap: MutableMap<Uri, String>,
            sourceMap: Map<Uri, String>,
            uri: Uri,
            s: Int,
    ) {
        // Copies the status of one uri; a uri missing from sourceMap gets an empty string instead
        // of being left out. The Int argument is not used.
        targetMap[uri] = sourceMap[uri] ?: ""
    }

    /**
     * Returns a new lambda on each call; nothing runs until the caller invokes it. The back press
     * callback, the success dialog and the back stack handler each get their own copy.
     */
    private fun createPopAction(): () -> Unit {
            return {
                this.dismissController()
            }
        }

    /**
     * Picks the check by comparing H() with FormTag ordinals and passes either the required
     * message or null to k0. Tags without a case only reach the return step. After the check, a
     * non-null q() yields a pair of u() minus one and the form key, which validateForm collects so
     * it can scroll to the first failing field; otherwise it returns null.
     */
    private fun validateField(element: BaseFormElement<*>): Pair<Int, String>? {
        when (element.H()) {
            // The estate field is judged by selectedFilter, not by its text, so typed text that
            // was never picked from the suggestions fails even when it is not empty.
            FormTag.cat_id.ordinal -> {
                element.k0(
                        if (selectedFilter == null) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.transaction_date.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.saleable_area.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty())
                                getString(R.string.form_required)
                        else null,
                )
            }

            // This case does not touch the build area element itself; it writes to the saleable
            // area element. When either value is blank, the saleable area gets null only if it has
            // text, so an empty saleable area keeps what it had.
            FormTag.build_area.ordinal -> {
                val saleArea =
                        formBuilder.getElement<FormCustomEditTextElement>(
                                FormTag.saleable_area.ordinal,
                        )
                if (element.S().trim().toString().isEmpty() || saleArea.S().trim().toString().isEmpty()) {
                    if (saleArea.S().trim().toString().isNotEmpty()) {
                        saleArea.k0(null)
                    }
                } else {
                    // Text that does not parse counts as 0. For example, build area 500 and
                    // saleable area 600 give 500 < 600, so the saleable area gets the reminder;
                    // build area 700 gives null; and build area "abc" becomes 0, which also gets
                    // the reminder.
                    val buildingArea = stringToIntOrNull(element.S()) ?: 0
                    val saleableArea = stringToIntOrNull(saleArea.S().trim().toString()) ?: 0
                    if (buildingArea < saleableArea) {
                        saleArea.k0(
                                getStringWithFallback(
                                        R.string.property_form_field_reminder,
                                        localizedString(R.string.property_buildingarea),
                                ),
                        )
                    } else {
                        saleArea.k0(null)
                    }
                }
            }

            // The first agreement checkbox passes only when its value is exactly "checked".
            FormTag.hse28_index_used_agreement_checkbox.ordinal -> {
                element.k0(
                        if (element.S() == "checked") {
                            null
                        } else {
                            getString(R.string.form_required)
                        },
                )
            }

            // Either the room text or a unit_no choice is enough: the required message is used
            // only when both are empty.
            FormTag.rooms_at.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty() && formBuilder.getFormElement<SingleSelectFormItem>(FormTag.unit_no.ordinal).S().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.provided_person.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.provided_person_title.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.floor.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.sold_price.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.rent_price.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.rooms.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.carpark.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            FormTag.buy_rent.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
                            getString(R.string.form_required)
                        } else {
                            null
                        },
                )
            }

            else -> {}
        }
        // The result depends on q() after the check above. validateForm only keeps the first pair,
        // so the order of elements decides which field the list scrolls to.
        return if (element.q() != null) {
            Pair(element.u() - 1, getFormKey(element.H()))
        } else {
            null
        }
    }

    var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * Builds a second element list by hand. Each element gets the next value of index as its id,
     * gaps in the tag range are filled with hidden placeholder headers, and the list is attached
     * to the recycler before the toolbar, the back stack listener, the scroll listener and the
     * form reload are set up.
     */
    private fun setupViews() {
        // Checkbox indent is one twelfth of the screen width, truncated; a 1080 pixel wide screen
        // gives 90.
        val checkBoxSize = (Utils.getScreenWidth(requireActivity()) / 12.0).toInt()

        // Running id counter. Each element takes index++, so ids follow the order of creation, and
        // the placeholder headers made in the loop below continue the count after the last real
        // element.
        var index = 0
        formBuilder = FormBuilder(
            requireContext(), null, binding!!.newsFormRecycler,
            true
        )

        // region CheckBox
        val hse28_index_used_agreement_checkbox =
            context.prepareWithCompletion(context, this, requestCode = index++) {
                paddingLeft = checkBoxSize
                setTintResId(hk.com.squarefoot.app.R.color.black)
                styles = listOf(
                    View.TEXT_ALIGNMENT_TEXT_START,
                    R.color.link_text_black_title_color, loginAgreementController,
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.label_read_and_agree,
                        appLang
                    ),
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.consent_bar_hse28_site,
                        appLang
                    ),
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.consent_bar_alex_site,
                        appLang
                    ),
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.consent_bar_spnmglmt_site,
                        appLang
                    )
                )
            }
        formBuilder.addElement(
            FormTag.hse28_index_used_agreement_checkbox.value,
            hse28_index_used_agreement_checkbox
        )

        val trans_to_news_agreement_checkbox =
            context.prepareWithCompletion(context, this, requestCode = index++) {
                paddingLeft = checkBoxSize
                setTintResId(hk.com.squarefoot.app.R.color.black)
                styles = listOf(
                    View.TEXT_ALIGNMENT_TEXT_START,
                    R.color.link_text_black_title_color, loginAgreementController,
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.label_read_and_agree,
                        appLang
                    ),
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.trans_news_form_notice49,
                        appLang
                    )
                )
            }
        formBuilder.addElement(
            FormTag.trans_to_news_agreement_checkbox.value,
            trans_to_news_agreement_checkbox
        )
        // endregion CheckBox

        // region Transaction Info Form
        val transNewsCriteria = FormSectionHeader(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.trans_news_form_one_for_main, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.transNewsCriteria.value, transNewsCriteria)

        // IMAGE PICKER FORM
        val approvalPicFormHeader = FormSectionHeader(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.furniture_news_form_image,
                    appLang
                )
            )
        )
        formBuilder.addElement(FormTag.approvalPicFormHeader.value, approvalPicFormHeader)

        val approvalPicForm = ImagePickerFormElement(
            id = index++,
            maxSelection = 8,
            title = null,
            titleId = null
        )
        formBuilder.addElement(FormTag.approvalPicForm.value, approvalPicForm)
        // END OF IMAGE PICKER FORM
        approvalPicFormTag = FormTag.approvalPicForm.ordinal

        val transaction_date = TextViewFormField(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_input_trans_date, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.transaction_date.value, transaction_date)

        val cat_id = DropdownFormElement(id = index++, titleId = null, title = buildRequiredTitle(
            this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_input_category, appLang
            )
        ))
        formBuilder.addElement(FormTag.cat_id.value, cat_id)

        val state_id = DropdownFormElement(id = index++, titleId = null, title = buildRequiredTitle(
            this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_district, appLang
            )
        )   )
        formBuilder.addElement(FormTag.state_id.value, state_id)

        val block_no = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_block, appLang
                )
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
        )
        formBuilder.addElement(FormTag.block_no.value, block_no)

        val building_block = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_buildings, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.building_block.value, building_block)

        val floor_no = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_floor, appLang
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
        )
        formBuilder.addElement(FormTag.floor_no.value, floor_no)

        val unit_no = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_unit, appLang
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
        )
        formBuilder.addElement(FormTag.unit_no.value, unit_no)

        val rooms_at = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.compose_house_room_tab, appLang
            ),
            isNumberOnly = true
        )
        formBuilder.addElement(FormTag.rooms_at.value, rooms_at)

        val buy_rent = TextViewFormField(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_buy_rent, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.buy_rent.value, buy_rent)

        val sold_price = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_sold_price, appLang
                )
            ),
            isNumberOnly = false,
            currencyPrefix = SingleLanguageStorage.getCurrencySymbol(requireContext()),
            applyCurrencyFormatting = true,
            maxIntegerDigits = 10
        )
        formBuilder.addElement(FormTag.sold_price.value, sold_price)

        val rent_price = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_rent_listing_price, appLang
                )
            ),
            isNumberOnly = false,
            currencyPrefix = SingleLanguageStorage.getCurrencySymbol(requireContext()),
            applyCurrencyFormatting = true,
            maxIntegerDigits = 10
        )
        formBuilder.addElement(FormTag.rent_price.value, rent_price)

        val saleable_area = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_saleable_area, appLang
                ) + " (sq.ft)"
            ),
            isNumberOnly = false,
            applyCurrencyFormatting = true,
            maxIntegerDigits = 7
        )
        formBuilder.addElement(FormTag.saleable_area.value, saleable_area)

        val build_area = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.compose_house_gross_area, appLang
            ) + " (sq.ft)",
            isNumberOnly = false,
            applyCurrencyFormatting = true,
            maxIntegerDigits = 7
        )
        formBuilder.addElement(FormTag.build_area.value, build_area)

        val rooms = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_list_room, appLang
                )
            ),
            isNumberOnly = true
        )
        formBuilder.addElement(FormTag.rooms.value, rooms)

        val carpark = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_carpark, appLang
                )
            ),
            isNumberOnly = true
        )
        formBuilder.addElement(FormTag.carpark.value, carpark)
        // endregion Transaction Info Form

        // region Other Info
        val providedHeader = FormSectionHeader(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.trans_news_form_3_partner_provided, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.providedHeader.value, providedHeader)

        val provided_person = FormCustomEditTextElement(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.trans_news_provided_person, appLang
                )
            ),
            requestedDropdownWidgetType = Widget_Type.autotext
        )
        formBuilder.addElement(FormTag.provided_person.value, provided_person)

        val provided_person_title = FormCustomEditTextElement(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.trans_news_provided_person_title, appLang
                )
            ), isNumberOnly = false
        )
        formBuilder.addElement(FormTag.provided_person_title.value, provided_person_title)

        val branch = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.common_branch, appLang
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
            dropdownFormData = listOf()
        )
        formBuilder.addElement(FormTag.branch.value, branch)

        val view = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.trans_news_view, appLang
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
            dropdownFormData = listOf()
        )
        formBuilder.addElement(FormTag.view.value, view)

        val remarkHeader = FormSectionHeader(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_remarks, appLang
            )
        )
        formBuilder.addElement(FormTag.remarkHeader.value, remarkHeader)

        val remark = FormMultiLineEditTextElement(
            id = index++,
            value = "",
            maxCharCount = 200,
        )
        formBuilder.addElement(FormTag.remark.value, remark)

        val remarkCounter = FormTextViewElement(
            id = index++,
            value = remark.maxCharCount.toString(),
            hint = null,
            isSingleLine = true
        )
        // Each character count change makes the counter visible, shows the number the listener
        // passes and asks formAdapter to redraw only that counter element.
        remark.setCharCountListener { remaining ->
            remarkCounter.visible(true)
            remarkCounter.setValue(remaining.toString())
            formAdapter.notifyElementChanged(remarkCounter)
        }
        formBuilder.addElement(FormTag.remarkCounter.value, remarkCounter)

        // endregion Other Info

        val formElement = mutableListOf<BaseFormElement<*>>()
        // For each tag from 0 to lastIndex() it takes the element whose tag equals the index, or
        // else a placeholder header. The resulting list therefore has one entry per index with no
        // gaps, which keeps list positions in step with tags.
        for (i in 0..formBuilder.lastIndex()) {
            formBuilder.elements.firstOrNull { it.tag == i }?.let {
                formElement.add(it)
            } ?: kotlin.run {
                val dumpElement = FormSectionHeader(index++, "")
                // Placeholders start hidden; the when below shows some of them and gives others a
                // text.
                dumpElement.containerVisible = false
                when (i) {
                    FormTag.trans_to_news_agreement_checkbox.ordinal -> {
                        val text = this@AddDradaLioFormViewController.getStringWithFallback(
                            hk.com.squarefoot.app.R.string.trans_news_agreement_message, appLang
                        )
                        dumpElement.setValue(text)
                        dumpElement.setTextColor(requireContext().getColor(hk.com.squarefoot.app.R.color.red))
                        dumpElement.containerVisible = true
                    }

                    FormTag.approvalPicFormHeader.ordinal -> {
                        val text = this@AddDradaLioFormViewController.getStringWithFallback(
                            hk.com.squarefoot.app.R.string.form_based_on_general_picture, appLang
                        )
                        dumpElement.setValue(text)
                    }

                    // For the date tag the text goes to the element that formBuilder.getElement(i)
                    // returns, not to the placeholder, which stays hidden.
                    FormTag.transaction_date.ordinal -> {
                        val text = SingleLanguageStorage.getDateFormate(requireContext())
                        val dateElement = formBuilder.getElement(i) as TextViewFormField
                        dateElement.setValue(text)
                    }

                    FormTag.rooms_at.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.providedHeader.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.provided_person.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.provided_person_title.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.view.ordinal -> {
                        dumpElement.containerVisible = true

                    }

                    FormTag.remarkHeader.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.remark.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.remarkCounter.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.hse28_index_used_agreement_checkbox.ordinal -> {
                        val text = this@AddDradaLioFormViewController.getStringWithFallback(
                            hk.com.squarefoot.app.R.string.text_agreement_copy_right_alex
                        )
                        dumpElement.setValue(text)
                    }
                }
                formElement.add(dumpElement)
            }
        }

        loadingFrame = binding!!.flLoading
        recyclerView = binding!!.newsFormRecycler
        recyclerView?.setupWithFormBuilder(formBuilder, formElement)
        // Runs after the list is attached so the provider and remark elements exist; they stay
        // hidden until the second agreement checkbox is checked.
        setSectionsVisible(false)

        binding.toolbar.tvToolBarTitle.text = getLocalizedString(R.string.member_provide_trans_news_add)

        val toolbarSubtitle = binding.toolbar.tvToolBarSubTitle
        // An empty string is passed, so the subtitle is hidden.
        toolbarSubtitle.setTextOrHide("")
        // ThrottledClickListener drops quick repeat taps, so one tap runs the completion callback
        // once.
        binding.toolbar.btnToolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getCompletionCallback(this@AddDradaLioFormViewController).invoke()
            }
        })

        val helpButton = binding.toolbar.btnToolBarAction
        helpButton.visibility = View.VISIBLE
        helpButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The action button only does something when both isReadOnly and canSubmit return
                // true for this fragment.
                if (isReadOnly(this@AddDradaLioFormViewController) && canSubmit(this@AddDradaLioFormViewController)) {
                    getNewsItem(this@AddDradaLioFormViewController).flLoading.setVisibleOrGone(true)
                    refreshPanel(this@AddDradaLioFormViewController)
                }
            }
        })

        attachments = listOf(
            SelectableItem(Property_Key.BuyRent.BUY.tag, getString(R.string.trans_news_form_sold), false),
            SelectableItem(Property_Key.BuyRent.RENT.tag, getString(R.string.trans_news_form_rental), false)
        )

        ActionRunner().execute(createPopAction())

        // Kept in a field so onDestroyView can remove the same listener instance. It is only
        // registered while the fragment is added, because parentFragmentManager throws otherwise.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            onBackStackChanged(this)
        }
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        }
        binding.recyclerView.apply {
            layoutManager = CustomLinearLayoutManager(requireContext())
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Horizontal only moves (dy == 0) are ignored. Any vertical scroll clears
                    // focus and hides the keyboard, so an open edit text does not stay focused
                    // while its row scrolls off screen.
                    if (dy != 0) {
                        val fragment = this@AddDradaLioFormViewController
                        fragment.requireView().clearFocus()
                        fragment.hideKeyboardForFragment()
                        try {
                            val cl = recyclerView.layoutManager as CustomLinearLayoutManager
                            val visibleItemCount = cl.itemCount
                            val lastVisibleItem = cl.findLastVisibleItemPosition()
                            // Haptic feedback when the list reaches its top or bottom
                            if ((cl.findFirstVisibleItemPosition() == 0 || lastVisibleItem + 1 == visibleItemCount) && fragment.isAdded) {
                                fragment.requireView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                            }
                        } catch (e: Exception) {
                            // A failure here, such as a different layout manager making the cast
                            // fail, is reported instead of crashing the scroll.
                            ErrorReporter.getInstance().recordException(e)
                        }
                    }
                }
            })
        }

        // Runs on the main dispatcher, so the form reload and the date text update both touch
        // views on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            reloadForm(this@AddDradaLioFormViewController)
            withContext(Dispatchers.Main) {
                TransactionDateTextUpdater(this@AddDradaLioFormViewController).setCurrentTimeTextToAllTextFieldFound()
            }
        }
    }

    /**
     * The returned lambda checks isAdded when it runs, not when it is made, so a retry tapped
     * after the fragment has left does nothing.
     */
    private fun createRedirectAction(redirectTo: AppNavigation): () -> Unit = {
        if (isAdded) {
            val fragmentManager = parentFragmentManager
            redirectTo.navigateToPage(R.id.fl_container, fragmentManager, delegate = this@AddDradaLioFormViewController)
        }
    }

    var hasBlockFlag = false
    private val logTag35 = AddDradaLioFormViewController::class.java.simpleName
    /**
     * Throws a NullPointerException when read before onCreateView has set _binding.
     */
    val binding get() = _binding!!

    /**
     * The JvmName keeps this method from clashing with the JVM getter of the binding property.
     * checkNotNull is reached only after the getter has already unwrapped _binding.
     */
    @JvmName("checkedBinding")
    fun getBinding(): FragmentAddDradaLioFormViewControllerBinding {
        checkNotNull(binding)
        return binding!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppUtils.hideKeyboardForFragment(this)
    }

    /**
     * Returns the "adId" argument, null when the bundle lacks that key, and an empty string when
     * there is no bundle at all.
     */
    @JvmName("adIdArgument")
    fun getAdId(): String? {
        arguments?.let {
            return it.getString("adId")
        }
        return ""
    }

    // Numbers the selected approval photos that have been uploaded, in selection order
    private fun updateUploadedPhotoOrder() {
        // A LinkedHashMap keeps insertion order, so the map handed over lists the photos in the
        // order they were numbered.
        val orderedUploads = LinkedHashMap<Uri, Int>()
        val selectedPhotos = (formBuilder.getFormElement(approvalPicFormTag) as ImagePickerFormElement).imageCounts
        val uploadedPhotos = (formBuilder.getFormElement(approvalPicFormTag) as ImagePickerFormElement).imageUrls
        var order = 1
        // Walks the selection in its own iteration order and numbers each uri that also has an
        // uploaded url. For example, selection {a, b, c} with uploads {c, a} gives a = 1 and c =
        // 2; b, not yet uploaded, gets no number.
        selectedPhotos.forEach { selectedUri, _ ->
            uploadedPhotos.forEach { uploadedUri, _ ->
                if (uploadedUri == selectedUri) {
                    orderedUploads[selectedUri] = order++
                }
            }
        }
        (formBuilder.getFormElement(approvalPicFormTag) as ImagePickerFormElement).onImageCountChanged?.invoke()
        (formBuilder.getFormElement(approvalPicFormTag) as ImagePickerFormElement).imageOrders = orderedUploads.toMutableMap()
    }

    /**
     * Creates the builder through FormBuilderFactory with a value change listener. Each build call
     * in the block ties one element to a FormTag ordinal and hands it to a setup helper, followed
     * by untagged text views and the submit and reset buttons.
     */
    fun setupFormBuilder() {
        formBuilder = FormBuilderFactory.createFormBuilder(getBinding().rvAddTransNewsForm, DradaLioValueChangedListener(), true) {
            //Criteria of Transaction News Information (i.e. using HSE28 Index) (1 checkbox + 1 label)
            FormElementBinder.buildSpannableElement(it, FormTag.transNewsCriteria.ordinal) { element ->
                element.Y(ContextCompat.getColor(requireContext(), R.color.color_superLightLightGreen_blue))
                element.B0(ContextCompat.getColor(requireContext(), R.color.color_teal))
                element.z0(AppUtils.getStringWithFallback(this@AddDradaLioFormViewController, R.string.trans_news_form_criteria))
                element.e0(true)
                element.showAsterisk = false
                element.T().add { newValue, _ ->
                    Log.i(logTag35, "transNewsCriteria: $newValue")
                }
            }
            FormElementBinder.buildListElement(it, FormTag.hse28_index_used_agreement_checkbox.ordinal) { element ->
                element.i0(Gravity.END)
                element.f0(false)
                element.e0(false)
                element.Z(false)
                element.isExpanded = true
                element.j0(false)
                element.E0("checked")
                element.items = mutableListOf(FormCustomeRadioItem("checked", title = AppUtils.getStringWithFallback(this@AddDradaLioFormViewController, R.string.trans_news_form_provide_for_index), isChecked = false))
                element.T().add { newValue, _ -> Log.i(logTag35, "hse28_index_used_agreement_checkbox:$newValue") }
            }

            //Criteria of Transaction News Information + Criteria of Transaction News Information (i.e. using HSE28 Index)
            FormElementBinder.buildListElement(it, FormTag.trans_to_news_agreement_checkbox.ordinal) { element ->
                setupAgreementCheckbox(element)
            }

            //借住-上載交易出計/租告單照片
            FormElementBinder.buildTextViewElement(it, FormTag.approvalPicFormHeader.ordinal) { element ->
                setupApprovalHeader(this@AddDradaLioFormViewController, element)
            }
            FormElementBinder.buildImagePickerElement(it, FormTag.approvalPicForm.ordinal) { element ->
                setupPhotoPicker(this@AddDradaLioFormViewController, element)
            }

            //借住-屋苑
            FormElementBinder.buildEditTextElement(it, FormTag.cat_id.ordinal) { element -> configureEstateField(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.buildSingleSelectElement(it, FormTag.state_id.ordinal) { element -> configureEstateBlockPicker(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.buildSingleSelectElement(it, FormTag.block_no.ordinal) { element -> configureBlockDropDown(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.buildEditTextElement(it, FormTag.building_block.ordinal) { element -> configureBlockField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.buildSingleSelectElement(it, FormTag.floor_no.ordinal) { element -> configureFloorNoPicker(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.buildSingleSelectElement(it, FormTag.floor.ordinal) { element -> configureFloorPicker(this@AddDradaLioFormViewController, element) }
            FormElementBinder.buildSingleSelectElement(it, FormTag.unit_no.ordinal) { element -> configureUnitPicker(this@AddDradaLioFormViewController, element) }
            FormElementBinder.buildEditTextElement(it, FormTag.rooms_at.ordinal) { element -> configureUnitField(this@AddDradaLioFormViewController, element) }
            FormBuilderFactory.buildDateElement(it, FormTag.transaction_date.ordinal) { element -> configureTransactionDateField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.buildDropdownElement(it, FormTag.buy_rent.ordinal) { element -> configureBuyRentRadio(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.buildEditTextElement(it, FormTag.sold_price.ordinal) { element -> configureSoldPriceField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.buildEditTextElement(it, FormTag.rent_price.ordinal) { element -> setupRentalPriceField(element) }
            FormElementBinder.buildEditTextElement(it, FormTag.saleable_area.ordinal) { element -> setupSaleAreaField(element) }
            FormElementBinder.buildEditTextElement(it, FormTag.build_area.ordinal) { element -> setupBuildingAreaField(element) }
            FormElementBinder.buildSingleSelectElement(it, FormTag.rooms.ordinal) { element -> setupRoomsPicker(element) }
            FormElementBinder.buildSingleSelectElement(it, FormTag.carpark.ordinal) { element -> setupCarparkPicker(element) }
            FormElementBinder.buildEditTextElement(it, FormTag.view.ordinal) { element -> configureViewField(this@AddDradaLioFormViewController, element) }

            //其他
            FormElementBinder.buildTextViewElement(it, FormTag.remarkHeader.ordinal) { element -> setupOthersHeader(this@AddDradaLioFormViewController, element) }
            FormBuilderFactory.buildTextAreaElement(it, FormTag.remark.ordinal) { element -> setupOthersField(this@AddDradaLioFormViewController, it, element) }
            FormBuilderFactory.buildTextViewElement(it, FormTag.remarkCounter.ordinal) { element -> setupRemarkCounter(this@AddDradaLioFormViewController, element) }

            //提供者資料
            FormElementBinder.buildTextViewElement(it, FormTag.providedHeader.ordinal) { element -> setupProviderHeader(this@AddDradaLioFormViewController, element) }
            FormElementBinder.buildEditTextElement(it, FormTag.provided_person.ordinal) { element -> setupAgencyField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.buildEditTextElement(it, FormTag.provided_person_title.ordinal) { element -> setupAgencyTitleField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.buildEditTextElement(it, FormTag.branch.ordinal) { element -> setupBranchField(this@AddDradaLioFormViewController, element) }


            //Submit Button
            FormElementBinder.buildTextViewElement(it) { element ->
                setupPlainHeader(element)
            }
            FormBuilderFactory.buildButton(it) { element ->
                setupSubmitButton(this@AddDradaLioFormViewController, element)
            }
            FormBuilderFactory.buildButton(it) { element ->
                setupResetButton(this@AddDradaLioFormViewController, element)
            }
            FormElementBinder.buildTextViewElement(it) { element -> hideRequiredMarkFirst(element) }
            FormElementBinder.buildTextViewElement(it) { element -> hideRequiredMarkSecond(element) }
            FormElementBinder.buildTextViewElement(it) { element -> hideRequiredMarkThird(element) }
            FormElementBinder.buildTextViewElement(it) { element -> hideRequiredMarkFourth(element) }
            FormElementBinder.buildTextViewElement(it) { element -> hideRequiredMarkFifth(element) }
        }
        // Custom binders are registered after the builder exists, since each binder is constructed
        // with a reference to it.
        formBuilder.registerCustomViewBinder(BlockFormBuilder(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).binder)
        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(CategoryFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).renderer)
        formBuilder.registerCustomViewBinder(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(AreaFormSection(requireContext(), formBuilder, null).binder)
        formBuilder.registerCustomViewBinder(DialogPickerElement(requireContext(), formBuilder, null).renderer)
    }

    /**
     * Up to four images, several at a time, and deletion allowed. Any value change of the element
     * opens the picker through openPhotoPicker.
     */
    private fun setupPhotoPicker(controller: AddDradaLioFormViewController, element: ImagePickerFormElement) {
        element.e0(false)
        element.Z(false)
        element.allowDelete = true
        element.singleChoice = false
        element.maxImages = 4
        element.T().add { newValue, e -> openPhotoPicker(controller, element, newValue, e) }
    }

    /**
     * Hides the keyboard, then opens a PickerFragment with this fragment as delegate, so the
     * result arrives in didSelectPic or didSelectCaneclPic.
     */
    private fun openPhotoPicker(controller: AddDradaLioFormViewController, picker: ImagePickerFormElement,
                                newValue: String?, element: BaseFormElement<String>) {
        AppUtils.hideKeyboardForFragment(controller)
        val pickerFragment = PickerFragment()
        pickerFragment.setDelegate(controller)
        pickerFragment.setMultiSelect(false)
        pickerFragment.setMaxSelection(picker.maxImages)
        val selectedPhotos = picker.imageCountProvider?.invoke()
        // The !! throws when imageCountProvider is null or returns null.
        pickerFragment.setSelectedItems(selectedPhotos!!)
        picker.onImageCountChanged?.invoke()
        // Records which element opened the picker, so the upload callbacks update that element.
        controller.approvalPicFormTag = element.H()
        AppUtils.showFragment(R.id.fl_container, pickerFragment, controller.parentFragmentManager)
    }

    /**
     * The submit button runs onSubmitClick, which sends the form only after validation and the
     * photo check pass.
     */
    private fun setupSubmitButton(controller: AddDradaLioFormViewController, element: FormButtonElement) {
        element.E0(controller.getString(R.string.common_submit))
        element.F0(ContextCompat.getColor(controller.requireContext(), R.color.colorWhite))
        element.Y(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
        element.e0(false)
        element.T().add { newValue, e -> controller.onSubmitClick(newValue, e) }
    }

    private fun setupResetButton(controller: AddDradaLioFormViewController, element: FormButtonElement) {
        element.E0(controller.requireContext().getString(R.string.common_submit_reset))
        element.F0(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
        element.T().add { newValue, e -> controller.onResetClick(newValue, e) }
    }

    private fun hideRequiredMarkFirst(element: FormHeaderElement) {
        element.e0(false)
    }

    private fun hideRequiredMarkFifth(element: FormHeaderElement) {
        element.e0(false)
    }

    private fun hideRequiredMarkFourth(element: FormHeaderElement) {
        element.e0(false)
    }

    private fun hideRequiredMarkThird(element: FormHeaderElement) {
        element.e0(false)
    }

    private fun hideRequiredMarkSecond(element: FormHeaderElement) {
        element.e0(false)
    }

    private fun onResetClick(newValue: String?, element: BaseFormElement<String>) {

    }

    private fun onSubmitClick(newValue: String?, element: BaseFormElement<String>) {
        // flLoading is shown only after both checks pass; submitForm then sets it visible as well.
        if (validateForm() && checkApprovalPhotos()) {
            AppUtils.setVisibleOrGone(getBinding().flLoading, true)
            submitForm()
        }
    }

    /**
     * Reads the visibility of flLoading directly, so it reflects whatever method last changed it.
     */
    val isLoading: Boolean
        get() = getBinding().flLoading.visibility == View.VISIBLE

    fun showLoading() {
    }

    fun hideLoading() {
    }

    @JvmName("loadingFrameView")
    fun getLoadingFrame(): FrameLayout? = getBinding().flLoading

    fun onMemberLoginSuccess() {

    }

    fun onAutoTextPopupSuccess(result: List<String>?) {
    }

    val categoryItems: List<CategoryItem> by lazy { emptyList<CategoryItem>() }

    /**
     * Sends formData exactly as the last validateForm built it. The action is always
     * submit_transaction_news.
     */
    private fun submitForm() {
        binding.flLoading.isVisible = true
        formDataModel?.submitForm(DradaLioFormDataModel.ACTION.submit_transaction_news, formData)
    }

    /**
     * Rebuilds formData from the visible elements, validating each on the way, then checks the
     * approval photos. It returns false and shows a dialog when any field fails, and it returns
     * false with its own dialog when the photos are not ready.
     */
    private fun validateForm(): Boolean {
        var isValidForm = true
        val scrollToRequireElement = arrayListOf<Int>()

        formData.clear()
        formData.add(Pair("form_version", "2"))
        formBuilder.elements.forEach {
            // Hidden elements are neither validated nor sent. For example, with BUY chosen the
            // rent price field is hidden, so its value is left out even when it holds text.
            val isValidField = if (it.tag > -1 && it.visible) {
                // VALIDATE TO SHOW ERROR.
                val requireElement = this.validateField(it)
                if (requireElement != null)
                    scrollToRequireElement.add(requireElement.first)
                // Key -> Value
                if (it.error != null) {
                    false
                } else {
                    // Tags whose FormTag value is empty, such as the headers, give an empty key
                    // and are skipped.
                    val f_key = getFormKey(it.tag)
                    if (f_key.isNotEmpty() && it.visible) {
                        Log.i(logTag, "To formData -> form_key:$f_key  value:" + it.value)
                        when (it.tag) {
                            /** CASE - CATEGORY **/
                            FormTag.cat_id.ordinal -> {
                                // The estate is sent as the id of the picked suggestion, not as
                                // the text in the field.
                                if (selectedFilter != null) {
                                    formData.add(Pair(f_key, selectedFilter?.id ?: ""))
                                } else {
                                    // A category must be selected
                                    isValidForm = false
                                }
                            }

                            FormTag.transaction_date.ordinal -> {
                                formData.add(Pair(f_key, it.valueAsString))
                            }
                            /** CASE - COMBINED FIELD **/
                            FormTag.state_id.ordinal,
                            FormTag.block_no.ordinal,
                            FormTag.building_block.ordinal,
                            FormTag.floor_no.ordinal,
                            FormTag.floor.ordinal,
                            FormTag.unit_no.ordinal,
                            FormTag.rooms_at.ordinal,
                            FormTag.buy_rent.ordinal,
                            FormTag.rent_price.ordinal,
                            FormTag.saleable_area.ordinal,
                            FormTag.build_area.ordinal,
                            FormTag.rooms.ordinal,
                            FormTag.carpark.ordinal,
                            FormTag.provided_person.ordinal,
                            FormTag.provided_person_title.ordinal,
                            FormTag.branch.ordinal,
                            FormTag.view.ordinal,
                            FormTag.remark.ordinal -> {
                                formData.add(Pair(f_key, it.valueAsString))
                            }
                            FormTag.sold_price.ordinal -> {
                                Log.i(logTag, "FormElement - " + (it.valueAsString))
                                // A very large price asks the user to confirm before submitting
                                if (appLang == APP_LANG.English.app_lang) {
                                    val t = it as FormCustomEditTextElement
                                    val hi = t.formattedValue.parseDoubleOrNull()
                                    try {
                                        val hundredMillions = if (hi != null) (hi / 100000000).toInt() else 0
                                        if (hundredMillions > 0 && isEditMode) {
                                            val confirmDialog = AlertDialog.Builder(requireContext()).create()
                                            val millions = hi?.let { price -> price / 1000000 }
                                            confirmDialog.setTitle(
                                                getFormattedStringWithArg(
                                                    R.string.common_selling_price,
                                                    millions.toString()
                                                )
                                            )
                                            confirmDialog.setMessage(getFormattedString(R.string.common_confirm_proceed))
                                            confirmDialog.setButton(
                                                DialogInterface.BUTTON_POSITIVE,
                                                getFormattedString(R.string.common_proceed),
                                                { dialog, which ->
                                                    onFullSoldPriceProceed(this, dialog, which)
                                                })
                                            confirmDialog.setButton(
                                                DialogInterface.BUTTON_NEGATIVE,
                                                getFormattedString(R.string.common_cancel),
                                                { dialog, which ->
                                                    onFullSoldPriceCancel(it, dialog, which)
                                                })
                                            confirmDialog.show()
                                            // Stops this submit; the dialog's proceed button runs
                                            // resumeSubmit, which validates again with isEditMode
                                            // off.
                                            isValidForm = false
                                        }
                                    } catch (e: NumberFormatException) {
                                        Log.e(logTag, "NumberFormatException - " + e.message)
                                    }
                                    // A price that does not parse sends an empty string.
                                    formData.add(Pair(f_key, hi?.let { price -> (price / 10000).toPlainNumberString() } ?: ""))
                                } else {
                                    // Here the price is divided by 10000 and passed to toSafeInt;
                                    // when that count is above 0 and isEditMode is true, the
                                    // confirm dialog appears, its title showing the divided value,
                                    // for example "5.0" for 50,000.
                                    try {
                                        val t = it as FormCustomEditTextElement
                                        val ko = t.formattedValue.parseDoubleOrNull()
                                        val tenThousands = ko?.let { price -> (price / 10000).toSafeInt() } ?: 0
                                        if (tenThousands > 0 && isEditMode) {
                                            val confirmDialog = AlertDialog.Builder(requireContext()).create()
                                            val price = ko?.let { value -> value / 10000 }
                                            confirmDialog.setTitle(
                                                getFormattedStringWithArg(
                                                    R.string.common_selling_price,
                                                    price.toString()
                                                )
                                            )
                                            confirmDialog.setMessage(getFormattedString(R.string.common_confirm_proceed))
                                            confirmDialog.setButton(
                                                DialogInterface.BUTTON_POSITIVE,
                                                getFormattedString(R.string.common_proceed),
                                                { dialog, which ->
                                                    onSoldPriceProceed(this, dialog, which)
                                                })
                                            confirmDialog.setButton(
                                                DialogInterface.BUTTON_NEGATIVE,
                                                getFormattedString(R.string.common_cancel),
                                                { dialog, which ->
                                                    onSoldPriceCancel(it, dialog, which)
                                                })
                                            confirmDialog.show()
                                            isValidForm = false
                                        }
                                    } catch (e: NumberFormatException) {
                                        Log.e(logTag, "NumberFormatException - " + e.message)
                                    }
                                    val t = it as FormCustomEditTextElement
                                    val ho2 = t.formattedValue
                                    // In this branch the formatted text is sent unchanged, not
                                    // divided.
                                    formData.add(Pair(f_key, ho2))
                                }
                            }
                            // Each checkbox is sent as "on" when its value is "checked" and "off"
                            // otherwise.
                            FormTag.hse28_index_used_agreement_checkbox.ordinal -> {
                                if (it.valueAsString == "checked")
                                    formData.add(Pair(f_key, "on"))
                                else
                                    formData.add(Pair(f_key, "off"))
                            }

                            FormTag.trans_to_news_agreement_checkbox.ordinal -> {
                                if (it.valueAsString == "checked")
                                    formData.add(Pair(f_key, "on"))
                                else
                                    formData.add(Pair(f_key, "off"))
                            }
                        }
                    }
                    true
                }
            } else
                true
            // Once one field fails, isValidForm stays false for the rest of the loop, but later
            // fields are still validated and still added to formData.
            isValidForm = isValidForm && isValidField
        }


        // Photos are checked only after every field has passed.
        if (isValidForm) {
            try {
                val element = formBuilder.getFormElement(FormTag.approvalPicForm.ordinal) as ImagePickerFormElement

                // Check result
                val result = checkApprovalPhotos()

                // A failed photo check returns at once, without the invalid form dialog, because
                // checkApprovalPhotos has already shown its own.
                if (!result) {
                    return false
                } else {
                    // Check the size
                    if (element.selectedPhotos.size == 0) {
                        // A missing photo only blocks the form when approvalPic.required is
                        // exactly 1; a null config or any other value lets it pass.
                        val visible =
                            approvalPicConfig?.approvalPic?.required?.let {
                                it == 1
                            } ?: false
                        if (visible) {
                            isValidForm = false
                            binding.newsFormRecycler.smoothScrollToPosition(element.position - 1)

                            // Show a message
                            showActivityDialog(
                                context,
                                message = getFormattedStringWithRes(
                                    R.string.common_please_upload,
                                    R.string.trans_news_form_approval_pic_form_desc
                                ),
                                positiveText = resources.getString(R.string.common_confirm)
                            )
                        }
                    } else {
                        // With photos selected, their JSON is added under "approvalPicForm"; a
                        // null result from toUploadedImageJson leaves the key out.
                        val json = toUploadedImageJson(FormTag.approvalPicForm)
                        if (json != null) {
                            // --  Photo Key
                            val pair = "approvalPicForm" to json
                            formData.add(pair)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(logTag, "Klaxon error - $e")
            }


            Log.i(logTag, "isValidForm - $isValidForm  formData:" + formData.buildQueryString())
        } else {
            // Scroll to first invalid element
            Log.i(logTag, "scrollToRequireElement - " + scrollToRequireElement.firstOrNull().toString())
            // Scrolls to the first position collected from validateField, or to 0 when none was
            // collected.
            binding.newsFormRecycler.smoothScrollToPosition(scrollToRequireElement.firstOrNull() ?: 0)
            showActivityDialog(
                context,
                context?.getString(R.string.form_invalid_msg),
                positiveText = context?.getString(R.string.common_confirm)
            )
        }


        return isValidForm

    }

    /**
     * Returns true only when no photo is still "PROGRESS" and none of the remaining selected
     * photos is "FAIL". A photo still uploading gives a "not ready" dialog; a failed one gives a
     * dialog whose confirm button retries the failed uploads.
     */
    fun checkApprovalPhotos(): Boolean {
        val element = formBuilder.getFormElement(FormTag.approvalPicForm.ordinal) as ImagePickerFormElement
        var result = false
        val uploadedSummary = element.uploadStatus
        val uploadErrorPhotos = uploadedSummary.filter { (_, v) ->
            v == "PROGRESS"
        }


        if (uploadErrorPhotos.isEmpty()) {
            val originalPhotos = element.selectedPhotos
            val extraPhotos = element.deletedPhotos
            // Removes the deleted photos from element.selectedPhotos itself, because
            // mergeSelectedAndDeleted returns the same map it was given.
            val merge = mergeSelectedAndDeleted(originalPhotos, extraPhotos)
            // This result is a new local that hides the outer one; the outer result stays false,
            // so reaching the end always scrolls to the picker and returns false.
            val result = !merge.any { (k, _) ->
                element.uploadStatus[k] == "FAIL"
            }

            if (result) {
                return true
            } else {
                val title = getFormattedString(R.string.photoPicker_upload_part_error)
                val errorDialog = AlertDialog.Builder(requireContext()).create()
                errorDialog.setTitle(title)
                errorDialog.setIcon(R.drawable.upload_to_cloud)
                errorDialog.setMessage(getFormattedString(R.string.furniture_form_picture_upload_again) + " ?")
                errorDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    resources.getText(R.string.common_cancel),
                    { dialog, _ ->
                        dialog.dismiss()
                    })
                errorDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    resources.getText(R.string.common_confirm),
                    { dialog, which ->
                        onApprovalDialogClick(this, element, dialog, which)
                    }
                )
                errorDialog.show()
            }

        } else {
            // Photos are still uploading
            val title = getFormattedString(R.string.furniture_form_picture_not_ready)
            val errorDialog = AlertDialog.Builder(requireContext()).create()
            errorDialog.setTitle(title)
            errorDialog.setIcon(R.drawable.upload_to_cloud)
            errorDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                resources.getText(R.string.common_confirm),
                { dialog, _ ->
                    dialog.dismiss()
                }
            )
            errorDialog.show()

        }
        // The picker position minus one puts the photo section on screen after a failed check.
        if (!result)
            binding.newsFormRecycler.smoothScrollToPosition(element.position - 1)
        return result

    }

    /**
     * The lambda submits whatever formData holds at the time it runs, without validating again.
     */
    fun createApprovalAction(): () -> Unit {
        val k: () -> Unit = {
            onConfirmSubmit()
        }
        return k
    }

    /**
     * Maps a tag ordinal to its FormTag value: 6 gives "cat_id", 3 gives "" because that entry is
     * a header, and 99 gives "" because no entry has that ordinal.
     */
    fun getFormKey(tag: Int): String {
        return FormTag.values().firstOrNull { it.ordinal == tag }?.value ?: ""
    }

    /**
     * The sold price field starts not editable and not required. Its type depends on appLang:
     * PriceFullValue for English and Double otherwise, which matches the two branches in
     * validateForm.
     */
    private fun configureSoldPriceField(controller: AddDradaLioFormViewController, soldPriceElement: FormCustomEditTextElement) {
        soldPriceElement.z0(buildRequiredTitle(controller.getFormattedString(R.string.trans_news_form_sold_price))?.toString())
        soldPriceElement.tooltip = "(${controller.getFormattedString(R.string.form_please_enter)})"
        soldPriceElement.gravity = Gravity.END
        soldPriceElement.clearable = true
        soldPriceElement.isRequired = false
        soldPriceElement.isEditable = false
        soldPriceElement.maxLength = 20
        soldPriceElement.maxLines = 1
        soldPriceElement.isVisible = true
        soldPriceElement.type =
            if (controller.appLang == APP_LANG.English.app_lang) FormCustomEditTextElement.TYPE.PriceFullValue else FormCustomEditTextElement.TYPE.Double
        soldPriceElement.showDivider = false
        soldPriceElement.unit = controller.getFormattedString(R.string.mortgage_calculator_price_unit)
        soldPriceElement.labelVisible = true
        soldPriceElement.containerVisible = true
        soldPriceElement.imeOptions = 6
        soldPriceElement.text = controller.appLang
        soldPriceElement.T().add { type, tElement ->
            onSoldPriceChanged(
                soldPriceElement,
                controller,
                type,
                tElement
            )
        }
    }

    /**
     * The first change makes the field focusable; every change sets isEditMode to true, so later
     * submits show the large price dialog until resumeSubmit clears it.
     */
    private fun onSoldPriceChanged(soldPriceElement: FormCustomEditTextElement,
                                   controller: AddDradaLioFormViewController,
                                   t: String?,
                                   tElement: BaseFormElement<*>) {
        soldPriceElement.hasInput = (t?.length ?: 0) > 0
        if (!controller.isEditMode) {
            soldPriceElement.isFocusable = true
        }
        controller.isEditMode = true
        controller.validateField(tElement)
    }

    /**
     * Same as copyUploadStatus: copies one uri's value and uses an empty string when oldMap has
     * none.
     */
    private fun copyWithEmptyDefaults(newMap: MutableMap<Uri, String>, oldMap: Map<Uri, String>, v: Uri, k: Int) {
        newMap[v] = oldMap[v] ?: ""
    }

    var lastErrorCode: String? = null

    /**
     * Builds a JSON array of photo records ordered by their numbers. It uses imageIndices when
     * that map has entries and imageCounts otherwise.
     */
    fun toUploadedImageJson(tag: FormTag): String? {
        val orderedList = mutableListOf<Map<String, String>>()
        val reOrderUploadedImage = mutableMapOf<Uri, Int>()
        val imagePickerElement =
            formBuilder.getElement(tag.ordinal) as ImagePickerFormElement
        val uploadedImages = when (imagePickerElement.imageIndices.size) {
            0 -> {
                imagePickerElement.imageCounts
            }
            else -> {
                imagePickerElement.imageIndices
            }
        }
        val uploadedImagesWidth = imagePickerElement.imageWidths
        val uploadedImagesUrl = imagePickerElement.imageUrls
        val uploadedImagesThumbnail = imagePickerElement.imageThumbnails
        val uploadedImagesTitle = imagePickerElement.imageTitles
        val uploadedImagesRoom = imagePickerElement.SingleChoice

        // Emit the images in their display order (1-based)
        (uploadedImages?.size ?: 0).let {
            // For i from 1 to the map size, emits each entry whose number equals i and which has
            // no imageWidths entry. For example, {a: 2, b: 1} gives b then a; a number outside 1
            // to size is never emitted, and two entries with the same number are both emitted.
            for (i in 1..it) {
                uploadedImages?.forEach { uploadedImage ->
                    if (uploadedImage.value == i && uploadedImagesWidth[uploadedImage.key] == null) {
                        val uploadImageJson = mutableMapOf<String, String>()
                        val photoId: String = uploadedImagesThumbnail[uploadedImage.key] ?: ""
                        val fileName: String = uploadedImagesUrl[uploadedImage.key] ?: ""
                        val titleId: String = uploadedImagesTitle[uploadedImage.key]?.first ?: ""
                        val titleDesc: String = uploadedImagesTitle[uploadedImage.key]?.second ?: ""
                        uploadImageJson["pic_id"] = photoId
                        uploadImageJson["pic_file_name"] = fileName
                        uploadImageJson["pic_loc_id"] = titleId
                        uploadImageJson["pic_desc"] = titleDesc
                        // "1" when the uri text ends in ".pdf" in any letter case, else "0".
                        uploadImageJson["pic_is_pdf"] =
                            if (uploadedImage.key.toString()
                                    .endsWith(".pdf", true)
                            ) "1" else "0"
                        orderedList.add(uploadImageJson)
                    }
                }
            }
        }
        Log.i(logTag, "reOrderUploadedImage - $orderedList")

        try {
            // Gson turns the list of string maps into a JSON array of objects; an exception gives
            // null, which makes validateForm leave out the photo key.
            return com.google.gson.GsonBuilder().create().toJson(orderedList)
        } catch (e: Exception) {
            Log.e(logTag, "Klaxon error - $e")
            return null
        }
    }

    /**
     * Removes the deleted uris from selectedItems in place and returns that same map. For example,
     * selected {a, b, c} with deleted {b} leaves {a, c} in the caller's map too.
     */
    fun mergeSelectedAndDeleted(
        selectedItems: MutableMap<Uri, Int>,
        deleteItems: MutableMap<Uri, Int>
    ): MutableMap<Uri, Int> = selectedItems.also {
        val function: (Uri, Int) -> Unit = { deleteuri, s ->
            removeUriEntry(selectedItems, deleteuri, s)
        }
        deleteItems.forEach(function)
    }

    /**
     * Each call returns a new function that retries the failed uploads through retryUpload.
     */
    fun retryUploadAction(): () -> Unit = fun() { retryUpload(this) }

    /**
     * Handles a failed photo batch. The PROGRESS photos of the current batch are marked FAIL, the
     * next batch is sent if one is left, and once the queue is used up a dialog offers retry or
     * sending the form without the failed photos.
     */
    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        Log.i(logTag, "didFailSubmitWithError")
        // Stops before touching binding when the fragment is no longer added.
        if (!isAdded) return
        val fragmentBinding = binding
        val flLoading = fragmentBinding.flLoading
        flLoading.setVisibleOrGone(false)
        Log.e(logTag, "didFailSubmitWithError - $errorMsg")
        val newPairMap = mutableMapOf<Uri, String>()
        // Reads the batch at uploadIndex, so the index has to be inside photoSelections when this
        // runs.
        val photoSelection = photoSelections[uploadIndex].toMap()
        // Images of the failed batch that are still uploading are marked as failed
        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement)
            .imageNames.forEach {
                if (it.value == "PROGRESS" && photoSelection.containsKey(it.key)) {
                    newPairMap[it.key] = "FAIL"
                } else {
                    newPairMap[it.key] = it.value
                }
            }

        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames =
            newPairMap
        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).onImageNamesChanged?.let { it() }
        // The failed batch is skipped rather than retried here; retrying is left to the dialog.
        uploadIndex++
        if (photoSelections.size > uploadIndex) {
            photoPickerModel?.submitPhotos(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.transNews,
                photoSelections[uploadIndex], (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
            )
        } else {
            // Gives every selected photo the status just computed, or an empty string when it has
            // none, then keeps only the FAIL entries.
            val originalImageMap = (formBuilder.getElement(approvalPicFormTag)
                    as ImagePickerFormElement).imageCounts
            val newPairImageMap = mutableMapOf<Uri, String>()
            val function: (Uri, Int) -> Unit = { uri, s ->
                copyWithEmptyDefaults(newPairImageMap, newPairMap, uri, s)
            }
            originalImageMap.forEach(function)

            val failList = mutableMapOf<Uri, String>()
            newPairImageMap.filter { it.value == "FAIL" }
                .forEach { failList.put(it.key, it.value) }
            // The error dialog appears only while added and when at least one photo failed; its
            // confirm runs the retry and its second cancel sends the form.
            if (isAdded && failList.isNotEmpty()) {
                val rvAttachment = binding.rvAttachment
                (rvAttachment.layoutManager as CustomLinearLayoutManager).scrollToPositionWithOffset(
                    (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).getPosition() - 1,
                    20
                )
                showCustomDialog(
                    context = requireContext(),
                    title = fragmentString(R.string.photoPicker_upload_part_error),
                    message = errorMsg,
                    showCloseBtn = R.drawable.cloud_cross,
                    confirmBtnTitle = fragmentString(R.string.common_confirm),
                    cancelBtnTitle = fragmentString(R.string.photoPicker_upload_error_delete),
                    cancelBtnTitle2 = fragmentString(R.string.furniture_form_picture_upload_again),
                    confirmAction = retryUploadAction(),
                    cancelAction = createApprovalAction(),
                )
            }
        }
    }

    /**
     * Hides the loading frame and keeps the message and code so didLoginWithMemberStatus can show
     * them again. With redirectTo set, the retry action navigates there, but only while the
     * fragment is still added.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {
        if (!isAdded) return
        val fragmentBinding = binding
        val flLoading = fragmentBinding.flLoading
        flLoading.setVisibleOrGone(false)
        errorTitle = errorMsg
        lastErrorCode = errorCode
        redirectTo?.run { setRetryAction(createRedirectAction(this)) }
        showError(errorMsg, errorCode)
    }

    /**
     * An empty list shows one placeholder item; a null list stores null in filterItems and passes
     * null to the popup.
     */
    override fun didGetEstate(filterItemList: List<FilterItem>?) {
        if (!isAdded) return
        if (filterItemList != null && filterItemList.size == 0) {
            val noResult = fragmentString(R.string.property_form_no_result)
            filterItems = mutableListOf(FilterItem("", noResult))
            autoTextPopup?.showItems(anchorView, listOf(FilterItem("", noResult)))
        } else {
            filterItems = filterItemList?.toMutableList()
            autoTextPopup?.showItems(anchorView, filterItemList)
        }
    }

    /**
     * One step of the lookup chain. A non-empty list enables the matching picker and stops there,
     * so the next step waits for the user's choice in that picker. An empty list skips the level
     * by requesting the next one at once, with "0" for the parts not chosen.
     */
    override fun didGetEstatenameBycatId(
        data: List<DataItem>,
        searchType: SEARCHTYPE
    ) {
        Log.i(logTag, "didGetEstatenameBycatId estate:$data")
        val categoryItems = mutableListOf<CategoryItem>()
        data.forEach {
            categoryItems.add(
                CategoryItem(
                    id = it.value,
                    name = it.name
                )
            )
        }
        when (searchType) {
            SEARCHTYPE.STATE -> {
                if (categoryItems.size > 0) {
                    (formBuilder.getElement(FormTag.state_id.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = categoryItems
                    }
                } else {
                    // No states: ask for blocks with city "0".
                    actionDataModel?.requestEstatenameByCatId(
                        catId = selectedFilter?.key ?: "0",
                        city = "0",
                        type = SEARCHTYPE.BLOCK
                    )
                }
            }
            SEARCHTYPE.BLOCK -> {
                if (data.size > 0) {
                    // The first item's isHouse flag is kept in hasBlockFlag.
                    hasBlockFlag = data[0].isHouse
                    (formBuilder.getElement(FormTag.block_no.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = categoryItems
                    }
                } else {
                    // No blocks: use the chosen state or "0", enable the building text field and
                    // ask for floors.
                    val city = (formBuilder.getElement(FormTag.state_id.ordinal) as SingleSelectFormItem).value.let { if (it.isNotEmpty()) it else "0" }

                    actionDataModel?.requestEstatenameByCatId(
                        catId = selectedFilter?.key ?: "0",
                        city = city,
                        district = "0",
                        type = SEARCHTYPE.FLOOR
                    )
                    (formBuilder.getElement(FormTag.building_block.ordinal) as FormCustomEditTextElement).isEnabled = true
                }
            }
            SEARCHTYPE.FLOOR -> {
                if (data.size > 0) {
                    (formBuilder.getElement(FormTag.floor_no.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = categoryItems
                    }
                } else {
                    // No numbered floors: ask for units and enable the floor picker with the empty
                    // lazyItems list.
                    val city = (formBuilder.getElement(FormTag.state_id.ordinal) as SingleSelectFormItem).value.let { if (it.isNotEmpty()) it else "0" }
                    val district = (formBuilder.getElement(FormTag.block_no.ordinal) as SingleSelectFormItem).value.let { if (it.isNotEmpty()) it else "0" }

                    actionDataModel?.requestEstatenameByCatId(
                        catId = selectedFilter?.key ?: "0",
                        city = city,
                        district = district,
                        estate = "0",
                        type = SEARCHTYPE.UNIT
                    )
                    (formBuilder.getElement(FormTag.floor.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = lazyItems
                    }
                }
            }
            SEARCHTYPE.UNIT -> {
                if (data.size > 0) {
                    (formBuilder.getElement(FormTag.unit_no.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = categoryItems
                    }
                } else {
                    (formBuilder.getElement(FormTag.rooms_at.ordinal) as FormCustomEditTextElement).isEnabled = true
                }
            }
        }
    }

    /**
     * Empty list given to the floor picker when a lookup step finds no numbered floors; onDestroy
     * clears it.
     */
    val lazyItems: MutableList<CategoryItem> by lazy { mutableListOf() }

    /**
     * Restore path for a saved entry. Each level requests the next one with the ids from
     * approvalPicConfig, so the chain runs from STATE to UNIT without any input from the user.
     */
    override fun didGetEstatenameBycatIdSelected(data: List<DataItem>, searchType: DradaLioActionDataModel.SEARCHTYPE) {
        Log.i(logTag, "didGetEstatenameBycatId estate:"+ data)
        this.run {
            // Missing saved ids become "0", the same value the lookups use for "none chosen".
            val catId = this.approvalPicConfig?.catId ?: "0"
            val stateId = this.approvalPicConfig?.stateId ?: "0"
            val blockId = this.approvalPicConfig?.blockNo ?: "0"
            val floorId = this.approvalPicConfig?.floorNo ?: "0"
            val unitId = this.approvalPicConfig?.unitNo ?: "0"
            val items = mutableListOf<CategoryItem>()
            data.forEach {
                items.add(CategoryItem(it.value, it.name))
            }
            when (searchType) {
                DradaLioActionDataModel.SEARCHTYPE.STATE -> {
                    if (items.size > 0) {
                        val element = formBuilder.getFormElement(FormTag.state_id.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = items
                    }
                    actionDataModel?.requestEstatenameByCatId(
                        catId,
                        stateId,
                        searchType = DradaLioActionDataModel.SEARCHTYPE.BLOCK
                    )
                }
                DradaLioActionDataModel.SEARCHTYPE.BLOCK -> {
                    if (data.size > 0) {
                        hasBlockFlag = data[0].isHouse
                        val element = formBuilder.getFormElement(FormTag.block_no.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = items
                    } else {
                        val element = formBuilder.getFormElement(FormTag.building_block.ordinal) as FormCustomEditTextElement
                        element.visible = true
                    }
                    actionDataModel?.requestEstatenameByCatId(
                        catId,
                        stateId,
                        blockId,
                        searchType = DradaLioActionDataModel.SEARCHTYPE.FLOOR
                    )
                }
                DradaLioActionDataModel.SEARCHTYPE.FLOOR -> {
                    if (data.size > 0) {
                        val element = formBuilder.getFormElement(FormTag.floor_no.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = items
                    } else {
                        val element = formBuilder.getFormElement(FormTag.floor.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = lazyItems
                    }
                    actionDataModel?.requestEstatenameByCatIdSelected(
                        catId,
                        stateId,
                        blockId,
                        floorId,
                        DradaLioActionDataModel.SEARCHTYPE.UNIT
                    )
                }
                DradaLioActionDataModel.SEARCHTYPE.UNIT -> {
                    if (data.size > 0) {
                        val element = formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = items
                    } else {
                        val element = formBuilder.getFormElement(FormTag.rooms_at.ordinal) as FormCustomEditTextElement
                        element.visible = true
                    }

                    // restore the saved selections once the last list is loaded
                    if(hasSubmitted) {
                        if (stateId != "0") {
                            (formBuilder.getFormElement(FormTag.state_id.ordinal) as SingleSelectFormItem).selectedKey = stateId
                        }
                        if (blockId != "0") {
                            (formBuilder.getFormElement(FormTag.block_no.ordinal) as SingleSelectFormItem).selectedKey = blockId
                        }
                        if (floorId != "0") {
                            (formBuilder.getFormElement(FormTag.floor_no.ordinal) as SingleSelectFormItem).selectedKey = floorId
                        }
                        if (unitId != "0") {
                            (formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem).selectedKey = unitId
                        }
                    }
                    // This UNIT branch is where the restore path hides the loading frame.
                    AppUtils.setVisibleOrGone(binding.flLoading,false)

                }

            }
        }
    }

    /**
     * Applies the form settings from the server: photo picker options, header and reminder texts,
     * floor, room and car park lists, the view text and the buy or rent choices. When
     * inclubPropertyInfo is true it also fills the saved values and starts the restore chain.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun didGetFormData(formInfo: FormInfo, inclubPropertyInfo: Boolean) {
        if (isAdded) {
            this.approvalPicConfig = formInfo

            formInfo.approvalPicForm?.let {
                val apif = formBuilder.getFormElement(FormTag.approvalPicForm.ordinal) as ImagePickerFormElement
                // maxPic, 5 when missing, is passed to setColumnCount; isAcceptPdf and
                // isCoverPicNaming default to false.
                apif.setColumnCount(it.maxPic ?: 5)
                apif.setSingleChoice(it.isAcceptPdf ?: false)
                apif.setAllowAdd(it.isCoverPicNaming ?: false)
            }
            val text = formInfo.approvalPicFormDesc ?: resources.getString(R.string.trans_news_form_approval_pic_form_desc)
            (formBuilder.getFormElement(FormTag.approvalPicFormHeader.ordinal) as TextViewFormField)
                .z0(text)

            // The reminder replaces the criteria text only when it has non-blank content.
            if((formInfo.reminderStr?.trim()?.length ?: 0) > 0){
                (formBuilder.getFormElement(FormTag.transNewsCriteria.ordinal) as SpannableFormElement)
                    .z0(formInfo.reminderStr)
            }

            val floorArr = mutableListOf<CategoryItem>()

            formInfo.floorsArr?.forEach {
                floorArr.add(CategoryItem(it.value, it.name))
            }

            if (floorArr.size > 0) {
                (formBuilder.getFormElement(FormTag.floor.ordinal) as SingleSelectFormItem).options = floorArr
            }

            val roomArr = mutableListOf<CategoryItem>()
            formInfo.roomsArr?.forEach {
                // The third argument marks the room option whose value equals formInfo.rooms.
                roomArr.add(CategoryItem(it.value, it.name, it.value == formInfo.rooms))
            }
            if (roomArr.size > 0) {
                (formBuilder.getFormElement(FormTag.rooms.ordinal) as SingleSelectFormItem).options = roomArr
            }

            val carparkArr = mutableListOf<CategoryItem>()
            formInfo.carparksArr?.forEach {
                carparkArr.add(CategoryItem(it.value, it.name, it.value == formInfo.carpark))
            }
            if (carparkArr.size > 0) {
                (formBuilder.getFormElement(FormTag.carpark.ordinal) as SingleSelectFormItem).options = carparkArr
            }

            if (!formInfo.view.isNullOrEmpty()) {
                (formBuilder.getFormElement(FormTag.view.ordinal) as FormCustomEditTextElement)
                    .E0(formInfo.view)
            }

            // Any exception in the rest of this method is caught and ignored.
            try {
                (formBuilder.getFormElement(FormTag.cat_id.ordinal) as FormCustomEditTextElement).m()?.setOnTouchListener(this::onAnchorTouch)
                attachments = mutableListOf(
                    SelectableItem(Property_Key.BuyRent.BUY.tag,
                        getString(R.string.trans_news_form_sold),
                        false,
                        formInfo.allowBuyrent?.buy ?: false)
                    ,SelectableItem(Property_Key.BuyRent.RENT.tag,
                        getString(R.string.trans_news_form_rental),
                        false,
                        formInfo.allowBuyrent?.rent ?: false)
                    )
                (formBuilder.getFormElement(FormTag.buy_rent.ordinal) as DropdownFormElement).apply {
                    // The cast holds because attachments was just set from mutableListOf.
                    this.items = attachments as MutableList<out SelectableItem>?
                }
                this.hasSubmitted = inclubPropertyInfo
                // Editing a saved entry: the lookup chain starts only when a catId exists,
                // otherwise the loading frame is hidden here.
                if(inclubPropertyInfo){
                    // Without a catId the cascade is never started, so the loading overlay is
                    // hidden here instead.
                    if (!this.approvalPicConfig?.catId.isNullOrEmpty()) {
                        val catId = this.approvalPicConfig?.catId ?: "0"
                        actionDataModel?.requestEstatenameByCatId(
                            catId,
                            searchType = DradaLioActionDataModel.SEARCHTYPE.STATE
                        )
                    } else {
                        AppUtils.setVisibleOrGone(binding.flLoading,false)
                    }
                    selectedFilter = FilterItem(formInfo.catId, formInfo.buildingName)
                    (formBuilder.getFormElement(FormTag.cat_id.ordinal) as FormCustomEditTextElement)
                        .E0(formInfo.buildingName)
                    (formBuilder.getFormElement(FormTag.saleable_area.ordinal) as FormCustomEditTextElement)
                        .E0(formInfo.saleableArea)
                    (formBuilder.getFormElement(FormTag.build_area.ordinal) as FormCustomEditTextElement)
                        .E0(formInfo.buildArea)
                    // A sold price selects BUY; only when it is empty does a rent price select
                    // RENT.
                    if(!formInfo.soldPrice.isNullOrEmpty()) {
                        (formBuilder.getFormElement(FormTag.sold_price.ordinal) as FormCustomEditTextElement)
                                .E0(formInfo.soldPrice)
                        updateSelection(attachments ?: mutableListOf(),Property_Key.BuyRent.BUY.tag, FormTag.buy_rent.ordinal)
                    } else if(!formInfo.rentPrice.isNullOrEmpty()) {
                        (formBuilder.getFormElement(FormTag.rent_price.ordinal) as FormCustomEditTextElement)
                                .E0(formInfo.rentPrice)
                        updateSelection(attachments ?: mutableListOf(),Property_Key.BuyRent.RENT.tag, FormTag.buy_rent.ordinal)
                    }
                }else {
                    // New entry: with both allowed nothing is preselected; otherwise BUY when buy
                    // is allowed, and RENT in every other case, including when neither flag is
                    // true.
                    if (formInfo.allowBuyrent?.buy == true && formInfo.allowBuyrent?.rent == true) {
                        // both are allowed: nothing is preselected
                    } else {
                        if (formInfo.allowBuyrent?.buy == true) {
                            updateSelection(attachments ?: mutableListOf(), Property_Key.BuyRent.BUY.tag, FormTag.buy_rent.ordinal)
                        } else {
                            updateSelection(attachments ?: mutableListOf(), Property_Key.BuyRent.RENT.tag, FormTag.buy_rent.ordinal)
                        }
                    }
                    AppUtils.setVisibleOrGone(binding.flLoading,false)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Looks up the chosen key in filterItems; an unknown or null key does nothing. A found item
     * starts the lookup chain at STATE and becomes selectedFilter.
     */
    override fun didSelectFilter(seleted: String?) {
        val item = filterItems?.find {
            it.key.equals(seleted)
        }
        if (item != null) {
            item.key?.let {
                actionDataModel?.fetchEstatenameByCatId(
                    it,
                    searchType = DradaLioActionDataModel.SEARCHTYPE.STATE
                )
            }
            // selectedFilter is set before the text is written. configureEstateField drops the
            // choice when the text differs from selectedFilter.value, and writing item.value keeps
            // the two equal.
            this.selectedFilter = item
            (formBuilder.getFormElement(FormTag.cat_id.ordinal) as FormCustomEditTextElement)
                .let {
                    AppUtils.clearFocusAndHideKeyboard(this,it.m())
                    it.k0(null)
                    it.E0(item.value)
                }
        }
    }

    /**
     * Any result other than "1", null included, shows the last stored error again.
     */
    override fun didLoginWithMemberStatus(memberStatus: MemberStatus?, result: String?) {
        if(!result.equals("1")) {
            showError(errorTitle ?: "", lastErrorCode ?: "")
        }
    }

    override fun didManualInput() {

    }

    /**
     * Replaces the picker's image counts with the selection that remains after cancelling; nothing
     * is uploaded here.
     */
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        for((k,v) in selectedItems){
            Log.i(logTag,"didSelectCaneclPic key:"+k+" value:"+v)
        }
        (formBuilder.getFormElement(approvalPicFormTag) as ImagePickerFormElement).setImageCounts(selectedItems)
    }

    /**
     * The ordinal of each entry is the element tag, and value is the key sent to the server; an
     * empty value marks an entry that getFormKey maps to "", so validateForm never sends it.
     * Reordering entries changes every ordinal and so which element each lookup finds.
     */
    enum class FormTag(val value: String) {
        transNewsCriteria(""),
        hse28_index_used_agreement_checkbox("hse28_index_used_agreement_checkbox"),
        trans_to_news_agreement_checkbox("trans_to_news_agreement_checkbox"),

        approvalPicFormHeader(""),
        approvalPicForm("approvalPicForm"),

        transaction_date("transaction_date"),
        cat_id("cat_id"),
        state_id("state_id"),
        block_no("block_no"),
        building_block("building_block"),
        floor_no("floor_no"),
        floor("floor"),
        unit_no("unit_no"),
        rooms_at("rooms_at"),
        buy_rent("buy_rent"),
        sold_price("sold_price"),
        rent_price("rent_price"),
        saleable_area("saleable_area"),
        build_area("build_area"),
        rooms("rooms"),
        carpark("carpark"),

        providedHeader(""),
        provided_person("provided_person"),
        provided_person_title("provided_person_title"),
        branch("branch"),
        view("view"),

        remarkHeader(""),
        remark("remark"),
        remarkCounter("remarkCounter"),
    }

    /**
     * Rebuilds the upload queue from the new selection. A photo without an uploaded url is marked
     * PROGRESS and queued as its own batch. An uploaded photo whose name lacks DONE is counted but
     * not queued, and an uploaded DONE photo is skipped.
     */
    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {
        photoSelections.clear()
        uploadIndex = 0

        Log.i(logTag, "didSelectPic :" + selectedItems.size)
        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectPic key:$key value:$value")
        }

        val imageName: MutableMap<Uri, String> =
            (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
        val uploadedImageWithUri: MutableMap<Uri, String> =
            (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageUrls

        for ((key, value) in uploadedImageWithUri) {
            Log.i(logTag, "uploadedImageWithUri - key:$key  value:$value")
        }

        var needUploadCount = 0
        // Example: selection {a: 1, b: 2, c: 3} with urls for b (named "DONE") and c (named
        // "FAIL") queues only a, gives needUploadCount 2 and starts the upload of a.
        for ((key, value) in selectedItems) {
            if (!uploadedImageWithUri.containsKey(key)) {
                imageName[key] = "PROGRESS"
                photoSelections.add(mapOf(key to value))
                needUploadCount++
            } else {
                if (imageName[key].orEmpty().contains("DONE")) {
                    continue
                }
                needUploadCount++
            }
        }

        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageUrls(
            uploadedImageWithUri
        )
        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageCounts(
            selectedItems
        )
        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageNames(
            imageName
        )

        // Starts only the first batch; the result callbacks send the rest.
        if (needUploadCount > 0 && photoSelections.size > 0) {
            photoPickerModel?.submitPhotosWithCoroutine(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.transNews, photoSelections[uploadIndex],
                (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
            )
        }
    }

    /**
     * Hides the loading frame, then, while still added, shows a success dialog whose confirm runs
     * the pop action.
     */
    override fun didSubmit() {
        binding!!.flLoading.setVisibleOrGone(false)
        if (!isAdded) return

        showDialog(
            requireContext(),
            message = getStringWithFallback(
                hk.com.squarefoot.app.R.string.trans_news_form_succ_added
            ),
            positiveText = getStringWithFallback(
                hk.com.squarefoot.app.R.string.common_confirm
            ),
            positiveAction = createPopAction()
        )
    }

    /**
     * Records the upload results of one batch, sends the next batch if any are left, and after the
     * last one shows a dialog when any selected photo did not end up DONE.
     */
    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        val uploadedImageWithUri: MutableMap<Uri, String> =
            (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageUrls
        for ((key, value) in filenames) {
            // A uri that already has a url keeps its first one.
            if (!uploadedImageWithUri.containsKey(key)) {
                uploadedImageWithUri[key] = value
            }
        }

        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageUrls(
            uploadedImageWithUri
        )

        Log.i(logTag, "didSubmitPhotos done")
        val uploadResult = mutableMapOf<Uri, String>()
        val imageNames = (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
        filenames.forEach { (uri, result) ->
            run {
                // Each returned name gets " DONE" appended, or " FAIL" when it contains "err" or
                // "fail" in any letter case; for example "error 500" becomes FAIL.
                imageNames[uri] = "$result DONE"
                if (result.lowercase().contains("err")
                    || result.lowercase().contains("fail")
                ) imageNames[uri] = "$result FAIL"

                uploadResult[uri] = if (imageNames[uri].orEmpty().contains("FAIL")) "FAIL"
                else "DONE"
            }
        }

        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageNames(
            imageNames.mapValues { (_, name) -> if (name.endsWith("FAIL")) "FAIL" else if (name.endsWith("DONE")) "DONE" else name }
        )

        // Advancing the index and returning early means the summary below runs only after the last
        // batch.
        uploadIndex++
        if (photoSelections.size > uploadIndex) {
            photoPickerModel?.submitPhotosWithCoroutine(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.transNews, photoSelections[uploadIndex],
                (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
            )
            return
        }

        val tmp = (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageCounts
        // upload status of every selected picture, missing results count as failed
        val uploadStatus = mutableMapOf<Uri, String>()
        // Every selected picture gets a status. A picture whose name is not marked done is
        // treated as "FAIL".
        tmp.forEach { (uri, _) ->
            uploadStatus[uri] = if (imageNames[uri].orEmpty().endsWith("DONE")) "DONE" else "FAIL"
        }
        val tmpError = uploadStatus.filter { it.value == "FAIL" }

        // No dialog when detached or when nothing failed.
        if (!isAdded || tmpError.isEmpty()) return

        (binding!!.newsFormRecycler.layoutManager as CustomLinearLayoutManager).scrollToPositionWithOffset(
            (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).id - 1,
            20
        )

        // The neutral button sends the form without the failed photos, and the negative button
        // uploads them again.
        showDialog(
            requireContext(),
            message = getStringWithFallback(
                hk.com.squarefoot.app.R.string.photoPicker_upload_part_error
            ),
            title = errorTitle,
            imageDrawable = hk.com.squarefoot.app.R.drawable.cloud_cross,
            positiveText = getStringWithFallback(
                hk.com.squarefoot.app.R.string.common_confirm
            ),
            neutralText = getStringWithFallback(
                hk.com.squarefoot.app.R.string.photoPicker_upload_error_delete
            ),
            negativeText = getStringWithFallback(
                hk.com.squarefoot.app.R.string.furniture_form_picture_upload_again
            ),

            neutralAction = createDeleteFailedPhotosAction(),
            negativeAction = createRetryUploadAction()
        )
    }

    // endregion PhotoPicker_DataModelDelegate

    // region DradaLioActionDataModelDelegate
    override fun didDradaLioActionFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?
    ) {
        // Shows the message in a dialog; the lookup chain does not go on after this failure.
        if (!isAdded) return
        showDialog(
            requireContext(),
            message = errorMsg,
            positiveText = resources.getString(hk.com.squarefoot.app.R.string.common_confirm)
        )
    }

    // endregion DradaLioActionDataModelDelegate

    // region Helper Methods
    fun updateSelection(items: List<SelectableItem>, seleted: String, tag: Int) {
        // Works on copies, so the items passed in are not changed. An item is marked when its id
        // contains the selected tag as a substring.
        val data = items.map { it.copy() }.toList()
        data.forEach { t ->
            if (t.id?.contains(seleted) == true) {
                t.clicked = true
            }
        }


        (formBuilder.getElement(tag) as DropdownFormElement).selectedValue = seleted
        (formBuilder.getElement(tag) as DropdownFormElement).items = data
    }

    // endregion Helper Methods

    // region LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        // The back press callback is tied to this fragment's lifecycle, so the dispatcher removes
        // it when the fragment is destroyed.
        super.onCreate(savedInstanceState)
        arguments?.let {
            adId = it.getString(Arg_AdId)
        }
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction().invoke()
            }
        })
        // hide bottom navigation bar
        activity?.findViewById<BottomNavigationView>(hk.com.squarefoot.app.R.id.bottom_navigation)?.visibility =
            View.GONE
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        // attachToParent is false because the fragment manager adds the returned root view itself.
        _binding =
            FragmentAddDradaLioFormViewControllerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Drops the data models, popup and cached views so late callbacks find null references.
     */
    override fun onDestroy() {
        super.onDestroy()

        photoPickerModel = null
        recyclerView = null
        formDataModel = null
        actionDataModel = null
        autoTextPopup = null
        attachments = null
        lazyItems.clear()
        anchorView = null
        loadingFrame = null
        approvalPicConfig = null
    }

    override fun onDestroyView() {
        // Removes the same listener instance that setupViews registered, before the view is torn
        // down.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Page timing is sent only when the "baiduAnalytics" preference is true; onResume and
        // onPause use the same logTag, so the start and end events pair up.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            com.baidu.mobstat.StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentEvent("${logTag}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            com.baidu.mobstat.StatService.onPageStart(requireContext(), logTag)
        }
    }

    // endregion LifeCycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The data models get this fragment as delegate before setupViews and requestForm run, so
        // their replies have a target.
        super.onViewCreated(view, savedInstanceState)
        logFragmentEvent(logTag)

        formDataModel = DradaLioFormDataModel(requireContext())
        formDataModel!!.setDelegate(this)

        actionDataModel = DradaLioActionDataModel(requireContext())
        actionDataModel!!.delegate = this

        photoPickerModel = PhotoPicker_DataModel(requireContext())
        photoPickerModel!!.delegate = this

        autoTextPopup = com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController(this)
            .also {
                it.setDelegate(this)
            }

        // Read before setupViews because the field helpers and the sold price setup use it.
        appLang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)

        // The loading frame shows only for an existing entry; didGetFormData or the end of the
        // restore chain hides it.
        binding!!.flLoading.setVisibleOrGone(adId != null)
        setupViews()
        formDataModel?.requestForm(adId)
    }

    /**
     * Appends " *" and colours only the last character red. For "Date" the text is "Date *" and
     * the span covers offsets 5 to 6. It returns null on an exception, for example when
     * requireContext throws because the fragment is detached.
     */
    fun buildRequiredTitle(title: String): SpannableString? {
        return try {
            val str = "$title *"
            SpannableString(str).also {
                val start = if ((str.length - 1) > 0) str.length - 1 else 0
                it.setSpan(
                    ForegroundColorSpan(requireContext().getColor(hk.com.squarefoot.app.R.color.color_red)),
                    start, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, e.message.toString())
            null
        }
    }

    /**
     * Shows or hides the eight provider and remark elements together. Each cast has to match the
     * element type at that ordinal, or a ClassCastException is thrown.
     */
    fun setSectionsVisible(isShow: Boolean) {
        (formBuilder.getElement(FormTag.providedHeader.ordinal) as TextViewFormField).G0(isShow)
        (formBuilder.getElement(FormTag.provided_person.ordinal) as FormCustomEditTextElement).G0(isShow)
        (formBuilder.getElement(FormTag.provided_person_title.ordinal) as FormCustomEditTextElement).G0(isShow)
        (formBuilder.getElement(FormTag.branch.ordinal) as FormCustomEditTextElement).G0(isShow)
        (formBuilder.getElement(FormTag.view.ordinal) as FormCustomEditTextElement).G0(isShow)
        (formBuilder.getElement(FormTag.remarkHeader.ordinal) as TextViewFormField).G0(isShow)
        (formBuilder.getElement(FormTag.remark.ordinal) as FormMultiLineEditTextElement).G0(isShow)
        (formBuilder.getElement(FormTag.remarkCounter.ordinal) as FormTextViewElement).G0(isShow)
    }


    // Title of the transaction date field, set by TransactionDateTextUpdater.
    fun buildTitleSpan(title: String) = buildRequiredTitle(title)

    /**
     * newInstance stores adId under "adId", the same string as Arg_AdId, which onCreate reads
     * back.
     */
    companion object {
        @JvmStatic
        fun newInstance(adId: String) = AddDradaLioFormViewController().apply {
            arguments = Bundle().apply {
                putString("adId", adId)
            }
        }

        @JvmStatic
        fun setupPlainHeader(header: TextViewFormField) {
            header.e0(false)
        }

        @JvmStatic
        fun setupAgencyTitleField(controller: AddDradaLioFormViewController, field: FormCustomEditTextElement) {
            field.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_agency_title))
                n0("(${controller.getLocalizedString(R.string.form_please_enter)})")
                i0(Gravity.END)
                e0(true)
                y0(true)
                labelVisible = true
                G0(false)
                x0(1)
                q0(EditorInfo.IME_ACTION_DONE)
                appLang = controller.appLang
            }

            field.T().add { s, element ->
                onAgencyTitleChanged(field, controller, s, element)
            }
        }

        @JvmStatic
        fun onAgencyTitleChanged(field: FormCustomEditTextElement, controller: AddDradaLioFormViewController, s: String?, element: BaseFormElement<String>) {
            // Non-empty text passes null to k0, the same value validateField passes for a filled
            // field.
            field.setContainerVisible((s?.length ?: 0) > 0)
            Log.i(controller.logTag, "saleable_area: " + s)
            if (!s.isNullOrEmpty()) {
                element.k0(null)
            }
        }

        @JvmStatic
        fun setupApprovalHeader(controller: AddDradaLioFormViewController, header: TextViewFormField) {
            header.z0(controller.getLocalizedString(R.string.trans_news_form_approval_pic_form_desc))
            header.e0(false)
        }

        @JvmStatic
        fun onSaleableAreaChanged(field: FormCustomEditTextElement, controller: AddDradaLioFormViewController, s: String?, element: BaseFormElement<String>) {
            field.setContainerVisible((s?.length ?: 0) > 0)

            Log.i(controller.logTag, "saleable_area: " + s)
            if (!s.isNullOrEmpty()) {
                element.k0(null)
            }
        }

        @JvmStatic
        fun setupAgencyField(controller: AddDradaLioFormViewController, field: FormCustomEditTextElement) {
            field.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_agency))
                n0("(${controller.getLocalizedString(R.string.form_please_enter)})")
                i0(Gravity.END)
                e0(true)
                y0(true)
                labelVisible = true
                G0(false)
                x0(1)
                q0(EditorInfo.IME_ACTION_DONE)
                appLang = controller.appLang
            }

            field.T().add { s, element ->
                onSaleableAreaChanged(field, controller, s, element)
            }
        }

        @JvmStatic
        fun setupBranchField(controller: AddDradaLioFormViewController, field: FormCustomEditTextElement) {
            field.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_branch))
                n0("(${controller.getLocalizedString(R.string.form_please_enter)})")
                i0(Gravity.END)
                e0(true)
                y0(true)
                G0(false)
                x0(1)
                q0(EditorInfo.IME_ACTION_DONE)
                appLang = controller.appLang
            }

            field.T().add { s, element ->
                onBranchChanged(field, controller, s, element)
            }
        }

        @JvmStatic
        fun onBranchChanged(field: FormCustomEditTextElement, controller: AddDradaLioFormViewController, s: String?, element: BaseFormElement<String>) {
            field.setContainerVisible((s?.length ?: 0) > 0)
            Log.i(controller.logTag, "saleable_area: $s")
            if (!s.isNullOrEmpty()) {
                element.k0(null)
            }
        }

        @JvmStatic
        fun setupProviderHeader(controller: AddDradaLioFormViewController, header: TextViewFormField) {
            header.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_provider))
                e0(false)
                G0(false)
            }
        }

        @JvmStatic
        fun setupViewField(controller: AddDradaLioFormViewController, field: FormCustomEditTextElement) {
            field.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_view))
                n0("(${controller.getLocalizedString(R.string.form_please_enter)})")
                i0(Gravity.END)
                e0(true)
                G0(false)
                x0(1)
                q0(EditorInfo.IME_ACTION_DONE)
                appLang = controller.appLang
            }

            field.T().add { s, element ->
                onAreaTextChanged(field, controller, s, element)
            }
        }

        @JvmStatic
        fun onAreaTextChanged(field: FormCustomEditTextElement, controller: AddDradaLioFormViewController, s: String?, element: BaseFormElement<String>) {
            field.setContainerVisible((s?.length ?: 0) > 0)

            Log.i(controller.logTag, "build_area: " + s)
            if (!s.isNullOrEmpty()) {
                element.k0(null)
            }
        }

        @JvmStatic
        fun setupOthersHeader(controller: AddDradaLioFormViewController, header: TextViewFormField) {
            header.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_others))
                e0(false)
                G0(false)
            }
        }

        @JvmStatic
        fun setupOthersField(controller: AddDradaLioFormViewController, form: FormBuilder, field: FormMultiLineEditTextElement) {
            field.apply {
                f0(false)
                n0(controller.getLocalizedString(R.string.trans_news_form_others_hint))
                i0(Gravity.START)
                e0(false)
                x0(20)
                w0(controller.maxRemarkLength)
                j0(true)
                G0(false)
                q0(EditorInfo.IME_FLAG_NO_ENTER_ACTION)
                s0(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            }

            field.T().add { s, element ->
                onRemarkChanged(controller, form, s, element)
            }
        }

        // Updates the counter to "length/1000": 37 characters give "37/1000" and null gives
        // "0/1000". a0 receives whether the text is non-empty.
        @JvmStatic
        fun onRemarkChanged(controller: AddDradaLioFormViewController, form: FormBuilder, s: String?, element: BaseFormElement<String>) {
            element.a0((s?.length ?: 0) > 0)
            Log.i(controller.logTag, "rooms: " + s)
            // Assumes the form contains an element at FormTag.remarkCounter.ordinal that is a
            // FormTextViewElement. Otherwise the cast throws.
            val counter = form.getFormElement(FormTag.remarkCounter.ordinal) as FormTextViewElement
            counter.E0("${s?.length ?: 0}/${controller.maxRemarkLength}")
        }

        // Starts the counter at "0/1000" in grey, right aligned and hidden until
        // setSectionsVisible(true). The added listener does nothing.
        @JvmStatic
        fun setupRemarkCounter(controller: AddDradaLioFormViewController, element: FormTextViewElement) {
            val grey = Color.GRAY
            element.apply {
                i0(Gravity.END)
                e0(true)
                B0(grey)
                A0(grey)
                G0(false)
                E0("0/${controller.maxRemarkLength}")
                j0(false)
                y0(false)
                v0(EdgeInsets(16, 3, 16, 0))
            }

            element.T().add { _, _ -> }
        }

        @JvmStatic
        fun runApprovalPhotoCheck(controller: AddDradaLioFormViewController) {
            // The result is discarded; only the dialogs and scrolling of checkApprovalPhotos take
            // effect.
            controller.checkApprovalPhotos()
        }

        @JvmStatic
        fun onDialogCancelClick(dialog: DialogInterface, which: Int) {}

        @JvmStatic
        fun onDialogCloseClick(dialog: DialogInterface, which: Int) {}

        // Re-queues every failed photo upload and starts uploading again from the first one
        @JvmStatic
        fun retryFailedUploads(controller: AddDradaLioFormViewController, imageElement: ImagePickerFormElement, dialog: DialogInterface, which: Int) {
            controller.photoSelections.clear()
            controller.uploadIndex = 0
            // Failed photos with a known index become PROGRESS and are queued again. A failed
            // photo without an index is left out of the new map entirely. For example, {a: FAIL
            // with index 1, b: DONE, c: FAIL without index} gives {a: PROGRESS, b: DONE} and the
            // queue [{a: 1}].
            val statusMap = LinkedHashMap<Uri, String>()
            for ((uri, status) in imageElement.uploadStatus) {
                if (status == "FAIL") {
                    val index = imageElement.imageIndexes[uri]
                    if (index != null) {
                        statusMap[uri] = "PROGRESS"
                        controller.photoSelections.add(mutableMapOf(uri to index))
                    }
                    continue
                }
                statusMap[uri] = status
            }
            imageElement.uploadStatus = statusMap
            imageElement.onUploadStatusChanged?.invoke()
            // Only the selection at uploadIndex (the first retried photo) is sent here. If no
            // photo had failed with a known index, photoSelections is empty and nothing is sent.
            if (controller.photoSelections.isEmpty()) return
            controller.photoPickerModel?.uploadPhotos(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.transNews,
                controller.photoSelections[controller.uploadIndex],
                statusMap
            )
        }

        @JvmStatic
        fun onBackStackChanged(controller: AddDradaLioFormViewController) {
            if (controller.isAdded) {
                val fragments = controller.parentFragmentManager.fragments
                // Glide's manager fragments are ignored. last() throws when no other fragment is
                // left after filtering.
                val tag = fragments.filter { it.tag != "com.bumptech.glide.manager" }.last().tag
                if (tag == controller.logTag) {
                    Log.i(controller.logTag, controller.logTag + " addOnBackStackChangedListener - fragmentIndex isLast:" + tag)
                    ActionRunner().execute(controller.createPopAction())
                }
            }
        }

        @JvmStatic
        fun removePhoto(map: MutableMap<Uri, Int>, deleteuri: Uri, s: Int) {
            // Removing a uri that is not in the map leaves the map unchanged; the Int argument is
            // not used.
            map.remove(deleteuri)
        }

        @JvmStatic
        fun invokeListener(function: (Any?, Any?) -> Any?, first: Any?, second: Any?) {
            function.invoke(first, second)
        }

        private const val Arg_AdId = "adId"
    }

    // region The members the merged pieces call that none of them holds

    /** The estate: typing asks the site for matching estates, shown as suggestions under the field. */
    private fun configureEstateField(controller: AddDradaLioFormViewController, form: FormBuilder, element: FormCustomEditTextElement) {
        element.z0(buildRequiredTitle(controller.getLocalizedString(R.string.form_input_category))?.toString())
        element.n0("(${controller.getLocalizedString(R.string.form_please_enter)})")
        element.i0(Gravity.END)
        element.y0(true)
        element.T().add { s, e ->
            // Typing other words than the chosen estate's drops the choice and looks them up.
            if (s != controller.selectedFilter?.value) {
                controller.selectedFilter = null
                if (!s.isNullOrEmpty()) controller.actionDataModel?.requestEstate(s)
            }
            // Updated on each change so the suggestion popup anchors at this field.
            controller.anchorView = e.m()
        }
    }

    /** Phase, block, floor and unit: each choice loads the next list. */
    private fun configureEstateBlockPicker(controller: AddDradaLioFormViewController, form: FormBuilder, element: SingleSelectFormItem) {
        element.z0(controller.getLocalizedString(R.string.form_district))
        // A state choice asks for its blocks with the estate key, or "0", and the chosen state as
        // city.
        element.T().add { s, _ ->
            if (!s.isNullOrEmpty()) controller.actionDataModel?.requestEstatenameByCatId(catId = controller.selectedFilter?.key ?: "0", city = s, type = SEARCHTYPE.BLOCK)
        }
    }

    private fun configureBlockDropDown(controller: AddDradaLioFormViewController, form: FormBuilder, element: SingleSelectFormItem) {
        element.z0(controller.getLocalizedString(R.string.form_block))
        // A block choice asks for floors, using the chosen state or "0" as city and the block as
        // district.
        element.T().add { s, _ ->
            if (!s.isNullOrEmpty()) controller.actionDataModel?.requestEstatenameByCatId(catId = controller.selectedFilter?.key ?: "0",
                city = form.getFormElement<SingleSelectFormItem>(FormTag.state_id.ordinal).valueAsString.ifEmpty { "0" }, district = s, type = SEARCHTYPE.FLOOR)
        }
    }

    private fun configureBlockField(controller: AddDradaLioFormViewController, element: FormCustomEditTextElement) {
        element.z0(controller.getLocalizedString(R.string.form_buildings))
        element.i0(Gravity.END)
        element.G0(false)
    }

    private fun configureFloorNoPicker(controller: AddDradaLioFormViewController, form: FormBuilder, element: SingleSelectFormItem) {
        element.z0(controller.getLocalizedString(R.string.form_floor))
        // A floor choice asks for units, using the chosen state and block, each "0" when empty,
        // and the floor as estate.
        element.T().add { s, _ ->
            if (!s.isNullOrEmpty()) controller.actionDataModel?.requestEstatenameByCatId(catId = controller.selectedFilter?.key ?: "0",
                city = form.getFormElement<SingleSelectFormItem>(FormTag.state_id.ordinal).valueAsString.ifEmpty { "0" },
                district = form.getFormElement<SingleSelectFormItem>(FormTag.block_no.ordinal).valueAsString.ifEmpty { "0" }, estate = s, type = SEARCHTYPE.UNIT)
        }
    }

    private fun configureFloorPicker(controller: AddDradaLioFormViewController, element: SingleSelectFormItem) {
        element.z0(buildRequiredTitle(controller.getLocalizedString(R.string.trans_news_form_floor_level))?.toString())
        // Starts with the six height options; didGetFormData replaces them when the server sends
        // floors.
        element.options = controller.heightOptions.toMutableList()
    }

    private fun configureUnitPicker(controller: AddDradaLioFormViewController, element: SingleSelectFormItem) {
        element.z0(controller.getLocalizedString(R.string.form_unit))
    }

    private fun configureUnitField(controller: AddDradaLioFormViewController, element: FormCustomEditTextElement) {
        element.z0(controller.getLocalizedString(R.string.compose_house_room_tab))
        element.i0(Gravity.END)
        // Revalidates rooms_at on each change; its check also reads unit_no.
        element.T().add { _, e -> controller.validateField(e) }
    }

    /** The day of the deal, picked from a date dialog. */
    private fun configureTransactionDateField(controller: AddDradaLioFormViewController, element: com.thejuki.kformmaster.model.FormPickerDateElement) {
        element.z0(controller.getString(R.string.trans_news_form_trans_date))
        // A four-digit year, two-digit month and two-digit day joined by dashes; Locale.US keeps
        // the digits ASCII whatever the device locale.
        element.dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
        element.T().add { _, e -> controller.validateField(e) }
    }

    /** Sold or rented: the price field of the choice and the area fields show. */
    private fun configureBuyRentRadio(controller: AddDradaLioFormViewController, form: FormBuilder, element: DropdownFormElement) {
        element.z0(buildRequiredTitle(controller.getLocalizedString(R.string.form_buy_rent))?.toString())
        element.items = controller.attachments
        element.T().add { s, e ->
            form.getFormElement<FormCustomEditTextElement>(FormTag.sold_price.ordinal).G0(s == Property_Key.BuyRent.BUY.tag)
            form.getFormElement<FormCustomEditTextElement>(FormTag.rent_price.ordinal).apply { G0(s == Property_Key.BuyRent.RENT.tag); setEnabled(true) }
            form.getFormElement<FormCustomEditTextElement>(FormTag.saleable_area.ordinal).G0(!s.isNullOrEmpty())
            form.getFormElement<FormCustomEditTextElement>(FormTag.build_area.ordinal).G0(!s.isNullOrEmpty())
            controller.validateField(e)
        }
    }

    private fun configureViewField(controller: AddDradaLioFormViewController, element: FormCustomEditTextElement) = setupViewField(controller, element)

    /** The confirm dialogs of a large price: go on submits, cancel leaves the form as it is. */
    private fun onFullSoldPriceProceed(controller: AddDradaLioFormViewController, dialog: DialogInterface, which: Int) = resumeSubmit(dialog, which)
    private fun onFullSoldPriceCancel(element: BaseFormElement<*>, dialog: DialogInterface, which: Int) = dialog.dismiss()
    private fun onSoldPriceProceed(controller: AddDradaLioFormViewController, dialog: DialogInterface, which: Int) = resumeSubmit(dialog, which)
    private fun onSoldPriceCancel(element: BaseFormElement<*>, dialog: DialogInterface, which: Int) = dialog.dismiss()

    private fun onApprovalDialogClick(controller: AddDradaLioFormViewController, element: ImagePickerFormElement, dialog: DialogInterface, which: Int) =
        retryFailedUploads(controller, element, dialog, which)

    /** Sends the form without the photos that failed to upload. */
    private fun onConfirmSubmit() {
        // Sends the formData built by the last validateForm pass; the photo key is present only if
        // that pass reached toUploadedImageJson.
        binding.flLoading.setVisibleOrGone(true)
        submitForm()
    }

    private fun removeUriEntry(map: MutableMap<Uri, Int>, uri: Uri, s: Int) = removePhoto(map, uri, s)

    private fun retryUpload(controller: AddDradaLioFormViewController) {
        val element = formBuilder.getFormElement<ImagePickerFormElement>(approvalPicFormTag)
        // Passes a do-nothing DialogInterface because retryFailedUploads does not use its dialog
        // or which arguments.
        retryFailedUploads(controller, element, object : DialogInterface { override fun cancel() {}; override fun dismiss() {} }, DialogInterface.BUTTON_POSITIVE)
    }

    private fun onAnchorTouch(view: View, event: MotionEvent): Boolean = onFormTouch(view, event)

    /**
     * Both dialog actions reuse the existing builders: the delete choice sends the form as it is
     * and the retry choice uploads the failed photos again.
     */
    private fun createDeleteFailedPhotosAction(): () -> Unit = createApprovalAction()
    private fun createRetryUploadAction(): () -> Unit = retryUploadAction()

    // endregion
}
