/*
 * Shows a floorplan detail screen as a RecyclerView list with four kinds of row: a picture and
 * video carousel, a column header, unit rows with alternating shading, and dividers. Each entry in
 * items pairs a TAG ordinal with a payload. getItemViewType returns that ordinal,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the payload to the
 * type the holder expects. The slider holder builds a CarouselView, highlights the category
 * counter for photos, videos or floor plans, and opens a YouTube player or full-screen image
 * slider in the host fragment's container. All slider holders share the adapter's carousel counter
 * and latest carousel reference.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.estate.controller.FloorplanDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail.UnitDetail
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

/**
 * The host fragment supplies the lifecycle that each carousel registers with, and the
 * parentFragmentManager used to show the player and slider fragments over the list.
 */
class FloorplanDetailAdapter(val floorplanDetailVC: FloorplanDetailFragment): RecyclerView.Adapter<FloorplanDetailAdapter.BaseHolder<*>>() {

    /**
     * Ordinals of these entries are the view-type integers stored as the first element of each
     * items pair. Reordering the entries renumbers them, so existing items would inflate the wrong
     * layout.
     */
    enum class TAG {
        PictureSlider,
        Header,
        DataRow,
        Divide,
    }

    /**
     * The type parameter only records the payload type. No bind method is declared here, so
     * onBindViewHolder has to dispatch on each concrete holder class.
     */
    abstract class BaseHolder<T>(itemView: View): RecyclerView.ViewHolder(itemView)
    /**
     * The payload's first element is the picture entries in carousel order. The second maps the
     * keys "detailYoutubeCount", "detailRealPicCount" and "detailPicCount" to counts. The holder
     * is the delegate for both the full-screen slider and the YouTube player, so their state flows
     * back here.
     */
    inner class PictureSliderHolder(view: View): BaseHolder<Pair<List<PicInfo>, Map<String, Int>>>(view), ImgeSliderViewControllerDelegate, YouTubeViewControllerDelegate {

        /**
         * The full-screen slider calls this to move the inline carousel to the picture it was
         * showing.
         */
        override fun didSelectPic(select: Int) {
            carousel?.currentPosition = select
        }

        /**
         * This is the last playback second reported by the player fragment. It is passed into the
         * next player this holder opens, so playback resumes from that point instead of the start.
         */
        private var currentSecond: Float = 0f
        override fun didYouTubeView(currentSecond: Float) {
            this.currentSecond = currentSecond
        }

        val root = view

        /**
         * These views come from R.layout.picture_slider; findViewById throws at construction if
         * any id is missing from that layout.
         */
        val carouselContainer: FrameLayout = view.findViewById(R.id.fl_imgCrl)
        val picCountLayout: LinearLayout = view.findViewById(R.id.ll_pic_count)
        val noPicView: FrameLayout = view.findViewById(R.id.fl_nothing)
        private val picPageText: TextView = view.findViewById(R.id.tv_pic_page)
        private val picCountText: TextView = view.findViewById(R.id.tv_pic_count)
        private val youtubeCountText: TextView = view.findViewById(R.id.tv_youtube_count)
        private val floorplanCountText: TextView = view.findViewById(R.id.tv_floor_plan_count)
        private val playButton: ImageButton = view.findViewById(R.id.img_preview_play)

        /**
         * Each holder owns its own carousel. It stays null until the first bindData builds one.
         */
        private var carousel: CarouselView? = null
        /**
         * Records the last position reported by onScrolled.
         */
        private var selectedPosition: Int? = null
        /**
         * Reset at the start of every bind. It ensures that only the first counter with a positive
         * count gets the automatic highlight in the count-driven branch.
         */
        private var picAutoSelected = false
        /**
         * The category currently highlighted. It outlives a single bind, so a rebind can restore
         * the highlight that a previous bind or scroll left.
         */
        private var picType: Property_Key.PICTYPE? = null

        /**
         * The steps run in this order: reset the auto-highlight flag, set counter visibility and
         * styling, build carousel items, then either keep the existing carousel or build a new
         * one.
         */
        fun bindData(item: Pair<List<PicInfo>, Map<String, Int>>) {

            val floorPlanResId = R.drawable.floor_plan
            val youtubeResId = R.drawable.youtube
            val cameraResId = R.drawable.slr_camera
            val sliderPosColorResId = R.color.color_slider_pos
            val whiteColorResId = R.color.color_white
            val textColorResId: Int = whiteColorResId

            var carouselItems = mutableListOf<CarouselItem>()

            val picInfoList = item.first
            val counts = item.second

            // Without this reset, a second bind would never auto-highlight, because the flag would
            // still be true from the first.
            picAutoSelected = false
            noPicView.setOnClickListener {
                Log.i("PropertyDetailVC", "flNothing")
            }
            // One throttled listener serves both counters and branches on the clicked view's id.
            // For example, with 3 videos the photo counter moves the carousel to position 3.
            val throttledClickListener = object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    when (v.id) {
                        R.id.tv_pic_count -> {
                            carousel?.currentPosition = counts["detailYoutubeCount"] ?: 0
                        }
                        R.id.tv_youtube_count -> {
                            // Missing keys count as 0. For example, a real count of 12 and a
                            // detailPicCount of 10 set the position to 2.
                            carousel?.currentPosition = (counts["detailRealPicCount"] ?: 0) - (counts["detailPicCount"] ?: 0)
                        }
                    }
                }
            }

            // The counter strip is shown when there is at least one picture, or when there are no
            // pictures but the YouTube count is positive.
            if (picInfoList.size > 0) {
                picCountLayout.visibility = View.VISIBLE
            } else {
                if (counts["detailYoutubeCount"] != null && (counts["detailYoutubeCount"] ?: 0) > 0) {
                    picCountLayout.visibility = View.VISIBLE
                }
            }


            // A missing YouTube count is treated as 0. This flag gates the counter styling and
            // visibility in both branches below.
            val isYouTubeEnable = (counts["detailYoutubeCount"] ?: 0) > 0
            // The page text, such as "1/5", is only shown when there are pictures to page through.
            if (picInfoList.size > 0) {
                picPageText.visibility = View.VISIBLE
                picPageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            } else {
                picPageText.visibility = View.GONE
            }
            // In this path a category was already chosen and videos exist. All three counters are
            // reset to white and the remembered one is re-highlighted. Counter texts and
            // visibility are left as they were.
            if (picType != null && isYouTubeEnable){
                picCountText?.let {
                    it.applyTextViewStyleDefaults(
                        root.context,
                        whiteColorResId,
                        whiteColorResId,
                        cameraResId,
                        fontSizeSmall = 17,
                        padding = 1
                    )
                }
                youtubeCountText?.let {
                    it.applyTextViewStyleDefaults(
                        root.context,
                        textColorResId,
                        textColorResId,
                        youtubeResId,
                        fontSizeSmall = 17,
                        padding = 1
                    )
                }

                floorplanCountText?.let {
                    it.applyTextViewStyleDefaults(
                        root.context,
                        textColorResId,
                        textColorResId,
                        floorPlanResId,
                        fontSizeSmall = 17,
                        padding = 1
                    )
                }

                // The else arm is needed because picType is a nullable property, even though it is
                // non-null in this path.
                when(picType){
                    Property_Key.PICTYPE.PIC -> picCountText?.let {
                        it.applyTextViewStyleDefaults(
                            root.context,
                            sliderPosColorResId,
                            textColorResId,
                            cameraResId,
                            fontSizeSmall = 17,
                            padding = 1
                        )
                    }
                    Property_Key.PICTYPE.YOUTUBE -> youtubeCountText?.let {
                        it.applyTextViewStyleDefaults(
                            root.context,
                            sliderPosColorResId,
                            textColorResId,
                            youtubeResId,
                            fontSizeSmall = 17,
                            padding = 1
                        )
                    }
                    Property_Key.PICTYPE.FLOORPLAN -> floorplanCountText?.let {
                        it.applyTextViewStyleDefaults(
                            root.context,
                            sliderPosColorResId,
                            textColorResId,
                            floorPlanResId,
                            fontSizeSmall = 17,
                            padding = 1
                        )
                    }
                    else->{}
                }
            } else {
                // In this path the counters are filled from counts. The YouTube counter is
                // processed first, so when both counts are positive the video counter takes the
                // automatic highlight and picType becomes YOUTUBE.
                val youtubeCount = counts["detailYoutubeCount"]
                if (youtubeCount != null) {
                    youtubeCountText.text = youtubeCount.toString()
                    // When the YouTube count is 0, both counters are hidden, even if the photo
                    // count is positive.
                    if (isYouTubeEnable) {
                        youtubeCountText.applyTextViewStyleDefaults(
                            root.context,
                            textColorResId,
                            textColorResId,
                            youtubeResId,
                            fontSizeSmall = 17,
                            padding = 1
                        )
                        // The counter is first styled white, then highlighted only if no earlier
                        // counter already took the highlight in this bind.
                        if (youtubeCount > 0) {
                            if (!picAutoSelected) {
                                youtubeCountText.applyTextViewStyleDefaults(
                                    root.context,
                                    sliderPosColorResId,
                                    textColorResId,
                                    youtubeResId,
                                    fontSizeSmall = 17,
                                    padding = 1
                                )
                                picAutoSelected = true
                                picType = Property_Key.PICTYPE.YOUTUBE
                            }
                            youtubeCountText?.visibility = View.VISIBLE
                            // Tapping the counter jumps the carousel through
                            // throttledClickListener.
                            youtubeCountText?.setOnClickListener(throttledClickListener)
                        } else {
                            youtubeCountText.visibility = View.GONE
                        }
                    } else {
                        youtubeCountText.visibility = View.GONE
                    }
                }
                // This block mirrors the YouTube block. It runs second, so photos are highlighted
                // only when the video count was not positive.
                val realPicCount = counts["detailRealPicCount"]
                if (realPicCount != null) {
                    picCountText?.text = realPicCount.toString()
                    if (isYouTubeEnable) {
                        picCountText.applyTextViewStyleDefaults(
                            root.context,
                            textColorResId,
                            textColorResId,
                            cameraResId,
                            fontSizeSmall = 17,
                            padding = 1
                        )

                        if (realPicCount > 0) {
                            if (!picAutoSelected) {
                                picCountText.applyTextViewStyleDefaults(
                                    root.context,
                                    sliderPosColorResId,
                                    textColorResId,
                                    cameraResId,
                                    fontSizeSmall = 17,
                                    padding = 1
                                )
                                picAutoSelected = true
                                picType = Property_Key.PICTYPE.PIC
                            }
                            picCountText?.visibility = View.VISIBLE
                            picCountText?.setOnClickListener(throttledClickListener)
                        } else {
                            picCountText.visibility = View.GONE
                        }
                    } else {
                        picCountText.visibility = View.GONE
                    }
                }
            }

            // Items are added one per PicInfo in the same order. Carousel positions therefore
            // index picInfoList directly in the listeners below.
            picInfoList.forEach {
                carouselItems.add(CarouselItem(
                    imageUrl = it.url,
                    caption = it.caption
                ))
            }

            // Keep the existing carousel once two carousels have been built
            if (carousel != null && (carouselCount >= 2)) {
                // Returning here keeps the old carousel with its items and listeners, which still
                // refer to the picInfoList from the bind that built it.
                return
            }

            // carouselCount lives on the adapter, so carousels built by every slider holder add to
            // the same total.
            carouselCount++

            carouselContainer.removeAllViews()
            // The container is cleared first so it only ever holds the carousel added at the end
            // of this method. The new carousel follows the host fragment's lifecycle.
            carousel = CarouselView(root.context, null)
            carousel?.registerLifecycle(floorplanDetailVC.lifecycle)

            carousel?.apply {
                showTopShadow = false
                showBottomShadow = false
                showCaption = false
                showIndicator = false
                imageScaleType = ImageView.ScaleType.CENTER_CROP
                carouselBackground = context.getDrawable(R.drawable.image_loading_photo)
                imagePlaceholder = context.getDrawable(R.drawable.image_loading_photo)
                showNavigationButtons = false
                carouselGravity = CarouselGravity.CENTER
                carouselType = CarouselType.BLOCK
                scaleOnScroll = false
                scalingFactor = .15f
                autoWidthFixing = false
                autoPlay = false
                autoPlayDelay = 3000
                // Looping is only enabled for more than one item, so a single image does not wrap
                // around to itself.
                infiniteCarousel = carouselItems.size > 1
                currentPosition = 2
                // Page highlighting and the play button depend on scroll state, not taps. They
                // update only once scrolling settles to idle.
                onScrollListener = object : CarouselOnScrollListener {

                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int,
                        position: Int,
                        carouselItem: CarouselItem?
                    ) {
                        Log.i("PropertyDetailVC", "newState:$newState")
                        Log.i("PropertyDetailVC", "newState position:$position")
                        // When the reported position is outside picInfoList, for example with an
                        // empty list, the index throws. The exception is caught and logged, so the
                        // counters stay unchanged.
                        try {
                            val selectItem = picInfoList[position]
                            // When the carousel settles, all three counters are reset to white.
                            // The counter matching the settled item's type is then highlighted,
                            // and picType is updated so a later rebind restores it.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                picCountText?.let {
                                    it.applyTextViewStyleDefaults(
                                        root.context,
                                        whiteColorResId,
                                        whiteColorResId,
                                        cameraResId,
                                        fontSizeSmall = 17,
                                        padding = 1
                                    )
                                }
                                youtubeCountText?.let {
                                    it.applyTextViewStyleDefaults(
                                        root.context,
                                        whiteColorResId,
                                        whiteColorResId,
                                        youtubeResId,
                                        fontSizeSmall = 17,
                                        padding = 1
                                    )
                                }
                                floorplanCountText?.let {
                                    it.applyTextViewStyleDefaults(
                                        root.context,
                                        whiteColorResId,
                                        textColorResId,
                                        floorPlanResId,
                                        fontSizeSmall = 17,
                                        padding = 1
                                    )
                                }
                                when (selectItem.type) {
                                    Property_Key.PICTYPE.FLOORPLAN -> {
                                        floorplanCountText.applyTextViewStyleDefaults(
                                            root.context,
                                            sliderPosColorResId,
                                            whiteColorResId,
                                            floorPlanResId,
                                            fontSizeSmall = 17,
                                            padding = 1
                                        )
                                        picType = Property_Key.PICTYPE.FLOORPLAN
                                    }
                                    Property_Key.PICTYPE.YOUTUBE -> {
                                        youtubeCountText.applyTextViewStyleDefaults(
                                            root.context,
                                            sliderPosColorResId,
                                            whiteColorResId,
                                            youtubeResId,
                                            fontSizeSmall = 17,
                                            padding = 1
                                        )
                                        // The play button only appears when the carousel settles
                                        // on a video. Any non-idle scroll state hides it again in
                                        // the else branch.
                                        playButton?.visibility = View.VISIBLE
                                        playButton?.setOnClickListener(object :
                                            ThrottledClickListener() {
                                            override fun onThrottledClick(v: View) {
                                                // A player opens only when the item has a youtubeId.
                                                // It starts paused at currentSecond, and this holder
                                                // receives its progress updates.
                                                selectItem.youtubeId?.let {
                                                    val youTubePlayerFragment =
                                                        YouTubeViewFragment.newInstance(
                                                            youtubeId = it,
                                                            autoPlay = false,
                                                            currentSecond = currentSecond,
                                                        )
                                                    youTubePlayerFragment.delegate = this@PictureSliderHolder
                                                    // The player is placed in the floorplan detail
                                                    // container through the host's
                                                    // parentFragmentManager, under the tag "YouTubeVC".
                                                    showFragment(
                                                        R.id.floorplan_detail_fragment_container,
                                                        youTubePlayerFragment,
                                                        floorplanDetailVC.parentFragmentManager,
                                                        "YouTubeVC",
                                                    )
                                                }
                                            }
                                        })
                                        picType = Property_Key.PICTYPE.YOUTUBE
                                    }
                                    Property_Key.PICTYPE.PIC -> {
                                        picCountText.applyTextViewStyleDefaults(
                                            root.context,
                                            sliderPosColorResId,
                                            whiteColorResId,
                                            cameraResId,
                                            fontSizeSmall = 17,
                                            padding = 1
                                        )
                                        picType = Property_Key.PICTYPE.PIC
                                    }
                                    else -> {
                                    }
                                }
                            } else {
                                playButton?.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            Log.e("PropertyDetailVC", "error:${e.message}")
                        }
                    }

                    // Updates the page text as the carousel scrolls. For example, position 0 of 5
                    // items shows "1/5".
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int,
                        dy: Int,
                        position: Int,
                        carouselItem: CarouselItem?
                    ) {
                        Log.i("PropertyDetailVC", "position:$position")
                        selectedPosition = position
                        picPageText.text = "${position + 1}/${carouselItems.size}"
                    }
                }
                // Taps open either the player or the full-screen slider. Binding and long-press
                // callbacks do nothing.
                carouselListener = object : CarouselListener {
                    override fun onBindViewHolder(
                        binding: ViewBinding,
                        item: CarouselItem,
                        position: Int
                    ) {

                    }

                    override fun onClick(position: Int, carouselItem: CarouselItem?) {
                        try {
                            val selectItem = picInfoList[position]
                            Log.i("PropertyDetailVC", "type:${selectItem.type?.name}")
                            // Tapping a video opens the player directly. Tapping any other type
                            // opens the full-screen image slider starting at the tapped picture.
                            if (picInfoList[position].type == Property_Key.PICTYPE.YOUTUBE) {

                                picInfoList[position].youtubeId?.let {
                                    val youTubePlayerFragment =
                                        YouTubeViewFragment.newInstance(
                                            youtubeId = it,
                                            autoPlay = false,
                                            currentSecond = currentSecond,
                                        )
                                    youTubePlayerFragment.delegate = this@PictureSliderHolder
                                    showFragment(
                                        R.id.floorplan_detail_fragment_container,
                                        youTubePlayerFragment,
                                        floorplanDetailVC.parentFragmentManager,
                                        "YouTubeVC",
                                    )
                                }
                                return
                            } else {
                                // These parallel lists have the same length and order as
                                // picInfoList. Null URLs, captions, types and ids become empty
                                // strings, so each index lines up across all four lists.
                                val imgUrlArr: MutableList<String?> = mutableListOf()
                                val imgCaptionArr: MutableList<String> = mutableListOf()
                                val imgTypeArr: MutableList<String> = mutableListOf()
                                val imgYoutubeidArr: MutableList<String> = mutableListOf()

                                picInfoList.forEach {
                                    imgUrlArr.add(it.url)
                                    val caption = it.caption ?: ""
                                    imgCaptionArr.add(caption)
                                    val type = it.type?.name ?: ""
                                    imgTypeArr.add(type)
                                    val youtubeid = it.youtubeId ?: ""
                                    imgYoutubeidArr.add(youtubeid)
                                }
                                // The slider receives the tapped position as its start page, plus
                                // the host fragment and this holder's carousel.
                                val imageSliderFragment = ImageSliderFragment.newInstance(
                                    ArrayList(imgUrlArr.map { it ?: "" }),
                                    ArrayList(imgCaptionArr),
                                    position,
                                    false,
                                    ArrayList(imgTypeArr),
                                    ArrayList(imgYoutubeidArr),
                                    "",
                                    true,
                                    floorplanDetailVC,
                                    carousel,
                                )
                                showFragment(
                                    R.id.floorplan_detail_fragment_container,
                                    imageSliderFragment,
                                    floorplanDetailVC.parentFragmentManager,
                                    "ImgeSliderVC",
                                )
                            }
                        } catch (e: Exception) {
                            Log.e("PropertyDetailVC", "error:${e.message}")
                        }
                    }

                    override fun onLongClick(position: Int, carouselItem: CarouselItem?) {

                    }
                }
                setData(carouselItems)
            }
            // The adapter's carousel field always points at the most recently built carousel, from
            // whichever holder built it.
            carousel?.let { carousel ->

                this@FloorplanDetailAdapter.carousel = carousel
            }
            // This line is reached only when a carousel was just built; the early return above
            // skips it.
            carouselContainer.addView(carousel)
        }
    }

    /**
     * Missing keys fall back to localized default labels for unit, building area and saleable
     * area. A missing floor shows as blank.
     */
    inner class HeaderHolder(view: View): BaseHolder<Map<String, String?>>(view) {
        val root = view

        var floorText: TextView = view.findViewById(R.id.tv_detail_floor)
        var startText: TextView = view.findViewById(R.id.tv_detail_start)
        var centerText: TextView = view.findViewById(R.id.tv_detail_center)
        var endText: TextView = view.findViewById(R.id.tv_detail_end)

        fun bind(item: Map<String, String?>) {
            floorText.text = item["floor"] ?: ""
            startText.text = item["detail_unit"] ?: root.context.resources.getString(R.string.estate_detail_property_unit)
            centerText.text = item["detail_building_area"] ?: root.context.resources.getString(R.string.property_buildingarea)
            endText.text = item["detail_saleable_area"] ?: root.context.resources.getString(R.string.property_salearea)
        }
    }
    inner class DataRowHolder(view: View): BaseHolder<UnitDetail>(view) {
        val root = view

        var unitText: TextView = view.findViewById(R.id.tv_detail_unit)
        var buildingAreaText: TextView = view.findViewById(R.id.tv_detail_buildingarea)
        var saleableAreaText: TextView = view.findViewById(R.id.tv_detail_salearea)

        fun bind(item: UnitDetail) {
            // Shading alternates on the adapter position, which counts slider, header and divider
            // rows too. For example, rows at positions 2 and 4 are grey and position 3 is white.
            if (bindingAdapterPosition % 2 == 0) {
                root.setBackgroundColor(root.context.getColor(R.color.color_light_light_grey))
            } else {
                root.setBackgroundColor(root.context.getColor(R.color.color_white))
            }
            unitText.text = item.detailUnit
            buildingAreaText.text = item.detailBuildingArea
            saleableAreaText.text = item.detailSaleableArea
        }
    }
    /**
     * The divider has no content, and its payload is ignored.
     */
    inner class DividerHolder(view: View): BaseHolder<Any>(view) {
        val root = view

        fun bind(item: Any) {

        }
    }

    private val logTag = "EstateDetailAdapter"
    var enabled = true
    /**
     * Each pair holds a TAG ordinal that selects the layout, and the payload handed to that
     * holder's bind method.
     */
    var items: MutableList<Pair<Int, Any>> = mutableListOf()
    /**
     * Counts carousels built across all slider holders. Once it reaches 2, a holder that already
     * has a carousel reuses it instead of rebuilding.
     */
    private var carouselCount = 0
    /**
     * Refers to the most recently built carousel, assigned at the end of
     * PictureSliderHolder.bindData.
     */
    private var carousel: CarouselView? = null

    // Override onCreateViewHolder to inflate the appropriate layout based on viewType.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // Unknown view types fall back to the divider layout and log an error, so creating a
        // holder never fails on a bad type.
        val context = parent.context
        return when (viewType) {
            TAG.Divide.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.detail_divide, parent, false)
                DividerHolder(view)
            }
            TAG.PictureSlider.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.picture_slider, parent, false)
                PictureSliderHolder(view)
            }
            TAG.Header.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.floorplan_detail_header, parent, false)
                HeaderHolder(view)
            }
            TAG.DataRow.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.floorplan_detail_row, parent, false)
                DataRowHolder(view)
            }
            else -> {
                Log.e(logTag, "Invalid view type")
                val view = LayoutInflater.from(context).inflate(R.layout.detail_divide, parent, false)
                DividerHolder(view)
            }

        }
    }

    /**
     * The generic casts are erased at runtime, so only the outer Pair or Map type is checked.
     * Divider payloads must be Strings, or the cast throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
        val dataItem = items[position].second
        when (holder) {
            is DividerHolder -> holder.bind(dataItem as String)
            is PictureSliderHolder -> holder.bindData(dataItem as Pair<MutableList<PicInfo>, MutableMap<String, Int>>)
            is HeaderHolder -> holder.bind(dataItem as MutableMap<String, String?>)
            is DataRowHolder -> holder.bind(dataItem as UnitDetail)
            else -> throw IllegalArgumentException()
        }
    }


    /**
     * newData itself becomes the backing list rather than a copy, so later changes to it show up
     * in the adapter. notifyDataSetChanged rebinds every row, including the slider.
     */
    fun updateItems(newData: MutableList<Pair<Int, Any>>) {
        items.clear()
        items = newData
        notifyDataSetChanged()
    }

    // Override getItemCount to return the size of the items list.
    override fun getItemCount(): Int {
        // Counts all rows, including the slider, header and dividers.
        return items.size
    }

    // Override getItemViewType to return the appropriate view type based on the position.
    override fun getItemViewType(position: Int): Int {
        // Returns the stored ordinal unchanged. It must match a TAG ordinal, or the row is drawn
        // as a divider.
        return items[position].first
    }
}
