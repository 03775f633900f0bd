package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.ChipGroup
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.createPressedStateDrawable
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.RoomsDetail
import com.torsavio.hse28_2.estate.model.Estate.Detail.Item
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.estate.model.EstateTransDataModel
import com.torsavio.hse28_2.estate.model.EstateTransDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R

/**
 * RecyclerView adapter for the estate detail screen. Every section holder extends BaseViewHolder,
 * so one adapter can hold holders of different types.
 */
class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate,
    PictureGalleryViewControllerDelegate {

    var state: State? = null
    var catId: String? = null
    var addressText: String? = null
    var keyword: String? = null
    var compareDetail: Detail? = null
    var detail: Detail? = null

    var priceChart: CombinedChart? = null
    var carouselView: CarouselView? = null

    /**
     * Lateinit, so reading either map before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var priceValues: Map<String, Double>
    lateinit var chartValues: Map<String, Boolean>

    var selectedIndex: Int? = null

    var isExpanded = false
    var isMapVisible = false
    var pageIndex: Int = 0
    var pageIndex2: Int = 0
    var visibleCount: Int = 0
    var lastUpdateTime: Long = 0

    var onRefresh: (() -> Unit)? = null

    var currentCatId: String? = null
    var districtName: String? = null
    var addressText2: String? = null

    var hasChart = false
    var hasDetailData = true
    var isLoading: Boolean = false
    var isLoadingMore: Boolean = false
    var isFiltered: Boolean = false
    var isChartReady: Boolean = false

    /**
     * T names the model a section binds, for example Detail for DealHistorySection.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class DealHistorySection(val v: View) : BaseViewHolder<Detail>(v),
        EstateTransDataModelDelegate, EstateDetailActionDataModelDelegate {

        private lateinit var radioGroup: RadioGroup

        // Subtitle and button row
        private lateinit var subtitleText: TextView        // 小标题 (subtitle)
        private lateinit var areaText: TextView
        private lateinit var ageText: TextView
        private lateinit var detailMoreView: TextView

        // Filter dropdowns
        private lateinit var sortSpinner: Spinner
        private lateinit var blockSpinner: Spinner

        // Container for deal history rows
        private lateinit var dealHistoryContainer: LinearLayout

        private lateinit var labelPairs: List<Pair<String, String>>
        private lateinit var remark: String
        private lateinit var filterLabel: String

        private lateinit var buttonRow: LinearLayout
        private lateinit var areaRow: LinearLayout
        private lateinit var colorDescLayout: LinearLayout
        private lateinit var emptyStateText: TextView
        private lateinit var horizontalScroll: HorizontalScrollView
        private lateinit var chartLayout: LinearLayout
        private lateinit var contentContainer: LinearLayout
        private lateinit var fm: FrameLayout

        lateinit var items: List<CategoryItem2>
        lateinit var dealHistoryItems: List<Item>

        private var pageIndex: Int = 0

        private var isHighlighted: Boolean = false
        private var buyEnabled: Boolean = false

        // ✅ LAZY: Delay creation of transaction model until first access
        private val transactionModel: EstateTransDataModel by lazy { EstateTransDataModel() }

        private var expanded: Boolean = false

        private var buyTransaction: Transtion? = null
        private var leaseTransaction: Transtion? = null
        private var transaction: Transtion? = null
        private var detailInfoPairs: List<DetailInfoTablePairItem>? = null
        private var selectedIndex = 0
        private var addressText: String? = null

        private var colorIndex: Int = 0
        private var isReady: Boolean = false

        // ✅ LAZY: Delay ColorLegendAdapter creation until first use
        private val colorLegendAdapter: ColorLegendAdapter by lazy {
            ColorLegendAdapter()
        }

        // Rebuilds the deal history list with one row per transaction item
        private fun bindDealHistoryItems(items: List<com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item>) {
            val tagTextColor = R.color.color_DarkGray
            // Rebinding replaces the rows instead of appending to them. An empty list leaves the
            // container empty.
            dealHistoryContainer.removeAllViews()
            for (item in items) {
                val view = LayoutInflater.from(dealHistoryContainer.context)
                    .inflate(R.layout.detail_deal_history_row, dealHistoryContainer, false)
                val tvDateY: TextView = view.findViewById(R.id.tv_date_y)
                val tvDateDm: TextView = view.findViewById(R.id.tv_date_dm)
                val tvBuildArea: TextView = view.findViewById(R.id.tv_item_build_area)
                val tvBuildAreaUnitPrice: IconicsTextView = view.findViewById(R.id.tv_item_build_area_unit_price)
                val tvSalesArea: TextView = view.findViewById(R.id.tv_item_sales_area)
                val tvSalesAreaUnitPrice: IconicsTextView = view.findViewById(R.id.tv_item_sales_area_unit_price)
                val tvContract: TextView = view.findViewById(R.id.tv_contract)
                val tvPrice: TextView = view.findViewById(R.id.tv_price)
                val tvPrice2: TextView = view.findViewById(R.id.tv_price_2)
                val tvPriceSoldLease: TextView = view.findViewById(R.id.tv_price_sold_lease)
                val tvProfitLoss: TextView = view.findViewById(R.id.tv_profit_loss)
                val llProfitLoss: LinearLayout = view.findViewById(R.id.ll_profit_loss)
                val tvDistrictEstate: TextView = view.findViewById(R.id.tv_districtEstate)
                val tvLineHoz: TextView = view.findViewById(R.id.tv_line_hoz)
                val tvAddress: TextView = view.findViewById(R.id.tv_address)
                val tvBuildAreaTitle: TextView = view.findViewById(R.id.tv_item_build_area_title)
                val tvSalesAreaTitle: TextView = view.findViewById(R.id.tv_item_sales_area_title)
                val llItemArea: LinearLayout = view.findViewById(R.id.ll_item_area)
                val rlToOtherView: RelativeLayout = view.findViewById(R.id.rl_deal_history_row_to_other_view)
                val llRow: LinearLayout = view.findViewById(R.id.ll_detail_deal_history_row)
                val chgTags: ChipGroup = view.findViewById(R.id.chg_tags)

                tvDistrictEstate.text = item.detailCatname
                // The address is shown without the estate name it starts with
                item.detailAddress?.replace(item.detailCatname ?: "", "", ignoreCase = true)?.trim()?.let { address ->
                    if (isFullWidthAddress) {
                        // In full-width mode the separator is dropped and the address takes a
                        // whole row of the flexbox.
                        tvLineHoz.visibility = View.GONE
                        tvAddress.layoutParams = FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    } else {
                        // The separator shows only when some address text is left after the estate
                        // name is stripped.
                        tvLineHoz.visibility = booleanToVisibleOrGone(address.length > 0)
                        tvAddress.layoutParams = FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                    setTextOrHide(tvAddress, address)
                }

                // Each row is freshly inflated, so these fixed visibilities cannot leak from one
                // item to the next. The build-area views are always hidden, and the area is shown
                // through the saleable-area views.
                tvPrice.visibility = View.GONE
                tvPrice2.visibility = View.VISIBLE
                llProfitLoss.visibility = View.VISIBLE
                tvDateDm.text = item.detailDate
                tvDateY.text = item.detailDate
                tvBuildArea.text = item.detailBuildArea
                tvSalesAreaTitle.visibility = View.GONE
                tvBuildAreaTitle.visibility = View.GONE
                tvBuildArea.visibility = View.GONE
                tvBuildAreaUnitPrice.visibility = View.GONE

                // Both areas are hidden only when both are empty strings. A null on either side
                // makes this false and falls through to the else branch.
                if (item.detailSaleableArea?.isEmpty() == true && item.detailBuildArea?.isEmpty() == true) {
                    tvSalesArea.visibility = View.GONE
                    tvSalesAreaUnitPrice.visibility = View.GONE
                } else {
                    // Falls back to the build area when no saleable area is given
                    if (item.detailSaleableArea?.isEmpty() == true) {
                        tvSalesArea.text = item.detailBuildArea
                        tvSalesAreaUnitPrice.text = " @" + item.detailSqpriceByBuildArea
                    } else {
                        tvSalesArea.text = item.detailSaleableArea
                        tvSalesAreaUnitPrice.text = " @" + item.detailSqpriceBySaleableArea
                    }
                }

                chgTags.visibility = if ((item.detailLabels?.size ?: 0) > 0) View.VISIBLE else View.GONE
                chgTags.removeAllViews()
                item.detailLabels?.forEach { label ->
                    if (label?.showWord?.isNotEmpty() == true) {
                        // Only whether icon is null matters here. A label with any icon gets the
                        // calendar drawable, and its icon value is not used.
                        val chip = if (label.icon == null) {
                            createChip(
                                chgTags.context, "", label.showWord, "", 12f, 0,
                                R.color.color_gainsboro, null, null, tagTextColor, false, false, null
                            )
                        } else {
                            createChip(
                                chgTags.context, "", label.showWord, "", 12f, 0,
                                R.color.color_gainsboro, R.drawable.calendar, R.color.color_black,
                                tagTextColor, false, false, null
                            )
                        }
                        // Labels with a null or empty showWord add no chip.
                        chgTags.addView(chip)
                    }
                }

                // The comparison with the BUY tag ignores case. Any other value is shown as a
                // lease, in green, with the lease label in front of the price.
                if (item.buyRent.equals(Property_Key.BuyRent.BUY.tag, ignoreCase = true)) {
                    tvPrice2.text = item.detailPrice
                    tvPrice2.setTextColor(v.context.getColor(R.color.color_red))
                    tvPriceSoldLease.visibility = View.GONE
                } else {
                    tvPrice2.text = v.context.resources.getString(R.string.estate_detail_property_lease) + item.detailPrice
                    tvPrice2.setTextColor(v.context.getColor(R.color.color_green_dark))
                    tvPriceSoldLease.visibility = View.GONE
                }

                if (item.detailProfitLossPercent?.isNotEmpty() == true) {
                    tvProfitLoss.visibility = View.VISIBLE
                    // The sign comes from substrings of detailProfitLoss. For example "PROFIT"
                    // with "12%" gives "+ 12%", and "LOSS" gives "- 12%".
                    if (item.detailProfitLoss.contains("PROFIT")) {
                        setTextOrHide(tvProfitLoss, "+ " + item.detailProfitLossPercent)
                    } else if (item.detailProfitLoss.contains("LOSS")) {
                        setTextOrHide(tvProfitLoss, "- " + item.detailProfitLossPercent)
                    }
                } else {
                    tvProfitLoss.visibility = View.GONE
                }

                if (item.detailUrl?.isNotEmpty() == true) {
                    rlToOtherView.visibility = View.VISIBLE
                    // The ripple background is resolved from the current theme, so only rows that
                    // open a link look pressable.
                    val value = TypedValue()
                    view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                    view.setBackgroundResource(value.resourceId)
                    // The click goes to openDealHistoryItem with this row's item. The lambda
                    // captures the item, so each row keeps its own.
                    view.setOnClickListener { openDealHistoryItem(item) }
                } else {
                    rlToOtherView.visibility = View.GONE
                    llRow.setOnClickListener(null)
                }
                dealHistoryContainer.addView(view)
            }
        }

        // Text view with an optional coloured icon character in front of the text; null when there is no text
        fun createIconTextView(
            context: Context,
            icon: String,
            text: String?,
            newsStringSizeStatus: Float,
            colorCode: String
        ): IconicsTextView? {
            val view = IconicsTextView(context)
            // The right padding of 60 is in pixels, not dp, so the gap scales with screen density.
            view.setPadding(0, 0, 60, 0)
            view.gravity = Gravity.CENTER
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, newsStringSizeStatus)
            if (text != null && text.length > 0) {
                if (icon.length == 0) {
                    setTextOrHide(view, text)
                    return view
                }
                // The colour span covers index 0 to 1 only. A single-character icon gets
                // colourCode, and the text keeps the default colour. colourCode must be something
                // Color.parseColor accepts, or it throws IllegalArgumentException.
                val string = SpannableString(icon + text)
                string.setSpan(
                    ForegroundColorSpan(Color.parseColor(colorCode)),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                view.text = string
                return view
            }
            return null
        }
    }

    companion object
    {
        // Fills layoutUnit from the first entry of unit.units and appends it to itemLayout. When
        // units is empty the view is still appended with its layout defaults and no click handler.
        fun bindRoomUnit(
            unit: RoomsDetail,
            itemLayout: LinearLayout,
            adapter: EstateDetailAdapter,
            layoutUnit: View,
            maxPrice: Int,
            parent: ViewGroup?
        ) {
            val llUnit: LinearLayout = layoutUnit.findViewById(R.id.ll_unit)
            val tvUnitNo: TextView = layoutUnit.findViewById(R.id.tv_unit_no)
            val tvSaleableArea: TextView = layoutUnit.findViewById(R.id.tv_saleable_area)
            val tvPrice: TextView = layoutUnit.findViewById(R.id.tv_price)
            val tvYear: TextView = layoutUnit.findViewById(R.id.tv_year)

            if (unit.units.size > 0) {
                val firstUnit = unit.units[0]

                // Display unit label
                val unitLabel = if (firstUnit.isHouse) {
                    unit.detailUnitStr
                } else {
                    // Check if unit_loc_floor is "0", display as "G", otherwise display the floor number
                    if (firstUnit.unitLocFloor == "0") {
                        "G"
                    } else {
                        firstUnit.unitLocFloor
                    }
                }
                tvUnitNo.text = "${unitLabel}${firstUnit.unitLocRoom}"

                // Display saleable area
                tvSaleableArea.text = unit.units[0].detailAreaForSearchPage

                // Display price and year from unit_deal_data
                if ((firstUnit.unitDealDataSearch.items?.size ?: 0) > 0) {
                    val item = firstUnit.unitDealDataSearch.items?.get(0)
                    tvPrice.text = item?.detailPrice ?: ""
                    tvYear.text = item?.detailDateYear ?: ""
                }

                // Apply background and text colors from unit_deal_data_search.color_desc
                if (firstUnit.unitDealDataSearch.colorDesc != null) {
                    val colorDesc = firstUnit.unitDealDataSearch.colorDesc
                    if (colorDesc != null) {
                        // Use color_desc when available
                        llUnit.background = createPressedStateDrawable(
                            llUnit.context,
                            Color.parseColor("#999999"),     // Dark press color
                            Color.parseColor(colorDesc.backgroundColorCode) // Normal background from color_desc
                        )
                        tvUnitNo.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                        tvSaleableArea.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                        tvPrice.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                        tvYear.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                    }
                } else {
                    // Default colors when color_desc is null
                    llUnit.background = createPressedStateDrawable(
                        llUnit.context,
                        Color.parseColor("#d6d7d7"),     // Dark press color
                        Color.parseColor("#EFEEEE")      // Light normal background
                    )
                }

                // The whole RoomsDetail is passed, not just the first unit, so showUnitRecords
                // sees every unit of this room.
                llUnit.setOnClickListener { adapter.showUnitRecords(unit) }

            }
            itemLayout.addView(layoutUnit)
        }

    }
}
