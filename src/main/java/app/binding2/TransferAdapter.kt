/*
 * Shows a cash coupon transfer contact list in a RecyclerView, with a search header at position 0,
 * one row per ContactsItem and an optional footer at the end. The header's search-type spinner and
 * text box store their choice in searchCriteria and pass it to the delegate. Extra server values
 * reach the adapter as a string map through setOtherData. Pressing a row opens an amount dialog or
 * a ratio dialog that sends a transfer through CashCouponActionDataModel. The action model reports
 * back to the row holder, which hides the fragment's loading overlay, shows the message and, on
 * success, asks the delegate to refresh.
 */
package app.binding2

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.binding.CashCouponTransferCellBinding
import app.search.AppNavigation

import reporting.ErrorReporter

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.createBackgroundDrawable
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.isJson
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showNumericKeyboard
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.model.toJsonArrayOrNull
import com.torsavio.hse28_2.member.cashcoupon.adapter.CashCouponTransferListAdapterDelegate
import com.torsavio.hse28_2.member.cashcoupon.controller.CashCouponTransferFragment
import com.torsavio.hse28_2.member.cashcoupon.model.CashCouponActionDataModel
import com.torsavio.hse28_2.member.cashcoupon.model.CashCouponActionDataModelDelegate
import com.torsavio.hse28_2.member.cashcoupon.model.contact.ContactsItem
import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponTransferCellViewModel

import hk.com.squarefoot.app.R

import member.cashcoupon.cell.CashCouponTransferCellBinder

import org.json.JSONArray
import org.json.JSONObject

/**
 * The adapter keeps one flat position space: position 0 is always the header, positions
 * 1..items.size map to items[position - 1], and the footer, if one was set, takes the last
 * position.
 */
class TransferAdapter(val fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val logTag: String = "CashCouponListAdapter"
    /**
     * Holds the single footer view given to setFooterView. While it is null, getItemViewType never
     * returns footerViewType, so the footer branch of onCreateViewHolder is never reached.
     */
    private var footerView: View? = null
    /**
     * Server-supplied extras read by key across the adapter: "note" (the header line and the
     * amount limit), "searchItems" (JSON for the search-type spinner), "cashCouponSelectedItems"
     * (JSON for the ratio spinner) and "usage_ratio_reminder" (dialog reminder text).
     */
    private var otherData: Map<String, String>? = null
    /**
     * Written by the header as two pairs, "item" (the chosen search type id) then "name" (the
     * typed text). bindHeader reads them back to restore the header after it is rebound.
     */
    var searchCriteria: List<Pair<String, String>>? = null
        private set

    private var items : MutableList<ContactsItem> = mutableListOf<ContactsItem>()

    /**
     * View type codes: rows use 0, the footer 1 and the header 2. onCreateViewHolder and
     * onBindViewHolder switch on these same values.
     */
    private var rowViewType: Int = 0
    private val footerViewType = 1
    private val headerViewType = 2
    /**
     * The id of the search type picked in the header spinner. It is null while the hint entry is
     * selected, and both search triggers then refuse to build criteria. SearchItemAdapter also
     * reads it to highlight the matching dropdown entry.
     */
    private var selectedItem: String? = null
    /**
     * Receives didUpdateCritera when the user starts a search and didRefresh after a transfer
     * succeeds.
     */
    var delegate: CashCouponTransferListAdapterDelegate? = null


    private val gson: Gson by lazy { createGson() }

    private fun createGson(): Gson {
        val builder = Gson()
        return builder
    }

    /**
     * Only acts when the fragment is attached and is a CashCouponTransferFragment with an
     * fl_loading view. Otherwise the safe calls make it do nothing.
     */
    private fun showLoadingIndicator() {
        if (fragment.isAdded()) {
            (fragment as? CashCouponTransferFragment)?.view?.findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.VISIBLE
        }
    }

    /**
     * Called from both action-model callbacks, so the overlay that showLoadingIndicator raised
     * before a transfer request is lowered on success and on failure alike.
     */
    private fun hideLoadingIndicator() {
        if (fragment.isAdded()) {
            (fragment as? CashCouponTransferFragment)?.view?.findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.GONE
        }
    }

    /**
     * One extra slot for the header, plus one for the footer when present. For example, 3 items
     * give 4 without a footer and 5 with one. With no items the list still shows the header alone.
     */
    override fun getItemCount(): Int {
        if (footerView == null) {
            return items.size + 1
        } else {
            return items.size + 2
        }
    }

    /**
     * The footer is tested first, so on the last position it wins over rows. With 3 items and a
     * footer, position 4 is the footer, position 0 the header and positions 1 to 3 are rows. An
     * empty list with a footer gives the header at 0 and the footer at 1.
     */
    override fun getItemViewType(position: Int): Int {
        // the first row is the search header, the last one the optional footer
        return if (position == itemCount - 1 && footerView != null) {
            footerViewType
        } else if (position == 0) {
            headerViewType
        } else {
            rowViewType
        }

    }

    /**
     * Binds the search area. It writes selectedItem and searchCriteria on the outer adapter, so
     * its state outlives recycling of this holder.
     */
    inner class SearchHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentLayout :LinearLayout = view.findViewById<LinearLayout>(R.id.ll_content)
        val totalNumber :TextView = view.findViewById<TextView>(R.id.tv_title)
        val searchTypeSpinner: Spinner = view.findViewById(R.id.spinner_search_type)
        val searchEdit: EditText = view.findViewById<EditText>(R.id.edtSearch)
        val clearButton: FrameLayout = view.findViewById<FrameLayout>(R.id.fl_clear_edtSearch)
        val searchButton: TextView = view.findViewById<TextView>(R.id.tv_search)
        private var searchWatcher: TextWatcher? = null

        /**
         * Handles both the keyboard's search action and a hardware Enter key-down. It returns true
         * for either, so the key is consumed even when no search is started. Other actions are
         * logged and left to the system by returning false.
         */
        private fun onSearchEditorAction(v: TextView?, actionId: Int, event:KeyEvent?):Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // A search needs both a chosen type and non-empty text; otherwise nothing is sent
                // and the criteria stay as they were.
                if (selectedItem != null && searchEdit.text?.isNotEmpty() == true) {
                    replaceSearchCriteria(listOf(Pair("item",selectedItem ?: ""), Pair("name",searchEdit.text?.toString() ?: "") ))
                    delegate?.didUpdateCritera(searchCriteria)
                }
                return true
            }

            Log.i(logTag, "action "+actionId)
            return false
        }

        /**
         * Called on every bind of position 0. It rewires the listeners, restores the type and text
         * from searchCriteria, shows or hides the "note" line, and rebuilds the spinner from
         * otherData's "searchItems" JSON.
         */
        fun bindHeader(otherData: Map<String, String>?) {
            contentLayout?.setBackgroundColor(itemView.context.getColor(R.color.color_Gray))
            clearButton?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    searchEdit.text?.clear()
                }
            })
            searchEdit.setOnEditorActionListener({ v, actionId, event ->
                onSearchEditorAction(v, actionId, event)
            })
            // A recycled or rebound holder would otherwise stack a second watcher on the same
            // EditText, so the previous one is removed before the new one is attached.
            searchWatcher?.let { searchEdit.removeTextChangedListener(it) }
            searchWatcher = object: TextWatcher {
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Keeps the clear button hidden while the box is empty and shown once text is
                    // present.
                    clearButton.visibility = p0.toString().emptyToGoneVisibility()
                }

                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            }
            searchEdit.addTextChangedListener(searchWatcher)

            searchButton?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Same rule and criteria as the keyboard search path, so the button and the
                    // search key produce identical criteria.
                    if (selectedItem != null && searchEdit.text?.isNotEmpty() == true) {
                        replaceSearchCriteria(listOf(Pair("item",selectedItem ?: ""), Pair("name",searchEdit.text?.toString() ?: "") ))
                        delegate?.didUpdateCritera(searchCriteria)
                    }
                }
            })

            // Restores the last search after a rebind. selectedItem takes the "item" value and the
            // text box the "name" value, which lets the spinner preselection below find the stored
            // type.
            searchCriteria?.let { it->
                val d1 : Pair<String, String>? = it.firstOrNull { it.first == "item" }
                selectedItem = d1?.second
                searchEdit.setText((it.firstOrNull { it.first == "name" })?.second)

            }

            // The "note" line is hidden when the key is absent and otherwise shown through a
            // formatted string resource.
            if (otherData?.get("note") == null) {
                contentLayout.visibility = View.GONE
            } else {
                totalNumber.text = itemView.context.resources.getString(R.string.member_cash_coupon_exist, otherData?.get("note"))
                contentLayout.visibility = View.VISIBLE
            }
            // Without extras nothing more is built, so the spinner keeps whatever adapter it had
            // before.
            if (otherData == null) {
                return

            }
            // Leaves out "note" from the copy; only the keys are logged.
            var otherData2 = otherData.filterKeys { it != "note" }
            Log.i(logTag, "otherData ${otherData2.keys}")


            var searchItems : JSONArray? = null
            if (otherData2?.get("searchItems") != null) {
                val itemList : ArrayList<CategoryItem2> = arrayListOf()

                var searchItem : CategoryItem2? = null
                // The "searchItems" value is parsed as a JSON array of objects with "name" for the
                // label and "value" for the id.
                searchItems = otherData2?.get("searchItems")?.toJsonArrayOrNull()
                // hint entry shown before any type is chosen
                val emptyItem = CategoryItem2(null, itemView.context.resources.getString(R.string.form_please_choose))
                itemList.add(emptyItem)
                if (searchItems != null && searchItems.length() > 0) {
                    for (i in 0..(searchItems.length() - 1)) {
                        var obj: JSONObject? = searchItems.get(i) as? JSONObject
                        if (obj != JSONObject.NULL) {
                            // org.json's optString returns an empty string for a missing key, so
                            // entries without a name or value still get a non-null label or id.
                            val title: String? = obj?.optString("name")
                            val id: String? = obj?.optString("value")
                            itemList?.add(CategoryItem2(id, title))
                            // Records the entry whose id matches the restored selectedItem so the
                            // spinner can be set to it after the adapter is attached.
                            if (selectedItem != null && id == selectedItem) {
                                searchItem = CategoryItem2(id, title)
                            }
                        }
                    }
                }
                Log.i(logTag, "searchItems ${searchItems}")
                // Always true, because the hint entry is added first; a spinner is built even when
                // the JSON has no usable entries.
                if (itemList.size > 0) {
                    val ctx = itemView.context
                    searchTypeSpinner?.adapter =
                        SearchItemAdapter(ctx, itemList) //passing data to adapter(context and listItem)

                    searchTypeSpinner?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // Picking the hint, which is where a fresh spinner starts when
                                // nothing is preselected, sets selectedItem to null and so blocks
                                // searching.
                                val selected = itemList[position].id
                                selectedItem = selected
                            }


                            override fun onNothingSelected(parent: AdapterView<*>) {
                            }
                        }
                    if (searchItem != null) {
                        // searchItem is a new instance, so indexOf finds it through
                        // CategoryItem2's equals with the entry built from the same id and title.
                        searchTypeSpinner?.setSelection(itemList.indexOf(searchItem));
                    }
                }
            }
        }
    }

    /**
     * Stores a mutable copy of the given list; it neither notifies the list nor informs the
     * delegate.
     */
    fun setSearchCriteria(critera : List<Pair<String, String>>?) {
        searchCriteria = critera?.toMutableList()

    }
    /**
     * Stores the given list as is; the header search paths use this one just before calling the
     * delegate.
     */
    fun replaceSearchCriteria(critera : List<Pair<String, String>>?) {
        searchCriteria = critera

    }

    /**
     * Rows use a data-binding layout and get a TransferCellViewHolder. The header is inflated each
     * time its type is created, while the footer holder always wraps the single footerView
     * instance.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (viewType) {
            rowViewType -> {
                val itemBinding = DataBindingUtil.inflate<CashCouponTransferCellBinding>(LayoutInflater.from(parent.context), R.layout.cash_coupon_transfer_list_row, parent, false)
                return TransferCellViewHolder(itemBinding, fragment)

            }
            headerViewType -> {
                val headerView = LayoutInflater.from(parent.context).inflate(R.layout.cash_coupon_transfer_list_header, parent, false)
                return SearchHeaderViewHolder(headerView)
            }
            else -> return FooterViewHolder(footerView!!)
        }

    }

    /**
     * Replacing an existing footer rebinds the last slot, while a first footer inserts one. For
     * example, with 3 items a first footer makes itemCount 5 and inserts at position 4.
     */
    fun setFooterView(view: View) {
        val hadFooter = footerView != null
        footerView = view
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }

    /**
     * Only the header reads these extras directly, so only position 0 is rebound. Passing null
     * stores it without any notification.
     */
    fun setOtherData(otherData: Map<String, String>?) {
        this.otherData = otherData
        if (otherData != null) {
            notifyItemRangeChanged(0, 1)
        }
    }

    /**
     * Copies the given list so later changes by the caller do not reach the adapter, then redraws
     * every position.
     */
    fun setItems(d1_row : List<Any>) {
        items = (d1_row as MutableList<ContactsItem>).toMutableList()
        notifyDataSetChanged()

    }

    /**
     * The view type is recomputed from the position instead of trusting the holder, and each
     * branch also checks the holder class before binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        when (getItemViewType(position)) {
            rowViewType ->
                if (holder is TransferCellViewHolder)
                {
                    try {
                        // Subtracts one because the header holds position 0; position 1 shows
                        // items[0].
                        holder.bindItem(items[position - 1])
                    }
                    catch (t: Exception) {
                       println("$t\n" + "java.lang.Object cannot be cast to")
                    }

                }
            // The footer view is supplied ready-made, so there is nothing to bind.
            footerViewType -> {

            }
            headerViewType -> if (holder is SearchHeaderViewHolder)
            {
                holder.bindHeader(otherData)
            }
        }

    }

    /**
     * Draws the header's search-type spinner with custom layouts. The resource id 0 passed to
     * super is never used because both view methods are overridden.
     */
    inner class SearchItemAdapter : ArrayAdapter<CategoryItem2> {
        //ArrayAdapter<CategoryItem2> requires context and list of elements(items)
        constructor(context: Context, listItem: List<CategoryItem2>) : super(context, 0, listItem) {
        }
        /**
         * Reuses the recycled dropdown view when one is given; otherwise it inflates
         * phone_spinner_dropdown.
         */
        override fun getDropDownView(position: Int, cv: View?, parent: ViewGroup): View {
            val currentItem = getItem(position)
            var listItemView = cv
            if (listItemView == null) {
                listItemView = LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
            }
            listItemView!!.findViewById<TextView>(R.id.tv_phone_code).let {
                it.setText(currentItem?.name)

                // the hint item has no id
                if (currentItem?.id == null) {
                    // show the hint item in gray
                    it.setTextColor(getContext().getColor(R.color.color_LightGray))
                } else {
                    // Compares with the adapter's live selectedItem, so the highlight follows the
                    // last type the user picked.
                    if (currentItem?.id == selectedItem) {
                        // set a different background color for selected item
                        it.setBackgroundColor(getContext().getColor(R.color.color_superLightGray))
                    } else {
                        // A recycled view may still carry the highlight from another entry, so its
                        // background is cleared explicitly.
                        it.setBackgroundColor(0)
                    }

                    // for other items set to black
                    it.setTextColor(getContext().getColor(R.color.color_black))
                }

            }


            return listItemView
        }
        /**
         * Draws the closed spinner: the hint is grey, real types black, with no highlight.
         */
        override fun getView(position: Int, cv: View?, parent: ViewGroup): View {
            val currentItem = getItem(position)
            var listItemView = cv
            if (listItemView == null) {
                listItemView = LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false)
            }

            listItemView!!.findViewById<TextView>(R.id.tv_spinner_main).let {
                it.setText(currentItem?.name)

                // the hint item has no id
                if (currentItem?.id == null) {
                    // show the hint item in gray
                    it.setTextColor(getContext().getColor(R.color.color_LightGray))
                } else {
                    // for other items set to black
                    it.setTextColor(getContext().getColor(R.color.color_black))
                }
            }
            return listItemView
        }

        /**
         * Makes the hint entry unpickable from the dropdown; any entry with an id can be picked.
         */
        override fun isEnabled(position: Int): Boolean {
            // the hint item (no id) cannot be selected
            var item = getItem(position)
            return item?.id != null
        }
    }

    /**
     * Binds one contact row and owns the dialogs and transfer request for it. It is the action
     * model's delegate, so transfer results come back here.
     */
    inner class TransferCellViewHolder(private val binding: CashCouponTransferCellBinding, private val fragment: Fragment) : RecyclerView.ViewHolder(binding.root),
        CashCouponActionDataModelDelegate {

        /**
         * Although lazy, init reads it at once, so the model is built when the holder is
         * constructed. This calls requireContext, so holders must be created while the fragment
         * has a context.
         */
        private val actionDataModel by lazy { createActionDataModel() }

        init {
            actionDataModel.delegate = this
        }

        private fun createActionDataModel(): CashCouponActionDataModel {
            val dataModel = CashCouponActionDataModel(fragment.requireContext())
            return dataModel
        }

        /**
         * Opens a dialog that changes only the contact's ratio. Options come from otherData's
         * "cashCouponSelectedItems" JSON, and the contact's current ratio is preselected.
         * Confirming sends a transfer with an empty amount and the chosen ratio id.
         */
        private fun showRatioDialog(viewModel: CashCouponTransferCellViewModel?) {
            if (fragment.context == null || fragment.isAdded() == false) {
                return
            }
            val ctx = fragment.context as Context
            var options = ArrayList<CategoryItem2>()
            var selectedItemIndex :Int = 0

            try {
                // A missing key gives an empty string, which fails the isJson check and leaves the
                // options empty.
                var json_string :String = otherData?.get("cashCouponSelectedItems") ?: ""


                if (json_string.isJson()) {
	                val  items = JSONArray(json_string)
	                if (items?.length() ?: 0 > 0) {
                        for (i in 0 until items.length()) {
                            val item = items[i] as JSONObject

				            if (item != JSONObject.NULL) {//cover null
                                // Preselects the entry whose value equals the contact's current
                                // ratio. For example, with values "1" and "2" and a current ratio
                                // of "2", selectedItemIndex becomes 1. If nothing matches, the
                                // first entry stays selected.
                                if (viewModel?.getUserCashCouponRatio()?.value == item.optString("value")) {
                                    selectedItemIndex = i
                                }
                                options.add(CategoryItem2(item.optString("value"), item.optString("name") ))
                            }
					    }
	                }
                }


            } catch (ex: Exception) {
                // A parse or cast failure is reported and the dialog still opens with whatever
                // options were collected before it.
                ErrorReporter.getInstance().recordException(ex)
            }

            var min_use_amount = otherData?.get("note")?.stringToIntOrNull() ?: 0

            val view = LayoutInflater.from(ctx).inflate(R.layout.custom_dialog_edit_text, null)
            val tv_title = view.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            val rl_reminder = view.findViewById<RelativeLayout>(R.id.rl_reminder)
            val tv_rl_reminder = view.findViewById<TextView>(R.id.tv_reminder_desc)
            val edt_coupon_amount = view.findViewById<EditText>(R.id.edt_use_coupon_amount)
            val tv_error = view.findViewById<TextView>(R.id.tv_error)
            val ll_transfer_contact_to_user = view.findViewById<LinearLayout>(R.id.ll_transfer_contact_to_user)
            val ll_transfer_contact_ratio = view.findViewById<LinearLayout>(R.id.ll_transfer_contact_ratio)

            // stays null when there are no ratio options
            var spinner_ratio_list: Spinner? = null

            // The custom_dialog_edit_text layout is shared with the amount dialog; this dialog
            // hides the recipient section.
            ll_transfer_contact_to_user.visibility = View.GONE

            // With no options the ratio section is hidden and spinner_ratio_list stays null, so
            // confirm always shows the error.
            if(options.size > 0) {
                ll_transfer_contact_ratio?.visibility = View.VISIBLE

                rl_reminder?.visibility = View.VISIBLE
                rl_reminder?.setBackground(ctx.createBackgroundDrawable(
                    R.color.color_superLightLightGreen_blue, R.color.color_superLightLightGreen_blue, R.color.color_powderblue, 2))
                tv_rl_reminder?.text = otherData?.get("usage_ratio_reminder")

                val spinner = view.findViewById<Spinner>(R.id.spinner_ratio_list)
                spinner.adapter = RatioSpinnerAdapter(ctx, options) //passing data to adapter(context and listItem)

                spinner.setSelection(selectedItemIndex);
                spinner.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            position: Int,
                            id: Long
                        ) {
                            Log.i(logTag, "position:" + position);
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }

                    }
                spinner_ratio_list = spinner
            } else {
                ll_transfer_contact_ratio?.visibility = View.GONE
            }

            val tv_confirm: TextView = view.findViewById(R.id.tv_confirm)
            val tv_cancel: TextView = view.findViewById(R.id.tv_cancel)

            tv_title?.let {
                var contact = viewModel?.getContactUserid()?.value
                // The title joins a fixed prefix, the contact user id and the ratio label string.
                it.text = "更改 ${contact} ${ctx.resources?.getString(R.string.member_cash_coupon_transfer_ratio)}"
            }

            tv_confirm.setTextColor(ctx.createColorStateListFromResources(R.color.color_acticePressGary, R.color.color_hse28green, android.R.attr.state_pressed));
            tv_cancel.setTextColor(ctx.createColorStateListFromResources(R.color.color_acticePressGary, R.color.color_hse28green, android.R.attr.state_pressed));

            // The dismiss listener hides the keyboard however the dialog closes, whether by
            // confirm, cancel or touching outside.
            val dialog: AlertDialog = AlertDialog.Builder(ctx).setView(view).create()
            dialog.setOnDismissListener {
                onRatioDialogDismissed(it)
            }
            dialog.show()

            tv_confirm.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    hideKeyboardForFragment(fragment)
                    // A null result means no ratio spinner exists; the request is then skipped and
                    // the error line shown instead.
                    val result = spinner_ratio_list?.selectedItem as? CategoryItem2
                    if (result != null) {
                        tv_error?.visibility = View.INVISIBLE
                        if (viewModel != null) {
                            viewModel?.getContactUserid()?.value?.let {
                                // The overlay is shown only when a request is actually sent, and
                                // didTransferCashCoupon or didFailWithError hides it again.
                                showLoadingIndicator()
                                actionDataModel.transferCashCoupon(userId = it, amount = "", userRatio = result?.id ?: "0")
                            }
                        }
                        dialog.dismiss()
                    } else {
                        tv_error?.visibility = View.VISIBLE
                        tv_error?.text = ctx.resources.getString(R.string.form_invalid, ctx.resources.getString(R.string.member_cash_coupon))
                    }
                }
            })
            tv_cancel.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    hideKeyboardForFragment(fragment)
                    dialog.dismiss()
                }
            })

            // The keyboard request is posted 300 ms after show so it runs once the dialog is on
            // screen. showKeyboardForRatio skips it if the fragment was detached meanwhile.
            Handler(Looper.getMainLooper()).postDelayed({
                showKeyboardForRatio(edt_coupon_amount)
            }, 300)
        }
        /**
         * Plain spinner adapter for ratio options in both dialogs, showing each entry's name with
         * no hint styling or disabled entries.
         */
        inner class RatioSpinnerAdapter : ArrayAdapter<CategoryItem2> {
            //ArrayAdapter<CategoryItem2> requires context and list of elements(items)
            constructor(context: Context, listItem: List<CategoryItem2>) : super(context, 0, listItem) {
            }
            override fun getDropDownView(position: Int, cv: View?, parent: ViewGroup): View {
                val currentItem = getItem(position)
                var listItemView = cv
                if (listItemView == null) {
                    listItemView = LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
                }
                (listItemView!!.findViewById<TextView>(R.id.tv_phone_code)).let {
                    it.text = currentItem?.name
                }
                return listItemView
            }
            override fun getView(position: Int, cv: View?, parent: ViewGroup): View {
                val currentItem = getItem(position)
                var listItemView = cv
                if (listItemView == null) {
                    listItemView = LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false)
                }
                (listItemView!!.findViewById<TextView>(R.id.tv_spinner_main)).let {
                    it.text = currentItem?.name
                }
                return listItemView
            }
        }

        /**
         * Used as the dialog's dismiss listener, so the keyboard is closed however the dialog
         * ends.
         */
        private fun onRatioDialogDismissed(dialog: DialogInterface?) {
            hideKeyboardForFragment(fragment)
        }

        /**
         * Guards against the fragment being detached before the delayed post runs.
         */
        private fun showKeyboardForRatio(edt: EditText) {
            if (fragment.isAdded()) {
                showNumericKeyboard(fragment, edt)
            }
        }

        /**
         * Opens the amount dialog for a contact. The title shows the "note" value, which is also
         * the largest amount allowed. A second title names the recipient, and a ratio spinner
         * appears when options exist. Confirming sends the amount with the chosen ratio id, or "0"
         * when there is no spinner.
         */
        private fun showAmountDialog(cellViewModel: CashCouponTransferCellViewModel?) {

            if (fragment.context == null || fragment.isAdded() == false) {
                return
            }
        val ctx = fragment.context as Context

            var options = ArrayList<CategoryItem2>()
            var selectedItemIndex :Int = 0
            try {
                var json_string :String = otherData?.get("cashCouponSelectedItems") ?: ""


                    // Same option parsing and preselection as showRatioDialog, with the same
                    // fallback to empty options.
                    if (json_string.isJson()) {
                        val  items = JSONArray(json_string)
                        if (items?.length() ?: 0 > 0) {
                            for (i in 0 until items.length()) {
                                val item = items[i] as JSONObject

				                if (item != JSONObject.NULL) {//cover null
                                    if (cellViewModel?.getUserCashCouponRatio()?.value == item.optString("value")) {
                                        selectedItemIndex = i
                                    }
                                    options.add(CategoryItem2(item.optString("value"), item.optString("name") ))
                                }
					        }
                        }
                    }


            } catch (ex: Exception) {
                ErrorReporter.getInstance().recordException(ex)
            }

            // The "note" value is parsed as an integer; a missing or non-numeric note gives 0,
            // which makes every amount fail the check below.
            var min_use_amount = otherData?.get("note")?.stringToIntOrNull() ?: 0

            val view = LayoutInflater.from(ctx).inflate(R.layout.custom_dialog_edit_text, null)
            val tv_title = view.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            val tv_title2 = view.findViewById<TextView>(R.id.tv_title)
            tv_title2.visibility = View.VISIBLE
            val rl_reminder = view.findViewById<RelativeLayout>(R.id.rl_reminder)
            val tv_rl_reminder = view.findViewById<TextView>(R.id.tv_reminder_desc)
            val edt_coupon_amount = view.findViewById<EditText>(R.id.edt_use_coupon_amount)
            val tv_error = view.findViewById<TextView>(R.id.tv_error)
            val ll_transfer_contact_ratio = view.findViewById<LinearLayout>(R.id.ll_transfer_contact_ratio)

            // stays null when there are no ratio options
            var spinner_ratio_list: Spinner? = null

            tv_title?.let {
                it.text = ctx.resources?.getString(R.string.member_cash_coupon_exist, min_use_amount.toString())
            }

            val userName = cellViewModel?.getUserName()?.value
            // With a user name the recipient reads as name(USER id); otherwise just USER id.
            if (userName?.isNotEmpty() == true) {
                tv_title2?.let {
                    val userId = cellViewModel?.getContactUserid()?.value
                    val userIentify = "$userName(USER $userId)"
                    it.text = ctx.resources?.getString(R.string.member_cash_coupon_transfer_to,

                        userIentify)

                }
            } else {
                tv_title2?.let {
                    val userId = cellViewModel?.getContactUserid()?.value
                    it.text = ctx.resources?.getString(R.string.member_cash_coupon_transfer_to,
                        "USER ${userId}")
                }
            }

            if(options.size > 0) {
                ll_transfer_contact_ratio?.visibility = View.VISIBLE

                val reminder = otherData?.get("usage_ratio_reminder")
                // The reminder box appears only when the reminder text is present and non-empty.
                if (reminder?.isNotEmpty() == true) {
                    rl_reminder?.visibility = View.VISIBLE
                    rl_reminder?.setBackground(ctx.createBackgroundDrawable(R.color.color_superLightLightGreen_blue, R.color.color_superLightLightGreen_blue, R.color.color_powderblue, 2))
                    tv_rl_reminder?.text = otherData?.get("usage_ratio_reminder")
                } else {
                    rl_reminder?.visibility = View.GONE

                }

                val spinner = view.findViewById<Spinner>(R.id.spinner_ratio_list)
                spinner.adapter = RatioSpinnerAdapter(ctx, options) //passing data to adapter(context and listItem)
                spinner.setSelection(selectedItemIndex);

                spinner.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            position: Int,
                            id: Long
                        ) {
                            Log.i(logTag, "position:" + position);
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }

                    }
                spinner_ratio_list = spinner
            } else {
                ll_transfer_contact_ratio?.visibility = View.GONE
            }


            val tv_confirm: TextView = view.findViewById(R.id.tv_confirm)
            val tv_cancel: TextView = view.findViewById(R.id.tv_cancel)

            tv_confirm.setTextColor(ctx.createColorStateListFromResources(R.color.color_acticePressGary, R.color.color_hse28green, android.R.attr.state_pressed));
            tv_cancel.setTextColor(ctx.createColorStateListFromResources(R.color.color_acticePressGary, R.color.color_hse28green, android.R.attr.state_pressed));

            val dialog: AlertDialog = AlertDialog.Builder(ctx).setView(view).create()
            dialog.setOnDismissListener {
                onAmountDialogDismissed(it)
            }
            dialog.show()

            tv_confirm.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    hideKeyboardForFragment(fragment)
                    // Blank or unparsable input counts as 0, which the check below refuses.
                    val coupon_amount = edt_coupon_amount.text.toString().stringToIntOrNull() ?: 0
                    // the amount must be above 0 and may not exceed the coupons the user holds
                    if (coupon_amount > 0 && coupon_amount <= min_use_amount) {
                        tv_error?.visibility = View.INVISIBLE
                        if (cellViewModel != null) {
                            cellViewModel?.getContactUserid()?.value?.let {
                                showLoadingIndicator()
                                // The ratio comes from the current spinner choice; with no options
                                // the spinner is null and "0" is sent.
                                actionDataModel.transferCashCoupon(userId = it, amount = coupon_amount.toString(), userRatio = (spinner_ratio_list?.selectedItem as? CategoryItem2)?.id ?: "0")
                            }
                        }
                        dialog.dismiss()
                    } else {
                        tv_error?.visibility = View.VISIBLE
                        tv_error?.text = ctx.resources.getString(R.string.form_invalid, ctx.resources.getString(R.string.member_cash_coupon))
                    }
                }
            })
            tv_cancel.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    hideKeyboardForFragment(fragment)
                    dialog.dismiss()
                }
            })

            // Same delayed keyboard request as the ratio dialog, aimed at the amount box.
            Handler(Looper.getMainLooper()).postDelayed({
                showKeyboardForAmount(edt_coupon_amount)
            }, 300)

        }

        private fun onAmountDialogDismissed(dialog: DialogInterface?) {
            hideKeyboardForFragment(fragment)
        }


        private fun showKeyboardForAmount(edt: EditText) {
            if (fragment.isAdded()) {
                showNumericKeyboard(fragment, edt)
            }
        }
        override fun didDownloadCSV() {

        }
        /**
         * Ignored once the fragment is detached. Otherwise it hides the overlay and shows the
         * server message in a single-button alert; the other arguments are not used.
         */
        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: CashCouponActionDataModel.TAG?) {
            if (fragment.isAdded() == false)
                return
            hideLoadingIndicator()

            fragment.getContext()?.let {
                it.showAlertDialog(null, errorMsg, null, it.resources.getString(R.string.common_confirm))
            }
        }
        /**
         * On success it shows the message, then asks the adapter's delegate to refresh the list.
         */
        override fun didTransferCashCoupon(msg : String) {
            if (fragment.isAdded() == false)
                return
            hideLoadingIndicator()
            fragment.getContext()?.let {
                it.showAlertDialog(null, msg, null, it.resources.getString(R.string.common_confirm))
            }
            delegate?.didRefresh()
        }
        /**
         * Builds a fresh view model for each bind and attaches both press actions before binding.
         * The fragment's view lifecycle owner lets bound data update while that view lives.
         * executePendingBindings applies the values at once, before the recycled row is drawn.
         */
        fun bindItem(data : ContactsItem) {
            val vm = CashCouponTransferCellViewModel(data)
            vm.setCellPressed(createCellPressAction(vm))
            vm.setCellPressedRatio(createRatioPressAction(vm))
            CashCouponTransferCellBinder().bind(vm, binding, fragment)
            binding.setViewModel(vm)
            binding.setLifecycleOwner(fragment.getViewLifecycleOwner())

            binding.executePendingBindings()
        }

        /**
         * Returns a closure capturing this holder and the model, so pressing the row's ratio
         * control opens the ratio dialog for that contact.
         */
        fun createRatioPressAction(viewModel: CashCouponTransferCellViewModel): () -> Unit {
            return {
                viewModel?.let {
                    showRatioDialog(viewModel)
                }
            }
        }


        /**
         * Returns a closure that opens the amount dialog for the contact this model was built
         * from.
         */
        fun createCellPressAction(viewModel: CashCouponTransferCellViewModel): () -> Unit {
            return {
                viewModel?.let {
                    showAmountDialog(viewModel);
                }
            }
        }
    }
    /**
     * Wraps the view given to setFooterView.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
