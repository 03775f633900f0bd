package com.torsavio.hse28_2.estate.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.binding.EstateStatsSectionBinding
import app.binding.FloorplanCardsSliderBinding
import app.binding.PropertySliderCardBinding
import app.card.Card
import cardslider.CardSlider
import app.extensions.ViewPaddingUtils
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.measureView
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R

/**
 * Adapter for the estate detail screen. It holds the loaded detail, the compare detail and the
 * screen's UI state, and binds the statistics and floorplan sections.
 */
class EstateDetailAdapter:
    RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate,
    PictureGalleryViewControllerDelegate {

    var isRefreshing: Boolean = false
    var currentTab: Int = 0
    var selectedFloorplanIndex: Int = 0
    var lastClickTime: Long = 0L
    var onReload: (() -> Unit)? = null
    var scrollPosition: Int = 0
    var carousel: CarouselView? = null
    var selectedIndex: Int? = null
    internal var districtName: String? = null
    internal var detail: Estate.Detail.Detail? = null
    var isBookmarked: Boolean = false
    var addressText: String? = null
    private var addressText2: String? = null
    var estateName: String? = null
    internal var compareDetail: Estate.Detail.Detail? = null
    var isDataLoaded: Boolean = false
    var isExpanded: Boolean = false
    var showFloorplans: Boolean = false
    var showTransactions: Boolean = false
    var showCompare: Boolean = false
    var unitPrices: Map<String, Double> = mutableMapOf()

    /**
     * Each entry carries the string tag used to identify that field.
     */
    enum class FIELD(val tag: String) {
        THREE_MONTHS("3months"),
        LANDREG("landreg"),
        ESTATE_UNIT_VIEW("estate_unit_view")
    }

    // Base class for the adapter's view holders
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }


    inner class BuyRentViewHolder(val binding: EstateStatsSectionBinding) :
        BaseViewHolder<Pair<Property_Key.BuyRent, Estate.Detail.Detail>>(binding.root) {

        fun bind(item: Pair<Property_Key.BuyRent, Estate.Detail.Detail>) {
            val (type, _detail) = Pair(item.first, item.second)
            when(type) {
                Property_Key.BuyRent.BUY -> {
                    binding.tvAvgPriceTitle.setTextOrHide(binding.root.context.getString(R.string.estate_avg_price))
                    binding.tvVolValueTitle.setTextOrHide(binding.root.context.getString(R.string.estate_volume))
                    binding.tvProfitRatioTitle.setTextOrHide(binding.root.context.getString(R.string.estate_profit_ratio))
                    binding.tvLossRatioTitle.setTextOrHide(binding.root.context.getString(R.string.estate_loss_ratio))
                    binding.itvTurnoverTitle.setTextOrHide(binding.root.context.getString(R.string.estate_turnover_rate))
                    binding.tvSalePriceRangeTitle.setTextOrHide(binding.root.context.getString(R.string.estate_sale_asking_price))

                    // View holders are recycled between BUY and RENT, so rows that RENT hides must
                    // be made visible again here.
                    binding.trProfitRatio.visibility = View.VISIBLE
                    binding.trProfitRatioUnderLine.visibility = View.VISIBLE

                    binding.tvTitle.setTextOrHide(_detail.detail_2nd_price_title)
                    // A null or blank remark becomes "" rather than "()". For example, "updated
                    // weekly" is shown as "(updated weekly)".
                    val title_remark = _detail.detail_2nd_price_title_remark?.let {
                        it.ifBlank { null }
                    }?.let {
                        "(${it})"
                    } ?: ""
                    binding.tvUpdateInfo.setTextOrHide(title_remark)
                    binding.tvAvgPrice.setTextOrHide(_detail.detail_2nd_price_avg)
                    binding.tvAvgChange.setTextOrHide(_detail.detail_2nd_price_change)
                    binding.tvVolValue.setTextOrHide(_detail.detail_2nd_price_sold_total)
                    binding.tvProfitRatio.setTextOrHide(_detail.detail_2nd_profit_ratio)
                    binding.tvLossRatio.setTextOrHide(_detail.detail_2nd_loss_ratio)
                    binding.tvTurnover.setTextOrHide(_detail.detail_2nd_turnover_ratio)

                    val buyCount = _detail.detailBuyCount
                    if(buyCount != null) {
                        // The row is clickable only when a buy count exists. It then shows as a
                        // link with the count followed by the units label.
                        binding.trSaleRent.setOnClickListener(BuyCountClickListener(detail = _detail))
                        binding.tvSaleLink.setTextOrHide(buyCount + binding.root.context.getString(R.string.estate_sale_units_label))
                        binding.tvSaleLink.setTextColor(
                            createColorStateListFromResources(binding.tvSaleLink.context,
                                R.color.color_acticePressGary,
                                R.color.color_acticeNormalBlue,
                                android.R.attr.state_pressed))
                    } else{
                        // The listener is cleared so a recycled row doesn't keep opening the
                        // listing of a previously bound estate.
                        binding.trSaleRent.setOnClickListener(null)
                        binding.tvSaleLink.setTextOrHide("--")
                        // Resets the plain colour, replacing the pressed/normal state list set in
                        // the clickable branch.
                        binding.tvSaleLink.setTextColor(binding.tvSaleLink.context.getColor(R.color.color_black))
                    }

                    // Two or more entries show only the first two, as "a - b". One entry is shown
                    // alone, and null or empty shows "--". For example, ["5M", "8M", "9M"] gives
                    // "5M - 8M".
                    val salePriceRange = _detail.detail_2nd_price_range
                    binding.tvSalePriceRange.setTextOrHide(
                        if(salePriceRange.isNullOrEmpty().not() && (salePriceRange?.size ?: 0) >= 2) salePriceRange!![0] + " - " + salePriceRange[1]
                        else if(salePriceRange.isNullOrEmpty().not() && (salePriceRange?.size ?: 0) == 1) salePriceRange!![0]
                        else "--"
                    )

                    val salePriceRange2 = _detail.detail_2nd_unit_price_range
                    binding.tvSalePriceRange2.setTextOrHide(
                        if(salePriceRange2.isNullOrEmpty().not() && (salePriceRange2?.size ?: 0) >= 2) salePriceRange2!![0] + " - " + salePriceRange2[1]
                        else if(salePriceRange2.isNullOrEmpty().not() && (salePriceRange2?.size ?: 0) == 1) salePriceRange2!![0]
                        else "--"
                    )

                    // The average price note is always shown with a leading "* " marker.
                    binding.tvNote.setTextOrHide("* " + _detail.detail_avg_price_note)

                    // RENT sets this line to GONE, so BUY has to restore it.
                    binding.vLine.visibility = View.VISIBLE

                }
                Property_Key.BuyRent.RENT-> {
                    binding.tvAvgPriceTitle.setTextOrHide(binding.root.context.getString(R.string.estate_avg_rent))
                    binding.tvVolValueTitle.setTextOrHide(binding.root.context.getString(R.string.estate_volume))
                    // The profit ratio row has no rental counterpart, so it is hidden together
                    // with its underline.
                    binding.trProfitRatio.visibility = View.GONE
                    binding.trProfitRatioUnderLine.visibility = View.GONE
                    binding.tvLossRatioTitle.setTextOrHide(binding.root.context.getString(R.string.estate_rental_yield))
                    val str = binding.root.context.getString(R.string.estate_rent_turnover_ratio_rental) + " "
                    val spannable = SpannableString(str + "{faw_info_circle}")

                    // Only the icon placeholder is shrunk to 80%. The span starts after the label
                    // and its trailing space. For a label of "Turnover " (9 chars) it covers 9 to
                    // 26, because "{faw_info_circle}" is 17 chars long.
                    spannable.setSpan(RelativeSizeSpan(0.8f), str.length, str.length + "{faw_info_circle}".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Assigned directly as a SpannableString so the RelativeSizeSpan is kept on
                    // the title.
                    binding.itvTurnoverTitle.text = spannable

                    binding.tvSalePriceRangeTitle.setTextOrHide(binding.root.context.getString(R.string.estate_rent_asking_price))

                    binding.itvTurnoverTitle.setOnClickListener {
                        onRemarkClick(binding, _detail, it)
                    }



                    binding.tvTitle.setTextOrHide(_detail.detail_2nd_rentalprice_title)

                    // Same rule as the BUY remark: a blank remark gives no brackets.
                    val title_remark = _detail.detail_2nd_rentalprice_title_remark?.let {
                        it.ifBlank { null }
                    }?.let {
                        "(${it})"
                    } ?: ""
                    binding.tvUpdateInfo.setTextOrHide(title_remark)
                    binding.tvAvgPrice.setTextOrHide(_detail.detail_2nd_rent_avg)
                    // No rent change value is shown, so the field is hidden instead of left
                    // holding a recycled BUY value.
                    binding.tvAvgChange.visibility = View.GONE
                    binding.tvVolValue.setTextOrHide(_detail.detail_2nd_rent_count)
                    binding.tvLossRatio.setTextOrHide(_detail.detail_2nd_yield_ratio)
                    binding.tvTurnover.setTextOrHide(_detail.detail_2nd_turnover_ratio_rental)

                    val rentCount = _detail.detailRentCount
                    if(rentCount != null) {
                        binding.trSaleRent.setOnClickListener(RentCountClickListener(detail = _detail))
                        binding.tvSaleLink.setTextOrHide(rentCount + binding.root.context.getString(R.string.estate_rent_units_label))
                        binding.tvSaleLink.setTextColor(
                            createColorStateListFromResources(binding.tvSaleLink.context,
                                R.color.color_acticePressGary,
                                R.color.color_acticeNormalBlue,
                                android.R.attr.state_pressed))
                    } else{
                        binding.trSaleRent.setOnClickListener(null)
                        binding.tvSaleLink.setTextColor(binding.tvSaleLink.context.getColor(R.color.color_black))
                        binding.tvSaleLink.setTextOrHide("--" )
                    }

                    val salePriceRange = _detail.detail_2nd_rent_price_range
                    binding.tvSalePriceRange.setTextOrHide(
                        if(salePriceRange.isNullOrEmpty().not() && (salePriceRange?.size ?: 0) >= 2) salePriceRange!![0] + " - " + salePriceRange[1]
                        else if(salePriceRange.isNullOrEmpty().not() && (salePriceRange?.size ?: 0) == 1) salePriceRange!![0]
                        else "--"
                    )

                    val salePriceRange2 = _detail.detail_2nd_unit_rentprice_range
                    binding.tvSalePriceRange2.setTextOrHide(
                        if(salePriceRange2.isNullOrEmpty().not() && (salePriceRange2?.size ?: 0) >= 2) salePriceRange2!![0] + " - " + salePriceRange2[1]
                        else if(salePriceRange2.isNullOrEmpty().not() && (salePriceRange2?.size ?: 0) == 1) salePriceRange2!![0]
                        else "--"
                    )

                    // The note and divider are BUY-only and must be hidden here, because BUY sets
                    // them visible on the same recycled view.
                    binding.tvNote.visibility = View.GONE
                    binding.vLine.visibility = View.GONE
                }
            }
        }

            /**
             * Shows the rental turnover remark in a dialog that has no title and only a close
             * button.
             */
            private fun onRemarkClick(buyLeaseBinding: EstateStatsSectionBinding, _detail: Estate.Detail.Detail, it: View?) {
                buyLeaseBinding.root.context.showAlertDialog(
                    null, _detail.detail_2nd_turnover_ratio_rental_remark,
                    null, buyLeaseBinding.root.context.getString(R.string.common_close)
                )
            }

        }

    /**
     * Kinds of floorplan the section can show.
     */
    enum class FLOORPLAN_TYPE {
        FLOORPLAN, CARPARK,
        OVERALL, BUILDING
    }

    /**
     * View holder for the floorplan section. It owns its own spinners, carousel and card slider
     * state, separate from the adapter's fields.
     */
    inner class DetailViewHolder(val binding: FloorplanCardsSliderBinding) :
        BaseViewHolder<Estate.Detail.Detail>(binding.root), ImgeSliderViewControllerDelegate {

        internal val stateSpinner: Spinner = binding.spinnerState
        internal val blockSpinner: Spinner = binding.spinnerBlock
        private var selectedState: String = "0"
        private var selectedBlock: String = "0"
        private var carousel: CarouselView? = null
        private var cardSlider: CardSlider? = null


        private var blockInitialized = true
        private var stateInitialized = true

        private val stateLabels: MutableList<String> = mutableListOf<String>()
        private val blockLabels: MutableList<String> = mutableListOf<String>()
        private val blockItems = ArrayList<String>()


        // Returns the height of the tallest card when laid out in the parent
        private fun measureCards(cards: List<Card?>?, parent: ViewGroup): Int {
            // Stays 0 when the list is null, empty or holds only null cards.
            var maxHeight = 0
            if (cards != null) {
                for (card in cards) {
                    if (card != null) {
                        // A throwaway card is inflated against the parent for layout params but
                        // not attached, so measuring never changes the visible hierarchy.
                        val currentBinding = PropertySliderCardBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )

                        // Title, price and area rows are hidden so the measured height depends
                        // only on the description text.
                        currentBinding.tvTitle.visibility = View.GONE
                        currentBinding.tvTitleSub.visibility = View.GONE
                        currentBinding.tvPrice.visibility = View.GONE
                        currentBinding.tvSaleBuildAreaRoom.visibility = View.GONE

                        // The description padding is set here as well, so it is counted in the
                        // measured height.
                        ViewPaddingUtils.applyPadding(
                            currentBinding.tvDesc,
                            0,
                            currentBinding.tvDesc.context.dpToPxInt(6),
                            0,
                            currentBinding.tvDesc.context.dpToPxInt(5)
                        )

                        currentBinding.tvDesc.setTextOrHide(card.desc)

                        val (_, measuredHeight) = currentBinding.root.measureView()
                        // Keeps the largest height seen, so every card can share the size of the
                        // tallest one.
                        if (measuredHeight > maxHeight) {
                            maxHeight = measuredHeight
                        }
                        Log.i(logTag(), "currentBinding height:" + measuredHeight)
                    }
                }
            }
            return maxHeight
        }

        override fun didSelectPic(select: Int) {

        }

    }

}
