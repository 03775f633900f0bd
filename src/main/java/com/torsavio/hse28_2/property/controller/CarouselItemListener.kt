/*
 * Binds property items into the image carousel. The carousel asks onCreateViewHolder for an
 * OtherUnitBinding cell and then calls onBindViewHolder for each position. That call looks up the
 * entry in items at the same position, fills in the title and price range, colours the price by
 * buy or rent, and attaches a CarouselItemClickListener that opens the entry through host.
 */
package com.torsavio.hse28_2.property.controller

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.binding.OtherUnitBinding
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.Item
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * Carousel binder: creates cell views, binds Item data, and sets click listeners.
 */
internal class CarouselItemListener(
    private val items: List<Item?>?,
    private val host: PropertyDetailViewController.DetailActionHost,
) : CarouselListener {

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
    ): ViewBinding = OtherUnitBinding.inflate(layoutInflater, parent, false)

    override fun onBindViewHolder(
        binding: ViewBinding,
        item: CarouselItem,
        position: Int,
    ) {
        try {
            val otherUnitBinding = binding as OtherUnitBinding
            // The carousel position indexes items directly, so items must line up with the
            // carousel's own list. A null list or a null entry leaves the cell unbound.
            val entry = items?.get(position) ?: return
            otherUnitBinding.tvTitle.text = entry.detailRoomTitle
            val priceView = otherUnitBinding.tvPrice
            priceView.text = entry.detailPriceRange
            val buyRent = entry.buyRent
            // A buyRent equal to the BUY tag, ignoring case, makes the price red. Any other value,
            // including null, makes it dark green.
            if (buyRent != null && buyRent.equals(Property_Key.BuyRent.BUY.tag, ignoreCase = true)) {
                priceView.setTextColor(priceView.context.getColor(R.color.color_red))
            } else {
                priceView.setTextColor(priceView.context.getColor(R.color.color_green_dark))
            }
            // A new listener is set on every bind, so a reused cell always opens its current
            // entry.
            otherUnitBinding.card.setOnClickListener(
                CarouselItemClickListener(entry, host),
            )
        } catch (e: Exception) {
        }
    }
}
