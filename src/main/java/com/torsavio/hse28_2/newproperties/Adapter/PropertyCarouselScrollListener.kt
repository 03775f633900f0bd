/*
 * Keeps the picture carousel's indicators in step with scrolling. During a scroll, onScrolled
 * records the current position in the holder and updates the "n/total" page text. When scrolling
 * settles, onScrollStateChanged first resets the picture, YouTube and floor plan count labels to
 * their plain white style. It then highlights the label matching the current item's type and
 * records that type in the holder. For a YouTube item it also shows a play button that opens the
 * video, and in any other scroll state the play button is hidden.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class PropertyCarouselScrollListener(
    private val picInfos: List<PicInfo>,
    private val holder: NewPropertiesDetailAdapter.PictureSliderHolder,
    private val adapter: NewPropertiesDetailAdapter,
    private val carouselItems: List<CarouselItem>
) : CarouselOnScrollListener {
    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        val TAG = "PropertyDetailVC"
        Log.i(TAG, "newState:$newState")
        Log.i(TAG, "newState position:$position")
        try {
            // An out-of-range position throws here, before any styling or visibility change, and
            // lands in the catch, so nothing is updated.
            val info = picInfos[position]
            // State 0 is RecyclerView.SCROLL_STATE_IDLE, reached once the scroll has stopped.
            if (newState == 0) {
                // All three labels are reset first, so that only the one styled in the when below
                // keeps the highlight colour.
                holder.picCountText?.let {
                    it.applyTextViewStyleDefaults(
                        holder.rootView.context,
                        R.color.color_white,
                        R.color.color_white,
                        R.drawable.slr_camera,
                        17,
                        1
                    )
                }
                holder.youtubeCountText?.let {
                    it.applyTextViewStyleDefaults(
                        holder.rootView.context,
                        R.color.color_white,
                        R.color.color_white,
                        R.drawable.youtube,
                        17,
                        1
                    )
                }
                holder.floorPlanCountText?.let {
                    it.applyTextViewStyleDefaults(
                        holder.rootView.context,
                        R.color.color_white,
                        R.color.color_white,
                        R.drawable.floor_plan,
                        17,
                        1
                    )
                }
                // PIC and FLOORPLAN items leave the play button as the non-idle branch set it. Any
                // other type leaves every label white and picType unchanged.
                when (info.type) {
                    Property_Key.PICTYPE.PIC -> {
                        holder.picCountText.applyTextViewStyleDefaults(
                            holder.rootView.context,
                            R.color.color_slider_pos,
                            R.color.color_white,
                            R.drawable.slr_camera,
                            17,
                            1
                        )
                        holder.picType = Property_Key.PICTYPE.PIC
                    }

                    Property_Key.PICTYPE.YOUTUBE -> {
                        holder.youtubeCountText.applyTextViewStyleDefaults(
                            holder.rootView.context,
                            R.color.color_slider_pos,
                            R.color.color_white,
                            R.drawable.youtube,
                            17,
                            1
                        )
                        holder.playButton.visibility = View.VISIBLE
                        // A new listener replaces the old one each time a YouTube item settles. It
                        // captures this item's info, so the button opens the video shown when
                        // scrolling stopped.
                        holder.playButton.setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                // The video starts at holder.currentSecond, and nothing opens if
                                // the item has no youtubeId.
                                info.youtubeId?.let { id ->
                                    val videoFragment = YouTubeViewFragment.newInstance(
                                        id, false, true, holder.currentSecond
                                    )
                                    videoFragment.delegate = holder
                                    showFragment(
                                        R.id.new_properties_detail_fragment_container,
                                        videoFragment,
                                        adapter.viewController.parentFragmentManager,
                                        "YouTubeVC"
                                    )
                                }
                            }
                        })
                        holder.picType = Property_Key.PICTYPE.YOUTUBE
                    }

                    Property_Key.PICTYPE.FLOORPLAN -> {
                        holder.floorPlanCountText.applyTextViewStyleDefaults(
                            holder.rootView.context,
                            R.color.color_slider_pos,
                            R.color.color_white,
                            R.drawable.floor_plan,
                            17,
                            1
                        )
                        holder.picType = Property_Key.PICTYPE.FLOORPLAN
                    }

                    else -> {}
                }
            } else {
                // Any non-idle state, such as dragging or settling, hides the play button.
                holder.playButton.visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "error:" + e.message)
        }
    }

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        val TAG = "PropertyDetailVC"
        Log.i(TAG, "position:$position")
        // onScrolled can fire many times per swipe, and each call overwrites the index and the
        // page text with the latest position.
        holder.selectedPicIndex = position
        // The page text is 1-based: position 0 of 5 items shows "1/5". The total counts
        // carouselItems, not picInfos.
        holder.picPageText.text = "" + (position + 1) + "/" + carouselItems.size
    }
}
