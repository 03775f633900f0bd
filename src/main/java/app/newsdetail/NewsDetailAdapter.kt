package app.newsdetail

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.picture.PicDetail2
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.BilibiliVideoService
import com.torsavio.hse28_2.basic.model.convertDimensionToPixels
import com.torsavio.hse28_2.basic.model.convertSizeDefaultUnit
import com.torsavio.hse28_2.basic.model.emptyToInvisibleVisibility
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.PICTYPE
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class NewsDetailAdapter {
    /**
     * Nested listener types for the news detail media slider; each holds the holder and adapter it
     * acts on rather than capturing them.
     */
    class SliderPicturesHolder {
        /**
         * Opens the YouTube player for the tapped item; the opened fragment and its tag go back
         * through the two Ref cells so the caller can find or remove it later.
         */
        class YoutubeFragmentOpener(val picDetail: PicDetail2, val fragmentRef: Ref.ObjectRef<Fragment> , val holder: SliderPicturesHolder, val tagRef: Ref.ObjectRef<String>, val adapter: NewsDetailAdapter) : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Nothing opens unless the item has both a youtubeVideo and a youtubeId; a tap on
                // any other item is silently ignored.
                picDetail.youtubeVideo?.let { video ->
                    video.youtubeId?.let {
                        // Playback resumes at holder.scrollSecond, and only orientation 1 counts
                        // as landscape; any other value, including null, plays in portrait.
                        val fragment = YouTubeViewFragment.factory.newInstance(it, false, shouldAutoPlay =  true, scrollSecond = holder.scrollSecond, landscape = video.orientation  == 1)
                        // The tag must be stored before showFragment, because the same tagRef
                        // value is what the fragment is registered under.
                        tagRef.element = fragment.logTag
                        // The holder becomes the delegate so the player can report progress back,
                        // which is presumably what later feeds scrollSecond.
                        fragment.delegate = holder
                        fragmentRef.element = fragment
                        showFragment(R.id.news_detail_fragment_container, fragment, adapter.newsDetailVC.childFragmentManager , tagRef.element)
                    }
                }
            }
        }
        /**
         * Same flow as YoutubeFragmentOpener but for an mp4 link; picDetail may be null here, in
         * which case a tap does nothing.
         */
        class VideoFragmentOpener(val picDetail: PicDetail2? , val fragmentRef: Ref.ObjectRef<Fragment> , val holder: SliderPicturesHolder, val tagRef: Ref.ObjectRef<String>, val adapter: NewsDetailAdapter) : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                picDetail?.mp4LinkUrl?.let {
                    // A missing window or position restarts playback at window 0, position 0.
                    val fragment = VideoFragment.factory.newInstance(mp4Url =  it, currentWindow =  holder.currentWindow ?: 0, playbackPosition =  holder.playbackPosition ?: 0)
                    fragment.delegate = holder
                    tagRef.element = fragment.fragmentTag
                    fragmentRef.element = fragment
                    showFragment(R.id.news_detail_fragment_container, fragment, adapter.newsDetailVC.childFragmentManager, tagRef.element)
                }
            }
        }
        /**
         * Keeps the overlay in step with the carousel: play and VR icons, description text,
         * category checks and page counter.
         */
        class MediaCarouselScrollListener (val adapter: NewsDetailAdapter, val holder: SliderPicturesHolder) :
            CarouselOnScrollListener {
            override fun onScrollStateChanged (
                recyclerView: RecyclerView,
                newState: Int,
                position: Int,
                carouselItem: CarouselItem?
            ) {
                //if there's scrolling, hide the play and vr icons
                Log.i(adapter.logTag , "newState:" + newState)
                Log.i(adapter.logTag , "newState position:" + position)

                // Icons are hidden on every state change so a stale icon never shows over a page
                // that is still moving; they come back only once scrolling settles.
                holder.playButton.visibility = View.GONE
                holder.vrIcon.visibility = View.GONE

                // Details are filled in only at rest; during dragging or settling the icons simply
                // stay hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Any failure here, such as a position outside picDetails or a wrong cast, is
                    // logged and leaves the icons hidden instead of crashing the scroll callback.
                    try{
                        //if the scroll stops, populate all the data on the UI
                        val picDetail = adapter.picDetails[position] as PicDetail2?
                        holder.textsByIndex = carouselItem?.headers?.toMap()
                        // GroupIndexID and CatIndexID arrive as strings in the item extras; a
                        // missing or non-numeric value leaves the current check unchanged.
                        carouselItem?.headers?.get("GroupIndexID")?.stringToIntOrNull()?.let {
                            holder.typeGroup.check(it)
                        }
                        carouselItem?.headers?.get("CatIndexID")?.stringToIntOrNull()?.let{
                            holder.subTypeGroup.check(it)
                        }
                        // The gradient behind the caption is shown only when there is a
                        // description, so an empty caption leaves no dark band.
                        holder.gradientLayout.visibility =  (picDetail?.thumbnail?.desc?: "").emptyToInvisibleVisibility()

                        //adding margin to descText
                        holder.descText.apply {
                            // Match-parent width, wrap-content height, with equal side margins and
                            // a small bottom margin; the margins are rebuilt on each settle.
                            layoutParams =
                                LinearLayout.LayoutParams(-1, -2).also {
                                    it.setMargins(convertDimensionToPixels(context, 5f, 3),
                                        0,
                                        convertDimensionToPixels(context, 5f, 3),
                                        convertSizeDefaultUnit(context, 3f))
                                }
                        }

                        holder.descText.text = picDetail?.thumbnail?.desc?: ""

                        // The order matters: a floor plan shows no icon even if it is also flagged
                        // mp4, and mp4 wins over pdf, vr and YouTube.
                        if (picDetail?.isFloorPlan ?: false ){
                            Log.i(adapter.logTag, "picDetail: isFloorPlan")
                        }else if ( picDetail?.isMp4 ?: false){
                            Log.i(adapter.logTag, "picDetail: isMP4")
                            holder.playButton.visibility = View.VISIBLE
                        }else if ( picDetail?.isPdf ?: false){
                            Log.i(adapter.logTag, "picDetail: isPdf")
                            holder.vrIcon.visibility = View.VISIBLE
                            holder.vrIcon.setImageResource(R.drawable.pdf2)
                        }else if ( picDetail?.isVr ?: false){
                            Log.i(adapter.logTag, "picDetail: isVr")
                            holder.vrIcon.visibility = View.VISIBLE
                            holder.vrIcon.setImageResource(R.drawable.vr)
                        }else if ( picDetail?.youtubeVideo != null){
                            Log.i(adapter.logTag, "picDetail: youtubeVideo")
                            holder.playButton.visibility = View.VISIBLE
                        }else{
                            Log.i(adapter.logTag, "picDetail: PIC")
                        }
                    } catch (error: Exception) {
                        Log.e(adapter.logTag, "error:"+ error.message)
                    }


                }
            }

            /**
             * Runs on every scroll tick, so the work is guarded to happen once per page change.
             */
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int,
                position: Int,
                carouselItem: CarouselItem?
            ) {
                // selectedGroupId records the last page handled here; a repeat call for the same
                // position does nothing.
                if (holder.selectedGroupId == null || holder.selectedGroupId != position){
                    // Uses sliderItems by position, so sliderItems and picDetails must stay the
                    // same length and order.
                    holder.textsByIndex = (holder.sliderItems[position] as CarouselItem).extras?.toMap()

                    holder.playButton.visibility = View.GONE
                    holder.vrIcon.visibility = View.GONE

                    (adapter.picDetails [position]  as PicDetail2?)?.let {picDetail->
                        when(holder.resolvePicPairFor(picDetail).picType()){
                            PICTYPE.YOUTUBE ->{
                                holder.playButton.visibility = View.VISIBLE
                                // A fresh listener replaces the old one on each page change, so a
                                // tap always acts on the current page's item.
                                holder.playButton.setOnClickListener(
                                    YoutubeClickListener(  picDetail,  holder,  adapter  )
                                )
                            }
                            PICTYPE.BILIBILI -> {
                                holder.playButton.visibility = View.VISIBLE
                                holder.playButton.setOnClickListener(
                                    BilibiliClickListener( picDetail,adapter, holder )
                                )
                            }
                            PICTYPE.MP4 -> {
                                holder.playButton.visibility = View.VISIBLE
                                holder.playButton.setOnClickListener(
                                    Mp4ClickListener( picDetail,holder, adapter )
                                )
                            }
                            PICTYPE.PDF->{
                                holder.vrIcon.visibility = View.VISIBLE
                                holder.vrIcon.setImageResource(R.drawable.pdf2)
                            }
                            PICTYPE.VR ->{
                                holder.vrIcon.visibility = View.VISIBLE
                                holder.vrIcon.setImageResource(R.drawable.vr)
                            }
                            else ->{

                            }
                        }

                        holder.gradientLayout.visibility =  (picDetail.thumbnail?.desc?: "").emptyToInvisibleVisibility()

                        //adding margin to descText
                        holder.descText.apply {
                            layoutParams =
                                LinearLayout.LayoutParams(-1, -2).also {
                                    it.setMargins(convertDimensionToPixels(context, 5f, 3),
                                        0,
                                        convertDimensionToPixels(context, 5f, 3),
                                        convertSizeDefaultUnit(context, 3f))
                                }
                        }

                        holder.descText.text = picDetail.thumbnail?.desc?: ""
                    }

                    // Updated even when picDetails holds null at this position, so the page still
                    // counts as handled.
                    holder.selectedGroupId = position
                    // Shows the page as one-based: position 0 of 5 items reads "1/5".
                    holder.pageText.text = "${position + 1}/${holder.sliderItems.size}"
                }
            }
            /**
             * Bilibili items carry their link in youtubeVideo.bilibiliUrl; the playable mp4
             * address is fetched before anything opens.
             */
            class BilibiliClickListener(
                private val picDetail: PicDetail2,
                private val adapter: NewsDetailAdapter,
                private val holder: SliderPicturesHolder
            ): ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    picDetail.youtubeVideo?.let{
                        it.bilibiliUrl?.let { url ->
                            BilibiliVideoService().requestVideoUrl(url) { _, mp4Url ->
                                openVideo(adapter, holder, mp4Url)
                            }
                        }
                    }
                }
                companion object{
                    /**
                     * Shared opener for a resolved mp4 address, resuming from the holder's saved
                     * window and position.
                     */
                    fun openVideo(
                        adapter: NewsDetailAdapter,
                        holder: SliderPicturesHolder,
                        mp4Url: String?
                    ) {
                        mp4Url?.let {
                            val fragment = VideoFragment.factory.newInstance(
                                mp4Url = mp4Url,
                                currentWindow = holder.currentWindow ?: 0,
                                playbackPosition = holder.playbackPosition ?: 0L
                            )
                            fragment.delegate = holder
                            showFragment(
                                container = R.id.news_detail_fragment_container,
                                fragment = fragment,
                                fragmentManager = adapter.newsDetailVC.childFragmentManager,
                                TAG = "VideoVC"
                            )
                        }
                        Log.i(adapter.logTag, "mp4Url: $mp4Url")
                    }
                }
            }
            class YoutubeClickListener(
                private val picDetail: PicDetail2,
                private val holder: SliderPicturesHolder,
                private val adapter: NewsDetailAdapter
            ): ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    picDetail.youtubeVideo?.let { video ->
                        video.youtubeId?.let {
                            val fragment =
                                YouTubeViewFragment.factory.newInstance(
                                    it,
                                    false,
                                    shouldAutoPlay = true,
                                    scrollSecond = holder.scrollSecond,
                                    landscape = video.orientation == 1
                                )
                            fragment.delegate = holder
                            showFragment(
                                R.id.news_detail_fragment_container,
                                fragment,
                                adapter.newsDetailVC.childFragmentManager,
                                "VideoVC"
                            )
                        }
                    }
                }
            }
            class Mp4ClickListener(
                private val picDetail: PicDetail2,
                private val holder: SliderPicturesHolder,
                private val adapter: NewsDetailAdapter
            ): ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    picDetail.mp4LinkUrl?.let {
                        val fragment =
                            VideoFragment.factory.newInstance(
                                mp4Url = it,
                                currentWindow = holder.currentWindow ?: 0,
                                playbackPosition = holder.playbackPosition ?: 0L
                            )
                        fragment.delegate = holder
                        showFragment(
                            R.id.news_detail_fragment_container,
                            fragment,
                            adapter.newsDetailVC.childFragmentManager,
                            "VideoVC"
                        )
                    }
                }
            }
        }
    }
}
