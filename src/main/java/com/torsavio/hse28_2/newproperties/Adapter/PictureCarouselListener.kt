/*
 * Reacts to taps on the new-homes detail picture carousel by choosing a viewer fragment for the
 * tapped slide. The fragment is shown in the detail fragment container through the child fragment
 * manager of the adapter's fragment. The slide's PicDetail2 is looked up by carousel position and
 * tested in order for mp4, pdf, vr, YouTube and then plain picture, and the first match wins.
 * Video, VR and YouTube slides also wire an overlay button whose listener shares the same tag
 * reference. With several pic items, every kind except PDF opens the picture gallery instead of a
 * single viewer.
 */
package com.torsavio.hse28_2.newproperties.Adapter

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
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import pdf.PdfViewFragment
import app.picture.PicDetail2
import app.picturegallery.PictureGalleryFragment

/**
 * picDetails maps carousel positions to slide details; the holder supplies the item count, the
 * saved video resume point and the overlay buttons.
 */
class PictureCarouselListener(
    private val picDetails: Map<Int, PicDetail2>,
    private val adapter: NewHomesDetailAdapter,
    private val holder: NewHomesDetailAdapter.DetailViewHolder
) : CarouselListener {

    /**
     * Builds at most one fragment per tap; fragmentToShow stays null if the needed URL or id is
     * missing, or if picItems is empty in the video, VR or YouTube branch, and then nothing is
     * shown.
     */
    override fun onClick(position: Int, carouselItem: CarouselItem) {
        try {
            var fragmentToShow: Fragment? = null
            // A position with no entry gives null, which fails every type test and falls through
            // to the plain picture branch.
            val picDetail = picDetails.get(position)
            // Shared with the click listeners below, which read the tag once it is set
            val tag = Ref.ObjectRef<String>()
            tag.element = ""
            Log.i(adapter.fragmentTag, "picDetail: $picDetail")

            val isMp4 = picDetail?.mp4 ?: false
            if (isMp4) {
                Log.i(adapter.fragmentTag, "picDetail: isMP4")
                // The overlay button is shown and wired for any mp4 slide, whatever the item
                // count.
                holder.mp4.visibility = View.VISIBLE
                holder.mp4.setOnClickListener(
                    VideoClickListener( picDetail, holder, adapter,tag)
                )
                // With a single item the video plays directly, resuming from the holder's saved
                // position and start time, each defaulting to 0 when unset.
                if (holder.picItems.size == 1) {
                    picDetail?.mp4LinkUrl?.let { url ->
                        VideoFragment.newInstance(
                            url,
                            holder.videoPosition ?: 0,
                            holder.videoStartMillis ?: 0L,
                        ).also {
                            it.setDelegate(holder)
                            // The tag recorded here becomes the transaction tag and is also
                            // visible to VideoClickListener through the shared ref.
                            tag.element = it.fragmentTag
                            fragmentToShow = it
                        }
                    }
                } else if (holder.picItems.size > 1) {
                    PictureGalleryFragment.newInstance(
                        propertyId = adapter.propertyId ?: "",
                        detailType = holder.detailType,
                        picItemsPosition = position
                    ).let {
                        tag.element = it.TAG
                        fragmentToShow = it
                    }
                }
            } else if (picDetail?.pdf == true) {
                Log.i(adapter.fragmentTag, "picDetail: isPdf")
                picDetail?.pdfLinkUrl?.let { url ->
                    PdfViewFragment.newInstance(
                        url,
                        "PDF",
                        "PDF"
                    ).also {
                        fragmentToShow = it
                        tag.element = it.TAG
                    }
                }
            } else if (picDetail?.vr == true) {
                Log.i(adapter.fragmentTag, "picDetail: isVr")
                // VR slides get the VR button, and a single item still plays mp4LinkUrl in the
                // video player, as in the mp4 branch.
                holder.vrButton.visibility = View.VISIBLE
                holder.vrButton.setOnClickListener(
                    VrClickListener(picDetail, holder, adapter,tag)
                )
                if (holder.picItems.size == 1) {
                    picDetail?.mp4LinkUrl?.let { url ->
                        VideoFragment.newInstance(
                            url,
                            holder.videoPosition ?: 0,
                            holder.videoStartMillis ?: 0L,
                        ).also {
                            it.setDelegate(holder)
                            tag.element = it.fragmentTag
                            fragmentToShow = it
                        }
                    }
                } else if (holder.picItems.size > 1) {
                    PictureGalleryFragment.newInstance(
                        propertyId = adapter.propertyId ?: "",
                        detailType = holder.detailType,
                        picItemsPosition = position
                    ).let {
                        tag.element = it.TAG
                        fragmentToShow = it
                    }
                }
            } else if (picDetail?.youtubeVideo != null) {
                Log.i(adapter.fragmentTag, "picDetail: youtubeVideo")
                holder.mp4.visibility = View.VISIBLE
                holder.mp4.setOnClickListener(
                    Mp4ClickListener( picDetail, holder, adapter,tag)
                )
                if (holder.picItems.size == 1) {
                    // The player gets the YouTube id, the holder's start second and a short-video
                    // flag that is true only when shortFlag is 1; its logTag names the
                    // transaction.
                    picDetail.let { picDetail ->
                        picDetail.youtubeVideo.let { youtubeVideo ->
                            youtubeVideo?.youtubeId?.let { youtubeId ->
                                YouTubeViewFragment.newInstance(
                                    youtubeId,
                                    false,
                                    true,
                                    holder.videoStartSecond,
                                    youtubeVideo.shortFlag == 1
                                ).also {
                                    tag.element = it.logTag
                                    it.setDelegate(holder)
                                    fragmentToShow = it
                                }
                            }
                        }
                    }
                } else if (holder.picItems.size > 1) {
                    PictureGalleryFragment.newInstance(
                        propertyId = adapter.propertyId ?: "",
                        detailType = holder.detailType,
                        picItemsPosition = position
                    ).let {
                        tag.element = it.TAG
                        fragmentToShow = it
                    }
                }
            } else {
                Log.i(adapter.fragmentTag, "picDetail: PIC")
                // For a plain picture, several items open the gallery, while a single item opens
                // the image slider over every entry of picDetails.
                if (holder.picItems.size > 1) {
                    PictureGalleryFragment.newInstance(
                        propertyId = adapter.propertyId ?: "",
                        detailType = holder.detailType,
                        picItemsPosition = position
                    ).let {
                        tag.element = it.TAG
                        fragmentToShow = it
                    }
                } else {
                    val urlList = mutableListOf<String>()
                    val descricptionList = mutableListOf<String>()
                    val imageUrlTypes = arrayListOf<String>()
                    val imageRaws = arrayListOf<Any>()
                    // All four lists gain one element per entry, so they stay aligned by index.
                    picDetails.forEach { _, u ->
                        urlList.add(u.main?.url ?: "")
                        descricptionList.add(u.main?.description ?: "")
                        // The type is cast to Property_Key.PICTYPE and its enum name stored; any
                        // other type throws ClassCastException, which the catch below logs.
                        imageUrlTypes.add(
                            (holder.picTypeInfo(u).type as Property_Key.PICTYPE).name
                        )
                        imageRaws.add(holder.picTypeInfo(u).value)

                    }
                    // The slider opens at the tapped position and is flagged as opened from new
                    // homes.
                    ImageSliderFragment.newInstance(
                        ArrayList(urlList),
                        ArrayList(descricptionList),
                        position,
                        false,
                        imageUrlTypes,
                        imageRaws,
                        nid = adapter.propertyId
                        ,
                        fromNewHomes = true,
                        fromFragment = adapter.fragment,
                        propertyId = holder.listingId,
                        detailType = holder.detailType
                    ).let {
                        // In this branch the adapter's fragmentTag, not the slider's own tag,
                        // names the transaction.
                        tag.element = adapter.fragmentTag
                        it.setDelegate(holder)

                        fragmentToShow = it
                    }
                }
            }
            fragmentToShow?.let {
                showFragment(
                    R.id.new_properties_detail_fragment_container,
                    it,
                    adapter.fragment.childFragmentManager,
                    tag.element
                )

            }

        } catch (e: Exception) {
            // Any exception while building or showing the fragment is logged with its message
            // only, and the tap then has no effect.
            Log.e(adapter.fragmentTag, "error:${e.message}")
        }
    }

    /**
     * Does nothing; no per-item binding is added here.
     */
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding? {
        return super.onCreateViewHolder(layoutInflater, parent)
    }

    /**
     * Long presses are ignored.
     */
    override fun onLongClick(position: Int, carouselItem: CarouselItem) {

    }

}
