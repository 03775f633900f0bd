/*
 * Handles a tap on a carousel item by looking up its PicDetail2 by position and opening a matching
 * fragment in the schoolnet detail container. The item type is tested in a fixed order (MP4, PDF,
 * VR, YouTube, then plain picture), so an item flagged as several types takes the first match. For
 * MP4, VR and YouTube items, the host's mp4 or VR button is also made visible and given a listener
 * that opens the media on a later tap. Every opening path writes its fragment tag into one shared
 * Ref. Any exception raised while handling the tap itself is logged and dropped.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28.schoolnet.adapter.SchoolnetDetailAdapter.CarouselScrollHost
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import pdf.PdfViewFragment
import app.picture.PicDetail2

/**
 * picDetails is keyed by carousel position, and host supplies the buttons, picture lists and video
 * state that the branches read.
 */
class PicCarouselListener(private val picDetails:Map<Int, PicDetail2>,
                          val adapter: SchoolnetDetailAdapter,
                          private val host: CarouselScrollHost) : CarouselListener {
    override fun onClick(position: Int, carouselItem: CarouselItem) {
        try {


            // A position with no entry gives null, which fails every type test below and ends in
            // the plain-picture branch.
            val picDetail = picDetails[position]
            // This stays null when no branch picks a fragment, for example a video item while
            // host.pictures is empty, so then only the button changes.
            var fragment:Fragment? = null
            // Shared with the button listeners, which set it to the tag of the fragment they open
            val tag = Ref.ObjectRef<String>().apply { element = "" }
            Log.i(adapter.logTag, "picDetail: $picDetail")
            if (picDetail?.isMp4?:false){
                Log.i(adapter.logTag, "picDetail: isMP4")
                host.mp4Button.apply {
                    visibility = View.VISIBLE
                    // This replaces any earlier listener on the shared button, so the button opens
                    // the most recently tapped video item.
                    setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            // The tap does nothing if the item has no MP4 link, and a missing
                            // video index or offset from the host starts at 0.
                            picDetail?.mp4LinkUrl?.let { mp4Link ->
                                val videoFragment = VideoFragment.factory.newInstance(mp4Link, host.videoIndex?:0, host.videoOffset?:0)
                                    .also { it.delegate = host }
                                    .also { tag.element = it.fragmentTag }
                                showFragment(
                                    R.id.schoolnet_detail_fragment_container,
                                    videoFragment,
                                    adapter.hostFragment.childFragmentManager,
                                    tag.element
                                )
                            }
                        }
                    })
                }
                // With exactly one picture the video opens directly; with more, the gallery opens
                // at the tapped position.
                if (host.pictures.size == 1){
                    // The elvis return leaves onClick without showing anything when the MP4 link
                    // is null.
                    fragment = VideoFragment.factory.newInstance(picDetail?.mp4LinkUrl?:return, host.videoIndex?:0, host.videoOffset?:0).also { it.delegate = host }.also { tag.element = it.fragmentTag }
                }else if (host.pictures.size > 1){
                    fragment = app.picturegallery.PictureGalleryFragment.newInstance(
                        adapter.appCode?: "",
                        host.sliderPictures,
                        picIndex = position
                    ).also { tag.element = it.fragmentTag }
                }
            } else if (picDetail?.isPdf?:false){
                Log.i(adapter.logTag, "picDetail: isPdf")
                // This fragment is tagged with its logTag rather than a fragmentTag, and a null
                // PDF link returns before anything is shown.
                fragment= PdfViewFragment.newInstance(picDetail?.pdfLinkUrl?:return, "PDF", "PDF").also { tag.element = it.logTag }
            } else if (picDetail?.isVr?:false){
                Log.i(adapter.logTag, "picDetail: isVr")
                host.vrButton.apply {
                    visibility = View.VISIBLE
                    // VrClickListener gets the same tag Ref, so a later VR tap records its
                    // fragment's tag there.
                    setOnClickListener(
                        VrClickListener(picDetail, host, adapter, tag)
                    )
                }
                if (host.pictures.size == 1){
                    fragment = VideoFragment.factory.newInstance(picDetail?.mp4LinkUrl?:return, host.videoIndex?:0, host.videoOffset?:0).also { it.delegate = host }.also { tag.element = it.fragmentTag }
                }else if (host.pictures.size > 1){
                    fragment = app.picturegallery.PictureGalleryFragment.newInstance(
                        adapter.appCode?: "",
                        host.sliderPictures,
                        picIndex = position
                    ).also { tag.element = it.fragmentTag }
                }
            }
            else if (picDetail?.youtubeVideo != null){
                Log.i(adapter.logTag, "picDetail: youtubeVideo")
                host.mp4Button.apply {
                    visibility = View.VISIBLE
                    setOnClickListener(
                        YoutubeClickListener(picDetail, host, adapter, tag)
                    )
                }
                if (host.pictures.size == 1){
                    // The fragment stays null, so nothing is shown, when there is no YouTube id; a
                    // shortFlag of 1 sets isShort.
                    fragment = picDetail.youtubeVideo?.let { youtube ->
                        youtube.youtubeId?.let { videoId ->
                            com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment.factory.newInstance(
                                youTubeVideoId = videoId, isAutoPlay = false, isMuted = true, playbackRate = host.playbackRate, isShort = youtube.shortFlag == 1
                            )
                                .also { tag.element = it.logTag }
                                .also {
                                    it.delegate = host
                                }
                        }
                    }
                }else if (host.pictures.size > 1){
                    fragment = app.picturegallery.PictureGalleryFragment.newInstance(
                        adapter.appCode?: "",
                        host.sliderPictures
                    ).also { tag.element = it.fragmentTag }
                }
            }
            else{
                Log.i(adapter.logTag, "picDetail: PIC")
                // Several pictures go to the gallery, while one or none builds a full image slider
                // from the whole map.
                if (host.pictures.size > 1){
                    fragment = app.picturegallery.PictureGalleryFragment.newInstance(
                        adapter.appCode?: "",
                        host.sliderPictures,
                        picIndex = position
                    ).also { tag.element = it.fragmentTag }
                }else {
                    val srcs = arrayListOf<String>()
                    val descs = arrayListOf<String>()
                    val picTypes = arrayListOf<String>()
                    val subTypes = arrayListOf<String>()
                    // The four lists are filled in map iteration order, so index i in each list
                    // describes the same picture.
                    picDetails.forEach { key, pd ->
                        collectPicture(srcs, descs, picTypes, host, subTypes, key, pd)
                    }
                    fragment =
                        ImageSliderFragment.factory.newInstance(
                            srcs = ArrayList(srcs),
                            srcsDescription = ArrayList(descs),
                            initialItemIndex = position,
                            isForceLandscape = false,
                            picType = picTypes,
                            subType = subTypes,
                            supportApp = adapter.appCode?: "",
                            showNextButton = true,
                            callerFragment = adapter.hostFragment,
                            extraFields = host.extraFields,
                            sliderPictures = host.sliderPictures
                        )
                            .also { fragment -> tag.element = adapter.logTag }
                            .apply {
                                // The host becomes the slider's delegate, as it does for the video
                                // fragments.
                                delegate = host
                            }
                }
            }
            // A fragment is shown only when a branch produced one, under whatever tag that branch
            // stored.
            fragment?.also { fragment ->
                showFragment(
                    R.id.schoolnet_detail_fragment_container,
                    fragment,
                    adapter.hostFragment.childFragmentManager,
                    tag.element
                )
            }
        }catch (e:Exception){
            // Any exception, including a failed PICTYPE cast in collectPicture, is only logged, so
            // no fragment is shown from that tap.
            Log.e(adapter.logTag, "error:${e.message}")
        }
    }

    companion object{
        /**
         * Appends one entry per picture to each of the four parallel lists. A missing main image
         * adds an empty url and description, and a picType that isn't Property_Key.PICTYPE throws
         * ClassCastException.
         */
        fun collectPicture(
            srcs: ArrayList<String>,
            descs: ArrayList<String>,
            picTypes: ArrayList<String>,
            host:CarouselScrollHost,
            subTypes: ArrayList<String>,
            it: Int,
            it2: PicDetail2
        ) {
            srcs.add(it2.main?.url ?: "")
            descs.add(it2.main?.description ?: "")
            picTypes.add((host.getPictureInfo(it2).picType as Property_Key.PICTYPE).name)
            subTypes.add(host.getPictureInfo(it2).subType)
        }

    }


}
