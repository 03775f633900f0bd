/*
 * Keeps the carousel's surrounding controls in step with the slide the user is on. onScrolled runs
 * its work only when the reported position differs from the host's stored position. It then stores
 * that slide's item data and resets the video and document buttons. Next it looks up the
 * PicDetail2 at that index, shows the button for its picture type and wires the video button to
 * open a YouTube or MP4 fragment. Last it updates the caption and the counter, then saves the new
 * position. onScrollStateChanged hides both buttons on every state change, and once scrolling is
 * idle it rebuilds item data, radio selections, caption and buttons from the item's headers and
 * the PicDetail2 flags.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.picture.PicDetail2
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.emptyToInvisibleVisibility
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * picDetails is keyed by the same index as the carousel positions, so a position with no entry
 * leaves both buttons hidden and the caption as it was.
 */
class CarouselScrollListener(private val adapter: SchoolnetDetailAdapter, private val host: SchoolnetDetailAdapter.CarouselScrollHost, private val picDetails: Map<Int, PicDetail2>):
CarouselOnScrollListener {
    override fun onScrolled(
        recyclerView: RecyclerView, dx: Int, dy: Int, position: Int, carouselItem: CarouselItem?,
    ) {
        // Comparing with the host's stored position makes repeated callbacks for the same slide do
        // nothing, because that position is written only at the end of this block.
        val currentPos = host.getCurrentPosition()
        if(currentPos != position){
            var pos = position
            val logTag = adapter.logTag
            // Tag of the video fragment last opened from the video button
            var childFragTag = ""
            Log.i(logTag, "CarouselOnScrollListener onScrolled position:" + pos + " currentPos:" + host.getCurrentPosition())
            Log.i(logTag, "CarouselOnScrollListener onScrolled GroupIndexID: " + host.getCarouselItems()?.get(pos)?.b()?.get("GroupIndexID"))
            Log.i(logTag, "CarouselOnScrollListener onScrolled CatIndexID: " + host.getCarouselItems()?.get(pos)?.b()?.get("CatIndexID"))
            // Unlike the logging lines above, this index is not null-checked, so pos must lie
            // within the host's carousel item list.
            host.setCurrentItemData( host.getCarouselItems()[pos].b()?.toMap())
            // Both buttons are hidden first so a slide never keeps the previous slide's button;
            // the branch below shows again only the one that fits.
            host.getVideoButton().visibility = View.GONE
            host.getDocumentButton().visibility = View.GONE
            picDetails[pos]?.let { picDetail ->
                when (host.lazyPictureType(picDetail).value) {
                    Property_Key.PICTYPE.YOUTUBE -> {
                        host.getVideoButton().visibility = View.VISIBLE
                        // Each time a YouTube slide is reached, a new listener replaces the old
                        // one, so a tap opens the current slide's video.
                        host.getVideoButton().setOnClickListener(object: ThrottledClickListener(){
                            override fun onThrottledClick(v: View) {
                                picDetail.youtubeVideo?.let { youtubeVideo ->
                                    youtubeVideo.youtubeId?.let{
                                        // Nothing opens when youtubeVideo or its youtubeId is
                                        // null; the last flag is true only when shortFlag equals
                                        // 1.
                                        val youTubeFragment = YouTubeViewFragment.newInstance(it,
                                            false, true,host.getRatio(), youtubeVideo.shortFlag == 1
                                        )
                                        childFragTag = youTubeFragment.logTag
                                        youTubeFragment.setDelegate(host)
                                        // The fragment goes into the detail fragment's child
                                        // fragment manager, with its own logTag as the transaction
                                        // tag.
                                        showFragment(R.id.schoolnet_detail_fragment_container,youTubeFragment, adapter.fragment.childFragmentManager, tag = childFragTag )
                                    }
                                }
                            }
                        })
                    }
                    Property_Key.PICTYPE.MP4 -> {
                        host.getVideoButton().visibility = View.VISIBLE
                        host.getVideoButton().setOnClickListener(object: ThrottledClickListener(){
                            override fun onThrottledClick(v: View) {
                                picDetail.mp4LinkUrl?.let {
                                    // A missing index or playback position on the host falls back
                                    // to 0 and 0L.
                                    val seekIndex    = host.getSelectedIndex() ?: 0
                                    val seekPosition = host.getPlaybackPosition() ?: 0L
                                    val videoFragment = VideoFragment.newInstance(it, seekIndex, seekPosition)
                                    videoFragment.setDelegate(host)
                                    childFragTag = videoFragment.fragmentTag
                                    showFragment(R.id.schoolnet_detail_fragment_container,videoFragment, adapter.fragment.childFragmentManager, tag = childFragTag )
                                }
                            }
                        })
                    }
                    // PDF and VR slides show only the document button, with the same icon on both
                    // sides; no click listener is set here.
                    Property_Key.PICTYPE.PDF -> {
                        host.getDocumentButton().visibility = View.VISIBLE
                        host.getDocumentIconLeft().setImageResource(R.drawable.pdf2)
                        host.getDocumentIconRight().setImageResource(R.drawable.pdf2)
                    }
                    Property_Key.PICTYPE.VR -> {
                        host.getDocumentButton().visibility = View.VISIBLE
                        host.getDocumentIconLeft().setImageResource(R.drawable.vr)
                        host.getDocumentIconRight().setImageResource(R.drawable.vr)
                    }
                    else -> {
                    }
                }
                // A missing description is treated as an empty string before
                // emptyToInvisibleVisibility picks the caption layout's visibility.
                host.getCaptionLayout().visibility = (picDetail.thumbnail?.desc ?: "").emptyToInvisibleVisibility()
                host.getCaptionText().text = picDetail.thumbnail?.desc ?: ""
            }

            Log.i(logTag, "CarouselOnScrollListlistOne:" + pos + " listOne size:" + host.getCarouselItems().size)
            host.setCurrentPosition(pos)
            // The counter is one-based: pos 0 with 5 items shows "1/5".
            val count = "" + (pos + 1) + "/" + host.getCarouselItems().size
            host.getCounterText().text = count
        }
    }

    override fun onScrollStateChanged(
        recyclerView: RecyclerView, newState: Int, position: Int, carouselItem: CarouselItem?,)
    {
        val logTag = adapter.logTag
        Log.i(logTag, "newState:" + newState)
        Log.i(logTag, "newState position:" + position)
        // This runs on every state change, including the start of a drag, so the buttons stay
        // hidden while the carousel moves and come back only in the idle branch.
        host.getVideoButton().visibility = View.GONE
        host.getDocumentButton().visibility = View.GONE
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Any exception during idle handling is logged and swallowed, which leaves both
            // buttons hidden.
            try {
                val picDetail = picDetails[position]
                // Here item data comes from the callback's carouselItem headers, while onScrolled
                // reads it from the host's carousel item list.
                host.setCurrentItemData(carouselItem?.headers?.toMap())

                // A header value that does not parse as an integer is skipped and leaves that
                // radio group's selection unchanged; a parsed value is used as the view id to
                // check.
                carouselItem?.headers?.get("GroupIndexID")?.stringToIntOrNull()?.let {
                    host.getGroupRadioGroup().check(it.toInt())
                }
                carouselItem?.headers?.get("CatIndexID")?.stringToIntOrNull()?.let {
                    host.getCatRadioGroup().check(it.toInt())
                }

                host.getCaptionLayout().visibility = (picDetail?.thumbnail?.desc ?: "").emptyToInvisibleVisibility()
                host.getCaptionText().text = picDetail?.thumbnail?.desc ?: ""

                // Flags are tested in this order and the first match wins: a floor plan shows no
                // button even if isMp4 is also set, and a PDF flag beats VR and YouTube.
                if (picDetail?.isFloorPlan == true) {
                    Log.i(logTag, "picDetail: isFloorPlan")

                } else if (picDetail?.isMp4 == true) {
                    Log.i(logTag, "picDetail: isMP4")
                    // Only visibility changes here; a tap runs whatever click listener onScrolled
                    // last set on the button.
                    host.getVideoButton().visibility = View.VISIBLE
                } else if (picDetail?.isPdf == true) {
                    Log.i(logTag, "picDetail: isPdf")
                    host.getDocumentButton().visibility = View.VISIBLE
                    host.getDocumentIconLeft().setImageResource(R.drawable.pdf2)
                    host.getDocumentIconRight().setImageResource(R.drawable.pdf2)
                } else if (picDetail?.isVr == true) {
                    Log.i(logTag, "picDetail: isVr")
                    host.getDocumentButton().visibility = View.VISIBLE
                    host.getDocumentIconLeft().setImageResource(R.drawable.vr)
                    host.getDocumentIconRight().setImageResource(R.drawable.vr)
                } else if (picDetail?.youtubeVideo != null ) {
                    Log.i(logTag, "picDetail: youtubeVideo")
                    host.getVideoButton().visibility = View.VISIBLE
                } else {
                    Log.i(logTag, "picDetail: PIC")
                }
            } catch (e: Exception) {
                Log.e(logTag, "error:" + e.message)
            }
        }
    }
}
