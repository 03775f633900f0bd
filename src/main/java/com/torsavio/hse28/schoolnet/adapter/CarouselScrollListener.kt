/*
 * Keeps a schoolnet detail carousel's host in step with the slide on screen. onScrolled passes
 * every position change to the host and refreshes its counter. Once scrolling settles,
 * onScrollStateChanged looks up the matching PicInfo and highlights the tab for that media type.
 * For YouTube or MP4 items it also wires the play button to the right player. pics is indexed with
 * the carousel position and items.size feeds the counter, so both lists are expected to share one
 * order.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener

// ---------- Carousel scroll listener ──────────────────────────────────────────

class CarouselScrollListener(
    private val adapter: SchoolnetDetailAdapter,
    private val pics: List<PicInfo>,
    private val host: SchoolnetDetailAdapter.CarouselHost,
    private val items: List<org.imaginativeworld.whynotimagecarousel.model.CarouselItem>,
) : CarouselOnScrollListener {
    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
        position: Int,
        carouselItem: org.imaginativeworld.whynotimagecarousel.model.CarouselItem?,
    ) {
        Log.i(adapter.logTag, "position:" + position.toString())
        host.setCurrentPosition(position)
        // The counter is one-based: position 2 with 5 items shows "3/5".
        host.counterView().text = "${position + 1}/${items.size}"
    }

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int,
        position: Int,
        carouselItem: org.imaginativeworld.whynotimagecarousel.model.CarouselItem?,
    ) {
        Log.i(adapter.logTag, "newState:$newState")
        Log.i(adapter.logTag, "newState position:$position")
        try {
            // This lookup runs before the state check. A position outside pics throws here and the
            // catch below logs it, so neither the tabs nor the play button change.
            val picInfo = pics[position]
            // Only a settled carousel restyles the tabs. While dragging or settling, the else
            // branch hides the play button instead.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                // All four tabs are first reset to white with their own icon, each skipped if the
                // host returns null. This way only the tab picked by the when below ends up
                // highlighted.
                host.picTab()?.let {
                    AppUtils.applyTextViewStyleDefaults(
                        it,
                        host.carousel.context,
                        R.color.color_white, R.color.color_white,
                        R.drawable.slr_camera,
                        17, 1,
                    )
                }
                host.youtubeTab()?.let {
                    AppUtils.applyTextViewStyleDefaults(
                        it,
                        host.carousel.context,
                        R.color.color_white, R.color.color_white, R.drawable.youtube,
                        17, 1,
                    )
                }
                host.floorPlanTab()?.let {
                    AppUtils.applyTextViewStyleDefaults(
                        it,
                        host.carousel.context,
                        R.color.color_white, R.color.color_white, R.drawable.floor_plan,
                        17, 1,
                    )
                }
                host.videoTab()?.let {
                    AppUtils.applyTextViewStyleDefaults(
                        it,
                        host.carousel.context,
                        R.color.color_white, R.color.color_white, R.drawable.video_file,
                        17, 1,
                    )
                }

                // The tab for the settled item's type gets color_slider_pos as its first colour,
                // and the type is recorded on the host. Any other type leaves every tab in the
                // reset style.
                when (picInfo.type) {
                    Property_Key.PICTYPE.PIC -> {
                        AppUtils.applyTextViewStyleDefaults(
                            host.picTab(), host.carousel.context,
                            R.color.color_slider_pos, R.color.color_white,
                            R.drawable.slr_camera, 17, 1,
                        )
                        host.setPicType(Property_Key.PICTYPE.PIC)
                    }
                    Property_Key.PICTYPE.YOUTUBE -> {
                        AppUtils.applyTextViewStyleDefaults(
                            host.youtubeTab(), host.carousel.context,
                            R.color.color_slider_pos, R.color.color_white,
                            R.drawable.youtube, 17, 1,
                        )
                        // Only YouTube and MP4 items show the play button. A picture or floor plan
                        // leaves it as it was, which is hidden whenever a dragging or settling
                        // state passed through the else branch first.
                        host.playButton().visibility = View.VISIBLE
                        // Each settle sets a new listener over the previous one, so the button
                        // plays the item now shown.
                        host.playButton()?.setOnClickListener(
                            YouTubeClickListener(picInfo, host, adapter)
                        )
                        host.setPicType(Property_Key.PICTYPE.YOUTUBE)
                    }
                    Property_Key.PICTYPE.MP4 -> {
                        AppUtils.applyTextViewStyleDefaults(
                            host.videoTab(), host.carousel.context,
                            R.color.color_slider_pos, R.color.color_white,
                            R.drawable.video_file, 17, 1,
                        )
                        host.playButton().visibility = View.VISIBLE
                        host.playButton()?.setOnClickListener(
                            VideoClickListener(picInfo, adapter, host)
                        )
                        host.setPicType(Property_Key.PICTYPE.MP4)
                    }
                    Property_Key.PICTYPE.FLOORPLAN -> {
                        AppUtils.applyTextViewStyleDefaults(
                            host.floorPlanTab(), host.carousel.context,
                            R.color.color_slider_pos, R.color.color_white,
                            R.drawable.floor_plan, 17, 1,
                        )
                        host.setPicType(Property_Key.PICTYPE.FLOORPLAN)
                    }
                    else -> {}
                }
            } else {
                host.playButton().visibility = View.GONE
            }
        } catch (e: Exception) {
            // Any exception, including an out-of-range position, is only logged, and later scroll
            // events are handled as usual.
            Log.e(adapter.logTag, "error:" + e.message)
        }
    }
}
