package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chart2.DetailChart
import app.search.AppNavigation
import com.github.mikephil.charting.charts.CombinedChart
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.controller.LatestTransactionsFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Btn
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.estate.model.EstateTransDataModel
import com.torsavio.hse28_2.estate.model.EstateTransDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.koin.java.KoinJavaComponent.inject
import prefs.AppPreferences

class EstateDetailAdapter(val controller: EstateDetailViewController) : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {

    val logTag: String

    var selectedCatId: String? = null

    var isFirstBind: Boolean = false

    var isDetailLoaded: Boolean = false

    var isLoading: Boolean = false

    var isFavourite: Boolean = false

    var isPopupShowing: Boolean = false

    var isReleased: Boolean = false

    var isMapLoaded: Boolean = false

    var isGalleryLoaded: Boolean = false

    var isChartVisible: Boolean = false

    var isExpanded: Boolean = false

    var favouriteImage: ImageView? = null

    var popupWindow: PopupWindow? = null

    var priceChart: CombinedChart? = null

    var estateDetailAdapterDelegate: EstateDetailAdapterDelegate? = null

    var selectedTab: Int = 0

    var lastClickTime: Long = 0L

    var onLoaded: (() -> Unit)? = null

    var galleryCarousel: CarouselView? = null

    var scrollOffset: Int? = null

    var currentDetail: Detail? = null

    var titleText: String? = null

    var urlText: String? = null

    var imageUrl: String? = null

    var previousDetail: Detail? = null

    var chartContainer: FrameLayout? = null

    var priceIndexMap: Map<String, Double> = mutableMapOf()

    init {
        logTag = EstateDetailAdapter::class.java.simpleName
        // The controller is the default delegate. Assigning estateDetailAdapterDelegate later
        // replaces it.
        estateDetailAdapterDelegate = controller
    }

    val urlAppNavigation: Lazy<AppNavigationDataModel> = inject(AppNavigationDataModel::class.java)

    /**
     * Base holder for the detail rows; [bind] receives the row's data.
     */
    abstract class BaseViewHolder<T : Any>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(data: T)
    }

    // ============================================================
    // Deal history section
    // ============================================================
    inner class DealHistorySection(itemView: View) : BaseViewHolder<Detail>(itemView),
        EstateTransDataModelDelegate, EstateDetailActionDataModelDelegate {

        val sectionView: View = itemView

        val dealTypeGroup: RadioGroup? = itemView.findViewById(R.id.dealTypeGroup)

        val detailContainer: LinearLayout = itemView.findViewById(R.id.detailContainer)

        val dealHistoryView: LinearLayout = itemView.findViewById(R.id.dealHistoryView)

        val dealTitle: TextView = itemView.findViewById(R.id.dealTitle)

        val chartLayout: LinearLayout = itemView.findViewById(R.id.chartLayout)

        val floorButtonRow: LinearLayout = itemView.findViewById(R.id.buttonRow)

        val floorListLayout: LinearLayout = itemView.findViewById(R.id.list)

        val layoutInclude: LinearLayout = itemView.findViewById(R.id.layoutInclude)

        var detailPriceHistoryMoreView: TextView = itemView.findViewById(R.id.detailPriceHistoryMoreView)

        var emptyDealText: TextView = itemView.findViewById(R.id.emptyDealText)

        var infoText: TextView = itemView.findViewById(R.id.info)

        var dealTypeLabel: TextView = itemView.findViewById(R.id.dealTypeLabel)

        val blockSpinner: Spinner = itemView.findViewById(R.id.blockSpinner)

        var progressBar: FrameLayout = itemView.findViewById(R.id.progressBar)

        /**
         * The model is created on first access, with this holder as its delegate. The first access
         * is the initial fetch in bind.
         */
        val transDataModel: EstateTransDataModel by lazy {
            EstateTransDataModel(itemView.context).apply { delegate = this@DealHistorySection }
        }

        var buyTransaction: Transtion? = null

        var leaseTransaction: Transtion? = null

        var historyTransaction: Transtion? = null

        var floorUnit: FloorUnit? = null

        var expanded: Boolean = false

        var addressText: String = ""

        var remark: String? = null

        var initialized: Boolean = false

        var isChecked = false

        var galleryShown: Boolean = false

        var hasChart: Boolean = false

        var isChartMode: Boolean = false

        var needsRefresh: Boolean = false

        var selectedIndex: Int = 0

        var dealTypeIndex: Int = 0

        var blockSpinnerPosition: Int = 0

        var pageCount: Int = 0

        var pageSize: Int = 0

        var pageIndex: Int = 0

        var categoryItems: MutableList<CategoryItem2> = mutableListOf()

        var dealTypeBtns: MutableMap<Int, Btn> = mutableMapOf()

        // Stays null until the first bind fills it
        var detailInfoPairs: MutableList<DetailInfoTablePairItem>? = null

        /**
         * Bind reads only the combined transactions and the detail fields below. The section state
         * is reset only on builds allowed by the "DEAL" flag.
         */
        override fun bind(item: Detail) {
            
            val combined = item.detailTransactionsCombine
            
            // Set the info pairs once
            if (detailInfoPairs == null) {
                detailInfoPairs = mutableListOf(
                    DetailInfoTablePairItem(
                        key = "detail_name",
                        title = "",
                        value = item.detailName
                    ),
                    DetailInfoTablePairItem(
                        key = "detail_name_2",
                        title = "",
                        value = item.detailName2
                    ),
                    DetailInfoTablePairItem(
                        key = "detail_address",
                        title = "",
                        value = item.detailAddress
                    )
                )
                
                // Fetch the transaction details from the server
                item.detailTransactionsCombine?.detailTransactions?.transactionBuyUrl?.let {
                    url -> transDataModel.getTransactionDetail(url, EstateTransDataModel.TRANSFIELD.other)
                }
            }


            // The deal section is built only while the "DEAL" flag is not true. It is set to true
            // once the build finishes, so later binds of this holder keep the existing views,
            // listeners and fetched state instead of resetting them.
            if (area["DEAL"] != true){
                isChartMode = false
                needsRefresh = true
                val hasDeal = combined?.hasRecord == true

                // Reset state
                buyTransaction= null
                leaseTransaction= null
                // Responses from an earlier build are dropped, so the "more" link and the floor
                // list start from this item's data.
                historyTransaction= null
                floorUnit= null

                initialized = true
                isChecked = true
                expanded = true
                galleryShown = true
                selectedIndex = 0
                // With pageIndex still at its initial 0, this gives -1.
                dealTypeIndex = pageIndex - 1
                blockSpinnerPosition = 0
                hasChart = false
                
                // The old rows, radio buttons and cached button maps are cleared before
                // rebuilding, so options are not added twice.
                detailContainer.removeAllViews()
                dealTypeGroup?.removeAllViews()
                dealHistoryView.removeAllViews()
                categoryItems.clear()
                dealTypeBtns.clear()

                // The listener is removed before clearCheck() and before buttons are re-added.
                // clearCheck() reports -1, which the listener would route to the history branch
                // and fetch; a pre-checked new button would also fire a fetch.
                dealTypeGroup?.setOnCheckedChangeListener(null)
                dealTypeGroup?.clearCheck()

                // A radio group is shown only for more than one button. Otherwise infoText shows
                // the name of the last button in the list. An empty list leaves the text unchanged
                // but still shows infoText.
                if ((combined?.detailTransactions?.menuBtn?.btns?.size ?: 0) > 1) {
                    // Multiple types available
                    dealTypeGroup?.visibility = View.VISIBLE
                    dealTypeLabel.visibility = View.VISIBLE
                    combined?.detailTransactions?.menuBtn?.btns?.forEachIndexed { index, btn ->
                        if (btn?.status == "enable") {
                            dealTypeGroup?.let { group ->
                                val radioButton = createRadioButton(
                                    id = parseDealType(btn?.value ?: ""),
                                    name = btn?.name ?: "",
                                    isChecked = index == 0,
                                    isClickable = true,
                                    context = group.context
                                )
                                group.addView(radioButton)
                            }
                        }
                    } ?: dealTypeGroup?.let { group ->
                        // Default buy / rent / history options
                        group.addView(
                            createRadioButton(
                                id = 0,
                                name = group.context.resources.getString(R.string.property_buy),
                                isChecked = true,
                                isClickable = true,
                                context = group.context
                            )
                        )
                        group.addView(
                            createRadioButton(
                                id = 1,
                                name = group.context.resources.getString(R.string.property_rent),
                                isChecked = false,
                                isClickable = true,
                                context = group.context
                            )
                        )
                        group.addView(
                            createRadioButton(
                                id = 2,
                                name = group.context.resources.getString(R.string.estate_detail_property_history_trans),
                                isChecked = false,
                                isClickable = true,
                                context = group.context
                            )
                        )
                    }
                    // Checked ids map 0 to buy and 1 to rent, and any other id to history. The ids
                    // returned by parseDealType therefore decide which URL is fetched. The spinner
                    // is shown before the fetch and hidden by the delegate callbacks.
                    dealTypeGroup?.setOnCheckedChangeListener { _, checkedId ->
                        progressBar.setVisibleOrGone(true)
                        val transactions = combined?.detailTransactions
                        when (checkedId) {
                            0 -> transactions?.transactionBuyUrl?.let {
                                transDataModel.getTransactionDetail(it, EstateTransDataModel.TRANSFIELD.buy)
                            }
                            1 -> transactions?.transactionRentUrl?.let {
                                transDataModel.getTransactionDetail(it, EstateTransDataModel.TRANSFIELD.rent)
                            }
                            else -> transactions?.historyMoreUrl?.let {
                                transDataModel.getTransactionDetail(it, EstateTransDataModel.TRANSFIELD.history)
                            }
                        }
                    }
                } else {
                    // Single Type or No Type
                    combined?.detailTransactions?.menuBtn?.btns?.forEach { btn ->
                        infoText.text = btn?.name
                    }
                    infoText.visibility = View.VISIBLE
                    dealTypeGroup?.visibility = View.GONE
                }

                dealHistoryView.visibility = View.VISIBLE
                layoutInclude.visibility = View.GONE
                
                // This seeds buyTransaction from the bound item so the "more" link has URLs and a
                // catId before any fetch returns. A later buy response replaces it, and the link
                // then uses that response's URLs.
                buyTransaction= Transtion(
                    Property_Key.BuyRent.BUY.tag,
                    item.catId,
                    item.detailAddress,
                    item.detailInfoTablePair,
                    item.detailName,
                    item.detailName2,
                    "1",
                    "",
                    item.detailUrl,
                    item.detailTransactionsCombine,
                    "",
                    "",
                    "",
                    "",
                    "",
                    null,
                    null,
                )

                // Deal items
                val array = combined?.detailTransactions?.items
                // Both a null list and an empty list show the empty text and hide the "more" link.
                if (array == null){
                    emptyDealText.visibility = View.VISIBLE
                    detailPriceHistoryMoreView.visibility = View.GONE
                } else if (array.size > 0){
                    detailPriceHistoryMoreView.visibility = View.VISIBLE
                    emptyDealText.visibility = View.GONE
                    bindDealHistory(array)
                } else {
                    emptyDealText.visibility = View.VISIBLE
                    detailPriceHistoryMoreView.visibility = View.GONE
                }
                area["DEAL"] = true

                detailPriceHistoryMoreView.setTextColor(
                    createColorStateListFromResources(detailPriceHistoryMoreView.context,
                        R.color.color_Lighthse28green,
                        R.color.color_hse28green,
                        android.R.attr.state_pressed)
                )
                detailPriceHistoryMoreView.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        val buyUrl = buyTransaction?.transactionsCombine?.detailTransactions?.transactionBuyUrl
                        val rentUrl = buyTransaction?.transactionsCombine?.detailTransactions?.transactionRentUrl
                        val historyUrl = buyTransaction?.transactionsCombine?.detailTransactions?.historyMoreUrl

                        // This falls back to "0" when there is no transaction or its catId is
                        // null.
                        val targetType = buyTransaction?.catId ?: "0"

                        val title = v.context.resources.getString(R.string.estate_detail_property_transactions)
                        val fragment = LatestTransactionsFragment.newInstance(title, targetType, "0","0", addressText, remark, buyUrl, rentUrl, historyUrl, 0)

                        // This hands over the holder's own list, including any pairs appended by
                        // earlier responses.
                        fragment.setDetailItems(getInfoTableItems())

                        // These entry preferences are written before the fragment is shown.
                        AppPreferences.put("appEntry", "estate")
                        AppPreferences.put("appSubEntry", "detail")
                        // show it
                        showFragment(R.id.estate_detail_fragment_container, fragment, controller.parentFragmentManager, "DealHistoryVC")
                    }
                })
                
            }

        }

        /**
         * Responses are routed by field name. "buy" and "rent" redraw the deal list, "history" and
         * "getHistory" draw the floor units, and any other name appends info pairs.
         */
        override fun didRecieveDataUpdate(transtion: Transtion?, TRANSFIELD: String) {
            val transfield = TRANSFIELD
            Log.i(logTag, "TRANSFIELD is ${transfield.toString()}")

            if (transfield == "buy" || transfield == "rent"){
                // The list is filed by the response's buyRent tag, not by the requested field. A
                // "buy" request whose response is tagged RENT replaces leaseTransaction, and
                // buyTransaction stays as it was.
                if (transtion?.transactionsCombine?.buyRent == Property_Key.BuyRent.RENT.tag){
                    leaseTransaction = transtion
                } else {
                    buyTransaction = transtion
                }

                val itemCount = transtion?.transactionsCombine?.detailTransactions?.items?.size ?: 0

                if (itemCount > 0) {
                    // Data found
                    transtion?.transactionsCombine?.detailTransactions?.items?.let {
                        renderDealHistory(it)
                    }

                    layoutInclude.visibility = View.GONE
                    detailPriceHistoryMoreView.visibility = View.VISIBLE
                    emptyDealText.visibility = View.GONE
                } else {
                    // No data found: Clear dealHistoryView and show the "No Data" row
                    dealHistoryView.removeAllViews()
                    emptyDealText.visibility = View.VISIBLE
                }

                dealHistoryView.visibility = View.VISIBLE
                layoutInclude.visibility = View.GONE
                progressBar.setVisibleOrGone(false)

            } else if (transfield == "history" || transfield == "getHistory"){
                historyTransaction = transtion
                floorUnit = transtion?.transactionHistoryDetail?.floorGroup
                dealHistoryView.visibility = View.GONE

                // With no floor group, the empty text is shown and the spinner is hidden before
                // returning. The floor list is not redrawn and keeps its earlier content.
                if (historyTransaction?.transactionHistoryDetail?.floorGroup == null){
                    layoutInclude.visibility = View.GONE
                    emptyDealText.visibility= View.VISIBLE
                    progressBar.setVisibleOrGone(false)
                    return
                }
                layoutInclude.visibility = View.VISIBLE
                emptyDealText.visibility= View.GONE
                detailPriceHistoryMoreView.visibility=View.VISIBLE
                // initialized is set only when a floor group exists.
                initialized = true

                historyTransaction?.transactionHistoryDetail?.floorGroup?.let {
                    bindFloorUnit(it)
                }
                progressBar.setVisibleOrGone(false)

            } else {
                // Each response that reaches this branch appends its pairs, so repeated responses
                // add duplicate rows to detailInfoPairs.
                transtion?.detailInfoTablePair?.let {
                    detailInfoPairs?.addAll(it.toList())
                }
                progressBar.setVisibleOrGone(false)
            }

        }

        override fun didSearchChart(detailChart: DetailChart?) {

        }

        /**
         * A failed request only hides the spinner. Views and transactions from earlier responses
         * stay as they were.
         */
        override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
            progressBar.setVisibleOrGone(false)
        }

        /**
         * This returns the live list, which is null until the first bind.
         */
        private fun getInfoTableItems(): MutableList<DetailInfoTablePairItem>? {
            return detailInfoPairs
        }
    }
}
