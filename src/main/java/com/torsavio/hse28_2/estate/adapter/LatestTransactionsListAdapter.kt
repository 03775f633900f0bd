/*
 * Shows an estate's transaction records in a RecyclerView, with a header row at position 0, one
 * row per Item after it and, once one is set, a footer view in the last slot. The header holder
 * draws the estate info table, a row of transaction-type radio buttons and, for type 2, a grid of
 * floor units filtered by state and block spinners. It owns an EstateTransDataModel and receives
 * its results through delegate callbacks, which rebuild the header views. The adapter fields
 * selectedType, selectedStateNo, selectedBlockNo, the three URLs and detailInfoTablePairs carry
 * state between the header, the model, the outer delegate and later rebinds. Header table rows
 * only appear after setDetailInfo or a model result fills detailInfoTablePairs, and item rows are
 * replaced as a whole through onItemsChanged.
 */
package com.torsavio.hse28_2.estate.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.DetailDealHistoryRowBinding
import app.binding.LatestTransListHeaderBinding
import app.chart2.DetailChart
import app.menu2.BaseItemAdapter
import app.search.AppNavigation
import app.search.HeaderNavigationsItem
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledCheckedChangeListener
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.boldCheckedRadio
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrInvisible
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.createPressedStateDrawable
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setTextIfNotBlank
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showError
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.RoomsDetail
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.MenuBtn
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.estate.model.EstateTransDataModel
import com.torsavio.hse28_2.estate.model.EstateTransDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView
import prefs.AppPreferences
import hk.com.squarefoot.app.R

/**
 * The fragment is used for its parentFragmentManager when detail pages are opened, for isAdded
 * checks before views or navigation are built, and for requireActivity when a header navigation
 * link is followed.
 */
class LatestTransactionsListAdapter(val fragment: Fragment) :BaseItemAdapter() {
    /**
     * Receives loading(true/false) around data requests, setUrl with each new set of buy, rent and
     * history URLs, and selectType whenever the user checks a transaction-type radio button.
     */
    var delegate:LatestTransactionsListAdapterDelegate? = null

    /**
     * View type of a transaction row; it differs from footerViewType (1) and headerViewType (2),
     * so getItemViewType can tell the three kinds of slot apart.
     */
    private var itemViewType = 0
    /**
     * Null means there is no footer slot; getItemCount only counts an extra position once
     * setFooterView has stored a view.
     */
    private var footerView: View? = null
    /**
     * Guards bindDetail so the radio buttons and their listener are rebuilt only once per data
     * update; setDetailInfo sets it back to false before rebinding the header.
     */
    private var isLoading = false
    /**
     * Filled by setFilterParams, which turns a null argument into "0", and by setUrls, which only
     * overwrites it with a non-null value.
     */
    var catId:String? = null
    var stateFilter:String? = null
    var blockFilter:String? = null
    /**
     * Sent as block_no in deal trend requests and compared with each block's blockNo to pick the
     * spinner selection and highlight the matching dropdown row; it is reset to "0" whenever a new
     * state is picked.
     */
    var selectedBlockNo: String = "0"
    /**
     * Sent as state_no in deal trend requests; the state spinner preselects, and its dropdown
     * highlights, the state whose stateNo equals it.
     */
    var selectedStateNo: String = "0"
    /**
     * Id of the checked transaction-type radio button: with the default buttons 0 is buy, 1 is
     * rent and 2 is history, and with server menu buttons it is the button's list index. The value
     * 2 switches the header into floor unit mode.
     */
    var selectedType: Int = 0
    /**
     * The three URLs are written by setUrls from each model result; historyUrl is what the header
     * fetches when type 2 is chosen and no floor unit is held yet.
     */
    var buyUrl:String? = null
    var rentUrl:String? = null
    var historyUrl:String? = null
    /**
     * Rows that bindDetail turns into the estate name, address, navigation trail, menu buttons and
     * name/value table; null leaves the table empty.
     */
    var detailInfoTablePairs: List<DetailInfoTablePairItem>? = null
    /**
     * The last list built by didRecieveDataUpdate, kept so that checking type 2 can re-apply it
     * through setDetailInfo and rebuild the header.
     */
    var pendingDetailInfo: List<DetailInfoTablePairItem>? = null
    val TAG = "LatestTransactionsListAdapter"

    /**
     * Gives the generated setter the JVM name setItemList; the property itself is replaced by
     * onItemsChanged and emptied by clearItems.
     */
    @set:JvmName("setItemList")
    var items: MutableList<Item> = mutableListOf()

    /**
     * Footer and header view types; itemViewType is 0, so the three values never collide.
     */
    private val footerViewType = 1
    private val headerViewType = 2
    /**
     * Never reassigned in this class, so in practice position 0 is always the header and item rows
     * are offset by one.
     */
    private var showHeader = true
    /**
     * Evaluated once when the adapter is constructed: true only when the stored appLang equals the
     * English value, with the Unknow value as default when nothing is stored. A later change of
     * the preference is not seen by this adapter.
     */
    var isEnglish = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang

    /**
     * The list cast is unchecked, so a list holding other types is only caught when an element is
     * read as Item in onBindViewHolder; toMutableList copies the elements into the adapter's own
     * list before the full refresh.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onItemsChanged(items: List<Any>) {
        this.items = (items as List<Item>).toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Adds one slot for the header and one for the footer. Example: 5 items with header and footer
     * gives 7, where position 0 is the header, positions 1 to 5 are items and position 6 is the
     * footer.
     */
    override fun getItemCount(): Int {
        return if (footerView == null) {
            if (showHeader) {
                items.size + 1
            } else {
                items.size
            }
        } else {
            if (showHeader) {
                items.size + 2
            } else {
                items.size + 1
            }
        }
    }

    /**
     * The footer test comes first, so it wins when both could match. Example: with header, footer
     * and no items the count is 2, so position 0 is the header and position 1 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == itemCount - 1 && footerView != null -> footerViewType
            position == 0 && showHeader -> headerViewType
            else -> itemViewType
        }
    }

    /**
     * Dispatches on the view type; the holder type checks keep a holder from being bound with the
     * wrong kind of data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            getItemViewType(position) == itemViewType ->{
                if(holder is LatestTransactionsListAdapter.TransactionItemViewHolder){

                    try {
                        // With the header shown, item rows are shifted by one. Example: position 3
                        // binds items[2].
                        if(showHeader){
                            holder.bind(items[position - 1])
                        }else{
                            holder.bind(items[position])
                        }
                    } catch (ex2: Exception) {
                        println("$ex2\njava.lang.Object cannot be cast to")
                    }
                }

            }
            // The footer view arrives already built from setFooterView, so there is nothing to
            // bind.
            getItemViewType(position) == footerViewType -> {

            }
            // The header draws entirely from adapter state, such as detailInfoTablePairs and
            // selectedType, so it takes no item.
            getItemViewType(position) == headerViewType -> {
                if (holder is FloorUnitViewHolder) {
                    holder.bindDetail()
                }
            }
        }

    }

    /**
     * Each type gets its own binding; the footer type is only reported while footerView is
     * non-null, which is what the non-null assertion in the else branch relies on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            itemViewType -> {
                val itemBinding = DetailDealHistoryRowBinding.inflate(LayoutInflater.from(parent.context),parent,false)
                TransactionItemViewHolder(itemBinding)
            }
            headerViewType -> {
                val itemBinding = LatestTransListHeaderBinding.inflate(LayoutInflater.from(parent.context),parent,false)
                FloorUnitViewHolder(itemBinding)
            }
            else -> FooterViewHolder(footerView!!)
        }
    }

    /**
     * Only the item rows are removed; the header and any footer keep their slots, so a refresh
     * after this leaves the header in place.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }


    /**
     * The footer slot is the last position, inserted the first time. The row refreshed after that
     * differs by one depending on whether the header is shown.
     */
    fun setFooterView(view: View) {
        // The first call adds a slot. Example: with header and 3 items the count becomes 5 once
        // the view is stored, so position 4 is reported as inserted.
        val hadFooter = footerView != null
        footerView = view
        if (!hadFooter) {
            notifyItemInserted(itemCount - 1)
        } else if (showHeader) {
            notifyItemChanged(itemCount - 2)
        } else {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Each null string becomes "0" and selectedType is stored as given. Nothing is refreshed here;
     * the values are read the next time the header binds or a spinner fires.
     */
    fun setFilterParams(catId: String?, stateNo: String?, blockNo: String?, selectedStateNo: String?, selectedBlockNo: String?, selectedType: Int) {
        this.catId = catId ?: "0"
        this.stateFilter = stateNo ?: "0"
        this.blockFilter = blockNo ?: "0"
        this.selectedStateNo = selectedStateNo ?: "0"
        this.selectedBlockNo = selectedBlockNo ?: "0"
        this.selectedType = selectedType
    }

    /**
     * The URLs are overwritten even with null, but catId keeps its earlier value when the argument
     * is null, so a model result without searchFormCatid does not clear it.
     */
    fun setUrls(buyUrl:String?, rentUrl:String?, historyUrl:String?, catId:String? = null) {
        this.buyUrl = buyUrl
        this.rentUrl = rentUrl
        this.historyUrl = historyUrl
        if(catId != null){
            this.catId = catId
        }
    }

    /**
     * Only acts while the header is shown: clearing isLoading lets the next bindDetail rebuild the
     * radio buttons, and notifyItemChanged(0) triggers that rebind of the header row.
     */
    fun setDetailInfo(detailInfoTablePair: List<DetailInfoTablePairItem>?) {
        this.detailInfoTablePairs =  detailInfoTablePair
        if(showHeader) {
            isLoading = false
            notifyItemChanged(0)
        }
    }

   /**
    * Header row holder. It implements the three model delegate interfaces so results arrive
    * directly in it, and it reads and writes the outer adapter's selection fields through the
    * inner class link.
    */
   inner class FloorUnitViewHolder(private val binding: LatestTransListHeaderBinding) : RecyclerView.ViewHolder(binding.root),
        EstateTransDataModelDelegate, EstateDetailActionDataModelDelegate,
        AppNavigationDataModelDelegate {
       /**
        * Last floor group received for the history view; while it is null, choosing type 2
        * requests the history through historyUrl instead of binding.
        */
       private var floorUnit: FloorUnit? = null
       /**
        * Each model is built on first use with the header's context and this holder as its
        * delegate, so results from getDealTrendData and getTransactionDetail come back to the
        * callbacks below.
        */
       private val transModel by lazy {createTransModel()}
       private val actionModel: EstateDetailActionDataModel by lazy {createActionModel()}
       private val navModel: AppNavigationDataModel by lazy {createNavModel()}
       /**
        * When true, the next block spinner selection is only consumed by setting this to false;
        * later selections request new deal data. It is set back to true before each fresh bind, so
        * the first selection after a rebuild does not trigger a new request.
        */
       private var hasUnitData = true
       /**
        * Same one-shot rule for the state spinner: while true, the next selection only flips it to
        * false, and later picks fetch data.
        */
       private var stateEnabled = true
       /**
        * The state spinner is built only while this is true; it turns false on the first
        * bindFloorUnit and is set back to true when type 2 is checked again.
        */
       private var firstStateRun = true
       /**
        * While true, the block spinner preselects the unit's default_select_block_no; after the
        * first build it follows selectedBlockNo.
        */
       private var firstBlockRun = true

       private fun createTransModel():EstateTransDataModel{
           val currentContext = binding.root.context
           return EstateTransDataModel(currentContext).apply {
               delegate = this@FloorUnitViewHolder
           }
       }

       private fun createActionModel():EstateDetailActionDataModel{
           val currentContext = binding.root.context
           return EstateDetailActionDataModel(currentContext).apply {
               delegate = this@FloorUnitViewHolder
           }
       }

       private fun createNavModel():AppNavigationDataModel{
           val currentContext = binding.root.context
           return AppNavigationDataModel(currentContext).apply {
               delegate = this@FloorUnitViewHolder
           }
       }

       override fun didFailWithError(
           errorCode: String?,
           errorMsg: String,
           fatal: Boolean,
           redirectTo: String?,
           dismissVCOnCancel: Boolean?
       ) {

       }

       override fun didGetAllTransFromUnit(html: String) {

       }

       override fun didGetFloorPlan(floorPlan: FloorPlan?) {

       }

       /**
        * Keeps the unit, then passes its four detailTransactions values both to the adapter's
        * setUrls and to the outer delegate's setUrl. A null unit shows the no-record text;
        * otherwise hasUnitData is re-armed before bindFloorUnit, so the block spinner's first
        * callback is skipped. Loading is always turned off at the end.
        */
       override fun didFloorUnitRecieveDataUpdate(floorUnit: FloorUnit?) {
           this.floorUnit = floorUnit
           setUrls(floorUnit?.detailTransactionsCombine?.detailTransactions?.transactionBuyUrl, floorUnit?.detailTransactionsCombine?.detailTransactions?.transactionRentUrl, floorUnit?.detailTransactionsCombine?.detailTransactions?.historyMoreUrl, floorUnit?.detailTransactionsCombine?.detailTransactions?.searchFormCatid)
           delegate?.setUrl(floorUnit?.detailTransactionsCombine?.detailTransactions?.transactionBuyUrl, floorUnit?.detailTransactionsCombine?.detailTransactions?.transactionRentUrl, floorUnit?.detailTransactionsCombine?.detailTransactions?.historyMoreUrl, floorUnit?.detailTransactionsCombine?.detailTransactions?.searchFormCatid)

           if (floorUnit == null) {
               binding.tvEstateNoRecord.visibility = View.VISIBLE
           } else {
               binding.tvEstateNoRecord.visibility = View.GONE
               hasUnitData = true
               bindFloorUnit(floorUnit)
           }
           this@LatestTransactionsListAdapter.delegate?.loading(false)
       }

       /**
        * Builds the state spinner on the first call only, rebuilds the block spinner, the colour
        * legend and the floor rows on every call, and then shows or hides the no-record text.
        * Loading is turned off half a second later, after the asynchronously inflated unit cells
        * have had time to arrive.
        */
       private fun bindFloorUnit(unit: FloorUnit) {
           if (firstStateRun) {
               firstStateRun = false
               this.stateEnabled = true

               // States with an empty stateNo are left out of the spinner. stateNoIndex keeps the
               // index in unit.states of the state matching selectedStateNo, which is then used as
               // the initial selection.
               if ((unit.states?.size ?: 0) > 0) {
                   val stateDataList = mutableListOf<CategoryItem2>()
                   var stateNoIndex: Int? = null
                   unit.states?.forEachIndexed { index, state ->
                       if (state.stateNo.length > 0) {
                           if (selectedStateNo == state.stateNo) {
                               stateNoIndex = index
                           }
                           stateDataList.add(
                               CategoryItem2(
                                   id = state.stateNo,
                                   name = state.detailStateName
                               )
                           )
                       }
                   }
                   try {
                       // Dropping the old adapter first means the spinner never shows a stale list
                       // while the new adapter and listener are installed.
                       binding.spinnerState.adapter = null
                       binding.spinnerState.visibility = View.VISIBLE
                       val spinnerAdapter = StateSpinnerAdapter(binding.spinnerState.context, stateDataList)
                       binding.spinnerState.adapter = spinnerAdapter
                       binding.spinnerState.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                           override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                               // Only picks after the first one act: each resets the block to "0",
                               // since the new state has its own blocks, shows loading and
                               // requests deal trend data. The request uses the chosen state's
                               // stateCatid with the current state and block numbers.
                               if (!stateEnabled) {
                                   stateDataList[position].id?.let {
                                       selectedStateNo = it
                                       selectedBlockNo = "0"
                                       unit.states?.get(position)?.let { selectedState ->
                                           Log.i(TAG, "position:$position")
                                           delegate?.loading(true)
                                           val params = listOf(
                                               Pair("cat_id", selectedState.stateCatid),
                                               Pair("state_no", selectedStateNo),
                                               Pair("block_no", selectedBlockNo),
                                           )

                                           transModel?.getDealTrendData(params.toMutableList())
                                       }
                                   }
                               } else {
                                   stateEnabled = false
                               }
                           }

                           override fun onNothingSelected(parent: AdapterView<*>?) {
                           }

                       }

                   } catch (ex: Exception) {
                       // A failure while building the spinner is printed and shown to the user;
                       // the initial selection below still runs.
                       ex.printStackTrace()
                       binding.root.context.showError(ex)
                   }
                   // Applied after the listener is installed; the resulting first callback is the
                   // one stateEnabled swallows.
                   stateNoIndex?.let {
                       binding.spinnerState.setSelection(it)
                   }

               } else {
                   binding.spinnerState.visibility = View.GONE
               }

           }

           // The block spinner is shown only when there are blocks and the unit is not a house;
           // otherwise it is hidden.
           if ((unit.blocks?.size ?: 0) > 0 && !unit.isHouse) {
               val blockDataList = mutableListOf<CategoryItem2>()
               var blockNoIndex: Int? = null

               unit.blocks?.forEachIndexed { index, block ->
                   if (block.blockNo.length > 0) {
                       // On the first run every non-empty block is compared with
                       // default_select_block_no. Blocks on later runs match against
                       // selectedBlockNo instead.
                       if (firstBlockRun) {

                           if (unit.default_select_block_no == block.blockNo) {
                               blockNoIndex = index
                           }

                       } else {
                           if (this@LatestTransactionsListAdapter.selectedBlockNo == block.blockNo) {
                               blockNoIndex = index
                           }
                       }
                       blockDataList.add(
                           CategoryItem2(
                               id = block.blockNo,
                               name = block.detailBlockName
                           )
                       )
                   }
               }
               // Cleared after the first pass, so from here on the preselected block is
               // selectedBlockNo rather than the server default.
               firstBlockRun = false
               try {
                   binding.spinnerBlock.adapter = null
                   binding.spinnerBlock.visibility = View.VISIBLE
                   val blockSpinnerAdapter = BlockSpinnerAdapter(binding.spinnerBlock.context, blockDataList)
                   binding.spinnerBlock.adapter = blockSpinnerAdapter
                   binding.spinnerBlock.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                       override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                           // Mirrors the state spinner: the first callback after a bind only
                           // clears hasUnitData, and later picks store the block number and
                           // request data.
                           if (!hasUnitData) {
                               blockDataList[position].id?.let {
                                   selectedBlockNo = it
                                   val selectedBlock = unit.blocks?.get(position)
                                   selectedBlock?.let { blk ->
                                       Log.i(TAG, "position:$position")

                                       // cat_id comes from the chosen block's blockCatid, while
                                       // state_no is the currently selected state, so the request
                                       // narrows to one block within that state.
                                       val params = listOf(
                                           Pair("cat_id", blk.blockCatid),
                                           Pair("state_no", selectedStateNo),
                                           Pair("block_no", selectedBlockNo)
                                       )

                                       delegate?.loading(true)
                                       transModel.getDealTrendData(params.toMutableList())
                                   }
                               }
                           } else {
                               hasUnitData = false
                           }
                       }

                       override fun onNothingSelected(parent: AdapterView<*>?) {
                       }

                   }
               } catch (ex: Exception) {
                   ex.printStackTrace()
                   binding.root.context.showError(ex)
               }
               blockNoIndex?.let {
                   binding.spinnerBlock.setSelection(it)
               }

           } else {
               binding.spinnerBlock.visibility = View.GONE
           }
           // Clearing the container first keeps repeated binds from stacking duplicate floor rows.
           binding.llTransDataEstateUnitViewContainer.removeAllViews()

           // The legend is rebuilt each time; each colorDesc entry becomes a circle icon followed
           // by its description, with the icon coloured by backgroundColorCode.
           binding.llColorDesc.removeAllViews()
           unit.colorDesc?.let { colorDescs ->
               colorDescs
                   .forEach { color ->
                       // An entry without a description gives no view and is skipped.
                       createIconText(
                           context = binding.llColorDesc.context,
                           icon = "{cmd_checkbox_blank_circle}",
                           text = color.description,
                           size = 12f,
                           color = color.backgroundColorCode
                       )?.let { binding.llColorDesc.addView(it) }
                   }
           }



           // Set once any floor has a room detail; if it stays false, the container is emptied and
           // the no-record text shown.
           var getRoom = false



           unit.floors?.let { floorItems ->
               floorItems.forEach {
                   // Floors are skipped once the fragment is detached, so no views are built for a
                   // fragment that is no longer shown.
                   if (this@LatestTransactionsListAdapter.fragment.isAdded()) {

                       // Fills an inflated unit cell for the given room and appends it to the row
                       fun addEstateView(detail: RoomsDetail, linearLayout: LinearLayout, estate_unit_view: View) {
                           val ll_unit_View = estate_unit_view.findViewById<LinearLayout>(R.id.ll_unit)

                           val unitHistoryDetailerUnitTextView = estate_unit_view.findViewById<TextView>(R.id.tv_unit_no)
                           val unitHistoryDetailerAreaTextView = estate_unit_view.findViewById<TextView>(R.id.tv_saleable_area)
                           val unitHistoryDetailerPriceTextView = estate_unit_view.findViewById<TextView>(R.id.tv_price)
                           val unitHistoryDetailerYearTextView = estate_unit_view.findViewById<TextView>(R.id.tv_year)
                           val unitHistoryDetailerCountTextView = estate_unit_view.findViewById<TextView>(R.id.tv_deal_count)

                           // Only the first unit of a room is shown. A room with no units still
                           // gets its inflated cell appended, with no text or click action set.
                           if (detail.units.size > 0) {
                               // The label is the floor followed by the room, with floor "0" shown
                               // as "G". Example: floor "12" and room "A" give "12A", and floor
                               // "0" and room "B" give "GB".
                               unitHistoryDetailerUnitTextView.text = (if (detail.units[0].unitLocFloor == "0") {
                                   "G"
                               } else {
                                   detail.units[0].unitLocFloor
                               }) + detail.units[0].unitLocRoom


                               var price = ""
                               var dealDateYear = ""

                               // price first holds the area text for the area view and is then
                               // reused for the first deal's price.
                               price = detail.units[0].detailAreaForSearchPage
                               unitHistoryDetailerAreaTextView.setTextIfNotBlank(price)


                               // Price and year come from the first deal item and are only set
                               // when there is at least one item.
                               if ((detail.units[0].unitDealDataSearch.items?.size
                                       ?: 0) > 0) {
                                   price = detail.units[0].unitDealDataSearch.items?.get(0)?.detailPrice
                                           ?: ""

                                   unitHistoryDetailerPriceTextView.setTextIfNotBlank(price)

                                   dealDateYear = detail.units[0].unitDealDataSearch.items?.get(0)?.detailDateYear
                                           ?: ""
                                   unitHistoryDetailerYearTextView.text = dealDateYear
                               }
                               // The count is formatted into a string resource and made invisible,
                               // so it keeps its space, when the count string is "0".
                               unitHistoryDetailerCountTextView.text = unitHistoryDetailerCountTextView.context.resources.getString(R.string.estate_detail_floorplan_deal_count, detail.units[0].unitDealDataSearch.count)
                               unitHistoryDetailerCountTextView.visibility = (detail.units[0].unitDealDataSearch.count != "0").booleanToVisibleOrInvisible()

                               // With a colorDesc, the cell takes its fill colour and the area,
                               // price and year take its word colour; without one, fixed grey
                               // colours are used. Color.parseColor throws
                               // IllegalArgumentException for a code it cannot parse.
                               if (detail.units[0].unitDealDataSearch.colorDesc != null) {
                                   detail.units[0].unitDealDataSearch.colorDesc?.let { colorDesc ->
                                       ll_unit_View.background = createPressedStateDrawable(
                                           context = ll_unit_View.context,
                                           colorNormal = Color.parseColor("#999999"),
                                           colorFill = Color.parseColor(colorDesc.backgroundColorCode)
                                       )
                                       unitHistoryDetailerUnitTextView.setTextColor(unitHistoryDetailerUnitTextView.context.getColor(R.color.light_blue_900))
                                       unitHistoryDetailerAreaTextView.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                                       unitHistoryDetailerPriceTextView.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                                       unitHistoryDetailerYearTextView.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                                   }
                               } else {
                                   unitHistoryDetailerUnitTextView.setTextColor(unitHistoryDetailerUnitTextView.context.getColor(R.color.color_tealBlue))
                                   ll_unit_View.background = createPressedStateDrawable(
                                       context = ll_unit_View.context,
                                       colorNormal = Color.parseColor("#d6d7d7"),
                                       colorFill = Color.parseColor("#EFEEEE")
                                   )
                               }

                              // Tapping a cell opens TransactionDetailFragment with the room's
                              // detailUrl and the type "history_unit" in the
                              // latest_trans_fragment_container. The throttled listener limits
                              // repeated taps.
                              ll_unit_View.setOnClickListener(object : ThrottledClickListener() {
                                  override fun onThrottledClick(v: View) {
                                      val detailFragment = TransactionDetailFragment.newInstance(
                                          v.context.resources.getString(R.string.estate_trans_detail_unit_trans_records),
                                          detail.detailUrl,
                                          "history_unit"
                                      )
                                      showFragment(
                                          R.id.latest_trans_fragment_container,
                                          detailFragment,
                                          fragment.parentFragmentManager,
                                          detailFragment.viewTag
                                      )
                                  }
                              })

                           }
                           // The cell is appended to its floor row whether or not it was filled.
                           linearLayout.addView(estate_unit_view)

                       }


                       // One horizontal row per floor, with margins given in raw pixels.
                       val linearLayout2 = LinearLayout(binding.root.context)
                       linearLayout2.layoutParams = LinearLayout.LayoutParams(
                           LinearLayout.LayoutParams.WRAP_CONTENT,
                           LinearLayout.LayoutParams.WRAP_CONTENT
                       ).apply {
                           setMargins(20, 20, 20, 0)
                       }
                       linearLayout2.orientation = LinearLayout.HORIZONTAL
                       it.roomsDetails?.let { roomsDetails ->
                           for (roomDetail in roomsDetails) {
                               try {

                                   // AsyncLayoutInflater inflates on a background thread and runs
                                   // the callback on the main thread; the parent only supplies
                                   // layout params, so addEstateView attaches the cell itself.
                                   // Cells therefore appear after this loop has returned.
                                   AsyncLayoutInflater(linearLayout2.context).inflate(R.layout.estate_unit, linearLayout2) { view, _, _ ->
                                       addEstateView(roomDetail, linearLayout2, view)
                                   }

                               } catch (ex: Exception) {
                                   // A failure to start the inflation is shown to the user and the
                                   // loop goes on with the next room.
                                   binding.root.context.showError(ex)
                               }
                               // Marked as soon as a room detail is seen, even though its cell is
                               // added later by the callback.
                               getRoom = true
                           }
                       }
                       // The floor row is attached right away and filled as inflation callbacks
                       // arrive.
                       binding.llTransDataEstateUnitViewContainer.addView(linearLayout2)
                   }

               }
           }

           // With no rooms, the empty floor rows added above are removed again and the no-record
           // text shown instead.
           if (getRoom) {
               binding.tvEstateNoRecord.visibility = View.GONE
           } else {
               binding.llTransDataEstateUnitViewContainer.removeAllViews()
               binding.tvEstateNoRecord.visibility = View.VISIBLE
           }

           // Posted on the main looper, so loading(false) runs half a second after this method
           // returns.
           val handler = Handler(Looper.getMainLooper())
           handler.postDelayed({
               this@LatestTransactionsListAdapter.delegate?.loading(false)
           }, 500)


       }

       /**
        * Returns null for null or empty text; because apply is inline, the return leaves
        * createIconText itself. With a non-empty icon, the text becomes icon plus text and a
        * ForegroundColorSpan colours the first character of that combined string. With an empty
        * icon, the text is set through setTextOrHide.
        */
       private fun createIconText(context: Context, icon: String, text: String?, size: Float, color: String): IconicsTextView? {
           val isStaticText = icon.isNotEmpty()
           return IconicsTextView(context).apply {
               setPadding(0, 0, 60, 0)
               gravity = Gravity.CENTER
               setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
               text?.let {
                   if (it.isNotEmpty()) {
                       if (!isStaticText) {
                           this.setTextOrHide(text)
                       } else {
                           val span = SpannableString("$icon$text")
                           span.setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                           setText(span)
                       }
                   } else {
                       return null
                   }
               } ?: run {
                   return null
               }
           }
       }

       /**
        * The id is the value stored in selectedType when the button is checked. The width is 0
        * with weight 1, so buttons share the group's width equally. English uses dp padding, and
        * other languages use sp padding with a larger bottom value.
        */
       private fun createRadioButton(tabBtnId: Int, name: String, defaultPress: Boolean, clickAble: Boolean, context: Context): RadioButton {
           return RadioButton(context).apply {
               this.id = tabBtnId
               isChecked = defaultPress
               this.isClickable = clickAble
               isEnabled = clickAble
               maxLines = 1
               if (this@LatestTransactionsListAdapter.isEnglish) {
                   var padding = 0.0f.dpToPx(context)
                   var paddingTB = 5.0f.dpToPx(context)
                   setPadding(padding, paddingTB, padding, paddingTB)
               } else {
                   var padding = 0.0f.dpToPx(context)
                   var paddingTB1 = 5.0f.spToPx(context)
                   var paddingTB2 = 7.0f.spToPx(context)
                   setPadding(padding, paddingTB1, padding, paddingTB2)
               }
               setButtonDrawable(R.drawable.null_selector)
               setBackgroundResource(R.drawable.extra_fee_selector)
               text = name
               // Bold is set only from the initial checked state; boldCheckedRadio updates it
               // after each user change.
               setTypeface(null, if (this.isChecked) {
                   Typeface.BOLD
               } else {
                   Typeface.NORMAL
               })

               // Clickable buttons get a pressed and normal colour state list; non-clickable ones
               // get a fixed light grey and are also disabled.
               if (clickAble) {
                   setTextColor(
                       createColorStateListFromResources(
                           context,
                           R.color.color_acticePressGary,
                           R.color.color_acticeNormalBlack,
                           android.R.attr.state_pressed
                       )
                   )
               } else {
                   setTextColor(context.getColor(R.color.color_LightGray))
               }
               setTextSize(
                   TypedValue.COMPLEX_UNIT_SP,
                   12.0f
               )
               gravity = Gravity.CENTER
               layoutParams = LinearLayout.LayoutParams(
                   0,
                   ViewGroup.LayoutParams.MATCH_PARENT
               ).apply {
                   weight = 1.0f
                   setMargins(5, 5, 5, 5)
                   gravity = Gravity.CENTER
               }
           }

       }

       /**
        * Does nothing when the item has no appPoiner or the fragment is detached; otherwise it
        * opens the page in the latest_trans_fragment_container with the back stack and animation.
        */
       private fun navigateTo(appNavigation: HeaderNavigationsItem?, activity: Activity) {
           appNavigation?.appPoiner?.let { nav ->
               if (fragment.isAdded) {
                   nav.navigateToPage(
                       R.id.latest_trans_fragment_container,
                       fragment.parentFragmentManager,
                       activity = activity,
                       addToBackStack = true,
                       animated = true
                   )
               }
           }
       }

       /**
        * The first pair keyed "MenuBtn" holds a JSON description of the type buttons; null means
        * the default buttons are used.
        */
       private fun findMenuBtnItem(): DetailInfoTablePairItem? {
           return detailInfoTablePairs?.firstOrNull {
               it?.key == "MenuBtn"
           }
       }

       /**
        * The three default buttons get ids 0, 1 and 2, matching selectedType for buy, rent and
        * history, and the one equal to selectedType starts checked.
        */
       private fun addDefaultHistoryButtons(){
           binding.rgTransDataHistoryType.addView(createRadioButton(0, binding.rgTransDataHistoryType.context.resources.getString(R.string.property_buy), this@LatestTransactionsListAdapter.selectedType == 0, true, binding.rgTransDataHistoryType.context))
           binding.rgTransDataHistoryType.addView(createRadioButton(1, binding.rgTransDataHistoryType.context.resources.getString(R.string.property_rent), this@LatestTransactionsListAdapter.selectedType == 1, true, binding.rgTransDataHistoryType.context))
           binding.rgTransDataHistoryType.addView(createRadioButton(2, binding.rgTransDataHistoryType.context.resources.getString(R.string.estate_detail_property_history_trans), this@LatestTransactionsListAdapter.selectedType == 2, true, binding.rgTransDataHistoryType.context))
       }
       /**
        * item.value is parsed with Gson into MenuBtn, and a malformed value makes fromJson throw,
        * which bindHistoryButtons swallows. When btns is null, the button group is hidden and the
        * plain title shown; otherwise each button's id is its list index.
        */
       private fun addMenuButtons(item:DetailInfoTablePairItem){
           val btn = Gson().fromJson(item.value, MenuBtn::class.java)
           if(btn.btns == null){
               binding.rgTransDataHistoryType.visibility = View.GONE
               binding.tvTransTitle.visibility = View.VISIBLE
           }else{
               btn.btns?.forEachIndexed { index, btn ->
                   binding.rgTransDataHistoryType.addView(createRadioButton(index, btn?.name ?: "", this@LatestTransactionsListAdapter.selectedType == index, true, binding.rgTransDataHistoryType.context))

               }
           }
       }
       /**
        * For type 2, it shows the floor unit area and terms and either binds the held unit or
        * requests the history; a missing or empty historyUrl shows the no-record text instead. The
        * listener is installed only after the buttons are added, so their initial checked state
        * does not fire it.
        */
       private fun bindHistoryContent(){
           if(this@LatestTransactionsListAdapter.selectedType == 2){
               if(floorUnit == null){
                   if(historyUrl != null && (historyUrl?.length ?: 0) > 0){
                       transModel.getTransactionDetail(historyUrl ?: "", EstateTransDataModel.TRANSFIELD.history)
                   }else{
                       binding.tvEstateNoRecord.visibility = View.VISIBLE
                   }
               }else{
                   floorUnit?.let {
                       binding.tvEstateNoRecord.visibility = View.GONE
                       bindFloorUnit(it)
                   }
               }
               binding.llFloorUnit.visibility = View.VISIBLE
               binding.tvTerms.visibility = View.VISIBLE
           }else{
               binding.tvTerms.visibility = View.GONE
           }
           binding.rgTransDataHistoryType.setOnCheckedChangeListener(object : ThrottledCheckedChangeListener() {
               override fun onOptionChecked(group: RadioGroup?, checkedId: Int) {
                   // Stores the checked id as selectedType and hides the floor area and terms for
                   // 0 and 1. For 2, it clears the item rows, shows the floor area and resets the
                   // four spinner flags so both spinners are rebuilt with their first callbacks
                   // skipped. It then reports the id to the outer delegate.
                   Log.i(TAG, "trans_latest_data id ${group?.checkedRadioButtonId} i$checkedId")
                   try {
                       group?.checkedRadioButtonId?.let {id ->
                           this@LatestTransactionsListAdapter.selectedType = id
                           if (id == 0) {
                               binding.llFloorUnit.visibility = View.GONE
                               binding.tvTerms.visibility = View.GONE

                           } else if (id == 1) {
                               binding.llFloorUnit.visibility = View.GONE
                               binding.tvTerms.visibility = View.GONE

                           } else if (id == 2) {
                               this@LatestTransactionsListAdapter.clearItems()
                               binding.tvTerms.visibility = View.VISIBLE
                               binding.llFloorUnit.visibility = View.VISIBLE
                               hasUnitData = true
                               stateEnabled = true
                               firstStateRun = true
                               firstBlockRun = true
                               // With no held unit, the history is requested and the result
                               // arrives in didRecieveDataUpdate; otherwise the saved pairs are
                               // re-applied and the held unit is bound again.
                               if (floorUnit == null) {
                                   if(this@LatestTransactionsListAdapter.historyUrl != null  && (this@LatestTransactionsListAdapter.historyUrl?.length ?: 0) > 0){
                                       transModel.getTransactionDetail(historyUrl ?: "", EstateTransDataModel.TRANSFIELD.history)
                                   }else{
                                       binding.tvEstateNoRecord.visibility = View.VISIBLE
                                   }
                               } else {
                                   // Passes through setDetailInfo, which clears isLoading and
                                   // rebinds row 0, so the buttons are rebuilt with type 2
                                   // checked.
                                   this@LatestTransactionsListAdapter.setDetailInfo(this@LatestTransactionsListAdapter.pendingDetailInfo)
                                   floorUnit?.let {
                                       binding.tvEstateNoRecord.visibility = View.GONE
                                       bindFloorUnit(it)
                                   }
                               }
                           }
                           this@LatestTransactionsListAdapter.delegate?.selectType(id)
                       }
                       // Restyles the group after every change so that only the checked button is
                       // bold.
                       boldCheckedRadio(binding.rgTransDataHistoryType)
                   } catch (ex: Exception) {
                       binding.root.context.showError(ex)
                   }

               }
           })

       }
       /**
        * Returns the first exception instead of throwing it, and a failure while adding buttons
        * means the content is not bound. A malformed menu definition is swallowed inside, so
        * bindHistoryContent still runs.
        */
       private fun bindHistoryButtons():Exception?{
           try{
               val menuItem = findMenuBtnItem()
               if (menuItem == null) {
                   addDefaultHistoryButtons()
               } else {
                   try {
                       addMenuButtons(menuItem)
                   }catch (ex:Exception){
                       // a malformed menu definition leaves the buttons as they are
                   }
               }

           }catch (ex:Exception){
               return ex
           }
           try{
               bindHistoryContent()
           }catch (ex:Exception){
               return ex
           }
           return null
       }
        /**
         * The buttons are rebuilt only while isLoading is false, and the info table, name, address
         * and navigation trail are redrawn on every bind.
         */
        fun bindDetail() {
            if(!isLoading){
                isLoading = true
                binding.rgTransDataHistoryType.removeAllViews()
                // The listener is detached before the buttons are removed and re-added, so
                // rebuilding them cannot trigger the type-change logic.
                binding.rgTransDataHistoryType.setOnCheckedChangeListener(null)
                binding.tvTransTitle.visibility = View.GONE
                bindHistoryButtons()?.let {
                    binding.root.context.showError(it)
                }
            }
            binding.llEstateInfo.visibility = View.VISIBLE
            binding.llInfoPair.removeAllViews()
            this@LatestTransactionsListAdapter.apply {
                // Each pair is routed by key: the four synthetic keys from didRecieveDataUpdate
                // fill dedicated views, MenuBtn is skipped here, and every other key becomes a
                // table row.
                detailInfoTablePairs?.forEach { detailInfoTablePairItem ->
                    detailInfoTablePairItem?.let {item ->

                        when (item.key) {
                            "detail_name" -> {
                                binding.tvEstateName.setTextOrHide(item.value)
                            }


                            "detail_name_2" -> {

                                binding.tvEstateNameEng.setTextOrHide(item.value)
                            }


                            "detail_address" -> {
                                binding.tvAddress.setTextOrHide(item.value)
                            }

                            "header_navigations" -> {
                                // subValues is cast without checking its elements. Each entry
                                // becomes a link, with ">" between neighbours. Example: 3 entries
                                // give 5 views, "a > b > c". Only inactive entries get a pressed
                                // colour and a click that navigates.
                                if(item.subValues is List<*>){
                                    val navList = item.subValues as List<HeaderNavigationsItem>
                                    binding.detailNavigations.removeAllViews()
                                    if(navList.size > 0){
                                        navList.forEachIndexed { i, c ->
                                            binding.detailNavigations.addView(
                                                TextView(binding.detailNavigations.context).apply {
                                                    textSize = 14.0f
                                                    text = c.name
                                                    gravity = Gravity.CENTER
                                                    includeFontPadding = false

                                                    if(!c.active){
                                                        setTextColor(createColorStateListFromResources(context,R.color.color_acticePressGary, R.color.color_acticeNormalBlue,android.R.attr.state_pressed))
                                                        setOnClickListener {
                                                            navigateTo(
                                                                c,
                                                                this@LatestTransactionsListAdapter.fragment.requireActivity()
                                                            )
                                                        }
                                                    }
                                                }
                                            )
                                            if (i < navList.size - 1) {
                                                binding.detailNavigations.addView(TextView(binding.detailNavigations.context).apply {
                                                    text = ">"
                                                    gravity = Gravity.CENTER
                                                    includeFontPadding = false
                                                })
                                            }

                                        }

                                    }else{
                                        binding.detailNavigations.addView(TextView(binding.detailNavigations.context).apply {
                                            textSize = 14.0f
                                            visibility = View.INVISIBLE
                                            text = context.resources.getString(R.string.estate_detail_property_transactions)
                                            setTextColor(createColorStateListFromResources(context,R.color.color_acticePressGary, R.color.color_acticeNormalBlue,android.R.attr.state_pressed))
                                        })
                                    }
                                }
                            }

                            "MenuBtn" ->{}

                            else -> {
                                // Inflated without a parent and then added to llInfoPair, with
                                // name and value both aligned to the start.
                                val item2 = LayoutInflater.from(binding.llInfoPair.context).inflate(R.layout.detail_table_info, null)
                                val name = item2.findViewById<TextView>(R.id.tv_detail_table_info_name)
                                name.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                                name.text = item.name
                                val value = item2.findViewById<TextView>(R.id.tv_detail_table_info_value)
                                value.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                                value.text = item.value
                                binding.llInfoPair.addView(item2)
                            }

                        }

                    }

                }
            }
        }

       /**
        * Adds four synthetic pairs (name, second name, address and header navigations) to the
        * server's table pairs, then saves the list and applies it. It also passes the
        * detailTransactions URLs on. A null payload or a null pair list leaves
        * detailInfoTablePairs null.
        */
       override fun didRecieveDataUpdate(data: Transtion?, TRANSFIELD: String) {
           val updatedDetailInfoTablePair = data?.detailInfoTablePair?.toMutableList()?.also { pairList ->
               pairList.add(
                   DetailInfoTablePairItem(
                       key = "detail_name",
                       name = "",
                       value = (data?.detailName ?: "")
                   )
               )
               pairList.add(
                   DetailInfoTablePairItem(
                       key = "detail_name_2",
                       name = "",
                       value = (data?.detailName2 ?: "")
                   )
               )
               pairList.add(
                   DetailInfoTablePairItem(
                       key = "detail_address",
                       name = "",
                       value = (data?.detailAddress ?: "")
                   )
               )
               pairList.add(
                   DetailInfoTablePairItem(
                       key = "header_navigations",
                       name = "",
                       subValues = (data?.headerNavigations),
                       value = ""
                   )
               )
           }
           // filterNotNull drops null entries, so bindDetail only receives real rows.
           this@LatestTransactionsListAdapter.pendingDetailInfo = updatedDetailInfoTablePair?.filterNotNull()
           this@LatestTransactionsListAdapter.setDetailInfo(updatedDetailInfoTablePair?.filterNotNull())
           setUrls(data?.transactionsCombine?.detailTransactions?.transactionBuyUrl, data?.transactionsCombine?.detailTransactions?.transactionRentUrl, data?.transactionsCombine?.detailTransactions?.historyMoreUrl, data?.transactionsCombine?.detailTransactions?.searchFormCatid)
           delegate?.setUrl(data?.transactionsCombine?.detailTransactions?.transactionBuyUrl, data?.transactionsCombine?.detailTransactions?.transactionRentUrl, data?.transactionsCombine?.detailTransactions?.historyMoreUrl, data?.transactionsCombine?.detailTransactions?.searchFormCatid)
           // Any TRANSFIELD other than "buy" or "rent", such as the history request, is treated as
           // carrying a floor group, which replaces the held floorUnit even when it is null.
           if (TRANSFIELD != "buy" && TRANSFIELD != "rent") {
               floorUnit = data?.transactionHistoryDetail?.floorGroup

               if (data?.transactionHistoryDetail?.floorGroup == null) {
                   binding.tvEstateNoRecord.visibility = View.VISIBLE
               } else {
                   binding.tvEstateNoRecord.visibility = View.GONE
                   hasUnitData = true
                   data?.transactionHistoryDetail?.floorGroup?.let {
                       bindFloorUnit(it)
                   }
               }
           }

       }

       override fun didSearchChart(detailChart: DetailChart?) {
       }

       override fun didSvrReqFailWithError(
           errorCode: String?,
           errorMsg: String,
           fatal: Boolean,
           redirectTo: AppNavigation?,
           dismissVCOnCancel: Boolean?
       ) {

       }

       override fun didIncrementCounter() {

       }

       override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {

        }

       /**
        * Exposes the header binding to code holding this holder.
        */
       fun getBindingRoot() = binding


       /**
        * Resource 0 is passed because both the closed view and the dropdown rows are inflated
        * here; getItem returns the CategoryItem2 at the position, and convertView is reused when
        * given. The dropdown row matching selectedStateNo gets a light grey background.
        */
       inner class StateSpinnerAdapter(ctx: Context, items: List<CategoryItem2>) :
            ArrayAdapter<CategoryItem2>(ctx, 0, items) {

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val data = getItem(position)

                return (convertView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false))
                    .apply {
                        findViewById<TextView>(R.id.tv_phone_code).apply {
                            text = data?.name
                            if (selectedStateNo == data?.id) {
                                setBackgroundColor(context.getColor(R.color.color_light_light_grey))
                            } else {
                                setBackgroundColor(Color.TRANSPARENT)
                            }
                        }
                    }
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val data = getItem(position)

                return (convertView ?: LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false))
                    .apply {
                        findViewById<TextView>(R.id.tv_spinner_main).text = data?.name
                    }
            }
        }

        /**
         * Same layout as the state adapter, but the highlighted dropdown row is the one matching
         * selectedBlockNo.
         */
        inner class BlockSpinnerAdapter(ctx: Context, items: List<CategoryItem2>) :
            ArrayAdapter<CategoryItem2>(ctx, 0, items) {

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val data = getItem(position)

                return (convertView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false))
                    .apply {
                        findViewById<TextView>(R.id.tv_phone_code).apply {
                            text = data?.name
                            if (selectedBlockNo == data?.id) {
                                setBackgroundColor(context.getColor(R.color.color_light_light_grey))
                            } else {
                                setBackgroundColor(Color.TRANSPARENT)
                            }
                        }
                    }
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val data = getItem(position)

                return (convertView ?: LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false))
                    .apply {
                        findViewById<TextView>(R.id.tv_spinner_main).text = data?.name
                    }
            }
        }
    }




    /**
     * Wraps the view given to setFooterView.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Binds one Item into a deal history row. Every view it changes is set on every call, so a
     * recycled row carries no values from the previous item.
     */
    inner class TransactionItemViewHolder(private val binding: DetailDealHistoryRowBinding) : RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(item: Item) {
            binding.tvDistrictEstate.text = item.detailCatname
            item.detailAddress?.let{
               // Removes the category name from the address, ignoring case, and trims the rest.
               // Example: detailCatname "Oak Court" and address "oak court Tower 1" give "Tower
               // 1". A null name leaves the address as it is.
               val value = it.replace( item.detailCatname ?: "", "", true).trim()
                // In English the separator is hidden and the address takes the full width;
                // otherwise the separator shows only when some address text remains.
                if(this@LatestTransactionsListAdapter.isEnglish){
                    binding.tvLineHoz.visibility = View.GONE
                    binding.tvAddress.layoutParams = FlexboxLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                }else{
                    binding.tvLineHoz.visibility = (value.length > 0).booleanToVisibleOrGone()
                    binding.tvAddress.layoutParams = FlexboxLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                }
                binding.tvAddress.setTextOrHide(value)
            }
            binding.tvPrice.visibility = View.GONE
            binding.tvPrice2.visibility = View.VISIBLE
            binding.llPrice.visibility = View.VISIBLE
            // The date is split at its first '-'. Example: "AAAA-BB-CC" shows "AAAA" as the year
            // and "BB-CC" below it. A value without '-' fills both views with the whole string.
            binding.tvDateDm.text = item.detailDate?.substringAfter('-')
            binding.tvDateY.text = item.detailDate?.substringBefore('-')
            binding.tvItemBuildArea.text = item.detailBuildArea
            binding.tvItemSalesAreaTitle.visibility = View.GONE
            binding.tvItemBuildAreaTitle.visibility = View.GONE
            binding.tvItemBuildArea.visibility = View.GONE

            binding.tvItemBuildAreaUnitPrice.visibility = View.GONE


            binding.tvItemSalesArea.visibility = View.VISIBLE
            binding.tvItemSalesAreaUnitPrice.visibility = View.VISIBLE
            // Both areas empty hides the area and unit price. An empty saleable area falls back to
            // the build area with its own unit price. A null saleable area does not count as
            // empty, so it takes the last branch.
            if(item.detailSaleableArea?.isEmpty() == true && item.detailBuildArea?.isEmpty() == true){
                binding.tvItemSalesArea.visibility = View.GONE
                binding.tvItemSalesAreaUnitPrice.visibility = View.GONE

            }
            else if (item.detailSaleableArea?.isEmpty() == true) {
                binding.tvItemSalesArea.text = item.detailBuildArea
                binding.tvItemSalesAreaUnitPrice.text = " @" + item.detailSqpriceByBuildArea
            } else {
                binding.tvItemSalesArea.text = item.detailSaleableArea
                binding.tvItemSalesAreaUnitPrice.text = " @" + item.detailSqpriceBySaleableArea
            }

            // The chip group is hidden when there are no labels and rebuilt on each bind. Labels
            // with a null or empty showWord are skipped, and a label with any icon gets the
            // calendar drawable.
            binding.chgTags.apply {
                val labelCount = item.detailLabels?.size ?: 0
                visibility = if (labelCount > 0) View.VISIBLE else View.GONE
                removeAllViews()
                item.detailLabels?.let {
                    it.forEach { label ->
                        label?.showWord?.let { showWord ->
                            if (showWord.isNotEmpty()) {
                                val chip = if (label.icon == null) {
                                    context.createChip(
                                        "", label.showWord, "", 12f,
                                        text_color_id = R.color.color_gainsboro,
                                        background_color_id = R.color.color_DarkGray,
                                        is_checkable = false,
                                        is_close_icon_visible = false
                                    )
                                } else {
                                    context.createChip(
                                        "", label.showWord, "", 12f,
                                        text_color_id = R.color.color_gainsboro,
                                        icon = R.drawable.calendar,
                                        icon_color_id = R.color.color_black,
                                        background_color_id = R.color.color_DarkGray,
                                        is_checkable = false,
                                        is_close_icon_visible = false
                                    )
                                }
                                addView(chip)
                            }
                        }
                    }
                }
            }
            // buyRent is matched against the BUY tag ignoring case: buy shows the plain price in
            // red, and anything else shows the lease prefix plus the price in green.
            if (item.buyRent.equals(Property_Key.BuyRent.BUY.tag, true)) {
                binding.tvPrice2.text = item.detailPrice
                binding.tvPrice2.setTextColor(binding.tvPrice2.context.getColor(R.color.color_red))
                binding.tvPriceSoldLease.visibility = View.GONE
            } else {
                binding.tvPrice2.text = "" +
                    binding.tvPrice2.context.resources.getString(R.string.estate_detail_property_lease) + item.detailPrice
                binding.tvPrice2.setTextColor(binding.tvPrice2.context.getColor(R.color.color_green_dark))
                binding.tvPriceSoldLease.visibility = View.GONE
            }
            // The sign comes from whether detailProfitLoss contains "PROFIT" or "LOSS"; an empty
            // or missing percent hides the view.
            if (!item.detailProfitLossPercent.isNullOrEmpty()) {
                binding.tvProfitLoss.visibility = View.VISIBLE
                if (item.detailProfitLoss?.contains("PROFIT") == true) {
                    binding.tvProfitLoss.setTextOrHide("+ "+ item.detailProfitLossPercent)
                } else if (item.detailProfitLoss?.contains("LOSS") == true) {
                    binding.tvProfitLoss.setTextOrHide("- "+ item.detailProfitLossPercent)
                }
            } else {
                binding.tvProfitLoss.visibility = View.GONE
            }
            // Rows with a detailUrl get the theme's selectable background and open
            // TransactionDetailFragment with the type "transaction". Other rows have their click
            // listener removed, because holders are reused.
            if (!item.detailUrl.isNullOrEmpty()) {
                binding.rlDealHistoryRowToOtherView.visibility = View.VISIBLE
                binding.root.apply {
                    val outValue = TypedValue()
                    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                    setBackgroundResource(outValue.resourceId)
                    setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            val detailFragment = TransactionDetailFragment.newInstance(
                                v.context.resources.getString(R.string.estate_trans_detail_trans),
                                item.detailUrl,
                                "transaction"
                            )
                            showFragment(
                                R.id.latest_trans_fragment_container,
                                detailFragment,
                                fragment.parentFragmentManager,
                                detailFragment.viewTag
                            )
                        }
                    })
                }
            } else {
                binding.rlDealHistoryRowToOtherView.visibility = View.GONE
                binding.root.setOnClickListener(null)
            }
        }
    }
}
