package com.torsavio.hse28_2.furniture.Controller

import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.LabeledTextFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormHeader
import com.thejuki.kformmaster.model.FormSegmentedElement
import com.thejuki.kformmaster.model.FormSingleLineEditTextElement
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import insets.EdgeInsets

class FurnitureForm_ViewController : ErrorHandlingFragment(), FurnitureForm_DataModelDelegate, Member_DataModelDelegate, RealNameRegisFormViewControllerDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate {

    var dateValue: String? = null
    var contactNameEng: String? = null
    var titleView2: String? = null
    var chiTitle: String? = null

    var extraFields: List<Pair<String, String>> = emptyList()

    var actionType: FurnitureForm_DataModel.ACTION = FurnitureForm_DataModel.ACTION.New

    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView

    var adapter: ContactSpinnerAdapter? = null

    val contactLimit = 0

    val titleChiMaxLength = 0

    var containerLayout: RelativeLayout? = null
    var priceLabel: TextView? = null
    var title: TextView? = null
    var subtitleLabel: TextView? = null
    var hintLabel: TextView? = null
    var backgroundColor: Int? = null
    val logTag: String = "POP::"

    /**
     * Counts are kept per image Uri, so a picture chosen twice maps to one key with a higher
     * count.
     */
    val imageUriCounts = mutableMapOf<Uri, Int>()

    private val memberDataModel: Member_DataModel by lazy {
        Member_DataModel(this)
    }

    /**
     * Created on first use because requireContext() throws before the fragment is attached.
     */
    private val numberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance(requireContext()) }

    /**
     * The declared type is a read-only Map, so callers cannot add entries through this property.
     */
    private val tagValueMap: Map<Int, Int> by lazy { mutableMapOf<Int, Int>() }

    private val photoPickerDataModel: PhotoPicker_DataModel by lazy {
        // Lazy for the same reason: the context is only available once attached.
        PhotoPicker_DataModel(requireContext())
    }

    companion object {

        fun onContactSegmentChanged(
            controler: FurnitureForm_ViewController,
            formBuilder: FormBuilder,
            item: CategoryItem2?,
            element: BaseFormElement<*>
        ) {
            // Changing the contact segment re-validates both English contact name fields, since
            // their rules can depend on the selected segment.
            controler.validateElement(formBuilder.getFormElement(FormTag.ContactNameEng_1.ordinal))
            controler.validateElement(formBuilder.getFormElement(FormTag.ContactNameEng_2.ordinal))
        }

        fun onNextAction(controler: FurnitureForm_ViewController, value: String?, element: BaseFormElement<*>) {
            Log.i(controler.logTag, "nextAction :")

            // Validation runs before the picture check, and either failing stops the submit
            // without showing the confirm dialog.
            if (!controler.validateAndCollectParams())
                return
            if (!controler.checkPicturesUploaded())
                return
            Log.i(controler.logTag, "formData :${AppUtils.buildQueryString(controler.extraFields)}")
            // Only New, Copy and Renew carry the deduction notice; every other action shows an
            // empty message.
            val message = if (controler.actionType == FurnitureForm_DataModel.ACTION.New || controler.actionType == FurnitureForm_DataModel.ACTION.Copy
                || controler.actionType == FurnitureForm_DataModel.ACTION.Renew
            )
                "${controler.context?.getString(R.string.form_confirm_deduct_garvinex_msg)}" else ""
            // The submit action is built now but is only expected to run if the user confirms the
            // dialog.
            AppUtils.showConfirmDialog(
                controler,
                controler.requireContext(),
                controler.getString(R.string.common_confirm) + controler.getString(R.string.common_submit) + "?",
                message,
                controler.createSubmitAction()
            )
        }

        fun buildEnglishTextCounter(controler: FurnitureForm_ViewController, element: FormSingleLineEditTextElement) {
            element.i0(Gravity.END)
            element.e0(true)
            element.z0(controler.getString(R.string.form_translate_eng))
            element.B0((Color.GRAY))
            element.A0((Color.GRAY))
            // The counter starts as "0/" plus contactLimit, which gives "0/0" while the limit is
            // 0.
            element.E0(("0/" + controler.contactLimit))
            element.j0(false)
            element.y0(false)
            element.v0(EdgeInsets(16, 3, 16, 0))
            // The listener does nothing; the counter text set above is not updated on input.
            element.T().add { value, element ->
                onNoOpInput(value, element)
            }
        }

        fun onTitleChiChanged(
            element: FormCustomEditTextElement,
            formBuilder: FormBuilder,
            controler: FurnitureForm_ViewController,
            value: String?,
            element1: BaseFormElement<*>
        ) {
            // The container shows only while the field holds at least one character; a null value
            // counts as length 0 and hides it.
            element.setContainerVisible((value?.length ?: 0) > 0)
            // The cast assumes the element registered under TitleChiCounter is a single-line text
            // element; any other type throws ClassCastException here.
            val counter = formBuilder.getFormElement(FormTag.TitleChiCounter.ordinal) as FormSingleLineEditTextElement
            // The counter reads as "typed/limit", e.g. 12 characters gives "12/0" while
            // titleChiMaxLength stays 0.
            counter.E0(((value?.length ?: 0).toString() + "/" + controler.titleChiMaxLength))
            controler.validateElement(element1)
            // The translate button colour depends on both titles, so it is refreshed from the
            // current Chinese value and the English title's stored value on every change.
            controler.updateButtonColor(
                value,
                (formBuilder.getFormElement(FormTag.TitleEng.ordinal) as FormCustomEditTextElement).R(),
                formBuilder.getFormElement(FormTag.TranslateTitle.ordinal) as FormButtonElement
            )
        }

        fun buildEmptyHeader(element: TextViewFormField) {
            //Empty header
        }

        fun buildTitleHeader(
            controller: FurnitureForm_ViewController,
            titleHeader: TextViewFormField
        ) {

            // Adding a Header
            titleHeader.z0(controller.resources.getString(R.string.furniture_form_title))
            titleHeader.e0(false)
            titleHeader.Z(false)
            titleHeader.setVisible(true)
        }

        fun buildAutoTranslateHeader(
            controller: FurnitureForm_ViewController,
            autoTranslateHeader: TextViewFormField
        ) {

            // Adding a Header
            autoTranslateHeader.z0(controller.getString(R.string.furniture_form_auto_translate))
            autoTranslateHeader.e0(false)
            autoTranslateHeader.Z(false)
            // This header starts hidden, while the title header above starts visible.
            autoTranslateHeader.setVisible(false)
        }

        fun buildTitleChiField(
            controler: FurnitureForm_ViewController,
            formBuilder: FormBuilder,
            textInput: FormCustomEditTextElement
        ) {


            textInput.i0(Gravity.START);
            textInput.f0(false);
            textInput.e0(false);
            textInput.Z(false);
            textInput.w0(100)
            textInput.n0(controler.getString(R.string.furniture_form_title) + "(" + controler.getString(R.string.form_translate_chi) + ")")
            textInput.y0(true);
            textInput.q0(6)
            textInput.s0(1)


            // Setting up the rules
            textInput.T().add { newValue, formElement ->
                onTitleChiChanged(
                    textInput,
                    formBuilder,
                    controler,
                    newValue,
                    formElement
                )
            }
        }

        fun buildContactNameChiField(
            controler: FurnitureForm_ViewController,
            textInput: FormCustomEditTextElement
        ) {

            textInput.i0(Gravity.START)
            textInput.f0(false)
            textInput.e0(false)
            textInput.Z(false)
            textInput.x0(1)
            textInput.n0(controler.getString(R.string.contactInfo_name) + "(" + controler.getString(R.string.form_translate_chi) + ")")
            textInput.y0(true)
            textInput.q0(6)
            textInput.s0(1)

            // Setting up the rules
            textInput.T().add { newValue, formElement ->
                onDescriptionChanged(
                    textInput,
                    controler,
                    newValue,
                    formElement
                )
            }
        }

        fun buildFirstSegmented(controler: FurnitureForm_ViewController, formBuilder: FormBuilder, element: FormSegmentedElement) {
            element.S0(controler.getMainCategoryOptions())
            // Index 1 is the default selection, so the options list needs at least two entries or
            // this throws.
            element.E0(controler.getMainCategoryOptions()[1])
            element.F0(ContextCompat.getColor(
                controler.requireContext(),
                R.color.color_hse28green
            ))
            element.U0(ContextCompat.getColor(
                controler.requireContext(),
                R.color.color_hse28green
            ));
            element.R0(true)
            element.e0(false)
            element.Q0(8f)
            element.T0(12f)
            element.v0(EdgeInsets(16, 0, 16, 0))
            element.T().add { item, formElement ->
                onContactSegmentChanged(
                    controler,formBuilder,item,formElement)
            }
        }

        fun buildSecondSegmented(controler: FurnitureForm_ViewController, segmented: FormSegmentedElement) {
            segmented.S0(controler.getDealOptions())
            // The first deal option is the default, so an empty list throws
            // IndexOutOfBoundsException.
            segmented.E0(controler.getDealOptions()[0])
            segmented.F0(ContextCompat.getColor(
                controler.requireContext(),
                R.color.color_hse28green
            ))
            segmented.U0(ContextCompat.getColor(
                controler.requireContext(),
                R.color.color_hse28green
            ))
            segmented.R0(true)
            segmented.e0(true)
            segmented.Q0(8f)
            segmented.T0(12f)
            segmented.v0(EdgeInsets(16, 0, 16, 0))
        }

        fun buildSubmitButton(controler: FurnitureForm_ViewController, button: FormButtonElement) {
            button.E0(controler.getString(R.string.common_submit))
            button.F0(
                controler.requireContext().getColor(
                    R.color.color_white
                )
            )
            button.Y(controler.requireContext().getColor(
                R.color.color_hse28green
            ))
            button.e0(false)
            button.T().add { value, element -> onNextAction(controler, value, element) }
        }

        private fun onNoOpInput(value: String?, formEement: BaseFormElement<*>) {
        }

        fun buildContactHeader(controller: FurnitureForm_ViewController, columnHeader: LabeledTextFormElement) {

            // Adding a Header
            columnHeader.z0(controller.getString(R.string.furniture_form_contact))
            // The header shows "2" as a fixed label value.
            columnHeader.E0( "2");
            columnHeader.e0(false)
            columnHeader.Z(false)
        }

        fun buildContactNameHeader(controller: FurnitureForm_ViewController, columnHeader: TextViewFormField) {

            // Adding a Header

            columnHeader.z0(controller.resources.getString(R.string.furniture_form_contact_1))
            columnHeader.e0(false)
            columnHeader.Z(false)
            columnHeader.setVisible(true)
        }

        fun buildPriceField(controler: FurnitureForm_ViewController, priceField: FormCustomEditTextElement) {


            priceField.i0(Gravity.START);
            priceField.f0(false)
            priceField.e0(false)
            priceField.Z(false)
            priceField.n0(controler.getString(R.string.furniture_form_price))
            priceField.y0(true)
            priceField.w0(24)
            priceField.x0(1)
            priceField.q0(6)
            priceField.s0(3)
            priceField.setFocusable(true)
            // Price type is set after the length and layout options, so the field behaves as a
            // price input when the listener below validates it.
            priceField.setType(FormCustomEditTextElement.TYPE.Price)
            // Setting up the rules
            priceField.T().add { newValue, formElement ->
                validateRequiredField(
                    priceField,
                    controler,
                    newValue,
                    formElement
                )
            }
        }

        fun buildHeaderColors(controler: FurnitureForm_ViewController, section: FormHeader) {
            // Without an attached context this falls back to light grey instead of reading the
            // resource.
            section.B0(controler.context?.let { ContextCompat.getColor(it, R.color.color_HeaderGary) } ?: Color.LTGRAY)
            // The context null check comes first so requireContext() is only reached while
            // attached; otherwise the background falls back to grey.
            section.Y(if (controler.context != null) ContextCompat.getColor(controler.requireContext(), R.color.color_HeaderBg) else Color.GRAY)
        }

        fun validateRequiredField(
            button: FormCustomEditTextElement,
            controler: FurnitureForm_ViewController,
            value: String?,
            formElement: BaseFormElement<*>
        ) {
            // Validating the field
            button.setContainerVisible((value?.length ?: 0) > 0)

            // value.toString() turns a null value into the text "null", which is non-empty, so
            // this branch treats null as filled in; only an empty or all-blank string gets the
            // required message.
            if (value.toString().trim().isNotEmpty()) {
                // Passing null as the error clears any earlier required-field message once the
                // input has non-blank text.
                formElement.k0(null)  // Field valid
            } else {
                // Field invalid
                formElement.k0(controler.getString(R.string.form_required))
            }
        }
    }
}
