package com.torsavio.hse28_2.propertySubscribe.controller

import android.content.res.Configuration
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.setAppLanguage
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import java.lang.ref.WeakReference

class PropertySubscribeActivity : AppCompatActivity(),
    PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate, Member_DataModelDelegate, MemberLoginViewControllerDelegate {

    private var m_Menu_Code: String? = null
    private var m_is_Dirty: Boolean = false
    private var m_tvTitle: TextView? = null
    private var m_tvSubtitle: TextView? = null
    lateinit var formBuilder: FormBuilder
    lateinit var rv_propertySubscribe_form: RecyclerView
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null
    private val logTag = this.javaClass.simpleName
    private val extraParams = mutableListOf<Pair<String, String>>()
    private val criteriaMap = mutableMapOf<String, String>()
    var busy = false
    private val subscribeDataModel by lazy { PropertySubscribeDataModel.newInstance(WeakReference(this)) }

    fun validateAndCollectParams(): Boolean {
        val missedRequireElement = mutableListOf<Pair<Int, String>>()
        var pass = true
        // The list is rebuilt on every call, so params from an earlier attempt never leak into
        // this one.
        extraParams.clear()
        formBuilder.elements.forEach {
            // only tagged elements that map to a form key are collected
            if (it.H() > -1 && it.U() && getFormKey(it.H()).length > 0 && it.p()) {
                Log.i(logTag, "tag:${it.H()} form_key:${getFormKey(it.H())}")
                val missedElement = getMissedRequiredElement(it)
                if (missedElement != null) {
                    missedRequireElement.add(missedElement)
                }
                // Any element still reporting a message here fails validation, but the loop
                // continues so every field is checked and collected.
                if (it.q() != null) {
                    pass = false
                } else {
                    val formId = getFormKey(it.H())
                    if (formId.length > 0 && it.S().length > 0) {
                        Log.i(logTag, "form_key - ${formId}  value:${it.R()}")
                        when (it.H()) {
                            FormTag.priceRanges.ordinal,
                            FormTag.rentPriceRanges.ordinal ->
                                if (it.S() == "CUSTOM") {
                                    val cusElement =
                                        (formBuilder.getFormElement(FormTag.cusPriceRange.ordinal)
                                                as FormCustomRangeEditTextElement)

                                            val text = cusElement.S()
                                            try {
                                                if (text != "") {
                                                    val arr = text.split(",").toTypedArray()
                                                        if ((arr.size) == 2) {
                                                            // A custom range "min,max" is rejected only when
                                                            // both ends are present and min is greater than max,
                                                            // e.g. "500,100"; a one-sided range such as ",100"
                                                            // passes.
                                                            if ((arr[0].length > 0) && (arr[1].length > 0) && (Integer.parseInt(arr[0]) > Integer.parseInt(arr[1]))) {
                                                                pass = false
                                                                cusElement.k0(getString(R.string.common_invalid_range))
                                                                // The stored position is one before the element's
                                                                // position so the later scroll lands just above the
                                                                // faulty field.
                                                                missedRequireElement.add((cusElement.u() - 1) to getFormKey(cusElement.H()))
                                                            } else {
                                                                cusElement.k0(null)
                                                                // passing price_by_text
                                                                extraParams.add(formId to text)
                                                                extraParams.add("price_by_text" to "1")
                                                            }

                                                        } else if (arr.size == 1) {
                                                            cusElement.k0(null)
                                                            // passing price_by_text
                                                            extraParams.add(formId to text)
                                                            extraParams.add("price_by_text" to "1")
                                                        }
                                                    }
                                                } catch (ex : Exception) {
                                                    Log.e(logTag, ex.message ?: "" )
                                                }
                                            } else {
                                                // "ALL" is stripped from the selected value, so an
                                                // all-selection is sent as an empty string or
                                                // without that token.
                                                extraParams.add(formId to it.S().replace("ALL", ""))
                                            }
                            FormTag.areaRanges.ordinal ->
                                if (it.S() == "CUSTOM") {
                                    val cusElement =
                                        (formBuilder.getFormElement(FormTag.cusAreaRange.ordinal)
                                                as FormCustomRangeEditTextElement)

                                    val text = cusElement.S()
                                    try {
                                        if (text != "") {
                                            val arr = text.split(",").toTypedArray()
                                            if ((arr.size) == 2) {
                                                if ((arr[0].length > 0) && (arr[1].length > 0) && (Integer.parseInt(arr[0]) > Integer.parseInt(arr[1]))) {
                                                    pass = false
                                                    cusElement.k0(getString(R.string.common_invalid_range))
                                                    missedRequireElement.add((cusElement.u() - 1) to getFormKey(cusElement.H()))
                                                } else {
                                                    cusElement.k0(null)
                                                    // passing areaRange_by_text
                                                    extraParams.add(formId to text)
                                                    extraParams.add("areaRange_by_text" to "1")
                                                }
                                            } else if (arr.size == 1) {
                                                cusElement.k0(null)
                                                // passing areaRange_by_text
                                                extraParams.add(formId to text)
                                                extraParams.add("areaRange_by_text" to "1")
                                            }
                                        }
                                    } catch (ex: Exception) {
                                        Log.e(logTag, ex.message ?: "" )
                                    }
                                } else {
                                    extraParams.add(formId to it.S().replace("ALL", ""))
                                }
                                else -> extraParams.add(formId to it.S().replace("ALL", ""))
                        }
                    }
                }
            }
        }

        if (pass) {
            // The type criteria are lifted out of the collected params so they can be re-added
            // under the single "mainType" key, prefixed with the page channel's type, e.g. channel
            // type "a" and criteria "3" give "a,3".
            val criteriaMainType = extraParams.find { it.first == FormTag.mainType.value }?.second
            val criteriaSubType = extraParams.find { it.first == FormTag.subTypes.value }?.second
            val criteriaSubSubType = extraParams.find { it.first == FormTag.subsubTypes.value }?.second

            extraParams.removeIf { it.first == FormTag.mainType.value }
            extraParams.removeIf { it.first == FormTag.subTypes.value }
            extraParams.removeIf { it.first == FormTag.subsubTypes.value }

            if ((criteriaMainType?.length ?: 0) > 0) {
                // If mobilePageChannel is null, the safe call yields null and string concatenation
                // produces "null," followed by the criteria.
                extraParams.add("mainType" to (mobilePageChannel?.type() + "," + criteriaMainType))
            } else {
                extraParams.add("mainType" to (mobilePageChannel?.type() ?: ""))
            }

            val criteriaSchoolNet = extraParams.find {it.first == FormTag.school_net.value}?.second
            val criteriaLocations = extraParams.find { it.first == FormTag.locations.value }?.second
            val criteriaSubLocations = extraParams.find { it.first == FormTag.subLocations.value }?.second
            val criteriaSubLocationsSingleSelect = extraParams.find { it.first == FormTag.subLocationsSingleSelect.value }?.second

            // merge the location levels into a single "locations" parameter
            if (criteriaLocations != null) {
                extraParams.removeIf { it.first == FormTag.locations.value }
                extraParams.removeIf { it.first == FormTag.subLocations.value }
                extraParams.removeIf { it.first == FormTag.school_net.value }
                extraParams.removeIf { it.first == FormTag.subLocationsSingleSelect.value }
                // With locations set but no sub-location, the merged value is empty rather than
                // the bare location.
                var newLocationStr =
                    if ((criteriaSubLocations?.length ?: 0) > 0)
                        criteriaLocations + "," + criteriaSubLocations
                    else
                        ""
                // A non-empty single-select sub-location replaces the multi-select result, and a
                // non-empty school net replaces both, so the last non-empty level wins.
                newLocationStr =
                    if ((criteriaSubLocationsSingleSelect != null && criteriaSubLocationsSingleSelect.length > 0))
                        criteriaLocations + "," + criteriaSubLocationsSingleSelect
                    else
                        newLocationStr
                newLocationStr =
                    if ((criteriaSchoolNet != null && criteriaSchoolNet.length > 0))
                        // When no single-select sub-location was chosen, this concatenation
                        // inserts the text "null" between the commas.
                        criteriaLocations + "," + criteriaSubLocationsSingleSelect + "," + criteriaSchoolNet
                    else
                        newLocationStr


                extraParams.add("locations" to newLocationStr)
            }

            // When no build/saleable area choice was collected, the current value of that form
            // item is sent as "areaOption" instead.
            if (extraParams.find { it.first == FormTag.areaBuildSales.value }?.second == null) {
                val buildSalesArea =
                    (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).S()
                extraParams.add("areaOption" to buildSalesArea)
            }

            // These removals repeat the ones above and find nothing by this point, since the type
            // keys are added back only as "mainType".
            extraParams.removeIf { it.first == FormTag.subsubTypes.value }
            extraParams.removeIf { it.first == FormTag.subTypes.value }

            val search_word_list_name = mutableListOf<String>()
            val search_word_list_id = mutableListOf<String>()

            // map the selected category ids to their names for the search words
            val header_cat_ids =   extraParams.find {it.first == FormTag.cat_ids.value}?.second
            var search_words_thing: String ="default"
            // Only options whose ids appear in the collected cat_ids are turned into search words;
            // ids not among the picker's options are dropped, and "search_words_thing" stays
            // "default" when none match.
            if (header_cat_ids !=null){
                    val header_search_words_list = header_cat_ids.split(",")
                    val mFormCatIds = formBuilder.getFormElement(FormTag.cat_ids.ordinal) as PickerFormItem
                    mFormCatIds.options.filter{header_search_words_list.contains(it.id)}.forEach {
                        search_word_list_name.add(it.name ?:"")
                        search_word_list_id.add(it.id ?:"")
                        search_words_thing = "cat_ids"
                    }
                    extraParams.add("search_words" to search_word_list_name.joinToString(","))
                    extraParams.add("search_words_value" to search_word_list_id.joinToString(","))
            }

            extraParams.add("sortBy" to "latest")
            extraParams.add("search_words_thing" to search_words_thing)

            // criteriaMap is never cleared on success, so keys from an earlier successful call
            // persist and are overwritten only when added again.
            extraParams.forEach {
                criteriaMap.put(it.first, it.second)
            }

            // The menu code is recorded in both collections so it travels with the search and with
            // the saved criteria.
            if ((m_Menu_Code?.length ?: 0) > 0) {
                criteriaMap.put("propertyDoSearchVersion", m_Menu_Code.toString())
                extraParams.add("propertyDoSearchVersion" to m_Menu_Code.toString())
            }
        } else {
            // On failure the saved criteria are discarded so a later search cannot reuse stale
            // values.
            criteriaMap.clear()
            // last() throws if validation failed without any missed element being recorded, e.g.
            // when an element reports a message but getMissedRequiredElement returns null.
            Log.i(logTag, "scrollToRequireElement - ${missedRequireElement.last().second}")
            // Scrolls to the last recorded missing or invalid field.
            rv_propertySubscribe_form.v1(missedRequireElement.last().first)
            this@PropertySubscribeActivity.showMessageDialog(getString(R.string.form_invalid_msg), positiveButtonText = getString(R.string.common_confirm))
        }
        return pass
    }

    fun getResetCallback(): () -> Unit = { onResetCallback(this@PropertySubscribeActivity) }

    fun showResetConfirmDialog() {
        val alertDialogBuilder =
                AlertDialog.Builder(this@PropertySubscribeActivity)
                        .setTitle(String.format(getString(R.string.common_confirmation), getString(R.string.common_submit_reset))) //e.g. Reset confirmation
                        .m(getString(R.string.common_confirm), { dialog, whichButton -> onResetConfirmClick(this@PropertySubscribeActivity, dialog, whichButton) })
                        .h(getString(R.string.common_cancel), { dialog, whichButton -> onResetCancelClick(dialog, whichButton) }).b(false)
        alertDialogBuilder.create().show()

    }

    fun getSubmitCallback(): () -> Unit = { onSubmitCallback(this@PropertySubscribeActivity) }

    fun getSearchCallback(): () -> Unit = { onSearchCallback(this@PropertySubscribeActivity) }

    fun getClearCallback(): () -> Unit = { onClearCallback(this@PropertySubscribeActivity) }

    /**
     * Validation runs first; when the subscription is not yet submitted the user must confirm
     * submitting before the search can proceed.
     */
    fun submitSearch(isSearchImmediately: Boolean) {
        if (validateAndCollectParams()) {
            if (isSubmitted()) {
                getSearchCallback().invoke()
            } else {
                val alertDialogBuilder = AlertDialog.Builder(this@PropertySubscribeActivity)
                        .setTitle(String.format(getString(R.string.common_confirmation), getString(R.string.common_submit)))
                        .f(getString(R.string.property_subscription_submit_before_search))
                        .m(getString(R.string.common_confirm), { dialog, whichButton -> onSubmitConfirmClick(this@PropertySubscribeActivity, isSearchImmediately, dialog, whichButton) })
                        .h(getString(R.string.common_cancel), { dialog, whichButton -> onSubmitCancelClick(dialog, whichButton) }).b(false)
                alertDialogBuilder.create().show()
            }
        }
    }

    //region "Important: To detect Language Change Live"
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The stored app language is applied again before the framework handles the change, so a
        // system configuration change does not override the user's chosen language.
        val lang = DefaultsKeys().appLang

        this.setAppLanguage(lang)
        super.onConfigurationChanged(newConfig)
    }
    //endregion


    companion object
}
