/*
 * Shows a plan's contacts as a list the user can reorder by dragging, with a checkbox per row to
 * hide a contact, then submits the new order and hidden flags for the plan. onViewCreated binds
 * the views and asks the data model for the plan. didRequestData turns each plan contract into an
 * AgentContact row and installs a ContactAdapter. The adapter's dataSet is the one shared list
 * that the search popup, the reset action and the submit JSON all read. Load, submit and error
 * results come back through the delegate callbacks, and the search popup reports its picks through
 * didSelectFilter.
 */
package com.torsavio.hse28_2.member.property.viewController

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.mobstat.StatService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnListScrollListener
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanContactPositionFormDataModel
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanContactPositionFormDataModelDelegate

import app.plan.PlanInfo
import app.search.AppNavigation
import reporting.ErrorReporter
import hk.com.squarefoot.app.R
import prefs.AppPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmStatic

/**
 * Acts as delegate for the data model, which reports load, submit and error results, and for the
 * search popup, which reports selection and manual input.
 */
class MemberPropertyPlanContactPositionFormViewController : ErrorHandlingFragment(), MemberPropertyPlanContactPositionFormDataModelDelegate, AutoTextPopup_ViewControllerDelegate {
    // Actions
    private fun createPopAction(): () -> Unit = {
        if (isAdded) {
            // The pop action is returned as a closure so dialogs and the back callback can run it
            // later. The isAdded check stops it from touching the fragment manager after detach,
            // and the keyboard and popup are closed first so neither outlives the screen.
            hideKeyboardForFragment()
            popupController.dismissPopup()
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Confirm action for the reset dialog. It rebuilds the rows from the cached planInfo without a
     * new request, so any drags and checkbox changes made since loading are dropped.
     */
    private fun createResetAction(): () -> Unit = {
        if (isAdded) {
            // Setting empty text fires the search TextWatcher, whose blank-text branch empties
            // filteredResults and dismisses the popup.
            searchField?.setText("")
            // Rebuild the adapter from the loaded plan
            CoroutineScope(Dispatchers.Main).launch {
                loadingView?.visibility = View.VISIBLE
                // If the plan has not loaded yet, the current adapter is kept and only the loading
                // overlay is toggled.
                if (planInfo != null) {
                    val list: MutableList<AgentContact> = mutableListOf()
                    val planContracts = planInfo?.planContracts
                    if (planContracts != null) {
                        for (pc in planContracts) {
                            val contactId = pc.contactId
                            val avatarUrl = pc.contactAvatarPic?.thumbnail?.url
                            // Only the exact string "1" marks a contact hidden; null or any other
                            // value gives a visible row.
                            val hidden = pc.contactPlanpageHidden == "1"
                            list.add(
                                AgentContact(
                                    agentContactId = contactId,
                                    agentContactAvatarPic = avatarUrl,
                                    name = pc.contactName,
                                    nameEng = pc.contactNameEng,
                                    personalNum = pc.contactAgencyPersonalNumber,
                                    phone1 = pc.contactPhone1,
                                    phone2 = pc.contactPhone2,
                                    agentContactHidden = hidden,
                                    contactAvatar = pc.contactAvatar
                                )
                            )
                        }
                    }
                    // A fresh adapter replaces the old one, so rows go back to the plan's original
                    // contract order and order values are reassigned on the next bind.
                    contactList?.adapter = ContactAdapter(list)
                }
                // The coroutine already runs on Dispatchers.Main, so this does not change threads;
                // it just hides the overlay after the adapter is set.
                withContext(Dispatchers.Main) {
                    loadingView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds a closure that navigates to the given destination inside
     * plan_info_fragment_container. didFailWithError uses it as the retry action when an error
     * carries a redirect.
     */
    private fun redirectAction(redirectTo: AppNavigation): () -> Unit = {
        if (isAdded) {
            redirectTo.navigateToPage(
                R.id.plan_info_fragment_container,
                parentFragmentManager,
                fragment = this@MemberPropertyPlanContactPositionFormViewController
            )
        }
    }

    /**
     * One list row. order is rewritten from the bound position and from the drop position.
     * agentContactHidden is changed by the row checkbox. isShine is a one-shot flag that the next
     * bind consumes.
     */
    data class AgentContact(
        var order: Int? = 0,
        val agentContactId: String? = null,
        val agentContactAvatarPic: String? = null,
        val name: String? = null,
        val nameEng: String? = null,
        var personalNum: String? = null,
        var phone1: String? = null,
        var phone2: String? = null,
        var contactAvatar: String? = null,
        var agentContactHidden: Boolean = false,
        var isShine: Boolean = false
    ) {
        /**
         * Returns an empty string instead of null when the contact has no name.
         */
        override fun toString(): String {
            return name ?: ""
        }
    }

    enum class GENDER {WOMAN, MAN, CUSTOM}

    // Contact Adapter
    inner class ContactAdapter(dataSet: List<AgentContact>): DragDropSwipeAdapter<AgentContact, ContactAdapter.ContactViewHolder>(dataSet) {

        /**
         * Wraps each inflated item layout in a holder, so the view lookups happen once per holder
         * rather than on every bind.
         */
        override fun getViewHolder(itemLayout: View): ContactViewHolder {
            return ContactViewHolder(itemLayout)
        }

        /**
         * Runs for each visible row and again after every notify call. Every view state is set in
         * both directions here, because holders are recycled between contacts.
         */
        override fun onBindViewHolder(
            item: AgentContact,
            viewHolder: ContactViewHolder,
            position: Int
        ) {
            // Fill the contact's text views.
            viewHolder.nameView.text = item.name
            // The leading space separates the English name from the Chinese name in the same row;
            // a null English name shows as a lone space.
            viewHolder.nameEngView.text = " " + (item.nameEng ?: "")

            // A null personalNum sets null text, which leaves the view empty.
            viewHolder.personalNumView.text = item.personalNum?.substringBetween()

            val resources = this@MemberPropertyPlanContactPositionFormViewController.resources

            // The first phone is always shown through the phone template, while the second is
            // shown only when present.
            var phone1 = item.phone1
            viewHolder.phone1View.text = resources.getString(R.string.property_detail_contact_phone, phone1?.substringBetween())
            // A null second phone becomes "" and hides the view. VISIBLE must be set in the other
            // branch, because a recycled holder may have been hidden for an earlier contact.
            var phone2 = item.phone2?:""
            if (phone2.length > 0) {
                viewHolder.phone2View.visibility = View.VISIBLE
                viewHolder.phone2View.text = resources.getString(R.string.property_detail_contact_phone, phone2.substringBetween())
            } else {
                viewHolder.phone2View.visibility = View.GONE
            }


            // The avatar source is a drawable resource id when contactAvatar is exactly "WOMAN" or
            // "MAN". Otherwise it is the result of getImageUrlWithCookies for the picture URL, or
            // null when there is no picture.
            val context: Context = viewHolder.avatarImage.getContext()

            // Gender placeholders take precedence over the uploaded avatar
            val avatarSource: Any? = if (item.contactAvatar == "WOMAN") {
                R.drawable.agent_female_resize
            } else if (item.contactAvatar == "MAN") {
                R.drawable.agent_male_resize
            } else {
                item.agentContactAvatarPic?.let { agentAvatarPic ->
                    getImageUrlWithCookies(agentAvatarPic)
                }
            }

            // If the load fails, or the source is null, Glide shows agent_male_resize. While
            // loading it shows image_loading_photo.
            Glide.with(context)
                .load(avatarSource)
                .apply(RequestOptions().centerCrop())
                .error(R.drawable.agent_male_resize)
                .placeholder(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(viewHolder.avatarImage)

            // Update order id on item.
            item.order = position

            // The checkbox is reset from the item on each bind. Its click listener is replaced
            // each time, so it only ever writes to the item now bound. An OnClickListener is used,
            // so setting isChecked here does not write back.
            viewHolder.hideCheckBox.isChecked = item.agentContactHidden
            viewHolder.hideCheckBox.setOnClickListener { view ->
                if (view is CheckBox) {
                    Log.i(logTag, "hide: ${view.isChecked}")
                    item.agentContactHidden = view.isChecked
                }
            }

            // Flash highlight for the item picked from the search popup
            if (item.isShine) {
                // The flag is cleared before posting, so later rebinds do not flash again. The row
                // turns light yellow at 300 ms and back to white at 800 ms, which gives a 500 ms
                // highlight.
                item.isShine = false

                Handler(Looper.getMainLooper()).postDelayed({
                    viewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(viewHolder.contentLayout.context, R.color.color_superSuperLightYellow))
                }, 300)

                Handler(Looper.getMainLooper()).postDelayed({
                    viewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(viewHolder.contentLayout.context, R.color.color_white))
                }, 800)
            }
        }

        /**
         * Only the drag handle starts a drag, so touches elsewhere in the row, such as on the
         * checkbox, behave normally.
         */
        override fun getViewToTouchToStartDraggingItem(
            item: AgentContact,
            viewHolder: ContactViewHolder,
            position: Int
        ): View {
            // Only the drag handle starts a drag.
            return viewHolder.dragHandle
        }

        /**
         * Rebinding every row after a drop makes onBindViewHolder rewrite each item's order from
         * its new position.
         */
        override fun onDragFinished(item: AgentContact, viewHolder: ContactViewHolder) {
            super.onDragFinished(item, viewHolder)
            notifyDataSetChanged()
        }

        /**
         * Holds the views of one contact row.
         */
        inner class ContactViewHolder(itemView: View) : DragDropSwipeAdapter.ViewHolder(itemView) {
            /**
             * Each view is looked up once when the holder is created and reused across binds.
             */
            val contentLayout: LinearLayout = itemView.findViewById(R.id.ll_content)
            val avatarImage: ImageView = itemView.findViewById(R.id.iv_contact_avatar)

            val orderIdView: TextView = itemView.findViewById(R.id.tv_order_id)

            val nameView: TextView = itemView.findViewById(R.id.tv_contact_name)
            val nameEngView: TextView = itemView.findViewById(R.id.tv_contact_name_eng)
            val personalNumView: TextView = itemView.findViewById(R.id.tv_contact_agency_personal_number)
            val phone1View: TextView = itemView.findViewById(R.id.tv_contact_phone_1)
            val phone2View: TextView = itemView.findViewById(R.id.tv_contact_phone_2)
            val hideCheckBox: CheckBox = itemView.findViewById(R.id.cb_hide)

            val dragHandle: RelativeLayout = itemView.findViewById(R.id.rl_order_drag)
        }
    }

    companion object {
        /**
         * Stores planId under the "planId" key that onCreate reads back. Null is allowed and is
         * later sent to the load request as "".
         */
        @JvmStatic fun newInstance(planId: String?): MemberPropertyPlanContactPositionFormViewController {
            val fragment = MemberPropertyPlanContactPositionFormViewController()
            val args = Bundle()
            args.putString("planId", planId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Used both as the log tag and as the Baidu page name. onPageStart and onPageEnd must use the
     * same name for a page to pair up.
     */
    val logTag: String = "MemberPropertyPlanContactPositionFormVC"

    /**
     * The last error message and code, stored by didFailWithError.
     */
    private var _errorMessage: String? = null
    private var _errorCode: String? = null

    /**
     * Used only for the load request; submit takes the id from the loaded planInfo instead.
     */
    private var planId: String? = null
    /**
     * Cached result of the load, and the source of both the initial rows and the reset rows.
     */
    private var planInfo: PlanInfo? = null

    // Views
    private var toolBarTitle: TextView? = null
    private var toolBarBack: RelativeLayout? = null
    private var toolBarCancel: TextView? = null

    private var loadingView: RelativeLayout? = null

    private var submitButton: TextView? = null
    private var resetButton: TextView? = null

    /**
     * Its adapter's dataSet, in its current order, is what search indexes into and what submit
     * serialises.
     */
    private var contactList: DragDropSwipeRecyclerView? = null

    // Auto Popup Select Item
    private var searchField: EditText? = null
    /**
     * Kept in a field so the same watcher instance is the one attached to searchField.
     */
    private var searchWatcher: TextWatcher? = null
    /**
     * The last result list shown in the popup. The touch listener reuses it to show the popup
     * again. It is empty after the text is cleared, and holds a single empty-id placeholder when
     * nothing matched.
     */
    private var filteredResults: List<FilterItem>? = null

    /**
     * Created on first access; onViewCreated then sets its delegate.
     */
    private val popupController: AutoTextPopupController by lazy {
        AutoTextPopupController(this)
    }

    /**
     * Lazy because requireContext only works once the fragment is attached; it is first used in
     * onViewCreated.
     */
    private val dataModel: MemberPropertyPlanContactPositionFormDataModel by lazy {
        MemberPropertyPlanContactPositionFormDataModel(
            requireContext()
        )
    }

    // On item drag listener.
    private val onItemDragListener = object : OnItemDragListener<AgentContact> {
        // Starting a drag clears focus and hides the keyboard, so the search keyboard does not
        // cover the list during the drag.
        override fun onItemDragged(previousPosition: Int, newPosition: Int, item: AgentContact) {
            Log.i("onItemDragListener", "item:${item.name} previousPosition:$previousPosition newPosition:$newPosition")

            requireView().clearFocus()
            hideKeyboardForFragment()
        }

        // Records the final position right away; onDragFinished then rebinds all rows so the other
        // items' orders follow.
        override fun onItemDropped(initialPosition: Int, finalPosition: Int, item: AgentContact) {
            item.order = finalPosition
            Log.i("onItemDragListener", "item:${item.name} initialPosition:$initialPosition finalPosition:$finalPosition")
        }
    }

    // Override Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        // Reads planId before the view exists, so it is ready for the request in onViewCreated.
        super.onCreate(savedInstanceState)

        // Get arguments if needed
        arguments?.let {
            planId = it.getString("planId")
        }
        // The callback is tied to this fragment's lifecycle and created enabled. System back
        // therefore runs the pop action while the screen is active, and it does so without the
        // discard dialog that the cancel button shows.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createPopAction().invoke()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_member_property_plan_contact_position_form_view_controller, container, false)

        // No state is set here; views are found and wired in bindViews from onViewCreated.
        return view
    }

    /**
     * Dismisses the popup so it does not stay attached to a destroyed view, then removes this
     * fragment by its container id.
     */
    override fun onDestroy() {
        // Release any resources
        popupController.dismissPopup()

        removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Baidu page tracking runs only when the "baiduAnalytics" preference is true (it defaults
        // to false). This ends the page started in onResume.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()

        // Report screen view when resuming
        logFragmentScreenView(this, "${logTag}_onResume")

        // Starts the Baidu page that onPause ends, under the same preference check.
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), logTag)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Report screen view
        logFragmentScreenView(this, logTag)

        // Views must be bound before requestData, so loadingView and contactList exist when
        // didRequestData arrives.
        bindViews()

        popupController.delegate = this

        dataModel.delegate = this
        // A missing planId is sent as an empty string.
        dataModel.requestData(planId?:"")
    }

    /**
     * Converts plan contracts into rows in the same way as the reset action, so the two mappings
     * must stay in step. A null planInfo keeps the current adapter, but the overlay is still
     * hidden.
     */
    override fun didRequestData(planInfo: PlanInfo?) {
        this.planInfo = planInfo

        if (planInfo != null) {
            val list: MutableList<AgentContact> = mutableListOf()
            val planContracts = this.planInfo?.planContracts
            if (planContracts != null) {
                for (pc in planContracts) {
                    val contactId = pc.contactId
                    val avatarUrl = pc.contactAvatarPic?.thumbnail?.url
                    val hidden = pc.contactPlanpageHidden == "1"

                    list.add(
                        AgentContact(
                            agentContactId = contactId,
                            agentContactAvatarPic = avatarUrl,
                            name = pc.contactName,
                            nameEng = pc.contactNameEng,
                            personalNum = pc.contactAgencyPersonalNumber,
                            phone1 = pc.contactPhone1,
                            phone2 = pc.contactPhone2,
                            agentContactHidden = hidden,
                            contactAvatar = pc.contactAvatar
                        )
                    )
                }
            }
            // With no contracts the adapter gets an empty list and the screen shows no rows.
            contactList?.adapter = ContactAdapter(list)
        }

        loadingView?.visibility = View.GONE
    }

    /**
     * The overlay is hidden even if the fragment has detached. Confirming the message dialog pops
     * the screen.
     */
    override fun didSubmitForm(msg: String) {
        loadingView?.visibility = View.GONE

        if (isAdded) {
            this@MemberPropertyPlanContactPositionFormViewController.showMessageDialog(
                context,
                null,
                msg,
                null,
                resources.getString(R.string.common_confirm),
                null,
                null,
                null,
                null,
                null,
                createPopAction()
            )
        }
    }


    /**
     * Ignored once detached. retryAction is replaced only when the error carries a redirect;
     * otherwise it keeps whatever value it already had.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: MemberPropertyPlanContactPositionFormDataModel.TAG?) {
        if (isAdded) {
            loadingView?.visibility = View.GONE
            // Set error message and show error alert
            this._errorMessage = errorMsg
            this._errorCode = errorCode

            redirectTo?.let { redirectTo ->
                val redirectAction: () -> Unit = redirectAction(redirectTo = redirectTo)
                retryAction = redirectAction
            }

            // Hands the message and code to showError from ErrorHandlingFragment.
            showError(errorMsg, errorCode)
        }
    }

    override fun didManualInput() {
    }

    // filter
    override fun didSelectFilter(seleted: String?) {
        // seleted is the FilterItem id, which filterContacts sets to the row index as a string. A
        // value that does not become a number skips the block.
        Log.i(logTag, "seleted: $seleted")
        try {
            hideKeyboardForFragment()
            seleted?.let { stringToIntOrNull(it) }?.toInt()?.let {idx ->
                contactList?.scrollToPosition(idx)

                // The item is flagged and its row is notified. The rebind this triggers then runs
                // the flash in onBindViewHolder. An index outside the list throws, which the catch
                // reports instead of crashing.
                val item = contactList?.adapter?.dataSet?.get(idx) as? AgentContact
                item?.isShine = true
                contactList?.adapter?.notifyItemChanged(idx, item)
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
        }
    }

    // Auto Complete Code (Start)
    private fun filterContacts(keyword: String): List<FilterItem> {
        // Matches case-insensitively against name or nameEng and uses the row's current index as
        // the id. For example, a contact at index 2 with a null name and nameEng "Front Desk"
        // matches "desk" and gives FilterItem("2", " Front Desk").
        val resultsInFilterItem = mutableListOf<FilterItem>()
        // The item id is the contact's position in the list
        contactList?.adapter?.dataSet?.forEachIndexed { idx, contact ->
            if (contact is AgentContact &&
                ((contact.name?.contains(keyword, ignoreCase = true) == true) ||
                        (contact.nameEng?.contains(keyword, ignoreCase = true) == true))) {
                resultsInFilterItem.add(FilterItem(idx.toString(), "${contact.name ?: ""} ${contact.nameEng ?: ""}"))
            }
        }

        return resultsInFilterItem
    }

    // Auto Complete Code (End)

    private fun buildAgentContactJson(): String? {

        // Builds one map per row in the current list order. A null id becomes "", and the hidden
        // flag becomes "1" or "0". For example, two rows give
        // [{"agentContactId":"12","agentContactHidden":"0"},{"agentContactId":"7","agentContactHidden":"1"}],
        // and no adapter gives "[]".
        val list = mutableListOf<Map<String, String>>()

        contactList?.adapter?.dataSet?.forEach { contact ->
            if (contact is AgentContact) {
                list.add(
                    mapOf(
                        "agentContactId" to (contact.agentContactId ?: ""),
                        "agentContactHidden" to if (contact.agentContactHidden) "1" else "0"
                    )
                )
            }
        }

        return try {
            // If serialisation throws, null is returned and the submit sends an empty string for
            // agentContact.
            GsonBuilder().serializeNulls().create().toJson(list)
        } catch (e: Exception) {
            Log.e(logTag, "Klaxon error - $e")
            null
        }
    }

    /**
     * Uses requireView, so it must run only after onCreateView has returned a view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews() {
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarCancel = requireView().findViewById(R.id.tv_tool_bar_cancel)

        loadingView = requireView().findViewById(R.id.rl_loading)

        contactList = requireView().findViewById(R.id.rv_plan_contact)

        submitButton = requireView().findViewById(R.id.tv_submit)
        resetButton = requireView().findViewById(R.id.tv_reset)

        searchField = requireView().findViewById<EditText>(R.id.edtSearch)

        toolBarTitle?.text = resources.getString(R.string.member_property_plan_contact_position)

        // The toolbar offers only the cancel button, which asks before discarding changes.
        toolBarBack?.visibility = View.GONE
        toolBarCancel?.visibility = View.VISIBLE

        submitButton?.background = createRoundedButtonDrawable(requireContext(), R.color.color_LightTealBlue, R.color.color_tealBlue)
        resetButton?.background = createRoundedButtonDrawable(requireContext(), R.color.lightGrey, R.color.grey)

        // Initialise the recycler view with a linear layout manager and swipe settings.
        contactList?.run {
            // Clear the secondary swipe icon and color
            setBehindSwipedItemIconSecondaryDrawableId(null)
            setBehindSwipedItemBackgroundSecondaryColor(null)

            // Set the swipe icon, the background color behind the swiped item, and how much the icon will be moved by the swipe (margin).
            setBehindSwipedItemIconDrawableId(R.drawable.remove)
            setBehindSwipedItemBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_red))
            setLayoutManager(LinearLayoutManager(this@MemberPropertyPlanContactPositionFormViewController.context))
            setBehindSwipedItemIconMargin(20f)

            // With both swipe directions disabled, rows cannot be swiped away; the list changes
            // only by dragging.
            disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
            disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
        }


        // Auto Complete Text Content Watcher
        searchWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSeq: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.i("beforeTextChanged", "$charSeq")
            }

            override fun afterTextChanged(p0: Editable?) {
                Log.i("afterTextChanged", "after")
            }

            override fun onTextChanged(charSeq: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.i("onTextChanged", "$charSeq")
                // Blank or whitespace-only text clears the results and hides the popup instead of
                // matching every contact.
                if (charSeq.toString().trim().isEmpty()) {
                    filteredResults = mutableListOf()
                    popupController.dismissPopup()
                    return
                }

                filteredResults = filterContacts(charSeq.toString())
                if ((filteredResults?.size ?: 0) == 0) {
                    // When nothing matches, a single placeholder with an empty id is stored and
                    // shown. Picking it passes "" to didSelectFilter.
                    filteredResults = mutableListOf(FilterItem(
                        "",
                        resources.getString(
                            R.string.property_form_no_result
                        ) + "(" + resources.getString(R.string.property_form_manual_input) + ")"
                    )
                    )
                    popupController.showPopup(searchField, mutableListOf(FilterItem(
                        "",
                        resources.getString(
                            R.string.property_form_no_result
                        ) + "(" + resources.getString(R.string.property_form_manual_input) + ")"
                    )
                    ))
                } else {
                    popupController.showPopup(searchField, filteredResults)
                }
            }
        }

        searchField?.addTextChangedListener(searchWatcher)

        // Touching the field shows the last results again, if there are any. Returning false lets
        // the EditText still take focus and place the cursor.
        searchField?.setOnTouchListener { view, _ ->
            val popupIsShowing = popupController.isShowing()
            Log.i(logTag, "popupIsShowing: $popupIsShowing")

            if ((filteredResults?.size ?: 0) > 0) {
                popupController.showPopup(view, filteredResults)
            }
            return@setOnTouchListener false
        }

        // On list scroll listener.
        val onListScrollListener: OnListScrollListener = object : OnListScrollListener {
            override fun onListScrollStateChanged(scrollState: OnListScrollListener.ScrollState) {
                Log.i("onListScrollStateChanged", "scrollState:${scrollState.name}")

                // The state is compared by its enum name. Hiding the keyboard when a scroll drag
                // starts keeps it from covering the list.
                if (scrollState.name == "DRAGGING") {
                    requireView().clearFocus()
                    hideKeyboardForFragment()
                }
            }
            override fun onListScrolled(scrollDirection: OnListScrollListener.ScrollDirection, distance: Int) {
                Log.i("onListScrolled", "distance:$distance scrollDirection:${scrollDirection.name}")
            }
        }

        contactList?.setDragListener(onItemDragListener)
        // Turns off the overscroll glow, so pulling past either end of the list shows no edge
        // effect.
        contactList?.overScrollMode = View.OVER_SCROLL_NEVER
        contactList?.setScrollListener(onListScrollListener)

        submitButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Until the plan has loaded, submitting does nothing. The id sent comes from the
                // loaded plan, not from the fragment argument.
                val planId = planInfo?.plan?.planId
                if (planId != null) {
                    loadingView?.visibility = View.VISIBLE

                    val params = mutableListOf<Pair<String, String>>()
                    params.add(Pair("planId", planId))

                    val agentContactJson = buildAgentContactJson()

                    params.add(Pair("agentContact", agentContactJson ?: ""))

                    // The result arrives in didSubmitForm or didFailWithError, and both hide the
                    // overlay shown above.
                    dataModel.submitForm(params)
                }
            }
        })

        resetButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (isAdded) {
                    // The reset runs only after the user confirms; cancelling leaves the current
                    // order and checkboxes as they are.
                    this@MemberPropertyPlanContactPositionFormViewController.showMessageDialog(
                        context,
                        null,
                        "確定重設？",
                        null,
                        resources.getString(R.string.common_confirm),
                        getString(R.string.common_cancel),
                        null,
                        null,
                        null,
                        null,
                        createResetAction()
                    )
                }
            }
        })

        toolBarCancel?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (isAdded) {
                    // Leaving through the toolbar asks for confirmation first, then runs the same
                    // pop action as system back.
                    this@MemberPropertyPlanContactPositionFormViewController.showMessageDialog(
                        context,
                        null,
                        resources.getString(R.string.form_confirm_discard_changes_msg_leave),
                        null,
                        resources.getString(R.string.common_confirm),
                        getString(R.string.common_cancel),
                        null,
                        null,
                        null,
                        null,
                        createPopAction()
                    )
                }
            }
        })
    }
}
