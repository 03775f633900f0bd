/*
 * Keeps the overlay controls of the transaction detail image carousel in step with the visible
 * slide. Both callbacks look up the slide's PicDetail2 by carousel position in picDetails, then
 * write to the shared SliderPicturesViewHolder: selection, description, gradient, play button and
 * VR/PDF badge. onScrolled acts when the position first differs from holder.selectedIndex, and it
 * also wires the play button to open a video fragment. onScrollStateChanged repeats the badge and
 * description work once scrolling settles to idle, and it also checks the type and subtype groups
 * from the slide headers.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.picture.PicDetail2
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.adapter.TransactionDetailAdapter.SliderPicturesViewHolder
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * picDetails is keyed by carousel position. A slide with no entry gets no badge or play button,
 * and its description handling depends on which callback runs.
 */
class PicCarouselScrollListener(
    private val adapter: TransactionDetailAdapter,
    private val holder: SliderPicturesViewHolder,
    private val picDetails: Map<Int, PicDetail2>
) : CarouselOnScrollListener {
    override
    /**
     * Both overlays are hidden on every state change, so a slide that is not a video or document
     * never keeps the previous slide's button or badge. Only the idle state shows them again.
     */
    fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int, position: Int, carouselItem: CarouselItem?) {
        Log.i(adapter.logTag, "newState:$newState")
        Log.i(adapter.logTag, "newState position:$position")
        holder.playButton.visibility = View.GONE
        holder.vrLayout.visibility = View.GONE
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Any exception while updating is logged under adapter.logTag and swallowed, which
            // leaves both overlays hidden.
            try {
                val picDetail = picDetails[position]
                // The selection becomes null when the item or its headers are null.
                holder.selection = carouselItem?.headers?.toMutableMap()
                // The header text is parsed to an int and the child with that id is checked. For
                // example, "12" calls check(12), while text that does not parse checks nothing.
                carouselItem?.headers?.get("GroupIndexID")?.let {
                    AppUtils.stringToIntOrNull(it)?.let { it1 -> holder.typeGroup.check(it1) }
                }
                carouselItem?.headers?.get("CatIndexID")?.let {
                    AppUtils.stringToIntOrNull(it)?.let { it1 -> holder.subTypeGroup.check(it1) }
                }
                // With no detail entry the description falls back to "", so the gradient follows
                // whatever emptyToInvisibleVisibility returns for empty text.
                holder.gradientLayout.visibility = AppUtils.emptyToInvisibleVisibility(picDetail?.thumbnail?.desc ?: "")
                holder.descText.text = picDetail?.thumbnail?.desc ?: ""
                // Only the first true flag in this chain applies. A slide flagged as both floor
                // plan and MP4 shows no play button, because the floor plan check comes first.
                if (picDetail?.isFloorPlan == true) {
                    Log.i(adapter.logTag, "picDetail: isFloorPlan")
                } else if (picDetail?.isMP4 == true) {
                    Log.i(adapter.logTag, "picDetail: isMP4")
                    // No click listener is set here, so the button keeps the listener that
                    // onScrolled attached for this position.
                    holder.playButton.visibility = View.VISIBLE
                } else if (picDetail?.isPdf == true) {
                    Log.i(adapter.logTag, "picDetail: isPdf")
                    holder.vrLayout.visibility = View.VISIBLE
                    holder.vrImage.setImageResource(R.drawable.pdf2)
                    holder.vrBackImage.setImageResource(R.drawable.pdf2)
                } else if (picDetail?.isVr == true) {
                    Log.i(adapter.logTag, "picDetail: isVr")
                    holder.vrLayout.visibility = View.VISIBLE
                    holder.vrImage.setImageResource(R.drawable.vr)
                    holder.vrBackImage.setImageResource(R.drawable.vr)
                } else if (picDetail?.youtubeVideo != null) {
                    Log.i(adapter.logTag, "picDetail: youtubeVideo")
                    holder.playButton.visibility = View.VISIBLE
                } else {
                    Log.i(adapter.logTag, "picDetail: PIC")
                }
            } catch (e: Exception) {
                Log.e(adapter.logTag, "error:${e.message}")
            }
        }
    }

    override
    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int, position: Int, carouselItem: CarouselItem?) {
        // This guard runs the update only when no slide is selected yet or the position changed.
        // With selectedIndex 2, a further callback for position 2 is skipped and one for position
        // 3 updates the overlays.
        if (holder.selectedIndex == null || holder.selectedIndex != position) {
            // Tag of the video fragment opened from the play button
            var fragmentTag = ""
            Log.i(adapter.logTag,
                "CarouselOnScrollListener onScrolled position:$position currentPos:${holder.selectedIndex}")
            Log.i(adapter.logTag,
                "CarouselOnScrollListener onScrolled GroupIndexID: ${(holder.navigations?.get(position))?.headers?.get("GroupIndexID")}")
            Log.i(adapter.logTag,
                "CarouselOnScrollListener onScrolled CatIndexID: ${(holder.navigations.get(position))?.headers?.get("CatIndexID")}")
            // navigations is indexed directly here, so the position must lie within its range.
            holder.selection = holder.navigations[position].headers?.toMutableMap()
            holder.playButton.visibility = View.GONE
            holder.vrLayout.visibility = View.GONE
            val picDetail = picDetails[position]
            if (picDetail != null) {
                // The type here comes from holder.resolvePicType rather than from the flag chain
                // used in onScrollStateChanged.
                when (holder.resolvePicType(picDetail).first) {
                    Property_Key.PICTYPE.MP4 -> {
                        holder.playButton.visibility = View.VISIBLE
                        // A new throttled listener replaces the previous one each time a slide is
                        // selected, so the button opens only the current slide's video.
                        holder.playButton.setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                picDetail.mp4LinkUrl?.let { mp4LinkUrl ->
                                    VideoFragment.newInstance(mp4LinkUrl, holder.fullscreenWindow
                                        ?: 0, holder.fullscreenPosition ?: 0).also { fragment ->
                                        fragment.setDelegate(holder)
                                        fragmentTag = fragment.logTag
                                        AppUtils.showFragment(R.id.trans_detail_fragment_container, fragment,
                                            adapter.controller.childFragmentManager, fragmentTag)
                                    }
                                }
                            }
                        })
                    }
                    Property_Key.PICTYPE.YOUTUBE -> {
                        holder.playButton.visibility = View.VISIBLE
                        holder.playButton.setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                picDetail.youtubeVideo?.let { youtubeVideo ->
                                    youtubeVideo.videoId?.let { id ->
                                        YouTubeViewFragment.newInstance(id, isLandscape = false, autoPlay = true,
                                            currentSecond = holder.youtubeSecond, isYoutubeShort = youtubeVideo.videoMode == 1).also { fragment ->
                                            fragmentTag = fragment.logTag
                                            fragment.delegate = holder
                                            AppUtils.showFragment(R.id.trans_detail_fragment_container, fragment,
                                                adapter.controller.childFragmentManager, fragmentTag)
                                        }
                                    }
                                }
                            }
                        })
                    }
                    Property_Key.PICTYPE.PDF -> {
                        holder.vrLayout.visibility = View.VISIBLE
                        holder.vrImage.setImageResource(R.drawable.pdf2)
                        holder.vrBackImage.setImageResource(R.drawable.pdf2)
                    }
                    Property_Key.PICTYPE.VR -> {
                        holder.vrLayout.visibility = View.VISIBLE
                        holder.vrImage.setImageResource(R.drawable.vr)
                        holder.vrBackImage.setImageResource(R.drawable.vr)
                    }
                    else -> {}
                }
                // This runs for every type once a detail entry exists. When there is no entry, the
                // description and gradient keep their previous values.
                holder.gradientLayout.visibility = AppUtils.emptyToInvisibleVisibility(picDetail.thumbnail?.desc ?: "")
                holder.descText.text = picDetail.thumbnail?.desc ?: ""
            }
            Log.i(adapter.logTag,
                "CarouselOnScrollListlistOne:$position listOne size:${holder.navigations.size}")
            // Recording the position makes the guard above skip later callbacks until the position
            // changes.
            holder.selectedIndex = position
            // The counter is 1-based, so position 0 of 5 slides shows "1/5".
            holder.pageText.text = "${position + 1}/${holder.navigations.size}"
        }
    }
}
