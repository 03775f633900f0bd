/*
 * Keeps the carousel's overlays in step with the visible slide. Both callbacks first hide the play
 * button, the panel frame and the info container, then show the one that matches the slide's
 * picture detail, looked up in picDetails by position. onScrolled acts only on a position change:
 * it wires click listeners, updates the caption and counter, and stores the new position on the
 * holder. onScrollStateChanged repeats the overlay choice once scrolling stops and re-checks the
 * group and category radios from the item's headers.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.picture.PicDetail2
import com.torsavio.hse28_2.basic.model.emptyToInvisibleVisibility
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * picDetails is keyed by carousel position, and a position with no entry gets no overlay.
 */
class CarouselScrollListener(
    private val adapter: EstateDetailAdapter,
    private val holder: EstateDetailAdapter.CarouselHolder,
    private val picDetails: Map<Int, PicDetail2>
) : CarouselOnScrollListener {

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {

        Log.i(adapter.logTag, "newState:" + newState)
        Log.i(adapter.logTag, "newState position:" + position)

        // The overlays are hidden before the try block, so if anything below throws, all three
        // stay hidden.
        holder.playButton.visibility = View.GONE
        holder.panelFrame.visibility = View.GONE
        holder.infoContainer.visibility = View.GONE

        // carousel stopped
        if (newState == 0) {

            // Runs only when newState is 0, RecyclerView's idle state; while the carousel is
            // dragging or settling, the overlays stay hidden.
            try {
                val picDetail = picDetails[position]

                // selectedGroup gets a mutable copy of the item's headers, or null when the item
                // or its headers are null.
                holder.selectedGroup = carouselItem?.headers?.toMutableMap()
                // The GroupIndexID and CatIndexID header values are parsed and passed to check on
                // the group and category radios. A missing or unparsable value leaves that radio
                // unchanged.
                carouselItem?.headers?.let { selectedParams ->
                    selectedParams["GroupIndexID"]?.stringToIntOrNull()?.let {
                        holder.groupRadio.check(it.toInt())
                    }
                }
                carouselItem?.headers?.let { selectedParams ->
                    selectedParams["CatIndexID"]?.stringToIntOrNull()?.let {
                        holder.categoryRadio.check(it.toInt())
                    }
                }
                // A null picture detail or description falls back to an empty caption, and
                // bottomFrame's visibility is derived from that text.
                holder.bottomFrame.visibility =
                    (picDetail?.thumbnail?.desc ?: "").emptyToInvisibleVisibility()
                holder.caption.text = (picDetail?.thumbnail?.desc ?: "")

                // The checks run in this order and only the first match is shown, so a detail
                // flagged as both floor plan and MP4 gets only the info container. PDF and VR
                // share panelFrame and differ only in the icon set on both thumbnails.
                if (picDetail?.isFloorPlan == true) {
                    Log.i(adapter.logTag, "picDetail: isFloorPlan")
                    holder.infoContainer.visibility = View.VISIBLE
                } else if (picDetail?.isMp4 == true) {
                    Log.i(adapter.logTag, "picDetail: isMP4")
                    holder.playButton.visibility = View.VISIBLE
                } else if (picDetail?.isPdf == true) {
                    Log.i(adapter.logTag, "picDetail: isPdf")
                    holder.panelFrame.visibility = View.VISIBLE
                    holder.thumbnail.setImageResource(R.drawable.pdf2)
                    holder.secondThumbnail.setImageResource(R.drawable.pdf2)
                } else if (picDetail?.isVr == true) {
                    Log.i(adapter.logTag, "picDetail: isVr")
                    holder.panelFrame.visibility = View.VISIBLE
                    holder.thumbnail.setImageResource(R.drawable.vr)
                    holder.secondThumbnail.setImageResource(R.drawable.vr)
                } else if (picDetail?.youtubeVideo != null) {
                    Log.i(adapter.logTag, "picDetail: youtubeVideo")
                    holder.playButton.visibility = View.VISIBLE
                } else {
                    // Plain pictures leave all overlays hidden.
                    Log.i(adapter.logTag, "picDetail: PIC")
                }

            } catch (e: Exception) {
                // Any exception is logged and swallowed here, so it does not leave this callback.
                Log.e(adapter.logTag, "error:" + e.message)
            }
        }

    }

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        // Repeated scroll callbacks on the same slide are skipped, because currentPosition is
        // updated only at the end of this block.
        if (holder.currentPosition != position) {
            var animVideoTag = ""


            Log.i(adapter.logTag, "CarouselOnScrollListener onScrolled position:$position currentPos:${holder.currentPosition}")
            Log.i(
                adapter.logTag,
                "CarouselOnScrollListener onScrolled GroupIndexID: ${holder.pictureItems.getOrNull(position)?.headers?.get("GroupIndexID")}"
            )
            Log.i(
                adapter.logTag,
                "CarouselOnScrollListener onScrolled CatIndexID: ${holder.pictureItems.getOrNull(position)?.headers?.get("CatIndexID")}"
            )
            // Indexing pictureItems directly requires position to be within its bounds, unlike the
            // getOrNull lookups in the log lines above.
            holder.selectedGroup = holder.pictureItems[position].headers?.toMutableMap()
            holder.playButton.visibility = View.GONE
            holder.panelFrame.visibility = View.GONE
            holder.infoContainer.visibility = View.GONE

            // If this position has no picture detail, the overlays stay hidden and the caption and
            // bottom frame keep their previous values.
            picDetails[position]?.let { picDetail ->
                val pictype =
                    holder.getPicType(picDetail).first
                // The type is the first element of the holder's getPicType result. Floor plan,
                // YouTube and MP4 each get a new click listener that replaces the view's previous
                // one. PDF and VR only show the panel with their icon, and any other type shows
                // nothing.
                when (pictype) {
                    Property_Key.PICTYPE.FLOORPLAN -> {
                        holder.infoContainer.visibility = View.VISIBLE
                        holder.infoContainer.setOnClickListener(
                            CarouselFloorPlanClickListener(
                                adapter,
                                position,
                                holder
                            )
                        )
                    }

                    Property_Key.PICTYPE.YOUTUBE -> {
                    holder.playButton.visibility = View.VISIBLE
                    holder.playButton.setOnClickListener(
                        CarouselYoutubeClickListener(
                            picDetail,
                            holder,
                            ref = Ref.ObjectRef<String>().apply { element = animVideoTag },
                            adapter
                        )
                    )
                }

                    Property_Key.PICTYPE.MP4 -> {
                    holder.playButton.visibility = View.VISIBLE
                        holder.playButton.setOnClickListener(
                            CarouselMp4ClickListener(
                                picDetail,
                                holder,
                                ref = Ref.ObjectRef<String>().apply { element = animVideoTag },
                                adapter
                            )
                        )
                }
                    Property_Key.PICTYPE.PDF -> {
                    holder.panelFrame.visibility = View.VISIBLE
                    holder.thumbnail.setImageResource(R.drawable.pdf2)
                    holder.secondThumbnail.setImageResource(R.drawable.pdf2)
                }
                    Property_Key.PICTYPE.VR -> {
                        holder.panelFrame.visibility = View.VISIBLE
                        holder.thumbnail.setImageResource(R.drawable.vr)
                        holder.secondThumbnail.setImageResource(R.drawable.vr)
                }
                    else -> {}
            }
                holder.bottomFrame.visibility =
                    (picDetail.thumbnail?.desc ?: "").emptyToInvisibleVisibility()
                holder.caption.text = (picDetail.thumbnail?.desc ?: "")
            }
            Log.i(
                adapter.logTag,
                "CarouselOnScrollListlistOne:$position listOne size:${holder.pictureItems.size}"
            )
            holder.currentPosition = position
            // The counter is one-based: position 2 of 5 items shows "3/5".
            holder.counter.text = "${position + 1}/${holder.pictureItems.size}"
        }
    }
}
