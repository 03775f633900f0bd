/*
 * Fills a property-listing form from stored input and screen info, then attaches a touch handler
 * to the category field after a one-second delay. fillForm fetches each element from the
 * controller's form builder by FormTag ordinal. It sets the picture action, then fills either the
 * header text or up to two contacts' fields. It then either binds the stored input back or marks
 * the form as new. Both paths post an attach from the companion object: on finger lift the handler
 * scrolls the recycler view, and 300 ms later it shows the keyboard and, when filter entries
 * exist, a filter popup. fillForm therefore expects the form builder to already hold every tagged
 * element.
 */
package com.torsavio.hse28_2.property.controller

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ChoiceFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.thejuki.kformmaster.model.FormSegmentedElement
import com.thejuki.kformmaster.widget.ClearableEditText
import app.listing.form.FormInputs

/**
 * Holds the controller whose form builder and flags are read and set, plus stored input and screen
 * info. Either of the last two may be null, and each null value falls back to an empty string or a
 * skipped step.
 */
class FormFillCoroutine(
    private val controller: TestPropertyFormContentViewController,
    private val formInput: FormInputs?,
    private val formInfo: PropertyFormInfo?
) {
    /**
     * Each element is fetched by FormTag ordinal and cast with as, so a tag whose element has
     * another type throws ClassCastException. The steps run in this order: picture, then header or
     * contacts, then restore or new-form setup.
     */
    fun fillForm() {
        val adPicture: ImagePickerFormElement =
            controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.AdPics.ordinal) as ImagePickerFormElement
        // Taps on the picture element run the controller's submit action.
        adPicture.clickAction = controller.getSubmitAction()

        // Only one branch runs: the estate form shows the header description; otherwise the phone
        // reminders and contact fields are filled.
        if (controller.canShowEstateForm()) {
            val adPrnHeader: PickerFormElement =
                controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.AdPrnHeader.ordinal) as PickerFormElement
            // A null formInfo or prnDesc still assigns the pair, with the description as an empty
            // string.
            adPrnHeader.primarySelection = (Pair("{faw_info_circle}", Pair("", formInfo?.prnDesc ?: "")))
        } else {
            val adShowReminder1: SpannableFormElement =
                controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement
            // Reminder 1 gets G0(true) here, but when a first contact exists the later call
            // replaces it with whether showPhoneReminder is non-empty.
            adShowReminder1.G0(true)
            adShowReminder1.z0(formInfo?.showPhoneReminder ?: "")

            val adShowReminder2: SpannableFormElement =
                controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.AdshowPhoneReminder_2.ordinal) as SpannableFormElement
            adShowReminder2.z0(formInfo?.showPhoneReminder ?: "")

            // Only indexes 0 and 1 are used, so any third or later contact is ignored; a null
            // formInput or contacts list fills no contact fields.
            formInput?.contacts?.forEachIndexed { idx, item ->
                when (idx) {
                    // The first contact fills the _1 tagged elements. A hidden value of "1"
                    // selects getContactItems()[1], and any other value selects index 0.
                    0 -> {
                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactNameChi_1.ordinal) as FormCustomEditTextElement)
                            .E0(item.adContactName)
                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactNameEng_1.ordinal) as FormCustomEditTextElement)
                            .E0(item.adContactNameEng)

                        val phone1: ListFormElement =
                            controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.ContactPhone_1_1.ordinal) as ListFormElement
                        // For the first contact an empty phone code falls back to "1" for both
                        // value and placeholder, while a code of "44" stays "44".
                        phone1.selectedValue = if (item.adContactPhoneCode.isEmpty()) "1" else item.adContactPhoneCode
                        phone1.placeholder = if (item.adContactPhoneCode.isEmpty()) "1" else item.adContactPhoneCode
                        phone1.E0(item.adContactPhone)

                        val phone2: ListFormElement =
                            controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.ContactPhone_1_2.ordinal) as ListFormElement
                        phone2.selectedValue = if (item.adContactPhoneCode2.isEmpty()) "1" else item.adContactPhoneCode2
                        phone2.placeholder = if (item.adContactPhoneCode2.isEmpty()) "1" else item.adContactPhoneCode2
                        phone2.E0(item.adContactPhone2)

                        val step = formInput.formStorageStep
                        val picPath = controller.dataModel2?.fraudPicPath
                        // When the step and fraud picture path checks pass, each flag is true only
                        // if its WhatsApp value is "1" and the action is Edit; otherwise both
                        // flags are forced true.
                        if ((step?.equals("type", true) == true || step?.contains("") == true) && (picPath != null && picPath.length <= 0)) {
                            // For example, adContactWhatsapp "1" with action Edit sets flag 1
                            // true, while the same value under any other action sets it false.
                            controller.setWhatsappFlag1(item.adContactWhatsapp == "1" && controller.getAction() == PropertyFormDataModel.ACTION.Edit)
                            controller.setWhatsappFlag2(item.adContactWhatsapp2 == "1" && controller.getAction() == PropertyFormDataModel.ACTION.Edit)
                        } else {
                            controller.setWhatsappFlag1(true)
                            controller.setWhatsappFlag2(true)
                        }

                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactWhatsapp_1_1.ordinal) as TextFormElement2)
                            .E0(if (item.adContactWhatsapp == "1") "on" else "off")
                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactWhatsapp_1_2.ordinal) as TextFormElement2)
                            .E0(if (item.adContactWhatsapp2 == "1") "on" else "off")

                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.AdContactAvatar_1.ordinal) as ChoiceFormElement<*>)
                            .apply {
                                // The same avatar value goes to both the hint and E0.
                                hint = item.adContactAvatar
                                E0(item.adContactAvatar)
                            }

                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement)
                            .G0(formInfo?.showPhoneReminder?.isNotEmpty() ?: false)

                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactHidden_1.ordinal) as FormSegmentedElement<CategoryItem2>)
                            .E0(if (item.adContactPhoneHidden == "1") controller.getContactItems()[1] else controller.getContactItems()[0])

                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactWechatID_1.ordinal) as FormCustomEditTextElement)
                            .E0(item.adContactWechatID)
                    }
                    // The second contact fills the _2 tagged elements the same way, but sets no
                    // WhatsApp flags and ends with toggleContactFields.
                    1 -> {
                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactNameChi_2.ordinal) as FormCustomEditTextElement)
                            .E0(item.adContactName)
                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactNameEng_2.ordinal) as FormCustomEditTextElement)
                            .E0(item.adContactNameEng)

                        val phone1: ListFormElement =
                            controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.ContactPhone_2_1.ordinal) as ListFormElement
                        // Unlike the first contact, the phone codes here are passed through as
                        // they are, with no "1" fallback.
                        phone1.selectedValue = item.adContactPhoneCode
                        phone1.placeholder = item.adContactPhoneCode
                        phone1.E0(item.adContactPhone)

                        val phone2: ListFormElement =
                            controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.ContactPhone_2_2.ordinal) as ListFormElement
                        phone2.selectedValue = item.adContactPhoneCode2
                        phone2.placeholder = item.adContactPhoneCode2
                        phone2.E0(item.adContactPhone2)

                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactWhatsapp_2_1.ordinal) as TextFormElement2)
                            .E0(if (item.adContactWhatsapp == "1") "on" else "off")
                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactWhatsapp_2_2.ordinal) as TextFormElement2)
                            .E0(if (item.adContactWhatsapp2 == "1") "on" else "off")

                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.AdContactAvatar_2.ordinal) as ChoiceFormElement<*>)
                            .apply {
                                hint = item.adContactAvatar
                                E0(item.adContactAvatar)
                            }

                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactHidden_2.ordinal) as FormSegmentedElement<CategoryItem2>)
                            .E0(if (item.adContactPhoneHidden == "1") controller.getContactItems()[1] else controller.getContactItems()[0])

                        (controller.getFormBuilder()
                            .getElement(TestPropertyFormContentViewController.FormTag.ContactWechatID_2.ordinal) as FormCustomEditTextElement)
                            .E0(item.adContactWechatID)

                        // Runs only when a second contact exists, after all its fields are set.
                        controller.toggleContactFields()
                    }
                    else -> Unit
                }
            }
        }

        Log.i(controller.getLogTag(), "this.action : " + controller.getAction())

        // A null formInput or timestamp counts as 0, so only a positive timestamp marks stored
        // input.
        val hasFormInput = (formInput?.formStorageTimeStamp ?: 0) > 0
        // Step names compare ignoring case, so "TYPE" or "Main_Content" also match.
        val isTypeStep = formInput?.formStorageStep?.equals("type", true) == true
        val isMainContentStep = formInput?.formStorageStep?.equals("main_content", true) == true

        // Stored input from the type or main_content step is bound back into the form. Every other
        // case, including no input at all, is treated as a new form.
        if (hasFormInput && (isTypeStep || isMainContentStep)) {
            controller.bindFormInput(formInput)
            // Attach the AdCat touch listener after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                attachAdCatTouchListener(controller, controller)
            }, 1000)
        } else {
            // All seven new-form flags are set to true together for a fresh form.
            controller.setNewFormFlag1(true)
            controller.setNewFormFlag2(true)
            controller.setNewFormFlag3(true)
            controller.setNewFormFlag4(true)
            controller.setNewFormFlag5(true)
            controller.setNewFormFlag6(true)
            controller.setNewFormFlag7(true)

            // Attach the AdCat touch listener after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                // The new-form path uses the layout variant, which also hides the overlay layout
                // when it attaches.
                attachAdCatTouchListenerWithLayout(controller, controller)
            }, 1000)
        }
    }

    companion object {

        /**
         * Every call shown passes the same controller for both parameters. Because the attach is
         * delayed, the early return skips it when the controller is no longer added.
         */
        internal fun attachAdCatTouchListener(controller: TestPropertyFormContentViewController, listController: TestPropertyFormContentViewController) {
            if (!controller.isAdded) return
            (controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.AdCat.ordinal) as FormCustomEditTextElement)
                .m()?.setOnTouchListener(View.OnTouchListener { v, event ->
                    handleAdCatTouch(controller, listController, v, event)
                })
        }


        /**
         * On finger lift the list scrolls to one position before the value returned by u(), with
         * offset 20; for example, 5 gives position 4. The keyboard and popup step is then posted
         * 300 ms later. Returning false leaves the event unconsumed, so the view still runs its
         * own touch handling.
         */
        private fun handleAdCatTouch(controller: TestPropertyFormContentViewController, listController: TestPropertyFormContentViewController, v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                Log.i(controller.getLogTag(), "showAtView: ACTION_UP")
                (listController.getRecyclerView().layoutManager as CustomLinearLayoutManager).scrollToPositionWithOffset(
                    (controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.AdCat.ordinal) as FormCustomEditTextElement).u() - 1,
                    20
                )
                Handler(Looper.getMainLooper()).postDelayed({
                    dismissAndRefresh(v, controller, listController)
                }, 300)
            }
            return false
        }

        private fun dismissAndRefresh(
            v: View,
            controller: TestPropertyFormContentViewController,
            listController: TestPropertyFormContentViewController
        ) {
            // Only a ClearableEditText gets the keyboard; other views still reach the popup check.
            if (v is ClearableEditText) {
                AppUtils.showKeyboardFor(v)
            }
            // A null filter list counts as size 0, so the popup opens only when there is at least
            // one entry.
            if ((controller.getFilterList()?.size ?: 0) > 0) {
                listController.filterStateOf().showPopup(controller.getAnchorView(), controller.getFilterList())
            }
        }

        /**
         * Attaches the same kind of touch handling as attachAdCatTouchListener, and after setting
         * the listener also hides the controller's overlay layout when it has one.
         */
        private fun attachAdCatTouchListenerWithLayout(controller: TestPropertyFormContentViewController, listController: TestPropertyFormContentViewController) {
            if (!controller.isAdded) return
            (controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.AdCat.ordinal) as FormCustomEditTextElement)
                .m()?.setOnTouchListener(View.OnTouchListener { v, event ->
                    handleAdCatTouchWithLayout(controller, listController, v, event)
                })

            controller.getOverlayLayout()?.let { AppUtils.setVisible(it, false) }
        }

        private fun handleAdCatTouchWithLayout(
            controller: TestPropertyFormContentViewController,
            listController: TestPropertyFormContentViewController,
            v: View,
            event: MotionEvent
        ): Boolean {
            // Scroll position, offset and the 300 ms delay match handleAdCatTouch; the event is
            // likewise returned unconsumed.
            if (event.action == MotionEvent.ACTION_UP) {
                Log.i(controller.getLogTag(), "showAtView: ACTION_UP")
                (listController.getRecyclerView().layoutManager as CustomLinearLayoutManager).scrollToPositionWithOffset(
                    (controller.getFormBuilder().getElement(TestPropertyFormContentViewController.FormTag.AdCat.ordinal) as FormCustomEditTextElement).u() - 1,
                    20
                )
                Handler(Looper.getMainLooper()).postDelayed({
                    dismissAndRefreshWithLayout(v, controller, listController)
                }, 300)
            }
            return false
        }

        private fun dismissAndRefreshWithLayout(
            v: View,
            controller: TestPropertyFormContentViewController,
            listController: TestPropertyFormContentViewController
        ) {
            // Same keyboard rule as dismissAndRefresh: only a ClearableEditText gets it.
            if (v is ClearableEditText) {
                AppUtils.showKeyboardFor(v)
            }
            // As before, a null or empty filter list shows no popup.
            if ((controller.getFilterList()?.size ?: 0) > 0) {
                listController.filterStateOf().showPopup(controller.getAnchorView(), controller.getFilterList())
            }
        }
    }
}
