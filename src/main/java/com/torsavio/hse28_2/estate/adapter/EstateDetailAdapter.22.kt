package com.torsavio.hse28_2.estate.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import e.a_2
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

class EstateDetailAdapter(
    private val estateId: String,
    private var youtubeCount: Int? = null
) : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {

    private lateinit var itemPairs: List<Pair<Int, Any>>
    private var isExpanded2 = false
    private var carouselCount: Int = 0
    private var isLoading: Boolean = false
    var isExpanded: Boolean = false
    private var hasChart: Boolean = false
    var catId: String? = ""
    var carouselImage: ImageView? = null
    private var carouselView: CarouselView? = null
    private var itemViews: List<View> = ArrayList()
    private var timestamp: Long = 0L

    private var pageIndex = 0

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

     inner class PictureSliderViewHolder(
        itemView: View
    ) : BaseViewHolder<Pair<List<PicInfo>, Map<String, Int>>>(itemView), ImgeSliderViewControllerDelegate, YouTubeViewControllerDelegate, VideoViewControllerDelegate {
        val rootView: View = itemView
        /**
         * Each built carousel is added into this container.
         */
        private val carouselContainer: FrameLayout = itemView.findViewById(R.id.carousel_container)
        private val mediaCountLayout: LinearLayout = itemView.findViewById(R.id.media_count_linear_layout)
        private val clickContainer: FrameLayout = itemView.findViewById(R.id.fl_click_container)
        private val emptyLabel: TextView = itemView.findViewById(R.id.tv_empty_label)
        private val picCountText: TextView = itemView.findViewById(R.id.tv_pic_count)
        private val youtubeCountText: TextView = itemView.findViewById(R.id.tv_youtube_count)
        private val mp4CountText: TextView = itemView.findViewById(R.id.tv_mp4_count)
        private val floorPlanCountText: TextView = itemView.findViewById(R.id.tv_floorplan_count)

        // page last selected in the carousel
        private var selectedPage:Int? = null

        private var carousel: CarouselView? = null

        private var picType: Property_Key.PICTYPE? = null
        private var hasPicTypeSet: Boolean = false

        fun bind(item: Pair<List<PicInfo>, Map<String, Int>>) {
            val floorPlanIcon = R.drawable.floor_plan
            val videoIcon = R.drawable.video_file
            val youtubeIcon = R.drawable.youtube
            val pictureIcon = R.drawable.slr_camera
            val highlightColor = R.color.color_slider_pos
            val whiteColor = R.color.color_white
            val picInfo: List<PicInfo> = item.first
            val picStat = item.second
            // Cleared on every bind so that the first type with items in this bind takes the
            // highlight, even when a previous bind already picked one.
            hasPicTypeSet = false

            // Taps on the overlay container go to the adapter's onNothingClick.
            clickContainer.setOnClickListener { this@EstateDetailAdapter.onNothingClick(it) }


            // show the media count bar when there is anything to count
            if (picInfo.isNotEmpty()) {
                mediaCountLayout.visibility = View.VISIBLE
            }else{ // no pictures: only shown when there is a youtube clip or a video
                // Missing keys count as zero, so a map without them leaves the bar untouched.
                val aa = picStat["detailYoutubeCount"]
                val bb = picStat["detailMp4Count"]

                if ((aa!= null && aa > 0) || (bb!= null && bb > 0)) {
                    mediaCountLayout.visibility = View.VISIBLE
                }
            }

            // tapping a count bubble jumps to the first item of that media type
            val goToIndex = object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {

                    when (v.id) {
                        R.id.tv_pic_count -> {
                            carousel?.currentPosition = 0
                        }
                        R.id.tv_youtube_count -> {
                            // The target is the YouTube count itself. For example, 2 clips give
                            // position 2.
                            carousel?.currentPosition = picStat["detailYoutubeCount"] ?: 0
                        }
                       R.id.tv_mp4_count -> {
                           val pic_count = picStat["detailRealPicCount"] ?: 0
                           val youtube_count = picStat["detailYoutubeCount"] ?: 0
                           val mp4_count = picStat["detailMp4Count"] ?: 0
                           val altTotalPicCount = pic_count + youtube_count
                           // The target is the sum of all three counts. For example, 5 real
                           // pictures, 2 YouTube clips and 3 videos give position 10.
                           carousel?.currentPosition = altTotalPicCount + mp4_count
                        }
                        else -> {

                        }
                    }
                }
            }


            // the count bubbles are only shown when there is a youtube clip or a video
            val visible = if ((picStat["detailYoutubeCount"] != null && picStat["detailYoutubeCount"]!! > 0)
                || (picStat["detailMp4Count"] != null && picStat["detailMp4Count"]!! > 0)
                ) View.VISIBLE else View.GONE

            if (picInfo.size > 0) {
                emptyLabel.visibility = View.VISIBLE
                emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F)
            } else {
                emptyLabel.visibility = View.GONE
            }

            // a type was picked before: reset every bubble, then highlight the picked type
            if (picType != null && visible == View.VISIBLE) {
                picCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, pictureIcon, 17, 1)
                youtubeCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, youtubeIcon, 17, 1)
                floorPlanCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, floorPlanIcon, 17, 1)
                mp4CountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, videoIcon, 17, 1)

                // ALLPIC and any other type fall to else, leaving every bubble white.
                when (picType) {
                    Property_Key.PICTYPE.PIC -> {
                        picCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, pictureIcon, 17, 1)
                    }

                    Property_Key.PICTYPE.YOUTUBE -> {
                        youtubeCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, youtubeIcon, 17, 1)
                    }

                    Property_Key.PICTYPE.MP4 -> {
                        mp4CountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, videoIcon, 17, 1)
                    }

                    Property_Key.PICTYPE.FLOORPLAN -> {
                        floorPlanCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, floorPlanIcon, 17, 1)
                    }

                    else -> {}
                }

                // otherwise fill in each count; the first type with items gets highlighted and the click listener
            } else {

                // The blocks run YouTube, then video, then real pictures. So YouTube wins the
                // highlight when it has items, then video, then pictures.
                picStat["detailYoutubeCount"]?.let {
                    youtubeCountText.text = it.toString()

                // When neither YouTube nor video is present, the bubble stays hidden even if its
                // own count is above zero.
                if (visible == View.VISIBLE) {
                    
                    youtubeCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, youtubeIcon, 17, 1)

                    if (it > 0) {
                        if (!hasPicTypeSet) {
                                youtubeCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, youtubeIcon, 17, 1)
                            hasPicTypeSet = true
                            picType = Property_Key.PICTYPE.YOUTUBE
                        }
                        youtubeCountText.visibility = View.VISIBLE
                        youtubeCountText.setOnClickListener(goToIndex)
                    } else {
                        youtubeCountText.visibility = View.GONE
                    }
                } else {
                    youtubeCountText.visibility = View.GONE
                }
                }

                picStat["detailMp4Count"]?.let {
                    mp4CountText.text = it.toString()

                    if (visible == View.VISIBLE) {
                        mp4CountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, videoIcon, 17, 1)

                        if (it > 0) {
                            if (!hasPicTypeSet) {
                                mp4CountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, videoIcon, 17, 1)
                                hasPicTypeSet = true
                                picType = Property_Key.PICTYPE.MP4
                            }
                            mp4CountText.visibility = View.VISIBLE
                            mp4CountText.setOnClickListener(goToIndex)
                        } else {
                            mp4CountText.visibility = View.GONE
                        }
                    } else {
                        mp4CountText.visibility = View.GONE
                    }
                }

                picStat["detailRealPicCount"]?.let {
                    picCountText.text = it.toString()

                    if (visible == View.VISIBLE) {
                        picCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, pictureIcon, 17, 1)

                        if (it > 0) {
                            if (!hasPicTypeSet) {
                                picCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, pictureIcon, 17, 1)
                                hasPicTypeSet = true
                                picType = Property_Key.PICTYPE.PIC
                            }
                            picCountText.visibility = View.VISIBLE
                            picCountText.setOnClickListener(goToIndex)
                        } else {
                            picCountText.visibility = View.GONE
                        }
                    } else {
                        picCountText.visibility = View.GONE
                    }
                }
            }


            // Carousel positions follow picInfo order, so a position below picInfo.size indexes
            // picInfo directly.
            val carouselItems = picInfo.map { url ->
                CarouselItem(
                    imageUrl = url.url,
                    caption = url.caption
                ) }


            // the carousel is built at most twice; later binds keep the existing one
            if (carousel == null || carouselCount<2) {
                carouselCount +=1
                // 1. delete layout
                carouselContainer.removeAllViews()
                // 2. initialise carousel with parameter
                carousel = CarouselView(itemView.context, null).apply {

                    bindLifecycle(controller.lifecycle)
                    showTopShadow = false
                    showBottomShadow = false
                    showCaption = false
                    showIndicator = false
                    imageScaleType =  ImageView.ScaleType.CENTER_CROP
                    val color = "#000000"
                    carouselBackground = ColorDrawable(Color.parseColor(color))
                    imagePlaceholder = a_2.b(context, R.drawable.image_loading_photo)
                    showNavigationButtons = false
                    carouselGravity = CarouselGravity.CENTER
                    carouselType = CarouselType.BLOCK
                    scaleOnScroll = false
                    scalingFactor=0.15f
                    autoWidthFixing=false
                    autoPlay = false
                    // This delay only matters if autoPlay is switched on.
                    autoPlayDelay = 3000
                    // With a single item the carousel does not loop.
                    infiniteCarousel = (carouselItems.size > 1)


                    currentPosition = 2

                    onScrollListener = object: CarouselOnScrollListener {

                        override fun onScrollStateChanged(
                            carouselView: CarouselView,
                            newState: Int
                        ) {
                        }
                    }

                    carouselListener = object : CarouselListener {
                        override fun onBindViewHolder(
                            holder: RecyclerView.ViewHolder,
                            item: CarouselItem,
                            position: Int,
                        ) {

                            val ivCarouselType =
                                holder.itemView.findViewById<AppCompatImageView>(R.id.ivCarouselType)



                            // Below picInfo.size, ALLPIC slides get the camera badge and FLOORPLAN
                            // slides get the floor-plan badge. Every other type hides the badge.
                            if (position < picInfo.size) {
                                // display picture/floorplan
                                if (picInfo[position].iType==Property_Key.PICTYPE.ALLPIC) {
                                    ivCarouselType.visibility = View.VISIBLE
                                    ivCarouselType.bringToFront()
                                ivCarouselType.setImageResource(R.drawable.slr_camera)
                                                    } else if(picInfo[position].iType==Property_Key.PICTYPE.FLOORPLAN){
                                    ivCarouselType.visibility = View.VISIBLE
                                    ivCarouselType.bringToFront()
                                ivCarouselType.setImageResource(R.drawable.floor_plan_pic)
                                } else {
                                    // INVISIBLE keeps the badge's space in the layout. Resetting
                                    // the image stops a recycled slide from keeping a previous
                                    // badge.
                                    ivCarouselType.visibility = View.INVISIBLE
                                    ivCarouselType.setImageResource(R.drawable.empty_pic_in_detail)
                                }
                            } else {

                                // display youtube/video
                                ivCarouselType.bringToFront()
                                val videoUrl = picInfo[position].video_url



                                // show youtube icon
                                if (videoUrl != null) {
                                    ivCarouselType.visibility = View.VISIBLE
                                    // A URL from which a video id can be extracted gets the
                                    // YouTube badge. Any other URL gets the generic file badge.
                                    val videoId = extractVideoId(videoUrl)
                                    if (videoId != null) {
                                        ivCarouselType.setImageResource(R.drawable.youtube_with_black_dd)
                                    } else {
                                        ivCarouselType.setImageResource(R.drawable.file_format_icon)
                                    }
                                } else {
                                    ivCarouselType.visibility = View.INVISIBLE
                                }

                                ivCarouselType.bringToFront()
                                // Only slides at or past picInfo.size get onImageClick attached
                                // here.
                                holder.itemView.setOnClickListener { view -> onImageClick(view) }


                            }
                        }
                    }
                    data = carouselItems

                }
                // The adapter keeps only the most recently built carousel from any holder.
                carouselView = carousel
                carouselContainer.addView(carousel)

            }

        }


    }
}
