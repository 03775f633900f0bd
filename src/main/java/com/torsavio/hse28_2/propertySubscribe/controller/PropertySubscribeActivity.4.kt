/*
 * Runs a full-screen, form-driven property subscription screen. In onCreate it binds the views,
 * reads the stored device id into subscribeId and asks PropertySubscribeDataModel to load the
 * page. The data model answers through the callback objects below. The form callback rebuilds
 * FormBuilder from a FormsItem and, when criteriaJson is set, replays saved field/value pairs into
 * it; the submit, save, list, delete and unsubscribe callbacks show alerts and move the screen on.
 * The state they share (isEditing, criteriaJson, buyRent, buyRentLocked2, followCatId,
 * defaultSubscribeId) decides how the next load or submit behaves. The back press, page-gone and
 * success paths all end in finishWithResult.
 */
package com.torsavio.hse28_2.propertySubscribe.controller

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonParser
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe
import com.thejuki.kformmaster.model.a_2
import com.thejuki.kformmaster.model.c_2
import hk.com.squarefoot.app.R
import kk.AppPreferences
import uk.FormBuilder
import app.search.AppNavigation

/**
 * Implements the four delegate interfaces so the lazily built data models, each constructed with
 * this activity, can call back into it.
 */
class PropertySubscribeActivity : AppCompatActivity(),
        PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate,
        Member_DataModelDelegate, MemberLoginViewControllerDelegate {

    // Init
    private val logTag: String = javaClass.simpleName
    /**
     * Chooses the submit and reload path: when true, both go to requestSubscribe instead of
     * building a body from the form.
     */
    private var busy = false
    private val menuDataModel by lazy { PropertyMenuDataModel(this) }
    /**
     * Built on first access with this activity as its delegate; the loadPage call in onCreate is
     * its first use in the shown code.
     */
    val propertySubscribeDataModel: PropertySubscribeDataModel by lazy { PropertySubscribeDataModel(this) }

    // App and user info
    private var subscribeId: String? = null
    /**
     * Set in onCreate when the extras merely contain the key "mobilePageChannel"; the key's value
     * is never stored here.
     */
    private var fromMobileChannel = false
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null

    // FormBuilder
    private lateinit var formBuilderRecyclerView: RecyclerView

    /**
     * Every callback and listener reads this lateinit field, so a callback that arrives before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var formBuilder: FormBuilder

    // Search Criteria
    private lateinit var subscription_title: String
    /**
     * In edit mode, the form callback reads the custom name back from the form and submit passes
     * "middle" instead of "append" to requestSubscribe.
     */
    private var isEditing = false
    /**
     * Read together with defaultSubscribeId in resetFormListener to decide the argument passed for
     * the submit button element; cleared by resetAndLoadAddForm.
     */
    private var followCatId: String? = null
    /**
     * Cleared after a successful delete and by resetAndLoadAddForm.
     */
    private var defaultSubscribeId: String? = null
    /**
     * When non-null, the form callback parses it as a JSON array of objects, each holding a
     * "formGroup" array of {field, value} entries, and replays them into the new form.
     */
    private var criteriaJson: String? = null
    /**
     * Becomes true only when a replayed buyRent value is the BUY or RENT tag; after the replay it
     * makes the callback disable the buyRent element and enable mainType.
     */
    private var buyRentLocked2 = false
    private var shouldRegisterPush = false
    /**
     * Receives isAlert from a replayed isEmail value, and its first multi-group formGroup seeds
     * defaultValuesMG whenever buyRent is set.
     */
    var subscribe: Subscribe? = null
    /**
     * Filled by the criteria replay; once non-null, each later form load pushes formsItem's
     * subTypes into the builder.
     */
    var buyRent: Property_Key.BuyRent? = null

    /**
     * Set to true whenever a criteriaJson replay starts.
     */
    private var buyRentLocked = false
    /**
     * Holds the last FormsItem delivered by the form callback, or null when the payload was not a
     * FormsItem.
     */
    var formsItem : FormsItem? = null

    /**
     * The view references are looked up by id in onCreate and stay nullable; onDestroy clears the
     * outline provider on rootLayout.
     */
    private var rootLayout: RelativeLayout? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var contentLayout: LinearLayout? = null
    private var bottomContainer: FrameLayout? = null
    private var applyCloseButton: TextView? = null

    companion object {

    }

    // region callbacks
    private val getSubscribeFormCallback: PropertySubscribeDataModel.GetSubscribeFormCallback = object : PropertySubscribeDataModel.GetSubscribeFormCallback {
        // The form is cleared and refreshed before the new elements are added, so each load starts
        // from an emptied builder rather than adding to the previous one.
        override fun onSuccess(data: Any?) {
            // The safe cast turns any other payload into null; addFormElements then receives an
            // empty list and formsItem becomes null.
            val dataa = data as? FormsItem
            setLoadingVisible(false)
            formBuilder.clearForm(clearForm = true, clearData = true)
            formBuilder.refreshForm()
            formsItem = dataa

            formBuilder.addFormElements(ArrayList(dataa?.allElements ?: emptyList()))

            if (isEditing) {
                // getFormElement is indexed by the FormTag ordinal here and elsewhere, so these
                // lookups rely on the enum's order.
                subscription_title = formBuilder.getFormElement(FormTag.sub_customname.ordinal).valueAsEditable().toString()
            }

            if (criteriaJson != null) {
                buyRentLocked = true
                val parser = JsonParser()
                // Gson's asJsonArray throws when the text is not an array; a missing "field" or
                // "value" key makes get return null, and asString then throws, which ends the
                // replay.
                val jsArr = parser.parse(criteriaJson).asJsonArray
                for (jsItem in jsArr) {
                    val fGrp = jsItem.asJsonObject.getAsJsonArray("formGroup")
                    for (jsGrpItem in fGrp) {
                        val field = jsGrpItem.asJsonObject.get("field").asString
                        val value = jsGrpItem.asJsonObject.get("value").asString
                        // For the listed tags `val` is just the raw value, and for any other field
                        // it is null. Only the final fallback branch reads it, so the branches
                        // above take priority.
                        val `val` = when (field) {
                            FormTag.mainType.value, FormTag.sub_customname.value -> value
                            FormTag.subTypes.value, FormTag.target.value,
                            FormTag.subsubTypes.value,
                            FormTag.locations.value,
                            FormTag.subLocations.value,
                            FormTag.cat_ids.value,
                            FormTag.roomRanges.value,
                            FormTag.direction.value,
                            FormTag.areaBuildSales.value,
                            FormTag.floors.value,
                            FormTag.areaRanges.value,
                            FormTag.yearRanges.value,
                            FormTag.priceRanges.value,
                            FormTag.rentPriceRanges.value,
                            FormTag.landlordAgency.value, FormTag.cusPriceRange.value, FormTag.cusAreaRange.value -> value
                            else -> null
                        }

                        // Matches an element whose tag's string form equals the field name; it can
                        // be null, and the branches that cast it need a matching element of the
                        // cast type.
                        val e = formBuilder.forms.firstOrNull { it.tag.toString() == field }
                        // Only the BUY and RENT tags lock the choice. A saved "both" from
                        // buyRentOptions fails this test, matches no later branch and gets a null
                        // `val`, so it changes nothing.
                        if (field == FormTag.buyRent.value && (value == Property_Key.BuyRent.BUY.tag || value == Property_Key.BuyRent.RENT.tag)) {
                            buyRent = Property_Key.BuyRent.fromValue(value)
                            buyRentLocked2 = true
                        } else if (field == FormTag.targetWindow.value) {

                        } else if (field == FormTag.isEmail.value) {
                            // Any value other than "0" counts as on: "1" sets isAlert true, stores
                            // "1" on the element and checks the switch.
                            subscribe?.isAlert = (value != "0")
                            (e as TextFormElement2).E0(value)
                            (e.m() as SwitchCompat).setChecked(value != "0")
                        } else if (field == FormTag.locations.value) {
                            // The skeleton option is deselected first, so the saved location does
                            // not stay selected alongside it.
                            formBuilder.findOption(e, LOCATIONS_SKELETON_ID).isSelected = false
                            formBuilder.findOption(e, value).isSelected = true
                        } else if (">" in field || "<" in field) {
                            @Suppress("CAST_NEVER_SUCCEEDS")
                            e as FormCustomRangeEditTextElement
                            if (">" in field) {
                                e.setMinNumber(value)
                            } else
                                e.setMaxNumber(value)
                        } else if (field == FormTag.direction.value || field == FormTag.areaBuildSales.value || field == FormTag.areaRanges.value) {
                            // direction and areaBuildSales are single-select items and areaRanges
                            // is a picker; multi-select is switched on before the loop below marks
                            // several options.
                            if (field == FormTag.direction.value || field == FormTag.areaBuildSales.value) {
                                e as SingleSelectFormItem
                                e.isMultiSelect = true
                            } else {
                                e as PickerFormItem
                                e.isMultiSelect = true
                            }
                            // Spaces are stripped before splitting, so "A, B" becomes ["A", "B"]
                            // and both options are selected.
                            val vals = value?.replace(" ", "")?.split(",")
                            if (vals != null) {
                                for (v in vals) {
                                    formBuilder.findOption(e, v).isSelected = true
                                }
                            }
                        } else if (`val` != null) {
                            when (e) {
                                is SingleSelectFormItem -> formBuilder.findOption(e, `val`).isSelected = true
                                is PickerFormItem -> formBuilder.findOption(e, `val`).isSelected = true
                            }
                        }
                    }
                }
            }

            // Also runs on loads without criteria when buyRent is still set from an earlier
            // replay. first() throws NoSuchElementException when formsWithMultiGroup is an empty
            // list.
            buyRent?.let {
                Log.e("BuyRent", "buyRent ->$it")
                formsItem?.subTypes?.let { it -> formBuilder.updateFormElements(it) }
                if (subscribe != null) {
                    formBuilder.defaultValuesMG = subscribe!!.formsWithMultiGroup?.first()?.formGroup?.toList()
                }
            }
            // first with a predicate throws NoSuchElementException if the rebuilt form has no
            // element with that tag.
            if (buyRentLocked2) {
                formBuilder.forms.first { it.tag.toString() == FormTag.buyRent.value }.isEnable = false
                formBuilder.forms.first { it.tag.toString() == FormTag.mainType.value }.isEnable = true
            }
        }

        // Every failure path hides the loading state first and then passes the raw payload to
        // handleError.
        override fun onFailure(data: Any?) {
            setLoadingVisible(false)
            handleError(this@PropertySubscribeActivity, data)
        }
    }

    private val unSubscribeCallback :PropertySubscribeDataModel.UnSubscribeCallback = object: PropertySubscribeDataModel.UnSubscribeCallback{
        override fun onSuccess(data: Any?) {

            // The dialog's action resets the header-nav preference to false, empties the form and
            // finishes with a result.
            val btnConfirm2 = BaseSubmmitParam.SubmitMoreAction(
                    getString(R.string.form_I_understand_from_notice),
                    getString(R.string.form_subscribe_remove_success), {
                // Reset form to clean state before finishing
                AppPreferences.putBoolean("property_is_header_nav", false)
                // The dialog button can fire after the activity has started finishing; the guard
                // skips the form work and a second finish.
                if(!isFinishing) {
                    formBuilder.clearForm(clearForm = true, clearData = true)
                    formBuilder.refreshForm()
                    finishWithResult()
                }
            })
            BaseSubmmitParam(this@PropertySubscribeActivity, getString(R.string.form_success_title),
                    btnConfirm = btnConfirm2).show()
        }

        override fun onFailure(data: Any?) {
            setLoadingVisible(false)
            handleError(this@PropertySubscribeActivity, data)
        }

    }

    private val addSubscribeCallback :PropertySubscribeDataModel.AddSubscribeCallback = object:PropertySubscribeDataModel.AddSubscribeCallback{
        // The activity finishes only when the user presses the alert's button, not when the
        // request returns.
        override fun onSuccess(data: Any?) {
            setLoadingVisible(false)
            AppUtils.alert(this@PropertySubscribeActivity, getString(R.string.property_subscription_success), callback = DialogInterface.OnClickListener { dialog, which ->
                finishWithResult()
            }, buttonText = getString(R.string.form_I_understand_ok))
        }

        override fun onFailure(data: Any?) {
            setLoadingVisible(false)
            handleError(this@PropertySubscribeActivity, data)
        }

    }

    /**
     * Each read of this getter builds a new lambda. It sets the header-nav preference to true,
     * then validates, treating an empty error string as valid. Valid input goes either to
     * requestSubscribe or, once the builder is ready, to a freshly assembled body; otherwise the
     * error is shown in an alert.
     */
    private val getSubmitCallback: () -> Unit
        get() {
            return {
                AppPreferences.putBoolean("property_is_header_nav", true)
                if (!isFinishing) {
                    val error = formBuilder.validate()
                    if (error.isEmpty()) {
                        if (busy) {
                            setLoadingVisible(true)
                            propertySubscribeDataModel.requestSubscribe(subscribeId, if (isEditing) "middle" else "append")
                        } else if (isFormBuilderReady()) {
                            setLoadingVisible(true)
                            // Before submitting, re-read current selection directly from FormItem objects
                            val field = "SubFormGroup.${FormTag.mainType.name}"
                            // Drops only the exact pair ("SubFormGroup.mainType", "SubFormGroup")
                            // and keeps other pairs under that key, such as
                            // ("SubFormGroup.mainType", "X"). Because it is a set, equal pairs
                            // added later collapse into one.
                            val set = formBuilder.updateSelectedItems.asSequence().filter { it.first!=field||it.second!="SubFormGroup" }.toMutableSet()
                             val subTypesTypeElement = formBuilder.getFormElement(FormTag.subTypes.ordinal) as? com.torsavio.hse28_2.basic.model.PickerFormItem
                             if(subTypesTypeElement!=null&&subTypesTypeElement.isEnable) {
                                 // The current subTypes value is stored under the mainType key,
                                 // read straight from the element instead of from the tracked
                                 // selections.
                                 val p1: Pair<String, String> =  field to subTypesTypeElement.value.toString()


                                 set.add(p1)
                             }
                            val subsubTypes = formBuilder.getFormElement(FormTag.subsubTypes.ordinal) as? com.torsavio.hse28_2.basic.model.SingleSelectFormItem
                            if(subsubTypes!=null&&subsubTypes.isEnable) {
                                // subsubTypes goes in under a "formGroup." key, unlike the
                                // "SubFormGroup." key used for subTypes just above.
                                val p1: Pair<String, String> =  "formGroup.${FormTag.subsubTypes.name}" to  subsubTypes.value.toString()


                                set.add(p1)
                            }


                            // Assigned back before the body is built, so getFinalResultInJsonArray
                            // sees the rebuilt selections.
                            formBuilder.updateSelectedItems=set
                            val body = formBuilder.getFinalResultInJsonArray()

                            propertySubscribeDataModel.submitSubscribe(body, subscribeId)
                        }
                    }
                    else if(!isFinishing) {

                        // Hides the loading state on validation errors before showing the error
                        // alert.
                        setLoadingVisible(false)
                        val title = getString(R.string.form_error_title)
                        AppUtils.alert(this, error, title, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }, "OK", null, null)
                    }
                }

            }
        }

    private val getSaveCallback: () -> Unit

        get() {
            return {
                // The main type's label is copied into the enabled custom-name element before
                // validating, so the saved JSON carries it; with no main type selected the name
                // becomes null.
                val elementList = formBuilder.forms.filter { it.isEnable && it.tag == FormTag.sub_customname }
                val mainTypeItem =formBuilder.findSelectedOptions(FormTag.mainType).firstOrNull()
                (elementList.firstOrNull() as? FormEditTextElement)?.value = mainTypeItem?.label
                val error = formBuilder.validate()
                if (error.isEmpty()) {
                    // Save sends the single JSON object result, while submit sends
                    // getFinalResultInJsonArray.
                    val result = formBuilder.getFinalResultInJson()
                    setLoadingVisible(true)
                    propertySubscribeDataModel.saveSubscribe(result)
                }
                else {
                    AppUtils.alert(this@PropertySubscribeActivity, error,  getString(R.string.form_error_title), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }, "OK", null, null)
                }
            }
        }

    private val getSubscribeListCallback: PropertySubscribeDataModel.GetSubscribeListCallback? = object:PropertySubscribeDataModel.GetSubscribeListCallback {
        override fun onSuccess(data: Any?) {
            setLoadingVisible(false)
            // An unchecked cast: a payload that is not a list throws ClassCastException.
            val dataa = data as MutableList<Subscribe>
            val subscribeItem=(formBuilder.getFormElement(FormTag.subscribeList.ordinal) as SingleSelectFormItem)
            // The table starts with the element's default row and adds one row per unlocked
            // subscription. Three subscriptions with one locked give three rows: the default row
            // plus two.
            val table:MutableList<Map<String,String?>> = mutableListOf(subscribeItem.getDefaultRow())
            for (s in dataa) {
                if (!s.locked) {
                    table.add(mapOf("idField" to s.id,"labelField" to s.catName))
                }
            }
            subscribeItem.setOptionsTable(table)
        }

        override fun onFailure(data: Any?) {
            setLoadingVisible(false)
            handleError(this@PropertySubscribeActivity, data)
        }

    }


    private val deleteSubscribeCallback :PropertySubscribeDataModel.DeleteSubscribeCallback? = object:PropertySubscribeDataModel.DeleteSubscribeCallback{
        override fun onSuccess(data: Any?) {
            setLoadingVisible(false)
            // Cleared so that later resets no longer count a default subscription.
            defaultSubscribeId=null
            // The first button finishes with a result; the second resets the flags and loads an
            // empty add form.
            showAlertWithTwoButtons(this@PropertySubscribeActivity, getLanguage("property_subscription_success"),
                    getLanguage("form_I_understand_ok"),
                    getLanguage("common_add_more"),
                    { dialog, _ ->  finishWithResult();dialog.dismiss()},
                    { dialog, _ ->  resetAndLoadAddForm(); dialog.dismiss()}
                )
        }

        override fun onFailure(data: Any?) {
            setLoadingVisible(false)
            handleError(this@PropertySubscribeActivity, data)
        }
    }

    // Clears the current subscription and reloads the subscription list
    private val reloadSubscribeList: () -> Unit
        get() = {
            resetFormState()
            subscribe = null
            (formBuilder.getFormElement(FormTag.subscribeList.ordinal) as SingleSelectFormItem).clearSelection()
            (formBuilder.getFormElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).clear()
            if (busy) {
                // Runs only in the busy path and only when a device id is present, using the
                // one-argument requestSubscribe.
                subscribeId?.let {
                    setLoadingVisible(true)
                    propertySubscribeDataModel.requestSubscribe(it)
                }
            }
        }

    // Leaves the add/edit form in a fresh state and loads the add form again
    val resetAndLoadAddForm: () -> Unit
        get() = {
            isEditing = false
            criteriaJson = null
            followCatId = null
            defaultSubscribeId = null
            subscribeId?.let {
                // The flags are reset first, so the form callback treats this load as a new add
                // and skips the criteria replay and the edit-name read.
                propertySubscribeDataModel.loadAddSubscribeForm(it)
            }
        }

    /**
     * Every exit path goes through here: it empties the appEntry and appSubEntry preferences and
     * returns the launching intent with RESULT_OK. The isFinishing guard keeps repeated calls from
     * finishing twice.
     */
    private val finishWithResult: () -> Unit
        get() = {
            if (!isFinishing) {
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                setResult(RESULT_OK, intent)
                finish()
            }
        }

    /**
     * Returns a deferred action. Running navigate inside with(AppUtils) puts AppUtils members and
     * extensions in scope for that call, which targets the fragment_container view through the
     * support fragment manager.
     */
    fun navigationCallback(appNavigation: AppNavigation?, delegate: Any? = null): () -> Unit = {
        if (!isFinishing) {
            AppPreferences.putBoolean("property_is_header_nav", true)
            if (appNavigation != null) {
                with(AppUtils) {
                    appNavigation.navigate(R.id.fragment_container, supportFragmentManager, delegate = delegate)
                }
            }
        }
    }

    /**
     * One entry: its label is common_add_something formatted with an empty argument, and it maps
     * to resetAndLoadAddForm plus three colour resources.
     */
    private val addMoreButtons: () -> Map<String, Pair<() -> Unit, List<Int>>>
        get() = {
            mapOf(getString(R.string.common_add_something, "") to
                    (resetAndLoadAddForm to listOf(R.color.color_Lighthse28green, R.color.color_hse28green, R.color.color_white)))
        }

    /**
     * Three options; only the BUY and RENT tags lock buyRent during a criteria replay, and "both"
     * does not.
     */
    private val buyRentOptions: () -> List<CategoryItem>
        get() = {
            listOf(
                    CategoryItem(Property_Key.BuyRent.BUY.tag, getString(R.string.property_subscription_buy)),
                    CategoryItem(Property_Key.BuyRent.RENT.tag, getString(R.string.property_subscription_rent)),
                    CategoryItem("both", getString(R.string.property_subscription_buyAndRent)),
            )
        }

    /**
     * Five push-time codes, each paired with a localized label.
     */
    private val pushTimeOptions: () -> List<CategoryItem>
        get() = {
            listOf(
                    CategoryItem("HOLD", getString(R.string.property_subscription_push_settings_hold)),
                    CategoryItem("MORNING", getString(R.string.property_subscription_push_settings_morning)),
                    CategoryItem("AFTERNOON", getString(R.string.property_subscription_push_settings_afternoon)),
                    CategoryItem("NIGHT", getString(R.string.property_subscription_push_settings_night)),
                    CategoryItem("ANYTIME", getString(R.string.property_subscription_push_settings_anytime)),
            )
        }

    /**
     * Logs only the keys of the result map; the Boolean values are not looked at.
     */
    private val resultsCallback: ActivityResultCallback<Map<String, Boolean>>
        get() = ActivityResultCallback { results ->
            Log.i(logTag, "results:${results.keys}")
        }

    /**
     * These three predicates match a selection pair by comparing its first element with the tag's
     * value.
     */
    private val isLocationsPair: (Pair<String, String>) -> Boolean
        get() = { it.first == FormTag.locations.value }

    private val isSubLocationsPair: (Pair<String, String>) -> Boolean
        get() = { it.first == FormTag.subLocations.value }

    private val isSubLocationsSingleSelectPair: (Pair<String, String>) -> Boolean
        get() = { it.first == FormTag.subLocationsSingleSelect.value }

    // Resets the search criteria and hides the criteria elements
    private val resetFormListener: DialogInterface.OnClickListener
        get() = DialogInterface.OnClickListener { _, _ ->
            if (isFormBuilderReady()) {
                (formBuilder.getFormElement(FormTag.buyRent.ordinal) as SingleSelectFormItem).clearSelection()
                (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as SingleSelectFormItem).clearSelection()
                // Acts only when the builder is ready. Each cast assumes the element type, and a
                // mismatch throws ClassCastException. The email element is given "0" and its
                // switch is unchecked so both show the same off state.
                val isEmailElement = formBuilder.getFormElement(FormTag.isEmail.ordinal) as TextFormElement2
                isEmailElement.E0("0")
                (isEmailElement.m() as SwitchCompat).isChecked = false
                (formBuilder.getFormElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).clear()
                (formBuilder.getFormElement(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.subsubTypes.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.cat_ids.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.roomRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.direction.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.areaRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.floors.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement).G0(false)
                (formBuilder.getFormElement(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement).G0(false)
                (formBuilder.getFormElement(FormTag.ShowMoreBtn.ordinal) as c_2).G0(false)
                (formBuilder.getFormElement(FormTag.SubmitBtn.ordinal) as c_2)
                        .G0(followCatId != null || defaultSubscribeId != null)
                // Logs the two ids that decided the submit button argument.
                Log.i(logTag, "c:$followCatId id:$defaultSubscribeId")
            }
        }

    /**
     * A no-op listener: the button it is attached to adds no behaviour of its own.
     */
    private val dismissListener: DialogInterface.OnClickListener
        get() = DialogInterface.OnClickListener { _, _ -> }

    /**
     * Only logs the new landlordAgency value; the second argument is ignored.
     */
    private val landlordAgencyObserver: (String?, a_2<String>) -> Unit
        get() = { value, _ ->
            Log.i(logTag, "landlordAgency : $value")
        }

    /**
     * A receiver lambda applied to a PickerFormItem: it passes the localized room-ranges label to
     * z0, makes its flag calls and attaches a logging observer through T().
     */
    private val roomRangesSetup: PickerFormItem.() -> Unit
        get() = {
            z0(getString(R.string.property_menu_roomRanges))
            e0(true)
            Y0(true)
            G0(false)
            T().add { value, _ ->
                Log.i(logTag, "roomRanges : $value")
            }
        }

    /**
     * Same pattern for a SingleSelectFormItem using the unit-direction label.
     */
    private val directionSetup: SingleSelectFormItem.() -> Unit
        get() = {
            z0(getString(R.string.property_list_unit_direction))
            G0(false)
            e0(true)
            T().add { value, _ ->
                Log.i(logTag, "direction : $value")
            }
        }

    /**
     * The label joins the build-area and saleable-area strings with "/".
     */
    private val areaBuildSalesSetup: SingleSelectFormItem.() -> Unit
        get() = {
            z0(getString(R.string.property_menu_build_area) + "/" + getString(R.string.property_menu_salesable_area))
            G0(false)
            e0(true)
            T().add { value, _ ->
                Log.i(logTag, "areaBuildSales : $value")
            }
        }

    // The custom area range input is only shown while a custom range is selected
    private fun areaRangesSetup(builder: FormBuilder): PickerFormItem.() -> Unit = {
        z0(getString(R.string.property_menu_area))
        e0(true)
        Y0(true)
        G0(false)
        T().add { value, _ ->
            Log.i(logTag, "areaRanges : $value")
            // Uses the builder passed in rather than the lateinit field. On every change it runs
            // resetCallback if one is set, then passes whether the value contains "CUSTOM" to G0,
            // so "CUSTOM" gives G0(true) and any other value gives G0(false).
            val customRangeElement = builder.getFormElement(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement
            customRangeElement.resetCallback?.invoke()
            customRangeElement.G0(value.contains("CUSTOM"))
        }
    }
    // endregion

    // region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: the content view must be set before findViewById, and loadDeviceId
        // must fill subscribeId before loadPage sends it.
        super.onCreate(savedInstanceState)
        Log.d(logTag, "onCreate:" + intent.extras?.getString("mobilePageChannel"))
        intent.extras?.let{
            if (it.containsKey("mobilePageChannel")) fromMobileChannel = true
        }
        setContentView(R.layout.activity_subscribe)

        rootLayout = findViewById(R.id.actionsheet_fullscreen)
        titleView = findViewById(R.id.formBuilder_AlertTitle)
        subtitleView = findViewById(R.id.formBuilder_AlertSubTitle)
        contentLayout = findViewById(R.id.content_layout)
        applyCloseButton = findViewById(R.id.restrictVerticalLayoutWrapper)
        bottomContainer = findViewById(R.id.bottom_container)

        rootLayout?.let {
            // With a BOUNDS outline provider, the elevation shadow is drawn from the view's
            // rectangular bounds.
            it.elevation = 8f
            it.outlineProvider = ViewOutlineProvider.BOUNDS
        }

        initViews()
        loadDeviceId()
        // Read once and then emptied, so a stored delegate affects only this page load;
        // SUBS_SETTING is the fallback when nothing is stored.
        val appNavigationDelegate = AppPreferences.getString("AppNavigationDelegate", AppNavigation.SUBS_SETTING)
        AppPreferences.putString("AppNavigationDelegate", "")
        // The page request carries the device id, the platform "hk" and the navigation delegate
        // under the key "a".
        propertySubscribeDataModel.loadPage(mapOf("subscribeId" to subscribeId, "platform" to "hk", "a" to appNavigationDelegate))
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * super is not called, so the back press always goes through finishWithResult and the result
     * is set before finishing.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (!isFinishing)
            finishWithResult()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the outline provider set in onCreate when the activity is destroyed.
        rootLayout?.outlineProvider = null
    }
    // endregion

    // region MemberLoginViewControllerDelegate
    override fun onLoginSucceeded() {
        if (!isFinishing)
            AppPreferences.putBoolean("property_is_header_nav", false)
            finishWithResult()
    }
    // endregion

    // region PageDataModelDelegate

     override fun onPageAlreadyGone() {
        // All three page-gone notifications close the screen the same way.
        finishWithResult()
    }

    override fun onPageAlreadyGoneCallbackFailed(message: String) {
        finishWithResult()
    }
override fun onPageAlreadyGoneMessageEmpty() {
        finishWithResult()
    }
    // endregion

    // region event
    fun loadDeviceId() {
        // Loads the stored device id as subscribeId; only when none is stored and
        // shouldRegisterPush is true does it fetch a push token.
        subscribeId = AppPreferences.getString("deviceID", "")
        if (subscribeId?.length == 0) {
            if (shouldRegisterPush) registerPushToken()
        }
    }

    override fun onMemberInitCompleted(member: Member_DataModel?) {
        // Re-reads the device id after member init, which picks up an id that registerPushToken
        // may have stored.
        loadDeviceId()
    }

    override fun onMemberSessionRefreshCompleted(member: Member_DataModel?) {
    }

    /**
     * Checks whether notifications are enabled and reads the stored cid. In HK mode with Google
     * Play available, it fetches the FCM token asynchronously; otherwise it reports empty tokens
     * straight away.
     */
    private fun registerPushToken() {
        if(!isFinishing) {
            val notificationManagerCompat = NotificationManagerCompat.from(this)
            val notificationsEnabled = AppUtils.areNotificationChannelsEnabled(notificationManagerCompat)
            val cid=AppPreferences.getString("getuiCID","")
            if (AppPreferences.getValue("CNorHKmode") == "HK" && AppUtils.isGooglePlayAvailable(this)) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        if (!isFinishing)
                            // The same token is passed for both token arguments; the member check
                            // is skipped once finishing, but the token is still stored below.
                            getMemberDataModel().checkFcmToken(task.result, task.result,cid, notificationsEnabled)
                        val msg =  "firebase token received"
                        // Stores the token as deviceID only; subscribeId picks it up on the next
                        // loadDeviceId.
                        AppPreferences.putString("deviceID", task.result)
                        Log.d(logTag, msg)
                    } else {
                        Log.w(logTag, "Fetching FCM registration token failed", task.exception)
                    }
                }
            } else if(!isFinishing) {
                // Without an FCM token, the member model still receives the cid and the
                // notification state.
                getMemberDataModel().checkFcmToken("", "",cid, notificationsEnabled)
            }
        }
    }

    // endregion

    override fun onResume() {
        super.onResume()

    }
}
