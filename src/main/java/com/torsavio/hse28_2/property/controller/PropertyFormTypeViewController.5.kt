package com.torsavio.hse28_2.property.controller

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.FormNumberedHeader
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement
import common.StringPairItem
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

class PropertyFormTypeViewController: ErrorHandlingFragment(), PropertyDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte,
PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate,
PDFUploadDataModelDelegate, ShoppingCartViewControllerDelegate{

    @JvmField
    var dateTextView: TextView? = null
    @JvmField
    var editableTypeLayout: LinearLayout? = null
    @JvmField
    var errorTextView: TextView? = null
    @JvmField
    var propertyData: PropertyFormInfo? = null

    lateinit var formBuilder: FormBuilder

    @JvmField
    var adPackages: List<PropertyPackage>? = null
    @JvmField
    var homeadsPackages: List<PropertyPackage>? = null
    @JvmField
    var optionItems: List<CategoryItem2>? = null

    // Template currently chosen in the template import drop-down
    @JvmField
    var selectedPropertyItem: Category? = null

    @JvmField
    var headerLayout2: LinearLayout? = null
    @JvmField
    var errorLabel: TextView? = null

    @JvmField
    val logTag: String = "PropertyFormTypeViewController"

    @JvmField
    var uriNames: MutableMap<Uri, String> = mutableMapOf()
    /**
     * Declared as a read-only Map, so entries can only be added through a cast to a mutable type.
     */
    @JvmField
    val uriIndexMap: Map<Uri, Int> = mutableMapOf()
    @JvmField
    var formItems: List<FormCustomeRadioItem> = listOf()
    @JvmField
    val lazyDelegate: Lazy<Any?> = lazy { null }
    @JvmField
    var buyOverseaTypes: List<Category> = listOf()
    @JvmField
    var templateOptions: List<Category> = listOf()

    companion object {

        @JvmStatic
        fun doDeleteTemplate(controller: PropertyFormTypeViewController, dialogInterface: DialogInterface, which: Int) {
            // The template to delete is read from the import drop-down at click time, not from
            // selectedPropertyItem, so both must stay in step.
            val templateName = (controller.formBuilder.getFormElement(FormTag.TemplateImport.ordinal) as FormPickerDropDownElement<*>).R() as Category?

            if ((templateName?.id?.length ?: 0) > 0) {
                controller.loadingLayout?.setVisibleOrGone(true)
                // The empty-string fallback is never reached here, because the length check above
                // already proved the id non-empty.
                controller.templateDataModel?.deleteTemplate(templateName?.id ?: "")
                return
            }
            //case no template selected
            controller.showAlertDialog(controller.context,
                    controller.getString(R.string.form_please_enter) + controller.getString(R.string.property_form_template_name),
                    null, null, controller.context?.getString(R.string.common_confirm))
        }

        @JvmStatic
        fun invokeDismissAction(controller: PropertyFormTypeViewController, dialog: DialogInterface, which: Int) {
            controller.dismissAction?.invoke()
        }

        @JvmStatic
        fun buildAdminHeader(controller: PropertyFormTypeViewController, numberedHeader: FormNumberedHeader): Unit {
            numberedHeader.z0(controller.resources.getString(R.string.property_form_admin))
            numberedHeader.E0("-")
            numberedHeader.e0(false)
            numberedHeader.Z(false)
            // The admin header follows isAdmin, and a missing propertyData counts as not admin.
            numberedHeader.G0(controller.propertyData?.isAdmin ?: false)
        }

        @JvmStatic
        fun onDeleteTemplateCancel(dialog: DialogInterface, which: Int) {
        }

        @JvmStatic
        fun onDismissCancel(dialog: DialogInterface, which: Int) {
        }

        @JvmStatic
        fun buildTemplateImportDropDown(controller: PropertyFormTypeViewController, formBuilder: FormBuilder,
                                        dropDown: FormPickerDropDownElement<Category>): Unit {
            dropDown.z0(controller.getString(R.string.property_form_template_import))
            dropDown.e0(false)
            dropDown.Y0(controller.getString(R.string.property_form_template_import))
            dropDown.E0(controller.selectedPropertyItem)
            dropDown.Z0(controller.templateOptions)
            // The template controls are limited to admins; null propertyData yields false.
            dropDown.G0(controller.propertyData?.isAdmin ?: false)
            // Each call adds another listener to this element, so building the same element twice
            // would run onTemplateImportSelected twice per change.
            dropDown.T().add { selected, element -> onTemplateImportSelected(controller, formBuilder, selected, element) }
        }

        @JvmStatic
        fun addStringPairItem(list: MutableList<StringPairItem>, s: String, s2: String): Unit {
            list.add(StringPairItem(s, s2))
        }

        @JvmStatic
        fun onTemplateImportSelected(controller: PropertyFormTypeViewController, formBuilder: FormBuilder,
                                     q0: Category?, element: BaseFormElement<*>): Unit {
            if (q0 != null) {
                controller.selectedPropertyItem = q0
            }

            // A non-null selection is remembered even with an empty id, so builders that read
            // selectedPropertyItem later see the blank choice rather than the previous template.
            if (q0 != null && (q0.id?.length ?: 0) > 0) {
                println("PropertyType: " + q0 + "  id:- " + q0?.id + " - isSub:" + q0?.subItems)
                controller.loadingLayout?.setVisibleOrGone(true)
                // Loading a template copies it into the form; the loading layout is shown first so
                // the wait is visible until the data model calls back.
                controller.dataModel?.loadTemplate(PropertyFormDataModel.ACTION.Copy, q0.id)
            } else {
                // No template chosen: start a new one
                (formBuilder.getFormElement(FormTag.TemplateName.ordinal) as FormCustomEditTextElement).b()
                (formBuilder.getFormElement(FormTag.TemplateCreate.ordinal) as FormButtonElement).G0(true)
                (formBuilder.getFormElement(FormTag.TemplateUpdate.ordinal) as FormButtonElement).G0(false)
                (formBuilder.getFormElement(FormTag.TemplateDelete.ordinal) as FormButtonElement).G0(false)
            }
        }

        @JvmStatic
        fun invokeFunction(function: Function2<Any?, Any?, Any?>, first: Any?, second: Any?) {
            function.invoke(first, second)
        }

        @JvmStatic
        fun clearLandlordOrAgency(controller: PropertyFormTypeViewController): Unit {
            val landlordOrAgency = controller.formBuilder.getFormElement(FormTag.LandlordOrAgency.ordinal) as RadioButtonField
            landlordOrAgency.b()
            // Clears the radio field and then sets its value to an empty string.
            landlordOrAgency.O0("")
        }

        @JvmStatic
        fun buildTemplateNameEditText(controller: PropertyFormTypeViewController,
                                      customEditText: FormCustomEditTextElement): Unit {
            customEditText.z0(controller.getString(R.string.property_form_template_name))
            customEditText.n0("(" + controller.getString(R.string.form_please_enter) + ")")
            customEditText.i0(Gravity.END)
            customEditText.e0(false)
            // Prefill with the name of the selected template, if it is one of the saved templates
            val templateName = controller.propertyData?.templates
                    ?.firstOrNull { it.templateId == controller.selectedPropertyItem?.id }
                    ?.templateName ?: ""
            customEditText.E0(templateName)
            customEditText.G0(controller.propertyData?.isAdmin ?: false)
            // These two calls receive the numbers 1 and 6.
            customEditText.x0(1)
            customEditText.q0(6)
            customEditText.T().add { s2, element -> onTemplateNameChanged(customEditText, controller, s2, element) }
        }

        @JvmStatic
        fun onTemplateNameChanged(customEditText: FormCustomEditTextElement, controller: PropertyFormTypeViewController,
                                  s: String?, element: BaseFormElement<*>): Unit {
            // The flag passed here is true only while the text is non-empty; a null value counts
            // as length zero.
            customEditText.X0((s?.length ?: 0) > 0)
            Log.i(controller.logTag, "TemplateName: " + s)
        }

        @JvmStatic
        fun logDirectToRegAgen(controller: PropertyFormTypeViewController): Unit {
            Log.i(controller.logTag, "directToRegAgen")
        }

        @JvmStatic
        fun buildTemplateCreateButton(controller: PropertyFormTypeViewController, context: Context,
                                      button: FormButtonElement): Unit {
            button.z0(controller.getString(R.string.property_form_template_create))
            button.f0(true)
            button.E0(controller.getString(R.string.property_form_template_create))
            button.F0(ContextCompat.getColor(context, R.color.color_hse28green))
            // Only offered to admins when the selection is not a saved template
            val matchingTemplates = controller.propertyData?.templates
                    ?.filter { it.templateId == controller.selectedPropertyItem?.id }
            // The create button shows only when templates is non-null, no saved template matches
            // the selection, and the user is admin; a null templates list hides it, unlike update
            // and delete, which treat null as zero matches.
            button.G0(matchingTemplates != null && matchingTemplates.size == 0 && controller.propertyData?.isAdmin == true)
            button.T().add { s1, element -> onTemplateCreateClicked(controller, s1, element) }
        }

        @JvmStatic
        fun onTemplateCreateClicked(controller: PropertyFormTypeViewController, s: String?,
                                    element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "TemplateCreate: " + s)
            // Create and update both run the same name check before anything is saved.
            controller.validateTemplateName()
        }

        @JvmStatic
        fun buildTemplateUpdateButton(controller: PropertyFormTypeViewController, context: Context,
                                      button: FormButtonElement): Unit {
            button.z0(controller.getString(R.string.property_form_template_update))
            button.f0(true)
            button.E0(controller.getString(R.string.property_form_template_update))
            button.F0(ContextCompat.getColor(context, R.color.color_hse28green))
            // Only offered to admins when the selection is a saved template
            val matchCount = controller.propertyData?.templates
                    ?.filter { it.templateId == controller.selectedPropertyItem?.id }
                    ?.size ?: 0
            // Update and delete use the same visibility rule, so they appear and disappear
            // together.
            button.G0(matchCount > 0 && controller.propertyData?.isAdmin == true)
            button.T().add { s1, element -> onTemplateUpdateClicked(controller, s1, element) }
        }

        @JvmStatic
        fun onTemplateUpdateClicked(controller: PropertyFormTypeViewController, s: String?,
                                    element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "TemplateUpdate: " + s)
            controller.validateTemplateName()
        }

        @JvmStatic
        fun buildTemplateDeleteButton(controller: PropertyFormTypeViewController, context: Context,
                                      button: FormButtonElement): Unit {
            button.z0(controller.getString(R.string.property_form_template_delete))
            button.f0(true)
            button.E0(controller.getString(R.string.property_form_template_delete))
            button.F0(ContextCompat.getColor(context, R.color.color_hse28green))
            // Only offered to admins when the selection is a saved template
            val matchCount = controller.propertyData?.templates
                    ?.filter { it.templateId == controller.selectedPropertyItem?.id }
                    ?.size ?: 0
            button.G0(matchCount > 0 && controller.propertyData?.isAdmin == true)
            button.T().add { s1, element -> onTemplateDeleted(controller, s1, element) }
        }
    }
}
