/*
 * Drives a RecyclerView of cash coupon usage records, with a search header at position 0, one row
 * per record after it, and an optional caller-supplied footer in the last position. The header
 * gathers a search type from a spinner, free text and a start and end date. It stores them in the
 * adapter-wide searchCriteria and reports them through the delegate. setCriteriaCopy and
 * setOtherData push state back in, so a rebound header refills its fields and rebuilds its
 * spinner. Each record row builds a cell view model with a preview action that opens
 * PdfViewFragment, and it listens to its own action data model. searchType is shared across the
 * header, the spinner listener and the spinner adapter's highlighting.
 */
package app.binding2

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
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
import android.widget.Spinner
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.member.cashcoupon.adapter.CashCouponUsageRecordListAdapterDelegate
import com.torsavio.hse28_2.member.cashcoupon.controller.CashCouponFragment
import com.torsavio.hse28_2.member.cashcoupon.model.CashCouponActionDataModel
import com.torsavio.hse28_2.member.cashcoupon.model.CashCouponActionDataModelDelegate
import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponUsageRecordCellViewModel
import app.binding.CashCouponUsageRecordCellBinding
import app.search.AppNavigation
import app.user.UsageRecordListItem
import member.cashcoupon.cell.CashCouponUsageRecordCellBinder
import pdf.PdfViewFragment
import reporting.ErrorReporter
import hk.com.squarefoot.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * The fragment supplies the context, the view lifecycle owner and the parent fragment manager used
 * by rows and the header, and it is checked with isAdded before any UI work from callbacks.
 */
class CashCouponUsageRecordListAdapter (val fragment: Fragment):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val gson by lazy { Gson() }
    /**
     * Record data only: the row at adapter position p shows items[p - 1], because the header takes
     * position 0.
     */
    private var items = mutableListOf<UsageRecordListItem>()
    /**
     * Receives criteria updates, Excel download requests and the refresh after a transfer; while
     * null, those events are dropped.
     */
    var delegate: CashCouponUsageRecordListAdapterDelegate? = null

    val tag = "CashCouponUsageRecordListAdapter"
    /**
     * The three view type values must stay distinct, because getItemViewType and
     * onCreateViewHolder both switch on them.
     */
    private val recordViewType = 0

    private val footerViewType = 1

    /**
     * Stays null until setFooterView; while null, no footer position is counted and the last
     * position is a record or the header.
     */
    private var footerView: View? = null

    private val headerViewType = 2

    /**
     * Id of the chosen spinner entry, or null for the placeholder or before any choice; the
     * header's submit paths and the dropdown highlighting both read it.
     */
    private var searchType: String? = null

    /**
     * Last submitted criteria as key/value pairs; bindFilters reads it back to refill the fields
     * whenever the header is bound again.
     */
    var searchCriteria: MutableList<Pair<String, String>>? = null
    /**
     * Map whose "searchItems" entry (a JSON array) builds the spinner and whose "SearchForm" entry
     * (a JSON object) presets the dates.
     */
    private var otherData: Map<String, String>? = null

    /**
     * Header plus records, plus one for the footer: 3 records give 4 without a footer and 5 with
     * one; an empty list still shows the header.
     */
    override fun getItemCount(): Int {
        if (footerView == null) return items.size + 1
        return items.size + 2
    }

    /**
     * The footer is checked first, so with no records and a footer the count is 2, giving position
     * 0 the header and position 1 the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1 && footerView != null) return footerViewType
        if (position == 0) return headerViewType
        return recordViewType
    }

    /**
     * Stores a new list built from the given pairs, so later changes to the caller's list do not
     * reach the adapter; null clears the criteria.
     */
    fun setCriteriaCopy(criteria: List<Pair<String, String>>?) {
        this.searchCriteria = criteria?.toMutableList()
    }

    fun setFooterView(view: View) {
        val hadFooter = this.footerView != null
        this.footerView = view
        // The footer occupies the last position once it is set, so that position is inserted the
        // first time and refreshed after that to rebind it.
        if (hadFooter) this.notifyItemChanged(itemCount - 1) else this.notifyItemInserted(itemCount - 1)
    }

    /**
     * Only the header at position 0 is refreshed, and only for non-null data; a null is stored,
     * but the header keeps its old spinner until it is rebound for another reason.
     */
    fun setOtherData(otherData: Map<String, String>?) {
        this.otherData = otherData
        if (otherData != null) {
            this.notifyItemRangeChanged(0, 1)
        }
    }

    /**
     * The footer needs no binding, because its holder wraps the ready-made footerView.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            recordViewType -> {
                if (holder is RecordViewHolder) {
                    try {
                        // The offset skips the header: position 1 binds items[0].
                        holder.bind(items[position - 1])
                    } catch (e: Exception) {
                        println("$e\njava.lang.Object cannot be cast to")
                    }
                }
            }
            footerViewType -> {

            }
            headerViewType -> {
                if (holder is HeaderViewHolder) {
                    holder.bindFilters(otherData)
                }
            }
        }
    }

    /**
     * The else branch serves the footer type, wrapping the single footerView instance.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null

        when(viewType) {
            recordViewType -> {
                val inflater = LayoutInflater.from(parent.context)
                val binding: CashCouponUsageRecordCellBinding  = DataBindingUtil.inflate(inflater, R.layout.cash_coupon_usage_record_list_row, parent, false)
                holder = RecordViewHolder(binding, fragment)
            }
            headerViewType -> {
                val inflater = LayoutInflater.from(parent.context)
                val view: View  = inflater.inflate(R.layout.cash_coupon_usage_record_header, parent, false)
                holder = HeaderViewHolder(view)
            }
            else -> {
                // Reached only for footerViewType, which getItemViewType returns only while
                // footerView is set.
                holder = FooterViewHolder(footerView!!)
            }
        }
        return holder
    }

    /**
     * Copies the list and redraws everything, header and footer included, so the header's
     * listeners and fields are bound again.
     */
    fun setItems(items: List<Any>) {
        this.items = (items as MutableList<UsageRecordListItem>).toMutableList()
        this.notifyDataSetChanged()
    }

    /**
     * One holder per visible row, each with its own action data model. The init block touches the
     * lazy property, so the model is created along with the holder, and requireContext needs the
     * fragment to be attached at that moment.
     */
    inner class RecordViewHolder(
                                val binding: CashCouponUsageRecordCellBinding,
                                 private val fragment: Fragment
                                ): RecyclerView.ViewHolder(binding.root), CashCouponActionDataModelDelegate {

        private val actionDataModel by lazy { CashCouponActionDataModel(fragment.requireContext()) }

        private val cellBinder = CashCouponUsageRecordCellBinder()

        init {
            actionDataModel.delegate = this
        }

        override fun didDownloadCSV() {}
        /**
         * Ignored once the fragment is detached. Otherwise the loading overlay is hidden first and
         * the error message is shown in an alert; it returns quietly if the fragment has no
         * context.
         */
        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: CashCouponActionDataModel.TAG?) {
            if(this@CashCouponUsageRecordListAdapter.fragment.isAdded) {
                hideLoadingIndicator()
                val ctx = this@CashCouponUsageRecordListAdapter.fragment.context ?: return
                AppUtils.showAlertDialog(
                    context = ctx,
                    message = errorMsg,
                    positiveLabel = ctx.resources.getString(R.string.common_confirm)
                )
            }
        }

        /**
         * Hides the overlay and shows the success message when a context exists, then asks the
         * delegate to refresh even without a context, so the list reloads after the transfer.
         */
        override fun didTransferCashCoupon(msg: String) {
            if(this@CashCouponUsageRecordListAdapter.fragment.isAdded) {
                hideLoadingIndicator()
                val ctx = this@CashCouponUsageRecordListAdapter.fragment.context
                if (ctx != null) {
                    AppUtils.showAlertDialog(
                        context = ctx,
                        message = msg,
                        positiveLabel = ctx.resources.getString(R.string.common_confirm)
                    )
                }
                delegate?.didRefresh()
            }
        }

        /**
         * Returns a closure that runs when the user presses the PDF button, so isAdded and the
         * file name's timestamp are checked at press time, not at bind time. A userId u and date d
         * give "cashcoupon_usage_record_u_d_" followed by a 14-digit yyyyMMddHHmmss stamp and
         * ".xlsx".
         */
        fun createPreviewAction(url: String?, userId: String, date: String, context: Context): () -> Unit {
            return {
                if(this@CashCouponUsageRecordListAdapter.fragment.isAdded) {
                    val fileName = "cashcoupon_usage_record_${userId}_${date}_${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())}.xlsx"

                    PdfViewFragment.newInstance(
                        url,
                        context.resources.getString(R.string.member_cash_coupon_usage_record_invoice_preview),
                        fileName
                    ).apply {
                        // Shown in the usage record container through the parent fragment manager,
                        // tagged with the new fragment's logTag.
                        AppUtils.showFragment(
                            R.id.rl_cash_coupon_usage_record_fragment_container,
                            this,
                            fragment.parentFragmentManager,
                            this.logTag
                        )
                    }
                }
            }
        }

        /**
         * A fresh view model is made on each bind, so a recycled row keeps nothing from its
         * previous record.
         */
        fun bind(item: UsageRecordListItem) {
            val viewModel = CashCouponUsageRecordCellViewModel(item)
            // Assigned before cellBinder.bind, so the binder already sees the preview action.
            viewModel.viewPDFPressed = createPreviewAction(
                item.detailPdfDownloadPath,
                item.detailUserId,
                item.detailInvoiceDate,
                binding.root.context,
            )
            cellBinder.bind(viewModel, binding, fragment)
            binding.viewModel = viewModel
            binding.lifecycleOwner = fragment.viewLifecycleOwner
            // Applies the bindings now rather than on the next frame, so a recycled row does not
            // briefly show the old record.
            binding.executePendingBindings()
        }
    }

    /// Loading indicator
    private fun hideLoadingIndicator() {
        // Does nothing unless the fragment is a CashCouponFragment with a view containing
        // fl_loading.
        if (this.fragment.isAdded) {
            (this.fragment as? CashCouponFragment)?.view?.findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.GONE
        }
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * Views are looked up once per holder. startCal and endCal start at the current date and then
     * hold the last picked or restored date, so each date picker reopens on it.
     */
    inner class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val searchTypeSpinner: Spinner = view.findViewById(R.id.spinner_search_type)
        private val searchEditText: EditText = view.findViewById(R.id.edtSearch)
        private val searchClearButton: FrameLayout = view.findViewById(R.id.fl_clear_edtSearch)
        private val searchButton: TextView = view.findViewById(R.id.tv_search)
        private val downloadExcelButton: TextView = view.findViewById(R.id.tv_download_csv)

        private val tvSearchStartDate: TextView = view.findViewById(R.id.tv_search_start_date)
        private val tvSearchEndDate: TextView = view.findViewById(R.id.tv_search_end_date)
        private val startCal = Calendar.getInstance()
        private val endCal = Calendar.getInstance()
        /**
         * Dates are stored as yyyy-MM-dd strings; null or empty means no date, and the label then
         * shows the "yyyy-MM-dd" placeholder.
         */
        private var searchStartDate: String? = null
        private var searchEndDate: String? = null

        /**
         * The search as the button, the search key and Enter send it, under the keys that
         * bindFilters reads back when the header is bound again.
         */
        private fun currentCriteria(): MutableList<Pair<String, String>> = mutableListOf(
            Pair("search_type", searchType ?: ""),
            Pair("input_value", searchEditText.text?.toString() ?: ""),
            Pair("search_start_date", searchStartDate ?: ""),
            Pair("search_end_date", searchEndDate ?: "")
        )

        /**
         * Runs on every header bind. The steps are ordered: saved criteria refill the fields
         * before the date labels are set. The spinner is built after searchType is restored, so
         * the matching entry can be preselected. SearchForm dates come last and override the dates
         * from the criteria.
         */
        fun bindFilters(otherData: Map<String, String>?) {
            val _searchEditText = searchEditText
            _searchEditText?.apply {
                this@apply.setOnEditorActionListener { _, actionId, event ->
                    return@setOnEditorActionListener when (actionId) {
                        // The search key submits only when a type is chosen and the text is
                        // non-empty, yet returns true in every case, so the action is always
                        // consumed.
                        EditorInfo.IME_ACTION_SEARCH -> {
                            if (searchType != null) {
                                if (searchEditText.text?.isNotEmpty() == true) {
                                    searchCriteria = currentCriteria()
                                    delegate?.didUpdateCritera(searchCriteria)
                                }
                            }
                            true
                        }
                        else -> {
                            // For other actions the event may be null, for example an IME action
                            // other than search without a key event; that is no Enter key-down.
                            if(event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                                // An Enter key-down follows the same rules as the search key.
                                if (searchType != null) {
                                    if (searchEditText.text?.isNotEmpty() == true) {
                                        searchCriteria = currentCriteria()
                                        delegate?.didUpdateCritera(searchCriteria)
                                    }
                                }
                                true
                            } else {
                                Log.i(this@CashCouponUsageRecordListAdapter.tag, "action $actionId")
                                // Returning false leaves any other action to the default handling.
                                false
                            }
                        }
                    }
                }
            }

            // Clearing the text does not resubmit the search; the criteria stay as last sent until
            // the next submit.
            searchClearButton.setOnClickListener(object: ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    searchEditText.text?.clear()
                }
            })

            val updateSearchInputAction = object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    searchClearButton.visibility = AppUtils.emptyToGoneVisibility("$p0")
                }

                override fun afterTextChanged(p0: Editable?) {

                }
            }

            searchEditText.addTextChangedListener(updateSearchInputAction)

            // The button submits whatever the fields hold, even with no type or empty text, unlike
            // the keyboard paths, which need both.
            searchButton.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    searchCriteria = currentCriteria()
                    delegate?.didUpdateCritera(searchCriteria)
                }

            })

            downloadExcelButton.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    delegate?.didDownloadExcel()
                }
            })

            // A key missing from the saved pairs restores as null, which clears that field.
            if(searchCriteria != null) {
                searchType = searchCriteria?.find { it.first == "search_type" }?.second
                searchEditText.setText(searchCriteria?.find { it.first == "input_value" }?.second)
                searchStartDate = searchCriteria?.find { it.first == "search_start_date" }?.second
                searchEndDate = searchCriteria?.find { it.first == "search_end_date" }?.second
            }


            // The placeholder label appears when no date was restored.
            tvSearchStartDate.text = if(searchStartDate?.isNotEmpty() == true) searchStartDate else "yyyy-MM-dd"
            tvSearchEndDate.text = if(searchEndDate?.isNotEmpty() == true) searchEndDate else "yyyy-MM-dd"


            tvSearchStartDate.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // The picker opens on startCal; its month is zero-based and is stored as
                    // given.
                    val dpd = DatePickerDialog(
                        view.context,
                        { _, year, month, dayOfMonth ->
                            startCal.set(Calendar.YEAR, year)
                            startCal.set(Calendar.MONTH, month)
                            startCal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                            // A picked date only updates the field and label; it reaches the
                            // delegate on the next submit.
                            searchStartDate = formatDate(year, month, dayOfMonth)

                            tvSearchStartDate.text = searchStartDate ?: "yyyy-MM-dd"

                        },
                        startCal.get(Calendar.YEAR),
                        startCal.get(Calendar.MONTH),
                        startCal.get(Calendar.DAY_OF_MONTH)
                    )
                    dpd.show()
                }
            })

            tvSearchEndDate.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    val dpd = DatePickerDialog(
                        view.context,
                        { _, year, month, dayOfMonth ->
                            endCal.set(Calendar.YEAR, year)
                            endCal.set(Calendar.MONTH, month)
                            endCal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                            searchEndDate = formatDate(year, month, dayOfMonth)

                            tvSearchEndDate.text = searchEndDate ?: "yyyy-MM-dd"

                        },
                        endCal.get(Calendar.YEAR),
                        endCal.get(Calendar.MONTH),
                        endCal.get(Calendar.DAY_OF_MONTH)
                    )
                    dpd.show()
                }
            })


            // searchItems, which leaves out the "note" key, is used only for the log line.
            otherData?.let { data ->
                val searchItems = data.filterKeys { it != "note" }
                Log.i(tag, "otherData ${searchItems.keys}")
                data["searchItems"]?.let {
                    val spinnerData = mutableListOf<CategoryItem2>()
                    val jsonArray = AppUtils.toJsonArrayOrNull(it)
                    var default: CategoryItem2? = null

                    // The placeholder goes first with a null id, so it sits at spinner position 0.
                    // isEnabled disables it in the dropdown, and selecting it sets searchType to
                    // null.
                    spinnerData.add(CategoryItem2(
                        id = null,
                        name = view.context.resources.getString(R.string.form_please_choose)
                    ))
                    (0 until (jsonArray?.length() ?: 0)).forEach { index ->
                        val obj: JSONObject? = jsonArray?.get(index) as? JSONObject

                        if (obj != JSONObject.NULL) {
                            val name = obj?.optString("name")
                            val value = obj?.optString("value")
                            spinnerData.add(
                                CategoryItem2(
                                    id = value,
                                    name = name
                                )
                            )
                            if (value != null) {
                                // Remembers the entry whose value equals the restored searchType,
                                // so the spinner can be set to it below.
                                if (value == searchType) {
                                    default = CategoryItem2(
                                        id = value,
                                        name = name
                                    )
                                }
                            }
                        }
                    }
                    Log.i(tag, "searchItems $jsonArray")


                    if (spinnerData.size > 0) {
                        val ctx = view.context
                        searchTypeSpinner.adapter = SearchTypeSpinnerAdapter(ctx, spinnerData)
                        searchTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                                // Selecting the placeholder sets searchType to null, which blocks
                                // the keyboard submit paths.
                                searchType = spinnerData[position].id
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }

                        default?.let {
                            // Uses indexOf on spinnerData to find the remembered entry's position.
                            searchTypeSpinner.setSelection(spinnerData.indexOf(it))
                        }
                    }
                }

                // For a missing key, optString gives an empty string, which the emptiness checks
                // skip. If a date fails to parse, the error is reported and the rest of the block
                // is skipped, but an earlier start date stays applied.
                data["SearchForm"]?.let {
                    try {
                        val loc = Locale.getDefault()
                        val dateFormat =
                            SimpleDateFormat("yyyy-MM-dd", loc)

                        val obj = AppUtils.toJsonObjectOrNull(it)
                        searchStartDate = obj?.optString("search_start_date")
                        searchEndDate = obj?.optString("search_end_date")

                        if(!searchStartDate.isNullOrEmpty()) {
                            // Moves the picker's starting point to the preset date.
                            searchStartDate?.let { dt -> startCal.time = dateFormat.parse(dt) as Date }
                            tvSearchStartDate.text = searchStartDate ?: "yyyy-MM-dd"
                        }
                        if(!searchEndDate.isNullOrEmpty()) {
                            searchEndDate?.let { dt -> endCal.time = dateFormat.parse(dt) as Date }
                            tvSearchEndDate.text = searchEndDate ?: "yyyy-MM-dd"
                        }
                    } catch (error: Exception) {
                        ErrorReporter.instance().report(error)
                    }
                }
            }
        }

        private fun formatDate(year: Int, month: Int, dayOfMonth: Int): String? {
            // Month and day are zero-padded: 2024, month 0, day 5 gives "2024-01-05", the
            // yyyy-MM-dd form of the SearchForm.
            val realMonth = (month + 1).toString().padStart(2, '0')
            val dayString = if(dayOfMonth < 10) "0${dayOfMonth}" else "$dayOfMonth"
            return "$year-$realMonth-$dayString"
        }
    }

    /**
     * Passes resource 0 because both views below inflate their own layouts.
     */
    inner class SearchTypeSpinnerAdapter(ctx: Context, list: List<CategoryItem2>): ArrayAdapter<CategoryItem2>(ctx, 0, list) {
        override fun isEnabled(position: Int): Boolean {
            // Only the placeholder has a null id, so it is the one entry that cannot be picked.
            return getItem(position)?.id != null
        }

        /**
         * Colours are set on every call, because convertView may be a recycled row that still
         * carries another item's colours.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)

            val view = convertView ?: run {
                val inflater = LayoutInflater.from(context)
                inflater.inflate(R.layout.phone_spinner_dropdown, parent, false)
            }
            val phoneCodeLabel = view.findViewById<TextView>(R.id.tv_phone_code)

            phoneCodeLabel.text = item?.name

            if(item?.id == null) {
                phoneCodeLabel.setTextColor(context.getColor(R.color.color_LightGray))
            }
            else {
                // Highlights the entry matching the current searchType; the others reset to
                // transparent.
                if (item.id == searchType) {
                    phoneCodeLabel.setBackgroundColor(context.getColor(R.color.color_superLightGray))
                } else {
                    phoneCodeLabel.setBackgroundColor(Color.TRANSPARENT)
                }
                phoneCodeLabel.setTextColor(context.getColor(R.color.color_black))
            }

            return view
        }

        /**
         * The closed spinner shows the chosen name, grey for the placeholder and black otherwise.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val view = convertView ?: run {
                val inflater = LayoutInflater.from(context)
                inflater.inflate(R.layout.simple_spinner_main, parent, false)
            }
            val phoneCodeLabel = view.findViewById<TextView>(R.id.tv_spinner_main)

            phoneCodeLabel.text = item?.name

            if(item?.id == null) {
                phoneCodeLabel.setTextColor(context.getColor(R.color.color_LightGray))
            }
            else {
                phoneCodeLabel.setTextColor(context.getColor(R.color.color_black))
            }

            return view
        }
    }
}
