package com.torsavio.hse28_2.estate.adapter;

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.Item
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Btn
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.estate.model.EstateTransDataModel
import com.torsavio.hse28_2.estate.model.EstateTransDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R

class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {
    var detailExpanded = false
    var hasDetailData = false
    var galleryShown = false
    var isLoading = false
    var isLoading2 = false
    var pageIndex = 0
    var pageIndex2 = 0
    var lastUpdateTime = 0L
    var popupWindow: PopupWindow? = null
    var onRefresh: (() -> Unit)? = null
    var columnCount = 0
    var districtName: String? = null
    var selectedPosition = 0
    var selectedTabIndex: Int? = null

    var state: State? = null
    var catId: String? = null
    var currentCatId: String? = null
    var keyword: String? = null
    var addressText: String? = null

    var isExpanded = false
    var isExpanded2 = false
    var isExpanded3 = false
    var hasChart = false

    // Switches the radio buttons and deal history rows to the wide layout
    var isWideLayout = false

    var delegate: EstateDetailAdapterDelegate? = null

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var priceValues: MutableMap<String, Double>
    var priceChart: CombinedChart? = null
    var carouselContainer: FrameLayout? = null
    var carousel: CarouselView? = null

    var detail: Detail? = null
    var compareDetail: Detail? = null
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var chartValues: MutableMap<String, Boolean>

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Inner class, so rows and buttons follow the adapter's isWideLayout. It receives callbacks
     * from both data models it creates.
     */
    inner class DealHistorySection(val view: View) : BaseViewHolder<Detail>(view), EstateTransDataModelDelegate, EstateDetailActionDataModelDelegate {
        var isRequesting = false
        var transtion: Transtion? = null

        val rg_trans_data_history_type = view.findViewById<RadioGroup>(R.id.rg_trans_data_history_type)
        val ll_trans_data_history_tag_type: LinearLayout = view.findViewById(R.id.ll_trans_data_history_tag_type)
        val ll_trans_data_history_list: LinearLayout = view.findViewById(R.id.ll_trans_data_history_list)
        val formElementRadioQuestionMark: TextView = view.findViewById(R.id.formElementRadioQuestionMark)
        val formElementRadioNoteDesc: LinearLayout = view.findViewById(R.id.formElementRadioNoteDesc)
        val ll_trans_data_history: LinearLayout = view.findViewById(R.id.ll_trans_data_history)
        val ll_color_desc: LinearLayout = view.findViewById(R.id.ll_color_desc)
        val ll_trans_data_estate_unit_view_container: LinearLayout = view.findViewById(R.id.ll_trans_data_estate_unit_view_container)
        val ll_trans_data_estate_unit_view: LinearLayout = view.findViewById(R.id.ll_trans_data_estate_unit_view)
        val horizontalScrollView: HorizontalScrollView = view.findViewById(R.id.horizontalScrollView)
        var tv_detail_more: TextView = view.findViewById(R.id.tv_detail_more)
        var tv_estate_no_record: TextView = view.findViewById(R.id.tv_estate_no_record)
        var tv_floor_info: TextView = view.findViewById(R.id.tv_trans_title)
        var tv_key_fact_title: TextView = view.findViewById(R.id.tv_trans_title2)
        val spinner_state: Spinner = view.findViewById(R.id.spinner_state)
        val spinner_block: Spinner = view.findViewById(R.id.spinner_block)

        var stateId: String = "0"
        var blockId: String = "0"

        var isHighlighted: Boolean = true
        var isFirstStateLoad: Boolean = true
        var isFirstBlockLoad: Boolean = true
        var isFirstTypeLoad: Boolean = true

        var stateItems: MutableList<CategoryItem2> = mutableListOf()
        var buttons: MutableMap<Int, Btn> = mutableMapOf()

        // Deal terms start hidden whenever the holder is created.
        var tv_deal_terms: TextView = view.findViewById<TextView>(R.id.tv_deal_terms).apply { visibility = View.GONE }

        // Created on first use, with this section registered as the model's delegate.
        val transModelDelegate by lazy { EstateTransDataModel(view.context).apply { delegate = this@DealHistorySection } }
        val actionModel by lazy { EstateDetailActionDataModel(view.context).apply { delegate = this@DealHistorySection } }

        var detailItems: MutableList<Item> = mutableListOf()
        var spanCount = 4
        var page = 1
        var currentPage = 1
        var pageSize = 10
        var filterPairs: MutableList<Pair<String, String>> = mutableListOf()
        var isFirstLoad = true
        var fl_loading: FrameLayout = view.findViewById(R.id.fl_loading)

        // Builds one equal-width choice for the deal history radio group. A non-clickable button
        // is also disabled and greyed out, so it can neither be tapped nor take focus.
        private fun createRadioButton(id: Int, name: String, isChecked: Boolean, isClickable: Boolean, context: Context): RadioButton {
            val button = RadioButton(context)
            button.id = id
            button.isChecked = isChecked
            button.isClickable = isClickable
            button.isEnabled = isClickable
            button.maxLines = 1
            // The wide layout pads in dp. The narrow layout pads in sp, so its vertical padding
            // grows with the user's font scale.
            if (isWideLayout) {
                button.setPadding(dpToPx(0.0f, context), dpToPx(5.0f, context), dpToPx(0.0f, context), dpToPx(5.0f, context))
            } else {
                button.setPadding(dpToPx(0.0f, context), spToPx(5.0f, context), dpToPx(0.0f, context), spToPx(7.0f, context))
            }
            // The selector drawable replaces the radio circle, so the extra_fee_selector
            // background alone shows the checked state.
            button.setButtonDrawable(R.drawable.null_selector)
            button.setBackgroundResource(R.drawable.extra_fee_selector)
            button.text = name
            // Bold reflects only the checked state at creation. Later check changes do not restyle
            // the text here.
            button.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
            if (isClickable) {
                button.setTextColor(createColorStateListFromResources(context, R.color.color_acticePressGary, R.color.color_acticeNormalBlack, android.R.attr.state_pressed))
            } else {
                button.setTextColor(context.getColor(R.color.color_LightGray))
            }
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
            button.gravity = Gravity.CENTER
            // A zero width with weight 1 splits the group's width evenly among all buttons.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            params.weight = 1.0f
            // These margins are raw pixels, not dp.
            params.setMargins(5, 5, 5, 5)
            params.gravity = Gravity.CENTER
            button.layoutParams = params
            return button
        }

        // Fills an inflated deal history row and appends it to the history list
        fun onFacilityItemInflated(item: com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item, adapter: EstateDetailAdapter,
                                   trans_row: View, position: Int, parent: ViewGroup) {
            val tv_date_y: TextView = trans_row.findViewById(R.id.tv_date_y)
            val tv_date_dm: TextView = trans_row.findViewById(R.id.tv_date_dm)
            val tv_item_build_area: TextView = trans_row.findViewById(R.id.tv_item_build_area)
            val tv_item_build_area_unit_price: IconicsTextView = trans_row.findViewById(R.id.tv_item_build_area_unit_price)
            val tv_item_sales_area: TextView = trans_row.findViewById(R.id.tv_item_sales_area)
            val tv_item_sales_area_unit_price: IconicsTextView = trans_row.findViewById(R.id.tv_item_sales_area_unit_price)
            val detail_contract: TextView = trans_row.findViewById(R.id.tv_contract)
            val tr_price: TextView = trans_row.findViewById(R.id.tv_price)
            val tv_price_2: TextView = trans_row.findViewById(R.id.tv_price_2)
            val tv_price_sold_lease: TextView = trans_row.findViewById(R.id.tv_price_sold_lease)
            val tv_profit_loss: TextView = trans_row.findViewById(R.id.tv_profit_loss)
            val ll_profit_loss: LinearLayout = trans_row.findViewById(R.id.ll_profit_loss)
            val tv_districtEstate: TextView = trans_row.findViewById(R.id.tv_districtEstate)
            val tv_line_hoz: TextView = trans_row.findViewById(R.id.tv_line_hoz)
            val tv_address: TextView = trans_row.findViewById(R.id.tv_address)
            val tv_item_build_area_title: TextView = trans_row.findViewById(R.id.tv_item_build_area_title)
            val tv_item_sales_area_title: TextView = trans_row.findViewById(R.id.tv_item_sales_area_title)
            val ll_item_area: LinearLayout = trans_row.findViewById(R.id.ll_item_area)
            val rl_deal_history_row_to_other_view: RelativeLayout = trans_row.findViewById(R.id.rl_deal_history_row_to_other_view)
            val dealHistoryRowTag: ChipGroup = trans_row.findViewById(R.id.chg_tags)
            val ll_detail_deal_history_row: LinearLayout = trans_row.findViewById(R.id.ll_detail_deal_history_row)

            tv_districtEstate.text = item.detailCatname
            // The address is shown without the estate name already shown beside it
            item.detailAddress?.replace(item.detailCatname ?: "", "", true)?.trim()?.let { address ->
                if (adapter.isWideLayout) {
                    tv_line_hoz.visibility = View.GONE
                    tv_address.layoutParams = FlexboxLayout.LayoutParams(-1, -2)
                } else {
                    tv_line_hoz.visibility = booleanToVisibleOrGone(address.length > 0)
                    tv_address.layoutParams = FlexboxLayout.LayoutParams(-2, -2)
                }
                setTextOrHide(tv_address, address)
            }
            // The price is always shown in tv_price_2. The build area line and both area titles
            // are always hidden, so at most one area line shows.
            tr_price.visibility = View.GONE
            tv_price_2.visibility = View.VISIBLE
            ll_profit_loss.visibility = View.VISIBLE
            // Both date views receive the same full date string.
            tv_date_dm.text = item.detailDate
            tv_date_y.text = item.detailDate
            tv_item_build_area.text = item.detailBuildArea
            tv_item_sales_area_title.visibility = View.GONE
            tv_item_build_area_title.visibility = View.GONE
            tv_item_build_area.visibility = View.GONE
            tv_item_build_area_unit_price.visibility = View.GONE
            // Areas hide only when both strings are non-null and empty. A null area does not count
            // as empty.
            if (item.detailSaleableArea?.isEmpty() == true && item.detailBuildArea?.isEmpty() == true) {
                tv_item_sales_area.visibility = View.GONE
                tv_item_sales_area_unit_price.visibility = View.GONE
            } else {
                // Falls back to the build area when no saleable area is given
                if (item.detailSaleableArea?.isEmpty() == true) {
                    tv_item_sales_area.text = item.detailBuildArea
                    // For example, an area with unit price "12,000" reads " @12,000" after the
                    // area text.
                    tv_item_sales_area_unit_price.text = " @" + item.detailSqpriceByBuildArea
                } else {
                    tv_item_sales_area.text = item.detailSaleableArea
                    tv_item_sales_area_unit_price.text = " @" + item.detailSqpriceBySaleableArea
                }
            }
            // Visibility follows the raw label count, before null or blank labels are filtered
            // out.
            dealHistoryRowTag.visibility = if ((item.detailLabels?.size ?: 0) > 0) View.VISIBLE else View.GONE
            // Clears chips already in this row before adding the current labels.
            dealHistoryRowTag.removeAllViews()
            item.detailLabels?.forEach { label ->
                if (label != null && label.showWord?.isNotEmpty() == true) {
                    // Labels with an icon get the calendar drawable. Those without get no icon.
                    val chip: Chip = if (label.icon == null) {
                        createChip(dealHistoryRowTag.context, "", label.showWord, "", 12.0f, 0,
                            R.color.color_gainsboro, null, null, R.color.color_DarkGray, false, false, null)
                    } else {
                        createChip(dealHistoryRowTag.context, "", label.showWord, "", 12.0f, 0,
                            R.color.color_gainsboro, R.drawable.calendar, R.color.color_black, R.color.color_DarkGray, false, false, null)
                    }
                    dealHistoryRowTag.addView(chip)
                }
            }
            // The case-insensitive match means any other value, including null, falls to the lease
            // branch.
            if (item.buyRent.equals(Property_Key.BuyRent.BUY.tag, true)) {
                tv_price_2.text = item.detailPrice
                tv_price_2.setTextColor(view.context.getColor(R.color.color_red))
                tv_price_sold_lease.visibility = View.GONE
            } else {
                // Lease prices are prefixed with the lease text and drawn in dark green. Sale
                // prices are drawn in red.
                tv_price_2.text = view.context.resources.getString(R.string.estate_detail_property_lease) + item.detailPrice
                tv_price_2.setTextColor(view.context.getColor(R.color.color_green_dark))
                tv_price_sold_lease.visibility = View.GONE
            }
            if (item.detailProfitLossPercent?.isNotEmpty() == true) {
                tv_profit_loss.visibility = View.VISIBLE
                // Only the exact, case-sensitive values PROFIT and LOSS add a "+ " or "- " sign.
                if (item.detailProfitLoss.equals("PROFIT")) {
                    setTextOrHide(tv_profit_loss, "+ " + item.detailProfitLossPercent)
                } else if (item.detailProfitLoss.equals("LOSS")) {
                    setTextOrHide(tv_profit_loss, "- " + item.detailProfitLossPercent)
                }
            } else {
                tv_profit_loss.visibility = View.GONE
            }
            if (item.detailUrl?.isNotEmpty() == true) {
                rl_deal_history_row_to_other_view.visibility = View.VISIBLE
                val outValue = TypedValue()
                // resolveRefs is true, so resourceId names the theme's selectable background
                // drawable, giving the row a touch highlight.
                trans_row.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                trans_row.setBackgroundResource(outValue.resourceId)
                // Only rows with a detail link show the arrow view and react to taps.
                trans_row.setOnClickListener(TransactionDetailClickListener(item, adapter))
            } else {
                rl_deal_history_row_to_other_view.visibility = View.GONE
                ll_detail_deal_history_row.setOnClickListener(null)
            }
            // Rows are appended in the order this method is called.
            ll_trans_data_history_list.addView(trans_row)
        }
    }
}
