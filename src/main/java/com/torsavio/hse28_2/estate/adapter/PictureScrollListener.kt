/*
 * Keeps the carousel's type counters, page label and play button in step with the page being
 * shown. onScrolled runs on every scroll step and updates the page label and holder.selectedPage.
 * onScrollStateChanged first resets all four counters to the normal style once scrolling settles.
 * It then highlights the counter that matches the current item's type and stores that type in
 * holder.picType. For video items the play button is shown and wired to a player listener, and any
 * non-idle state hides it. The two callbacks share state only through the view holder.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter.CarouselViewHolder
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.PICTYPE
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * carouselItems is used only for its size in the page label, while picInfos is indexed by the
 * carousel position, so both lists must follow the carousel's order.
 */
internal class PictureScrollListener(
    private val adapter: EstateDetailAdapter,
    private val picInfos: List<PicInfo>,
    private val holder: CarouselViewHolder,
    private val carouselItems: List<CarouselItem>
) :
    org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener {

    override fun onScrollStateChanged(
        recyclerView: androidx.recyclerview.widget.RecyclerView,
        newState: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        // Each counter keeps its own icon, and only the text colour changes between the selected
        // and normal styles.
        val cameraIcon = R.drawable.slr_camera
        val youtubeIcon = R.drawable.youtube
        val floorPlanIcon = R.drawable.floor_plan
        val videoIcon = R.drawable.video_file
        val selectedTextColor = R.color.color_slider_pos
        val normalTextColor = R.color.color_white
        Log.i(adapter.logTag, "newState:$newState")
        Log.i(adapter.logTag, "newState position:$position")
        try {
            // This lookup runs before the state check. An out-of-range position therefore throws
            // here, and the catch below skips the whole update, including hiding the play button.
            val info = picInfos[position]
            when (newState) {
                // Only the idle state, reached once a swipe has come to rest, restyles the
                // counters. The dragging and settling states fall to the else branch.
                androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE -> {
                    // Every counter is reset to the normal colour first, so at most one stays
                    // highlighted afterwards. Counters missing from the holder are skipped.
                    holder.tvPicCount?.let {
                        AppUtils.applyTextViewStyleDefaults(
                            it,
                            holder.view.context,
                            normalTextColor,
                            normalTextColor,
                            cameraIcon,
                            17,
                            1
                        )
                    }
                    holder.tvYoutubeCount?.let {
                        AppUtils.applyTextViewStyleDefaults(
                            it,
                            holder.view.context,
                            normalTextColor,
                            normalTextColor,
                            youtubeIcon,
                            17,
                            1
                        )
                    }
                    holder.tvFloorPlanCount?.let {
                        AppUtils.applyTextViewStyleDefaults(
                            it,
                            holder.view.context,
                            normalTextColor,
                            normalTextColor,
                            floorPlanIcon,
                            17,
                            1
                        )
                    }
                    holder.tvMp4Count?.let {
                        AppUtils.applyTextViewStyleDefaults(
                            it,
                            holder.view.context,
                            normalTextColor,
                            normalTextColor,
                            videoIcon,
                            17,
                            1
                        )
                    }
                    // The highlight uses !! on the counter, so a missing view throws and is
                    // caught, leaving every counter in the normal style and picType unchanged.
                    // Types other than these four highlight nothing and keep the previous picType.
                    when (info.type) {
                        // Photos and floor plans only highlight their counter and leave btnPlay
                        // alone; a preceding dragging or settling state has already hidden it.
                        PICTYPE.PIC -> {
                            AppUtils.applyTextViewStyleDefaults(
                                holder.tvPicCount!!,
                                holder.view.context,
                                selectedTextColor,
                                normalTextColor,
                                cameraIcon,
                                17,
                                1
                            )
                            holder.picType = PICTYPE.PIC
                        }
                        PICTYPE.FLOORPLAN -> {
                            AppUtils.applyTextViewStyleDefaults(
                                holder.tvFloorPlanCount!!,
                                holder.view.context,
                                selectedTextColor,
                                normalTextColor,
                                floorPlanIcon,
                                17,
                                1
                            )
                            holder.picType = PICTYPE.FLOORPLAN
                        }
                        // MP4 shows the play button and binds VideoClickListener, which opens
                        // VideoFragment.
                        PICTYPE.MP4 -> {
                            AppUtils.applyTextViewStyleDefaults(
                                holder.tvMp4Count!!,
                                holder.view.context,
                                selectedTextColor,
                                normalTextColor,
                                videoIcon,
                                17,
                                1
                            )
                            // Visibility is set through !!, so a holder without btnPlay throws
                            // after the counter is styled but before picType is stored.
                            holder.btnPlay!!.visibility = android.view.View.VISIBLE
                            holder.btnPlay?.setOnClickListener(
                                VideoClickListener(
                                    info,
                                    adapter,
                                    holder
                                )
                            )
                            holder.picType = PICTYPE.MP4
                        }
                        // YOUTUBE binds the VideoClick listener instead, which takes the holder
                        // before the adapter.
                        PICTYPE.YOUTUBE -> {
                            AppUtils.applyTextViewStyleDefaults(
                                holder.tvYoutubeCount!!,
                                holder.view.context,
                                selectedTextColor,
                                normalTextColor,
                                youtubeIcon,
                                17,
                                1
                            )
                            holder.btnPlay!!.visibility = android.view.View.VISIBLE
                            holder.btnPlay?.setOnClickListener(
                                VideoClick(
                                    info,
                                    holder,
                                    adapter
                                )
                            )
                            holder.picType = PICTYPE.YOUTUBE
                        }
                        else -> {}
                    }
                }
                else -> {
                    // Any non-idle state hides the play button. It reappears only when the next
                    // idle state lands on an MP4 or YOUTUBE item.
                    holder.btnPlay!!.visibility = android.view.View.GONE
                }
            }
        } catch (e: Exception) {
            Log.e(adapter.logTag, "error:${e.message}")
        }
    }

    override fun onScrolled(
        recyclerView: androidx.recyclerview.widget.RecyclerView,
        dx: Int,
        dy: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        Log.i(adapter.logTag, "position:$position")
        // selectedPage tracks the same position that the label shows.
        holder.selectedPage = position
        // The position is zero-based, so the third of five items shows 3/5.
        holder.tvPicPage.text = "${(position + 1).toString()}/${carouselItems.size}"
    }
}
