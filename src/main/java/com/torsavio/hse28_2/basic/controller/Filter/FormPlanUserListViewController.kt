/*
 * Shows a three-level cascading picker form (plan, post-property user, contact) and reports the
 * picked keys to a delegate. onCreate decodes a JSON list of FilterItem trees and a JSON map of
 * earlier selections, taken from saved state or from the arguments. onViewCreated wires the
 * toolbar and back handling, converts the trees into CategoryItem options and then calls
 * setupForm. Each picker's listener fills the next picker's options from the chosen option's
 * subCategories. selectedPlans is shared by all three listeners: while it holds entries, automatic
 * preselection is skipped and entries are removed instead. confirmSelection joins the non-empty
 * keys and pops the fragment.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.form2.BasicFormSection
import app.form2.DialogPickerElement
import app.form2.EmailFormSection
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.swipe.ActionRunner
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form

class FormPlanUserListViewController: ErrorHandlingFragment() {

    /**
     * Besides logging, this value is compared with the fragment's own tag in the back-stack
     * listener, so the pop action is re-bound only if the fragment was added with exactly this
     * tag.
     */
    val logTag: String = "FormPlanUserListVC"

    companion object {
        /**
         * A null argument is left out of the bundle, so the later getString returns null and the
         * matching decoded value stays null or empty.
         */
        @JvmStatic
        fun newInstance(
            planContacts: String?, selected: String?
        ) = FormPlanUserListViewController().apply {
            arguments = Bundle().apply {
                if(planContacts!=null) this.putString("planContacts", planContacts)
                if(selected!=null) this.putString("selected", selected)
            }
        }
    }

    /**
     * The raw JSON strings are kept so onSaveInstanceState can write them back unchanged; picker
     * choices made on screen are not saved, only these inputs.
     */
    private var planContactsJson: String? = null
    private var selectedJson: String? = null

    private var recyclerView: RecyclerView?= null
    private var loadingView: FrameLayout?= null

    /**
     * Built lazily on first use, which is the decoding in onCreate.
     */
    private val gson: Gson by lazy { createGson() }




    private var form: FormBuilder?= null
    /**
     * Each picker's form tag is its ordinal (PLAN 0, POSTPROPERTYUSER 1, CONTACT 2). setupForm,
     * confirmSelection and the listeners all look elements up by these ordinals, so reordering the
     * entries changes every lookup.
     */
    enum class FormTag(val value: String) {
        PLAN("PLAN"),
        POSTPROPERTYUSER("POSTPROPERTYUSER"),
        CONTACT("CONTACT")

    }

    private var planContactList: List<FilterItem>? = null
    private val plansOptionsItems: MutableList<CategoryItem> = mutableListOf<CategoryItem>()

    /**
     * Only the "plans" entry is read. Any other key in the decoded map is ignored.
     */
    private var selectedMap: Map<String, List<FilterItem>> = mutableMapOf<String, List<FilterItem>>()

    /**
     * A mutable copy of the saved "plans" list. buildModelTree uses it to mark options as clicked,
     * and the picker listeners remove entries as the user changes pickers.
     */
    private var selectedPlans: MutableList<FilterItem> = mutableListOf<FilterItem>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system back press runs the same pop action as the toolbar back button, so both
        // remove the back-stack listener before popping.
        activity?.onBackPressedDispatcher?.let {
            it.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createPopAction()()
                }

            })
        }
        // Saved state takes priority over the arguments, so a recreated fragment decodes the same
        // JSON it was first given.
        if(savedInstanceState != null) {
            planContactsJson = savedInstanceState?.getString("planContacts")
            selectedJson = savedInstanceState?.getString("selected")
        }
        else {
            planContactsJson = arguments?.getString("planContacts")
            selectedJson = arguments?.getString("selected")
        }
        // Gson returns null for null JSON, leaving the list null; the map falls back to empty.
        planContactList = gson.fromJson<List<FilterItem>>(
            planContactsJson,
            object : TypeToken<List<FilterItem>>() {}.type
        )
        // A null or JSON-null selection string decodes to null and becomes an empty map.
        selectedMap = gson.fromJson<Map<String, List<FilterItem>>>(
            selectedJson,
            object : TypeToken<Map<String, List<FilterItem>>>() {}.type
        ) ?: mutableMapOf()

        // If there is no "plans" entry, selectedPlans stays empty, and the pickers then preselect
        // options automatically.
        selectedMap["plans"]?.let {
            selectedPlans = it.toMutableList()
        }
        Log.i(logTag, "selected:${selectedMap}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_form_plan_user_list_view_controller, container, false)
    }

    override fun onDestroyView() {
        // The listener is registered on the parent FragmentManager, which outlives this view, so
        // it is detached here to stop callbacks after the view is gone.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }
    /**
     * References are dropped so the fragment holds no views, form or listener once destroyed;
     * selectedJson and selectedMap are kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        planContactList = null
        planContactsJson = null
        plansOptionsItems.clear()
        recyclerView = null
        loadingView = null
        form = null
        backStackListener = null
        backButtonLayout = null
        titleView = null
        submitView = null
    }

    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        planContactsJson?.let { outState.putString("planContacts", it) }
        selectedJson?.let { outState.putString("selected", it) }
    }


    private var delegate: FormPlanUserListViewControllerDelegate? = null

    fun setDelegate(delegate: FormPlanUserListViewControllerDelegate?) {
        this.delegate = delegate
    }

    private fun createGson(): Gson {
        return Gson()
    }

    /**
     * Returns a new closure on each call. Removing the back-stack listener first means the
     * back-stack change caused by this pop is not handled by it. The isAdded checks make a late
     * invocation after detachment do nothing.
     */
    private fun createPopAction(): () -> Unit {
        return {
            if(isAdded) {
                backStackListener?.let {
                    if(isAdded) {
                        parentFragmentManager.removeOnBackStackChangedListener(it)
                    }
                }
                parentFragmentManager.popBackStack()
            }
        }
    }

    private var backButtonLayout: RelativeLayout?= null
    private var titleView: TextView?= null
    private var submitView: TextView?= null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the pop action through ActionRunner as soon as the view exists.
        ActionRunner().bind(createPopAction())

        // On each back-stack change, the first fragment not tagged "com.bumptech.glide.manager"
        // (Glide's request-manager fragment) is treated as the top one. If it carries this
        // fragment's tag, the pop action is bound again.
        this.backStackListener = FragmentManager.OnBackStackChangedListener {
            if(isAdded) {
                parentFragmentManager.fragments.forEachIndexed { index, fragment ->
                    Log.i(logTag,"$logTag addOnBackStackChangedListener fragment:${fragment.tag}")
                }
                Log.i(logTag,"$logTag addOnBackStackChangedListener - still here")
                val first =
                    parentFragmentManager.fragments.filter { it.tag != "com.bumptech.glide.manager" }
                        .first()
                if (first.tag == logTag) {

                    ActionRunner().bind(createPopAction())

                }
            }
        }
        if(isAdded) {
            // The listener was assigned just above, so the non-null assertion holds here.
            parentFragmentManager.addOnBackStackChangedListener(this.backStackListener!!)
        }
        Log.i(logTag,"planContacts:${planContactList?.size}")
        titleView = requireView().findViewById(R.id.tv_tool_bar_title)
        backButtonLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        submitView = requireView().findViewById(R.id.tv_tool_bar_submit)
        submitView?.text = getString(R.string.common_confirm)
        submitView?.visibility = View.VISIBLE
        titleView?.text = getString(R.string.property_owner_menu_plans)

        // The toolbar back button and the system back press share one pop path.
        backButtonLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction()()
            }
        })

        // The toolbar confirm and the form's confirm button both call confirmSelection.
        submitView?.setOnClickListener(object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                confirmSelection()
            }
        })

        recyclerView = requireView().findViewById(R.id.rv_pla_user_form)
        loadingView = requireView().findViewById(R.id.fl_loading)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())

        recyclerView?.let {
            // Any vertical scroll clears focus and hides the keyboard. Calls with dy == 0, such as
            // horizontal-only scrolls, are ignored.
            it.addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if(dy != 0) {
                        requireView().findViewById<View>(android.R.id.content).rootView.clearFocus()
                        hideKeyboardForFragment()
                    }
                }
            })
        }
        // Both the launch and the withContext use the main dispatcher, so the tree building runs
        // on the main thread before setupForm. The list is cleared first so a recreated view does
        // not append a second copy of the options.
        CoroutineScope(Dispatchers.Main).launch {
            plansOptionsItems.clear()
            planContactList?.forEach {
                plansOptionsItems.add(buildModelTree(it))
            }
            withContext(Dispatchers.Main) {
                Log.i(logTag, "plansOptionsItems:${plansOptionsItems.size}")
                setupForm()
            }
        }
    }

    /**
     * Elements are added in display order: header, plan, post-property user, contact, header, then
     * the button. Renderers are attached only when the fragment still has a context.
     */
    private fun setupForm() {
        this.recyclerView?.let {
            form = form(
                it,
                object: OnFormElementValueChangedListener {
                    // This form-wide listener only logs. The cascade between pickers runs through
                    // each picker's own listener list set up in the build methods.
                    override fun onValueChanged(formElement: BaseFormElement<*>) {
                        Log.i(logTag, "PLAN: ")
                    }

                },
                true
            ) {
                    requiredHeader {
                        disableRequiredHeader(this)
                    }

                    cusPickerDropDown(FormTag.PLAN.ordinal) {
                        buildPlanPicker(this@form, this)

                    }
                    cusPickerDropDown(FormTag.POSTPROPERTYUSER.ordinal) {

                        buildPostPropertyUserPicker(this@form, this)

                    }
                    cusPickerDropDown(FormTag.CONTACT.ordinal) {

                        buildContactPicker(this)

                    }
                    requiredHeader {
                        disableContactRequiredHeader(this)
                    }

                    button {
                        buildConfirmButton(this)
                    }




                }
            val ctx = context
            ctx?.let {
                form?.addRenderer(BasicFormSection(form!!, null).viewRenderer())

                form?.addRenderer(DialogPickerElement(it, form!!, null).viewRenderer())
                form?.addRenderer(EmailFormSection(it, form!!, null).viewRenderer())

            }
        }
    }


    /**
     * Reads S() from each of the three pickers and keeps only non-empty keys; a plan key equal to
     * "plans" is also dropped. For example, keys "p1", "" and "c3" send "p1,c3", and no usable key
     * sends "". The fragment is popped afterwards in every case.
     */
    private fun confirmSelection(): Boolean{
        val selections: MutableList<CharSequence> = mutableListOf<CharSequence>()

        // The cast assumes the elements at these tags are the SingleSelectFormItem pickers created
        // in setupForm.
        var plansKey = form?.getFormElement<BaseFormElement<*>>(FormTag.PLAN.ordinal)?.let {
            it as SingleSelectFormItem
            it.S()
        }
        var postPropertyUserKey =
            form?.getFormElement<BaseFormElement<*>>(FormTag.POSTPROPERTYUSER.ordinal)?.let {
                it as SingleSelectFormItem
                it.S()
            }

        var contactKey = form?.getFormElement<BaseFormElement<*>>(FormTag.CONTACT.ordinal)?.let {
            it as SingleSelectFormItem
            it.S()
        }

        // Elvis binds tighter than >, so this reads (length ?: 0) > 0.
        if (plansKey != "plans" && plansKey != null &&
            plansKey?.length ?: 0 > 0) {
            selections += plansKey
        }
        if (postPropertyUserKey != null &&
            postPropertyUserKey?.length ?: 0 > 0) {
            selections += postPropertyUserKey
        }
        if (contactKey != null &&
            contactKey?.length ?: 0 > 0) {
            selections += contactKey
        }

        when(selections.size) {
            0 -> delegate?.didPlanSelected("")
            else -> {
                delegate?.didPlanSelected(selections.joinToString(","))
            }
        }

        createPopAction()()

        return true
    }


    // MARK: - Plan Flow

    private fun buildModelTree(item: FilterItem?): CategoryItem {
        // Recursively mirrors a FilterItem tree as CategoryItems. A node is marked clicked when
        // any saved plan matches both its key and its value. For example, saved {key "a", value
        // "A"} marks node ("a","A") but not ("a","B").
        val rt: CategoryItem = selectedPlans.filter { it.key == item?.key && it.value == item?.value }.let { selectedItems ->

            CategoryItem(
                id = item?.key,
                name = item?.value,
                click = selectedItems.size > 0,
                subCat = mutableListOf()
            )

        }
        // subCat was created as a mutable list just above, so the safe cast succeeds and children
        // are appended in their original order.
        item?.children?.forEach {
            (rt.subCat as? MutableList<CategoryItem>)?.add(this.buildModelTree(it))
        }
        return rt
    }

    private fun FormPlanUserListViewController.buildPlanPicker(
        b: FormBuilder,
        q: SingleSelectFormItem,

        ) {

        q.z0(
            getString(R.string.property_owner_menu_plans))
        // The picker shares the same list instance that the coroutine in onViewCreated filled.
        q.options = plansOptionsItems
        // The search box turns on only above 20 options: 21 options enable it, 20 do not.
        q.searchable = when (plansOptionsItems.size > 20) {
            true -> {
                true
            }

            else -> {
                false
            }
        }
        if(selectedPlans.isEmpty()) {
            // Applies only when no saved plans exist. With exactly two options the second is
            // preselected, otherwise the first; an empty option list leaves the key unset.
            q.selectedKey =  when (plansOptionsItems.size == 2) {
                true -> plansOptionsItems[1].id
                else -> plansOptionsItems.firstOrNull()?.id
            }
        }

        q.e0(false)

        q.G0(true)
        // f is the picked value. With no saved plans, both downstream pickers receive G0(false)
        // and b() and this picker's filter is reset. With saved plans, matching saved entries are
        // removed instead.
        q.T().add { f, e ->
            Log.i(logTag,"PLAN: $f")

            when (selectedPlans.isEmpty()) {
                true -> {
                    val element = b.getFormElement(FormTag.POSTPROPERTYUSER.ordinal) as SingleSelectFormItem
                    element.G0(false)
                    element?.b()
                    val contactElement = b.getFormElement(FormTag.CONTACT.ordinal) as SingleSelectFormItem
                    contactElement.G0(false)
                    contactElement?.b()
                    q.resetFilter()
                } else -> {
                    // Remove the saved selections whose key matches the first clickable option
                    selectedPlans.removeIf { selected ->
                        selected.key == q.options.firstOrNull { it.isClickable }?.id
                    }

                }
            }

            // The first option whose id equals the picked value wins.
            val selectedCategory = q.options.firstOrNull {
                // A null pick matches no option, so the downstream picker is left untouched.
                f != null && it.id == f.toString()
            }
            // The chosen plan's subCategories become the post-property-user options, and that
            // picker's G0 receives whether there is more than one of them.
            if(selectedCategory != null) {
                val element = b.getFormElement(FormTag.POSTPROPERTYUSER.ordinal) as SingleSelectFormItem
                element.G0(selectedCategory?.subCategories?.size ?: 0 > 1)

                element.options = selectedCategory?.subCategories?.toMutableList() ?: mutableListOf()
                element.searchable = when (selectedCategory?.subCategories?.size ?: 0 > 20) {
                    true -> {
                        true
                    }

                    else -> {
                        false
                    }
                }
                // Preselection follows the saved-plans rule again. With exactly two subcategories
                // the second is picked, with more than two the first, and with zero or one nothing
                // is set. For example, three subcategories select index 0. This differs from the
                // plan picker, which preselects a single option.
                if(selectedPlans.isEmpty()) {
                    when(selectedCategory?.subCategories?.size ?: 0 == 2) {
                        true -> {
                            element.selectedKey = selectedCategory?.subCategories?.get(1)?.id
                        }
                        else -> {
                            if (selectedCategory?.subCategories?.size ?: 0 > 1) {
                                element.selectedKey = selectedCategory?.subCategories?.get(0)?.id
                            }
                        }
                    }
                }
            }
        }
    }
    // MARK: - Post Property User Flow

    private fun FormPlanUserListViewController.buildPostPropertyUserPicker(
        b: FormBuilder,
        q: SingleSelectFormItem,
        ) {
        // Colons are stripped from the label, so "Owner:" would show as "Owner".
        q.z0(
            getString(
                R.string.property_owner_name
            ).replace(":", "")
            )
        q.e0(true)
        q.searchable = true
        q.G0(true)
        // Same cascade as the plan picker, one level down. Only CONTACT is touched and refilled
        // from the chosen user's subCategories, with the same 20-item search and two-item
        // preselection thresholds.
        q.T().add { f, e ->
            Log.i(logTag,"POSTPROPERTYUSER: $f")

            when (selectedPlans.isEmpty()) {
                true -> {
                    val contactElement = b.getFormElement(FormTag.CONTACT.ordinal) as SingleSelectFormItem
                    contactElement.G0(false)
                    contactElement?.b()
                    q.resetFilter()
                } else -> {
                    // Remove the saved selections whose key matches the first clickable option
                    selectedPlans.removeIf { selected ->
                        selected.key == q.options.firstOrNull { it.isClickable }?.id
                    }

                }
            }

            val selectedCategory = q.options.firstOrNull {
                f != null && it.id == f.toString()
            }

            if(selectedCategory != null) {
                val element = b.getFormElement(FormTag.CONTACT.ordinal) as SingleSelectFormItem
                element.G0(selectedCategory?.subCategories?.size ?: 0 > 1)

                element.options = selectedCategory?.subCategories?.toMutableList() ?: mutableListOf()
                element.searchable = when (selectedCategory?.subCategories?.size ?: 0 > 20) {
                    true -> {
                        true
                    }

                    else -> {
                        false
                    }
                }
                if(selectedPlans.isEmpty()) {
                    when(selectedCategory?.subCategories?.size ?: 0 == 2) {
                        true -> {
                            element.selectedKey = selectedCategory?.subCategories?.get(1)?.id
                        }
                        else -> {
                            if (selectedCategory?.subCategories?.size ?: 0 > 1) {
                                element.selectedKey = selectedCategory?.subCategories?.get(0)?.id
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * The contact picker is the last level. Its listener only trims saved selections and logs, and
     * its value is read later by confirmSelection.
     */
    private fun FormPlanUserListViewController.buildContactPicker(
        q: SingleSelectFormItem,
        ) {
        q.z0(getString(R.string.property_list_contact))
        q.e0(true)
        q.G0(true)
        q.T().add { f, e ->
            if (selectedPlans.isNotEmpty()) {
                // Remove the saved selections whose key matches the first clickable option
                selectedPlans.removeIf { selected ->
                    selected.key == q.options.firstOrNull { it.isClickable }?.id
                }
            }
            Log.i(logTag,"CONTACT: $f")
        }
    }



    private  fun disableRequiredHeader(k: TextViewFormField) {
        k.e0( false)
    }

    private fun disableContactRequiredHeader(k: TextViewFormField) {
        k.e0(false)
    }

    /**
     * requireContext is used to resolve the colors, so this must run while the fragment is
     * attached, which holds inside setupForm.
     */
    private fun buildConfirmButton(
        e: FormButtonElement,
        ) {
        e.E0(getString(R.string.common_confirm))
        e.F0(
            ContextCompat.getColor(requireContext(), R.color.color_white)
        )
        e.Y(
            ContextCompat.getColor(requireContext(), R.color.color_hse28green)
        )
        e.e0(false)
        // A tap on the form button runs the same confirmation as the toolbar confirm, including
        // the pop.
        e.T().add { f, e ->
            confirmSelection()
        }
    }


}
