package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.text.InputType
import android.util.Log
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import formbuilder.FormBuilder
import estate2.Estate
import app.forms.PicFormItem
import hk.com.squarefoot.app.R

class AgreementInfoViewController :
        BaseViewController(),
        AutoTextPopup_ViewControllerDelegate,
        AgreementFormInfoDataModelDelegate,
        Picker_ViewControllerDelegate,
        PhotoPicker_DataModelDelegate,
        AgreementFormDataModelDelegate {
    private var agreementBuyRents: String? = null
    private var leaseType: String? = null
    private var editable: Boolean = false
    private var action: AgreementFormDataModel.ACTION? = null
    private var agreementId2: String? = null
    private lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView
    private var headerText: TextView? = null
    private var titleView: TextView? = null
    private var selectedEstate: Estate? = null
    private var draftId: String? = null
    private var photoItems: MutableList<PicFormItem>? = null
    private var firstTermsTenancy: Boolean = false
    private var keyPicNames: MutableMap<Uri, String>? = null
    private var securityMaxBondNotes: String? = null
    private var activeFormItemId: Int? = null
    private var suppressValidation: Boolean = false
    private var hasUnsavedChanges: Boolean = false
    private var isSubmitting: Boolean = false
    
    private val logTag = "AgreementInfo"
    
    /**
     * Lazy, so action is read on first access; a later change to action does not reach this data
     * model.
     */
    private val dataModel by lazy {
        AgreementFormInfoDataModel(this, null, null, action)
    }

    private val prettyGson by lazy { GsonBuilder().setPrettyPrinting().create() }
    
    private val backStackGson by lazy { 
        Gson().newBuilder().setPrettyPrinting().create() 
    }

    private val formDataModel by lazy {
        // The delegate is set here, so every access path gets a data model that reports back to
        // this controller.
        AgreementFormDataModel(this).also { it.delegate = this }
    }

    /**
     * The first entry has an empty id and serves as the "please select" choice. The ids are fixed
     * English keys, kept apart from the localized labels. The list is built on first use, so
     * getString runs then and not at construction.
     */
    private val depositItems: MutableList<ModeItem> by lazy {
        mutableListOf(
            ModeItem("", getString(R.string.form_please_select)),
            ModeItem("Include Utilities", getString(R.string.agreement_lease_utilities_include)),
            ModeItem("Exclude Utilities", getString(R.string.agreement_lease_utilities_exclude))
        )
    }

    private fun onWifiProvidedChanged(controller: AgreementInfoViewController, formBuilder: FormBuilder, value: String?, element: a_2<*>) {
        Log.i(controller.logTag, "isWifiProvided: $value")
        // The name and password fields follow the same flag. A null value compares unequal to
        // "on", so both get false.
        val customEditTextElement: FormCustomEditTextElement = formBuilder.getElement(FormTag.wifiProvidedName.ordinal) as FormCustomEditTextElement
        customEditTextElement.G0(value.equals("on"))
        customEditTextElement.b()
        val customEditTextElement2: FormCustomEditTextElement = formBuilder.getElement(FormTag.wifiProvidedPW.ordinal) as FormCustomEditTextElement
        customEditTextElement2.G0(value.equals("on"))
        customEditTextElement2.b()
    }

    private fun saveFormData(controller: AgreementInfoViewController) {
        val agreementFormDataModel = controller.formDataModel
        // editable is sent as "1" or "0".
        agreementFormDataModel.save(controller.agreementBuyRents, controller.leaseType, if (controller.editable) "1" else "0")
    }

    private fun onRentCollectReminder(controller: AgreementInfoViewController, value: String?, element: a_2<*>) {
        Log.i(controller.logTag, "rentCollect_Method_reminder: $value")
    }

    private fun onSecurityBondAmountMonthChanged(controller: AgreementInfoViewController, formBuilder: FormBuilder, value: String?, element: a_2<*>) {
        Log.i(controller.logTag, "securityBondAmountMonth: $value")
        // Skip while validation is suppressed
        if (!controller.suppressValidation) {
            // The bond amount is recomputed from the current S() of the securityBondAmount field,
            // so that field must already hold its value when the month changes.
            controller.updateSecurityBondAmount((formBuilder.getElement(FormTag.securityBondAmount.ordinal) as FormCustomEditTextElement).S())
            controller.updateFormState()
        }
    }

    /**
     * This field starts with G0(false). onWifiProvidedChanged sets it to match the switch.
     */
    private fun configureWifiNameField(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
        field.z0("   " + controller.getString(R.string.agreement_lease_other_desc_wifi_name))
        field.setErrorMessage(controller.getString(R.string.form_please_enter))
        field.setGravity(8388613)
        field.setFocusable(true)
        field.e0(false)
        field.setVisible(false)
        field.G0(false)
        field.setMaxLength(20)
        field.x0(1)
        field.setImeAction(5)
        field.T().add { value, element ->
            Log.i(controller.logTag, "wifiProvidedName: $value")
            field.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    private fun configureLeaseRoomType(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.z0(controller.getString(R.string.agreement_lease_room_type_no))
        field.setErrorMessage(controller.getString(R.string.form_please_enter))
        field.setGravity(8388613)
        field.setFocusable(true)
        field.e0(true)
        field.setVisible(false)
        field.y0(true)
        field.setLabelVisible(true)
        // Uses the "SUB_DIVIDEDBED" section, while the saleable field and the room headers use
        // "SUB_DIVIDED".
        field.G0(controller.isSectionApplicable("SUB_DIVIDEDBED"))
        field.setMaxLength(20)
        field.x0(1)
        field.T().add { value, element ->
            Log.i(controller.logTag, "leaseRoomTypeNo: $value")
            field.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    private fun configureRentPriceField(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.setGravity(8388613)
        field.setFocusable(false)
        field.e0(true)
        field.setVisible(false)
        field.setType(FormCustomEditTextElement.TYPE.Int)
        field.setLabel(controller.getString(R.string.property_list_rentprice_unit))
        field.setPrefixVisible(false)
        field.setMaxLength(20)
        field.x0(1)
        field.setEditable(true)
        field.setInputFlags(InputType.TYPE_CLASS_NUMBER)
        field.setImeAction(5)
        field.T().add { value, element ->
            Log.i(controller.logTag, "securityBondAmount: $value")
            // The container is shown only for a non-empty value that also passes isValueValid.
            field.setContainerVisible((value?.length ?: 0) > 0 && field.isValueValid())
            // Validate unless suppressed, then refresh the form state
            if (!controller.suppressValidation) {
                controller.validateElement(element)
                // Form state is refreshed only while this field is not visible; validation runs
                // either way.
                if (!field.getVisible()) {
                    controller.updateFormState()
                }
            }
        }
    }

    private fun configureWifiPasswordField(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.z0("   " + controller.getString(R.string.agreement_lease_other_desc_wifi_password))
        field.setErrorMessage(controller.getString(R.string.form_please_enter))
        field.setGravity(8388613)
        field.setFocusable(true)
        field.e0(false)
        field.setVisible(false)
        field.G0(false)
        field.setMaxLength(20)
        field.x0(1)
        field.setImeAction(6)
        field.T().add { value, element ->
            Log.i(controller.logTag, "wifiProvidedPW: $value")
            field.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    /**
     * Collects one key/value pair per element, in form order. An element is included only if its
     * tag is non-negative, U() is true, its FormTag has a non-empty key, it is not a special tag,
     * and S() is non-empty.
     */
    private fun buildFormPairs(): List<kotlin.Pair<String, String>> {
        val formBuilder = this.formBuilder
        val arrayList = ArrayList<kotlin.Pair<String, String>>()
        formBuilder.getElements().forEach { element: a_2<*> ->
            if (element.H() > -1 && element.U() && getFormKey(element.H()).length > 0) {
                if (isNotSpecialTag(element.H())) {
                    val formKey = getFormKey(element.H())
                    if (formKey.length > 0 && element.S().length > 0) {
                        Log.i(logTag, "form_key - $formKey  value:${element.R()}")
                        val ordinal = element.H()
                        when (ordinal) {
                            FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal -> {
                                // replace strips every "na" substring, not just a whole "na"
                                // value. The emptiness check runs before stripping, so a value of
                                // "na" is still sent, as an empty string.
                                arrayList.add(kotlin.Pair(formKey, element.S().replace("na", "")))
                                return@forEach
                            }
                            FormTag.specificTerms.ordinal -> {
                                if (element.S().length > 0) {
                                    // Splits on commas and drops entries that are blank after
                                    // trimming, but the kept entries are not trimmed. "a, ,b"
                                    // becomes ["a","b"] and "a, b" becomes ["a"," b"]. Pretty
                                    // printing puts line breaks in the stored value.
                                    arrayList.add(kotlin.Pair(formKey, backStackGson.toJson(element.S().split(",").filter { it.trim().length != 0 })))
                                    return@forEach
                                }
                                return@forEach
                            }
                            else -> {
                                if (element.S().length > 0) {
                                    arrayList.add(kotlin.Pair(formKey, element.S()))
                                    return@forEach
                                }
                                return@forEach
                            }
                        }
                    }
                }
            }
        }
        return arrayList
    }

    private fun mergeSelectedOptions(items: MutableList<CategoryItem>, value: String?): MutableList<CategoryItem> {
        // A null value leaves every item as it is. An empty string splits to [""], which clears
        // every item whose id is not "".
        if (value != null) {
            // Matching is exact with no trimming, so with "1, 2" only the item with id "1" is
            // marked.
            val selectedValue = value.split(",")
            for (item in items) {
                // Mutates the passed items in place and returns the same list.
                item.setClickable(selectedValue.contains(item.getId()))
            }
        }
        return items
    }

    private fun configureRoomTypeSaleable(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.z0(controller.getString(R.string.agreement_lease_room_type_saleable))
        field.setErrorMessage(controller.getString(R.string.form_please_enter))
        field.setGravity(8388613)
        field.setFocusable(true)
        field.e0(true)
        field.setVisible(false)
        field.y0(true)
        field.setLabelVisible(true)
        field.G0(controller.isSectionApplicable("SUB_DIVIDED"))
        field.setMaxLength(20)
        field.x0(1)
        field.T().add { value, element ->
            Log.i(controller.logTag, "leaseRoomTypeSaleable: $value")
            field.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    private fun configureSeparatedMeteredDeposit(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.setGravity(8388613)
        field.z0(controller.getString(R.string.agreement_lease_security_bond_unity_service))
        field.setFocusable(true)
        field.e0(true)
        field.setVisible(false)
        field.setType(FormCustomEditTextElement.TYPE.Int)
        field.setLabel(controller.getString(R.string.property_list_rentprice_unit))
        field.setPrefixVisible(false)
        field.G0(false)
        field.setMaxLength(20)
        field.x0(1)
        field.setEditable(true)
        field.setInputFlags(InputType.TYPE_CLASS_NUMBER)
        field.setImeAction(6)
        field.T().add { value, element ->
            Log.i(controller.logTag, "separatedMetered_unity_deposit: $value")
            field.setContainerVisible((value?.length ?: 0) > 0 && field.isValueValid())
            if (!controller.suppressValidation) {
                controller.validateElement(element)
                if (!field.getVisible()) {
                    controller.updateFormState()
                }
            }
        }
    }

    /**
     * Linear scan by ordinal. An unknown tag or a null FormTag value gives "", and buildFormPairs
     * skips elements whose key is "".
     */
    private fun getFormKey(tag: Int): String {
        for (entry in FormTag.values()) {
            if (entry.ordinal == tag) {
                return entry.value ?: ""
            }
        }
        return ""
    }

    private fun updatePickerOptions(index: Int, value: String?) {
        val builder = this.formBuilder
        // Throws ClassCastException if the element at index is not a PickerFormItem.
        val pickerFormItem = builder.getElement(index) as PickerFormItem
        pickerFormItem.setOptions(mergeSelectedOptions(pickerFormItem.getOptions(), value))
    }

    private fun configureCommissionHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
        header.z0(controller.getString(R.string.agreement_commission))
        header.e0(false)
        // The commission section follows editable and not a section check.
        header.G0(controller.editable)
    }

    private fun configureRoomInfoHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
        header.z0(controller.getString(R.string.agreement_lease_room_info_title))
        header.e0(false)
        header.G0(controller.isSectionApplicable("SUB_DIVIDED"))
    }

    private fun configureUtilitiesHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
        header.z0(controller.getString(R.string.agreement_lease_utilities))
        header.e0(false)
        header.G0(controller.isSectionApplicable("SUB_DIVIDED"))
    }

    private fun configureLandlordField(controller: AgreementInfoViewController, formBuilder: FormBuilder, field: FormCustomEditTextElement) {
        field.setGravity(8388613)
        field.z0(controller.getString(R.string.agreement_landlord))
        field.setFocusable(true)
        field.e0(false)
        field.setVisible(false)
        field.setType(FormCustomEditTextElement.TYPE.Int)
        field.setInputFlags(8192)
        field.setLabel(controller.getString(R.string.property_list_rentprice_unit))
        field.G0(controller.editable)
        field.setLabelVisible(true)
        field.y0(true)
        field.setMaxLength(20)
        field.x0(1)
        field.T().add { value, element ->
            Log.i(controller.logTag, "separatedMetered_unity_deposit: $value")
            // Visibility needs both a non-empty value and isValueValid.
            field.setContainerVisible((value?.length ?: 0) > 0 && field.isValueValid())
            if (!controller.suppressValidation) {
                controller.validateElement(element)
                // An emptied amount re-shows the 50/50 commission option
                if (value != null && value.length == 0) {
                    (formBuilder.getElement(FormTag.commissionFee5050.ordinal) as c_2).G0(true)
                }
            }
        }
    }

    private fun configureRoomToiletPicker(controller: AgreementInfoViewController, field: DropDownFormElement) {
        field.z0(controller.getString(R.string.agreement_lease_room_info_toilet))
        field.G0(controller.isSectionApplicable("SUB_DIVIDED"))
        field.setVisible(true)
        field.y0(true)
        // The stored ids are "0" for no and "1" for yes.
        field.setOptions(listOf<CategoryItem>(CategoryItem("0", controller.getString(R.string.agreement_lease_no)), CategoryItem("1", controller.getString(R.string.agreement_lease_yes))))
        field.e0(false)
        field.T().add { value, element ->
            controller.onSubdividedToiletChanged(controller, value, element)
        }
    }

    private fun configureUtilitiesSwitch(controller: AgreementInfoViewController, formBuilder: FormBuilder, field: TextFormElement2) {
        field.z0(controller.getString(R.string.agreement_lease_utilities))
        // Stored values are the strings "on" and "off", starting at "off"; handlers compare
        // against these literals.
        field.setOnValue("on")
        field.setOffValue("off")
        field.setDefaultValue("off")
        field.e0(false)
        field.G0(controller.isSectionApplicable("SUB_DIVIDED"))
        field.x0(1)
        field.T().add { value, element ->
            controller.onIndependentUtilityChanged(controller, formBuilder, value, element)
        }
    }


}
