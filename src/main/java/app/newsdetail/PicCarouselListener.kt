/*
 * Handles taps on the news detail picture carousel by looking up the tapped entry in the adapter's
 * picDetails and choosing which detail fragment to open. The chosen fragment is shown in the news
 * detail container through the detail fragment's child fragment manager. MP4 and YouTube entries
 * also reveal the holder's play button and attach an opener to it, and VR entries reveal the VR
 * icon. When the carousel holds several items, video, YouTube and plain picture entries open the
 * picture gallery at the tapped index instead of a single viewer. collectPicItem flattens the
 * picture details into parallel lists for the image slider.
 */
package app.newsdetail

import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import app.picturegallery.PictureGalleryFragment
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import pdf.PdfViewFragment
import app.picture.PicDetail2
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class PicCarouselListener(
    private val adapter: NewsDetailAdapter,
    private val holder: NewsDetailAdapter.SliderPicturesHolder
) : CarouselListener {

    companion object {
        /**
         * Appends one entry to each of the four parallel lists, so index i in all of them
         * describes the same detail; a detail with no main image contributes an empty URL and an
         * empty description.
         */
        fun collectPicItem(
            picUrlList: MutableList<String>,
            picDescList: MutableList<String>,
            picTypyList: MutableList<String>,
            holder: NewsDetailAdapter.SliderPicturesHolder,
            picSet: MutableList<Any?>,
            key: Int,
            detail: PicDetail2
        ) {
            val s: String = detail.main?.url ?: ""
            picUrlList.add(s)
            picDescList.add(detail.main?.description ?: "")
            // The type list takes the name of the first half of the holder's resolved pair, and
            // picSet takes the second half, keeping both aligned with the URL list.
            picTypyList.add(holder.resolvePicPairFor(detail).first.name)
            picSet.add(holder.resolvePicPairFor(detail).second)
        }
    }

    /**
     * No extra binding is done here; carousel items render as the carousel itself draws them.
     */
    override fun onBindViewHolder(
        binding: ViewBinding,
        item: CarouselItem,
        position: Int,
    ) {
    }

    override fun onClick(position: Int, carouselItem: CarouselItem) {
        try {
            // Both stay unset until a branch picks a fragment; if none does, the cast at the end
            // falls through to return and nothing is shown.
            var detailVC: Fragment? = null
            var tag: String = ""
            // The carousel position is used directly as the key into picDetails, so a position
            // with no entry yields null and falls through to the plain picture branch.
            val picDetail: PicDetail2? = adapter.picDetails[position]
            Log.i(adapter.logTag, "picDetail: $picDetail")
            // Branches are checked in order, so a detail flagged as both MP4 and PDF is treated as
            // video.
            if (picDetail?.isMp4 == true) {
                Log.i(adapter.logTag, "picDetail: isMP4")
                holder.playButton.visibility = View.VISIBLE
                holder.playButton.setOnClickListener(
                    VideoFragmentOpener(
                        picDetail,
                        detailVC,
                        holder,
                        tag,
                        adapter
                    )
                )
                // With exactly one slider item the video plays directly, resuming from the
                // holder's saved window and position, or from 0 when none is saved; with zero
                // items no fragment is chosen.
                if (holder.sliderItems.size == 1) {
                    // A missing MP4 link returns from onClick before anything is shown.
                    val vc = VideoFragment.factory.create(
                        picDetail?.mp4LinkUrl ?: return,
                        holder.currentWindow ?: 0,
                        holder.playbackPosition ?: 0L
                    )
                    vc.setDelegate(holder)
                    detailVC = vc
                    tag = vc.logTag
                } else if (holder.sliderItems.size > 1) {
                    // With several items the gallery opens at the tapped position, titled with the
                    // news detail title or an empty string.
                    val picTitle = adapter.detailRender?.detail?.title ?: ""
                    val vc = PictureGalleryFragment.newInstance(
                        picTitle,
                        holder.picDetail,
                        initialIndex = position,
                    )
                    detailVC = vc
                    tag = vc.getTag9()
                }
            } else if (picDetail?.isPdf == true) {
                Log.i(adapter.logTag, "picDetail: isPdf")
                // PDF entries open a single viewer whatever the item count; a null PDF link ends
                // the click without showing anything.
                val vc = PdfViewFragment.newInstance(
                    picDetail?.pdfLinkUrl ?: return,
                    "PDF",
                    "PDF"
                )
                detailVC = vc
                tag = vc.logTag
            } else if (picDetail?.isVr == true) {
                Log.i(adapter.logTag, "picDetail: isVr")
                // VR entries open their link in a web view labelled "VR" and titled with the
                // holder's picture name, or an empty string.
                holder.vrIcon.visibility = View.VISIBLE
                val vc = WebViewFragment.factory.create(
                    picDetail?.vrLinkUrl ?: return,
                    "VR",
                    holder.picDetail?.name ?: ""
                )
                detailVC = vc
                tag = vc.logTag
            } else if (picDetail?.youtubeVideo != null) {
                Log.i(adapter.logTag, "picDetail: youtubeVideo")
                holder.playButton.visibility = View.VISIBLE
                holder.playButton.setOnClickListener(
                    YoutubeFragmentOpener(
                        picDetail,
                        detailVC,
                        holder,
                        tag,
                        adapter
                    )
                )
                if (holder.sliderItems.size == 1) {
                    // Mirrors the MP4 case: a single item opens the YouTube player at the holder's
                    // scrollSecond, with the last flag true only when isYoutubeShort equals 1.
                    val vc = YouTubeViewFragment.factory.newInstance(
                        picDetail?.youtubeVideo?.youtubeId ?: return,
                        false,
                        true,
                        holder.scrollSecond,
                        picDetail?.youtubeVideo?.isYoutubeShort == 1,
                    )
                    vc.setDelegate(holder)
                    detailVC = vc
                    tag = vc.logTag
                } else if (holder.sliderItems.size > 1) {
                    val picTitle = adapter.detailRender?.detail?.title ?: ""
                    val vc = PictureGalleryFragment.newInstance(
                        picTitle,
                        holder.picDetail,
                        initialIndex = position,
                    )
                    detailVC = vc
                    tag = vc.getTag9()
                }

            } else {
                Log.i(adapter.logTag, "picDetail: PIC")
                // Several plain pictures open the gallery; zero or one builds the image slider
                // from every entry in picDetails instead.
                if (holder.sliderItems.size > 1) {
                    val picTitle = adapter.detailRender?.detail?.title ?: ""
                    val vc = PictureGalleryFragment.newInstance(
                        picTitle,
                        holder.picDetail,
                        initialIndex = position,
                    )
                    detailVC = vc
                    tag = vc.getTag9()
                } else {
                    val picUrlList = mutableListOf<String>()
                    val picDescList = mutableListOf<String>()
                    val picTypyList = ArrayList<String>()
                    val picSet = ArrayList<Any?>()
                    // Entries are appended in the iteration order of picDetails, and the tapped
                    // position is passed as the slider's starting index into these lists.
                    adapter.picDetails.forEach { key, detail ->
                        collectPicItem(picUrlList, picDescList, picTypyList, holder, picSet, key, detail)
                    }
                    val picTitle = adapter.detailRender?.detail?.title ?: ""
                    val vc = ImageSliderFragment.factory.newInstance(
                        ArrayList(picUrlList),
                        ArrayList(picDescList),
                        position,
                        false,
                        picTypyList,
                        picSet,
                        picTitle,
                        true,
                        adapter.newsDetailVC,
                        holder.carousel,
                        holder.picDetail
                    )
                    // The slider gets the adapter's log tag as its fragment tag rather than a tag
                    // of its own.
                    vc.setDelegate(holder)
                    detailVC = vc
                    tag = adapter.logTag
                }
            }
            // A null detailVC returns here, which covers MP4 and YouTube carousels with zero
            // items.
            showFragment(
                R.id.news_detail_fragment_container,
                detailVC as? Fragment ?: return,
                adapter.newsDetailVC.childFragmentManager,
                tag
            )
        } catch (e: Exception) {
            // Any exception while picking or showing the fragment is logged with its message and
            // not rethrown.
            Log.e(adapter.logTag, "error:" + e.message)
        }
    }

    /**
     * Long presses do nothing.
     */
    override fun onLongClick(position: Int, carouselItem: CarouselItem) {
    }
}
