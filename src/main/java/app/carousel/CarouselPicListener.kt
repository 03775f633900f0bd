/*
 * Turns a tap on a listing carousel item into a full-screen viewer. It looks up the tapped
 * position's PicDetail2 in picMap and picks a viewer by media kind: MP4, PDF, VR, YouTube, or a
 * plain picture. Each branch only sets the local fragment and its tag, and one shared showFragment
 * call at the end displays it in the controller's child fragment manager. The MP4 and VR branches
 * also reveal an overlay control on the holder and attach a click listener to it. Every viewer
 * except the PDF and VR web viewers gets the holder as delegate, and any exception is logged and
 * swallowed.
 */
package app.carousel

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.picture.PicDetail2
import app.picturegallery.PictureGalleryFragment
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import pdf.PdfViewFragment

/**
 * picMap is keyed by carousel position, so onClick expects the position it receives to match these
 * keys. The holder supplies the item count, the picture data and the saved playback state that the
 * viewers resume from.
 */
class CarouselPicListener(
    private val picMap: MutableMap<Int, PicDetail2>,
    private val listingFragment: ListingFragment,
    private val holder: ListingFragment.CarouselHolder
) : CarouselListener {
    /**
     * Shows at most one fragment per tap. For example, a position with no picMap entry fails every
     * media check and ends in the plain picture branch.
     */
    override fun onClick(
        position: Int,
        carouselItem: CarouselItem
    ) {
        try {
            // A fragment still null after the branches means nothing is shown. The tag only
            // matters when a fragment is set.
            var fragment: Fragment? = null
            var fragmentTag: String? = ""

            // This is null when the position has no entry in picMap.
            val picDetail = picMap[position]

            Log.i(listingFragment.logTag, "picDetail: " + picDetail)

            // The MP4 check comes before the PDF, VR and YouTube checks, so an item flagged as
            // several kinds is handled as MP4.
            if (picDetail?.isMP4 == true) {
                Log.i(listingFragment.logTag, "picDetail: isMP4")
                // The play button is shown and wired whatever the item count. With zero carousel
                // items, no fragment is created and only the button changes.
                holder.playButton.visibility = View.VISIBLE
                holder.playButton.setOnClickListener(
                    MediaClickListener(
                        picDetail,
                        holder,
                        listingFragment
                    )
                )
                // A single item is played directly; several items open the gallery at the tapped one
                if (holder.carouselItems.size == 1)
                    // A null mp4LinkUrl leaves fragment null, so nothing opens. A missing
                    // currentWindow or playbackPosition defaults to 0 and 0L, which starts the
                    // video from its beginning.
                    picDetail?.mp4LinkUrl?.also { url ->
                        (holder.currentWindow ?: 0).let { rowIndex ->
                            (holder.playbackPosition ?: 0L).let { rowId ->
                                VideoFragment.create(
                                    url,
                                    rowIndex,
                                    rowId,
                                ).also { videoViewFragment ->
                                    videoViewFragment.delegate = holder
                                    fragmentTag = videoViewFragment.logTag
                                    fragment = videoViewFragment
                                }
                            }
                        }
                    } else if (holder.carouselItems.size > 1) {
                    // The gallery opens at the tapped position. A null property name becomes an
                    // empty title.
                    PictureGalleryFragment.newInstance(
                        title = listingFragment.getPropertyName() ?: "",
                        holder.picData,
                        position = position,
                    ).also { galleryFragment ->
                        fragmentTag = galleryFragment.javaClass.simpleName
                        galleryFragment.delegate = holder
                        fragment = galleryFragment
                    }
                }
            } else if (picDetail?.isPdf == true) {
                Log.i(listingFragment.logTag, "picDetail: isPdf")
                // If pdfLinkUrl is null, the tap does nothing and raises no error.
                picDetail.pdfLinkUrl?.let { link ->
                    PdfViewFragment.newInstance(
                        link,
                        "PDF",
                        "PDF"
                    ).also {
                        fragment = it
                        fragmentTag = it.logTag
                    }
                }
            } else {
                // The VR icon is shown and wired before the item count is checked, the same way
                // the MP4 branch does.
                if (picDetail?.isVr == true) {
                    Log.i(listingFragment.logTag, "picDetail: isVr")
                    holder.vrIcon.visibility = View.VISIBLE
                    holder.vrIcon.setOnClickListener(
                        HtmlClickListener(
                            picDetail,
                            holder,
                            listingFragment
                        )
                    )
                    if (holder.carouselItems.size == 1)
                        // The web view's reminder text comes from the holder's picData and falls
                        // back to an empty string. No delegate is set on this viewer.
                        picDetail.vrLinkUrl?.also { url ->
                            WebViewFragment.create(
                                url,
                                "VR",
                                holder.picData?.detailVrReminder ?: ""
                            ).also { webViewFragment ->
                                fragment = webViewFragment
                                fragmentTag = webViewFragment.logTag
                            }
                        } else if (holder.carouselItems.size > 1) {

                        // This is the same gallery setup as in the MP4 branch, opened at the
                        // tapped position.
                        PictureGalleryFragment.newInstance(
                            title = listingFragment.getPropertyName() ?: "",
                            holder.picData,
                            position = position
                        ).also { galleryFragment ->
                            fragmentTag = galleryFragment.javaClass.simpleName
                            galleryFragment.delegate = holder
                            fragment = galleryFragment
                        }
                    }
                } else if (picDetail?.youtubeVideo != null) {
                    // Here the carousel size is not checked, so the YouTube viewer opens even when
                    // the carousel has many items. Nothing opens if youtubeId is null.
                    Log.i(listingFragment.logTag, "picDetail: youtubeVideo")
                    // This branch makes the play button visible but attaches no listener to it.
                    holder.playButton.visibility = View.VISIBLE

                    // The viewer autoplays in portrait from holder.youtubePosition. It treats the
                    // video as a Short only when isYoutubeShort equals exactly 1.
                    picDetail.youtubeVideo?.let {
                        holder.let { holder ->
                            it.youtubeId?.let { youtubeId ->
                                holder.youtubePosition.let { f ->
                                    YouTubeViewFragment.newInstance(
                                        youtubeId = youtubeId,
                                        isLandscape = false,
                                        autoPlay = true,
                                        currentSecond = f,
                                        isYoutubeShort = it.isYoutubeShort == 1,
                                    ).also { viewFragment ->
                                        viewFragment.delegate = holder
                                        fragmentTag = viewFragment.logTag
                                        fragment = viewFragment
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Log.i(listingFragment.logTag, "picDetail: PIC")
                    // With more than one item, the gallery is used, just as in the MP4 and VR
                    // branches.
                    if (holder.carouselItems.size > 1) {
                        PictureGalleryFragment.newInstance(
                            title = listingFragment.getPropertyName() ?: "",
                            holder.picData,
                            position = position
                        ).also { galleryFragment ->
                            fragmentTag = galleryFragment.javaClass.simpleName
                            galleryFragment.delegate = holder
                            fragment = galleryFragment
                        }
                    } else {
                        // With one item or none, the slider is built from every picMap entry, not
                        // just the tapped one.
                        val picList = ArrayList<String>()
                        val picThumbList = ArrayList<String>()
                        val picDetailList = ArrayList<String>()
                        val picInfoList = ArrayList<String>()

                        // Collect the slider data of every picture in the carousel
                        picMap.forEach { (_, u) ->
                            picList.add(u.main?.url ?: "")
                            // A missing main picture adds empty strings, so all four lists stay
                            // the same length and stay aligned by index. For example, three
                            // entries give four lists of three elements each, in the map's
                            // iteration order.
                            picThumbList.add(u.main?.desc ?: "")
                            // resolvePicType runs twice for each entry. The name of its first
                            // value fills typeList, and its second value fills youtubeIdList.
                            picDetailList.add(
                                holder.resolvePicType(u).first.name
                            )
                            picInfoList.add(holder.resolvePicType(u).second)
                        }

                        ImageSliderFragment.newInstance(
                            imagesList = ArrayList(picList),
                            captionList = ArrayList(picThumbList),
                            seleted = position,
                            autoSlider = false,
                            typeList = picDetailList,
                            youtubeIdList = picInfoList,
                            title = listingFragment.getPropertyName(),
                            myLifeCycleOwner = listingFragment.controller,
                            sliderPictures = holder.picData
                        ).also {
                            // This branch tags the fragment with the listing fragment's logTag
                            // instead of the slider's own tag.
                            it.delegate = holder
                            fragment = it
                            fragmentTag = listingFragment.logTag
                        }
                    }
                }
            }
            // Every branch funnels into this one call. When fragment is null, no fragment is shown
            // at all.
            fragment?.let {
                showFragment(
                    fragmentContainerViewId = R.id.syroLio_detail_fragment_container,
                    fragment = it,
                    fragmentManager = listingFragment.controller.childFragmentManager,
                    tag = fragmentTag,
                )
            }
        } catch (e: Exception) {
            // Only the message is logged, so a failure anywhere in the branches leaves the tap
            // without visible effect.
            Log.e(listingFragment.logTag, "error:" + e.message)
        }
    }

    /**
     * Items keep the carousel's default binding, with no per-item customisation.
     */
    override fun onBindViewHolder(
        binding: ViewBinding,
        item: CarouselItem,
        position: Int
    ) {

    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding? {
        // Returns the library's default view holder binding.
        return super.onCreateViewHolder(layoutInflater, parent)
    }

    /**
     * Long presses are ignored.
     */
    override fun onLongClick(
        position: Int,
        carouselItem: CarouselItem
    ) {

    }
}
