/*
 * Runs a mortgage calculator screen as a fragment whose inputs and results are form elements in a
 * RecyclerView. onViewCreated reads saved preferences and arguments, builds the form once the
 * language is known, and then asks MortgageCalculatorDataModel for data or a calculation. The data
 * model answers through didRecieveDataUpdate, which fills the choice lists, the result block and
 * the input fields. Element change listeners keep the loan amount and loan ratio in step with each
 * other and mark the calculate button as stale. Calculate validates the form, collects it into
 * formData and sends it for calculation, while Reset clears the optional inputs and asks for fresh
 * data. The form must be built before any data-model callback arrives, because those callbacks
 * cast and change its elements.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.Mortgage.Model.MortgageCalculatorDataModel
import com.torsavio.hse28_2.Mortgage.Model.MortgageCalculatorDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.DetailedFormModel
import com.torsavio.hse28_2.basic.model.FormCusSliderElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomLabelElement
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.FormOption
import com.torsavio.hse28_2.basic.model.CallbackFormField
import com.torsavio.hse28_2.basic.model.ChoiceFormElement
import com.torsavio.hse28_2.basic.model.SelectableItem
import app.form2.SpinnerFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.UrlLinkFormElement
import com.torsavio.hse28_2.basic.model.activeLabel
import com.torsavio.hse28_2.basic.model.cusButton
import com.torsavio.hse28_2.basic.model.cusDropDown
import com.torsavio.hse28_2.basic.model.cusSlider
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.horizontalRadio
import com.torsavio.hse28_2.basic.model.mortgageResult
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.navigateToPage
import app.search.AppNavigation
import com.thejuki.kformmaster.model.BaseFormElement
import hk.com.squarefoot.app.R
import prefs.AppPreferences

import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.AreaFormSection
import app.form2.EmailFormSection
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.ChartFormElement
import app.form2.SliderFormElementRenderer
import app.form2.MortgageResultElement
import app.form2.WebViewFormElementRenderer
import app.form2.CustomEditTextRenderer
import app.form2.PhoneFormElement
import app.form2.AutoCompleteFormElement

import java.math.RoundingMode
import java.text.DecimalFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.form

import mortgage.Mortgage
import mortgage.MortgageCalResult
import mortgage.SsdMenuItems

class MortgageCalculatorController : ErrorHandlingFragment(), MortgageCalculatorDataModelDelegate {
    val logTag3 = "MortgageCalculatorVC"
    /**
     * Created lazily on first use because requireContext() throws until the fragment is attached,
     * so this must not be touched before onAttach.
     */
    val dataModel by lazy {
        MortgageCalculatorDataModel(requireContext())
    }

    private val gson = Gson()

    /**
     * Holds the last response from the data model; the interest-variation action reads its matrix
     * HTML and sends null before the first response.
     */
    var mortgageResponse: Mortgage? = null
    var mortgageCalResult: MortgageCalResult? = null
    /**
     * Request parameters passed in through the arguments, used for the first request only when no
     * MortgageCalResult came with them.
     */
    var mortgageCalMap: HashMap<String, String>? = null
    /**
     * Language code read from preferences in onViewCreated, before the form is built; it decides
     * price units in formatAmount and in validateAndCollectForm.
     */
    var appLang: String? = null
    /**
     * Set when Calculate scrolls down to the result; scrollToTopIfNeeded consumes it and the
     * scroll listener clears it once the list is back at the top.
     */
    var pendingScroll: Boolean = false
    /**
     * True when the user chose to keep their inputs; this picks which preference key
     * didRecieveDataUpdate saves the response under.
     */
    var preserveInfo: Boolean = false
    /**
     * Response decoded from preferences in onViewCreated and used as the initial values when the
     * elements are created.
     */
    var preloadInfo: Mortgage? = null

    var firstTimeBuyerOptions: List<FormCustomeRadioItem>? = null
    var permanentResidentOptions: List<FormCustomeRadioItem>? = null

    var moreOptionsExpanded = false
    var selectedIndex = 0

    lateinit var formBuilder: FormBuilder
    var insuranceOptions: List<SelectableItem> = mutableListOf()
    var propertyTypeOptions: List<SelectableItem> = mutableListOf()
    var radioOptions: List<SelectableItem> = mutableListOf()

    var firstLoad = true
    /**
     * Starts true so the bsd switch listener skips the one change raised by the initial value;
     * onViewCreated sets it again before each rebuild.
     */
    var ignoreBsdChange = true

    /**
     * Runs after every user edit; only the first edit after a result has been filled in swaps in
     * calculatorButtonMap, and later edits do nothing until fillFormFromResult clears the flag
     * again.
     */
    fun updateCalculator() {
        if (!calculatorUpToDate) {
            calculatorUpToDate = true
            (formBuilder.getElement(FormTag.calculator.ordinal) as CallbackFormField).setButtonMap(calculatorButtonMap)
        }
    }

    /**
     * Maps each button label to its click action and three color resources; it differs from
     * resetButtonMap only in the colors of the calculate entry.
     */
    val calculatorButtonMap: Map<String, Pair<() -> Unit, List<Int>>> by lazy {
        mapOf(
            getString(R.string.mortgage_calculator_reset) to Pair(
                getResetAction(),
                listOf(R.color.color_superLightGray, R.color.color_Gray, R.color.color_DarkGray)
            ),
            getString(R.string.mortgage_calculator_calculate) to Pair(
                getCalculateAction(),
                listOf(R.color.color_red, R.color.color_calculate, R.color.color_white)
            )
        )
    }

    /**
     * Shown while the form matches the last result; calculatorButtonMap replaces it after the user
     * edits an input.
     */
    val resetButtonMap: Map<String, Pair<() -> Unit, List<Int>>> by lazy {
        mapOf(
            getString(R.string.mortgage_calculator_reset) to Pair(
                getResetAction(),
                listOf(R.color.color_superLightGray, R.color.color_Gray, R.color.color_DarkGray)
            ),
            getString(R.string.mortgage_calculator_calculate) to Pair(
                getCalculateAction(),
                listOf(R.color.color_Lighthse28green, R.color.color_hse28green, R.color.color_white)
            )
        )
    }

    /**
     * One-entry map for the button that shows or hides the optional inputs.
     */
    val moreOptionsMap: Map<String, Pair<() -> Unit, List<Int>>> by lazy {
        mapOf(
            getString(R.string.mortgage_calculator_more_options) to Pair(
                getMoreOptionsAction(),
                listOf(R.color.color_superLightGray, R.color.color_Gray, R.color.color_DarkGray)
            )
        )
    }

    /**
     * Label mapped to the action that opens the rate-versus-year screen, using the green color
     * set.
     */
    private val interestVariationMap: Map<String, Pair<() -> Unit, List<Int>>> by lazy {
        mapOf(
            getString(R.string.mortgage_calculator_interest_varation) to Pair(
                getYearVariationAction(),
                listOf(R.color.color_Lighthse28green, R.color.color_hse28green, R.color.color_white)
            )
        )
    }

    /**
     * Rebuilt on every data update: a disabled select header, then a disabled note header and the
     * items for each non-empty period group.
     */
    var ssdOptions = mutableListOf<FormOption>()
    var ssdPropertyOptions = mutableListOf<FormOption>()

    /**
     * Cleared and refilled on each validation; the same list is sent for calculation and saved
     * when the preserve switch is on.
     */
    private val formData = mutableListOf<Pair<String, String>>()
    /**
     * Form data saved by an earlier valid calculation; when it is present and preserving is on,
     * the first request recalculates it instead of fetching defaults.
     */
    var preservedFormData: List<Pair<String, String>> = listOf()

    /**
     * Stays true until a result has been filled in; fillFormFromResult sets it false after a delay
     * and updateCalculator sets it back on the next edit.
     */
    var calculatorUpToDate = true

    lateinit var recyclerView: RecyclerView

    /**
     * Lets click handlers that can fire before setupForm avoid reading the lateinit formBuilder,
     * which would throw.
     */
    private fun isFormBuilt(): Boolean {
        return ::formBuilder.isInitialized
    }

    // Marks the price field as required and returns the list position and key of an invalid element
    private fun validateField(element: BaseFormElement<*>): Pair<Int, String>? {
        // Only the element tagged with the price ordinal (0) gets the required message when its
        // S() text is blank; every other element keeps its own q() state.
        if (element.H() == FormTag.mortgage_price.ordinal) {
            if (element.S().trim().toString().isEmpty()) {
                element.k0(getString(R.string.form_required))
            } else {
                element.k0(null)
            }
        }
        // A non-null q() makes the element an error; the position used to scroll to it is u()
        // minus one.
        if (element.q() != null) {
            return Pair(element.u() - 1, getFormKey(element.H()))
        }
        return null
    }

    /**
     * Walks every element, records the first error positions, and fills formData only from
     * elements that pass; it returns false when any included element has a non-null q().
     */
    private fun validateAndCollectForm(): Boolean {
        val errorElements = mutableListOf<Pair<Int, String>>()

        // formData is reused between calls, so it must be cleared to avoid sending values from an
        // earlier attempt.
        formData.clear()
        // Clearing focus before reading the values gives a field still being edited the chance to
        // settle its value first.
        view?.clearFocus()
        var isValidForm = true
        for (i in formBuilder.elements) {
            // Only elements whose tag maps to a non-empty FormTag value take part, so buttons,
            // labels and the result block are skipped.
            if (i.H() > -1 && getFormKey(i.H()).isNotEmpty() && i.p()) {
                Log.i(logTag3, "tag:${i.H()} form_key:${getFormKey(i.H())}")

                val error = validateField(i)
                if (error != null) {
                    errorElements.add(error)
                }

                if (i.q() != null) {
                    isValidForm = false
                } else {
                    val form_key = getFormKey(i.H())
                    if (form_key.isNotEmpty()) {
                        // An empty S() leaves the key out of formData entirely instead of sending
                        // an empty value.
                        if (i.S().isNotEmpty()) {
                            Log.i(logTag3, "form_key - $form_key  value:${i.R()}")

                            // The loan amount, bsd and first-time-buyer elements have keys but no
                            // branch here, so their own values are never added.
                            when (i.H()) {
                                FormTag.mortgage_loan_year.ordinal,
                                FormTag.mortgage_insurance_pay.ordinal,
                                FormTag.mortgage_property_type.ordinal,
                                FormTag.mortgage_ssd.ordinal,
                                FormTag.mortgage_loan_ratio.ordinal -> {
                                    // These elements already hold the value in the form the
                                    // request expects, so S() is sent unchanged.
                                    formData.add(form_key to i.S())
                                }

                                FormTag.mortgage_price.ordinal -> {
                                    formData.add(
                                        form_key to if (appLang == APP_LANG.English.app_lang) {
                                            // English prices are entered in full and sent in units of 10,000
                                            val value = AppUtils.parseDoubleOrNull((i as FormCustomEditTextElement).getFormattedValue())
                                            // For example 5,000,000 typed in English becomes
                                            // "500.0"; if the text does not parse, an empty value
                                            // is sent under the key.
                                            if (value != null) (value / 10000).toString() else ""
                                        } else {
                                            (i as FormCustomEditTextElement).getFormattedValue()
                                        }
                                    )
                                }

                                FormTag.mortgage_monthly_income.ordinal,
                                FormTag.mortgage_monthly_debt_repayment.ordinal -> {
                                    formData.add(
                                        form_key to (i as FormCustomEditTextElement).getFormattedValue()
                                    )
                                }

                                FormTag.mortgage_loan_rate.ordinal -> {
                                    // The slider's value is a Double, so it is sent as text such
                                    // as "3.0".
                                    formData.add(form_key to (i as FormCusSliderElement).value.toString())
                                }
                            }
                        }
                    }
                }
            }
        }

        // fixed fields
        formData.add(FormTag.mortgage_bsd.value to "on")
        // The bsd and first-time-buyer keys are always sent as "on" and "1", whatever the switches
        // show.
        formData.add(FormTag.first_time_buyer.value to "1")

        // On failure the list jumps to the first recorded error and an alert is shown; preferences
        // are left untouched.
        if (!isValidForm) {
            val first = errorElements.first()
            Log.i(logTag3, "scrollToRequireElement - ${first.second}")
            recyclerView.scrollToPosition(first.first)
            AppUtils.showAlertDialog(
                this,
                context,
                context?.getString(R.string.form_invalid_msg),
                btn1Text = context?.getString(R.string.common_confirm)
            )
        } else {
            // Only a valid form is saved: with the switch on, formData is stored as JSON, and with
            // it off the saved data is replaced by an empty string.
            if ((formBuilder.getElement(FormTag.preserve_information.ordinal) as TextFormElement2).S() == "on") {
                preserveInfo = true
                AppPreferences.putBoolean("preserve_information", true)
                AppPreferences.putString("preserve_information_data", gson.toJson(formData))
            } else {
                preserveInfo = false
                AppPreferences.putBoolean("preserve_information", false)
                AppPreferences.putString("preserve_information_data", "")
            }
        }

        Log.i(logTag3, "isValidForm - $isValidForm  formData:${AppUtils.buildQueryString(formData)}")
        return isValidForm
    }

    /**
     * Builds every element with its tag set to a FormTag ordinal, which is how all other methods
     * find elements later; appLang and the preload values must already be set.
     */
    private fun setupForm() {
        formBuilder = form(recyclerView, FormValueChangeListener(), true) {
            customEditText(FormTag.mortgage_price.ordinal) {
                z0(getString(R.string.mortgage_calculator_property_value))
                i0(8388629)
                f0(true)
                e0(false)
                Z(false)
                w0(20)
                x0(1)
                // formatAmount scales the stored value for English, so a stored 500 shows as
                // 5,000,000.
                E0(formatAmount(preloadInfo?.calResult?.price10k))
                type = (
                    if (this@MortgageCalculatorController.appLang == APP_LANG.English.app_lang) FormCustomEditTextElement.TYPE.DoublePrice
                    else FormCustomEditTextElement.TYPE.Double
                )
                label = getString(R.string.mortgage_calculator_price_unit)
                q0(6)
                s0(2)
                appLang = this@MortgageCalculatorController.appLang
                // An edit to the price recalculates the loan amount from the current ratio and
                // marks the calculate button stale.
                T().add { s, _ ->
                    containerVisible = (s?.length ?: 0) > 0
                    Log.i(logTag3, "DoublePrice: $s")
                    Log.i(logTag3, "DoublePrice: ${getFormattedValue()}")
                    updateLoanAmount()
                    updateCalculator()
                }
            }

            customEditText(FormTag.mortgage_loan_amount.ordinal) {
                z0(getString(R.string.mortgage_calculator_loan_amount))
                i0(8388629)
                f0(true)
                e0(true)
                Z(false)
                w0(20)
                x0(1)
                // The result loan amount is turned to text before formatting, so it goes through
                // the same English scaling as the price.
                E0(formatAmount((preloadInfo?.calResult?.resultLoanAmount).toString()))
                type = (
                    if (this@MortgageCalculatorController.appLang == APP_LANG.English.app_lang) FormCustomEditTextElement.TYPE.DoublePrice
                    else FormCustomEditTextElement.TYPE.Double
                )
                editable = true
                label = getString(R.string.mortgage_calculator_price_unit)
                q0(6)
                s0(2)
                appLang = this@MortgageCalculatorController.appLang
                T().add { s, _ ->
                    containerVisible = (s?.length ?: 0) > 0
                    Log.i(logTag3, "visible: $visible")
                    // Only a value typed by the user updates the ratio
                    if (visible && s != null && s.isNotEmpty()) {
                        updateLoanRatio()
                        updateCalculator()
                    }
                }
            }

            // Loan ratio is a whole percentage from 0 to 100; a preloaded borrowRatio of 0.6
            // becomes 60.
            cusSlider(FormTag.mortgage_loan_ratio.ordinal) {
                z0(getString(R.string.mortgage_calculator_loan_ratio))
                e0(true)
                i0(8388629)
                minValue = 0
                maxValue = 100
                E0(80)
                hint = appLang
                q0(6)
                // This second E0 call comes after E0(80) and uses the preload ratio, or 60 when
                // there is none.
                E0(preloadInfo?.calResult?.let { (it.borrowRatio * 100).toInt() } ?: 60)
                text = "%"
                // Moving the ratio recalculates the loan amount, which updateLoanAmount skips
                // while the loan amount field has visible set.
                T().add { value, _ ->
                    Log.i(logTag3, "mortgage_loan_ratio: $value")
                    updateLoanAmount()
                    updateCalculator()
                }
            }

            cusSlider(FormTag.mortgage_loan_year.ordinal) {
                z0(getString(R.string.mortgage_calculator_loan_period))
                e0(true)
                i0(8388629)
                minValue = 0
                // The loan period runs from 0 to 35, with 25 used when nothing is preloaded.
                maxValue = 35
                text = getString(R.string.mortgage_calculator_property_year)
                q0(6)
                E0(preloadInfo?.calResult?.year?.toInt() ?: 25)
                hint = appLang
                T().add { value, _ ->
                    Log.i(logTag3, "mortgage_loan_year: $value")
                    updateCalculator()
                }
            }

            cusSlider(FormTag.mortgage_loan_rate.ordinal) {
                z0(getString(R.string.mortgage_calculator_interest_rate))
                e0(true)
                i0(8388629)
                minValue = 0
                // The rate slider takes values from 0 to 10000 in steps of 5, with 3.0 as the
                // default when nothing is preloaded.
                maxValue = 10000
                stepSize = 5
                editable = true
                q0(6)
                text = "%"
                hint = appLang
                value = preloadInfo?.calResult?.interestRate?.toDouble() ?: 3.0
                T().add { value, _ ->
                    Log.i(logTag3, "mortgage_loan_rate: $value")
                    updateCalculator()
                }
            }

            customSwitch(FormTag.first_time_buyer.ordinal) {
                z0(firstTimeBuyerOptions?.get(0)?.title)
                onValue = "on"
                offValue = "off"
                // Starts "on" only when the first option built in onViewCreated is checked; a null
                // option list gives "off".
                E0(if (firstTimeBuyerOptions?.get(0)?.isChecked == true) "on" else "off")
                textSize = 16.0f
                e0(true)
                x0(1)
                j0(false)
                G0(false)
                hint = this@MortgageCalculatorController.appLang
                T().add { s, _ ->
                    Log.i(logTag3, "first_time_buyer: $s")
                    updateCalculator()
                }
            }

            customSwitch(FormTag.mortgage_bsd.ordinal) {
                z0(permanentResidentOptions?.get(0)?.title)
                onValue = "on"
                offValue = "off"
                E0(if (permanentResidentOptions?.get(0)?.isChecked == true) "on" else "off")
                textSize = 16.0f
                e0(true)
                x0(1)
                j0(false)
                G0(false)
                hint = this@MortgageCalculatorController.appLang
                T().add { s, _ ->
                    Log.i(logTag3, "mortgage_bsd: $s")
                    // The first change comes from the initial value and is ignored
                    if (!ignoreBsdChange) {
                        // A user change to bsd resets first-time buyer to "off" and passes j0
                        // whether bsd is now "on", the same rule fillFormFromMortgage applies.
                        val firstTimeBuyer = this@form.getElement(FormTag.first_time_buyer.ordinal) as TextFormElement2
                        firstTimeBuyer.E0("off")
                        firstTimeBuyer.j0(s == "on")
                    } else {
                        ignoreBsdChange = false
                    }
                    updateCalculator()
                }
            }

            // The badge starts at selectedIndex and is later recounted by onMoreOptionsClicked and
            // reset by resetForm.
            cusButton(FormTag.more_option.ordinal) {
                setButtonMap(moreOptionsMap)
                setBadgeCount(selectedIndex)
                e0(true)
                setTextStyle(1)
            }

            horizontalRadio(FormTag.mortgage_insurance_pay.ordinal) {
                z0(getString(R.string.mortgage_calculator_insurance))
                e0(true)
                // These optional rows are created with G0(moreOptionsExpanded), which
                // onMoreOptionsClicked toggles together.
                G0(moreOptionsExpanded)
                items = insuranceOptions
                language = appLang
                T().add { s, _ ->
                    Log.i(logTag3, "mortgage_insurance_pay: $s")
                    updateCalculator()
                }
            }

            horizontalRadio(FormTag.mortgage_property_type.ordinal) {
                z0(getString(R.string.mortgage_calculator_property_type))
                e0(true)
                G0(moreOptionsExpanded)
                items = propertyTypeOptions
                language = appLang
                T().add { s, _ ->
                    Log.i(logTag3, "mortgage_property_type: $s")
                    // A null selection is ignored; "residential" or "commercial" sets the bsd
                    // switch through applyPropertyType.
                    if (s != null) {
                        applyPropertyType(s)
                        updateCalculator()
                    }
                }
            }

            cusDropDown(FormTag.mortgage_ssd.ordinal) {
                f0(true)
                e0(true)
                value = getString(R.string.mortgage_calculator_ssd_notes)
                // The SSD choice only follows the more-options state when some SSD options have
                // been loaded.
                G0(moreOptionsExpanded && ssdOptions.size > 0)
                hint = preloadInfo?.mortgageSsd
                // The preloaded SSD value is used both as hint and as value until data arrives.
                E0(preloadInfo?.mortgageSsd)
                options = ssdOptions
                T().add { s, _ ->
                    Log.i(logTag3, "mortgage_ssd  $s")
                    updateCalculator()
                }
            }

            customLabel(FormTag.mortgage_calculator_affordability.ordinal) {
                z0(getString(R.string.mortgage_calculator_affordability))
                textStyle = 1
                textSize = 16.0f
                G0(moreOptionsExpanded)
                if (isAdded) {
                    B0(requireContext().getColor(R.color.color_black))
                }
                e0(true)
            }

            customLabel(FormTag.DSRReminder.ordinal) {
                z0(getString(R.string.mortgage_calculator_afford_reminder))
                textSize = 14.0f
                G0(moreOptionsExpanded)
                if (isAdded) {
                    B0(requireContext().getColor(R.color.color_LightGray))
                }
                e0(false)
            }

            customEditText(FormTag.mortgage_monthly_income.ordinal) {
                z0(getString(R.string.mortgage_calculator_monthly_income))
                i0(8388629)
                f0(true)
                e0(false)
                Z(false)
                G0(moreOptionsExpanded)
                w0(20)
                x0(1)
                type = FormCustomEditTextElement.TYPE.DoublePrice
                label = getString(R.string.mortgage_calculator_price_HKD)
                q0(6)
                appLang = this@MortgageCalculatorController.appLang
                T().add { s, _ ->
                    containerVisible = (s?.length ?: 0) > 0
                    Log.i(logTag3, "DoublePrice: $s")
                    Log.i(logTag3, "DoublePrice: ${getFormattedValue()}")
                    updateCalculator()
                }
            }

            customEditText(FormTag.mortgage_monthly_debt_repayment.ordinal) {
                z0(getString(R.string.mortgage_calculator_monthly_debt_repayment))
                i0(8388629)
                f0(true)
                e0(false)
                Z(false)
                G0(moreOptionsExpanded)
                w0(20)
                x0(1)
                type = FormCustomEditTextElement.TYPE.DoublePrice
                label = getString(R.string.mortgage_calculator_price_HKD)
                q0(6)
                appLang = this@MortgageCalculatorController.appLang
                T().add { s, _ ->
                    containerVisible = (s?.length ?: 0) > 0
                    Log.i(logTag3, "DoublePrice: $s")
                    Log.i(logTag3, "DoublePrice: ${getFormattedValue()}")
                    updateCalculator()
                }
            }

            customSwitch(FormTag.preserve_information.ordinal) {
                z0(
                    AppUtils.getLocalizedString(
                        this@MortgageCalculatorController,
                        R.string.mortgage_calculator_preserce_info_for_further_use
                    )
                )
                onValue = "on"
                offValue = "off"
                // Starts from the saved preference, so the switch shows whether data was kept last
                // time.
                E0(if (!AppPreferences.getBoolean("preserve_information", false)) "off" else "on")
                textSize = 16.0f
                e0(true)
                x0(1)
                j0(true)
                hint = this@MortgageCalculatorController.appLang
                T().add { s, _ ->
                    Log.i(logTag3, "preserve_information: $s")
                }
            }

            cusButton(FormTag.calculator.ordinal) {
                e0(false)
                // The calculate button starts with the green map, the same as right after a result
                // is filled in.
                setButtonMap(resetButtonMap)
                setTextSize(18.0f)
                setTextStyle(1)
            }

            activeLabel {
                z0(resources.getString(R.string.mortgage_calculator_our_instant))
                primarySelection = (
                    Pair(
                        resources.getString(R.string.mortgage_calculator_valuation_service),
                        Pair("", "")
                    )
                )
                editable = false
                T().add { _, _ ->
                    Log.i(logTag3, "DonateMsg label")
                    // The valuation screen is the app's valuation application, opened through its navigation.
                    AppNavigation(null, "", AppNavigationDataModel.APPLICATION.valuation.tag, "", null, false)
                        .navigateToPage(R.id.mortgage_fragment_container, parentFragmentManager, isReplace = true)
                }
            }

            // Result block; didRecieveDataUpdate fills its fields and calls G0(true) on it.
            mortgageResult(FormTag.mortgageResult.ordinal) {
                G0(false)
                appLang = this@MortgageCalculatorController.appLang
            }

            customLabel(FormTag.note_mortgage_insurance.ordinal) {
                if (isAdded) {
                    B0(ContextCompat.getColor(requireContext(), R.color.color_acticePressGary))
                    textSize = 11.0f
                }
                e0(false)
                displayDivider = false
            }

            customLabel {
                if (isAdded) {
                    B0(ContextCompat.getColor(requireContext(), R.color.color_acticePressGary))
                    textSize = 11.0f
                }
                e0(false)
                displayDivider = false
                z0(getString(R.string.mortgage_calculator_result_for_ref_only))
            }
        }

        // Custom view binders are registered after the form is built, because each one is given
        // formBuilder.
        formBuilder.registerCustomViewBinder(AreaFormSection(requireContext(), formBuilder, null).binder)
        formBuilder.registerCustomViewBinder(FormActiveLabelBinder(requireContext(), formBuilder, parentFragmentManager, null).rendererAdapter)
        formBuilder.registerCustomViewBinder(
            FormLabelBinder(requireContext(), formBuilder, null).renderer
        )
        formBuilder.registerCustomViewBinder(BrandFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(FormCustomSegmentBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(PhoneFormElement(requireContext(), formBuilder, null).rendererAdapter)
        formBuilder.registerCustomViewBinder(WebViewFormElementRenderer(requireContext(), formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(MortgageResultElement(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(CategoryFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(SpinnerFormElement(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(SliderFormElementRenderer(requireContext(), formBuilder, null).Renderer)
        formBuilder.registerCustomViewBinder(EmailFormSection(requireContext(), formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(FormNumberedHeaderBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(AutoCompleteFormElement(requireContext(), formBuilder, null).adapter)
        formBuilder.registerCustomViewBinder(ChartFormElement(requireContext(), formBuilder, null).renderer)
    }

    /**
     * Only "commercial" and "residential" change the bsd switch; any other value leaves it as it
     * is.
     */
    private fun applyPropertyType(displayValue: String?) {
        if (displayValue == "commercial") {
            val bsd = formBuilder.getElement(FormTag.mortgage_bsd.ordinal) as TextFormElement2
            bsd.z0(resources.getString(R.string.mortgage_calculator_hk_permanent_resident))
            // Commercial property sets the permanent-resident switch "off" and passes false to j0.
            bsd.E0("off")
            bsd.j0(false)
            return
        }
        if (displayValue == "residential") {
            val bsd = formBuilder.getElement(FormTag.mortgage_bsd.ordinal) as TextFormElement2
            bsd.z0(resources.getString(R.string.mortgage_calculator_hk_permanent_resident))
            bsd.E0("on")
            bsd.j0(true)
        }
    }

    /**
     * Clears only the optional inputs and selections, then asks the data model for default data;
     * whatever it returns through didRecieveDataUpdate refills the rest.
     */
    private fun resetForm() {
        // Setting the flag here means edits after a reset do not swap the calculate button's
        // colors until a new result has been filled in.
        calculatorUpToDate = true
        (formBuilder.getElement(FormTag.mortgage_monthly_income.ordinal) as FormCustomEditTextElement).b()
        (formBuilder.getElement(FormTag.mortgage_monthly_debt_repayment.ordinal) as FormCustomEditTextElement).b()
        (formBuilder.getElement(FormTag.mortgage_ssd.ordinal) as ChoiceFormElement<*>).apply {
            hint = ""
            E0("")
        }
        (formBuilder.getElement(FormTag.mortgage_insurance_pay.ordinal) as UrlLinkFormElement).b()
        (formBuilder.getElement(FormTag.mortgage_property_type.ordinal) as UrlLinkFormElement).b()

        // An empty id matches no option, so both radio groups end up with nothing selected.
        updateRadioOptions(insuranceOptions, "", FormTag.mortgage_insurance_pay.ordinal)
        updateRadioOptions(propertyTypeOptions, "", FormTag.mortgage_property_type.ordinal)

        (formBuilder.getElement(FormTag.more_option.ordinal) as CallbackFormField).setBadgeCount(0)

        dataModel.requestData2()
    }

    /**
     * Builds new SelectableItem objects so the stored option lists keep their original flags,
     * marks only the item whose id equals seleted, then sets that id and the new list on the
     * element.
     */
    private fun updateRadioOptions(items: List<SelectableItem>, seleted: String?, tag: Int) {
        val list = items.map { SelectableItem(it.id, it.name, it.clicked, it.available) }.toMutableList()
        for (item in list) {
            item.isSelected = item.id == seleted
        }
        (formBuilder.getElement(tag) as UrlLinkFormElement).E0(seleted)
        (formBuilder.getElement(tag) as UrlLinkFormElement).items = list
    }

    /**
     * Loan amount = price × ratio / 100, floored to one decimal: price 500 with ratio 60 gives
     * "300", and 1234.56 × 50 / 100 gives "617.2".
     */
    private fun updateLoanAmount() {
        try {
            val price = AppUtils.parseDoubleOrNull(
                (formBuilder.getElement(FormTag.mortgage_price.ordinal) as FormCustomEditTextElement).getFormattedValue()
            )
            val ratio = (formBuilder.getElement(FormTag.mortgage_loan_ratio.ordinal) as FormCusSliderElement).progress
            // A price that does not parse gives a null product, and the branch below then clears
            // the loan amount with b().
            Log.i(logTag3, "updateLoanAmount price:$price ratio:$ratio loan:${price?.times(ratio)?.div(100)}")

            val decimalFormat = DecimalFormat("###,###,###,###,###,###.#")
            decimalFormat.roundingMode = RoundingMode.FLOOR
            // Leave the loan amount alone while the user is editing it
            if (!(formBuilder.getElement(FormTag.mortgage_loan_amount.ordinal) as FormCustomEditTextElement).visible) {
                if (price?.times(ratio)?.div(100) == null) {
                    (formBuilder.getElement(FormTag.mortgage_loan_amount.ordinal) as FormCustomEditTextElement).b()
                } else {
                    (formBuilder.getElement(FormTag.mortgage_loan_amount.ordinal) as FormCustomEditTextElement).E0(
                        decimalFormat.format(price * ratio / 100)
                    )
                }
            }
        } catch (_: Exception) {
            // Any exception, such as a failed cast, only shows a short toast and leaves the fields
            // unchanged.
            Toast.makeText(requireContext(), "輸入錯誤", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Ratio = 100 − truncated((price − loan) / price × 100): price 500 and loan 300 give 100 − 40
     * = 60, and price 300 and loan 100 give 100 − 66 = 34.
     */
    private fun updateLoanRatio() {
        try {
            val price = (formBuilder.getElement(FormTag.mortgage_price.ordinal) as FormCustomEditTextElement).getFormattedValue().toDouble()
            val loan =
                (formBuilder.getElement(FormTag.mortgage_loan_amount.ordinal) as FormCustomEditTextElement).getFormattedValue().toDouble()
            val ratio = 100 - ((price - loan) / price * 100).toInt()
            Log.i(logTag3, "updateLoanRatio price:$price loan:$loan loan:$ratio")
            (formBuilder.getElement(FormTag.mortgage_loan_ratio.ordinal) as FormCusSliderElement).progress = ratio
        } catch (_: NumberFormatException) {
            Toast.makeText(requireContext(), "輸入錯誤", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Looks up a tag by enum ordinal: 10 gives "monthly_income", 12 gives "", and an unknown tag
     * also gives "".
     */
    fun getFormKey(tag: Int): String {
        return FormTag.values().firstOrNull { it.ordinal == tag }?.value.orEmpty()
    }

    /**
     * An empty string stays empty, null formats as "0", and English values are scaled up by
     * 10,000, so "52.5" becomes "525,000" in English and "52.5" otherwise.
     */
    fun formatAmount(value: String?): String {
        return try {
            if (value != null && value.isEmpty()) {
                ""
            } else {
                val decimalFormat = DecimalFormat("###,###,###,###,###,###.#")
                decimalFormat.roundingMode = RoundingMode.FLOOR
                if (appLang == APP_LANG.English.app_lang) {
                    // Unparseable text becomes 0.0 and shows as "0" instead of failing.
                    decimalFormat.format((value?.let { AppUtils.parseDoubleOrNull(it) }?.times(10000)) ?: 0.0)
                } else {
                    decimalFormat.format(value?.let { AppUtils.parseDoubleOrNull(it) } ?: 0.0)
                }
            }
        } catch (ex: Exception) {
            ""
        }
    }

    private fun getCalculateAction(): () -> Unit = {
        onCalculateClicked()
    }

    /**
     * Stops when validation fails; otherwise it gives haptic feedback, scrolls toward the result
     * and sends the collected formData.
     */
    private fun onCalculateClicked() {
        if (!validateAndCollectForm()) return
        if (isAdded) {
            requireView().performHapticFeedback(1)
        }
        // Set before scrolling so scrollToTopIfNeeded can bring the list back to the top
        // afterward.
        pendingScroll = true
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            FormTag.mortgageResult.ordinal + 1, 0
        )
        dataModel.requestCalculation(formData)
    }

    private fun getResetAction(): () -> Unit = {
        resetForm()
    }

    fun getMoreOptionsAction(): () -> Unit = {
        onMoreOptionsClicked()
    }

    /**
     * Toggles every optional row together; when collapsing, the button badge shows how many hidden
     * inputs still hold a value.
     */
    private fun onMoreOptionsClicked() {
        if (!isFormBuilt()) return
        // The flag is read when the form is rebuilt, so the expanded state carries over to a new
        // view.
        moreOptionsExpanded = !moreOptionsExpanded
        val ssd = formBuilder.getElement(FormTag.mortgage_ssd.ordinal) as ChoiceFormElement<*>
        ssd.G0(moreOptionsExpanded && ssdOptions.size > 0)
        val insurance = formBuilder.getElement(FormTag.mortgage_insurance_pay.ordinal) as UrlLinkFormElement
        insurance.G0(moreOptionsExpanded)
        val propertyType = formBuilder.getElement(FormTag.mortgage_property_type.ordinal) as UrlLinkFormElement
        propertyType.G0(moreOptionsExpanded)
        (formBuilder.getElement(FormTag.DSRReminder.ordinal) as FormCustomLabelElement).G0(moreOptionsExpanded)
        (formBuilder.getElement(FormTag.mortgage_calculator_affordability.ordinal) as FormCustomLabelElement)
            .G0(moreOptionsExpanded)
        val income = formBuilder.getElement(FormTag.mortgage_monthly_income.ordinal) as FormCustomEditTextElement
        income.G0(moreOptionsExpanded)
        val debt = formBuilder.getElement(FormTag.mortgage_monthly_debt_repayment.ordinal) as FormCustomEditTextElement
        debt.G0(moreOptionsExpanded)
        val moreOption = formBuilder.getElement(FormTag.more_option.ordinal) as CallbackFormField
        if (moreOptionsExpanded) {
            // While the options are expanded, no badge count is needed.
            moreOption.setBadgeCount(0)
        } else {
            // Count the hidden options that hold a value
            var count = 1
            // The count starts at 1 for the SSD choice and drops to 0 when it is empty; for
            // example, an empty SSD with insurance and income set gives 2.
            if (ssd.S().length <= 0) count = 0
            if (insurance.S().length > 0) count++
            if (propertyType.S().length > 0) count++
            if (income.S().length > 0) count++
            if (debt.S().length > 0) count++
            moreOption.setBadgeCount(count)
        }
    }

    /**
     * Opens MortgageYearVarationActivity with the rate matrix HTML from the most recent response,
     * which is null before any data has arrived.
     */
    fun getYearVariationAction(): () -> Unit = {
        val intent = Intent(requireContext(), MortgageYearVarationActivity::class.java)
        intent.putExtra(
            "resultMonthlyRepayRateMatixHtml", mortgageResponse?.resultMonthlyRepayRateMatixHtml
        )
        startActivity(intent)
    }

    /**
     * Used as the inherited retry action, so a retry after an error asks for default data again.
     */
    private fun getReloadAction(): () -> Unit {
        return {
            dataModel.requestData2()
        }
    }

    /**
     * Returns true when it consumed a pending scroll and began scrolling to the top; otherwise it
     * returns false and does nothing.
     */
    fun scrollToTopIfNeeded(): Boolean {
        if (pendingScroll) {
            pendingScroll = false
            recyclerView.smoothScrollToPosition(0)
            return true
        }
        return false
    }

    companion object {
        /**
         * The bundle is empty, so the "mortgageCal" and "mortgageCalMap" arguments read in
         * onCreate must be added by the caller.
         */
        fun newInstance(): MortgageCalculatorController {
            val fragment = MortgageCalculatorController()
            val bundle = Bundle()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "mortgageCal" holds a MortgageCalResult as JSON, which prefillFormFields prefers for the
        // first request.
        arguments?.getString("mortgageCal")?.let {
            mortgageCalResult = gson.fromJson(it, MortgageCalResult::class.java)
        }
        arguments?.getSerializable("mortgageCalMap")?.let {
            // The cast is unchecked, so a serializable argument of another type fails here.
            mortgageCalMap = it as HashMap<String, String>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mortgage_calculator_controller, container, false)
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, this.getId())
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter when the view goes away stops the RecyclerView from holding on to
        // it; formBuilder is rebuilt with the next view.
        recyclerView.adapter = null
    }

    override fun onPause() {
        super.onPause()
        if (isAdded()) {
            // Page timing is reported to StatService only when the "baiduAnalytics" preference is
            // true, with logTag3 as the page name.
            if ((AppPreferences.getBoolean("baiduAnalytics", false))) {
                StatService.onPageEnd(
                    requireContext(), logTag3
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, logTag3 + "_onResume")
        if (isAdded()) {
            if ((AppPreferences.getBoolean("baiduAnalytics", false))) {
                StatService.onPageStart(
                    requireContext(), logTag3
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(logTag3, "onViewCreated")
        AppUtils.logFragmentScreenView(this, logTag3)
        // retryAction is inherited; it repeats the default data request.
        retryAction = (
            getReloadAction()
        )

        try {
            // With preserving on, the saved form data and the preserved response are restored; the
            // general preload key is the fallback when no preserved response exists.
            if (AppPreferences.getBoolean("preserve_information", false)) {
                val savedData = AppPreferences.getString("preserve_information_data", "")
                preservedFormData = gson.fromJson(savedData, object : TypeToken<List<Pair<String, String>>>() {}.type)
                val x = AppPreferences.getString("preserve_preload_information_data", "")
                // preserveInfo becomes true only when a preserved response exists, even if
                // preserve_information is set.
                if (x!!.length > 0) {
                    preloadInfo = gson.fromJson(x, Mortgage::class.java)
                    preserveInfo = true
                } else {
                    val z = AppPreferences.getString("preload_information_data", "")
                    if (z!!.length > 0) preloadInfo =
                        gson.fromJson(z, Mortgage::class.java)
                }
                val info = preloadInfo
                firstTimeBuyerOptions =
                    listOf(
                        FormCustomeRadioItem(
                            "checked",
                            title = getResources().getString(R.string.mortgage_calculator_first_time_buyer),
                            isChecked = info?.mortgageFirstHomeBuyer == "1" || info?.mortgageFirstHomeBuyer == null
                        )
                    )
                permanentResidentOptions =
                    listOf(
                        FormCustomeRadioItem(
                            "checked",
                            title = getResources().getString(R.string.mortgage_calculator_hk_permanent_resident),
                            isChecked = preloadInfo?.mortgageBsd == "0"
                        )
                    )
            } else {
                val z = AppPreferences.getString("preload_information_data", "")
                if (z!!.length > 0) preloadInfo =
                    gson.fromJson(z, Mortgage::class.java)
                // Without preserving, both switches start checked and only the preload response is
                // decoded.
                firstTimeBuyerOptions =
                    listOf(FormCustomeRadioItem("checked", title = getResources().getString(R.string.mortgage_calculator_first_time_buyer), isChecked = true))
                permanentResidentOptions =
                    listOf(
                        FormCustomeRadioItem(
                            "checked", title = getResources().getString(R.string.mortgage_calculator_hk_permanent_resident), isChecked = true
                        )
                    )
            }
        } catch (e: Exception) {
        }

        insuranceOptions = listOf(
            SelectableItem(
                "oneShot", getString(R.string.mortgage_calculator_whole), preloadInfo?.mortgageInsurancePay == "oneShot"
            ),
            SelectableItem("yearly", getString(R.string.mortgage_calculator_annually), preloadInfo?.mortgageInsurancePay == "yearly")
        )
        propertyTypeOptions = listOf(
            SelectableItem(
                "residential", getString(R.string.mortgage_calculator_residential),
                "residential" == mortgageCalResult?.buildingType || preloadInfo?.mortgagePropertyType == "residential"
            ),
            SelectableItem(
                "commercial", getString(R.string.mortgage_calculator_commercial),
                "commercial" == mortgageCalResult?.buildingType || preloadInfo?.mortgagePropertyType == "commercial"
            )
        )

        recyclerView = view.findViewById(R.id.mortgage_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any vertical scroll clears focus and hides the keyboard, which also lets an
                // edited field settle.
                if (dy != 0) {
                    requireView().clearFocus()
                    AppUtils.hideKeyboardForFragment(this@MortgageCalculatorController)
                }

                // Reaching the very top with item 0 visible means any pending scroll back to the
                // top has finished.
                if (!recyclerView.canScrollVertically(-1)) {
                    if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                        pendingScroll = false
                    }
                }
            }
        })

        // The delegate must be set before any request is made so the answer comes back to this
        // fragment.
        dataModel.delegate = this
        CoroutineScope(Dispatchers.Main).launch {
            setupPlaceholder(AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang))
            // The form is built for each new view and only while attached. appLang
            // must be set first because the elements read it.
            if (isAdded) {
                ignoreBsdChange = true
                setupForm()
            }
            // Already running on Main, so the prefill runs right after the form is built in the
            // same pass.
            withContext(Dispatchers.Main) {
                prefillFormFields()
            }
        }
    }

    /**
     * Chooses the first request: recalculating preserved inputs, or fetching defaults seeded by
     * the passed-in result or map, or with no parameters.
     */
    private fun prefillFormFields() {
        if (preserveInfo && preservedFormData.isNotEmpty()) {
            Log.i(logTag3, "preservedFormData - ${gson.toJson(preservedFormData)}")
            dataModel.requestCalculation(preservedFormData)
        } else {
            // opened from a listing (its terms) or a new development (its params), the first answer is on those terms
            dataModel.requestData2(mortgageCalResult?.let { listOf("mortgage_price" to it.price10k, "mortgage_loan_ratio" to (it.borrowRatio * 100).toInt().toString(),
                "mortgage_loan_year" to it.year, "mortgage_loan_rate" to it.interestRate, "mortgage_property_type" to it.buildingType) } ?: mortgageCalMap?.toList())
        }
    }

    /**
     * Applies the non-numeric choices from a response: insurance and property type selections, the
     * bsd and first-time-buyer switches, and the SSD value.
     */
    fun fillFormFromMortgage(
        mortgageInfo: Mortgage
    ) {
        updateRadioOptions(
            insuranceOptions, mortgageInfo.mortgageInsurancePay, FormTag.mortgage_insurance_pay.ordinal
        )
        updateRadioOptions(
            propertyTypeOptions, mortgageInfo.mortgagePropertyType, FormTag.mortgage_property_type.ordinal
        )

        // For commercial property bsd is forced "off"; otherwise it is set "on" exactly when
        // mortgageBsd is "0".
        if (mortgageInfo.mortgagePropertyType == "commercial") {
            applyPropertyType(mortgageInfo.mortgagePropertyType)
        } else {
            (formBuilder.getElement(FormTag.mortgage_bsd.ordinal) as TextFormElement2).apply {
                z0(getResources().getString(R.string.mortgage_calculator_hk_permanent_resident))
                E0(if (mortgageInfo.mortgageBsd == "0") "on" else "off")
            }
        }

        // First-time buyer can only be "on" while bsd reads "on"; with bsd off it is forced "off"
        // and j0(false) is passed.
        if ((formBuilder.getElement(FormTag.mortgage_bsd.ordinal) as TextFormElement2).S() == "on") {
            (formBuilder.getElement(FormTag.first_time_buyer.ordinal) as TextFormElement2).apply {
                z0(getResources().getString(R.string.mortgage_calculator_first_time_buyer))
                E0(if (mortgageInfo.mortgageFirstHomeBuyer == "1" || mortgageInfo.mortgageFirstHomeBuyer == null) "on" else "off")
                j0(true)
            }
        } else {
            (formBuilder.getElement(FormTag.first_time_buyer.ordinal) as TextFormElement2).apply {
                z0(getResources().getString(R.string.mortgage_calculator_first_time_buyer))
                E0("off")
                j0(false)
            }
        }

        (formBuilder.getElement(FormTag.mortgage_ssd.ordinal) as ChoiceFormElement<*>).apply {
            hint = mortgageInfo.mortgageSsd
            E0(mortgageInfo.mortgageSsd)
        }
    }

    /**
     * Puts the numeric results back into the inputs; interestRate and year must be non-null,
     * because the !! operator throws on null.
     */
    fun fillFormFromResult(resultInfo: MortgageCalResult) {
        DecimalFormat("###,###,###,###,###,###.#").roundingMode = RoundingMode.FLOOR
        (formBuilder.getElement(FormTag.mortgage_price.ordinal) as FormCustomEditTextElement)
            .E0(formatAmount(resultInfo.price10k))
        (formBuilder.getElement(FormTag.mortgage_loan_amount.ordinal) as FormCustomEditTextElement)
            .E0(formatAmount(resultInfo.resultLoanAmount.toString()))
        (formBuilder.getElement(FormTag.mortgage_loan_ratio.ordinal) as FormCusSliderElement)
            .progress = (resultInfo.borrowRatio * 100).toInt()
        (formBuilder.getElement(FormTag.mortgage_loan_rate.ordinal) as FormCusSliderElement)
            .value = resultInfo.interestRate!!.toDouble()
        (formBuilder.getElement(FormTag.mortgage_loan_year.ordinal) as FormCusSliderElement)
            .E0(resultInfo.year!!.toInt())
        // Switch the calculate button back once the prefilled values have settled
        Handler(Looper.getMainLooper()).postDelayed({
            // The check on isAdded keeps the delayed task from touching the form after the
            // fragment has left.
            if (isAdded) {
                calculatorUpToDate = false
                (formBuilder.getElement(FormTag.calculator.ordinal) as CallbackFormField).setButtonMap(resetButtonMap)
            }
        }, 500L)
    }

    override fun didRecieveQuestion(result: String) {
    }

    /**
     * Errors are shown and dialogs dismissed only while the fragment is attached; otherwise the
     * callback does nothing.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        if (isAdded) {
            showError(errorMsg, errorCode)
            AppUtils.dismissFragmentDialogs(
                this
            )
        }
    }

    /**
     * Handles every data-model answer by rebuilding the SSD options, filling the result block and
     * inputs, and saving the response under a preference key chosen by firstLoad and preserveInfo.
     */
    override fun didRecieveDataUpdate(data: Mortgage?) {
        stateCode = 0
        mortgageResponse = data
        // The SSD list is cleared even when detached, so a late answer can leave it empty.
        ssdOptions.clear()
        if (isAdded) {
            data?.ssdMenuItems?.let { ssdMenuItems: SsdMenuItems ->
                if ((ssdMenuItems.before2012?.size ?: 0) > 0 || (ssdMenuItems.after2012?.size ?: 0) > 0) {
                    // The disabled select header appears only when at least one period group has
                    // items.
                    ssdOptions.add(0, FormOption(null, getString(R.string.property_list_select), enable = false))
                }
                if ((ssdMenuItems.before2012?.size ?: 0) > 0) {
                    // With two before-2012 items and no after-2012 items the list becomes: select
                    // header, [note], item, item.
                    ssdOptions.add(FormOption(null, "[${ssdMenuItems.before2012Note}]", enable = false))
                    ssdMenuItems.before2012?.forEach { ssdx ->
                        ssdOptions.add(FormOption(ssdx.value, ssdx.text))
                    }
                }
                if ((ssdMenuItems.after2012?.size ?: 0) > 0) {
                    ssdOptions.add(FormOption(null, "[${ssdMenuItems.after2012Note}]", enable = false))
                    ssdMenuItems.after2012?.forEach { ssdx ->
                        ssdOptions.add(FormOption(ssdx.value, ssdx.text))
                    }
                }
            }
            if (ssdOptions.size > 0) {
                // The options are saved as JSON only when there is at least one.
                AppPreferences.putString("ssdOptions", gson.toJson(ssdOptions))
            }

            ssdPropertyOptions.clear()
            // Unlike the SSD list, this select header is created enabled and is always present.
            ssdPropertyOptions.add(0, FormOption(null, getString(R.string.property_list_select), enable = true))
            data?.nonFirstHomeBuyerItems?.forEach { ppti ->
                ssdPropertyOptions.add(FormOption(ppti.value, ppti.text))
            }

            (formBuilder.getElement(FormTag.mortgage_ssd.ordinal) as ChoiceFormElement<*>).apply {
                z0(getString(R.string.mortgage_calculator_ssd_stamp_duty))
                options = ssdOptions
            }
            (formBuilder.getElement(FormTag.mortgageResult.ordinal) as DetailedFormModel).apply {
                items = data?.result_affordability_table_pairs_arr
                options = data?.result_estimated_upfront_cost_table_pairs_arr
                state = data?.calResult?.resultInstruction
                selection = data?.calResult?.CalResultSqfoot
                onClick = getYearVariationAction()
                validator = data?.stressedDSRResult
                formatter = data?.debtServicingRatioResult
                placeholder = data?.calResult?.resultMaxBorrowRatioStr
            }
            (formBuilder.getElement(FormTag.mortgage_monthly_income.ordinal) as FormCustomEditTextElement).apply {
                text = data?.calResult?.resultInstruction?.monthlyIncome
                E0(run {
                    // The value is only filled in when it parses to an integer above 0: "30000"
                    // stays "30000", while "0" or non-numeric text gives "".
                    if ((data?.monthlyIncome?.run { AppUtils.stringToIntOrNull(this) } ?: 0) > 0) data?.monthlyIncome ?: "0" else ""
                })
            }
            (formBuilder.getElement(FormTag.mortgage_monthly_debt_repayment.ordinal) as FormCustomEditTextElement).apply {
                text = data?.calResult?.resultInstruction?.monthlyDebtRepayment
                E0(run {
                    if ((data?.monthlyDebtRepayment?.run { AppUtils.stringToIntOrNull(this) } ?: 0) > 0) data?.monthlyDebtRepayment ?: "0" else ""
                })
            }

            val mortgageInfo = data
            Log.i(logTag3, "mortgage :${mortgageInfo?.result_affordability_table_pairs_arr?.size}")
            // The numeric fill runs before the choice fill, so the switch and radio states from
            // the response are applied after the values.
            mortgageInfo?.calResult?.let { mc ->
                fillFormFromResult(mc)
            }
            mortgageInfo?.let { mortgageResult ->
                fillFormFromMortgage(mortgageResult)
            }
            (formBuilder.getElement(FormTag.note_mortgage_insurance.ordinal) as FormCustomLabelElement).z0("*${mortgageInfo?.noteMortgageInsurance}")
            (formBuilder.getElement(FormTag.calculator.ordinal) as CallbackFormField).G0(true)
            (formBuilder.getElement(FormTag.mortgageResult.ordinal) as DetailedFormModel).G0(true)
            // The first default answer is saved as the preload; while preserving, every answer is
            // saved under the preserve key, and later default answers are not saved.
            if (firstLoad && !preserveInfo) {
                firstLoad = false
                data?.let {
                    AppPreferences.putString(
                        "preload_information_data", gson.toJson(data)
                    )
                }
            } else if (preserveInfo) {
                data?.let {
                    AppPreferences.putString(
                        "preserve_preload_information_data", gson.toJson(data)
                    )
                }
            }
        }
        // Dialogs are dismissed for every answer, whether or not the fragment is attached.
        AppUtils.dismissFragmentDialogs(
            this
        )
    }

    /**
     * Only stores the language code; it must run before setupForm because the elements read
     * appLang as they are built.
     */
    fun setupPlaceholder(app_lang: String?) {
        appLang = app_lang
    }

    // The value is the request key; elements with an empty value are not submitted
    enum class FormTag(val value: String) {
        /**
         * Each ordinal is also the tag of its form element, so the order of these constants
         * decides the tags; for example, mortgageResult has ordinal 17 and onCalculateClicked
         * scrolls to position 18.
         */
        mortgage_price("mortgage_price"),
        mortgage_loan_ratio("mortgage_loan_ratio"),
        mortgage_loan_amount("mortgage_loan_amount"),
        mortgage_loan_year("mortgage_loan_year"),
        mortgage_loan_rate("mortgage_loan_rate"),
        mortgage_insurance_pay("mortgage_insurance_pay"),
        mortgage_property_type("mortgage_property_type"),
        mortgage_bsd("mortgage_bsd"),
        mortgage_ssd("mortgage_ssd"),
        mortgage_ssd_reminder(""),
        mortgage_monthly_income("monthly_income"),
        mortgage_monthly_debt_repayment("monthly_debt_repayment"),
        more_option(""),
        calculator(""),
        chart(""),
        webViewWithResult(""),
        webViewWithOtherExpense(""),
        mortgageResult(""),
        note_mortgage_insurance(""),
        interest_varation(""),
        resultMaxBorrowRatioStr(""),
        DSRReminder(""),
        first_time_buyer("mortgage_first_home_buyer"),
        mortgage_calculator_affordability(""),
        preserve_information("")
    }
}
