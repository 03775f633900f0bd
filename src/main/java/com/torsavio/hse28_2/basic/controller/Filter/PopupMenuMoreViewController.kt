/*
 * Builds the scrollable "more filters" popup from a map of FilterItem trees, then turns the user's
 * choices back into filter selections for a delegate. loadFilterItems fills per-tag SelectableItem
 * lists. buildSelectedFilters turns those lists into form rows, tagged by FormTag ordinals or by
 * generated ids for search-tag sub-groups, and pre-selects rows from a passed-in selection.
 * collectSelections reads the visible rows back, checks a custom area range, and refills
 * selectedFilters and selectedFilterPairs. The two selection lists are shared state: building
 * reads selectedFilters and later clears them, while submit rebuilds both before handing them
 * over.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.model.*
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import formbinder.FormCusMultiCheckBoxViewBinder
import app.form2.CustomEditTextRenderer
import app.form2.FormLabelBinder
import app.form2.AreaFormSection
import app.form2.RangeEditTextRenderer
import app.form2.BasicFormSection
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.form

/**
 * Takes the hosting Fragment only to read its activity, context and view in init; the Fragment
 * itself is not kept.
 */
class PopupMenuMoreViewController (viewController: Fragment) {

    /**
     * Captured once in init. A null activity makes the LayoutInflater cast in buildSelectedFilters
     * fail, and a null context leaves formBuilder uninitialised.
     */
    var activity: Activity? = null
    var context: Context? = null
    var rootView: View? = null

    /**
     * Receives didSubmitMoreFilter only after collectSelections returns true, and
     * didCancelMorePopup from the reset button.
     */
    var delegate: PopupMenuMoreViewControllerDelegate? = null
    /**
     * Copy of the map last passed to loadFilterItems, keyed by menu tag string such as "plans".
     * The collect methods search its children when turning form values back into FilterItems.
     */
    var filterItems: Map<String, FilterItem>? = null
    /**
     * loadFilterItems does not assign this, because its parameter of the same name shadows it.
     * buildSelectedFilters reads it only to look for an entry keyed "5".
     */
    var filterItemList: List<FilterItem>? = null
    /**
     * Only RENT shows the main-type shortcut title and check box row; the value is read when the
     * form is built.
     */
    var buyRent: Property_Key.BuyRent? = null

    /**
     * Pairs of tag string and raw form value, such as ("floors", "f2") or ("areaRanges",
     * "100,500"), handed to the delegate on submit. collectSelections rebuilds the list each time.
     */
    var selectedFilterPairs: MutableList<Pair<String, String>> = mutableListOf<Pair<String, String>>()
    /**
     * Pairs of tag string and matched FilterItem. buildSelectedFilters seeds it from the caller's
     * selection to pre-select rows, applyCustomRangeOptions clears it, and collectSelections
     * refills it from the form.
     */
    var selectedFilters: MutableList<Pair<String, FilterItem>> = mutableListOf()

    /**
     * Created inside buildSelectedFilters. Every method that calls getElement needs that call to
     * have run with a non-null context first; otherwise the lateinit access throws.
     */
    private lateinit var formBuilder: FormBuilder
    private val logTag = "PopupMenuMoreVC"

    /**
     * Item lists per menu, filled by loadFilterItems. Most start with an "all" item whose id is ""
     * and whose clicked flag is true, and the setters below treat that item as the no-selection
     * state.
     */
    private val landlordAgencyItems = mutableListOf<SelectableItem>()
    private val greenWhiteItems = mutableListOf<SelectableItem>()
    private val roomRangeItems = mutableListOf<SelectableItem>()
    private val areaBuildSalesItems = mutableListOf<SelectableItem>()
    private val areaRangeItems = mutableListOf<SelectableItem>()
    private val yearRangeItems = mutableListOf<SelectableItem>()
    private val floorItems = mutableListOf<SelectableItem>()
    private val searchTagItems = mutableListOf<SelectableItem>()
    private val mainTypeItems = mutableListOf<SelectableItem>()
    private val planItems = mutableListOf<SelectableItem>()
    /**
     * Keyed by the key of each planusers child, each list headed by an "all" item. The plans
     * observer looks a list up with the chosen plan value.
     */
    private val planUserMap = mutableMapOf<String?, MutableList<SelectableItem>>()
    private val contactUserMap = mutableMapOf<String?, MutableList<SelectableItem>>()
    /**
     * One entry per search tag that has children, holding the generated view id, the search tag
     * FilterItem, and its child items headed by "all". Adding the offsets below to the id gives
     * the tags of the group's label and check box rows.
     */
    private val dynamicGroups = mutableListOf<Pair<Pair<Int, FilterItem>, MutableList<SelectableItem>>>()

    // Tag offsets of the label and check box generated for each search tag group
    private val labelIdOffset = 2000
    private val checkBoxIdOffset = 1000

    private lateinit var recyclerView: RecyclerView

    /**
     * Each constant's ordinal is the tag of its form row, and its value is the key used in
     * filterItems and in both selection lists. Reordering the constants therefore changes the row
     * tags; ordinals run from searchTags at 0 to mainTypesShortCut at 14.
     */
    enum class FormTag(val value: String) {
        searchTags("searchTags"),
        landlordAgency("landlordAgency"),
        areaBuildSales("areaBuildSales"),
        yearRanges("yearRanges"),
        floors("floors"),
        greenWhiteForm("greenWhiteForm"),
        roomRanges("roomRanges"),

        areaRanges("areaRanges"),
        cusRange(""),

        plans("plans"),
        planusersTitle(""),
        planusers("planusers"),
        contactusersTitle(""),
        contactusers("contactusers"),

        mainTypesShortCut("mainTypesShortCut")
    }

    /**
     * Maps a tag string to the stored item list for that menu, or to a fresh empty list when
     * nothing matches. The roomRanges, mainTypesShortCut, planusers and contactusers tags are not
     * listed and fall through to the empty list.
     */
    fun listForTag(tag: String) : List<SelectableItem> {
        if (tag == FormTag.plans.value) {
            return  planItems
        }
        if (tag == FormTag.searchTags.value) {
            return  searchTagItems
        }
        if (tag == FormTag.yearRanges.value) {
            return  yearRangeItems
        }
        if (tag == FormTag.areaRanges.value) {
            return  areaRangeItems
        }
        if (tag == FormTag.areaBuildSales.value) {
            return  areaBuildSalesItems
        }
        if (tag == FormTag.landlordAgency.value) {
            return  landlordAgencyItems
        }
        if (tag == FormTag.greenWhiteForm.value) {
            return  greenWhiteItems
        }
        if (tag == FormTag.floors.value) {
            return  floorItems
        }

        for ((key, value) in dynamicGroups) {
            if (tag.equals(key.first + checkBoxIdOffset)) {
                return  value
            }
        }

        return mutableListOf()
    }

    /**
     * Reads the Fragment's activity, context and view once; if the Fragment is not attached or has
     * no view yet, these stay null.
     */
    init {
        activity = viewController.activity
        context = viewController.context
        rootView = viewController.getView()
    }

    fun loadFilterItems(filterItemList: Map<String, FilterItem>?) {

        // Stored as a copy, so later changes to the caller's map do not affect lookups. A null map
        // leaves filterItems null and every list empty.
        filterItems = filterItemList?.toMap()

        // Clearing first keeps repeated loads from stacking items and groups; it also drops the
        // dynamic groups created by the previous load.
        clearLists()
        filterItemList?.forEach {
            when (it.key) {
                FormTag.searchTags.value -> {
                    Log.i(logTag, "searchTags - start")

                    // Each search tag becomes one multi-check item, and a tag with children also
                    // gets its own dynamic group. Example: tags t1 with no children and t2 with
                    // children s1 and s2 give searchTagItems [all, t1, t2] and one group [all, s1,
                    // s2] for t2.
                    it.value.children?.forEach {
                        val subItems = mutableListOf<SelectableItem>()
                        it.children?.forEach {
                            subItems.add(SelectableItem(it.key, it.value))
                        }
                        if (subItems.size > 0) {
                            subItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))
                            // View.generateViewId gives each group a new id, so groups from
                            // different loads get different row tags.
                            dynamicGroups.add(Pair(Pair(View.generateViewId(), it), subItems))
                        }
                        searchTagItems.add(SelectableItem(it.key, it.value))
                    }
                    searchTagItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))
                }
                FormTag.mainTypesShortCut.value -> {
                    Log.i(logTag, "mainTypesShortCut - start")

                    // Unlike the other menus, the "all" item is added only when there are
                    // children, so an empty shortcut list stays empty and its row stays hidden.
                    if (it.value.children?.size ?: 0 > 0) {
                        mainTypeItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))

                        it.value.children?.forEach {
                            mainTypeItems.add(SelectableItem(it.key, it.value))
                        }
                    }
                }
                FormTag.landlordAgency.value -> {
                    it.value.children?.forEach {
                        landlordAgencyItems.add(SelectableItem(it.key, it.value))
                    }

                    landlordAgencyItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))
                }
                FormTag.greenWhiteForm.value -> {
                    it.value.children?.forEach {
                        greenWhiteItems.add(SelectableItem(it.key, it.value))
                    }

                    greenWhiteItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))
                }
                FormTag.areaBuildSales.value -> {
                    it.value.children?.forEach {
                        // No "all" item is added here; the child keyed "sales" starts clicked,
                        // which makes it this radio row's default.
                        areaBuildSalesItems.add(SelectableItem(it.key, it.value, it.key.equals("sales")))
                    }
                }

                FormTag.areaRanges.value -> {
                    it.value.children?.forEach {
                        areaRangeItems.add(SelectableItem(it.key, it.value))
                    }

                    areaRangeItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))
                    // The "custom" item is appended last. Choosing it reveals the cusRange row,
                    // and collectSelections then reads min and max from that row instead of a
                    // listed item.
                    areaRangeItems.add(areaRangeItems.size, SelectableItem("custom", context?.getString(R.string.menu_cus_option)))
                }
                FormTag.yearRanges.value -> {
                    it.value.children?.forEach {
                        yearRangeItems.add(SelectableItem(it.key, it.value))
                    }

                    yearRangeItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))
                }
                FormTag.floors.value -> {
                    it.value.children?.forEach {
                        floorItems.add(SelectableItem(it.key, it.value))
                    }

                    floorItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))
                }
                FormTag.roomRanges.value -> {
                    it.value.children?.forEach {
                        roomRangeItems.add(SelectableItem(it.key, it.value))
                    }

                    roomRangeItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))
                }
                FormTag.plans.value -> {
                    // The first plan item has id "". Choosing it makes the plans observer hide
                    // both user rows, because that observer looks lists up only for a non-empty
                    // value.
                    planItems.add(0, SelectableItem("", context?.getString(R.string.property_owner_menu_self), true))

                    it.value.children?.forEach {
                        planItems.add(SelectableItem(it.key, it.value))
                    }
                }
                // The key of each child of this entry is the key the plans observer looks up with
                // the chosen plan value.
                FormTag.planusers.value -> {
                    it.value.children?.forEach {
                        val subItems = mutableListOf<SelectableItem>()
                        subItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))

                        it.children?.forEach {
                            subItems.add(SelectableItem(it.key, it.value))
                        }
                        planUserMap.put(it.key, subItems)
                    }
                }
                FormTag.contactusers.value -> {
                    it.value.children?.forEach {
                        val subItems = mutableListOf<SelectableItem>()
                        subItems.add(0, SelectableItem("", context?.getString(R.string.menu_all_option), true))

                        it.children?.forEach {
                            subItems.add(SelectableItem(it.key, it.value))
                        }
                        contactUserMap.put(it.key, subItems)
                    }
                }
                else -> {}
            }
        }

        Log.i(logTag, "plans - End")
    }

    /**
     * Reached only through the companion's cancelMorePopup, which the reset button calls.
     */
    private fun cancelMore() {
        this.delegate?.didCancelMorePopup()
    }

    /**
     * Empties every list and map that loadFilterItems fills; filterItems and the two selection
     * lists are left as they are.
     */
    private fun clearLists() {

        landlordAgencyItems.clear()
        greenWhiteItems.clear()
        roomRangeItems.clear()
        areaBuildSalesItems.clear()
        areaRangeItems.clear()
        yearRangeItems.clear()
        floorItems.clear()
        searchTagItems.clear()
        mainTypeItems.clear()
        planItems.clear()
        planUserMap.clear()
        contactUserMap.clear()
        dynamicGroups.clear()
    }

    /**
     * Adds to selectedFilters each grandchild whose key equals value, under the child whose key
     * equals plan. Example: menu "planusers", plan "p1" and value "u2" add ("planusers", u2). No
     * match adds nothing, and duplicate keys add each match.
     */
    fun collectPlanUsers(menuIndex: String, plan: String, value: String) {

        filterItems?.get(menuIndex)?.children?.forEach {
            if (it.key.equals(plan)) {
                it.children?.forEach {
                    if (it.key.equals(value)) {
                        Log.i(logTag, "it.value - ${it.key}  value - $value")
                        this.selectedFilters.add(Pair(menuIndex, it))
                    }
                }
            }
        }
    }

    /**
     * Searches two levels. A top-level child whose key matches is added, and only children that do
     * not match have their own children searched. Every match is added, so duplicate keys give
     * duplicate entries; a missing menu adds nothing.
     */
    fun collectSelectedFilter(menuIndex: String , value: String) {

        filterItems?.get(menuIndex)?.children?.forEach {
            if (it.key.equals(value)) {
                Log.i(logTag, "it.value - ${it.key}  value - $value")
                this.selectedFilters.add(Pair(menuIndex, it))
            }
            else {
                it.children?.forEach {
                    if (it.key.equals(value)) {
                        Log.i(logTag, "it.value - ${it.key}  value - $value")
                        this.selectedFilters.add(Pair(menuIndex, it))
                    }
                }
            }
        }
    }

    /**
     * Hands the popup to the cusRange element. This needs formBuilder, so call it only after
     * buildSelectedFilters.
     */
    fun setPopupWindowOnRange(popup: PopupWindow?) {
        val elementRange = formBuilder.getElement<FormCustomRangeEditTextElement>(FormTag.cusRange.ordinal)
        elementRange.popupWindow = popup
    }

    /**
     * Reverses tagIndex for ordinals: tagName(9) is "plans", and any tag outside 0 to 14, such as
     * a dynamic group tag, gives "".
     */
    fun tagName(tag: Int) : String {
        var formTag = FormTag.values().find{ it.ordinal == tag}
        return formTag?.value ?: ""
    }

    /**
     * Pre-selects single-choice radio rows from selectedFilters. Items are copied before marking
     * so the stored lists keep their clicked flags, and the copy replaces the row's items.
     */
    fun applySelectedStates() {
        selectedFilters.forEach { selected ->
            val list = listForTag(selected.first)
            val newList = list.map { it.copy() }.toMutableList()

            newList.forEach {
                // Null ids never match, so a FilterItem with a null key marks nothing.
                if (it.id != null && it.id == selected.second.key) {
                    it.clicked = true
                }
            }

            // These tags are skipped here because setItemsForTag, setDynamicItems, setRadioList
            // and applyCustomRangeOptions set those rows.
            if (selected.first == FormTag.searchTags.value || selected.first == FormTag.planusers.value || selected.first == FormTag.contactusers.value || selected.first == FormTag.cusRange.value || selected.first == FormTag.mainTypesShortCut.value || selected.first == FormTag.roomRanges.value) {
            }
            else {
                Log.i(logTag, "setSeletedHorizontalRadio - ${selected.first}")
                // Example: ("floors", key "f3") sets row tagIndex("floors") = 4 to the value "f3",
                // with f3 marked in the new items.
                formBuilder.getElement<DropdownFormElement>(tagIndex(selected.first)).formValue = selected.second.key
                formBuilder.getElement<DropdownFormElement>(tagIndex(selected.first)).items = newList
            }
        }
    }

    /**
     * Returns the ordinal of the first constant whose value equals tag, or 0, which is the
     * searchTags ordinal, when nothing matches.
     */
    fun tagIndex(tag: String) : Int {
        var formTag = FormTag.values().find{ it.value == tag}
        return formTag?.ordinal ?: 0
    }

    /**
     * Copies a custom area range into the cusRange row, so that "100,500" becomes the values
     * ["100", "500"]. It then clears selectedFilters, so it must run after every step that reads
     * them; buildSelectedFilters posts it 500 ms after building.
     */
    fun applyCustomRangeOptions() {
        selectedFilters.forEach {
            if (it.first == FormTag.areaRanges.value) {
                if (it.second.key.equals("custom")) {
                    val arr = it.second.value?.split(",")?.toMutableList()
                    val customElement: FormCustomRangeEditTextElement = formBuilder.getElement<FormCustomRangeEditTextElement>(FormTag.cusRange.ordinal)
                    customElement.values = arr!!
                }
            }
        }

        selectedFilters.clear()
    }

    /**
     * Makes "sales" the chosen areaBuildSales value, working on item copies, which matches the
     * default that loadFilterItems marks.
     */
    fun applyAreaBuildSalesSelection() {
        val list = this.listForTag(FormTag.areaBuildSales.value)
        val newList = list.map { it.copy() }.toMutableList()

        newList.forEach {
            if (it.id == "sales") {
                it.clicked = true
            }
        }

        formBuilder.getElement<DropdownFormElement>(FormTag.areaBuildSales.ordinal).formValue = "sales"
        formBuilder.getElement<DropdownFormElement>(FormTag.areaBuildSales.ordinal).items = newList
    }

    /**
     * Splits a comma list and adds every top-level child whose key is in it; "a,c" against
     * children a, b and c adds a and c. Unlike collectSelectedFilter, this does not search
     * children of children.
     */
    fun collectSelectedValues(menuIndex: String , value: String) {

        val valueArr = value.split(",").toMutableList()

        filterItems?.get(menuIndex)?.children?.forEach {
            if (valueArr.contains(it.key)) {
                Log.i(logTag, "it.value - ${it.key}  value - $value")
                this.selectedFilters.add(Pair(menuIndex, it))
            }
        }
    }

    /**
     * Syncs a multi-check row with selectedFilters. Items whose id was selected under this row's
     * tag name become clicked and the rest unclicked, and the stored list is changed in place.
     * Example: selections "2" and "3" for roomRanges give the value "2,3".
     */
    fun setItemsForTag(items: MutableList<SelectableItem>, tag: Int) {

        val list = mutableListOf<String?>()

        this.selectedFilters.forEach {
            if (it.first == this.tagName(tag)) {
                list.add(it.second.key)
            }
        }

        var noSeleced = true

        items.forEach {
            if (list.contains(it.id)) {
                it.clicked = true
                noSeleced = false
            }
            else {
                it.clicked = false
            }
        }

        // When no stored selection matched, only the item with id "" is left ticked, so a row with
        // an "all" item shows that item chosen.
        if (noSeleced) {
            items.forEach {
                it.clicked = it.id.equals("")
            }
        }

        formBuilder.getElement<SelectFormItem>(tag).items = items
        // The value joins every stored key for the tag, whether or not it matched an item; with no
        // selection it is "".
        formBuilder.getElement<SelectFormItem>(tag).formValue = list.joinToString(",")
    }

    /**
     * Builds and returns the popup content view. It copies the caller's selection, inflates and
     * sizes the list, builds the rows in display order, registers binders, wires the buttons, then
     * pushes the selection into the rows. Row visibility and items are taken from the lists at
     * this moment, so loadFilterItems must run first.
     */
    fun buildSelectedFilters(selectedfilter: List<Pair<String, FilterItem>>) : View {
        this.selectedFilterPairs.clear()
        // The pairs are copied, but their FilterItems are still shared with the caller's list.
        this.selectedFilters = selectedfilter.map { it.copy() }.toMutableList()
        Log.i(logTag, "${this.selectedFilterPairs.size}")

        // Inflate the layout for the popup
        val layoutInflater =
            activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = layoutInflater.inflate(R.layout.popup_menu_more, null)

        recyclerView = view.findViewById(R.id.rv_menu_more)
        recyclerView.layoutManager = LinearLayoutManager(view.context)

        // The height is 60 percent of the second getScreenSize value in integer arithmetic; for
        // example, 2000 gives 1200.
        this.context?.let { context ->
            val heightPercentage = context.getScreenSize().second.toInt() * 60 / 100
            recyclerView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPercentage)
        }

        // Without a context no form is built, formBuilder stays uninitialised, and the setters
        // called after this block throw. Row order inside the block is the on-screen order. Tagged
        // rows use a FormTag ordinal or a dynamic group id plus an offset.
        this.context?.let { context ->
            formBuilder = form(recyclerView, FormValueChangeListener(), true) {

                customLabel {
                    text = SpannableString(context.getString(R.string.property_menu_res_type))
                    textStyle = Typeface.BOLD
                    clickable = true
                    // The title and the check box row share the same condition, so they show and
                    // hide together.
                    visible = (mainTypeItems.size > 0 && buyRent == Property_Key.BuyRent.RENT)
                }

                cusMultiCheckBox(FormTag.mainTypesShortCut.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    searchable = true
                    items = mainTypeItems
                    formVisible = (mainTypeItems.size > 0 && buyRent == Property_Key.BuyRent.RENT)

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "mainTypesShortCut: $v")

                        val valueArr = v?.split(",")?.toMutableList()

                        Log.i(logTag, "mainTypesShortCut: $valueArr")
                    }
                }

                customLabel {
                    text = SpannableString(context.getString(R.string.property_owner_menu_plans))
                    textStyle = Typeface.BOLD
                    visible = planItems.size > 0
                    clickable = true
                }

                horizontalRadio(FormTag.plans.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    required = true
                    formVisible = planItems.size > 0
                    items = planItems

                    // A plan value looks up its user and contact lists and fills and shows those
                    // rows through setRadioList. The empty value of the first plan item hides both
                    // titles and rows. Example: "p1" with planUserMap["p1"] = [all, u1] shows the
                    // plan users row with two items.
                    valueObservers.add { v, _ ->
                        Log.i(logTag, "plans: $v")
                        if (v?.length ?: 0 > 0) {
                            val list = planUserMap.get(v)
                            val cList = contactUserMap.get(v)
                            setRadioList(list, FormTag.planusers, FormTag.planusersTitle)
                            setRadioList(cList, FormTag.contactusers, FormTag.contactusersTitle)
                        }
                        else {
                            this@form.getElement<SpannableFormElement>(FormTag.planusersTitle.ordinal).visible = false
                            this@form.getElement<DropdownFormElement>(FormTag.planusers.ordinal).formVisible = false
                            this@form.getElement<SpannableFormElement>(FormTag.contactusersTitle.ordinal).visible = false
                            this@form.getElement<DropdownFormElement>(FormTag.contactusers.ordinal).formVisible = false
                        }
                    }
                }

                customLabel(FormTag.planusersTitle.ordinal) {
                    text = SpannableString(context.getString(R.string.property_owner_menu_plan_users))
                    textStyle = Typeface.BOLD
                    visible = false
                    clickable = true
                }

                // Starts hidden and without items; only the plans observer fills and shows it,
                // through setRadioList.
                horizontalRadio(FormTag.planusers.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    required = true
                    formVisible = false

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "planusers: $v")
                    }
                }

                customLabel(FormTag.contactusersTitle.ordinal) {
                    text = SpannableString(context.getString(R.string.property_owner_menu_contact_users))
                    textStyle = Typeface.BOLD
                    visible = false
                    clickable = true
                }

                horizontalRadio(FormTag.contactusers.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    required = true
                    formVisible = false

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "contactusers: $v")
                    }
                }

                customLabel {
                    text = SpannableString(context.getString(R.string.property_menu_landlordAgency))
                    textStyle = Typeface.BOLD
                    visible = landlordAgencyItems.size > 0
                    clickable = true
                }

                horizontalRadio(FormTag.landlordAgency.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    required = true
                    formVisible = landlordAgencyItems.size > 0
                    items = landlordAgencyItems

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "landlordAgency: $v")
                    }
                }

                customLabel {
                    text = SpannableString(context.getString(R.string.property_menu_roomRanges))
                    textStyle = Typeface.BOLD
                    visible = roomRangeItems.size > 0
                    clickable = true
                }

                cusMultiCheckBox(FormTag.roomRanges.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    searchable = true
                    items = roomRangeItems

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "roomRanges: $v")
                    }
                }

                // This row has no title label of its own, and loadFilterItems pre-clicks its
                // "sales" item.
                horizontalRadio(FormTag.areaBuildSales.ordinal) {
                    formDisplayTitle = true
                    clickable = true
                    formVisible = areaBuildSalesItems.size > 0
                    items = areaBuildSalesItems

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "areaBuildSales: $v")
                    }
                }

                horizontalRadio(FormTag.areaRanges.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    required = true
                    // Visibility follows the areaBuildSales list size rather than areaRangeItems,
                    // so the two rows appear and hide together.
                    formVisible = areaBuildSalesItems.size > 0
                    items = areaRangeItems

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "areaRanges: $v")

                        // Only the "custom" item shows the range row; any other value hides it
                        // again.
                        this@form.getElement<FormCustomRangeEditTextElement>(FormTag.cusRange.ordinal).formVisible = v.equals("custom")
                    }
                }

                // Hidden until areaRanges is "custom". Its value is text that collectSelections
                // splits on a comma into min and max.
                cusRangeEditText(FormTag.cusRange.ordinal) {
                    clickable = false
                    editable = false
                    formMaxLength = 20
                    minLength = 1
                    formVisible = false
                    inputType = InputType.TYPE_CLASS_NUMBER
                    decimalPlaces = 6

                    // The row container shows only once the value is non-empty.
                    valueObservers.add { v, _ ->
                        containerVisible = (v?.length ?: 0) > 0
                        Log.i(logTag, "cusRangeMin: $v")
                    }
                }

                customLabel {
                    text = SpannableString(context.getString(R.string.property_menu_yearRanges))
                    textStyle = Typeface.BOLD
                    visible = yearRangeItems.size > 0
                    clickable = true
                }

                horizontalRadio(FormTag.yearRanges.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    required = true
                    formVisible = yearRangeItems.size > 0
                    items = yearRangeItems

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "yearRanges: $v")
                    }
                }

                customLabel {
                    text = SpannableString(context.getString(R.string.property_menu_floor))
                    textStyle = Typeface.BOLD
                    visible = floorItems.size > 0
                    clickable = true
                }

                horizontalRadio(FormTag.floors.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    required = true
                    formVisible = floorItems.size > 0
                    items = floorItems

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "floors: $v")
                    }
                }

                customLabel {
                    text = SpannableString(context.getString(R.string.property_menu_searchTags))
                    textStyle = Typeface.BOLD
                    visible = searchTagItems.size > 0
                    clickable = true
                }

                cusMultiCheckBox(FormTag.searchTags.ordinal) {
                    formDisplayTitle = true
                    clickable = false
                    searchable = true
                    items = searchTagItems
                    formVisible = searchTagItems.size > 0

                    valueObservers.add { v, _ ->
                        Log.i(logTag, "AdSearchTags: $v")

                        val valueArr = v?.split(",")?.toMutableList()

                        Log.i(logTag, "AdSearchTags: $valueArr")

                        // An empty value resets the dynamic groups first.
                        if (v.equals("")) {
                            clearDynamicSelections()
                        }

                        // A group's label and check box show only when its parent tag key is among
                        // the chosen values, so "t2" shows t2's group and hides the others. For
                        // each shown group the list scrolls to the last adapter position, where
                        // the group rows were added.
                        dynamicGroups.forEachIndexed { index, item ->
                            this@form.getElement<SpannableFormElement>(item.first.first + labelIdOffset).visible = valueArr?.contains(item.first.second.key) ?: false

                            this@form.getElement<SelectFormItem>(item.first.first + checkBoxIdOffset).formVisible = valueArr?.contains(item.first.second.key) ?: false

                            if (valueArr?.contains(item.first.second.key) == true) {
                                recyclerView?.adapter?.itemCount?.let { recyclerView?.scrollToPosition(it - 1) }
                            }
                        }
                    }
                }

                // Adds one hidden title and one hidden check box row per dynamic group, which the
                // searchTags observer shows. collectSelections reads their choices in its fallback
                // branch and stores them under the searchTags key.
                dynamicGroups.forEachIndexed { index, it ->

                    customLabel(it.first.first + labelIdOffset) {
                        // The label text is the parent tag's value; a null value leaves the label
                        // without text.
                        text = it.first.second.value?.let { SpannableString(it) }
                        textStyle = Typeface.BOLD
                        clickable = true
                        visible = false
                    }

                    cusMultiCheckBox(it.first.first + checkBoxIdOffset) {
                        formDisplayTitle = true
                        clickable = false
                        searchable = true
                        items = it.second
                        formVisible = false

                        valueObservers.add { str, _ ->
                            val valueArr = str?.split(",")?.toMutableList()

                            Log.i(logTag, "${it.first.second.key}: $valueArr")
                        }
                    }
                }
            }

            // Register the view binders of the custom form elements
            formBuilder.registerViewBinder(FormLabelBinder(context, formBuilder, null).renderer)
            formBuilder.registerViewBinder(FormCusMultiCheckBoxViewBinder(context, formBuilder, null).renderer)
            formBuilder.registerViewBinder(AreaFormSection(context, formBuilder, null).binder)
            formBuilder.registerViewBinder(RangeEditTextRenderer(context, formBuilder, null).renderer)
            formBuilder.registerViewBinder(CustomEditTextRenderer(context, formBuilder, null).viewBinder)
            formBuilder.registerViewBinder(BasicFormSection(formBuilder, null).binder)
        }

        val btnSubmit: TextView = view.findViewById(R.id.btn_menu_multi_confirm)
        val btnCancel: TextView = view.findViewById(R.id.btn_menu_multi_reset)

        btnSubmit.background = this.context?.let {
            createRoundedButtonDrawable(it,
                R.color.color_Lighthse28green, R.color.color_hse28green)
        }

        btnCancel.background = this.context?.let {
            createRoundedButtonDrawable(it,
                R.color.color_gainsboro, R.color.color_Darkgainsboro)
        }

        // Submit hands both lists to the delegate only when collectSelections reports no range
        // error; otherwise nothing is sent and the range row carries its error.
        btnSubmit.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (PopupMenuMoreViewController.canSubmit(this@PopupMenuMoreViewController)) {
                    this@PopupMenuMoreViewController.delegate?.didSubmitMoreFilter(this@PopupMenuMoreViewController.selectedFilterPairs, this@PopupMenuMoreViewController.selectedFilters)
                }
            }
        })

        // Reset only notifies the delegate; the form rows are not cleared here.
        btnCancel.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                PopupMenuMoreViewController.cancelMorePopup(this@PopupMenuMoreViewController)
            }
        })

        // Order matters: radio rows come first, then multi-check rows and groups from
        // selectedFilters, and last the delayed custom range, which empties selectedFilters.
        applySelectedStates()

        setItemsForTag(roomRangeItems, FormTag.roomRanges.ordinal)
        setItemsForTag(searchTagItems, FormTag.searchTags.ordinal)

        dynamicGroups.forEachIndexed{ index, item ->
            setDynamicItems(item.second, item.first.first + checkBoxIdOffset)
        }

        setItemsForTag(mainTypeItems, FormTag.mainTypesShortCut.ordinal)

        // Runs on the main looper 500 ms later and clears selectedFilters when it runs.
        Handler(Looper.getMainLooper()).postDelayed({ applyCustomRangeOptions() }, 500)

        recyclerView.scrollToPosition(0)

        // When the caller's selection has no areaBuildSales entry and filterItemList holds an item
        // keyed "5", the row is set to "sales".
        val isInvalid = selectedfilter.any { it.first.equals("areaBuildSales") }
        if (isInvalid == false) {
            val invalid = this.filterItemList?.any { it.key.equals("5") }
            if (invalid == true) {
                applyAreaBuildSalesSelection()
            }
        }

        return view
    }

    /**
     * Works like setItemsForTag, but matches every searchTags selection, because collectSelections
     * stores group choices under that key; the group's stored list is marked in place. Example:
     * selections t2 and s1 against group [all, s1, s2] tick only s1, yet the value becomes
     * "t2,s1".
     */
    private fun setDynamicItems(items: MutableList<SelectableItem>, tag: Int) {

        val list = mutableListOf<String?>()

        this.selectedFilters.forEach {
            if (it.first == FormTag.searchTags.value) {
                list.add(it.second.key)
            }
        }

        var noSeleced = true

        items.forEach {
            if (list.contains(it.id)) {
                it.clicked = true
                noSeleced = false
            }
            else {
                it.clicked = false
            }
        }

        if (noSeleced) {
            items.forEach {
                it.clicked = it.id.equals("")
            }
        }

        formBuilder.getElement<SelectFormItem>(tag).items = items
        formBuilder.getElement<SelectFormItem>(tag).formValue = list.joinToString(",")
    }

    /**
     * Resets each dynamic group to "all". Once any item in a group was previously selected, that
     * group is left as it is and the loop moves on to the next group.
     */
    fun clearDynamicSelections() {
        val list = mutableListOf<String?>()

        selectedFilters.forEach {
            if (it.first == FormTag.searchTags.value) {
                list.add(it.second.key)
            }
        }

        // Example: in group [all, s1, s2] with s1 selected, all is ticked first, then s1 ends the
        // group's pass, so s2 and the row's items and value are left as they were.
        dynamicGroups.forEachIndexed { index, item ->
            item.second.forEach {
                if (list.contains(it.id)) {
                    return@forEachIndexed
                }
                else {
                    it.clicked = it.id.equals("")
                }
            }

            formBuilder.getElement<SelectFormItem>(item.first.first + checkBoxIdOffset).items = item.second
            formBuilder.getElement<SelectFormItem>(item.first.first + checkBoxIdOffset).formValue = ""
        }
    }

    /**
     * Fills a user row for the chosen plan from copies of its list; a null or empty list hides
     * both the title and the row. A stored selection whose tag string equals the constant's name
     * marks the matching item and sets the row value. Example: [all, u1, u2] with a stored
     * ("planusers", u2) shows three items with u2 chosen.
     */
    fun setRadioList(radioListItemList: List<SelectableItem>?, tag: FormTag, titleTag: FormTag) {
        val newlist = radioListItemList?.map { it.copy() }?.toMutableList()

        // Compares with the enum name, which for planusers and contactusers equals the value
        // string.
        val selected = this.selectedFilters.find { it.first.equals(tag.name) }

        if (selected != null) {

            newlist?.forEach {
                if (it.id != null && it.id == selected.second.key) {
                    it.clicked = true
                }
            }

            formBuilder.getElement<SpannableFormElement>(titleTag.ordinal).visible = (newlist?.size ?: 0) > 0

            formBuilder.getElement<DropdownFormElement>(tag.ordinal).items = newlist
            formBuilder.getElement<DropdownFormElement>(tag.ordinal).formVisible = newlist?.let {
                (it.size > 0)
            } ?: false
            formBuilder.getElement<DropdownFormElement>(tag.ordinal).formValue = selected.second.key

            return
        }

        formBuilder.getElement<SpannableFormElement>(titleTag.ordinal).visible = (newlist?.size ?: 0) > 0

        formBuilder.getElement<DropdownFormElement>(tag.ordinal).items = newlist
        formBuilder.getElement<DropdownFormElement>(tag.ordinal).formVisible = newlist?.let {
            (it.size > 0)
        } ?: false
    }

    /**
     * Rebuilds both selection lists from the visible tagged rows and returns false when the custom
     * area range fails its checks; the submit button calls it. Hidden rows and rows with a
     * negative tag are skipped, and return@forEach below moves on to the next row.
     */
    fun collectSelections(): Boolean = run {
        this.selectedFilters.clear()
        this.selectedFilterPairs.clear()

        // Collects search tag keys from the searchTags row and from the dynamic groups, joined
        // into a single searchTags pair at the end.
        val list = mutableListOf<String>()

        var noError = true

        formBuilder.elements.forEach {
            if (it.tag > -1 && it.formVisible) {

                // An empty plan value, from the first item, adds nothing.
                if (it.tag == FormTag.plans.ordinal) {
                    if (it.valueAsString.length > 0) {
                        val menuIndex: String = FormTag.plans.value

                        this.collectSelectedFilter(menuIndex, it.valueAsString)

                        // Each pair holds the tag string from tagName and the raw row value, such
                        // as ("plans", "p1").
                        selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                    }
                }
                else if (it.tag == FormTag.planusers.ordinal) {
                    if (it.valueAsString.length > 0) {
                        val menuIndex: String = FormTag.planusers.value

                        // Users are looked up under the plan currently chosen in the plans row.
                        val planID: String = formBuilder.getElement<DropdownFormElement>(FormTag.plans.ordinal).valueAsString
                        this.collectPlanUsers(menuIndex, planID, it.valueAsString)

                        selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                    }
                }
                else if (it.tag == FormTag.contactusers.ordinal) {
                    if (it.valueAsString.length > 0) {
                        val menuIndex: String = FormTag.contactusers.value

                        val planID: String = formBuilder.getElement<DropdownFormElement>(FormTag.plans.ordinal).valueAsString
                        this.collectPlanUsers(menuIndex, planID, it.valueAsString)

                        selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                    }
                }
                else if (it.tag == FormTag.searchTags.ordinal) {
                    Log.i(logTag, "${FormTag.searchTags.value} - start")

                    // Each chosen tag is looked up, but no pair is added here; the keys go into
                    // list for the final searchTags pair. An empty value gives [""].
                    val valueArr = it.valueAsString.split(",").toMutableList()

                    valueArr.forEach {
                        val menuIndex = FormTag.searchTags.value

                        this.collectSelectedFilter(menuIndex, it)
                    }

                    list.addAll(valueArr)
                }
                else if (it.tag == FormTag.mainTypesShortCut.ordinal) {
                    Log.i(logTag, "${FormTag.mainTypesShortCut.value} - start")

                    if (it.valueAsString.length > 0) {
                        val menuIndex = FormTag.mainTypesShortCut.value

                        // The value is a comma list, so the multi-value collector is used; "r1,r3"
                        // adds both items.
                        this.collectSelectedValues(menuIndex, it.valueAsString)

                        selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                    }
                }
                else if (it.tag == FormTag.landlordAgency.ordinal) {
                    if (it.valueAsString.length > 0) {
                        val menuIndex = FormTag.landlordAgency.value

                        this.collectSelectedFilter(menuIndex, it.valueAsString)

                        selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                    }
                }
                else if (it.tag == FormTag.areaBuildSales.ordinal) {
                    if (it.valueAsString.length > 0) {
                        val menuIndex = FormTag.areaBuildSales.value

                        this.collectSelectedFilter(menuIndex, it.valueAsString)

                        selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                    }
                }
                else if (it.tag == FormTag.areaRanges.ordinal) {
                    // The custom item reads its bounds from the cusRange row instead of from a
                    // listed item.
                    if (it.formValue?.equals("custom") ?: false) {
                        val customElement: FormCustomRangeEditTextElement = formBuilder.getElement<FormCustomRangeEditTextElement>(FormTag.cusRange.ordinal)

                        val regEx = customElement.valueAsString

                        try {
                            // An empty range falls back to the "all" item and adds no selection.
                            if (regEx == "") {
                                (areaRangeItems).forEach {
                                    it.clicked = it.id.equals("")
                                }

                                formBuilder.getElement<DropdownFormElement>(FormTag.areaRanges.ordinal).items = areaRangeItems

                                return@forEach
                            }

                            val minAndmax = regEx.split(",").toMutableList()
                            // Filling only one bound is an error: ",500" and "100," both set the
                            // range error and make the result false. A value with no comma makes
                            // get(1) throw, and the catch turns that into the range error too.
                            if (minAndmax.get(0).length == 0 && minAndmax.get(1).length > 0 || minAndmax.get(0).length > 0 && minAndmax.get(1).length == 0) {

                                (formBuilder.getElement<FormCustomRangeEditTextElement>(
                                    FormTag.cusRange.ordinal
                                )
                                        ).formError = context?.getString(R.string.common_invalid_range)

                                noError = false
                                return@forEach
                            }
                            else {
                                // A non-numeric bound throws. The catch below logs it and shows
                                // the range error.
                                val min = minAndmax.get(0).toInt()
                                val max = minAndmax.get(1).toInt()
                                // Example: "100,500" passes and adds a custom FilterItem plus the
                                // pair ("areaRanges", "100,500"); equal bounds also pass, while
                                // "500,100" fails.
                                if (min <= max) {
                                    (formBuilder.getElement<FormCustomRangeEditTextElement>(
                                        FormTag.cusRange.ordinal
                                    )
                                            ).formError = null

                                    val menuIndex = FormTag.areaRanges.value

                                    this.selectedFilters.add(Pair(menuIndex, FilterItem("custom", regEx)))

                                    selectedFilterPairs. add(Pair(menuIndex, regEx))
                                }
                                else {
                                    (formBuilder.getElement<FormCustomRangeEditTextElement>(
                                        FormTag.cusRange.ordinal
                                    )
                                            ).formError = context?.getString(R.string.common_invalid_range)

                                    noError = false
                                }
                            }
                        } catch(e: Exception) {
                            Log.e(logTag, e.message ?: "")
                            customElement.formError = context?.getString(R.string.common_invalid_range)
                            noError = false
                        }
                    }
                    else {
                        // A listed range adds its FilterItem and the pair holding its key.
                        if (it.valueAsString.length > 0) {
                            val menuIndex = FormTag.areaRanges.value

                            this.collectSelectedFilter(menuIndex, it.valueAsString)

                            selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                        }
                    }
                }
                else if (it.tag == FormTag.yearRanges.ordinal) {
                    if (it.valueAsString.length > 0) {
                        val menuIndex = FormTag.yearRanges.value

                        this.collectSelectedFilter(menuIndex, it.valueAsString)

                        selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                    }
                }
                else if (it.tag == FormTag.floors.ordinal) {
                    if (it.valueAsString.length > 0) {
                        val menuIndex = FormTag.floors.value

                        this.collectSelectedFilter(menuIndex, it.valueAsString)

                        selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                    }
                }
                else if (it.tag == FormTag.roomRanges.ordinal) {
                    if (it.valueAsString.length > 0) {
                        val menuIndex = FormTag.roomRanges.value

                        this.collectSelectedFilter(menuIndex, it.valueAsString)

                        selectedFilterPairs. add(Pair(tagName(it.tag), it.valueAsString))
                    }
                }
                else {

                    // Rows not matched above are handled here: only dynamic group check boxes
                    // produce selections, and other tags add nothing.
                    Log.i(logTag, "it.value - ${it.tag}  value - ${it.valueAsString}")

                    dynamicGroups.forEachIndexed { index, item ->
                        if (it.tag == item.first.first + checkBoxIdOffset) {
                            val valueArr = it.valueAsString.split(",").toMutableList()

                            // Only children of the group's parent tag whose keys were chosen are
                            // kept; they are stored under the searchTags key and appended to list.
                            // Example: value "s1" in t2's group makes the final pair read "t2,s1".
                            item.first.second.children?.forEach {
                                if (valueArr.contains(it.key)) {
                                    list.add(it.key.toString())

                                    this.selectedFilters.add(Pair(FormTag.searchTags.value, it))
                                }
                            }
                        }
                    }
                }
            }
        }

        // The pair is added only when the first collected key is non-empty, so an "all" choice,
        // which yields [""], adds none.
        if (list.size > 0) {
            if (list[0].length > 0) {
                selectedFilterPairs. add(Pair(FormTag.searchTags.value, list.joinToString(",")))
            }
        }

        // Without an area range the build/sales choice is dropped
        if (selectedFilterPairs.find{ it.first == "areaRanges" } == null) {
            selectedFilterPairs.removeIf{it.first == "areaBuildSales"}

            selectedFilters.removeIf{it.first == "areaBuildSales"}
        }

        Log.i(logTag, "${this.selectedFilterPairs.size}")
        Log.i(logTag, "${this.selectedFilters.size}")

        // This is false only when a range check failed above; the lists are still filled from the
        // other rows.
        noError
    }

    /**
     * Private helpers that the button listeners call. canSubmit runs collectSelections, which both
     * checks the form and refills the lists sent to the delegate.
     */
    companion object {
        private fun cancelMorePopup(controller: PopupMenuMoreViewController) { controller.cancelMore() }
        private fun canSubmit(controller: PopupMenuMoreViewController): Boolean { return controller.collectSelections() }
    }
}
