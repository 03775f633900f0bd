package com.torsavio.hse28_2.member.dradalio.controller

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

class AddDradaLioFormViewController :
        ErrorHandlingFragment(),
        DradaLioFormDataModelDelegate,
        DradaLioActionDataModelDelegate,
        Picker_ViewControllerDelegate,
        PhotoPicker_DataModelDelegate,
        AutoTextPopup_ViewControllerDelegate,
        MemberLoginViewControllerDelegate {
    companion object {
        @JvmStatic
        fun newInstance(adId: String) = AddDradaLioFormViewController().apply {
            arguments = Bundle().apply {
                putString("adId", adId)
            }
        }
    }

    var adId: String? = null

    private var _binding: FragmentAddDradaLioFormViewControllerBinding? = null
    private lateinit var formBuilder: FormBuilder
    private var recyclerView: RecyclerView? = null
    private var _backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var loadingFrame: FrameLayout? = null
    /**
     * One map per photo selection, from picked uri to an integer.
     */
    private var photoSelections: MutableList<Map<Uri, Int>> = mutableListOf()
    private var uploadIndex = 0
    private var photoPickerModel: PhotoPicker_DataModel? = null
    private var approvalPicConfig: FormInfo? = null
    private var appLang: String? = null
    private var anchorView: View? = null
    private var filterItems: MutableList<FilterItem>? = null
    private var selectedFilter: FilterItem? = null
    private var attachments: List<SelectableItem>? = null
    private val formData = mutableListOf<Pair<String, String>>()

    private var formDataModel: DradaLioFormDataModel? = null
    private var actionDataModel: DradaLioActionDataModel? = null
    private var autoTextPopup: AutoTextPopupController? = null
    private var errorTitle: String? = null
    private var lastErrorCode3: String? = null
    private var isEditMode = false
    private var isActive = false
    private var hasSubmitted = false
    /**
     * Stored as an ordinal so it can be compared with element tags directly.
     */
    private var approvalPicFormTag: Int = FormTag.approvalPicForm.ordinal
    /**
     * Upper limit, in characters, for the remark text.
     */
    private val maxRemarkLength = 1000
    private val logTag: String = "AddDradaLioFormVC"
    /**
     * Lazy so the localized labels are read only once the fragment can reach resources. The value
     * strings are what gets stored; the display strings follow the app language.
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

    private fun setupAgreementCheckbox(coder: ListFormElement2) {
        with(coder) {
            setGravity(Gravity.END)
            setEditable(false)
            setSearchable(false)
            // Starts hidden and pre-expanded with its single option, so it shows fully when made
            // visible later.
            setVisible(false)
            isExpanded = true
            items =
                    listOf(
                            FormCustomeRadioItem(
                                    key = "checked",
                                    title = localizedString(R.string.trans_news_form_want_show),
                            ),
                    )
            onValueChanged.add { value, element ->
                Log.i(logTag, "trans_to_news_agreement_checkbox:" + value)
                // Any value other than "checked", including null after clearing, hides the
                // dependent sections.
                val isShow = value == "checked"
                setSectionsVisible(isShow)
            }
        }
    }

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

    private fun setupSaleAreaField(coder: FormCustomEditTextElement) {
        with(coder) {
            setTitle(localizedString(R.string.property_salearea))
            setSecondaryText("(${localizedString(R.string.form_please_enter)})")
            setGravity(Gravity.END)
            setEditable(true)
            setClearable(true)
            setVisible(false)
            // Capped at 20 characters and read as an integer. At least 1 character is needed, and
            // the field starts hidden.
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
            // Starts disabled and hidden. It is turned on elsewhere once the form state calls for
            // a rental price.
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
                // The rental price becomes required on its first change, not at setup, since the
                // field starts hidden and disabled.
                setRequired(true)
                validateField(element)
            }
        }
    }

    private fun resumeSubmit(dialog: DialogInterface, which: Int) {
        // Leaves edit mode before validating, so the submit runs as a fresh submission. The
        // loading frame shows only once both validation and the approval-photo check pass.
        isEditMode = false
        if (validateForm() && checkApprovalPhotos()) {
            binding.flLoading.setVisibleOrGone(true)
            submitForm()
        }
    }

    /**
     * Assumes the element is a FormCustomEditTextElement. Any other element type throws a
     * ClassCastException.
     */
    private fun clearElement(element: BaseFormElement<*>, dialog: DialogInterface, which: Int) {
        (element as FormCustomEditTextElement).clear()
    }

    /**
     * Does the same steps as resumeSubmit and is wired to a separate dialog button.
     */
    private fun retrySubmit(dialog: DialogInterface, which: Int) {
        isEditMode = false
        if (validateForm() && checkApprovalPhotos()) {
            binding.flLoading.setVisibleOrGone(true)
            submitForm()
        }
    }

    /**
     * Same cast rule as clearElement: only edit-text elements may be passed.
     */
    private fun resetElement(element: BaseFormElement<*>, dialog: DialogInterface, which: Int) {
        (element as FormCustomEditTextElement).clear()
    }

    private fun onFormTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            Log.i(logTag, "showAtView: ACTION_UP")
            val manager: LinearLayoutManager = binding.recyclerView.layoutManager as CustomLinearLayoutManager
            // Scrolls so the approval-photo element sits one row below the top, 20 px down. The
            // popup's anchor is then on screen when it opens.
            manager.scrollToPositionWithOffset(
                    formBuilder.getElement<ImagePickerFormElement>(approvalPicFormTag).u() - 1,
                    20,
            )
            // Wait for the scroll before showing the keyboard and the popup
            Handler(Looper.getMainLooper()).postDelayed({ showAutoTextPopup(view) }, 100L)
        }
        // Returns false so the touch is not consumed and the edit text still takes focus and
        // places its cursor.
        return false
    }

    private fun showAutoTextPopup(view: View) {
        val text = view as? ClearableEditText
        if (text != null) {
            showKeyboardFor(text)
        }
        // The popup only opens when there is at least one filter item. A null or empty list still
        // shows the keyboard but no popup.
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
        // Only an entry that is both "PROGRESS" and keyed by the given uri becomes "DONE". Every
        // other entry, including another uri still in progress, is copied over unchanged.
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
        // A uri missing from the source is stored as an empty status rather than skipped, so the
        // target always gains an entry for it.
        targetMap[uri] = sourceMap[uri] ?: ""
    }

    private val createPopAction: () -> Unit
        get() {
            // Each read of this property builds a new lambda that closes this controller.
            return {
                this.dismissController()
            }
        }

    /**
     * Sets or clears the error on a single element according to its tag. Tags with no case keep
     * whatever error they already had.
     */
    private fun validateField(element: BaseFormElement<*>): Pair<Int, String>? {
        // Elements are told apart by tag, and each tag is the ordinal of a FormTag entry.
        // Reordering that enum changes which case matches.
        when (element.H()) {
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

            FormTag.build_area.ordinal -> {
                val saleArea =
                        formBuilder.getElement<FormCustomEditTextElement>(
                                FormTag.saleable_area.ordinal,
                        )
                // The error for this pair sits on the saleable-area field, not on this one. When
                // either side is empty there is nothing to compare, and a stale error on a filled
                // saleable field is cleared.
                if (element.S().trim().toString().isEmpty() || saleArea.S().trim().toString().isEmpty()) {
                    if (saleArea.S().trim().toString().isNotEmpty()) {
                        // Building area is not smaller than saleable area here, so any earlier
                        // error on the saleable field is cleared.
                        saleArea.k0(null)
                    }
                } else {
                    // Both values are parsed as integers and a failed parse counts as 0. For
                    // example, building "800" and saleable "900" puts the reminder on the saleable
                    // field, while building "900" and saleable "800" clears it.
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

            // Unlike the text fields, this one passes only on the exact value "checked". Any other
            // value, including an empty one, is an error.
            FormTag.hse28_index_used_agreement_checkbox.ordinal -> {
                element.k0(
                        if (element.S() == "checked") {
                            null
                        } else {
                            getString(R.string.form_required)
                        },
                )
            }

            FormTag.rooms_at.ordinal -> {
                element.k0(
                        if (element.S().trim().toString().isEmpty()) {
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
        // After the per-tag check, any element still holding an error is reported as its position
        // minus one, paired with its form key. A null return means the field passed.
        return if (element.q() != null) {
            Pair(element.u() - 1, getFormKey(element.H()))
        } else {
            null
        }
    }

}
