/*
 * Handles taps on an estate detail image carousel by choosing, from the tapped item's PicDetail2
 * flags, which fragment to open. onClick looks up the detail by carousel position and checks, in
 * this order, floor plan, MP4, PDF, VR, plain picture and YouTube. For floor plan, MP4, VR and
 * YouTube items it first makes one of the holder's views visible and attaches a follow-up listener
 * to it. It then picks a viewer based on how many picture items the holder has and records that
 * viewer's tag in a shared reference. The fragment is shown in the estate detail container through
 * the adapter's fragment's child fragment manager.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import pdf.PdfViewFragment
import app.picture.PicDetail2
import app.picturegallery.PictureGalleryFragment

/**
 * picDetails is keyed by carousel position, the same index onClick receives. The adapter and
 * holder supply the log tag, the fragment manager, the saved fullscreen state and the item list
 * whose size decides the viewer.
 */
class CarouselPicClickListener(private val picDetails: Map<Int, PicDetail2>, private val adapter: EstateDetailAdapter, private val carouselHolder: EstateDetailAdapter.CarouselHolder) : CarouselListener {
    /**
     * Does nothing per bound item; this listener reacts only to clicks.
     */
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {

    }

    override fun onClick(position: Int, carouselItem: CarouselItem) {
        try {
            // A missing entry gives null, which fails every flag test below except youtubeVideo ==
            // null, so an unknown position is handled as a plain picture.
            val picDetail = picDetails[position]
            var fragment: Fragment? = null
            // Shared with the button listeners, which read the tag once it has been set below
            val tag = Ref.ObjectRef<String>()
            tag.element = ""
            Log.i(adapter.logTag, "picDetail: $picDetail")
            // The ?: false turns a null detail into a non-match. Because branches are tested in
            // order, an item flagged both floor plan and MP4 is treated as a floor plan.
            if (picDetail?.isFloorPlan ?: false) {
                with(carouselHolder.infoContainer){
                    visibility = View.VISIBLE
                    // Each tap installs a new listener in place of the previous one, and nothing
                    // here hides the container again.
                    setOnClickListener(CarouselCallbackClickListener(adapter))
                }

                // With exactly one item, even a floor plan opens a VideoFragment from mp4LinkUrl,
                // resuming at the holder's saved window and position, or at 0 and 0L when unset.
                // With no link the tap ends before anything is shown, although the container is
                // already visible.
                if (carouselHolder.pictureItems.size == 1) {
                    (picDetail?.mp4LinkUrl)?.let {
                        val videoPlayer = VideoFragment.newInstance(
                                it,
                                carouselHolder.fullscreenWindow ?: 0,
                                carouselHolder.fullscreenPosition ?: 0L
                        )
                        videoPlayer.holder = carouselHolder
                        fragment = videoPlayer
                        tag.element = videoPlayer.logTag
                    } ?: return
                } else if (carouselHolder.pictureItems.size > 1) {

                    // With two or more items the gallery opens at the tapped position under the
                    // detail name, or an empty name when the adapter has no detail. The adapter
                    // becomes its delegate.
                    fragment =
                            PictureGalleryFragment.newInstance(
                                adapter.detail?.detailName ?: "",
                                carouselHolder.item,
                                position = position,
                                isCommercial = adapter.commercial
                            ).apply {
                                tag.element = this.fragmentTag
                                delegate = adapter
                            }
                } else
                    return
            } else if (picDetail?.isMp4 ?: false) {
                Log.i(adapter.logTag, "picDetail: isMP4")
                with(carouselHolder.playButton){
                    visibility = View.VISIBLE
                    // Because tag is passed by reference, the play button's listener sees the tag
                    // this tap sets further down.
                    setOnClickListener(CarouselMp4FragmentClickListener(picDetail, carouselHolder, adapter, tag))
                }
                // This uses the same one-versus-many split as the floor plan branch.
                if (carouselHolder.pictureItems.size == 1) {
                    (picDetail?.mp4LinkUrl)?.let {
                        val videoPlayer = VideoFragment.newInstance(
                                        it,
                                        carouselHolder.fullscreenWindow ?: 0,
                                        carouselHolder.fullscreenPosition ?: 0L
                                )
                        videoPlayer.holder = carouselHolder
                        fragment = videoPlayer
                        tag.element = videoPlayer.logTag
                    } ?: return
                } else if (carouselHolder.pictureItems.size > 1) {

                    fragment =
                            PictureGalleryFragment.newInstance(
                                adapter.detail?.detailName ?: "",
                                carouselHolder.item,
                                position = position,
                                isCommercial = adapter.commercial
                            ).apply {
                                tag.element = this.fragmentTag
                                delegate = adapter
                            }
                } else
                    return
            } else if (picDetail?.isPdf ?: false) {
                Log.i(adapter.logTag, "picDetail: isPdf")
                // PDFs open whatever the item count, with no overlay view. A missing pdfLinkUrl
                // ends the tap without showing anything.
                picDetail?.pdfLinkUrl?.let {
                    val pdfFragment = PdfViewFragment.newInstance(it, "PDF", "PDF")
                    tag.element = pdfFragment.logTag
                    fragment = pdfFragment
                } ?: return
            } else if (picDetail?.isVr ?: false) {
                Log.i(adapter.logTag, "picDetail: isVr")
                // VR items reveal panelFrame instead of the play button.
                with(carouselHolder.panelFrame){
                    visibility = View.VISIBLE
                    setOnClickListener(CarouselVrClickListener(picDetail, carouselHolder, adapter, tag))
                }
                // A single VR item also plays mp4LinkUrl as video rather than any VR content.
                if (carouselHolder.pictureItems.size == 1) {
                    (picDetail?.mp4LinkUrl)?.let {
                        val videoPlayer = VideoFragment.newInstance(
                                        it,
                                        carouselHolder.fullscreenWindow ?: 0,
                                        carouselHolder.fullscreenPosition ?: 0L
                                )
                        videoPlayer.holder = carouselHolder
                        fragment = videoPlayer
                        tag.element = videoPlayer.logTag
                    } ?: return
                } else if (carouselHolder.pictureItems.size > 1) {

                    fragment =
                            PictureGalleryFragment.newInstance(
                                adapter.detail?.detailName ?: "",
                                carouselHolder.item,
                                position = position,
                                isCommercial = adapter.commercial
                            ).apply {
                                tag.element = this.fragmentTag
                                delegate = adapter
                            }
                } else
                    return
            } else if (picDetail?.youtubeVideo == null) {
                // This branch is also reached when picDetail is null.
                Log.i(adapter.logTag, "picDetail: PIC")
                if (carouselHolder.pictureItems.size > 1) {

                    fragment =
                            PictureGalleryFragment.newInstance(
                                adapter.detail?.detailName ?: "",
                                carouselHolder.item,
                                position = position,
                                isCommercial = adapter.commercial
                            ).apply {
                                tag.element = this.fragmentTag
                                delegate = adapter
                            }
                } else {
                    // With at most one item, the slider is fed from every entry of picDetails, not
                    // just the tapped one. The entries become four parallel lists in map iteration
                    // order, and a missing url or desc becomes an empty string.
                    val urls = mutableListOf<String>()
                    val descriptions = mutableListOf<String>()
                    val pictypes = arrayListOf<String>()
                    val compareList = arrayListOf<String>()
                    // The lambda's position shadows the click position only inside the loop, so
                    // newInstance below still receives the tapped position.
                    picDetails.forEach { position, picDetail ->
                        urls.add(picDetail.main?.url ?: "")
                        descriptions.add(picDetail.main?.desc ?: "")
                        // getPicType runs twice per entry, once for the type's name and once for
                        // the compare value.
                        pictypes.add(carouselHolder.getPicType(picDetail).first.name)
                        compareList.add(carouselHolder.getPicType(picDetail).second)
                    }

                    // Fresh ArrayList copies are passed, so later changes to urls or descriptions
                    // cannot reach the slider.
                    val listCopy1 = ArrayList<String>(urls)
                    val listCopy2 = ArrayList<String>(descriptions)

                    fragment =
                            ImageSliderFragment.newInstance(
                                    listCopy1, listCopy2, position, false, pictypes, compareList,
                                    adapter.detail?.detailName ?: "", true, adapter.fragment,
                                    carouselHolder.carousel, carouselHolder.item
                            )
                    // Unlike the other branches, the tag comes from the adapter, and the holder
                    // rather than the adapter becomes the delegate.
                    tag.element = adapter.logTag
                    fragment.delegate = carouselHolder

                }
            } else {
                Log.i(adapter.logTag, "picDetail: youtubeVideo")
                with(carouselHolder.playButton){
                    visibility = View.VISIBLE
                    setOnClickListener(CarouselVideoClickListener(picDetail,carouselHolder,adapter,tag))
                }
                if (carouselHolder.pictureItems.size == 1) {
                    // Both the video and its youtubeId must exist, otherwise the tap ends.
                    // isYoutubeShort == 1 selects short mode, and playback does not start by
                    // itself.
                    picDetail.youtubeVideo?.let {
                        it.youtubeId?.let { it1 ->
                            val youTubeFragment =
                                    YouTubeViewFragment.newInstance(it1,
                                            autoPlay = false,
                                            isYoutubeShort = it.isYoutubeShort == 1)
                            tag.element = youTubeFragment.logTag
                            youTubeFragment.delegate = carouselHolder
                            fragment = youTubeFragment
                        } ?: return
                    } ?: return
                } else if (carouselHolder.pictureItems.size > 1) {

                    fragment =
                            PictureGalleryFragment.newInstance(
                                adapter.detail?.detailName ?: "",
                                carouselHolder.item,
                                position = position,
                                isCommercial = adapter.commercial
                            ).apply {
                                tag.element = this.fragmentTag
                                delegate = adapter
                            }
                } else
                    return
            }
            // Each branch either assigns both fragment and tag or returns, so the tag passed here
            // always belongs to this fragment.
            if (fragment != null) {
                showFragment(
                        R.id.estate_detail_fragment_container,
                        fragment,
                        adapter.fragment.childFragmentManager,
                        tag.element
                )
            }
        } catch (e: Exception) {
            // Any exception from the lookup or fragment creation is only logged with its message,
            // so the tap then shows nothing.
            Log.e(adapter.logTag, "error:${e.message}")
        }
    }

    /**
     * Long presses are ignored.
     */
    override fun onLongClick(position: Int, carouselItem: CarouselItem) {}
    /**
     * Defers to the interface's default view holder.
     */
    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ViewBinding? {
        return super.onCreateViewHolder(layoutInflater, parent)
    }
}
