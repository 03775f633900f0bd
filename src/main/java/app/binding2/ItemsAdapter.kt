/*
 * Drives a RecyclerView that shows a header row with a search form, one row per log item, and an
 * optional footer row at the end. Position 0 is always the header, and positions 1..n show items
 * at index position - 1. The last position is the footer only once a footer view has been set. The
 * header and the adapter share searchCriteria and selectedItem: bind restores them into the
 * spinner and text field, and the search button or keyboard search action rebuilds the criteria
 * and passes them to the delegate. Each log row can open a cancel dialog, which starts a transfer
 * cancel through that row's own action model and shows the fragment's loading overlay until the
 * model calls back.
 */
package app.binding2

import android.content.Context
import android.content.DialogInterface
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
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.CashCouponLogCellBinding
import app.search.AppNavigation
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.visibilityFor
import com.torsavio.hse28_2.member.cashcoupon.adapter.CashCouponListAdapterDelegate
import com.torsavio.hse28_2.member.cashcoupon.controller.CashCouponFragment
import com.torsavio.hse28_2.member.cashcoupon.model.CashCouponActionDataModel
import com.torsavio.hse28_2.member.cashcoupon.model.CashCouponActionDataModelDelegate
import com.torsavio.hse28_2.member.cashcoupon.model.log.LogItemsItem
import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponLogCellViewModel
import hk.com.squarefoot.app.R
import member.cashcoupon.cell.CashCouponLogCellBinder
import org.json.JSONObject

class ItemsAdapter(val fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>()     {
    /**
     * Holds pairs keyed "item" (the chosen search type id) and "name" (the typed text), in that
     * order when built by a search action. Header bind looks them up by key, so order does not
     * matter when reading.
     */
    var searchCriteria: List<Pair<String, String>>? = null
    var delegate: CashCouponListAdapterDelegate? = null
    private var footerView: View? = null
    private var otherData:  Map<String, String>? = null
    /**
     * Id of the search type chosen in the spinner. Null means nothing is chosen, and both search
     * paths then do nothing. Choosing the placeholder entry sets it back to null because that
     * entry's id is null.
     */
    private var selectedItem:   String? = null
    val logTag = "CashCouponListAdapter"

    private var items: List<LogItemsItem> = mutableListOf()

    /**
     * toMutableList builds a new list, so later changes to the caller's list do not reach the
     * adapter.
     */
    fun setSearchCriteriaCopy(critera: List<Pair<String, String>>?) {
        searchCriteria = critera?.toMutableList()
    }
    private fun createGson():   Gson {
        return  Gson()
    }

    private val gson:   Lazy<Gson> = lazy  {
        createGson()
    }

     /**
      * footerView is assigned before notifying, so itemCount already counts the footer. Example:
      * with 3 items and no footer, the count goes from 4 to 5 and position 4 is reported as
      * inserted. If a footer already existed, the count stays 5 and the footer row at position 4
      * is refreshed instead.
      */
     fun setFooterView(view: View)  {
        val hadFooter = this.footerView != null
        this.footerView = view
        if (hadFooter) this.notifyItemChanged(this.itemCount - 1) else this.notifyItemInserted(this.itemCount - 1)
    }

    // One header row, the log items, and the footer row once a footer view is set.
    override fun getItemCount(): Int {
        return if  (this.footerView == null)    {
            1 + this.items.count()
        } else  {
            2 + this.items.count()
        }

    }

    /**
     * The log row type is 0, which is also the fallback in getItemViewType for every position that
     * is neither header nor footer.
     */
    private var itemViewType    =   0
    private val footerViewType  = 1
    private val headerViewType  = 2

    /**
     * The footer test comes first and requires a footer view. With no footer and no items,
     * itemCount is 1 and position 0 resolves to the header. With a footer, itemCount is at least
     * 2, so position 0 can never be taken as the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if  ((position == this.itemCount - 1) && this.footerView != null)   {
            this.footerViewType
        } else if  (position == 0)  {
            this.headerViewType
        } else    {
            this.itemViewType
        }
    }




    /**
     * Does nothing unless the fragment is attached, is a CashCouponFragment and has a view.
     */
    private fun hideLoadingIndicator() {
        if  (this.fragment.isAdded) {
            (this.fragment as? CashCouponFragment)?.view?.let {
                it.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
            }
        }
    }


    /**
     * The footer row needs no binding because its holder wraps the footer view supplied through
     * setFooterView.
     */
    override fun onBindViewHolder(    holder: RecyclerView.ViewHolder,
                                      position: Int
    ) {
        if  (this.getItemViewType(position) == this.itemViewType) {
            if (holder is LogItemViewHolder) {
                try {
                    // The header takes position 0, so position 1 maps to items[0].
                    holder.bind(this.items[position - 1])
                } catch (e: Exception) {
                    val m = e.toString() + "\njava.lang.Object cannot be cast to"
                    println(m)
                }
            }
        } else if (this.getItemViewType(position) == this.footerViewType) {

        } else if (this.getItemViewType(position) == this.headerViewType)   {
            if (holder is HeaderViewHolder)   {
                holder.bind(this.otherData)

            }
        }
    }


    /**
     * Views are looked up once per holder, but bind registers new listeners on every call and
     * replaces the previous ones.
     */
    inner class HeaderViewHolder(view:  View): RecyclerView.ViewHolder(view)    {
        val root = view
        var contentLayout: LinearLayout   =   view.findViewById(R.id.ll_content)
        var titleView: TextView   =   view.findViewById(R.id.tv_title)
        var searchTypeSpinner:  Spinner =   view.findViewById(R.id.spinner_search_type)
        var searchEditText: EditText  =   view.findViewById(R.id.edtSearch)
        var clearButton: FrameLayout =   view.findViewById(R.id.fl_clear_edtSearch)
        var searchButton: TextView    =   view.findViewById(R.id.tv_search)
        var downloadCsvButton: TextView   =   view.findViewById(R.id.tv_download_csv)

        fun    bind(
            otherData: Map<String, String>?
        )  {
            try {
                contentLayout.setBackgroundColor(this.root.context.getColor(R.color.color_Gray))

                this.clearButton.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        this@HeaderViewHolder.searchEditText.text?.clear()
                    }
                })
                // Keyboard search and hardware Enter both go to onEditorAction, which runs the
                // same checks as the search button.
                searchEditText.setOnEditorActionListener { v, actionId, event ->
                    onEditorAction(v, actionId, event)
                }

                // Shows or hides the clear button on each text change, using visibilityFor on the
                // current text.
                searchEditText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        this@HeaderViewHolder.clearButton.visibility   =
                            visibilityFor(s.toString())
                    }
                })


                this.searchButton.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        // The tap is ignored unless a search type is chosen and the field holds at
                        // least one character. Otherwise the criteria are replaced wholesale and
                        // sent to the delegate.
                        if  (selectedItem != null)  {
                            if  (this@HeaderViewHolder.searchEditText.text?.length ?: 0 > 0) {

                                val f = Pair("item", selectedItem ?: "")
                                val f1 = Pair(
                                    "name",
                                    this@HeaderViewHolder.searchEditText.text?.toString() ?: ""
                                )
                                this@ItemsAdapter.searchCriteria =
                                    listOf(f, f1)

                                this@ItemsAdapter.delegate?.didUpdateCritera(
                                    this@ItemsAdapter.searchCriteria
                                )
                            }
                        }
                    }
                })

                this.downloadCsvButton.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        this@ItemsAdapter.delegate?.didDownloadExcel()
                    }
                })

                // Restores the earlier criteria before the spinner is built, so the loop below can
                // match selectedItem to an entry. The text watcher is already registered, so
                // setText also updates the clear button.
                this@ItemsAdapter.searchCriteria?.let  { it ->
                    this@ItemsAdapter.selectedItem = it.firstOrNull { it.first == "item" }?.second

                    this@HeaderViewHolder.searchEditText    .setText(
                        it.firstOrNull { it.first == "name" }?.second
                    )

                }

                this@HeaderViewHolder.titleView.setText(otherData?.get("note"))


                // Copies otherData without its "note" entry, which is already shown as the title.
                // The copy is used only for the key log and the "searchItems" lookup.
                otherData?.let  {   it1 ->
                    val j = mutableMapOf<String, String>()
                    for  (e in it1) {
                        if  (e.key != "note")   {
                            j[e.key] =  e.value
                        }
                    }
                    Log.i(this@ItemsAdapter.logTag, "otherData ${j.keys}")

                    // "searchItems" is parsed as a JSON array of objects with "name" and "value".
                    // The list always begins with a "please choose" placeholder whose id is null.
                    j["searchItems"]?.let   {
                        var searchTypes: MutableList<CategoryItem2> = mutableListOf()
                        val s2   =   parseJsonArray(it)
                        searchTypes.add(
                            CategoryItem2(
                                id = null,
                                name = root.context.resources.getString(R.string.form_please_choose)
                            )
                        )
                         var selected:  CategoryItem2? = null

                        if  ((s2?.length() ?: 0) > 0) {
                            for  (i in 0 until  (s2?.length() ?: 0)) {
                                val it2 = s2?.get(i) as? JSONObject
                                if  (it2 != JSONObject.NULL) {
                                    val name    =   it2?.optString("name")
                                    val value   =   it2?.optString("value")
                                    searchTypes.add(
                                        CategoryItem2(
                                            id = value,
                                            name = name
                                        )
                                    )

                                    // Remembers the entry whose value equals the restored
                                    // selectedItem, so the spinner can be set to it below.
                                    if  (
                                            this@ItemsAdapter.selectedItem != null
                                            &&   value == this@ItemsAdapter.selectedItem!!)   {
                                        selected    =   CategoryItem2(
                                            id = value,
                                            name = name
                                        )
                                    }
                                }
                            }
                        }

                        Log.i(this@ItemsAdapter.logTag, "searchItems $s2")
                        // This always holds because the placeholder was added first, so the
                        // spinner is rebuilt on every bind that has searchItems.
                        if  (searchTypes.size > 0) {
                            this@HeaderViewHolder   .searchTypeSpinner.adapter   =   this@ItemsAdapter.SearchTypeAdapter(
                                this@HeaderViewHolder.root.context,
                                searchTypes
                            )
                            this@HeaderViewHolder.searchTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // Position 0 is the placeholder, so choosing it sets
                                    // selectedItem to null and disables search.
                                    this@ItemsAdapter.selectedItem = searchTypes[position].id

                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {

                                }

                            }

                            selected?.let {
                                this@HeaderViewHolder.searchTypeSpinner .setSelection(searchTypes.indexOf(it))
                            }

                        }
                    }
                }
            } catch (e: Exception) {
                throw e
            }

        }

        /**
         * Returns true for the search action or an Enter key-down, which consumes the event even
         * when the checks block the search. Any other action returns false, so the default
         * handling goes on.
         */
        private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                if (this@ItemsAdapter.selectedItem != null && this@HeaderViewHolder.searchEditText.text?.length ?: 0 > 0) {

                val f = Pair("item", this@ItemsAdapter.selectedItem ?: "")
                val f1 = Pair(
                    "name",
                    this@HeaderViewHolder.searchEditText.text?.toString() ?: ""
                )
                this@ItemsAdapter.searchCriteria = listOf(f, f1)

                    this@ItemsAdapter.delegate?.didUpdateCritera(this@ItemsAdapter.searchCriteria)
                }
                return true
            } else    {
                Log.i(this@ItemsAdapter.logTag, "action $actionId")
            }
            return false
        }

    }
    /**
     * Holds the footer view passed in from outside, so nothing is inflated for it.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
    /**
     * Each holder owns a CashCouponActionDataModel and registers itself as its delegate. The init
     * block forces the lazy model at construction, which calls requireContext and so needs the
     * fragment to be attached.
     */
    inner class LogItemViewHolder(private val binding: CashCouponLogCellBinding, private val fragment: Fragment) :
        RecyclerView.ViewHolder(binding.root),CashCouponActionDataModelDelegate {
        private fun createActionModel(): CashCouponActionDataModel {
            return CashCouponActionDataModel(fragment.requireContext())
        }

        /**
         * Shown only while the fragment is attached. setCancelable(false) stops the back key and
         * outside taps from closing it, so only the confirm or cancel button ends it.
         */
        private fun showCancelConfirmDialog(f: ItemsAdapter, context: Context, s: String, a: LogItemViewHolder) {
            if (f.fragment.isAdded) {
                AlertDialog.Builder(context).

                        setMessage(context.resources.getString(R.string.member_cash_coupon_log_transfer_cancel)).
                    setPositiveButton(context.getString(R.string.common_confirm), DialogInterface.OnClickListener { di, i ->
                        this@LogItemViewHolder.onConfirmCancel(s,f,a,di,i)
                    }).
                    setNegativeButton(context.getString(R.string.common_cancel), DialogInterface.OnClickListener { di, i ->
                        onDismissCancel(di, i)

                    }).
                    setCancelable(false).
                    create().show()
            }
        }

        /**
         * An empty usage id skips the request. Otherwise the loading overlay is shown and stays up
         * until didFailWithError or didTransferCashCoupon hides it.
         */
        private fun onConfirmCancel(
            s: String,
            f: ItemsAdapter,
            a: LogItemViewHolder,
            di: DialogInterface,
            i: Int
        ) {
            if (s.length > 0)    {
                f.showLoadingIndicator()
                a.actionModel.cancelTransfer(s)
            }


        }

        private fun onDismissCancel(di: DialogInterface, i: Int) {

        }

        override fun didDownloadCSV() {

        }
        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: AppNavigation?,
            dismissVCOnCancel: Boolean?,
            tag: CashCouponActionDataModel.TAG?
        ) {
            // Failure path: hides the overlay and shows the error text in a dialog with only a
            // confirm button.
            if (this@ItemsAdapter.fragment.isAdded) {
                this@ItemsAdapter.hideLoadingIndicator()
                this@ItemsAdapter.fragment.context?.let {
                    it.showAlertDialog(
                        null
                        ,
                        errorMsg,
                        null,
                        it.resources.getString(R.string.common_confirm)
                        )
                }

            }

        }

        /**
         * Success path: hides the overlay, shows the returned message, then asks the delegate to
         * refresh so the list reloads.
         */
        override fun didTransferCashCoupon(msg: String) {
            if (this@ItemsAdapter.fragment.isAdded) {
                this@ItemsAdapter.hideLoadingIndicator()
                this@ItemsAdapter.fragment.context?.let {
                    it.showAlertDialog(
                        null
                        ,
                        msg,
                        null,
                        it.resources.getString(R.string.common_confirm)
                        )
                }
                this@ItemsAdapter.delegate?.didRefresh()

            }
        }

        val actionModel:    CashCouponActionDataModel   by  lazy    {
            this.createActionModel()
        }

        init {
            this.actionModel.delegate   =   this
        }

        /**
         * A new view model is built for every bind, so a recycled holder drops the previous item's
         * press action. Setting the fragment view's lifecycle owner lets the binding follow
         * observable data. executePendingBindings applies the values at once, before the row is
         * drawn.
         */
        fun bind(item: LogItemsItem) {
            val m = CashCouponLogCellViewModel(item)
            val usageId = item.usageId
            val context = binding.root.context
            m.setCellPressed(createCellPressedAction(usageId, context))
            CashCouponLogCellBinder().bind(m, binding, fragment)
            binding.setViewModel(m)
            binding.lifecycleOwner = fragment.viewLifecycleOwner
            binding.executePendingBindings()
        }

        /**
         * The closure captures this item's usageId and this holder. Pressing the cell opens the
         * confirm dialog, and a confirm cancels through this holder's actionModel.
         */
        fun createCellPressedAction(usageId: String, context: Context): () -> Unit {
            return {
                showCancelConfirmDialog(
                    this@ItemsAdapter,
                    context,
                    usageId,
                    this
                )
            }
        }
    }



    /**
     * Refreshes only position 0, the header. Passing null stores null but does not redraw the
     * header.
     */
    fun    setOtherData(otherData: Map<String, String>?)   {
        this.otherData  =   otherData

        if  (otherData != null)    {
            this.notifyItemRangeChanged(0,1)
        }
    }

    /**
     * The cast checks only that the list is a MutableList, not its element types. An element of
     * another type fails when bound, inside the try in onBindViewHolder, where the exception is
     * printed. The whole list is then redrawn.
     */
    fun setItems(items: List<Any>) {
        this.items = (items as MutableList<LogItemsItem>).toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Shows the overlay that hideLoadingIndicator hides, under the same attached and fragment type
     * checks.
     */
    private fun showLoadingIndicator() {
        if  (this.fragment.isAdded) {
            (this.fragment as? CashCouponFragment)?.view?.let {
                it.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Any view type other than log row or header is treated as the footer. getItemViewType returns
     * the footer type only when footerView is set.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == this.itemViewType) {
            val binding: CashCouponLogCellBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.cash_coupon_log_list_row,
                parent,
                false
            );
            return LogItemViewHolder(binding, this.fragment);
        } else if (viewType == this.headerViewType) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.cash_coupon_log_list_header, parent, false)
            return HeaderViewHolder(v)
        }
        return FooterViewHolder(this.footerView!!)
    }

    /**
     * Resource id 0 is passed because both getView and getDropDownView inflate their own layouts.
     */
    inner class SearchTypeAdapter(ctx: Context, list: List<CategoryItem2>) : ArrayAdapter<CategoryItem2>(
        ctx,
        0,
        list
    ) {

        /**
         * In the open list, the entry matching selectedItem gets a light gray background and other
         * real entries are transparent. Real entries use black text. The null-id placeholder keeps
         * the recycled view's background and gets light gray text.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)

            val layoutInflater = LayoutInflater.from(context)
            val view = convertView ?: layoutInflater.inflate(R.layout.phone_spinner_dropdown, parent, false)

            val textView: TextView = view.findViewById(R.id.tv_phone_code)
            textView.text = item?.name

            item?.id?.let { id ->
                if (id == this@ItemsAdapter.selectedItem) {
                    textView.setBackgroundColor(context.getColor(R.color.color_superLightGray))

                } else {
                    textView.setBackgroundColor(android.graphics.Color.TRANSPARENT)

                }
                textView.setTextColor(context.getColor(R.color.color_black))

            } ?:   textView.setTextColor(context.getColor(R.color.color_LightGray))
            return view
        }

        /**
         * The closed spinner shows real entries in black and the null-id placeholder in light
         * gray.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)

            val layoutInflater = LayoutInflater.from(context)
            val view = convertView ?: layoutInflater.inflate(R.layout.simple_spinner_main, parent, false)

            val textView: TextView = view.findViewById(R.id.tv_spinner_main)
            textView.text = item?.name

            item?.id?.let { id ->
                textView.setTextColor(context.getColor(R.color.color_black))

            } ?:   textView.setTextColor(context.getColor(R.color.color_LightGray))
            return view
        }

        /**
         * Entries with a null id, such as the placeholder, cannot be picked from the open list,
         * but they can still show as the closed spinner's current value.
         */
        override fun isEnabled(position: Int): Boolean {
            return getItem(position)?.id != null
        }
    }
}
