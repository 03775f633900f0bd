/*
 * Drives a RecyclerView list of historical index rows: position 0 is a search header, positions
 * 1..n are Item rows, and an optional footer view takes the last slot. The header writes the
 * user's filters (buyRent, district, region, size, start/end dates) into adapter fields.
 * SearchClickListener and DownloadClickListener read those fields and pass them to the delegate,
 * and each item row reads district, region and size to decide which column of an Item to show. A
 * label map set once through setOtherData supplies the header texts and, as JSON, the option
 * lists. needsRefresh gates a one-time header setup that defaults the range to the last two months
 * and sends the first criteria.
 */
package app.historical

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.LatestTransListRowBinding
import app.menu2.BaseItemAdapter
import prefs.AppPreferences
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.styleRadioButtons
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.epi.adapter.HistoricalDataListAdapterDelegate
import hk.com.squarefoot.app.R
import historical.data.Item
import historical.data.PairData
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * fragment supplies the parentFragmentManager used to show the date range picker.
 */
class HistoricalDataListAdapter(val fragment: Fragment) : BaseItemAdapter(){
    private val logTag = "HistoricalDataListAdapter"
    /**
     * Holds only Item rows; header and footer are not stored here and are added by
     * getItemCount.
     */
    private var items: List<Item> = listOf()
    /**
     * Key/value criteria last built for the delegate, with keys buy_rent, district, start_date and
     * end_date; reset clears this same list in place.
     */
    var criteria: MutableList<Pair<String, String>>? = null
    var delegate: HistoricalDataListAdapterDelegate? = null
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val TYPE_ITEM = 0
    private val TYPE_FOOTER = 1
    private val TYPE_HEADER = 2
    /**
     * When non-null, getItemCount adds one extra last position and onCreateViewHolder wraps this
     * exact view as the footer.
     */
    private var footerView: View? = null
    /**
     * Label map for the header; setOtherData keeps only the first non-null map it receives.
     */
    private var otherData: Map<String, String>? = null

    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * Dates as "yyyy/MM/dd" text. They are sent to the delegate and shown in the header, and they
     * are null until the header fills a default or criteria are applied.
     */
    var startDate: String? = null
    var endDate: String? = null
    /**
     * Epoch millis of the same range, used only to preselect the range in the date picker.
     */
    var startMillis: Long? = null
    var endMillis: Long? = null
    /**
     * Both views are handed over by the header's first setup; onItemsChanged enables
     * downloadButton only when there is at least one row.
     */
    var titleLayout: LinearLayout? = null
    var downloadButton: TextView? = null
    /**
     * Option id from the buy/rent spinner, either "BUY"/"RENT" or an id from the itemsIndexBuyRent
     * JSON. populateTypeSpinner hides the RETURN type while this is "BUY".
     */
    var buyRent: String = "BUY"
    /**
     * Id of the selected index type. "DISTRICT" and "FLAT" make item rows read a region or size
     * column and make the header show radio options; any other value shows indexValue.
     */
    var district: String = "ALL_HK"
    /**
     * region matters only while district is "DISTRICT", and size only while it is "FLAT".
     */
    var region = "HK"       // 分區: HK, KLN, NT_E, NT_W
    var size = "small"      // 戶型: small, large
    /**
     * Read once when the adapter is built; createRadioButton uses it to pick the vertical padding.
     */
    var isEnglish = AppPreferences.getString(
        "appLang",
        APP_LANG.Unknow.app_lang
    ) == APP_LANG.English.app_lang

    /**
     * Guards the one-time header setup in HeaderViewHolder.bind, so rebinding the header does not
     * reset dates or fire the delegate again.
     */
    private var needsRefresh = true     // 僅在初始載入或重設後才需重新整理

    /**
     * End is the current moment and start is the same moment `months` calendar months earlier.
     * Calendar.add clamps the day, so from the 31st, two months back into a 30-day month gives the
     * 30th.
     */
    fun getDateRangeMillis(months: Int): Pair<Long, Long> {
        val calendar = Calendar.getInstance()
        val end = calendar.time.time
        calendar.add(Calendar.MONTH, -months)
        val start = calendar.time.time
        return Pair(start, end)
    }

    // 重設條件與日期到初始狀態
    fun reset() {
        criteria?.clear()
        startDate = null
        endDate = null
        buyRent = "BUY"
        district = "ALL_HK"
        startMillis = null
        endMillis = null
        needsRefresh = true
        notifyItemRangeChanged(0,1)  // 通知標題列更新
    }

    // 重新設定條件與日期
    fun applyCriteria(critera: List<Pair<String, String>>?) {
        criteria = critera?.toMutableList()

        startDate = critera?.find {it.first == "start_date"}?.second
        endDate = critera?.find {it.first == "end_date"}?.second
        buyRent = critera?.find { it.first == "buy_rent" }?.second ?: "BUY"
        try {
            startMillis = parseDateMillis(startDate)
            endMillis = parseDateMillis(endDate)
        } catch (_: Exception) {}
    }

    fun setFooterView(view: View) {
        val hadFooter = this.footerView != null
        this.footerView = view
        // Inserts the last slot the first time and rebinds it after that; getItemCount already
        // includes the new footer here since footerView was set first.
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }

    /**
     * Only the first non-null map is kept, so later calls are ignored, while a null call leaves
     * the slot open. Setting the map rebinds the header so labels and JSON options take effect.
     */
    fun setOtherData(otherData: Map<String, String>?){
        if (this.otherData == null) {
            this.otherData = otherData
            if (this.otherData != null) notifyItemRangeChanged(0,1)
        }
    }

    /**
     * Copies the rows and rebinds every position. The header bind then runs again, but its
     * one-time setup is skipped unless needsRefresh or a new holder demands it.
     */
    override fun onItemsChanged(items: List<Any>) {
        @Suppress("UNCHECKED_CAST")
        this.items = (items as List<Item>).toMutableList()
        downloadButton?.isEnabled = this.items.size > 0
        notifyDataSetChanged()
    }

    /**
     * One slot for the header, plus one for the footer if set. For example, 3 items with a footer
     * give 5 positions: header 0, items 1 to 3, footer 4. An empty list still shows the header.
     */
    override fun getItemCount(): Int {
        return if (footerView == null) items.size + 1 else items.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == itemCount - 1 && footerView != null -> TYPE_FOOTER
            position == 0 -> TYPE_HEADER
            else -> TYPE_ITEM
        }
    }

    /**
     * Item positions start at 1, so items[position-1] skips the header. The footer needs no
     * binding because its view arrives already built. If an item bind throws, the exception is
     * printed and the row keeps its previous content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ITEM) {
            if (holder is ItemViewHolder) {
                try {
                    holder.bind(items[position-1])
                } catch (e: Exception) {
                    println("${e}\njava.lang.Object cannot be cast to")
                }
            }
        } else if (getItemViewType(position) == TYPE_FOOTER) {

        } else if (getItemViewType(position) == TYPE_HEADER){
            if (holder is HeaderViewHolder) {
                holder.bind(otherData)
            }
        }
    }

    /**
     * The footer branch is reached only when getItemViewType returned TYPE_FOOTER, which needs
     * footerView to be non-null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ITEM) {
            val binding = LatestTransListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ItemViewHolder(binding)
        } else if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.historical_data_header, parent, false)
            HeaderViewHolder(view)
        } else {
            FooterViewHolder(footerView!!)
        }
    }

    /**
     * Reads "yyyy/MM/dd" as midnight UTC and returns those epoch millis. It returns null for null
     * input, and unparseable text throws ParseException.
     */
    @Throws(ParseException::class)
    fun parseDateMillis(dateString: String?): Long? {
        if (dateString == null) return null
        val format = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")
        val calendar = Calendar.getInstance()
        calendar.time = format.parse(dateString)!!
        return calendar.time.time
    }

    /**
     * Same UTC parse as parseDateMillis, read through timeInMillis. It returns null only for null
     * input, and unparseable text throws ParseException.
     */
    fun parseDateMillisSafe(dateString: String?): Long? {
        if (dateString == null) return null
        val format = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")
        val calendar = Calendar.getInstance()
        calendar.time = format.parse(dateString)!!
        return calendar.timeInMillis
    }

    /**
     * Binds one row: the week label and one index value, each turned into "" when null before
     * substringBetween.
     */
    inner class ItemViewHolder(private val binding: LatestTransListRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Item) {
            binding.dateYearWeekText.text = (item.dateYearweek ?: "").substringBetween()

            // The column follows the header's filters. For example, district "DISTRICT" with
            // region "KLN" shows item.kln, district "FLAT" with size "large" shows
            // largeIndexValue, and an unknown region or size shows "--".
            val indexValue = when (district) {
                "DISTRICT" -> {
                    when (region) {
                        "HK" -> (item.hk ?: "").substringBetween()
                        "KLN" -> (item.kln ?: "").substringBetween()
                        "NT_E" -> (item.ntE ?: "").substringBetween()
                        "NT_W" -> (item.ntW ?: "").substringBetween()
                        else -> "--"
                    }
                }
                "FLAT" -> {
                    when(size) {
                        "small" -> (item.smallIndexValue ?: "").substringBetween()
                        "large" -> (item.largeIndexValue ?: "").substringBetween()
                        else -> "--"
                    }
                }
                else -> (item.indexValue ?: "").substringBetween()
            }

            binding.indexValueText.text = indexValue
        }
    }

    /**
     * Holds the adapter's single footerView; onBindViewHolder does nothing for it.
     */
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Header row with the buy/rent and type spinners, the date range, search and download buttons,
     * and a radio row for region or flat size. Its choices are written straight into the outer
     * adapter's fields.
     */
    inner class HeaderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView){
        private val buyRentSpinner = rootView.findViewById<Spinner>(R.id.spinner_search_buy_rent)
        private val typeSpinner = rootView.findViewById<Spinner>(R.id.spinner_search_type)
        private val searchButton = rootView.findViewById<TextView>(R.id.tv_search)
        private val downloadButton = rootView.findViewById<TextView>(R.id.tv_download_csv)
        private val startDateText = rootView.findViewById<TextView>(R.id.tv_start_date)
        private val endDateText = rootView.findViewById<TextView>(R.id.tv_end_date)
        private val dateRangeLayout = rootView.findViewById<LinearLayout>(R.id.ll_date_range)
        private val dataTitleLayout = rootView.findViewById<LinearLayout>(R.id.ll_data_title)
        /**
         * Public because SearchClickListener updates the range text after a search.
         */
        val dateRangeText = rootView.findViewById<TextView>(R.id.tv_date_range)
        /**
         * Formats the default two-month range in the device time zone; the picker callback formats
         * its selection in UTC instead.
         */
        private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        /**
         * Rebuilt on every bind. BuyRentSelectListener indexes it by spinner position, so it must
         * match the spinner adapter's list.
         */
        var buyRentOptions: MutableList<CategoryItem2>? = null
        /**
         * Raw type options from itemsIndexType JSON or the built-in four. populateTypeSpinner
         * filters them into typeOptions.
         */
        private var typeItems: List<PairData>? = null
        /**
         * TypeSelectListener indexes this by spinner position, so it is the same list instance
         * given to the type spinner's adapter.
         */
        val typeOptions = mutableListOf<CategoryItem2>() // 儲存所有可用選項
        private var flatOptions: List<PairData>? = null
        private var districtOptions: List<PairData>? = null
        /**
         * Shown only while district is "DISTRICT" or "FLAT"; the radio buttons inside are rebuilt
         * from JSON on each such bind.
         */
        private val optionsLayout = rootView.findViewById<LinearLayout>(R.id.ll_layout_options_1)
        private val optionsRadioGroup = rootView.findViewById<RadioGroup>(R.id.rg_layout_options_1)
        private val valueText = rootView.findViewById<TextView>(R.id.tv_value)
        private val dateText = rootView.findViewById<TextView>(R.id.tv_date)

        /** Becomes true once this holder's views have their listeners, labels and dates. */
        private var isSetUp = false

        fun bind(labels: Map<String, String>?) {
            // Everything inside runs once per refresh cycle and once for each new header holder,
            // but the criteria are sent only once per refresh cycle; the label, spinner and radio
            // option parts below run on every bind.
            val isRefreshCycle = needsRefresh
            if (isRefreshCycle || !isSetUp) {
                needsRefresh = false
                isSetUp = true

                // Fills the default only when both dates are null. If just one is set, the other
                // stays null and the criteria below are not sent.
                if (startDate == null && endDate == null) {
                    // 預設最近 2 個月
                    val (start, end) = getDateRangeMillis(2)
                    startDate = dateFormat.format(start)
                    endDate = dateFormat.format(end)
                    startMillis = start
                    endMillis = end
                }

                // Hands these views to the adapter so onItemsChanged can enable or disable the
                // download button.
                titleLayout = dataTitleLayout
                this@HistoricalDataListAdapter.downloadButton = this.downloadButton

                // 刷新 Search 按鈕文字、行為
                val searchButtonText = labels?.get("searchButton") ?: searchButton.resources.getString(R.string.common_search)
                this.searchButton.text = searchButtonText
                // Search and download listeners capture this holder and the adapter; they read the
                // filter fields at click time, not at bind time.
                this.searchButton.setOnClickListener(SearchClickListener(this@HistoricalDataListAdapter, this))

                // 刷新 Download Excel 按鈕文字、行為
                val downloadText = labels?.get("downloadExcelButton") ?: downloadButton.resources.getString(R.string.member_cash_coupon_usage_record_dl_xlsx)
                downloadButton.text = downloadText
                downloadButton.setOnClickListener(DownloadClickListener(this@HistoricalDataListAdapter))

                startDateText.text = startDate ?: "yyyy/MM/dd"
                endDateText.text = endDate ?: "yyyy/MM/dd"

                dateRangeText.text =
                    dateRangeText.context.resources.getString(
                        R.string.historical_data_from_to,
                        startDate ?: "",
                        endDate ?: ""
                    )

                // Opens a Material date range picker. Its result updates the dates and their texts
                // but sends nothing; the user still presses search.
                dateRangeLayout.setOnClickListener(object: ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        val constraintsBuilder = CalendarConstraints.Builder()

                        // The upper bound is the last day of the current month.
                        val calendar = Calendar.getInstance().apply {
                            set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
                        }
                        val minDate = Calendar.getInstance().apply { set(2016, Calendar.JANUARY, 1) }
                        // The lower bound comes from the minStartDate label, or 2016/01/01 by
                        // default, and is parsed as midnight UTC.
                        val minStartDate = labels?.get("minStartDate") ?: "2016/01/01"
                        val minStartMillis = parseDateMillisSafe(minStartDate) ?: minDate.timeInMillis

                        constraintsBuilder
                            .setStart(minStartMillis)
                            .setValidator(DateValidatorPointForward.from(minStartMillis))
                            .setValidator(DateValidatorPointBackward.now())
                            .setEnd(calendar.timeInMillis)

                        // Preselects the range only when both millis are known, as after a default
                        // fill, a picker selection or applied criteria.
                        val builder = if (startMillis != null && endMillis != null) {
                            // 已有選擇日期，設為預設
                            MaterialDatePicker.Builder.dateRangePicker()
                                .setTitleText(R.string.common_date_range)
                                .setCalendarConstraints(constraintsBuilder.build())
                                .setSelection(androidx.core.util.Pair(startMillis, endMillis))
                        } else {
                            // 初始狀態，不設預設
                            MaterialDatePicker.Builder.dateRangePicker()
                                .setTitleText(R.string.common_date_range)
                                .setCalendarConstraints(constraintsBuilder.build())
                        }

                        val picker = builder.build()

                        // The selection holds UTC midnight millis, so formatting in UTC keeps the
                        // picked day in any device time zone.
                        picker.addOnPositiveButtonClickListener { selection ->
                            val utcFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                            startDate = utcFormat.format(selection.first)
                            endDate = utcFormat.format(selection.second)

                            startMillis = selection.first
                            endMillis = selection.second

                            startDateText.text = startDate
                            endDateText.text = endDate
                        }

                        // 取消時恢復原本文字
                        picker.addOnCancelListener {
                            startDateText.text = startDate ?: "YYYY-MM-DD"
                            endDateText.text = endDate ?: "YYYY-MM-DD"
                        }

                        // Shown through the fragment's parentFragmentManager under the tag
                        // "dateRangePicker".
                        picker.show(fragment.parentFragmentManager, "dateRangePicker")
                    }
                })

                // 預設更新一次
                if (isRefreshCycle && startDate != null && endDate != null) {
                    criteria = mutableListOf(
                        Pair("buy_rent", buyRent),
                        Pair("district", district),
                        Pair("start_date", startDate ?: ""),
                        Pair("end_date", endDate ?: "")
                    )
                    delegate?.didUpdateCritera(criteria)
                }
            }
            // 刷新 ListTitleView 值日期文字
            dateText.text = labels?.get("downloadExcelDateYearweekWord")
            valueText.text = labels?.get("downloadExcelIndexValueWord")

            // 刷新買賣/租賃選項
            val buyRentString = labels?.get("itemsIndexBuyRent")
            if (!buyRentString.isNullOrEmpty()) {
                val gson = Gson()
                val listType = BuyRentOptionsToken().type
                val origin: List<PairData>? = gson.fromJson(buyRentString, listType)
                buyRentOptions = mutableListOf()

                // 插入新項目
                for (item in origin.orEmpty()) {
                    buyRentOptions?.add(CategoryItem2(item.value ?: "", item.name ?: ""))
                }
            } else {
                val COMM_SEARCH_BUY = rootView.resources.getString(R.string.historical_data_epi)
                val COMM_SEARCH_RENT = rootView.resources.getString(R.string.historical_data_eri)
                buyRentOptions = mutableListOf(
                    CategoryItem2("BUY", COMM_SEARCH_BUY),
                    CategoryItem2("RENT", COMM_SEARCH_RENT)
                )
            }
            // The type spinner is not filled here. The buy/rent listener calls populateTypeSpinner
            // when the spinner reports a selection, so an empty buyRentOptions leaves the type
            // spinner unfilled.
            if ((buyRentOptions?.size ?: 0) > 0) { // 下拉框中的 type
                // 設定 Adapter
                buyRentSpinner.adapter = SpinnerAdapter2(rootView.context, buyRentOptions ?: mutableListOf())

                // 注意 第一次載入會先觸發一次 buyRentSpinner.onItemSelectedListener() -> populateTypeSpinner()
                buyRentSpinner.onItemSelectedListener = BuyRentSelectListener(this@HistoricalDataListAdapter, this)

                // If buyRent is not among the options, position 0 is selected and the listener
                // then writes that option's id into buyRent.
                val currentPosition = buyRentOptions?.indexOfFirst { it.id == buyRent} ?: -1

                this.buyRentSpinner.setSelection(if (currentPosition != -1) currentPosition else 0)
            }

            // 刷新指數類型選項
            val typeItemsString = labels?.get("itemsIndexType")
            if (!typeItemsString.isNullOrEmpty()) {
                val gson = Gson()
                val listType = TypeOptionsToken().type
                val origin: List<PairData>? = gson.fromJson(typeItemsString, listType)

                typeItems = origin?.toMutableList()
            } else {
                // Built-in type ids: ALL_HK, DISTRICT, FLAT and RETURN. populateTypeSpinner drops
                // RETURN while buyRent is "BUY".
                typeItems = listOf(
                    PairData(rootView.resources.getString(R.string.historical_data_all), "ALL_HK"),
                    PairData(rootView.resources.getString(R.string.historical_data_edpi), "DISTRICT"),
                    PairData(rootView.resources.getString(R.string.historical_data_eui), "FLAT"),
                    PairData(rootView.resources.getString(R.string.historical_data_return), "RETURN")
                )
            }

            // 刷新分區/戶型選項
            when (district) {
                "DISTRICT" -> {
                    this.optionsLayout.visibility = View.VISIBLE
                    val districtOptionsJson = labels?.get("itemsDistrict")
                    // With empty or missing JSON, the layout stays visible with whatever buttons
                    // it already held.
                    if (!districtOptionsJson.isNullOrEmpty()){
                        val gson = Gson()
                        val listType = DistrictOptionsToken().type
                        districtOptions = gson.fromJson(districtOptionsJson, listType)

                        if ((districtOptions?.size ?: 0) > 0) {
                            // Clearing the group and removing its listener first keeps the
                            // programmatic checks in addRadioOption from firing onDistrictChecked;
                            // the listener is attached again after all buttons are added.
                            this.optionsRadioGroup.removeAllViews()
                            this.optionsRadioGroup.setOnCheckedChangeListener(null)
                            districtOptions?.forEach { level ->
                                addRadioOption(this.optionsRadioGroup, Pair(level.name ?: "", level.value ?: ""), level.value == region)
                            }
                            this.optionsRadioGroup.setOnCheckedChangeListener { rg, checkedId -> onDistrictChecked(this@HistoricalDataListAdapter,this, rg, checkedId) }
                        } else {
                            this.optionsLayout.visibility = View.GONE
                        }
                    }
                }
                "FLAT" -> {
                    this.optionsLayout.visibility = View.VISIBLE
                    val flatOptionsJson = labels?.get("itemsFlat")
                    if (!flatOptionsJson.isNullOrEmpty()){
                        val gson = Gson()
                        val listType = FlatOptionsToken().type
                        flatOptions = gson.fromJson(flatOptionsJson, listType)

                        if ((flatOptions?.size ?: 0) > 0) {
                            this.optionsRadioGroup.removeAllViews()
                            this.optionsRadioGroup.setOnCheckedChangeListener(null)
                            flatOptions?.forEach { flat ->
                                addRadioOption(this.optionsRadioGroup, Pair(flat.name ?: "", flat.value ?: ""), size == flat.value)
                            }
                            this.optionsRadioGroup.setOnCheckedChangeListener { rg, checkedId -> onFlatChecked(this@HistoricalDataListAdapter,this, rg, checkedId) }
                        } else {
                            this.optionsLayout.visibility = View.GONE
                        }
                    }
                }
                else -> this.optionsLayout.visibility = View.GONE
            }
        }

        /**
         * Reads the option value from the checked button's tag and falls back to "HK" if none is
         * checked. It rebinds the item rows from position 1 so they show that region's column,
         * then restyles the group.
         */
        private fun onDistrictChecked(adapter: HistoricalDataListAdapter, holder: HeaderViewHolder, radioGroup: RadioGroup, checkedId: Int) {
            val selectedRadioButton = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val selectedValue = selectedRadioButton?.tag?.toString() ?: "HK"

            adapter.region = selectedValue
            adapter.notifyItemRangeChanged(1,adapter.itemCount)
            styleRadioButtons(holder.optionsRadioGroup)
        }

        /**
         * Same as onDistrictChecked but stores the flat size, with "small" as the fallback, and
         * rebinds the item rows.
         */
        private fun onFlatChecked(adapter: HistoricalDataListAdapter, holder: HeaderViewHolder, radioGroup: RadioGroup, checkedId: Int) {
            val selectedRadioButton = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val selectedValue = selectedRadioButton?.tag?.toString() ?: "small"

            adapter.size = selectedValue

            adapter.notifyItemRangeChanged(1,adapter.itemCount)
            styleRadioButtons(holder.optionsRadioGroup)
        }

        /**
         * Builds one pill-style option. A generated id lets RadioGroup.check select it, and the
         * tag holds the option value read back by the checked handlers. Width 0 with weight 1
         * makes all options share the row equally.
         */
        private fun createRadioButton(context: Context, id: String, name: String, isActive: Boolean, isEnable: Boolean): RadioButton {
            return RadioButton(context).apply {
                this.id = View.generateViewId()
                tag = id
                this.isChecked = isActive
                isClickable = isEnable
                isEnabled = isEnable
                maxLines = 1

                // English uses dp for the vertical padding; other languages use sp, with slightly
                // more at the bottom.
                if (isEnglish) {
                    setPadding(dpToPx(12f, context), dpToPx(3f, context), dpToPx(12f, context), dpToPx(3f, context))
                } else {
                    setPadding(dpToPx(12f, context), spToPx(3f, context), dpToPx(12f, context), spToPx(4.2f, context))
                }

                setButtonDrawable(R.drawable.null_selector)  // 這樣就不會顯示預設小圈圈了
                setBackgroundResource(R.drawable.chart_options_selector)
                text = name
                // The active option is bold and uses its own pressed/normal colours; disabled
                // options are plain light grey.
                setTypeface(null, if (isActive) Typeface.BOLD else Typeface.NORMAL)
                if (isEnable) {
                    if (isActive) {
                        setTextColor(
                            createColorStateListFromResources(
                                context,
                                R.color.color_light_light_grey,
                                R.color.color_white,
                                android.R.attr.state_pressed
                            )
                        )
                    } else {
                        setTextColor(
                            createColorStateListFromResources(
                                context,
                                R.color.color_acticePressGary,
                                R.color.color_old_lavender_dark,
                                android.R.attr.state_pressed
                            )
                        )
                    }
                } else {
                    setTextColor(context.getColor(R.color.color_LightGray))
                }
                textSize = 14f
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(5, 5, 5, 5)
                    gravity = Gravity.CENTER
                    weight = 1f
                }
            }
        }

        /**
         * option is (name, value): the value goes to the button's tag and the name to its text.
         */
        private fun addRadioOption(rg: RadioGroup, option: Pair<String, String>, isActive: Boolean) {
            val btn = createRadioButton(rg.context, option.second, option.first, isActive, true)
            if (isActive) {
                rg.check(btn.id)
            }
            // A click checks the button through the group, which fires the group's change listener
            // once it has been attached.
            btn.setOnClickListener { v ->
                checkOnClick(rg, btn, v)
            }
            rg.addView(btn)
        }

        private fun checkOnClick(rg: RadioGroup, rb_checked: RadioButton, v: View) {
            rg.check(rb_checked.id)
        }

        /**
         * Rebuilds typeOptions from typeItems and gives the type spinner a new adapter. For
         * example, the built-in four items show three choices under BUY and all four under RENT.
         */
        fun populateTypeSpinner() {
            typeOptions.clear()

            // 將原始選項轉換為 CategoryItem2 並顯示
            typeItems?.forEach {
                val condition = it.value == "RETURN" && buyRent == "BUY"
                if (condition) return@forEach  // ← 這行會「continue」下一個 item
                typeOptions.add(CategoryItem2(it.value ?: "", it.name ?: ""))
            }
            val adapter = SpinnerAdapter2(rootView.context, typeOptions)
            typeSpinner.adapter = adapter
            typeSpinner.onItemSelectedListener = TypeSelectListener(this@HistoricalDataListAdapter,this)

            // Keeps the current district if it is still offered. Otherwise it selects 0; for
            // example, district RETURN after switching to BUY becomes the first id, ALL_HK by
            // default, through TypeSelectListener.
            val position = typeOptions.indexOfFirst { it.id == district}
            if (typeOptions.isNotEmpty()) typeSpinner.setSelection(if (position != -1) position else 0)
        }
    }

    // 下拉選單的 Adapter
    inner class SpinnerAdapter2(ctx: Context, list: List<CategoryItem2>) : ArrayAdapter<CategoryItem2>(ctx, 0, list) {
        /**
         * The dropdown row whose id equals the adapter's buyRent gets a light grey background; all
         * other rows are transparent.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val view = convertView
                ?: LayoutInflater.from(context)
                    .inflate(R.layout.phone_spinner_dropdown, parent, false)
            val tv = view.findViewById<TextView>(R.id.tv_phone_code)
            tv.text = item?.name
            if (item?.id == null) {
                tv.setTextColor(context.getColor(R.color.color_LightGray))
            } else {
                if (item.id == buyRent) {
                    tv.setBackgroundColor(context.getColor(R.color.color_superLightGray))
                } else {
                    tv.setBackgroundColor(Color.TRANSPARENT)
                }
                tv.setTextColor(context.getColor(R.color.color_black))
            }

            return view
        }

        /**
         * Draws the closed spinner's face, showing only the selected option's name.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val view = convertView
                ?: LayoutInflater.from(context)
                    .inflate(R.layout.simple_spinner_main, parent, false)
            val tv = view.findViewById<TextView>(R.id.tv_spinner_main)
            tv.text = item?.name
            if (item?.id == null) {
                tv.setTextColor(context.getColor(R.color.color_LightGray))
            } else {
                tv.setTextColor(context.getColor(R.color.color_black))
            }
            return view
        }

        override fun isEnabled(position: Int): Boolean {
            val item = getItem(position)
            return item?.id != null  // 使用 id 判斷是否有效
        }
    }
}
