/*
 * Binds room summaries into carousel pages. Each page is inflated as an OtherUnitBinding and then
 * filled from the room at the same position. The room sets the card's padding, width, margins,
 * title and price range, and a click handler that opens the room's URL.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.estate.model.Estate.Detail.RoomItems
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import app.binding.OtherUnitBinding
import app.extensions.ViewPaddingUtils
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class RoomCarouselListener(
    private val rooms: List<RoomItems>?,
    private val adapter: EstateDetailAdapter,
    private val carousel: CarouselView,
    private val parent: EstateDetailAdapter.RoomsViewHolder
) : CarouselListener {
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {

        // Any exception while binding is caught and dropped, leaving the card as it was. Examples
        // are a failed cast, a position outside rooms, or a missing resource.
        try {
            val otherUnit = binding as OtherUnitBinding
            // A null rooms list binds nothing.
            rooms?.get(position)?.let { r ->
                val card = otherUnit.card
                val escapeCard = 12.dpToPx(card.context)
                val others = 6.dpToPx(card.context)
                val otherBottom = 12.dpToPx(card.context)
                // Rent is matched against the RENT tag, ignoring case. Rent cards get padding 12,
                // 6, 6, 12 dp and other cards 12, 12, 6, 6 dp, in the order setPadding takes them.
                // Both branches set the same gray background.
                if (r.buyRent?.equals(Property_Key.BuyRent.RENT.tag, true) == true) {
                    card.setCardBackgroundColor(
                        card.context.getColor(R.color.color_background_gray)
                    )
                    ViewPaddingUtils.setPadding(card, 
                        escapeCard, others, others, otherBottom
                    )
                } else {
                    card.setCardBackgroundColor(
                        card.context.getColor(R.color.color_background_gray)
                    )
                    ViewPaddingUtils.setPadding(card, 
                        escapeCard, escapeCard, others, others
                    )
                }

                // Every card uses adapter.cardWidth and wraps its height, with 6dp margins and a
                // 10dp margin at the bottom.
                val params = FrameLayout.LayoutParams(
                    adapter.cardWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val margin = 6.dpToPx(carousel.context)
                val margin2 = 10.dpToPx(carousel.context)
                params.setMargins(margin, margin, margin, margin2)
                otherUnit.llCard.layoutParams = params

                otherUnit.tvTitle.text = r.detailRoomTitle
                otherUnit.tvPrice.text = r.detailPriceRange
                // The price colour comes from the owning RoomsViewHolder, so it follows that
                // holder's colorRes.
                otherUnit.tvPrice.setTextColor(
                    otherUnit.tvPrice.context.getColor(parent.colorRes)
                )
                otherUnit.card.setOnClickListener(RoomItemClick(r, adapter))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Click and long click only call the library defaults; taps are handled by the RoomItemClick
     * set on each card.
     */
    override fun onClick(position: Int, item: CarouselItem) {
        super.onClick(position, item)
    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding {
        return OtherUnitBinding.inflate(layoutInflater, parent, false)
    }

    override fun onLongClick(position: Int, item: CarouselItem) {
        super.onLongClick(position, item)
    }
}
