package com.torsavio.hse28_2.member.dradalio.controller

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.getFormattedString
import com.torsavio.hse28_2.basic.model.getFormattedStringWithArg
import com.torsavio.hse28_2.basic.model.getFormattedStringWithRes
import com.torsavio.hse28_2.basic.model.isVisible
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.showActivityDialog
import com.torsavio.hse28_2.basic.model.toPlainNumberString
import com.torsavio.hse28_2.basic.model.toSafeInt
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import app.binding.FragmentAddDradaLioFormViewControllerBinding
import formbuilder.FormBuilder
import app.form.FormInfo
import hk.com.squarefoot.app.R

class AddDradaLioFormViewController : ErrorHandlingFragment(), DradaLioFormDataModelDelegate,
    DradaLioActionDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    AutoTextPopup_ViewControllerDelegate, MemberLoginViewControllerDelegate {

    companion object {
        @JvmStatic
        fun newInstance(adId: String) = AddDradaLioFormViewController().apply {
            arguments = Bundle().apply { putString("adId", adId) }
        }
    }

    private var _binding: FragmentAddDradaLioFormViewControllerBinding? = null
    val binding get() = _binding!!
    private lateinit var formBuilder: FormBuilder
    private var approvalPicConfig: FormInfo? = null
    private var appLang: String? = null
    private var selectedFilter: FilterItem? = null
    private var formDataModel: DradaLioFormDataModel? = null
    private var actionDataModel: DradaLioActionDataModel? = null
    private var autoTextPopup: AutoTextPopupController? = null

    private var isEditMode: Boolean = false
    private var hasSubmitted = false
    private var photoSelections = mutableListOf<Map<Uri, Int>>()
    val logTag: String = javaClass.simpleName

    val categoryItems: List<CategoryItem> by lazy { emptyList<CategoryItem>() }

    private val formData: MutableList<Pair<String, String>> = mutableListOf()

    private fun submitForm() {
        binding.flLoading.isVisible = true
        formDataModel?.submitForm(DradaLioFormDataModel.ACTION.submit_transaction_news, formData)
    }

    private fun validateForm(): Boolean {
        var isValidForm = true
        val scrollToRequireElement = arrayListOf<Int>()

        // formData is rebuilt from scratch on every validation, so earlier attempts never leave
        // stale pairs behind.
        formData.clear()
        // This pair always comes first, ahead of every field value.
        formData.add(Pair("form_version", "2"))
        formBuilder.elements.forEach {
            // Elements with a negative tag or hidden elements are skipped and count as valid, so
            // they never add a key to formData.
            val isValidField = if (it.tag > -1 && it.visible) {
                // VALIDATE TO SHOW ERROR.
                val requireElement = this.validateField(it)
                // Positions are collected in element order, so the first entry is the first
                // invalid field the list scrolls to.
                if (requireElement != null)
                    scrollToRequireElement.add(requireElement.first)
                // Key -> Value
                if (it.error != null) {
                    false
                } else {
                    val f_key = getFormKey(it.tag)
                    if (f_key.isNotEmpty() && it.visible) {
                        Log.i(logTag, "To formData -> form_key:$f_key  value:" + it.value)
                        when (it.tag) {
                            /** CASE - CATEGORY **/
                            FormTag.cat_id.ordinal -> {
                                // A missing category fails the form even when the element itself
                                // has no error.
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
                                        // Whole hundreds of millions, truncated toward zero:
                                        // 250,000,000 gives 2, 99,999,999 gives 0, and a null
                                        // parse counts as 0, so no dialog appears.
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
                                            // Showing the dialog fails this validation pass; only
                                            // the dialog buttons decide whether submission goes
                                            // ahead.
                                            isValidForm = false
                                        }
                                    } catch (e: NumberFormatException) {
                                        Log.e(logTag, "NumberFormatException - " + e.message)
                                    }
                                    // The English entry holds the full value and is sent in units
                                    // of ten thousand, e.g. 12,500,000 is sent as 1250; an
                                    // unparseable value is sent as an empty string.
                                    formData.add(Pair(f_key, hi?.let { price -> (price / 10000).toPlainNumberString() } ?: ""))
                                } else {
                                    try {
                                        val t = it as FormCustomEditTextElement
                                        val ko = t.formattedValue.parseDoubleOrNull()
                                        // In the other language the price is divided by ten
                                        // thousand before the check, so any entry of 10,000 or
                                        // more passes the threshold, e.g. 35,000 gives 3.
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
                                            // Showing the dialog fails this validation pass; only
                                            // the dialog buttons decide whether submission goes
                                            // ahead.
                                            isValidForm = false
                                        }
                                    } catch (e: NumberFormatException) {
                                        Log.e(logTag, "NumberFormatException - " + e.message)
                                    }
                                    // Outside English the formatted text is sent as typed, with no
                                    // unit conversion, unlike the English branch.
                                    val t = it as FormCustomEditTextElement
                                    val ho2 = t.formattedValue
                                    formData.add(Pair(f_key, ho2))
                                }
                            }
                            // A checkbox is sent as "on" only when its value string is exactly
                            // "checked"; anything else, including empty, is sent as "off".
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
            isValidForm = isValidForm && isValidField
        }


        // Photo checks run only after every field has passed, so a field error never triggers
        // upload dialogs.
        if (isValidForm) {
            try {
                val element = formBuilder.getFormElement(FormTag.approvalPicForm.ordinal) as ImagePickerFormElement

                // Check result
                val result = checkApprovalPhotos()

                // checkApprovalPhotos has already shown its own dialog and scrolled, so this
                // returns without the generic invalid-form message.
                if (!result) {
                    return false
                } else {
                    // Check the size
                    if (element.selectedPhotos.size == 0) {
                        // An empty photo list fails only when the config marks the picture as
                        // required with the value 1; a missing config or value counts as not
                        // required.
                        val visible =
                            approvalPicConfig?.approvalPic?.required?.let {
                                it == 1
                            } ?: false
                        if (visible) {
                            isValidForm = false
                            // The scroll target sits one row above the photo element, so the
                            // element's label stays in view.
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
                        val json = toUploadedImageJson(FormTag.approvalPicForm)
                        // When no JSON can be built, the photo key is left out and the form stays
                        // valid.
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
            // With no recorded position the list scrolls to the top.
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
     * Returns true only when no photo is still uploading and no selected or deleted photo has
     * status "FAIL"; every other path shows a dialog.
     */
    fun checkApprovalPhotos(): Boolean {
        val element = formBuilder.getFormElement(FormTag.approvalPicForm.ordinal) as ImagePickerFormElement
        var result = false
        val uploadedSummary = element.uploadStatus
        // Despite the name, this keeps the entries whose upload is still in progress.
        val uploadErrorPhotos = uploadedSummary.filter { (_, v) ->
            v == "PROGRESS"
        }


        if (uploadErrorPhotos.isEmpty()) {
            val originalPhotos = element.selectedPhotos
            val extraPhotos = element.deletedPhotos
            val merge = mergeSelectedAndDeleted(originalPhotos, extraPhotos)
            // This local shadows the outer result, so the outer value stays false and the success
            // path must return here directly.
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
        // Reached only on failure, because success already returned above.
        if (!result)
            binding.newsFormRecycler.smoothScrollToPosition(element.position - 1)
        return result

    }


    /**
     * The returned lambda calls onConfirmSubmit only when it is invoked, not when it is created.
     */
    fun createApprovalAction(): () -> Unit {
        val k: () -> Unit = {
            onConfirmSubmit()
        }
        return k
    }

    /**
     * Keys are resolved by enum position, so reordering FormTag changes which key each tag maps
     * to; an unknown tag gives an empty key, and the caller skips that field.
     */
    fun getFormKey(tag: Int): String {
        return FormTag.values().firstOrNull { it.ordinal == tag }?.value ?: ""
    }

    private fun configureSoldPriceField(controller: AddDradaLioFormViewController, soldPriceElement: FormCustomEditTextElement) {
        soldPriceElement.label = controller.getFormattedString(R.string.trans_news_form_sold_price)
        soldPriceElement.tooltip = "(${controller.getFormattedString(R.string.form_please_enter)})"
        soldPriceElement.gravity = Gravity.END
        soldPriceElement.clearable = true
        soldPriceElement.isRequired = false
        // When editing is off, onSoldPriceChanged makes the element focusable outside edit mode.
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
        // 6 is the IME action value for "done" in Android's EditorInfo.
        soldPriceElement.imeOptions = 6
        soldPriceElement.text = controller.appLang
        soldPriceElement.onTypeSet.add { type, tElement ->
            onSoldPriceChanged(
                soldPriceElement,
                controller,
                type,
                tElement
            )
        }
    }

    private fun onSoldPriceChanged(soldPriceElement: FormCustomEditTextElement,
                                   controller: AddDradaLioFormViewController,
                                   t: String?,
                                   tElement: BaseFormElement<*>) {
        // hasInput is true only for non-empty text; null counts as no input.
        soldPriceElement.hasInput = (t?.length ?: 0) > 0
        if (!controller.isEditMode) {
            soldPriceElement.isFocusable = true
        }
        controller.validateField(tElement)
    }

    private fun copyWithEmptyDefaults(newMap: MutableMap<Uri, String>, oldMap: Map<Uri, String>, v: Uri, k: Int) {
        // Copies the value for key v, using an empty string when oldMap has no entry; k is not
        // used.
        newMap[v] = oldMap[v] ?: ""
    }

}
