/*
 * Fills each carousel page with a ranked list of estates from one district of the districts
 * result, inflating one row per estate. The carousel first creates a card binding for a page, then
 * binds it with the page position, which indexes into the district list. Each row shows a rank and
 * name, a price with a unit string from resources, and a monthly change coloured by its sign. Each
 * row's price area opens that estate's link through a click listener. Any exception while filling
 * the rows hides the whole card.
 */
package com.torsavio.hse28_2.home.controller

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.binding.PopularEstateCardBinding
import com.torsavio.hse28_2.basic.model.setTextOrHide
import estate.model.EpiDistrictsResult
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class CarouselAdapterListener(
    private val districtsResult: EpiDistrictsResult?,
    private val controller: HomeViewController
) : CarouselListener {
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        // The cast expects the binding made by onCreateViewHolder; it sits before the try block,
        // so a different binding type is not caught here.
        val popularBinding = binding as PopularEstateCardBinding
        // Makes the card visible at the start of every bind, so a card hidden by an earlier failed
        // bind shows again.
        popularBinding.root.visibility = View.VISIBLE
        try {
            // Clears rows from a previous bind; without this, binding the same card again would
            // add a second set of rows.
            popularBinding.popularEstatesList.removeAllViews()
            // A position past the end of the list makes get throw, and the catch then hides the
            // card. A null result or a null items list leaves the card visible but empty.
            districtsResult?.items?.get(position)?.let { districtItem ->

                popularBinding.estateLocation.text = districtItem.detailDistrictName
                districtItem.items?.forEachIndexed { index, detailDistrictItem ->
                    val row = LayoutInflater.from(controller.context)
                        .inflate(R.layout.popular_estate_row, popularBinding.popularEstatesList, false)
                    val tvEstateName = row.findViewById<TextView>(R.id.tv_estate_name)
                    val tvEstatePrice = row.findViewById<TextView>(R.id.tv_estate_price)
                    val tvEstatePriceChange = row.findViewById<TextView>(R.id.tv_estate_price_change)
                    val llEstatePrice = row.findViewById<LinearLayout>(R.id.ll_estate_price)
                    tvEstateName.text = ""
                    // The sign of detailPositiveFlag picks the style. A positive flag shows the
                    // bracketed change in green and a negative one in red. Zero hides it, so a
                    // flag of -1 shows something like "(-2%)" in red.
                    tvEstatePriceChange?.apply {
                        text = "(${detailDistrictItem.detailCompareMonthly})"
                        when {
                            detailDistrictItem.detailPositiveFlag > 0 -> {
                                setTextColor(context.getColor(R.color.color_green_label))
                                visibility = View.VISIBLE
                            }
                            detailDistrictItem.detailPositiveFlag < 0 -> {
                                setTextColor(context.getColor(R.color.color_red))
                                visibility = View.VISIBLE
                            }
                            else -> {
                                setTextColor(context.getColor(R.color.color_black))
                                visibility = View.GONE
                            }
                        }
                    }
                    // Sets the size in points, not sp.
                    tvEstateName.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7f)
                    // The rank is 1-based, so the item at index 0 reads "1. " followed by its
                    // name.
                    setTextOrHide(tvEstateName, "${index + 1}. ${detailDistrictItem.detailName}")
                    // Shows the price value, a slash, then the localized unit string.
                    tvEstatePrice.text = "${detailDistrictItem.detailActSqprice}/${tvEstatePrice.context.resources.getString(R.string.home_property_sqf)}"
                    // Only the price area opens the estate, not the whole row.
                    llEstatePrice.setOnClickListener(CarouselItemClickListener(detailDistrictItem, controller))
                    popularBinding.popularEstatesList.addView(row)
                }
            }
        } catch (e: Exception) {
            popularBinding.root.visibility = View.GONE
        }
    }

    override fun onClick(position: Int, item: CarouselItem) {
        super.onClick(position, item)
    }

    override fun onLongClick(position: Int, item: CarouselItem) {
        super.onLongClick(position, item)
    }
    /**
     * Passes false for attachToParent, so the parent only supplies layout parameters and the
     * carousel adds the view itself.
     */
    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding {
        return PopularEstateCardBinding.inflate(
            layoutInflater,
            parent,
            false
        )
    }
}
