/*
 * Keeps a new-homes detail page's overlay controls in step with the picture carousel. The overlay
 * is the video button, the media-type icon, the description, the group and category radio groups,
 * and the "n/total" counter. Both callbacks look up the PicDetail2 for the current page in
 * picDetailMap by carousel position. When a page has no entry, the controls stay hidden and the
 * description is left as it was. onScrolled runs while the user drags. It refreshes the icons,
 * description and counter when the position differs from holder.lastPosition, and it stores the
 * item's data in holder.currentItemData. onScrollStateChanged fires when scrolling settles. It
 * also wires the video button's click listener and syncs the radio groups from the item's headers.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.model.AppUtils.emptyToInvisibleVisibility
import com.torsavio.hse28_2.basic.model.AppUtils.stringToIntOrNull
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import app.picture.PicDetail2
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class CarouselScrollListener(
    private val adapter: NewHomesDetailAdapter,
    private val holder: NewHomesDetailAdapter.DetailViewHolder,
    private val picDetailMap: Map<Int, PicDetail2>
) : CarouselOnScrollListener {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int, position: Int, carouselItem: CarouselItem?) {
        Log.i(adapter.logTag, "newState:" + newState)
        Log.i(adapter.logTag, "newState position:" + position)
        // Both controls are hidden on every state change, so a page that is still moving never
        // shows a stale button or icon.
        holder.videoButton.visibility = View.GONE
        holder.mediaTypeIcon.visibility = View.GONE

        // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the details below are applied only once
        // the carousel comes to rest.
        if (newState == 0) {

            try {
                val picDetail2: PicDetail2? = picDetailMap.getOrElse(position) { null }


                holder.currentItemData = carouselItem?.headers?.toMutableMap()

                (carouselItem?.headers?.get("GroupIndexID"))?.stringToIntOrNull()?.let {
                    holder.groupRadioGroup.check(it.toInt())
                }
                (carouselItem?.headers?.get("CatIndexID"))?.stringToIntOrNull()?.let {
                    holder.catRadioGroup.check(it.toInt())
                }

                // The description container's visibility comes from whether the text is empty, and
                // a missing PicDetail2 counts as empty text.
                holder.descriptionContainer.visibility = (picDetail2?.description?.text ?: "").emptyToInvisibleVisibility()
                holder.descriptionText.text = picDetail2?.description?.text ?: ""

                val isFloorPlan = picDetail2?.isFloorPlan ?: false
                val isMP4 = picDetail2?.isMp4 ?: false
                val isPdf = picDetail2?.isPdf ?: false
                val isVr = picDetail2?.isVr ?: false
                // The checks run in a fixed order, so only the first true flag counts. A picture
                // flagged as both a floor plan and an MP4 gets no video button, and one flagged as
                // both PDF and VR shows the PDF icon.
                if (isFloorPlan) {
                    Log.i(adapter.logTag, "picDetail: isFloorPlan")
                } else if (isMP4) {
                    Log.i(adapter.logTag, "picDetail: isMP4")

                    holder.videoButton.visibility = View.VISIBLE
                    // A fresh listener is attached each time the carousel settles on a video, so
                    // the button always plays the picture now shown.
                    holder.videoButton.setOnClickListener(
                        VideoFileClickListener(
                            picDetail2,
                            holder,
                            adapter,
                        )
                    )
                } else if (isPdf) {
                    Log.i(adapter.logTag, "picDetail: isPdf")
                    holder.mediaTypeIcon.visibility = View.VISIBLE
                    holder.mediaTypeIcon.setImageResource(R.drawable.pdf2)
                } else if (isVr) {
                    Log.i(adapter.logTag, "picDetail: isVr")
                    holder.mediaTypeIcon.visibility = View.VISIBLE
                    holder.mediaTypeIcon.setImageResource(R.drawable.vr)
                } else if (picDetail2?.youtubeVideo != null) {
                    Log.i(adapter.logTag, "picDetail: youtubeVideo")
                    holder.videoButton.visibility = View.VISIBLE
                    holder.videoButton.setOnClickListener(
                        VideoPlayClickListener(
                            picDetail2,
                            holder,
                            adapter,

                            )
                    )
                } else {
                    Log.i(adapter.logTag, "picDetail: PIC")
                }
            } catch (e: Exception) {
                Log.e(adapter.logTag, "error:" + e.message)
            }

        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int, position: Int, carouselItem: CarouselItem?) {
        // Refresh the content only when scrolled to another page
        val oldPos = holder.lastPosition
        // A null lastPosition counts as a change, so the first call always fills in the overlay.
        if ( oldPos == null || oldPos != position) {

            // Remember the data of the item now shown
            with((holder.carouselItems[position] as CarouselItem).b()) {
                holder.currentItemData = this?.toMutableMap()
            }


            // hide label and play button
            holder.videoButton.visibility = View.GONE
            holder.mediaTypeIcon.visibility = View.GONE
            // A missing entry skips the icon and description updates, but the counter is still set
            // below.
            var picDetail: PicDetail2? = picDetailMap.getOrElse(position) { null }
            if (picDetail != null) {
                val propertyB = picDetail
                // Here the type comes from holder.getPicTypeOf rather than from the flags used in
                // onScrollStateChanged. MP4 and YouTube both show only the play button, without
                // attaching a listener.
                val propertyPicType = holder.getPicTypeOf(propertyB).type
                when(propertyPicType) {
                    Property_Key.PICTYPE.MP4  -> {
                        holder.videoButton.visibility = View.VISIBLE
                    }

                    Property_Key.PICTYPE.YOUTUBE  -> {
                        holder.videoButton.visibility = View.VISIBLE
                    }

                    Property_Key.PICTYPE.PDF -> {
                        holder.mediaTypeIcon.visibility = View.VISIBLE
                        holder.mediaTypeIcon.setImageResource(R.drawable.pdf2)
                    }

                    Property_Key.PICTYPE.VR -> {
                        holder.mediaTypeIcon.visibility = View.VISIBLE
                        holder.mediaTypeIcon.setImageResource(R.drawable.vr)
                    }

                    else -> {
                    }
                }
                holder.descriptionContainer.visibility = (picDetail.description?.text ?: "").emptyToInvisibleVisibility()
                holder.descriptionText.text = picDetail.description?.text ?: ""
            }
            // Set the current index.
            holder.currentPosition = position
            // The counter is one-based. For example, position 0 of 5 items shows "1/5".
            holder.positionText.text = "${position + 1}/${holder.carouselItems.size}"


        }
    }


}
