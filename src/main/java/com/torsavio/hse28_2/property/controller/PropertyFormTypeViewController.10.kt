package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.util.Log
import androidx.appcompat.widget.i_2
import androidx.fragment.app.FragmentManager
import api.model.MemberStatus
import formbuilder.FormBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OptionItem
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.addFragmentToBackStack
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyFormTemplates
import com.torsavio.hse28_2.property.model.PropertyPayInfo
import com.torsavio.hse28_2.property.model.PropertyPlan
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listing.form.FormInputs
import app.search.AppNavigation
import payment.RenewPayInfo
import model.status.FormStatus

class PropertyFormTypeViewController: ErrorHandlingFragment(), PropertyDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte, PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate, PDFUploadDataModelDelegate, ShoppingCartViewControllerDelegate{
    private val logTag: String
    private var action: PropertyFormDataModel.ACTION
    private var customerName: String? = null
    private var selectedTagIndex: Int? = null
    private var dismissCallback: (() -> Unit)? = null
    private var propertyData: PropertyFormInfo? = null
    private var formInput: FormInputs? = null
    private var formAdapter: FormStatus? = null
    private var renewPayInfo: RenewPayInfo? = null
    private lateinit var formBuilder: FormBuilder
    private var extraText: String? = null
    private var appLanguage: String? = null
    private var uriStrings: MutableMap<Uri, String> = mutableMapOf()
    private val uriIndexes: MutableMap<Uri, Int> = mutableMapOf()
    private var formItems: MutableList<FormCustomeRadioItem> = mutableListOf()
    private var selectedRadioItems: MutableList<FormCustomeRadioItem> = mutableListOf()
    private var optionItems: List<OptionItem> = listOf()
    private var buyLocalTypes: List<Category> = listOf()
    private var companyItems: List<Category> = listOf()
    private var buyOverseaTypes: List<Category> = listOf()
    private var rentOverseaTypes: List<Category> = listOf()
    private var templateOptions: MutableList<Category> = mutableListOf()

    override fun didFailSubmitPDFWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        getLoadingLayout()?.setVisibleOrGone(false)
        if (isAdded) {
            showAlertDialog(
                requireContext(),
                message = errorMsg,
                positiveButton = resources.getString(R.string.common_confirm)
            )
        }
    }

    override fun didDeleteTemplate(result: String?, formTemplates: List<PropertyFormTemplates>) {
        Log.i(logTag, "didDeleteTemplate result:" + result)
        getLoadingLayout()?.setVisibleOrGone(false)
        showAlertDialog(
            context,
            result,
            positiveButton = context?.getString(R.string.common_confirm)
        )
        // The template list is rebuilt from scratch, with the "create" entry fixed at index 0, so
        // index 0 always means "new template" below.
        templateOptions.clear()
        templateOptions.add(
            0, Category(
                "", getString(R.string.property_form_template_create)
            )
        )
        // Each label has the form "[id landlordAgent]name", e.g. id 12, agent "A", name "Flat"
        // gives "[12 A]Flat".
        formTemplates.forEach { template: PropertyFormTemplates ->
            templateOptions.add(Category(
                template.getTemplateId(),
                "[${template.getTemplateId()} ${template.getLandlordAgent()}]${template.getName()}"))
        }
        // Elements are looked up by FormTag ordinal, so the element at that position must be of
        // the cast type or this throws.
        val templateImportElement = formBuilder.getElement(FormTag.TemplateImport.ordinal) as g0_2
        // After a delete the picker falls back to the "create" entry, and its shown text is set to
        // match.
        templateImportElement.E0(templateOptions[0])
        (templateImportElement.m() as? i_2)?.text = templateOptions[0].getName()
        (formBuilder.getElement(FormTag.TemplateImport.ordinal) as g0_2).Z0(templateOptions)

        (formBuilder.getElement(FormTag.TemplateName.ordinal) as FormCustomEditTextElement).clearText()
        (formBuilder.getElement(FormTag.TemplateCreate.ordinal) as c_2).G0(true)
        (formBuilder.getElement(FormTag.TemplateUpdate.ordinal) as c_2).G0(false)
        (formBuilder.getElement(FormTag.TemplateDelete.ordinal) as c_2).G0(false)
    }

    private var currentFormIndex: Int? = null
    override fun didFailSubmitWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        Log.e(logTag, "didFailSubmitWithError - ${errorMsg}")

        (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).apply {
            // Uploads still in progress are marked as failed
            val newImageNames = LinkedHashMap<String, String>()
            // Entries still marked "PROGRESS" become "FAIL" and every other status is copied
            // unchanged. The LinkedHashMap keeps the original image order, so {a=OK, b=PROGRESS}
            // becomes {a=OK, b=FAIL}.
            imageNames.entries.forEach { entry ->
                if (entry.value == "PROGRESS") {
                    newImageNames[entry.key] = "FAIL"
                } else {
                    newImageNames[entry.key] = entry.value
                }
            }
            // The map is replaced as a whole rather than edited in place, and only then is the
            // listener told so it redraws from the new statuses.
            this.imageNames = newImageNames
            this.onImageNamesChanged?.invoke()
        }

        if (isAdded) {
            getLoadingLayout()?.setVisibleOrGone(false)
            showAlertDialog(requireContext(),
                getString(R.string.photoPicker_upload_error), errorMsg, R.drawable.cloud_cross, getString(R.string.common_confirm)
            )
        }
    }

    private var lastErrorMessage: String? = null
    private var lastErrorCode: String? = null
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: PropertyFormDataModel.TAG?
    ) {
        // Ignored while detached, because the dialog needs a context.
        if (isAdded) {
            getLoadingLayout()?.setVisibleOrGone(false)
            Log.e(logTag, "didFailWithError code:" + errorCode + " msg:" + errorMsg)
            lastErrorMessage = errorMsg
            lastErrorCode = errorCode

            redirectTo?.let {
                // The retry action is replaced only when a redirect target is given; otherwise the
                // previous one stays.
                retryAction = createRedirectAction(redirectTo)
            }
            showErrorDialog(errorMsg, errorCode, redirectTo)
        }
    }

    override fun didFinalSubmitPropertyForm(
        detailRender: DetailRender?,
        pics: List<String>,
        form_token: String?,
        payInfo: PropertyPayInfo?,
        reminder: String?
    ) {
    }

    override fun didFinishSubmitPropertyForm(
        payInfo: PropertyPayInfo?,
        propertyId: String?,
        finishMsg: Map<String, String>
    ) {
        if (isAdded) {
            getLoadingLayout()?.setVisibleOrGone(false)
            // Pops every fragment above and including the "PropertyFormTypeVC" entry before
            // deciding what to show next.
            parentFragmentManager.f1("PropertyFormTypeVC", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            if (action == PropertyFormDataModel.ACTION.Renew) {
                // The finish screen is added only if it is not already on the stack; otherwise the
                // dismiss callback runs instead.
                if (parentFragmentManager.n0("PropertyFormFinishVC") == null) {
                    // With no selectedTagIndex, nothing is shown and the dismiss callback is not
                    // invoked.
                    selectedTagIndex?.let {
                        PropertyFormFinishViewController().let { controller ->
                            controller.setSourceModel(payInfo)
                            controller.setPropertyNo(propertyId)
                            controller.setFinishParams(finishMsg)
                            controller.setAction(action)
                            controller.setFinishCallback(dismissCallback)
                            addFragmentToBackStack(it, controller,
                                parentFragmentManager, controller.getLogTag())
                        }
                    }
                } else {
                    dismissCallback?.invoke()
                }
            } else {
                dismissCallback?.invoke()
            }
        }
    }

    override fun didLoginWithMemberStatus(memberStatus: MemberStatus?, result: String?) {
        Log.i(logTag, "didLogin - Comp")


        // A null result compares unequal to "1", so it takes the error path.
        if (result.equals("1")) {
            dataModel?.requestData(action, customerName)
        } else {
            // Falls back to empty strings when no earlier error was recorded.
            showError(
                lastErrorMessage ?: "",
                lastErrorCode ?: "")
        }
    }

    override fun didMemberProfile() {
        dataModel?.requestData(action, customerName)
    }

    override fun didRequestData(form_info: PropertyFormInfo?, form_input: FormInputs?, form_status: FormStatus?) {
        this.propertyData = form_info
        this.formInput = form_input
        this.formAdapter = form_status

       // Runs before the steps below, which append to the lists rather than replace them.
       clearLists()

        // A renewal keeps whatever type lists are already held and only reloads plan and template
        // data.
        if (action != PropertyFormDataModel.ACTION.Renew) {
            form_info?.typesTree?.localBuys?.let { buyTypes ->
                this.buyLocalTypes = toCategories(buyTypes)
            }

            // Local rent types are stored in companyItems.
            form_info?.typesTree?.localRents?.let { rentTypes ->
                this.companyItems = toCategories(rentTypes)
            }

            form_info?.typesTree?.overseaBuys?.let { buyTypes ->
                this.buyOverseaTypes = toCategories(buyTypes)
            }

            form_info?.typesTree?.overseaRents?.let { rentTypes ->
                this.rentOverseaTypes = toCategories(rentTypes)
            }
        }

        val textPrefix = "#"
        // Building the items needs resources, so nothing is added while detached.
        if (isAdded) {
            // item 0
            if ((form_info?.plans?.size ?: 0) > 0) {
                // A plan is preselected when it matches the plan saved in form_input, or when it
                // is the only plan.
                form_info?.plans?.forEach { plan: PropertyPlan ->
                    formItems.add(FormCustomeRadioItem(plan.getPlanId().toString(),
                        (getResources().getString(R.string.property_list_plan) + textPrefix + plan.getPlanId()
                            .toString()), resources.getString(
                            R.string.property_list_existing_garvinex,
                            plan.getSelectedUserGarvinex()
                        ),
                        (if (appLanguage == APP_LANG.English.app_lang)
                            plan.getPlanCompanyEng() else plan.getPlanCompany()).toString().trim(),
                        null, null, null, false,
                        isSelected = if (form_input?.plan?.toString().equals(plan.getPlanId())) true else {
                            (form_info?.plans?.size?:0) == 1 }))
                }
            } else if (form_info?.isForceAndroidPayment == false) {
                formItems.add(
                    FormCustomeRadioItem(
                    "0",
                    resources.getString(R.string.property_list_personal_account),
                    resources.getString(R.string.property_list_existing_garvinex, form_info?.userData?.userGarvinex),
                    resources.getString(R.string.property_list_use_cash_or_garvinex),
                    null, null, null, false, isSelected = true))
            } else {
                formItems.add(
                    FormCustomeRadioItem(
                        "0",
                        resources.getString(R.string.property_list_personal_account),
                        "",
                        resources.getString(R.string.property_list_use_google_pay),
                        null, null, null, false, isSelected = true))
            }

            // item1
            selectedRadioItems.clear()
            selectedRadioItems.add(
                FormCustomeRadioItem(
                "checked", getString(R.string.property_form_tNc_agree),
                null,
                    getString(R.string.property_form_tNc_agree_sub),
                isSelected = form_input?.typeAgree ?: false))

            // The "create" entry goes first so the template picker's index 0 means a new template,
            // as in didDeleteTemplate.
            templateOptions.add(Category("", getString(R.string.property_form_template_create)))
            form_info?.formTemplates?.forEach { template: PropertyFormTemplates ->
                templateOptions.add(Category(
                    template.getTemplateId(),
                    "[${template.getTemplateId()} ${template.getLandlordAgent()}]${template.getName()}"))
            }
        }

        // setupForm runs only after reloadForm completes, both on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            reloadForm()

            withContext(Dispatchers.Main) {
                setupForm(form_input, form_status, form_info)
            }
        }
    }

}
