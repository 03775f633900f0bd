package com.torsavio.hse28_2.property.controller

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.LabeledTextFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.buildHeaderElement
import com.torsavio.hse28_2.basic.model.buildLabelElement
import com.torsavio.hse28_2.basic.model.buildNumberedHeaderElement
import com.torsavio.hse28_2.basic.model.buildPhoneElement
import com.torsavio.hse28_2.basic.model.buildPickerElement
import com.torsavio.hse28_2.basic.model.buildRequiredHeaderElement
import com.torsavio.hse28_2.basic.model.buildSectionElement
import com.torsavio.hse28_2.basic.model.buildTextElement
import com.torsavio.hse28_2.basic.model.buildUploadPdf
import com.torsavio.hse28_2.basic.model.buildCustomEditText
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormHeader as f_2
import hk.com.squarefoot.app.R
import renewpay.RenewPayInfo
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.PhotoPickerFormBuilder
import app.form2.TablePairFormBinder
import formrenderer.UploadPdfFormBuilder
import app.form2.WebViewFormElementRenderer
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory

class PropertyFormTypeViewController : ErrorHandlingFragment(), PropertyDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte, PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate, PDFUploadDataModelDelegate, ShoppingCartViewControllerDelegate {
    /**
     * This holds form state shared with the static builders in the companion, which read it
     * through the controller argument.
     */
    var currentValue: String? = null
    var dateTextView: TextView? = null
    var onCancelCallback: (() -> Unit)? = null
    var onFinishCallback: (() -> Unit)? = null
    var errorTextView: TextView? = null
    var propertyData: PropertyFormInfo? = null
    var formDelegateState: RenewPayInfo? = null
    var adPackages: MutableList<PropertyPackage>? = null
    var homeadsPackages: MutableList<PropertyPackage>? = null
    var categoryItems: List<CategoryItem2>? = null
    lateinit var recyclerView: RecyclerView
    var errorLabel: TextView? = null
    val logTag: String = "PropertyFormTypeViewController"
    lateinit var action: PropertyFormDataModel.ACTION
    var isNewForm: Boolean = false
    lateinit var photoUris: Map<Uri, String>
    lateinit var radioItems: List<FormCustomeRadioItem>
    val maxPhotoCount: Int = 0

    private fun buildForm() {
        // With no context the form is not built at all, and formBuilder stays unassigned. Later
        // access to it would then fail.
        val ctx = context ?: return
        val self = this
        // The configure callback runs with the builder before the renderer registrations below. It
        // receives the context captured here, not requireContext().
        formBuilder = FormBuilderFactory.createFormBuilder(
            recyclerView = recyclerView,
            valueListener = ValueChangedListener(),
            hasFixedSize = true
        ) { b -> configureForm(self, ctx, b) }
        // Registers the custom element renderers used by the form
        formBuilder.apply {
            // Each element type used in configureForm needs its renderer registered on this
            // builder, or it cannot be displayed.
            addElements(BasicFormSection(this, null).build())
            addElements(FormCustomSegmentBinder(requireContext(), this, null).renderer)
            addElements(FormActiveLabelBinder(requireContext(), this, parentFragmentManager, null).rendererAdapter)
            addElements(CategoryFormElements(requireContext(), this, null).build())
            addElements(FormNumberedHeaderBinder(requireContext(), this, null).renderer)
            addElements(BrandFormElements(requireContext(), this, null).build())
            addElements(CustomEditTextRenderer(requireContext(), this, null).renderer)
            addElements(WebViewFormElementRenderer(requireContext(), this, null).renderer)
            // The photo picker renderer uses its own two-slot layout, unlike the other renderers.
            addElements(PhotoPickerFormBuilder(requireContext(), this, R.layout.form_element_photo_picker_two).build())
            addElements(UploadPdfFormBuilder(requireContext(), this, null).build())
            addElements(TablePairFormBinder(this, null).binder)
        }

    }

    companion object {

        /**
         * The deleted template's name is only logged. The form is then dismissed.
         */
        fun onTemplateDelete(controller: PropertyFormTypeViewController, name: String?, element: a_2<String>) {
            Log.i(controller.logTag, "TemplateDelete: $name")
            controller.dismissForm()
        }

        private fun configurePropertyTypeHeader(controller: PropertyFormTypeViewController, element: LabeledTextFormElement) {
            with(controller) {
                with(element) {
                    // This reads controller.resources, so the fragment must be attached when the
                    // form is configured.
                    setTitle(resources.getString(R.string.property_list_type))
                    setValue("1")
                    setHintVisible(false)
                    setSubtitleVisible(false)
                    setTitleVisible(true)
                    // The header's value is only shown for New and Copy. The fixed value "1" is
                    // set either way.
                    setValueVisible(action == PropertyFormDataModel.ACTION.New || action == PropertyFormDataModel.ACTION.Copy)
                    setClickListener(createDismissAction())
                }
            }
        }

        /**
         * Sections are added in display order, and the header, actions and template rows are built
         * for every action. Changing the action after this call does not rebuild the form.
         */
        fun configureForm(
            controller: PropertyFormTypeViewController,
            ctx: Context,
            b: FormBuilder,
        ) {
            // ── Form header ──────────────────────────────────────────────────────────
            buildNumberedHeaderElement(b) { element -> configurePropertyTypeHeader(controller, element) }

            // ── Ads Status — Edit / Renew only ───────────────────────────────────────
            if (controller.action == PropertyFormDataModel.ACTION.Renew || controller.action == PropertyFormDataModel.ACTION.Edit) {
                // Ads status rows only exist for Renew and Edit. The header starts hidden, and the
                // table pair is built empty here.
                buildRequiredHeaderElement(b) { element -> configureAdsStatusHeader(controller, element) }
                buildTextElement(b, FormTag.TablePair.ordinal) { element -> emptyTableInit(element) }
            }

            // ── Property Info — all actions except Renew ─────────────────────────────
            if (controller.action != PropertyFormDataModel.ACTION.Renew) {
                // Renew skips the property info block entirely. Any code that looks up these tags
                // must therefore allow for them being absent when renewing.
                buildRequiredHeaderElement(b) { element -> setupLandlordHeader(controller, element) }
                // The segment listener looks up elements by FormTag ordinal through b. Keep tags
                // unique, or findElement may return a different element.
                buildLabelElement(b, FormTag.LandlordOrAgency.ordinal) { element -> configureLandlordSegment(controller, b, element) }

                buildHeaderElement(b, FormTag.LandlordUploadDocHeader.ordinal) { element -> setupActiveLabel(controller, element) }
                buildSectionElement(b, FormTag.LandlordUploadDoc.ordinal) { element -> setupPhotoPicker(controller, b, element) }
                buildUploadPdf(b, FormTag.LandlordUploadPDF.ordinal) { element -> setupUploadPdfElement(controller, b, element) }

                buildRequiredHeaderElement(b) { element -> setupBuyRentHeader(controller, element) }
                buildLabelElement(b, FormTag.SellOrRent.ordinal) { element -> setupBuyRentSegment(controller, b, element) }

                buildRequiredHeaderElement(b) { element -> configureLocalOrOverseaHeader(controller, element) }
                buildLabelElement(b, FormTag.LocalOrOversea.ordinal) { element -> setupLocalOrOverseaSegment(controller, b, element) }

                buildRequiredHeaderElement(b) { element -> setupTypeHeader(controller, element) }
                // The sub-type dropdown is built after the main type dropdown and receives b, so
                // it can resolve the PropertyType element by tag.
                FormBuilderFactory.buildDropDownElement(b, FormTag.PropertyType.ordinal) { element -> setupPropertyTypeDropDown(controller, b, element) }
                FormBuilderFactory.buildDropDownElement(b, FormTag.SubPropertyType.ordinal) { element ->
                    setupSubPropertyTypeDropDown(ctx, controller, b, element)
                }

                buildPickerElement(b) { element -> configureActiveLabel(controller, element) }
                buildLabelElement(b, FormTag.NewLots.ordinal) { element -> setupIslotsSegment(controller, element) }
            }

            // ── Ad Plans — all actions except Edit ───────────────────────────────────
            if (controller.action != PropertyFormDataModel.ACTION.Edit) {
                // Edit skips the plan, package, coupon and agreement rows. Renew and New/Copy
                // include them, and only Renew adds the removal-history question below.
                buildRequiredHeaderElement(b) { element -> setupChoosePlansHeader(controller, element) }
                buildPhoneElement(b, FormTag.AdPlan.ordinal) { element -> setupCustomRadio(controller, element) }

                buildHeaderElement(b, FormTag.AdPackageHeader.ordinal) { element -> setupAdPackageLabel(controller, element) }
                buildPhoneElement(b, FormTag.AdPackage.ordinal) { element -> setupCustomRadio2(controller, element) }

                buildHeaderElement(b, FormTag.AdHomeadsPackageHeader.ordinal) { element -> setupHomeadsPackageLabel(controller, element) }
                buildPhoneElement(b, FormTag.AdHomeadsPackage.ordinal) { element -> setupPackageRadio(controller, element) }

                buildHeaderElement(b, FormTag.AdUserCouponIdHeader.ordinal) { element -> setupUserCouponLabel(controller, element) }
                buildPhoneElement(b, FormTag.AdUserCouponId.ordinal) { element -> setupUserCouponRadio(element) }

                if (controller.action == PropertyFormDataModel.ACTION.Renew) {
                    buildRequiredHeaderElement(b) { element -> setupRemovalHeader(controller, element) }
                    buildPhoneElement(b, FormTag.AdRemovalViewHistory.ordinal) { element -> setupRemovalHistoryRadio(controller, element) }
                }

                buildHeaderElement(b, FormTag.TNC.ordinal) { element -> setupTncLabel(controller, element) }
                buildPhoneElement(b, FormTag.AdTypeAgree.ordinal) { element -> setupAgreeRadio(controller, element) }
            }

            // ── Actions ───────────────────────────────────────────────────────────────
            FormBuilderFactory.buildStyledHeader(b) { element -> applyHeaderLayout(ctx, element) }
            // The submit button is built for every action, so its handler must cope with whichever
            // sections the action left out.
            FormBuilderFactory.buildButton(b) { element -> configureSubmitButton(controller, ctx, element) }

            // ── Template section ──────────────────────────────────────────────────────
            buildNumberedHeaderElement(b) { element -> setupTemplateHeader(controller, element) }
            // The template rows are built for every action, including Renew and Edit.
            FormBuilderFactory.buildDropDownElement(b, FormTag.TemplateImport.ordinal) { element -> setupTemplateImport(controller, b, element) }
            buildCustomEditText(b, FormTag.TemplateName.ordinal) { element -> onTemplateNameChanged(controller, element) }
            FormBuilderFactory.buildActionButton(b, FormTag.TemplateCreate.ordinal) { element -> setupTemplateCreate(controller, ctx, element) }
            FormBuilderFactory.buildActionButton(b, FormTag.TemplateUpdate.ordinal) { element -> setupTemplateUpdate(controller, ctx, element) }
            FormBuilderFactory.buildActionButton(b, FormTag.TemplateDelete.ordinal) { element -> setupTemplateDelete(controller, ctx, element) }

            // A closing styled header is coloured after all other rows.
            FormBuilderFactory.buildStyledHeader(b) { element -> applyHeaderColors(ctx, element) }
        }

        private fun applyHeaderColors(ctx: Context, element: f_2) {
            element.B0(ContextCompat.getColor(ctx, R.color.color_HeaderGary))
            element.Y(ContextCompat.getColor(ctx, R.color.color_HeaderBg))
        }

        private fun configureLandlordSegment(
            controller: PropertyFormTypeViewController,
            b: FormBuilder,
            element: RadioButtonField,
        ) {
            element.setGravity(Gravity.END)
            element.setShowDivider(false)
            element.setShowTitle(true)
            element.setShowLabel(false)
            // A null propertyData, or a null getMustAgency(), counts as "not forced". LANDLORD is
            // then available and neither option is preselected.
            element.setOptions(listOf(
                SelectableItem(
                    "LANDLORD",
                    controller.resources.getString(R.string.property_list_landlord),
                    available = !(controller.propertyData?.getMustAgency() ?: false)
                ),
                SelectableItem(
                    "AGENCY",
                    controller.resources.getString(R.string.property_list_agency),
                    clicked = controller.propertyData?.getMustAgency() ?: false
                )
            ))
            // The radio is disabled when the listing must go through an agency. This matches the
            // options built above: LANDLORD is unavailable and AGENCY is preselected, so the user
            // cannot leave the forced choice.
            element.setEnabled(!(controller.propertyData?.getMustAgency() ?: false))
            element.getItemsChangedListeners().add { value, item -> onLandlordOrAgencyChanged(controller, b, value, item) }
        }

        private fun configureAdsStatusHeader(controller: PropertyFormTypeViewController, element: FormHeaderElement) {
            with(controller) {
                with(element) {
                    setTitle(resources.getString(R.string.property_list_adsstatus))
                    setHintVisible(false)
                    setSubtitleVisible(false)
                    // The header is created hidden. It stays in the form so later code can show it
                    // by toggling visibility, without rebuilding the list.
                    setVisible(false)
                }
            }
        }

        private fun configureLocalOrOverseaHeader(controller: PropertyFormTypeViewController, element: FormHeaderElement) {
            with(controller) {
                with(element) {
                    setTitle(resources.getString(R.string.property_list_localoversea))
                    setHintVisible(false)
                    setSubtitleVisible(false)
                    // The header is hidden from the start, like the ads status header.
                    setVisible(false)
                }
            }
        }

        private fun onLandlordOrAgencyChanged(
            controller: PropertyFormTypeViewController,
            b: FormBuilder,
            name: String?,
            element: a_2<String>,
        ) {
            Log.i(controller.logTag, "LandlordOrAgency: $name")
            with(controller) {
                // Upload documents are only shown for landlords when the listing requires them
                with(b.findElement<PickerFormElement>(FormTag.LandlordUploadDocHeader.ordinal)!!) {
                    // Kotlin's nullable equals extension compares null safely: with no
                    // propertyData, or a required-doc value other than "1", the comparison is
                    // false and the upload header stays hidden instead of throwing.
                    G0(name.equals("LANDLORD") && (propertyData?.getLandlordRequiredDoc()).equals("1"))
                }
                with(b.findElement<ImagePickerFormElement>(FormTag.LandlordUploadDoc.ordinal)!!) {
                    // This repeats the header's condition so the photo picker and its header are
                    // always shown or hidden together. Change both lines together.
                    G0(name.equals("LANDLORD") && (propertyData?.getLandlordRequiredDoc()).equals("1"))
                }
                // The prompt is only shown when AGENCY is picked by choice. When agency is
                // mandatory, the choice was forced, so no prompt is needed.
                if (name == "AGENCY" && (propertyData?.getMustAgency() != true)) {
                    controller.showPromptMessage("", "10003")
                } else if (name == "LANDLORD" && (propertyData?.getLandlordAccept() != true)) {
                    // The alert needs a context from requireContext(), which throws once the
                    // fragment is detached. The isAdded check lets a late callback skip the dialog
                    // instead of crashing.
                    if (isAdded) {
                        showAlertDialog(
                            requireContext(),
                            message = "Sorry. Landlord listing is not allowed currently.",
                            positiveButton = resources.getString(R.string.common_confirm),
                            onPositiveClick = createBackAction()
                        )
                    }
                }
            }
        }

    }
}
