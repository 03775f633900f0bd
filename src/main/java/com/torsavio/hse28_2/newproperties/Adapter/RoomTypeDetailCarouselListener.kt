/*
 * Updates a room-type carousel's overlay controls as the user swipes between pictures. Both
 * callbacks look up the picture's PicDetail2 by page index in picDetails and write into the same
 * view holder. They set the play button, the VR/PDF badge, the description strip, the header tags
 * and, in onScrolled, the page counter. onScrolled reacts to each page change, using
 * holder.selectedPicIndex to skip repeated callbacks for the same page. onScrollStateChanged hides
 * the overlays on every state change and redraws them only once scrolling is idle.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView

import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key

import hk.com.squarefoot.app.R


import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener

import app.picture.PicDetail2

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * picDetails is keyed by carousel page index, so a page without an entry gets no badge, no play
 * button and an empty description.
 */
class RoomTypeDetailCarouselListener(
    private val adapter: RoomTypeDetailAdapter,
    private val holder: RoomTypeDetailAdapter.SliderPictureCatsViewHolder,
    private val picDetails: MutableMap<Int, PicDetail2>,
) : CarouselOnScrollListener {
    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int,
        position: Int,
        carouselItem: CarouselItem?,
    ) {
        Log.i(adapter.logTag, "newState:$newState")
        Log.i(adapter.logTag, "newState position:$position")
        // Both overlays are hidden on every state change, including drag and settle, so a badge
        // from the previous page never shows while the carousel moves.
        holder.playButton.visibility = View.GONE
        holder.vrImage.visibility = View.GONE
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Any exception here is only logged, so the UI steps after the failing one are left
            // unchanged for this page.
            try{
                val picDetail: PicDetail2? = picDetails[position]
                holder.currentPicTags = carouselItem?.headers?.let { it.toMutableMap() }
                // Header values are parsed into ints and used as view ids for the radio groups.
                // For example, GroupIndexID "3" checks the child with id 3, and a value that does
                // not parse checks nothing.
                carouselItem?.headers?.get("GroupIndexID")?.let { AppUtils.stringToIntOrNull(it) }?.let {
                    holder.picTypeGroup.check(it.toInt())
                }
                carouselItem?.headers?.get("CatIndexID")?.let { AppUtils.stringToIntOrNull(it) }?.let {
                    holder.picSubTypeGroup.check(it.toInt())
                }
                holder.gradientLayout.visibility = AppUtils.emptyToInvisibleVisibility(picDetail?.thumbnail?.desc ?: "")
                holder.picDescText.text = picDetail?.thumbnail?.desc ?: ""
                // The first matching flag wins, so a floor plan that is also flagged isMp4 gets no
                // play button. Only the YouTube branch attaches a click listener here.
                when {
                    picDetail?.isFloorPlan == true -> {
                        Log.i(adapter.logTag, "picDetail: isFloorPlan")
                    }
                    picDetail?.isMp4 == true -> {
                        Log.i(adapter.logTag, "picDetail: isMP4")
                        holder.playButton.visibility = View.VISIBLE
                    }
                    picDetail?.isPdf == true -> {
                        Log.i(adapter.logTag, "picDetail: isPdf")
                        holder.vrImage.visibility = View.VISIBLE
                        holder.vrImage.setImageResource(R.drawable.pdf2)
                    }
                    picDetail?.isVr == true -> {
                        Log.i(adapter.logTag, "picDetail: isVr")
                        holder.vrImage.visibility = View.VISIBLE
                        holder.vrImage.setImageResource(R.drawable.vr)
                    }
                    picDetail?.youtubeVideo != null -> {
                        Log.i(adapter.logTag, "picDetail: youtubeVideo")
                        holder.playButton.visibility = View.VISIBLE
                        holder.playButton.setOnClickListener(
                            PriceSliderClickListener(picDetail, holder, adapter)
                        )
                    }
                    else -> {
                        Log.i(adapter.logTag, "picDetail: PIC")
                    }
                }
            } catch (e: Exception) {
                Log.e(adapter.logTag, "error:${e.message}")
            }

        }
    }

    /**
     * Fires repeatedly during a swipe. The body runs only when position differs from the last
     * handled index.
     */
    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
        position: Int,
        carouselItem: CarouselItem?,
    ) {
        val selectedPicIndex = holder.selectedPicIndex
        if (selectedPicIndex == null || selectedPicIndex != position) {
            // position must lie within holder.pictureItems, because the list is indexed directly
            // here.
            holder.currentPicTags = holder.pictureItems[position].headers?.let { it.toMutableMap() }
            holder.playButton.visibility = View.GONE
            holder.vrImage.visibility = View.GONE
            val picDetail = picDetails[position]
            if (picDetail != null) {
                // Only the type from the detected pair is used. YOUTUBE and MP4 share one play
                // handler, and any other type leaves both overlays hidden.
                val pictureType: Property_Key.PICTYPE = holder.detectPictureType(picDetail).first
                when (pictureType) {
                    Property_Key.PICTYPE.YOUTUBE,
                    Property_Key.PICTYPE.MP4 -> {
                        val b1 = picDetails[position]
                        holder.playButton.visibility = View.VISIBLE
                        holder.playButton.setOnClickListener(
                            PriceSliderResetListener(b1, holder, adapter)
                        )
                    }
                    Property_Key.PICTYPE.PDF -> {
                        holder.vrImage.visibility = View.VISIBLE
                        holder.vrImage.setImageResource(R.drawable.pdf2)
                    }
                    Property_Key.PICTYPE.VR -> {
                        holder.vrImage.visibility = View.VISIBLE
                        holder.vrImage.setImageResource(R.drawable.vr)
                    }
                    else -> {

                    }
                }
                holder.gradientLayout.visibility = AppUtils.emptyToInvisibleVisibility(picDetail?.thumbnail?.desc ?: "")
                holder.picDescText.text = picDetail?.thumbnail?.desc ?: ""

            }
            Log.i(adapter.logTag, "CarouselOnScrollListlistOne:$position listOne size:${holder.pictureItems.size}")
            // Recording the index here is what makes later scroll callbacks for the same page skip
            // the body above.
            holder.selectedPicIndex = position
            // The counter is 1-based, so position 0 of 5 items shows "1/5".
            holder.picPageText.text = "${position + 1}/${holder.pictureItems.size}"
        }
    }

}
