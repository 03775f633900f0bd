/*
 * Carousel listener that opens a viewer when a room type picture is tapped. The tapped position
 * looks up a PicDetail2 in picDetails. Its media flags pick one fragment, checked in order: MP4
 * video, PDF, VR, YouTube, then plain picture. The chosen fragment's tag goes into a shared Ref,
 * and the fragment is shown in rl_fragment_container through the adapter's viewController child
 * fragment manager. The bind and long-click hooks do nothing, and view holder creation falls back
 * to the library default.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import pdf.PdfViewFragment
import app.picture.PicDetail2
import app.picturegallery.PictureGalleryFragment

class RoomTypeDetailCarouselListener2(private val picDetails: MutableMap<Int, PicDetail2>, private val adapter:RoomTypeDetailAdapter,private val holder: RoomTypeDetailAdapter.SliderPictureCatsViewHolder): CarouselListener {
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
    }

    override fun onClick(position: Int, carouselItem: CarouselItem) {// control carousel item click
        try {
            var fragment : Fragment? = null
            // The map is keyed by carousel position, so a missing key gives null. Every check
            // below uses `== true` or `!= null`, so a null entry falls through to the plain
            // picture branch.
            var picDetail = picDetails[position]
            // shared with the click listeners, which read the tag when clicked
            val tag = Ref.ObjectRef<String>()
            tag.element = ""
            Log.i(adapter.logTag, "picDetail: $picDetail")
            // Order matters: an entry flagged as both MP4 and PDF is treated as video, because
            // only the first matching branch runs.
            if (picDetail?.isMp4 == true) {
                Log.i(adapter.logTag, "picDetail: isMP4")
                val playButton = holder.playButton
                playButton.visibility = View.VISIBLE
                playButton.setOnClickListener(VideoClickListener(picDetail,holder,adapter,tag))
                // With exactly one picture the video opens directly, and a null fullscreen window
                // or playback position starts it at 0. With more than one, the gallery opens at
                // the tapped position. With zero, no fragment is created and nothing is shown.
                if (holder.pictureItems.size == 1) {
                    picDetail?.mp4LinkUrl?.let {
                        val vc = VideoFragment.create(it, holder.fullscreenWindow ?: 0, holder.playbackPosition ?: 0)
                        vc.setDelegate(holder)
                        tag.element = vc.logTag
                        fragment = vc
                    }
                }else if (holder.pictureItems.size > 1) {
                    val pictureGalleryFragment = PictureGalleryFragment.newInstance(adapter?.detailName ?: ""
                        ,holder.sliderPictures, adapter?.detailSubName ?:"",
                        position = position)
                    tag.element = pictureGalleryFragment.fragmentTag
                    pictureGalleryFragment.delegate = holder
                    fragment = pictureGalleryFragment
                }
            }
            else if (picDetail?.isPdf == true) {
                Log.i(adapter.logTag, "picDetail: isPdf")
                // If pdfLinkUrl is null, fragment stays null and the tap does nothing.
                picDetail?.pdfLinkUrl?.let {
                    val vc = PdfViewFragment.newInstance(it, "PDF", "PDF")
                    tag.element = vc.logTag
                    fragment = vc
                }
            }
            else if (picDetail?.isVr == true) {
                Log.i(adapter.logTag, "picDetail: isVr")
                val vrImage = holder.vrImage
                vrImage.visibility = View.VISIBLE
                vrImage.setOnClickListener(VrClickListener(picDetail,holder,adapter,tag))
                // Same one-versus-many split as the video branch, but a single VR item opens as a
                // web view titled with the slider's name, or with an empty title when it is null.
                if (holder.pictureItems.size == 1){
                    picDetail?.vrLinkUrl?.let{
                        val vc = WebViewFragment.create(it,"VR", holder?.sliderPictures?.name ?: "")
                        tag.element = vc.logTag
                        fragment = vc
                    }
                }else if(holder.pictureItems.size > 1){
                    val pictureGalleryFragment = PictureGalleryFragment.newInstance(adapter?.detailName ?: ""
                        ,holder.sliderPictures, adapter?.detailSubName ?:"",
                        position = position)
                    tag.element = pictureGalleryFragment.fragmentTag
                    pictureGalleryFragment.delegate = holder
                    fragment = pictureGalleryFragment
                }
            }
            else if (picDetail?.youtubeVideo != null){
                Log.i(adapter.logTag, "picDetail: youtubeVideo")
                val playButton = holder.playButton
                playButton.visibility = View.VISIBLE
                picDetail?.youtubeVideo.let { youTubeObject ->
                    youTubeObject?.youtubeId?.let {
                        // Playback resumes from holder.youTubeSecond. The short-video flag is true
                        // only when isYoutubeShort equals 1.
                        val vc = YouTubeViewFragment.newInstance(it,
                            isLandscape = false,
                            autoPlay = true,
                            currentSecond = holder.youTubeSecond,
                            isYoutubeShort = youTubeObject?.isYoutubeShort == 1)
                        tag.element = vc.logTag
                        vc.delegate = holder
                        fragment = vc
                    }
                }
            }
            else { //normal picture slide
                Log.i(adapter.logTag, "picDetail: PIC")
                // Several pictures open the gallery at the tapped position. Otherwise an image
                // slider is built from every entry in picDetails.
                if (holder.pictureItems.size > 1) {
                    val pictureGalleryFragment = PictureGalleryFragment.newInstance(adapter?.detailName ?: ""
                        ,holder.sliderPictures, adapter?.detailSubName ?:"",
                        position = position)
                    tag.element = pictureGalleryFragment.fragmentTag
                    pictureGalleryFragment.delegate = holder
                    fragment = pictureGalleryFragment
                }else {
                    // These four lists are filled in step, one element per map entry, so index i
                    // in each list refers to the same picture.
                    val urls: MutableList<String> = mutableListOf()
                    val descriptions: MutableList<String> = mutableListOf()
                    val types: MutableList<String> = mutableListOf()
                    val extras: MutableList<Any?> = mutableListOf()
                    picDetails?.forEach { (int, pic) ->
                        collectPictureInfo(urls, descriptions, types, holder, extras, int, pic)
                    }
                    val vc = ImageSliderFragment.newInstance(
                        ArrayList(urls),
                        ArrayList(descriptions),
                        position,
                        false,
                        ArrayList(types),
                        ArrayList(extras.map { it?.toString().orEmpty() }),
                        adapter.detailName,
                        true,
                        adapter.viewController,
                        myImage = holder.carousel,
                        sliderPictures = holder.sliderPictures)
                    tag.element = adapter.logTag
                    vc.delegate = holder
                    fragment = vc
                }
            }
            // Fragment is still null when no branch built one, for example a missing link or an
            // empty pictureItems list. Then nothing is shown.
            fragment?.let {
                showFragment(R.id.rl_fragment_container, it, adapter.viewController.childFragmentManager, tag.element)
            }
        }catch (e:Exception){
            Log.e(adapter.logTag, "error:" + e.message)
        }
    }

    override fun onCreateViewHolder(parent: LayoutInflater, parentGroup: ViewGroup): ViewBinding? {
        return super.onCreateViewHolder(parent, parentGroup)
    }

    override fun onLongClick(position: Int, carouselItem: CarouselItem) {
    }

    companion object {
        /**
         * Appends one entry to each of the four lists. A missing main URL or description is stored
         * as an empty string, so the lists stay the same length.
         */
        fun collectPictureInfo(urls:  MutableList<String>, descriptions:  MutableList<String>, types:  MutableList<String>, holder:RoomTypeDetailAdapter.SliderPictureCatsViewHolder, extras:  MutableList<Any?>, int: Int, pic: PicDetail2) {
            urls.add(pic.main?.url ?: "")
            descriptions.add(pic.main?.description ?: "")
            // detectPictureType runs twice: once for its first value, stored by enum name as the
            // type, and once for its second value, stored as the extra.
            types.add(holder.detectPictureType(pic).first.name)
            extras.add(holder.detectPictureType(pic).second)
        }
    }

}
