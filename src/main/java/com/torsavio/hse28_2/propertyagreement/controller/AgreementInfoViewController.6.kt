package com.torsavio.hse28_2.propertyagreement.controller

import android.content.DialogInterface
import android.net.Uri
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextItem
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomLabelElement
import com.torsavio.hse28_2.basic.model.FormCustomSwitchElement
import com.torsavio.hse28_2.basic.model.FormPhotoPickerElement
import com.torsavio.hse28_2.basic.model.FormRadioGroup
import com.torsavio.hse28_2.basic.model.FormRequiredHeaderElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import estate2.Estate
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import photo.PhotoItem

class AgreementInfoViewController : BaseFragment(), AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {
    var firstRentalPrice = 0
    var agreementId2: String? = null
    lateinit var formBuilder: FormBuilder
    lateinit var rv_property_agreement_info: RecyclerView
    var titleView: TextView? = null
    var headerText: TextView? = null
    var rootView: View? = null
    var selectedEstate: Estate? = null
    var filterItems: MutableList<AutoTextItem>? = null
    var draftId: String? = null

    var photoItems: MutableList<PhotoItem>? = null
    var firstTermsTenancy = false

    var keyPicNames: MutableMap<Uri, String>? = null

    var securityMaxBondNotes: String? = null

    var activeFormItemId: Int? = null

    var suppressValidation: Boolean = false
    var hasUnsavedChanges2: Boolean = false

    var isSubmitting: Boolean = false

    val logTag72: String = ""
    val dataModelLazy: Lazy<AgreementFormInfoDataModel> = lazy {
        AgreementFormInfoDataModel()
    }
    val filterAutoTextPopup: Lazy<AutoTextPopup> = lazy {
        // requireContext() runs on first access, so the popup must first be used while the
        // fragment is attached.
        AutoTextPopup(requireContext())
    }
    val requestCode = 0
    val gsonLazy: Lazy<Gson> = lazy {
        createCustomGson()
    }
    val plainGsonLazy: Lazy<Gson> = lazy {
        createGson()
    }
    val depositItems: Lazy<MutableList<String>> = lazy {
        mutableListOf<String>()
    }

    // Title followed by a red " *" marking the field as required.
    private fun requiredTitle(title: String): SpannableString? {
        // Colours only the trailing "*", e.g. "Rent" gives "Rent *" and the span covers 5..6. The
        // text is always at least two characters long, so start is never 0.
        val text = "$title *"
        try {
            val string = SpannableString(text)
            val start = if (text.length - 1 > 0) text.length - 1 else 0
            // The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of
            // the star is not coloured.
            string.setSpan(
                ForegroundColorSpan(requireContext().getColor(R.color.color_red)),
                start, text.length, 33
            )
            return string
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag72, e.message.toString())
            return null
        }
    }

    private fun photoUploadCheckAction(): () -> Unit {
        val controller = this
        return { runPhotoUploadCheck(controller) }
    }

    /**
     * Checks the active photo picker: shows an alert and scrolls to it when a picture
     * is still uploading or failed to upload.
     */
    private fun checkPhotoUploads(): Boolean {
        // With no active photo picker there is nothing to wait for, so the check passes.
        if (activeFormItemId != null) {
            // The cast throws if activeFormItemId refers to an element that is not a photo picker.
            val item = formBuilder.getElement(activeFormItemId!!) as FormPhotoPickerElement
            var ready = true
            for (entry in item.photoIndexMap().entries) {
                // A photo with no status entry counts as ready; only "PROGRESS" and "FAIL" block.
                val state = item.uploadStatusMap()[entry.key]

                // The loop stops at the first blocking photo, so at most one dialog is shown per
                // check.
                if (state == "PROGRESS") {
                    val string = requireContext().getString(R.string.furniture_form_picture_not_ready)
                    val alertDialog = AlertDialog.Builder(requireContext()).create()
                    alertDialog.setTitle(string)
                    alertDialog.setIcon(R.drawable.upload_to_cloud)
                    // The positive button only closes the alert. The upload keeps running and the
                    // user can retry the check later.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.common_confirm)) { di, i -> onNotReadyConfirm(di, i) }
                    alertDialog.show()
                    ready = false
                    break
                }
                if (state == "FAIL") {
                    val string = requireContext().getString(R.string.photoPicker_upload_error)
                    val alertDialog = AlertDialog.Builder(requireContext()).create()
                    alertDialog.setTitle(string)
                    alertDialog.setIcon(R.drawable.cloud_cross)
                    alertDialog.setMessage(getResources().getString(R.string.furniture_form_picture_upload_again) + " ?")
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.common_cancel)) { di, i -> onUploadRetryCancel(di, i) }
                    val controller = this
                    // The retry handler gets the picker item and this controller, so it can act on
                    // the failed upload from the dialog.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.common_confirm)) { di, i ->
                        onUploadRetryConfirm(item, controller, di, i)
                    }
                    alertDialog.show()
                    ready = false
                    break
                }
            }
            // The list scrolls only when a dialog was shown, using the picker's u() minus one as
            // the target.
            if (!ready) {
                rv_property_agreement_info.v1((formBuilder.getElement(activeFormItemId!!) as FormPhotoPickerElement).u() - 1)
            }
            return ready
        }
        return true
    }

    companion object {
        fun configureEstateInput(
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            element: FormCustomEditTextElement
        ) {
            element.apply {
                i0(8388613)
                z0(controller.getString(R.string.property_list_estate))
                j1(true)
                e0(false)
                x0(1)
                n0("(" + controller.getString(R.string.form_please_enter) + ")")
                s0(1)
                y0(true)
                q0(6)
                T().add { newValue, itemElement ->
                    onEstateInputChanged(element, controller, builder, newValue, itemElement)
                }
            }
        }

        fun onEstateInputChanged(
            element: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            // Whitespace-only text still passes this length check, but the trimmed check below
            // sends it to the empty branch.
            element.X0((newValue?.length ?: 0) > 0)
            Log.i(controller.logTag72, "customEditText: " + newValue)
            controller.rootView = element.m()

            // Any trimmed text other than blank counts as input; "  " clears the estate state just
            // like an empty field.
            if ((newValue?.trim()?.length ?: 0) > 0) {
                if (newValue != null) {
                    val id = newValue.trim()

                    // Request the estate list again only when the category id changed and the typed text differs from the selected estate
                    if (!(builder.getElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()
                            .equals(controller.agreementId2)
                        && (builder.getElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()?.length != 0
                    ) {
                        // The typed text is compared untrimmed to the estate name only after
                        // trimming, so a selected estate matches even with surrounding spaces.
                        val estateName = controller.selectedEstate?.estateName()
                        if (!estateName.equals(id)) {
                            // agreementId2 is set before the request, so later keystrokes with the
                            // same category id do not request the list again.
                            controller.agreementId2 = (builder.getElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()
                            controller.agreementFormInfoDataModel().requestEstateList(controller.agreementId2!!)
                        }
                    }
                    // Re-registered on every non-empty change; the new listener replaces the
                    // previous one on rootView.
                    controller.rootView?.setOnTouchListener { view, motionEvent ->
                        onEstateInputTouched(controller, view, motionEvent)
                    }
                }
            } else {
                Log.i(controller.logTag72, "customEditText: empty")
                // Resetting to "" makes the next non-empty input request the estate list again,
                // even for an unchanged category id.
                controller.agreementId2 = ""
                controller.selectedEstate = null
                controller.filterItems?.clear()
                controller.rootView?.setOnClickListener(null)
                controller.autoTextPopup().dismiss()

                // The address fields are hidden only in "auto" input mode; in other modes they
                // stay visible after clearing.
                if ((builder.getElement(FormTag.AdEstateInputType.ordinal) as FormRadioGroup).S() == "auto") {
                    controller.hideAddressFields(true)
                }
            }
        }

        fun onEstateInputTouched(
            controller: AgreementInfoViewController,
            view: View,
            motionEvent: MotionEvent
        ): Boolean {
            // popupIsShowing is only logged; the popup is shown again on every touch event,
            // including moves and releases.
            val popupIsShowing = controller.autoTextPopup().isShowing()
            Log.i(controller.logTag72, "popupIsShowing: " + popupIsShowing)
            // With no filter items the touch does nothing extra, so an empty list never opens an
            // empty popup.
            if ((controller.filterItems?.size ?: 0) > 0) {
                controller.autoTextPopup().show(controller.rootView, controller.filterItems)
            }
            // Returning false leaves the touch unconsumed, so the view still gets its normal focus
            // and cursor handling.
            return false
        }

        fun postRefreshFormState(controller: AgreementInfoViewController) {
            controller.refreshFormState()
        }

        fun postRefreshFormLayout(controller: AgreementInfoViewController) {
            controller.refreshFormLayout()
        }

        fun runValidateForm(
            controller: AgreementInfoViewController
        ): Boolean {
            return controller.validateForm()
        }

        fun runValidateFormWithReminder(
            controller: AgreementInfoViewController,
            value: Boolean
        ) = controller.validateFormWithReminder(value)

        /**
         * The Boolean from checkPhotoUploads is not passed on; this callback only triggers the
         * alert and scroll.
         */
        fun runPhotoUploadCheck(controller: AgreementInfoViewController) {
            controller.checkPhotoUploads()
        }

        fun onAddressFieldChanged(
            element: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            // Unlike floor and unit, this field is never validated on change.
            element.X0((newValue?.length ?: 0) > 0)
            Log.i(controller.logTag72, "addressBlockNameFlatDesc: $newValue")
        }

        fun configureFloorInput(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {
            element.z0(controller.getString(R.string.property_estate_floor))
            element.n0("(" + controller.getString(R.string.form_please_enter) + ")")
            element.i0(8388613)
            element.e0(false)
            element.j1(true)
            element.x0(1)
            element.s0(1)
            element.q0(6)
            element.T().add { newValue, itemElement ->
                onFloorChanged(element, controller, newValue, itemElement)
            }
        }

        fun onFloorChanged(
            element: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            element.X0((newValue?.length ?: 0) > 0)
            Log.i(controller.logTag72, "addressBlockNameFlatDesc: $newValue")
            // While suppressValidation is set, edits update the element's flag but skip
            // validation.
            if (!controller.suppressValidation){
                controller.validateElement(itemElement)
            }
        }

        fun configureUnitInput(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {

            element.z0(controller.getString(R.string.property_estate_unit))
            element.n0("(" + controller.getString(R.string.form_please_enter) + ")")
            element.i0(8388613)
            element.e0(false)
            element.j1(true)
            element.x0(1)
            element.s0(1)
            element.q0(6)
            element.T().add { newValue, itemElement ->
                onUnitChanged(element, controller, newValue, itemElement)
            }

        }
        fun onUnitChanged(
            element: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            element.X0((newValue?.length ?: 0) > 0)
            Log.i(controller.logTag72, "addressBlockNameFlatDesc: $newValue")

            // Same guard as the floor field: no validation while suppressValidation is set.
            if (!controller.suppressValidation){

                controller.validateElement(itemElement)
            }
        }


        private fun createCustomGson(): Gson = GsonBuilder()
            .i()
            .create()

        private fun createGson(): Gson = Gson()

        fun onAdditionalLeasedItemsChanged(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            Log.i(controller.logTag72, "leaseAdditionalLeasedItemsDesc: $newValue")
            element.X0((newValue?.length ?: 0) > 0)
        }

        fun configureRentHeader(controller: AgreementInfoViewController, element: FormRequiredHeaderElement) {
            element.apply {
                z0(controller.getString(R.string.agreement_lease_rent))
                e0(false)
            }
        }

        fun onSecondTermPercentageChanged(
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            Log.i(controller.logTag72, "second_term_add_sub_percentage: $newValue")
            // The element is validated on each change unless suppressValidation is set.
            if (!controller.suppressValidation){
                controller.validateElement(itemElement)
            }

        }

        fun configureRentMonth(
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            element: FormCustomEditTextElement
        ) {

            element.apply {
                z0(controller.getString(R.string.agreement_lease_rent_month))
                i0(8388613)
                f0(true)
                e0(false)
                Z(false)
                w0(20)
                x0(1)
                y0(true)
                j1(true)
                d1(true)
                setValueType(FormCustomEditTextElement.TYPE.Int)
                m1(controller.getString(R.string.property_list_rentprice_unit))
                q0(6)
                s0(2)
                T().add { newValue, itemElement ->
                    onRentMonthChanged(controller, element, builder, newValue, itemElement)
                }
            }

        }

        fun configureSecondTermPercentage(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {
            element.apply {
                z0(controller.getString(R.string.agreement_lease_second_term_sub_percentage))
                i0(8388613)
                f0(true)
                e0(true)
                Z(false)
                w0(20)
                x0(1)
                n0(controller.getString(R.string.form_please_enter))
                d1(true)
                G0(false)
                j0(false)
                setValueType(FormCustomEditTextElement.TYPE.Int)
                m1("%")
                q0(6)
                s0(2)
                T().add { newValue, itemElement ->
                    onSecondTermPercentageChanged(controller, newValue, itemElement)
                }
            }
        }

        fun configureCurrentReading(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {
            element.z0("   " + controller.getString(R.string.agreement_lease_utilities_current_reading))
            element.n0(controller.getString(R.string.form_please_enter))
            element.i0(8388613)
            element.f0(true)
            element.e0(false)
            element.Z(false)
            element.G0(false)
            element.w0(20)
            element.x0(1)
            element.j1(true)
            element.s0(2)
            element.q0(6)
            element.T().add { newValue, itemElement ->
                onCurrentReadingChanged(controller, element, newValue, itemElement)
            }
        }

        fun onCurrentReadingChanged(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            Log.i(controller.logTag72, "petsAllowedDesc: $newValue")
            element.X0((newValue?.length ?: 0) > 0)
        }

        fun configureWaterSwitch(
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            element: FormCustomSwitchElement
        ) {
            element.apply {
                z0(controller.getString(R.string.agreement_lease_utilities_water))
                // The switch reports "1" for on and "0" for off. onWaterSwitchChanged compares
                // against "1".
                L0("1")
                K0("0")
                E0("0")
                e0(true)
                G0(false)
                x0(1)
                T().add { newValue, itemElement ->
                    onWaterSwitchChanged(controller, builder, newValue, itemElement)
                }
            }
        }

        fun onWaterSwitchChanged(
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            Log.i(controller.logTag72, "subletRight: $newValue")
            // While suppressValidation is set, the reading field keeps whatever G0 state it had
            // before the switch changed.
            if (!controller.suppressValidation){
                // This changes a different element, the separate water meter reading, not the
                // switch itself.
                val readingElement: a_2<*> =
                    builder.getElement(FormTag.separatedMetered_water_current_reading.ordinal) as FormCustomEditTextElement
                // G0 on the reading field is true only when water is switched on and the agreement
                // has a "SUB_DIVIDED" section. Either condition false sets it to false.
                readingElement.G0(newValue.equals("1") && controller.hasSection("SUB_DIVIDED"))
                // b() is called right after G0 so the reading element is refreshed with the new
                // value.
                readingElement.b()
            }
        }

        fun configureRentCollectReminderLabel(
            controller: AgreementInfoViewController,
            element: FormCustomLabelElement
        ) {
            element.B0(ContextCompat.getColor(controller.requireContext(), R.color.color_golden))
            element.e0(false)
            element.S0(false)
            element.G0(false)
            element.T().add { newValue, itemElement ->
                onRentCollectReminderChanged(controller, newValue, itemElement)
            }
        }

        fun onRentCollectReminderChanged(
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: a_2<*>
        ) {
            Log.i(controller.logTag72, "rentCollect_Method_reminder: $newValue")
        }

        fun configureMeterReading(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {
            element.z0("   " + controller.getString(R.string.agreement_lease_utilities_current_reading))
            element.n0(controller.getString(R.string.form_please_enter))
            element.i0(8388613)
            element.f0(true)
            element.e0(false)
            element.Z(false)
            element.G0(false)
            element.w0(20)
            element.x0(1)
            element.j1(true)
            element.s0(2)
            element.q0(6)
            element.T().add { newValue, itemElement ->
                onMeterReadingChanged(controller, element, newValue, itemElement)
            }
        }

        fun configureInitialPaymentPaid(
            controller: AgreementInfoViewController,
            element: FormCustomSwitchElement
        ) {
            element.z0(controller.getString(R.string.agreement_initial_payment_paid))
            // Same "1"/"0" on/off values as the water switch.
            element.L0("1")
            element.K0("0")
            element.E0("0")
            element.e0(false)
            element.x0(1)
            element.T().add { newValue, itemElement ->
                onInitialPaymentPaidChanged(controller, newValue, itemElement)
            }
        }

        /**
         * Nothing to do here: AlertDialog dismisses itself when one of its buttons is pressed.
         */
        private fun onNotReadyConfirm(di: DialogInterface, i: Int) {

        }
    }
}
