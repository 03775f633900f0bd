/*
 * Builds the filter popup and runs it. setupFilterItems turns a map of FilterItem menus into
 * option lists. createPopupView renders those lists inside a RecyclerView as a form of labels,
 * single or multi choice lists, custom range inputs and sub tag lists. A previous selection passed
 * to createPopupView is copied into selectedFilters and marked onto the option lists; the copy is
 * emptied once custom ranges are restored after a delay. Some list observers run per-key actions
 * that open range inputs or show sub tag lists. On confirm, canSubmitSelection reads every form
 * element back into selectedValues and selectedFilters, and the delegate receives both.
 * setupFilterItems must run before createPopupView, and createPopupView must run before anything
 * that uses formBuilder.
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
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.DropdownFormElement
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.SelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.createPressStateDrawableDefaults
import com.torsavio.hse28_2.basic.model.cusMultiCheckBox
import com.torsavio.hse28_2.basic.model.cusRangeEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.horizontalRadio
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import app.form2.AreaFormSection
import com.torsavio.hse28_2.basic.controller.Filter.formElementItem as FormElementItem
import app.form2.BasicFormSection
import app.form2.RangeEditTextRenderer
import formbinder.FormCusMultiCheckBoxViewBinder
import app.form2.CustomEditTextRenderer
import app.form2.FormLabelBinder
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.form

/**
 * Takes the Fragment only to read its activity, context and view once, at construction; if the
 * Fragment is not attached yet, these stay null. createPopupView needs a non-null activity,
 * because it casts the inflater service to a non-null LayoutInflater.
 */
class DynamicMoreMenuViewController(viewController: Fragment) {

    /**
     * Each value is compared with a filter key from filterItems or with the first half of a
     * selection pair; the trailing numbers are the ordinals.
     */
    enum class FormTag(val value: String) {
        searchTags("searchTags"),//0
        landlordAgency("landlordAgency"),//1
        areaBuildSales("areaBuildSales"),//2
        yearRange("yearRange"),//3
        floors("floors"),//4
        greenWhiteForm("greenWhiteForm"),//5
        roomRange("roomRange"), //6
        areaRange("areaRange"),//7
        cusRange(""),//8
        plans("plans"),//9
        planusersTitle(""),//10
        planusers("planusers"),//11
        contactusersTitle(""),//12
        contactusers("contactusers"),//13
        mainTypesShortCut("mainTypesShortCut"); //14
    }

    private val logTag = "DynamicMoreMenuVC"
    /**
     * Assigned only inside createPopupView, and only when context is non-null; every later
     * getFormElement call depends on that assignment having happened.
     */
    private lateinit var formBuilder: FormBuilder
    private var buyRent: Property_Key.BuyRent? = null
    private lateinit var recyclerView: RecyclerView

    var activity: Activity? = null
    var context: Context? = null
    var view: View? = null
    var menuItems: List<FilterItem>? = null
    /**
     * Copy of the map given to setupFilterItems, keyed by filter key. selectMatchingOption and
     * markSelectedOptions look menus up here, and more than four entries caps the list height.
     */
    var filterItems: Map<String, FilterItem>? = null

    /**
     * Pairs of filter key and the raw comma-separated form value, such as (plans, "p1,p3").
     * Cleared at popup creation and rebuilt by canSubmitSelection.
     */
    private var selectedValues = mutableListOf<Pair<String, String>>()
    /**
     * Pairs of filter key and the matching FilterItem. Holds the caller's previous selection from
     * createPopupView until restoreCustomRanges clears it; after that it holds only what
     * canSubmitSelection rebuilt.
     */
    private var selectedFilters = mutableListOf<Pair<String, FilterItem>>()

    /**
     * Receives didSubmitMoreFilter after a confirm that passes the checks, and didCancelMorePopup
     * on reset; both calls are skipped while it is null.
     */
    private var delegate: DynamicMoreMenuViewControllerDelegate? = null


    fun getDelegate(): DynamicMoreMenuViewControllerDelegate? {
        return delegate
    }


    fun setDelegate(delegate: DynamicMoreMenuViewControllerDelegate?) {
        this.delegate = delegate
    }


    fun setBuyRent(buyRent: Property_Key.BuyRent?) {
        this.buyRent = buyRent
    }


    init {
        activity = viewController.activity
        context = viewController.context
        view = viewController.view
    }


    /**
     * Appends a (menuIndex, item) pair for each child of the menu whose key equals value. A
     * child's own children are searched, one level deep, only when that child does not match.
     * Every match is added, so a key present twice yields two pairs; a missing menu or no match
     * adds nothing. Example: value b1 under child B with children b1 and b2 adds (menuIndex, b1).
     */
    fun selectMatchingOption(menuIndex: String, value: String) {
        this.filterItems?.get(menuIndex)?.children?.forEach {
            if (it.key.equals(value)) {
                Log.i(logTag, "it.value - ${it.key}  value - ${value}")
                this.selectedFilters.add(Pair(menuIndex, it))
            } else {
                it.children?.forEach {
                    if (it.key.equals(value)) {
                        Log.i(logTag, "it.value - ${it.key}  value - ${value}")
                        this.selectedFilters.add(Pair(menuIndex, it))
                    }
                }
            }
        }
    }


    /**
     * Adapter item count captured by updateItemCountAndNotify; scrollToLastItem does nothing while
     * it is null.
     */
    private var itemCount: Int?=null
    /**
     * Null from the start of createPopupView until restoreCustomRanges sets the scroll action, so
     * sub tag selections applied in the first 500 ms do not scroll the list.
     */
    private var onItemsLoaded:(()->Unit)? = null

    /**
     * Builds a fresh form for the menus prepared by setupFilterItems and returns the inflated
     * view. The steps run in order: reset state and copy the caller's selection, build the
     * RecyclerView and form, mark the copied selection on single-select menus, multi-select menus
     * and sub tag groups, then after 500 ms restore custom ranges and clear the copy.
     */
    fun createPopupView(selectedfilter: List<Pair<String, FilterItem>>): View {

        this.onItemsLoaded = null
        this.selectedValues.clear()
        // Pair.copy makes new pairs that still share the same FilterItem objects; clearing
        // selectedFilters later does not change the caller's list.
        this.selectedFilters = selectedfilter.map { it.copy() }.toMutableList()
        Log.i(logTag, this.selectedValues.size.toString())

        // Inflate a custom view using layout inflater
        val view = (activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.popup_menu_more, null
        )
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_menu_more)

        // use a linear layout manager
        val mLayoutManager = LinearLayoutManager(view.context)
        recyclerView.layoutManager = mLayoutManager


        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy is 0 for horizontal-only scrolls, which leave the keyboards open.
                if (dy != 0) {
                    // Hide the keyboard of every custom range element while scrolling
                    elementIdByKey.forEach { (t, u) ->
                        (formBuilder.getFormElement(u) as FormCustomRangeEditTextElement).hideKeyboard()
                    }
                }
            }
        })

        // When context is null, the RecyclerView keeps the layout params from the inflated layout.
        context?.let {
            // Constrain the height to 60% of the screen height when there are many menus
            if ((this.filterItems?.size ?: 0) > 4) {

                // Integer math: a screen height of 2000 px gives 2000 * 60 / 100 = 1200 px. With
                // four or fewer menus, the list wraps its content instead.
                val height = getScreenSize(it).second * 60 / 100
                recyclerView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height
                )
            } else {
                recyclerView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }


        // The whole form, and so formBuilder, is created only when context is non-null; otherwise
        // later getFormElement calls hit the uninitialised lateinit property and throw.
        context?.let { menuContext ->
            formBuilder = form(
                recyclerView,
                DynamicMoreMenuViewControllerValueListener(),
                true
            ) {
                // Each menu's tag is its index from setupFilterItems, and the list element gets
                // that same number as its form tag; canSubmitSelection uses it to find the menu
                // again in formElementItems. Menus are added in index order because
                // formElementItems keeps insertion order.
                formElementItems.forEach { (tag, item) ->
                    val config = item.filterItem.config
                    // The first matching branch wins. allowMultipleSelect gives a multi checkbox
                    // that runs filter actions; showIcons gives a radio row that only logs;
                    // anything else, including a null config, gives a radio row that runs filter
                    // actions.
                    if (config != null && config.allowMultipleSelect) {
                        customLabel { configureFilterLabel(item, tag, this) }
                        cusMultiCheckBox(item.tag) { configureMultiCheckBox(item, this) }
                    } else if (config != null && config.showIcons) {
                        customLabel { configureStaticLabel(item, tag, this) }
                        horizontalRadio(item.tag) { configureHorizontalRadio(item, this) }
                    } else {
                        customLabel { configureSimpleLabel(item, tag, this) }
                        horizontalRadio(item.tag) { configureRadioWithNone(item, this) }
                    }
                    // For allowCustom menus, a range element follows the list. Its id is a
                    // generated view id plus 3000, stored under the filter key. That entry is how
                    // applyCustomRange, restoreCustomRanges, canSubmitSelection, the scroll
                    // listener and attachPopupWindow find the element.
                    if (config != null && config.allowCustom) {
                        val rangeId = rangeIdOffset + View.generateViewId()
                        elementIdByKey[item.filterItem.key.toString()] = rangeId
                        cusRangeEditText(rangeId) { configureRangeEditText(this) }
                    }
                }
                // Sub tag groups come after all menus, each as a label at its generated id plus
                // 2000 and a multi checkbox at plus 1000. canSubmitSelection recognises a group by
                // matching an element tag against that id plus 1000.
                subFilterGroups.forEach { group ->
                    customLabel(group.first.first + labelIdOffset) { configureSubLabel(group, this) }
                    cusMultiCheckBox(group.first.first + checkBoxIdOffset) { configureSubMultiCheckBox(group, this) }
                }
            }

            // Registers six view binders, each constructed with this same formBuilder, after the
            // form's elements have been declared.
            formBuilder.registerViewBinder(
                BasicFormSection(
                    this.formBuilder,
                    null
                ).binder
            )

            // Load menu's data

            formBuilder.registerViewBinder(
                FormCusMultiCheckBoxViewBinder(
                    menuContext,
                    this.formBuilder,
                    null,
                ).renderer
            )

            formBuilder.registerViewBinder(
                FormLabelBinder(
                    menuContext,
                    formBuilder,
                    null).renderer
            )

            formBuilder.registerViewBinder(AreaFormSection(menuContext, formBuilder, null).binder)

            formBuilder.registerViewBinder(
                RangeEditTextRenderer(
                    menuContext,
                    formBuilder,
                    null
                ).renderer
            )
            formBuilder.registerViewBinder(
                CustomEditTextRenderer(
                    menuContext,
                    formBuilder,
                    null
                ).viewBinder
            )
        }


        val btnConfirm = view.findViewById<TextView>(R.id.btn_menu_multi_confirm)
        val btnReset = view.findViewById<TextView>(R.id.btn_menu_multi_reset)

        //set background for buttons
        btnConfirm.background = context?.let {
            createPressStateDrawableDefaults(
                it,
                R.color.color_Lighthse28green,
                R.color.color_hse28green
            )
        }

        btnReset.background = context?.let {
            createPressStateDrawableDefaults(
                it,
                R.color.color_gainsboro,
                R.color.color_Darkgainsboro
            )
        }


        // The delegate is called only when canSubmitSelection returns true. It receives the very
        // list objects this class keeps, so it sees them change if confirm is pressed again.
        btnConfirm.setOnClickListener(object :
            ThrottledClickListener()
        {
            override fun onThrottledClick(v: View) {
                if (canSubmitSelection()) {
                    delegate?.didSubmitMoreFilter(getSelectedValues(), getSelectedFilters())
                }
            }
        })

        // Reset does not clear the form here; it only forwards to the delegate through
        // onCancelClicked.
        btnReset.setOnClickListener(object :
            ThrottledClickListener()
        {
            override fun onThrottledClick(v: View) {
                onCancelClicked()
            }
        })


        Log.i(logTag, " this.selectedfiltere - ${this.selectedFilters.toList().toString()}")
        // Order matters: markSelectedOptions, applyFormSelections and updateSearchElement all read
        // selectedFilters, which restoreCustomRanges empties 500 ms later.
        markSelectedOptions()
        applyFormSelections()
        // update searchTags that in the searchTopTag children
        subFilterGroups.forEach{
            // Each sub tag group is matched against the searchTags pairs. A previously chosen sub
            // tag shows as ticked, and a group with none ticks only its All option.
            updateSearchElement(it.second, it.first.first + checkBoxIdOffset)
        }
        // need to have a delay here
        Handler(Looper.getMainLooper()).postDelayed({
            restoreCustomRanges()
        }, 500)
        recyclerView.scrollToPosition(0);
        return view
    }


    /**
     * Returns the internal list itself rather than a copy, so its contents follow the next
     * canSubmitSelection or createPopupView.
     */
    fun getSelectedValues(): List<Pair<String, String>> {
        return this.selectedValues
    }


    /**
     * Returns the current list object. createPopupView replaces it with a new list, while
     * restoreCustomRanges and canSubmitSelection clear and refill it in place.
     */
    fun getSelectedFilters(): List<Pair<String, FilterItem>> {
        return this.selectedFilters
    }


    /**
     * Empties the option lists and sub tag groups so setupFilterItems can rebuild subFilterGroups
     * from scratch; without this, buildOptions would append every group a second time.
     */
    private fun clearOptionLists() {
        this.filterOptions1.clear()
        this.filterOptions2.clear()
        this.filterOptions3.clear()
        this.filterOptions4.clear()
        this.filterOptions5.clear()
        this.filterOptions6.clear()
        this.filterOptions7.clear()
        this.filterOptions8.clear()
        this.filterOptions9.clear()
        this.filterOptions10.clear()
        this.groupedOptions.clear()
        this.subGroupedOptions.clear()
        this.subFilterGroups.clear()
    }

    /**
     * Must be called before createPopupView. Each entry, in the map's iteration order, becomes a
     * FormElementItem whose index doubles as its form tag, with options from buildOptions;
     * indexByKey maps the key back to that index. Example: keys plans then floors get indices 0
     * and 1. A null map leaves filterItems null and no menus.
     */
    fun setupFilterItems(filterItemList: Map<String, FilterItem>?) {
        this.filterItems = filterItemList?.toMap()
        this.clearOptionLists()
        formElementItems.clear()  // 清空旧数据

        var index = 0
        filterItemList?.forEach { (k, v) ->
            formElementItems[index] = FormElementItem(k, index, v, buildOptions(k, v, index, )) // 构建 FormElementItem 并存储到 formElementItems 中
            indexByKey[k] = index  // 将 key 映射到 index
            index += 1
        }
        Log.i(logTag, "plans - End")
    }

    // Resets the sub search tag options to the "All" option unless a search tag is selected
    private fun syncSearchTagOptions(){
        // Called from applySearchTags when the searchTags value is empty. It collects the
        // searchTags keys still in selectedFilters. Once restoreCustomRanges has emptied that
        // list, and until the next confirm, nothing is collected, so every group is reset to its
        // All option with an empty form value.
        val searchTagValues = mutableListOf<String?>()
        selectedFilters.forEach {
            if (it.first == FormTag.searchTags.value) {
                searchTagValues.add(it.second.key)
            }
        }
        subFilterGroups.forEach group@{
            it.second.also {
                it.forEach{ element->
                    if (searchTagValues.contains(element.id)) {
                        // The return leaves only this group. If any sub option is already
                        // selected, the rest of this group is not reset, but later groups are.
                        return@group
                    }
                    // Only the All option, whose id is the empty string, ends up clicked; every
                    // other option in the group is unticked.
                    element.isClicked = element.id.equals("")
                }
            }
            (formBuilder.getFormElement(it.first.first + checkBoxIdOffset) as SelectFormItem).items = it.second
            (formBuilder.getFormElement(it.first.first + checkBoxIdOffset) as SelectFormItem).formValue = ""
        }
    }



    /**
     * A count of zero or less gives an empty suffix. A count of 3 gives a space, an opening
     * bracket, the reminder string formatted with "3", and a closing bracket.
     */
    fun formatReminderSuffix(count: Int) =
        if (count > 0) " (${ context?.getString(R.string.property_form_tag_reminder, count.toString())})" else ""


    private var elementIdByKey: MutableMap<String, Int> = mutableMapOf<String, Int>() // Filter key to custom range element id
    /**
     * Filled by setupFilterItems; applyFormSelections uses it to reach the FormElementItem of a
     * selected key.
     */
    private var indexByKey: MutableMap<String, Int> = mutableMapOf() // This map will store key-to-index mapping

    private var filterOptions1 = mutableListOf<SelectableItem>()
    private var filterOptions2 = mutableListOf<SelectableItem>()
    private var filterOptions3 = mutableListOf<SelectableItem>()
    private var filterOptions4 = mutableListOf<SelectableItem>()
    private var filterOptions5 = mutableListOf<SelectableItem>()
    private var filterOptions6 = mutableListOf<SelectableItem>()
    private var filterOptions7 = mutableListOf<SelectableItem>()
    private var filterOptions8 = mutableListOf<SelectableItem>()
    private var filterOptions9 = mutableListOf<SelectableItem>()
    private var filterOptions10 = mutableListOf<SelectableItem>()
    private var groupedOptions = mutableMapOf<String, MutableList<SelectableItem>>()
    private var subGroupedOptions = mutableMapOf<String, MutableList<SelectableItem>>()
    /**
     * Each entry pairs a generated view id with a child FilterItem that has its own children, plus
     * that child's sub options led by an All option. Built by buildOptions in menu then child
     * order; form tags are the id plus labelIdOffset or checkBoxIdOffset.
     */
    private var subFilterGroups = mutableListOf<Pair<Pair<Int, FilterItem>, MutableList<SelectableItem>>>()


    private var pendingOptions = mutableMapOf<String, MutableList<SelectableItem>>()

    private var formElementItems: MutableMap<Int, FormElementItem> = mutableMapOf()// Maps the menu index to its FormElementItem

    private val viewIdsByKey = mutableMapOf<String, Int>()

    // Offsets added to generated view ids of the sub labels, sub checkboxes and custom range elements
    private val labelIdOffset = 2000
    private val checkBoxIdOffset = 1000
    private val rangeIdOffset = 3000

    // Function to create different filter actions
    private fun createFilterAction(key: String, value: String): (() -> Unit)? {
        // Returns a lambda for known keys and null for any other key, so callers use ?.invoke and
        // keys without an action do nothing. areaRange and yearRange share applyCustomRange;
        // roomRange and landlordAgency only log. Each lambda captures the value passed when the
        // observer fired.
        return when (key) {
            FormTag.roomRange.value -> {
                {
                    logRoomRangeAction(key)
                }
            }
            FormTag.areaRange.value -> {
                {
                    applyCustomRange(key, value)
                }
            }
            FormTag.yearRange.value -> {
                {
                    applyCustomRange(key, value)
                }
            }
            FormTag.landlordAgency.value -> {
                {
                    logLandlordAgencyAction(key)
                }
            }
            FormTag.searchTags.value -> {
                {
                    applySearchTags(value)
                }
            }
            else -> null
        }
    }

    // Handles the roomRange specific action
    private fun logRoomRangeAction(key: String) {
        Log.i(logTag, "action - $key")
    }

    // Handles the areaRange and yearRange specific action
    private fun applyCustomRange(key: String, value: String) {
        // Menus without allowCustom have no stored range id, so the method returns before touching
        // the form.
        val rangeId = elementIdByKey[key] ?: return
        val rangeElement = formBuilder.getFormElement(rangeId) as FormCustomRangeEditTextElement
        // "custom" is the id of the option buildOptions appends for allowCustom menus. Choosing it
        // calls G0(true) and showKeyboard; any other option calls G0(false) and hideKeyboard.
        if (value == "custom") {
            rangeElement.G0(true)
            rangeElement.showKeyboard()
        } else {
            rangeElement.G0(false)
            rangeElement.hideKeyboard()
        }
        Log.i(logTag, "action - $key")
    }

    // Handles the landlordAgency specific action
    private fun logLandlordAgencyAction(key: String) {
        Log.i(logTag, "action - $key")
    }

    // Handles the searchTags specific action
    private fun applySearchTags(value: String) {
        // value is the comma-separated selection of the searchTags list, e.g. "t1,t3". An empty
        // value, as left by the All option, first resets the sub tag groups.
        val searchValues = value.split(",").toMutableList()

        if (value == "") {
            // reset the available
            syncSearchTagOptions()
        }
        subFilterGroups.forEach{
            // A group matches when its own child key appears in the list. With "t1,t3", the group
            // built from child t3 passes true to G0 on its label and checkbox, and every other
            // group passes false.
            val isSelected = searchValues.contains(it.first.second.key)
            (formBuilder.getFormElement(it.first.first + labelIdOffset) as SpannableFormElement).G0(isSelected)
            (formBuilder.getFormElement(it.first.first + checkBoxIdOffset) as SelectFormItem).G0(isSelected)
            if (isSelected) {
                // Each matching group posts its own callback after 200 ms. The scroll to the last
                // item happens only once restoreCustomRanges has set onItemsLoaded.
                Handler(Looper.getMainLooper()).postDelayed({
                    this.updateItemCountAndNotify()
                }, 200)
            }
        }
    }

    private fun updateItemCountAndNotify() {
        // Reads the count from the adapter at call time; with no adapter, itemCount becomes null.
        this.itemCount = this.recyclerView.adapter?.itemCount
        this.onItemsLoaded?.invoke()
    }

    // Function to create a scroll action for the last item
    private fun createScrollAction(): (() -> Unit)? {
        // The lambda reads itemCount when invoked, not when created, so it scrolls to the count
        // taken by the latest updateItemCountAndNotify.
        return {
            scrollToLastItem()
        }
    }

    // Scrolls to the last item in the RecyclerView
    private fun scrollToLastItem() {
        // With itemCount 12, this scrolls to position 11; a null count does nothing.
        this.itemCount?.minus(1)?.let { recyclerView.scrollToPosition(it) }
    }

    // Function to build options based on the key and configuration
    private fun buildOptions(key: String, filterItem: FilterItem, menuTagOffset: Int): MutableList<SelectableItem> {
        // Produces the option list for one menu: an All option with id "" first (except for the
        // areaOption key), one option per child, and a trailing "custom" option when allowCustom
        // is set. Example: children A and B with allowCustom give [All, A, B, custom]. As a side
        // effect, every child that has its own children adds a group to subFilterGroups.
        val filterOptions = mutableListOf<SelectableItem>()

        val config = filterItem.config
        val children = filterItem.children

        // form option data for the children element of the current menu item
        children?.forEachIndexed { childFilterItemIndex, child ->
            // the child contains children
            if ((child.children?.size ?: 0) > 0) {
                // 显示 subCheckBox 让user可以多选
                val subfilterOptions = mutableListOf<SelectableItem>()
                // Sub options take their available flag from the parent menu's isByText, not from
                // each sub child.
                child.children?.forEachIndexed { subChildFilterItemIndex, subChild ->
                    subfilterOptions.add(
                        SelectableItem(
                            id = subChild.key,
                            name = subChild.value,
                            available = filterItem.isByText
                        )
                    )
                }

                // The All option with id "" is inserted at index 0 so it leads the group;
                // updateSearchElement and syncSearchTagOptions tick it when nothing else is
                // chosen.
                if (subfilterOptions.size > 0) {
                    subfilterOptions.add(
                        0,
                        SelectableItem(
                            id = "",
                            name = context?.getString(R.string.menu_all_option),
                            available = true
                        )
                    )

                    // Each group gets a newly generated view id, so rebuilding the menus gives the
                    // groups new form tags.
                    subFilterGroups.add(
                        Pair(
                            Pair(View.generateViewId(), child),
                            subfilterOptions
                        )
                    )  // Group options by subheader
                }

            }


            // generate the option for the children element of the menu item(shown)
            val selectedItem = SelectableItem(
                id = child.key,
                name = child.value,
                available = child.isByText
            )

            // The visible option for the child itself uses the child's own isByText, unlike its
            // sub options.
            filterOptions.add(selectedItem)
        }

        // Add the "All" option in front
        if (key != "areaOption") {
            // areaOption is the only key built without a leading All option.
            filterOptions.add(
                0,
                SelectableItem(
                    id = "",
                    name = context?.getString(R.string.menu_all_option),
                    available = true
                )
            )
        }


        // Add custom option if applicable
        config?.let{
            if (it.allowCustom) {
                // Appended after the All option and the children, with the id "custom" that
                // applyCustomRange and canSubmitSelection test for.
                filterOptions.add(
                    filterOptions.size,
                    SelectableItem(id = "custom", name = context?.getString(R.string.menu_cus_option))
                )
            }
        }

        return filterOptions  // Return the final list of options
    }

    /**
     * Runs once, 500 ms after createPopupView. For each previous areaRange or yearRange pair keyed
     * "custom", the stored value is split on commas into the range element's values and also set
     * as its form value, e.g. "200,500" gives [200, 500]. It then arms the scroll action and
     * empties selectedFilters.
     */
    private fun restoreCustomRanges() {
        selectedFilters.forEach {
            if (it.first == FormTag.areaRange.value || it.first == FormTag.yearRange.value) {
                if (it.second.key.equals("custom")) {
                    elementIdByKey[it.first]?.also { rangeId ->
                        val value = it.second.value?.split(",")?.toMutableList()
                        val rangeElement =
                            formBuilder.getFormElement(rangeId) as FormCustomRangeEditTextElement
                        rangeElement.values = value!!
                        ((formBuilder.getFormElement(rangeId) as FormCustomRangeEditTextElement)).formValue = it.second.value
                    }
                }

            }
        }
        this.onItemsLoaded = createScrollAction()
        this.selectedFilters.clear()
    }


    // Function to configure label elements
    private fun configureFilterLabel(item: FormElementItem, tag: Int, spannableFormElement: SpannableFormElement) {
        // The suffix count is config.defaultValue parsed as an integer, or 0 when absent or not
        // numeric, which adds no suffix; the same number seeds selectedIndex of the multi
        // checkbox. G0 gets true only when the menu has options and a non-empty title; e0 gets
        // false only for the menu at index 0.
        spannableFormElement.apply {
            text = SpannableString(item.filterItem.value + formatReminderSuffix(item.filterItem.config?.defaultValue?.toIntOrNull() ?: 0))
            textStyle = Typeface.BOLD
            G0(item.filterItemList.size > 0 && (item.filterItem.value?.length ?: 0) > 0)
            e0(tag != 0)
        }
    }

    // Function to configure MultiCheckBox elements
    private fun configureMultiCheckBox(
        item0: FormElementItem,
        spinnerFormItem: SelectFormItem
    ) {
        // clearable is false when there is no config. Every value change runs the key's filter
        // action with the new comma-separated value, or with an empty string for null, so a change
        // in searchTags or a range menu updates sub groups or range inputs at once.
        spinnerFormItem.apply {
            f0(false)
            e0(false)
            searchable = true
            selectedIndex = item0.filterItem.config?.defaultValue?.toIntOrNull() ?: 0
            clearable = item0.filterItem.config?.clearable ?: false
            G0(item0.filterItemList.size > 0)
            items = item0.filterItemList
            valueObservers.add { newValue, element ->
                Log.i(logTag, "element: ${formElementItems[element.tag]?.key} value:$newValue")
                createFilterAction(item0.key, newValue ?: "")?.invoke()
            }
        }
    }


    // Function to configure static label elements
    private fun configureStaticLabel(item: FormElementItem, tag: Int, spannableFormElement: SpannableFormElement) {
        // Same as configureFilterLabel but without the count suffix; a null title leaves the text
        // null.
        spannableFormElement.apply {
            text = item.filterItem.value?.let { SpannableString(it) }
            textStyle = Typeface.BOLD
            G0(item.filterItemList.size > 0 && (item.filterItem.value?.length ?: 0) > 0)
            e0(tag != 0)
        }
    }

    // Function to configure horizontal radio elements that only log the selection
    private fun configureHorizontalRadio(
        item: FormElementItem,
        dropdownFormElement: DropdownFormElement
    ) {
        // The observer only logs, so showIcons menus never run a filter action; their values are
        // still read on confirm.
        dropdownFormElement.apply {
            f0(false)
            e0(false)
            G0(item.filterItemList.size > 0)
            items = item.filterItemList
            valueObservers.add { newValue, element ->
                Log.i(logTag, "element: ${formElementItems[element.tag]?.key} value:$newValue")
            }
        }
    }

    // Function to configure Simple Labels elements
    private fun configureSimpleLabel(item: FormElementItem, tag: Int, spannableFormElement: SpannableFormElement) {
        // Same statements as configureStaticLabel; used for menus with neither multiple select nor
        // icons.
        spannableFormElement.apply {
            text = item.filterItem.value?.let { SpannableString(it) }
            textStyle = Typeface.BOLD
            G0(item.filterItemList.size > 0 && (item.filterItem.value?.length ?: 0) > 0)
            e0(tag != 0)
        }
    }

    // Function to configure horizontal radio elements that run the filter action
    private fun configureRadioWithNone(
        item: FormElementItem,
        dropdownFormElement: DropdownFormElement
    ) {
        // Unlike configureHorizontalRadio, this sets searchable and runs the filter action. Range
        // and searchTags menus shown as radio rows therefore still open range inputs or sub tags.
        dropdownFormElement.apply {
            f0(false)
            e0(false)
            searchable = true
            G0(item.filterItemList.size > 0)
            items = item.filterItemList  // Set the items for selection
            valueObservers.add { newValue, element ->
                // Log the selected value and key from form items
                Log.i(logTag, "element: ${formElementItems[element.tag]?.key} value:$newValue")
                createFilterAction(item.key, newValue ?: "")?.invoke()  // Invoke the filter action if defined
            }
        }
    }

    // Function to configure EditText elements
    private fun configureRangeEditText(rangeEditTextElement: FormCustomRangeEditTextElement) {
        // Starts with G0(false); applyCustomRange switches it when the custom option is chosen or
        // left. Input is plain text of at most 20 characters, which canSubmitSelection later
        // splits on commas and parses as integers.
        rangeEditTextElement.apply {
            e0(false)
            Z(false)
            formMaxLength = 20  // Set maximum length for input
            inputType = InputType.TYPE_CLASS_TEXT
            G0(false)
            minLines = 2
            maxLines = 6
            valueObservers.add { newValue, element ->
                containerVisible = (newValue?.length ?: 0) > 0  // Toggle visibility based on input length
                Log.i(logTag, "cusRangeMin: $newValue")
            }
        }
    }

    // Function to configure sub-label elements
    private fun configureSubLabel(item: Pair<Pair<Int, FilterItem>, MutableList<SelectableItem>>,  spannableFormElement: SpannableFormElement) {
        // The title is the child's value plus the same count suffix rule as configureFilterLabel.
        // It starts with G0(false), and applySearchTags passes true once the child's key is among
        // the chosen search tags.
        spannableFormElement.apply {
            text = SpannableString(item.first.second.value + formatReminderSuffix(item.first.second.config?.defaultValue?.toIntOrNull() ?: 0))
            textStyle = Typeface.BOLD
            e0(true)
            G0(false)
        }
    }

    // Function to configure sub-multi-checkbox elements
    private fun configureSubMultiCheckBox(item: Pair<Pair<Int, FilterItem>, MutableList<SelectableItem>>,  spinnerFormItem: SelectFormItem) {
        // The observer only logs. The choices are read from valueAsString on confirm, where
        // canSubmitSelection matches the element tag against the group id plus checkBoxIdOffset.
        spinnerFormItem.apply {
            f0(false)
            e0(false)
            searchable = true
            selectedIndex = item.first.second.config?.defaultValue?.toIntOrNull() ?: 0
            items = item.second
            G0(false)
            valueObservers.add { newValue, element ->
                val values = newValue?.split(",")?.toMutableList() // Split new values
                Log.i(logTag, "${item.first.second.key}: $values")
            }
        }
    }

    /**
     * For every previous pair, copies the matching menu's options and ticks the one whose id
     * equals the pair's key. On single-select menus, the copy and the key become that element's
     * items and formValue. Each pair makes a fresh copy, so a later pair for the same menu
     * replaces an earlier one. Multi-select menus are left to applyFormSelections; a null config
     * is skipped because the comparison with false is not true for null.
     */
    private fun markSelectedOptions() {
        this.selectedFilters.forEach { selectedFilterItem ->
            val config = filterItems?.get(selectedFilterItem.first)?.config;

            // need to copy the data, if we use the original adapter data, it will make errors
            val formElementItemCopy: MutableList<SelectableItem>? = formElementItems.values
                .firstOrNull { it.filterItem.key == selectedFilterItem.first }
                ?.filterItemList
                ?.map { it.copy() }
                ?.toMutableList()

            val formItem = formElementItems.values.firstOrNull { it.filterItem.key == selectedFilterItem.first }
            formElementItemCopy?.forEach{
                if (it.id != null && it.id == selectedFilterItem.second.key) {
                    it.isClicked = true
                }
            }
            if (config?.allowMultipleSelect == false) {
                formItem?.let {
                    (formBuilder.getFormElement(it.tag) as DropdownFormElement).apply {
                        formValue = selectedFilterItem.second.key
                        items = formElementItemCopy?.toList() ?: emptyList()
                    }
                }
            }
        }
    }

    /**
     * For each previous pair on a multi-select menu, calls updateFormElement, which reapplies
     * every pair of that menu, so repeats give the same result. Keys missing from indexByKey are
     * skipped.
     */
    private fun applyFormSelections() {
        this.selectedFilters.forEach { selectedFilterItem ->
            indexByKey[selectedFilterItem.first]?.let { idx ->
                formElementItems[idx]?.let { item ->
                    val config = item.filterItem.config
                    if (config?.allowMultipleSelect == true) {
                        updateFormElement(item)
                    }
                }
            }
        }
    }


    /**
     * Sets isClicked directly on the options stored in the FormElementItem, so the marks stay on
     * that list. Example: pairs (plans, p1) and (plans, p3) tick p1 and p3, untick the rest and
     * set formValue to "p1,p3". With no pair for the menu, only the All option is ticked and
     * formValue is empty.
     */
    private fun updateFormElement(formElementItem: FormElementItem) {
        val selectedValues = formElementItem.filterItemList

        // first loop to mark all selected item
        var isClearSelection = true
        val currentSelectValues = mutableListOf<String?>()
        selectedFilters.forEach {
            if (it.first == formElementItem.key) {
                currentSelectValues.add(it.second.key)
            }
        }

        selectedValues.forEach{
            if (currentSelectValues.contains(it.id)) {
                it.isClicked = true
                isClearSelection = false
            } else {
                it.isClicked = false
            }
        }

        // second loop to select the "All" option if nothing is selected
        if (isClearSelection) {
            selectedValues.forEach{
                it.isClicked = it.id.equals("")
            }
        }

        (formBuilder.getFormElement(formElementItem.tag) as SelectFormItem).items = selectedValues
        (formBuilder.getFormElement(formElementItem.tag) as SelectFormItem).formValue = currentSelectValues.joinToString(",")


    }

    /**
     * Same two-pass marking as updateFormElement, but applied to one sub tag group's options and
     * matched against every searchTags pair. A sub tag key chosen earlier is ticked in whichever
     * group holds it.
     */
    private fun updateSearchElement(selectedValues: MutableList<SelectableItem>, tag: Int) {
        // first loop to mark all selected item
        var isClearSelection = true
        val currentSelectValues = mutableListOf<String?>()
        selectedFilters.forEach {
            if (it.first == FormTag.searchTags.value) {
                currentSelectValues.add(it.second.key)
            }
        }

        selectedValues.forEach{
            if (currentSelectValues.contains(it.id)) {
                it.isClicked = true
                isClearSelection = false
            } else {
                it.isClicked = false
            }
        }

        // second loop to select the "All" option if nothing is selected
        if (isClearSelection) {
            selectedValues.forEach{
                it.isClicked = it.id.equals("")
            }
        }
        (formBuilder.getFormElement(tag) as SelectFormItem).items = selectedValues
        (formBuilder.getFormElement(tag) as SelectFormItem).formValue = currentSelectValues.joinToString(",")
    }


    /**
     * This always returns true, except when a custom range fails the ordering check or cannot be
     * read as numbers. In every case it rebuilds selectedFilters and selectedValues.
     */
    private fun canSubmitSelection(): Boolean {
        // result starts true and only the range checks below set it to false. A failure does not
        // stop the loop, so the other menus are still collected.
        var result = true
        selectedFilters.clear()
        selectedValues.clear()

        // Search tag values collected from the form
        val validFormElementValues = mutableListOf<String>()

        // Elements are read in form order: menu lists by index, then sub tag checkboxes. Any
        // element whose tag is neither a menu index nor a group checkbox id reaches the continue
        // below without adding anything.
        for (it in formBuilder.elements) {

            if (it.tag > -1 && it.U() && it.valueAsString.length > 0) {

                // 1st. check the value is inside the formElementItems
                val v = formElementItems[it.tag]
                // if the value is null, most likely it is the children of the form element
                if (v == null) {
                    // 2nd. search the sub filter groups
                    for (group in subFilterGroups) {
                        Log.i(logTag, "it.value - ${group.first.first}  searchSubTag - ${checkBoxIdOffset}")
                        // The checkbox value is comma-separated keys such as "c1,c2". Only keys
                        // that are children of this group's FilterItem are kept, each added under
                        // searchTags.
                        if (it.tag == group.first.first + checkBoxIdOffset) {
                            val values = it.valueAsString.split(",").toMutableList()
                            val children = group.first.second.children
                            children?.forEach { child ->
                                if (values.contains(child.key)) {
                                    validFormElementValues.add(child.key.toString())
                                    this.selectedFilters.add(Pair(FormTag.searchTags.value, child))
                                }
                            }
                        }
                    }
                    continue
                }

                // For range menus, the custom option reads the range element; any other option is
                // stored like a plain menu.
                if (v.key == FormTag.yearRange.value || v.key == FormTag.areaRange.value) {
                    Log.i(logTag, "it.value - ${it.tag}  value - ${it.valueAsString}")
                    if (it.valueAsString == "custom") {
                        val rangeId = elementIdByKey[v.key]
                        if (rangeId != null) {
                            val rangeElement =
                                formBuilder.getFormElement(rangeId) as FormCustomRangeEditTextElement

                            // The range element's value is split on commas; the cases below depend
                            // on how many parts there are and whether they are empty.
                            val strings = rangeElement.valueAsString
                            try {
                                if (strings != "") {
                                    val editTexts = strings.split(",").toMutableList()

                                    // Worked cases: "200,500" is kept with key custom and the raw
                                    // string. "500,200" sets the invalid-range error and result
                                    // false. "200," or ",500" has an empty part and is kept
                                    // without a number check. "abc,5" throws in toInt and is
                                    // reported by the catch.
                                    if (editTexts.size == 2) {
                                        if (editTexts[0].isNotEmpty() &&  editTexts[1].isNotEmpty()) {
                                            // toInt throws on non-numbers or on overflow. The
                                            // catch below then marks the range as invalid.
                                            if (editTexts[0].toInt() > editTexts[1].toInt()) {
                                                if (editTexts[0].isEmpty() && editTexts[1].isNotEmpty()
                                                    || editTexts[0].isNotEmpty() && editTexts[1].isEmpty()
                                                ) {
                                                    rangeElement.formError =
                                                        context?.getString(
                                                            R.string.common_invalid_range
                                                        )
                                                    result = false

                                                } else if (editTexts[0].toInt() > editTexts[1].toInt()) {
                                                    rangeElement.formError =
                                                        context?.getString(
                                                            R.string.common_invalid_range
                                                        )
                                                    result = false

                                                } else {
                                                    if (editTexts[0].toInt() < 10 || editTexts[1].toInt() < 10) {
                                                        rangeElement.formError =
                                                            context?.getString(
                                                                R.string.form_invalid_smaller,
                                                                "10"
                                                            )
                                                        result = false

                                                    } else {
                                                        rangeElement.formError = null
                                                        this.selectedFilters.add(
                                                            Pair(
                                                                v.key,
                                                                FilterItem(
                                                                    "custom",
                                                                    strings
                                                                )
                                                            )
                                                        )
                                                        this.selectedValues.add(
                                                            Pair(
                                                                v.key,
                                                                strings
                                                            )
                                                        )

                                                    }
                                                }
                                            } else {
                                                // Both parts parse and min is not above max, e.g.
                                                // "200,500", so the error is cleared and both lists
                                                // get the raw string.
                                                rangeElement.formError = null
                                                this.selectedFilters.add(
                                                    Pair(
                                                        v.key,
                                                        FilterItem(
                                                            "custom",
                                                            strings
                                                        )
                                                    )
                                                )
                                                this.selectedValues.add(
                                                    Pair(
                                                        v.key,
                                                        strings
                                                    )
                                                )
                                            }
                                        } else {
                                            // One side is empty, e.g. "200," or ",500"; the string
                                            // is kept as typed without parsing.
                                            rangeElement.formError = null
                                            this.selectedFilters.add(
                                                Pair(
                                                    v.key,
                                                    FilterItem(
                                                        "custom",
                                                        strings
                                                    )
                                                )
                                            )
                                            this.selectedValues.add(
                                                Pair(
                                                    v.key,
                                                    strings
                                                )
                                            )

                                        }
                                    } else if (editTexts.size == 1) {
                                        // A value with no comma, e.g. "200", is kept as typed.
                                        // Three or more parts add nothing and set no error.
                                        rangeElement.formError = null
                                        this.selectedFilters.add(
                                            Pair(
                                                v.key,
                                                FilterItem(
                                                    "custom",
                                                    strings
                                                )
                                            )
                                        )
                                        this.selectedValues.add(
                                            Pair(
                                                v.key,
                                                strings
                                            )
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                // A failed toInt lands here: the element shows the invalid-range
                                // message, and the range is stored in neither list.
                                Log.e(logTag, e.message ?: "")
                                rangeElement.formError =
                                    context?.getString(
                                        R.string.common_invalid_range
                                    )
                                result = false
                            }
                        }
                    } else {

                        if (it.valueAsString.length > 0)  {
                            if (it.valueAsString.contains(",")) {

                                val localValue = it.valueAsString.split(",").toMutableList()
                                localValue.forEach { value ->
                                    selectMatchingOption(menuIndex = v.key, value = value)
                                }
                                this.selectedValues.add(Pair(v.key, it.valueAsString))
                            } else {
                                selectMatchingOption(menuIndex = v.key, value = it.valueAsString)
                                this.selectedValues.add(Pair(v.key, it.valueAsString))
                            }
                        }
                    }
                    continue
                } else if (v.key == FormTag.searchTags.value) {
                    // searchTags values are not written to selectedValues here; they join the sub
                    // group keys and are stored as one combined pair after the loop.
                    val values = it.valueAsString.split(",").toMutableList()
                    values.forEach{ value ->
                        selectMatchingOption(menuIndex = v.key, value = value)
                    }
                    validFormElementValues.addAll(values)
                    continue
                }
                // Plain menus: each key adds its FilterItem through selectMatchingOption, and the
                // raw value is stored once, e.g. "p1,p3" adds two filter pairs and one value pair.
                if (it.valueAsString.contains(",")) {

                    val localValue = it.valueAsString.split(",").toMutableList()
                    localValue.forEach { value ->
                        selectMatchingOption(menuIndex = v.key, value = value)
                    }
                    this.selectedValues.add(Pair(v.key, it.valueAsString))
                } else {
                    selectMatchingOption(menuIndex = v.key, value = it.valueAsString)
                    this.selectedValues.add(Pair(v.key, it.valueAsString))
                }
            }
        }

        // Example: searchTags "t1" and a sub group giving "c1,c2" become one pair (searchTags,
        // "t1,c1,c2"), in element order. If the first collected entry is empty, no combined pair
        // is added.
        if (validFormElementValues.size > 0) {
            if (validFormElementValues[0].length > 0) {
                this.selectedValues.add(
                    Pair(
                        FormTag.searchTags.value,
                        validFormElementValues.joinToString(",")
                    )
                )
            }
        }

        // areaBuildSales is only kept together with areaRange
        val hasAreaRangeTags = this.selectedValues.any { it.first == FormTag.areaRange.value  }
        // The test reads selectedValues, so an areaRange that produced no entry above, such as a
        // rejected custom range, also removes areaBuildSales from both lists.
        if (hasAreaRangeTags == false) {
            this.selectedValues.removeIf { it.first == FormTag.areaBuildSales.value  }
            this.selectedFilters.removeIf { it.first == FormTag.areaBuildSales.value  }
        }


        Log.i(logTag, this.selectedValues.size.toString())
        Log.i(logTag, this.selectedFilters.size.toString())
        return result
    }


    private fun onCancelClicked() {
        delegate?.didCancelMorePopup()
    }

    /**
     * Call after createPopupView, since getFormElement needs the current formBuilder. Sets the
     * given window, which may be null, on every range element recorded in elementIdByKey.
     */
    fun attachPopupWindow(popupWindow: PopupWindow?) {
        // attach popup to all custom range elements
        this.elementIdByKey.forEach { (key, value) ->
            attachPopupToRange(popupWindow, key, value)
        }
    }

    private fun attachPopupToRange(popupWindow: PopupWindow?, key: String, rangeId: Int) {
        ((formBuilder.getFormElement(rangeId) as FormCustomRangeEditTextElement)).popupWindow = popupWindow
    }


}
