/*
 * Keeps a room-type picture slider's labels in step with its carousel. When scrolling stops, it
 * restyles the two media-type labels so that only the one matching the current item is
 * highlighted, and records that type on the holder. While the carousel is moving, it hides the
 * play button. On every scroll it updates the holder's current index and its page label. The media
 * type comes from mediaList and the page count from carouselItems, so both lists are read with the
 * same position.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.Media
import com.torsavio.hse28_2.basic.model.MediaInfo
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class CarouselScrollListener(
    private val adapter: RoomTypeDetailAdapter,
    private val mediaList: List<MediaInfo>,
    private val holder: RoomTypeDetailAdapter.PictureSliderViewHolder,
    private val carouselItems: List<CarouselItem>
) : CarouselOnScrollListener {

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        val color_slider_pos = R.color.color_slider_pos
        val floorPlan = R.drawable.floor_plan
        val building = R.drawable.building
        val colorWhite = R.color.color_white
        Log.i(adapter.logTag, "newState:" + newState)
        Log.i(adapter.logTag, "newState position:" + position)
        try {
            // This lookup runs before the state check, so a position outside mediaList throws and
            // is caught below, and the labels and play button are left unchanged.
            val mediaInfo: MediaInfo = mediaList[position]
            // 0 is RecyclerView's idle state; dragging and settling both take the else branch.
            if (newState == 0) { //IDLE
                // Both labels are first reset to white so that only the one picked by the when
                // below ends up highlighted; a null label is skipped.
                holder.youtubeCountText?.let {
                    AppUtils.applyTextViewStyleDefaults(
                        it,
                        holder.rootView.context,
                        colorWhite,
                        colorWhite,
                        building,
                        17,
                        1
                    )
                }
                holder.picCountText?.let {
                    AppUtils.applyTextViewStyleDefaults(
                        it,
                        holder.rootView.context,
                        colorWhite,
                        colorWhite,
                        floorPlan,
                        17,
                        1
                    )
                }
                // Only the two floor plan types change the highlight and holder.mediaType; for any
                // other type both labels stay white and mediaType keeps its previous value.
                when (mediaInfo.type) {
                    Media.TYPE.FLOOR_PLAN_FULLVIEW -> {
                        AppUtils.applyTextViewStyleDefaults(
                            holder.youtubeCountText, holder.rootView.context, color_slider_pos, colorWhite,
                            building, 17, 1
                        )
                        holder.mediaType = Media.TYPE.FLOOR_PLAN_FULLVIEW
                    }
                    Media.TYPE.FLOOR_PLAN -> {
                        AppUtils.applyTextViewStyleDefaults(
                            holder.picCountText, holder.rootView.context, color_slider_pos, colorWhite,
                            floorPlan, 17, 1
                        )
                        holder.mediaType = Media.TYPE.FLOOR_PLAN
                    }
                    else -> {

                    }
                }
            } else {
                // The button is hidden during any movement, and this listener never makes it
                // visible again.
                holder.playButton.visibility = View.GONE
            }
        } catch (e: Exception) {
            Log.e(adapter.logTag, "error:" + e.message)
        }
    }

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        Log.i(adapter.logTag, "position:" + position)
        holder.currentIndex = position
        // The label is 1-based: position 2 with 10 carousel items reads 3/10.
        holder.picPageText.text = "${position + 1}/${carouselItems.size}"
    }
}
