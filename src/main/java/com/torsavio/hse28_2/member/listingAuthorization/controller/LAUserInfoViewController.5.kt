package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import app.form3.Contact2
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import formrenderer.FormSectionLoader
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import hk.com.squarefoot.app.R

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {

    companion object {

        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): LAUserInfoViewController {

            val args = Bundle().apply {
                putString("type", type)
                putString("action", action)
                putString("detailUrl", detailUrl)
                // The description is stored under the "privacyProtection" key, not "desc", so
                // readers of the arguments must use that key.
                putString("privacyProtection", desc)
            }
            // The arguments are attached before the fragment is attached, so they survive fragment
            // recreation.
            return LAUserInfoViewController().apply { arguments = args }
        }

        /** Configures the company contact text field. */
        @JvmStatic
        fun setupCompanyContactField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.z0(controller.getString(R.string.agreement_contact_company_contact))
            field.n0(controller.getString(R.string.form_please_enter))
            field.i0(8388613)
            field.e0(false)
            field.G0(false)
            field.setClearable(true)
            field.x0(1)
            field.s0(1)
            field.q0(5)
            // Observers are appended, so calling this setup twice on the same field registers the
            // listener twice.
            field.valueObservers.add { value, element ->
                onCompanyContactChanged(field, controller, value, element)
            }
        }

        /** Opens the photo picker for an ID picture element. */
        @JvmStatic
        fun openPhotoPicker(
            controller: LAUserInfoViewController,
            imagePicker: ImagePickerFormElement,
            value: String?,
            element: BaseFormElement<*>
        ) {
            val pickerFragment = PickerFragment()
            pickerFragment.setDelegate(controller)
            pickerFragment.setMultiSelect(false)
            pickerFragment.setMaxCount(imagePicker.getMaxCount())
            val images = imagePicker.getSelectedImagesProvider()?.invoke()
            // This throws if the element has no selected-images provider or the provider returns
            // null. The picker always receives a non-null list.
            pickerFragment.setSelectedImages(images!!)
            // The add-image callback runs before the picker is shown, so anything bound to it
            // updates even if the user later cancels.
            imagePicker.getOnAddImage()?.invoke()
            // The element id and tag ordinals are kept on the controller so the picker's delegate
            // callback can find the form element to fill. The tag indices are always the `_4`
            // tags, whatever element opened the picker.
            controller.currentElementId = element.H()
            controller.hkTagIndex = FormTag.IsHK_4.ordinal
            controller.infoTypeIndex = FormTag.InfoType_4.ordinal
            // The picker is shown in `la_info_fragment_container` through the parent fragment
            // manager, not this fragment's child manager.
            AppUtils.replaceFragment(
                R.id.la_info_fragment_container,
                pickerFragment,
                controller.parentFragmentManager
            )
        }

        @JvmStatic
        fun onCompanyContactChanged(
            field: FormCustomEditTextElement,
            controller: LAUserInfoViewController,
            value: String?,
            element: BaseFormElement<*>
        ) {
            // A null value counts as length 0, so the clear button appears only when at least one
            // character is present.
            field.setClearButtonVisible((value?.length ?: 0) > 0)
            controller.resolveFieldIndex(element)
        }

        /** Configures the Chinese contact name text field. */
        @JvmStatic
        fun setupContactNameChiField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.z0(
                controller.getString(R.string.agreement_contact_name) + "(" +
                        controller.getString(R.string.form_translate_chi) + ")"
            )
            field.n0(controller.getString(R.string.form_please_enter))
            field.i0(8388613)
            field.e0(false)
            field.G0(false)
            field.x0(1)
            field.s0(1)
            field.q0(6)
            // As with the company contact field, repeated setup adds duplicate observers.
            field.valueObservers.add { value, element ->
                syncRequiredIndicator(field, value, element)
            }
        }
    }

    var action: LAFormDataModel.ACTION? = null

    /**
     * This flag starts false for each new instance.
     */
    var isSubmitted: Boolean = false

    var userType: TYPE? = null

    lateinit var formBuilder: FormBuilder

    lateinit var rv_property_agreement: RecyclerView

    /**
     * The signature bytes stay null until a signature is supplied.
     */
    var signatureBytes: ByteArray? = null

    var currentElementId: Int? = null

    var hkTagIndex: Int? = null

    var infoTypeIndex: Int? = null
    /**
     * The request code is fixed at 0 and never reassigned.
     */
    val requestCode: Int = 0
    lateinit var formItems: List<Contact2>
    /**
     * The lazy value always evaluates to null.
     */
    val lazyDelegate: kotlin.Lazy<*> = lazy {
        null
    }

    /**
     * Both section lists start empty. Until they are filled, the visibility and type-update
     * methods do nothing except refresh the add button.
     */
    var primarySections: List<Pair<String, List<Pair<String, FormTag>>>> = emptyList()

    var formSections: List<Pair<String, List<Pair<String, FormTag>>>> = emptyList()

    lateinit var photoItems: List<CategoryItem2>

    // Updates labels and visibility of the contact fields in one section for the given user type.
    private fun updateContactFieldsByType(type: String, index: String) {

        // Sections are matched on their string key. If nothing matches, no field is touched and no
        // error is raised.
        val section = formSections.firstOrNull { it.first == index }

        section?.second?.forEach { tag ->
            when (tag.first) {
                "Contact", "CompNumber" -> {
                    (formBuilder.getElementAt(tag.second.ordinal) as FormCustomEditTextElement)
                        .G0(type == "company")
                }

                "NameChi" -> {
                    val element = formBuilder.getElementAt(tag.second.ordinal) as FormCustomEditTextElement
                    // Any type other than "personal", including unknown values, gets the company
                    // name labels. The `G0` calls compare against one literal each, so an unknown
                    // type passes false both for company-only and for personal-only fields.
                    if (type == "personal") {
                        element.z0(
                            getString(R.string.agreement_contact_name) + "(" +
                                    getString(R.string.form_translate_chi) + ")"
                        )
                    } else {
                        element.z0(
                            getString(R.string.agreement_contact_company_name) + "(" +
                                    getString(R.string.form_translate_chi) + ")"
                        )
                    }
                }

                "NameEng" -> {
                    val element = formBuilder.getElementAt(tag.second.ordinal) as FormCustomEditTextElement
                    if (type == "personal") {
                        element.z0(
                            getString(R.string.agreement_contact_name) + "(" +
                                    getString(R.string.form_translate_eng) + ")"
                        )
                    } else {
                        element.z0(
                            getString(R.string.agreement_contact_company_name) + "(" +
                                    getString(R.string.form_translate_eng) + ")"
                        )
                    }
                }

                "HKID" -> {
                    (formBuilder.getElementAt(tag.second.ordinal) as FormCustomEditTextElement)
                        .G0(type == "personal")
                }

                "IsHK" -> {
                    val element = formBuilder.getElementAt(tag.second.ordinal) as TextFormElement2
                    element.G0(type == "personal")
                    // The IsHK value is reset to "off" on every type switch, so an answer given
                    // under the old type is not carried over.
                    element.E0("off")
                }

                "HKIDPic" -> {
                    (formBuilder.getElementAt(tag.second.ordinal) as ImagePickerFormElement)
                        .setScanLabel(
                            if (type == "personal")
                                requireContext().resources.getString(
                                    R.string.agreement_contact_scan,
                                    requireContext().resources.getString(R.string.agreement_contact_id_doc)
                                )
                            else
                                requireContext().resources.getString(
                                    R.string.agreement_contact_scan,
                                    requireContext().resources.getString(R.string.agreement_contact_company_cert)
                                )
                        )
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupForm() {
        val listener = ValueChangedNoOpListener()
        // The form is built from `buildForm` before any renderer is registered. Elements created
        // here depend on the renderers added below being present before the list is bound.
        formBuilder = FormBuilderFactory.form(rv_property_agreement, listener, true) {
            buildForm(this@LAUserInfoViewController, this)
        }
        // Every element type used by `buildForm` needs a matching renderer here. Removing one
        // leaves elements of that type without a view.
        formBuilder.addRenderer(BasicFormSection(formBuilder, null).build())
        formBuilder.addRenderer(
            FormCustomSegmentBinder(
                requireContext(),
                formBuilder,
                null
            ).getRenderer()
        )
        formBuilder.addRenderer(
            FormActiveLabelBinder(
                requireContext(), formBuilder, parentFragmentManager, null
            ).getRendererAdapter()
        )
        formBuilder.addRenderer(CategoryFormElements(requireContext(), formBuilder, null).build())
        formBuilder.addRenderer(
            FormNumberedHeaderBinder(
                requireContext(),
                formBuilder,
                null
            ).getRenderer()
        )
        formBuilder.addRenderer(BrandFormElements(requireContext(), formBuilder, null).build())
        formBuilder.addRenderer(
            AutoCompleteFormElement(
                requireContext(),
                formBuilder,
                null
            ).getRendererAdapter()
        )
        formBuilder.addRenderer(
            CustomEditTextRenderer(
                requireContext(), formBuilder,
                null
            ).getRenderer()
        )
        formBuilder.addRenderer(FormSectionLoader(requireContext(), formBuilder, null).build())
        formBuilder.addRenderer(FormLabelBinder(requireContext(), formBuilder, null).getRenderer())
        formBuilder.addRenderer(AreaFormSection(requireContext(), formBuilder, null).build())
        formBuilder.addRenderer(
            PhoneFormElement(
                requireContext(),
                formBuilder,
                null
            ).getRendererAdapter()
        )
        formBuilder.addRenderer(SpinnerFormElement(requireContext(), formBuilder, null).getRenderer())
        // Only the photo picker renderer gets a specific layout. All the others pass null and use
        // their default.
        formBuilder.addRenderer(
            PhotoPickerFormBuilder(
                requireContext(),
                formBuilder,
                R.layout.form_element_photo_picker_two
            ).build()
        )
        formBuilder.addRenderer(
            CheckBoxFormElement(
                requireContext(),
                formBuilder,
                null
            ).getAdapter()
        )
        formBuilder.addRenderer(DialogPickerElement(requireContext(), formBuilder, null).getRenderer())
    }

    // 清除全部欄位
    private fun applyFieldVisibility(index: String) {

        // This keys into `primarySections`, not `formSections`. A missing key skips all resets but
        // still refreshes the add button below.
        val section2 = primarySections.firstOrNull { it.first == index }

        section2?.second?.apply {
            this.forEach { tag ->
                when (tag.first) {
                    "Header" -> {
                        (formBuilder.getElementAt(tag.second.ordinal) as TextViewFormField)
                            .G0(false)
                    }

                    "InfoType" -> (formBuilder.getElementAt(tag.second.ordinal)
                            as RadioButtonField)
                        .run {
                            // Segment options are rebuilt on every reset rather than kept from a
                            // previous build.
                            setOptions(this@LAUserInfoViewController.buildSegmentOptions())
                            G0(false)
                        }

                    "CompNumber", "NameChi", "NameEng", "HKID", "Address" -> {
                        (formBuilder.getElementAt(tag.second.ordinal)
                                as FormCustomEditTextElement)
                            .run {
                                G0(false)
                                // The text-like fields get the same pair of calls so that every
                                // field in the section is cleared uniformly.
                                b()
                            }
                    }

                    "IsHK" -> {
                        (formBuilder.getElementAt(tag.second.ordinal) as TextFormElement2).run {
                            G0(false)
                            b()
                        }
                    }

                    "Email", "Phone" -> {
                        (formBuilder.getElementAt(tag.second.ordinal)
                                as FormCustomEditTextElement)
                            .run {
                                G0(false)
                                b()
                            }
                    }

                    "HKIDPic" -> {
                        (formBuilder.getElementAt(tag.second.ordinal) as ImagePickerFormElement)
                            .run {
                                G0(false)
                                // A new empty map replaces the image counts instead of mutating
                                // the existing one, so no earlier reference sees the reset.
                                setImageCounts(LinkedHashMap())
                                // The add-image callback is fired after the counts are emptied, so
                                // listeners observe the cleared state.
                                getOnAddImage()?.invoke()
                            }
                    }

                    "Delete" -> {
                        ((formBuilder.getElementAt(tag.second.ordinal)) as c_2).run {
                            G0(false)
                            b()
                        }
                    }
                }
            }
        }

        // This runs after the loop, so the button state reflects the fields already reset, even
        // when the section was not found.
        updateAddButtonState()
    }
}
