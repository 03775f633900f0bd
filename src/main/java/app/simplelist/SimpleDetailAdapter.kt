/*
 * Drives a RecyclerView for a detail screen from a list of (view type, payload) pairs, where the
 * integer is the ordinal of a SimpleDetailViewController.TAG entry that selects one of four
 * holders: a title, a body text, a picture slider fed by PicInfo lists and count maps, or a
 * grouped slider fed by SliderPictures. submitItems replaces the list, onCreateViewHolder inflates
 * a layout per type and onBindViewHolder casts each payload to what its holder expects. Each
 * slider holder builds a CarouselView and attaches scroll and click listeners. These listeners
 * restyle counters, show play, VR or PDF badges and open viewer fragments through the controller.
 * The adapter-wide sliderCount and needsRebind values decide whether a rebind keeps an existing
 * carousel or builds a new one.
 */
package app.simplelist

import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.checkOnly
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.PICTYPE
import com.torsavio.hse28_2.simple.controller.SimpleDetailViewController
import hk.com.squarefoot.app.R
import androidx.core.content.ContextCompat
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselType
import pdf.PdfViewFragment
import app.picture.PicDetail2
import app.picture.SliderPictureCat
import app.picture.SliderPictureCatGroup
import app.picture.SliderPictures
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * controller supplies the lifecycle handed to every CarouselView and the fragment managers used to
 * open the YouTube, video, PDF, web and image slider viewers; it is also passed to
 * ImageSliderFragment as its lifecycle owner.
 */
class SimpleDetailAdapter(
    val controller: SimpleDetailViewController,
) : RecyclerView.Adapter<SimpleDetailAdapter.BaseViewHolder<*>>() {
    /**
     * first is a TAG ordinal and second must match that type's holder: a String for Title and
     * Desc, a Pair<List<PicInfo>, Map<String, Int>> for PictureSlider, or a SliderPictures for
     * SliderPictureCats. Any other payload type fails with ClassCastException during binding.
     */
    var items = mutableListOf<Pair<Int, Any>>()
    /**
     * Log tag used by this adapter and both slider holders; inside the inner classes the plain
     * name TAG resolves to this string, not to SimpleDetailViewController.TAG.
     */
    val TAG: String = "SimpleDetailAdapter"
    /**
     * Counts carousel builds across every PictureSliderViewHolder of this adapter and is never
     * reset. While it is below 2, bindItem always rebuilds; from then on an unchanged payload can
     * keep its carousel.
     */
    private var sliderCount = 0
    /**
     * Last CarouselView built by either slider holder; each rebuild overwrites it, so with several
     * slider rows it points only at the newest one.
     */
    private var carousel: CarouselView? = null
    /**
     * Read only by SliderPicturesViewHolder.bind: when true, the next bind rebuilds its carousel
     * even if one exists. bind resets it to false before building, so one request leads to one
     * rebuild, done by whichever holder binds first.
     */
    var needsRebind = false
    var animationEnabled = true

    /**
     * The caller's list becomes the backing store, so later changes the caller makes to it reach
     * the adapter without any notify call. clear() runs on the previous list first, so passing the
     * list that is already current leaves the adapter empty. notifyDataSetChanged then rebinds
     * every row.
     */
    @Suppress("UNCHECKED_CAST")
    fun submitItems(newData: MutableList<Pair<Int, Any>>) {
        items.clear()
        items = newData
        notifyDataSetChanged()
    }

    /**
     * Body text row for the Desc type. Padding and colour are set on every bind, so a recycled
     * view always gets the same look whatever it showed before.
     */
    inner class ContentViewHolder(
        private val view: View,
    ) : BaseViewHolder<String>(view) {
        /**
         * Looked up once per holder in the inflated detail_content layout.
         */
        private var contentText: TextView = view.findViewById(R.id.tv_content)

        fun bind(item: String) {
            // Both values come from the same 12dp and are converted with the view's context on
            // each bind. They are applied to all four sides.
            val horizontalPadding = AppUtils.dpToPxInt(12, view.context)
            val verticalPadding = AppUtils.dpToPxInt(12, view.context)
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            contentText.setTextColor(
                view.context.getColor(R.color.color_arrowGray)
            )
            contentText.text = item
        }
    }

    /**
     * Dispatch goes by holder class rather than by view type, so it relies on onCreateViewHolder
     * pairing each type with the right holder. For example, (TAG.Title.ordinal, "Price") gives a
     * TitleViewHolder bound with "Price".
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val data = items[position].second
        if (holder is TitleViewHolder) {

            holder.bind(data as String)
        } else if (holder is ContentViewHolder) {

            holder.bind(data as String)
        } else if (holder is PictureSliderViewHolder) {

            // Generic types are erased, so this cast only checks that the payload is a Pair. Wrong
            // element types surface later as ClassCastException, when bindItem reads the list or
            // the map.
            holder.bindItem(data as Pair<List<PicInfo>, Map<String, Int>>)
        } else if (holder is SliderPicturesViewHolder) {

            holder.bind(data as SliderPictures)
        } else {
            // Reached only if some BaseViewHolder subclass other than the four handled above is
            // created.
            throw IllegalArgumentException()
        }
    }

    /**
     * The first element of each pair is used as-is. It must equal one of the four TAG ordinals
     * that onCreateViewHolder accepts, or creating the holder throws.
     */
    override fun getItemViewType(position: Int): Int = items[position].first

    override fun getItemCount(): Int = items.size

    /**
     * Maps each accepted TAG ordinal to its layout and holder. Inflating with attachToRoot false
     * lets the RecyclerView attach the view itself while still using the parent's layout params.
     * An unknown viewType throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val context = parent.context
        return if (viewType == SimpleDetailViewController.TAG.SliderPictureCats.ordinal) {
            val view = LayoutInflater.from(context).inflate(R.layout.picture_slider_group, parent, false)
            SliderPicturesViewHolder(view)
        } else if (viewType == SimpleDetailViewController.TAG.PictureSlider.ordinal) {
            val view = LayoutInflater.from(context).inflate(R.layout.picture_slider, parent, false)
            PictureSliderViewHolder(view)
        } else if (viewType == SimpleDetailViewController.TAG.Title.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_title, parent, false)
            TitleViewHolder(view)
        } else if (viewType == SimpleDetailViewController.TAG.Desc.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_content, parent, false)
            ContentViewHolder(view)
        } else {
            throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * T only documents the payload type. The class adds no members, and the casts in
     * onBindViewHolder do not depend on it.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * Section heading row for the Title type, inflated from detail_title.
     */
    inner class TitleViewHolder(
        private val view: View,

        ) : BaseViewHolder<String>(view) {
        private var sectionTitle: TextView = view.findViewById(R.id.section_title)
        private var bottomLine: View = view.findViewById(R.id.v_bottom_line_two)

        fun bind(item: String) {
            sectionTitle.text = item

            // Set on every bind, so the bottom line is always visible on a title row, including
            // recycled views.
            bottomLine.visibility = View.VISIBLE


        }

    }

    /**
     * The payload's first element holds the slides in carousel order; the second holds counts
     * under "detailYoutubeCount", "detailRealPicCount" and "detailPicCount". The two delegate
     * interfaces let the full-screen slider report the chosen slide and the YouTube player report
     * its playback second.
     */
    inner class PictureSliderViewHolder(private val root: View) :
        BaseViewHolder<Pair<List<PicInfo>, Map<String, Int>>>(root), ImgeSliderViewControllerDelegate,
        YouTubeViewControllerDelegate {
        /**
         * Per-holder carousel, separate from the adapter-level field. Whether it is null, together
         * with boundItem and sliderCount, decides if bindItem can return early.
         */
        private var carousel: CarouselView? = null
        private var selectedPosition: Int? = null
        /**
         * After removeAllViews, the newly built carousel is added as the container's only child.
         */
        private val sliderContainer: FrameLayout = root.findViewById(R.id.fl_imgCrl)
        private val picCountLayout: LinearLayout = root.findViewById(R.id.ll_pic_count)
        /**
         * The click listener on this placeholder only logs.
         */
        private var noneLayout: FrameLayout = root.findViewById(R.id.fl_nothing)

        private var pagerText: TextView = root.findViewById(R.id.tv_pic_page)
        private var picCountText: TextView = root.findViewById(R.id.tv_pic_count)
        private var youtubeCountText: TextView = root.findViewById(R.id.tv_youtube_count)
        private var floorPlanCountText: TextView = root.findViewById(R.id.tv_floor_plan_count)
        /**
         * Shown when a scroll settles on a YOUTUBE slide and hidden as soon as another scroll
         * state change arrives.
         */
        private var previewPlayButton: ImageButton = root.findViewById(R.id.img_preview_play)

        /**
         * Holds the last second reported through didYouTubeView. It is passed as currentSecond
         * each time this holder opens a YouTube player.
         */
        private var videoPosition: Float = 0f
        /**
         * Reset at the start of every bindItem. The first counter highlighted in the count-based
         * branch sets it, so a second counter is not highlighted in the same bind.
         */
        private var pictureSelected: Boolean = false
        /**
         * Kept across binds of this holder. It stays null until a counter is highlighted or a
         * scroll settles on a typed slide. Once set, and if videos exist, bindItem restores the
         * highlight from it instead of from the counts.
         */
        private var currentPicType: Property_Key.PICTYPE? = null
        /**
         * Copy of the payload that last built the carousel. It is compared by value with the next
         * payload, since Pair, List and Map use structural equality.
         */
        private var boundItem: Pair<List<PicInfo>, Map<String, Int>>? = null

        /**
         * Called by the YouTubeViewFragment this holder opened, because it registered itself as
         * that fragment's delegate.
         */
        override fun didYouTubeView(currentSecond: Float) {
            videoPosition = currentSecond
        }

        /**
         * The full-screen ImageSliderFragment reports the chosen slide index here, and the inline
         * carousel moves to that slide.
         */
        override fun didSelectPic(select: Int) {
            carousel?.setCurrentPosition(select)
        }

        /**
         * Runs in this order: reset the selection flag, build the shared counter click listener,
         * set count and pager visibility, style the counters, build the CarouselItems, then either
         * keep the current carousel or build a new one with fresh listeners.
         */
        fun bindItem(item: Pair<List<PicInfo>, Map<String, Int>>) {
            val list = item.first
            val e = item.second

            // Must come before the counter styling below, which checks it to pick a single counter
            // to highlight.
            pictureSelected = false
            noneLayout.setOnClickListener {
                Log.i(TAG, "flNothing")
            }
            // Shared by the two count texts. Both jump by values taken from the map, and a missing
            // key counts as 0.
            val clickListener = object : ThrottledClickListener() {
                override fun onThrottledClick(view: View) {

                    when (view.id) {
                        // Jumps to index detailYoutubeCount; for example, with 3 videos this
                        // counter moves the carousel to position 3.
                        R.id.tv_pic_count -> {
                            if (carousel != null) {
                                val value = e["detailYoutubeCount"] ?: 0
                                carousel?.setCurrentPosition(value)
                            }
                        }

                        // Jumps to detailRealPicCount − detailPicCount; for example, with real 12
                        // and pic 10 the carousel moves to position 2.
                        R.id.tv_youtube_count -> {
                            if (carousel != null) {
                                val value = e["detailRealPicCount"] ?: 0
                                val otherValue = e["detailPicCount"] ?: 0

                                val diff = value - otherValue

                                carousel?.setCurrentPosition(diff)
                            }
                        }

                    }

                }
            }

            // Shows the count layout when there are slides or a positive video count. This block
            // only ever makes it visible and never hides it.
            if (list.size > 0) {
                picCountLayout.visibility = VISIBLE
            } else {

                if (e["detailYoutubeCount"] != null) {
                    if ((e["detailYoutubeCount"] ?: 0) > 0) {
                        picCountLayout.visibility = VISIBLE
                    }
                }
            }

            // True only when detailYoutubeCount is present and above 0; a missing key or 0 leaves
            // it false.
            var hasYoutube = false
            if (e["detailYoutubeCount"] != null) {
                if ((e["detailYoutubeCount"] ?: 0) > 0) {
                    hasYoutube = true
                }
            }

            // The pager text appears only when there are slides; onScrolled fills in its text.
            if (list.size > 0) {
                pagerText.visibility = VISIBLE
                pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            } else {
                pagerText.visibility = GONE
            }

            // Restore path, taken when an earlier bind or scroll recorded a type and videos exist.
            // All three counters go back to the white style, then the one matching currentPicType
            // gets color_slider_pos. Counter texts and visibility are not touched here, so they
            // keep what an earlier bind set.
            if (currentPicType != null && hasYoutube) {

                AppUtils.applyTextViewStyleDefaults(
                    picCountText,
                    root.context,
                    R.color.color_white,
                    R.color.color_white,
                    R.drawable.slr_camera,
                    17,
                    1
                )

                youtubeCountText?.let {
                    AppUtils.applyTextViewStyleDefaults(
                        it,
                        root.context,
                        R.color.color_white,
                        R.color.color_white,
                        R.drawable.youtube,
                        17, 1
                    )
                }

                floorPlanCountText?.let {
                    AppUtils.applyTextViewStyleDefaults(
                        it,
                        root.context,
                        R.color.color_white,
                        R.color.color_white,
                        R.drawable.floor_plan,
                        17, 1
                    )
                }


                // MP4, PDF, VR and any other type match no counter, so all three stay white.
                when (currentPicType) {
                    PICTYPE.PIC -> {
                        AppUtils.applyTextViewStyleDefaults(
                            picCountText,
                            root.context,
                            R.color.color_slider_pos,
                            R.color.color_white,
                            R.drawable.slr_camera,
                            17,
                            1
                        )
                    }

                    PICTYPE.YOUTUBE -> {
                        AppUtils.applyTextViewStyleDefaults(
                            youtubeCountText,
                            root.context,
                            R.color.color_slider_pos,
                            R.color.color_white,
                            R.drawable.youtube,
                            17,
                            1
                        )

                    }

                    PICTYPE.FLOORPLAN -> {

                        AppUtils.applyTextViewStyleDefaults(
                            floorPlanCountText,
                            root.context,
                            R.color.color_slider_pos,
                            R.color.color_white,
                            R.drawable.floor_plan,
                            17,
                            1
                        )

                    }

                    else -> {
                    }
                }


            } else {

                // Count-based path: sets counter texts from the map and highlights the first
                // counter with a positive count.
                val value = e["detailYoutubeCount"]

                // When the key is missing, the YouTube counter is left as it was. Otherwise its
                // text is set, and it is shown and clickable only if hasYoutube holds and the
                // count is positive; in every other case it is hidden.
                value?.let {
                    youtubeCountText?.text = it.toString()

                    if (hasYoutube) {

                        AppUtils.applyTextViewStyleDefaults(
                            youtubeCountText,
                            root.context,
                            R.color.color_white,
                            R.color.color_white,
                            R.drawable.youtube,
                            17, 1
                        )

                        if (youtubeCountText != null) {
                            if (it > 0) {

                                if (!pictureSelected) {

                                    AppUtils.applyTextViewStyleDefaults(
                                        youtubeCountText,
                                        root.context,
                                        R.color.color_slider_pos,
                                        R.color.color_white,
                                        R.drawable.youtube,
                                        17, 1
                                    )
                                    // The YouTube block runs before the picture block, so when
                                    // videos exist the YouTube counter takes the highlight and
                                    // currentPicType becomes YOUTUBE. For example, videos 2 and
                                    // real pictures 5 give a highlighted YouTube counter and a
                                    // white picture counter.
                                    pictureSelected = true
                                    currentPicType = PICTYPE.YOUTUBE
                                }
                                youtubeCountText.visibility = VISIBLE
                                youtubeCountText.setOnClickListener(clickListener)
                            } else {
                                youtubeCountText.visibility = GONE
                            }
                        }

                    } else {
                        youtubeCountText?.visibility = GONE
                    }
                }

                // The picture counter shows detailRealPicCount, not detailPicCount.
                val value2 = e["detailRealPicCount"]


                value2?.let {
                    picCountText?.text = it.toString()

                    // Without any video, the picture counter is hidden even when photos exist; the
                    // pager text is then the only position indicator.
                    if (hasYoutube) {

                        AppUtils.applyTextViewStyleDefaults(
                            picCountText,
                            root.context,
                            R.color.color_white,
                            R.color.color_white,
                            R.drawable.slr_camera,
                            17,
                            1
                        )

                        // Inside this block it refers to picCountText, so the count is read
                        // through value2.
                        picCountText?.let {

                            if (value2 > 0) {
                                if (!pictureSelected) {
                                    AppUtils.applyTextViewStyleDefaults(
                                        picCountText,
                                        root.context,
                                        R.color.color_slider_pos,
                                        R.color.color_white,
                                        R.drawable.slr_camera,
                                        17,
                                        1
                                    )
                                    pictureSelected = true
                                    currentPicType = PICTYPE.PIC
                                }
                                it.visibility = VISIBLE
                                it.setOnClickListener(clickListener)
                            } else {
                                picCountText?.visibility = GONE
                            }


                        }
                    } else {
                        picCountText?.visibility = GONE
                    }

                }

            }

            // One CarouselItem per PicInfo, in list order. Carousel positions are therefore
            // indices into list, and the scroll and click listeners rely on that.
            val imageList = mutableListOf<CarouselItem>()

            for (i in list) {
                imageList.add(
                    CarouselItem(
                        imageUrl = i.url,
                        caption = i.caption,
                    )
                )
            }

            // The carousel is rebuilt for the first two binds and whenever the slides change
            if (carousel != null && sliderCount >= 2 && boundItem == item) {
                // sliderCount is shared by every PictureSliderViewHolder of this adapter, so once
                // two carousels have been built in total, a holder that already has one keeps it
                // while it is bound to the same slides and counts.
                return
            }

            // Stored as copies, so later changes to the caller's list or map cannot make the
            // equality check above mistake new data for the old.
            boundItem = item.first.toList() to item.second.toMap()
            // Increased once per build, by whichever PictureSliderViewHolder builds.
            sliderCount += 1
            // Drops the previous carousel and its listeners before the new one is added.
            sliderContainer?.removeAllViews()

            // Uses the controller's lifecycle. Only the infinite-scroll setting depends on the
            // data.
            carousel = CarouselView(root.context, null).apply {
                setLifecycle(controller.lifecycle)
                showTopShadow = false
                showBottomShadow = false
                setShowCaption(false)
                setShowIndicator(false)
                imageScaleType = ImageView.ScaleType.CENTER_CROP
                carouselBackground = context?.getDrawable(R.drawable.image_loading_photo)
                imagePlaceholder = context?.getDrawable(R.drawable.image_loading_photo)
                showNavigationButtons = false
                carouselGravity = CarouselGravity.CENTER
                carouselType = CarouselType.BLOCK
                scaleOnScroll = false
                scalingFactor = 0.15f
                autoWidthFixing = false
                autoPlay = false
                autoPlayDelay = 3000
                // Infinite scrolling is on only with at least two slides; a single slide, or none,
                // gives a bounded carousel.
                infiniteCarousel = imageList.size > 1
                setCurrentPosition(2)
            }

            // position is an index into list. When a scroll settles (newState 0, RecyclerView's
            // idle state), the counters are restyled for that slide's type and currentPicType is
            // recorded. Any other state hides the play button.
            carousel?.onScrollListener = object : CarouselOnScrollListener {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int,
                    position: Int,
                    carouselItem: CarouselItem?
                ) {

                    Log.i(TAG, "newState:" + newState)
                    Log.i(TAG, "newState position:" + position)
                    // A position outside list throws IndexOutOfBoundsException; it is caught here
                    // and only logged.
                    try {
                        val picInfo = list[position]
                        if (newState == 0) {

                            picCountText?.let {
                                AppUtils.applyTextViewStyleDefaults(
                                    it,
                                    root.context,
                                    R.color.color_white,
                                    R.color.color_white,
                                    R.drawable.slr_camera,
                                    17, 1
                                )
                            }

                            youtubeCountText?.let {
                                AppUtils.applyTextViewStyleDefaults(
                                    it,
                                    root.context,
                                    R.color.color_white,
                                    R.color.color_white,
                                    R.drawable.youtube,
                                    17, 1
                                )
                            }
                            floorPlanCountText?.let {
                                AppUtils.applyTextViewStyleDefaults(
                                    it,
                                    root.context,
                                    R.color.color_white,
                                    R.color.color_white,
                                    R.drawable.floor_plan,
                                    17, 1
                                )
                            }
                            // Recording currentPicType here is what lets the next bindItem restore
                            // the highlight through the restore path.
                            when (picInfo.type) {


                                PICTYPE.PIC -> {

                                    AppUtils.applyTextViewStyleDefaults(
                                        picCountText,
                                        root.context,
                                        R.color.color_slider_pos,
                                        R.color.color_white,
                                        R.drawable.slr_camera,
                                        17,
                                        1
                                    )

                                    currentPicType = PICTYPE.PIC
                                }

                                PICTYPE.YOUTUBE -> {

                                    AppUtils.applyTextViewStyleDefaults(
                                        youtubeCountText,
                                        root.context,
                                        R.color.color_slider_pos,
                                        R.color.color_white,
                                        R.drawable.youtube,
                                        17,
                                        1
                                    )

                                    // The button is shown and given a new listener tied to the
                                    // slide that just settled.
                                    previewPlayButton.visibility = VISIBLE

                                    previewPlayButton.setOnClickListener(object : ThrottledClickListener() {
                                        override fun onThrottledClick(v: View) {
                                            // Nothing opens when the slide has no youtubeId.
                                            // Otherwise the player resumes from videoPosition and
                                            // reports back to this holder.
                                            picInfo.youtubeId?.let {
                                                val youtubeFragment = YouTubeViewFragment.newInstance(
                                                    youtubeId = it,
                                                    isLandscape = false,
                                                    autoPlay = true,
                                                    currentSecond = videoPosition
                                                )
                                                youtubeFragment.delegate = this@PictureSliderViewHolder
                                                // Opened in simple_fragment_container through the
                                                // controller's parentFragmentManager, under the tag
                                                // "YouTubeVC".
                                                AppUtils.showFragment(
                                                    R.id.simple_fragment_container,
                                                    youtubeFragment,
                                                    controller.parentFragmentManager,
                                                    "YouTubeVC"
                                                )
                                            }
                                        }
                                    })

                                    currentPicType = PICTYPE.YOUTUBE
                                }

                                PICTYPE.FLOORPLAN -> {
                                    AppUtils.applyTextViewStyleDefaults(
                                        floorPlanCountText,
                                        root.context,
                                        R.color.color_slider_pos,
                                        R.color.color_white,
                                        R.drawable.floor_plan,
                                        17,
                                        1
                                    )
                                    currentPicType = PICTYPE.FLOORPLAN

                                } else -> {}

                            }
                        } else {
                            previewPlayButton.visibility = GONE
                        }

                    } catch (e: Exception) {
                        Log.e(TAG, "error:" + e.message)
                    }

                }

                // Records the position and updates the 1-based pager text.
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                    position: Int,
                    carouselItem: CarouselItem?
                ) {

                    Log.i(TAG, "position:" + position)
                    selectedPosition = position
                    // For example, position 0 of 4 slides shows "1/4".
                    pagerText.text = "${position + 1}/${imageList.size}"

                }
            }

            // A tap on a YouTube slide opens the player directly. Any other slide opens the
            // full-screen slider with every slide, starting at the tapped one.
            carousel?.carouselListener = object : CarouselListener {
                override fun onLongClick(position: Int, carouselItem: CarouselItem) {

                }

                // An out-of-range position throws inside the try and is only logged.
                override fun onClick(position: Int, carouselItem: CarouselItem) {
                    try {
                        Log.i(TAG, "type:" + list[position].type?.name)
                        val picInfo = list[position]
                        if (picInfo.type == PICTYPE.YOUTUBE) {
                            picInfo.youtubeId?.let {
                                val youtubeFragment = YouTubeViewFragment.newInstance(
                                    youtubeId = it,
                                    isLandscape = false,
                                    autoPlay = true,
                                    currentSecond = videoPosition
                                )
                                youtubeFragment.delegate = this@PictureSliderViewHolder
                                AppUtils.showFragment(
                                    R.id.simple_fragment_container,
                                    youtubeFragment,
                                    controller.parentFragmentManager,
                                    "YouTubeVC"
                                )
                            }
                            // Returns from onClick so the image slider below is not opened for
                            // video slides.
                            return
                        }
                        // These four lists run in parallel: index i of each describes slide i.
                        // Null captions, types and ids become "".
                        val imageUrls = list.map { it.url }
                        val imageCaptions = list.map { it.caption ?: "" }
                        val types = ArrayList(list.map { it.type?.name ?: "" })
                        val youtubeIds = ArrayList(list.map { it.youtubeId ?: "" })
                        val sliderFragment =
                            ImageSliderFragment.newInstance(
                                imagesList = ArrayList(imageUrls),
                                captionList = ArrayList(imageCaptions),
                                autoSlider = false,
                                typeList = types,
                                youtubeIdList = youtubeIds,
                                seleted = position

                            )


                        // Lets the slider call didSelectPic, so the inline carousel follows the
                        // last slide chosen in full screen.
                        sliderFragment.delegate = this@PictureSliderViewHolder

                        // Uses AppUtils.replaceFragment on the same container, whereas the YouTube
                        // player is opened with showFragment.
                        AppUtils.replaceFragment(
                            R.id.simple_fragment_container,
                            sliderFragment,
                            controller.parentFragmentManager
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "error:" + e.message)
                    }

                }

                override fun onBindViewHolder(
                    binding: ViewBinding,
                    item: CarouselItem,
                    position: Int,
                ) {

                }


            }


            // Data is set after both listeners are attached. The adapter field is then updated and
            // the carousel added to the cleared container.
            carousel?.setData(imageList)
            this@SimpleDetailAdapter.carousel = carousel
            sliderContainer?.addView(carousel)


        }


    }

    /**
     * Grouped slider. SliderPictures nests groups, then categories, then pictures; bind flattens
     * them into one carousel and tags each item with GroupIndexID and CatIndexID headers. Group
     * and category radio buttons jump the carousel to a section. Scrolling checks the matching
     * buttons again and shows a badge for the slide's type. Taps open the viewer for that type.
     */
    inner class SliderPicturesViewHolder(private val view: View) :
        BaseViewHolder<SliderPictures>(view), ImgeSliderViewControllerDelegate,
        YouTubeViewControllerDelegate, VideoViewControllerDelegate {


        /**
         * The video fragment reports its window and playback position here; the next MP4 open
         * passes them back as its starting point.
         */
        override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
            fullscreenWindow = currentWindow
            this.playbackPosition = playbackPosition
        }

        private var fullscreenWindow: Int? = null
        private var playbackPosition: Long? = null

        /**
         * Reads the headers of the slide the full-screen slider selected. An index outside
         * pictures throws, and this method has no catch.
         */
        override fun didSelectPic(select: Int) {
            queryParams = pictures[select].headers?.toMutableMap()

            // Radio button ids equal group and category indexes (see bind and onPicTypeChecked),
            // so checking by a parsed index targets the matching button. An unparsable or missing
            // value skips the check.
            var id = queryParams?.get("GroupIndexID")?.let { AppUtils.stringToIntOrNull(it) }

            // RadioGroup.check fires the checked-change listener only when the id differs from the
            // current one. That call then runs onPicTypeChecked, which rebuilds the category
            // buttons.
            id?.let { picTypeGroup.check(it) }

            id = queryParams?.get("CatIndexID")?.let { AppUtils.stringToIntOrNull(it) }

            id?.let {
                picSubTypeGroup.check(it)
            }

        }

        override fun didYouTubeView(currentSecond: Float) {
            videoPosition = currentSecond
        }

        private var videoPosition: Float = 0f
        /**
         * Position last handled by onScrolled; repeated callbacks for the same position are
         * skipped.
         */
        private var selectedId: Int? = null
        private var carousel: CarouselView? = null
        private val imageContainer: FrameLayout = view.findViewById(R.id.fl_imgCrl)
        private val picCountLayout: LinearLayout = view.findViewById(R.id.ll_pic_count)
        private var pageText: TextView = view.findViewById(R.id.tv_pic_page)
        private var playButton: ImageButton = view.findViewById(R.id.img_preview_play)
        /**
         * Shows either the VR icon or the PDF icon, depending on the slide.
         */
        private var vrIcon: ImageView = view.findViewById(R.id.img_vr)
        private val picCatLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat)
        private val picCatSubLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat_sub)
        private var picTypeGroup: RadioGroup = view.findViewById(R.id.rg_pic_type)
        private var picSubTypeGroup: RadioGroup = view.findViewById(R.id.rg_pic_sub_type)
        private var descText: TextView = view.findViewById(R.id.tv_pic_desc)
        private var gradientLayout: FrameLayout = view.findViewById(R.id.fl_shape_gradient)
        private val buttons = mutableMapOf<Int, TextView>()
        /**
         * Mutable copy of the current slide's headers, with GroupIndexID and CatIndexID as
         * strings. Scrolling, didSelectPic and onPicTypeChecked replace or edit it.
         */
        private var queryParams: MutableMap<String, String>? = null
        /**
         * Flattened carousel items; the index in this list is the carousel position.
         */
        private val pictures = mutableListOf<CarouselItem>()
        /**
         * Payload of the latest bind. onPicTypeChecked reads its groups, and the full-screen
         * slider and VR viewer receive it.
         */
        private var picItem: SliderPictures? = null

        /**
         * Marks the tapped group button, then jumps to the position stored on the first picture of
         * the group's first category. No jump happens when the group has no categories or there is
         * no carousel; a missing position means 0.
         */
        private fun onPicTypeClicked(d: SliderPictureCatGroup?, view: View) {
            checkOnly(picCatLayout, view.id)
            picTypeGroup.check(view.id)

            val size = d?.sliderPictureCats?.size ?: 0
            var position = 0

            if (size > 0) {
                if (carousel != null) {

                    position = d?.sliderPictureCats?.get(0)?.pics?.firstOrNull()?.position ?: 0

                    carousel?.jumpToPosition(position)
                }
            }

        }


        private fun onSubTypeChecked(radioGroup: RadioGroup, i: Int) {
        }

        /**
         * If the checked id differs from the stored group, the new group is stored and the
         * category is reset to "1". The category buttons are then rebuilt for that group. For
         * example, going from group 2 to group 3 stores "3" and "1"; if group 3 has categories 1
         * and 2, two buttons appear with category 1 checked.
         */
        private fun onPicTypeChecked(radioGroup: RadioGroup, i: Int) {
            queryParams?.let {

                // Reset the category only when another group is checked
                if (it["GroupIndexID"]?.let { groupId -> AppUtils.stringToIntOrNull(groupId) } != radioGroup.checkedRadioButtonId) {
                    it["GroupIndexID"] = radioGroup.checkedRadioButtonId.toString()
                    it["CatIndexID"] = "1"
                }

            }

            // Always cleared. If queryParams is null, nothing below runs, so the row stays empty
            // with its visibility unchanged.
            picCatSubLayout.removeAllViews()

            queryParams?.let {
                val id = it["GroupIndexID"]
                val subId = it["CatIndexID"]
                val group =
                    picItem?.sliderPictureCatGroups?.firstOrNull { it?.index?.toString() == id }

                val size = group?.sliderPictureCats?.size ?: 0
                // Category buttons appear only when the group has more than one category, and only
                // for categories whose showShortCutBtn is true.
                if (size > 1) {
                    picCatSubLayout.visibility = View.VISIBLE
                    picSubTypeGroup.visibility = View.VISIBLE
                    val listener = object : RadioGroup.OnCheckedChangeListener {
                        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                            onSubTypeChecked(group!!, checkedId)
                        }
                    }
                    // The listener is cleared before the buttons are built and set again after
                    // each button is created.
                    picSubTypeGroup.setOnCheckedChangeListener(null)

                    group?.sliderPictureCats?.forEach { cat ->
                        if (cat?.showShortCutBtn == true) {
                            // Create a new RadioButton
                            val generateViewId1 = View.generateViewId()
                            val btn = RadioButton(view.context).apply {

                                // Using cat.index as the view id lets
                                // picSubTypeGroup.check(CatIndexID) find this button. A generated
                                // id is used only when the index is null.
                                this.id = cat.index ?: generateViewId1

                                val title = cat.title ?: ""
                                val hasEnglishOrSpecialCharsPic = AppUtils.containsLetters(title)

                                // Titles that contain letters, or devices at API level 32 or
                                // lower, get 3dp top and bottom padding. Otherwise top padding is
                                // 0dp and bottom padding is 2sp.
                                if (hasEnglishOrSpecialCharsPic || Build.VERSION.SDK_INT <= 32) {
                                    setPadding(
                                        AppUtils.dpToPx(7f, view.context),
                                        AppUtils.dpToPx(3f, view.context), // top
                                        AppUtils.dpToPx(7f, view.context),
                                        AppUtils.dpToPx(3f, view.context) // bottom
                                    )
                                } else {
                                    setPadding(
                                        AppUtils.dpToPx(7f, view.context),
                                        AppUtils.dpToPx(0f, view.context), // top
                                        AppUtils.dpToPx(7f, view.context),
                                        AppUtils.spToPx(2f, view.context) // bottom
                                    )
                                }




                                gravity = Gravity.CENTER

                                includeFontPadding = false
                                text = cat.title
                                textSize = 14f
                                setTextColor(
                                    AppUtils.createColorStateListFromResources(
                                        context, R.color.color_white,
                                        R.color.color_LightDarkGray,
                                        android.R.attr.state_checked
                                    )
                                )

                                background = ContextCompat.getDrawable(context, R.drawable.pic_sub_type_button_selector)
                                // A transparent drawable replaces the radio circle, so only the
                                // background selector shows which button is checked.
                                setButtonDrawable(ContextCompat.getDrawable(context, R.color.transparent))


                                // Compares strings. A null index becomes "null", which matches
                                // only a stored "null".
                                if (subId == cat.index.toString()) {
                                    isChecked = true

                                }

                                // A tap jumps the carousel to the category's first picture through
                                // onPicSubTypeClicked.
                                setOnClickListener {
                                    onPicSubTypeClicked(cat, it)
                                }

                            }

                            picSubTypeGroup.setOnCheckedChangeListener(null)
                                picSubTypeGroup.setOnCheckedChangeListener(listener)

                            picCatSubLayout.addView(btn)

                        }
                    }


                } else {
                    picSubTypeGroup.visibility = View.GONE
                }
            }


        }

        /**
         * Marks the tapped category and jumps to its first picture's stored position; for example,
         * pictures at positions 7, 8 and 9 jump to 7. It returns early when the pics list or its
         * first entry is null.
         */
        private fun onPicSubTypeClicked(d: SliderPictureCat?, view1: View) {
            checkOnly(picCatSubLayout, view1.id)
            picSubTypeGroup.check(view1.id)
            val pics = d?.pics ?: return
            val size = d.pics?.size ?: 0
            var position = 0

            if (size > 0) {
                val firstPic = pics.get(0) ?: return
                position = firstPic.position ?: 0

                carousel?.jumpToPosition(position)

            }
        }


        /**
         * Checks in a fixed order: FLOORPLAN, MP4, PDF, VR, then PIC when there is no YouTube
         * video, else YOUTUBE. The second value is the matching link or id, or "". For example, a
         * picture flagged both MP4 and PDF resolves to MP4 with mp4LinkUrl.
         */
        private fun resolvePicType(picDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> {
            return if (picDetail.isFloorPlan == true) {
                Property_Key.PICTYPE.FLOORPLAN to ""
            } else if (picDetail.isMP4 == true) {

                Property_Key.PICTYPE.MP4 to (picDetail.mp4LinkUrl ?: "")

            } else if (picDetail.isPdf == true) {

                Property_Key.PICTYPE.PDF to (picDetail.pdfLinkUrl ?: "")

            } else if (picDetail.isVr == true) {

                Property_Key.PICTYPE.VR to (picDetail.vrLinkUrl ?: "")

            } else if (picDetail.youtubeVideo == null) {

                Property_Key.PICTYPE.PIC to ""

            } else {
                Property_Key.PICTYPE.YOUTUBE to (picDetail.youtubeVideo?.youtubeId ?: "")
            }
        }


        /**
         * Rebuilds per-bind state from the payload. imgs is keyed by each picture's own position
         * field, while pictures is indexed in flattening order. The listeners look up imgs with
         * the carousel position, so the two only line up when pictures are numbered 0, 1, 2… in
         * nesting order.
         */
        fun bind(item: SliderPictures) {
            picItem = item
            buttons.clear()
            pictures.clear()
            // Captured by the listeners of the carousel built in this bind. When a later bind
            // keeps that carousel, the listeners still read this map, while pictures (a shared
            // field) holds the newer data.
            val imgs = mutableMapOf<Int, PicDetail2>()

            // Both button rows are emptied so that rebinding does not duplicate buttons.
            picCatLayout.removeAllViews()

            picCatSubLayout.removeAllViews()
            item.sliderPictureCatGroups?.forEach { d ->

                d?.sliderPictureCats?.forEach { c ->

                    c?.pics?.forEach { b ->
                        if (b != null) {
                            if (b?.position != null) {
                                imgs[b.position ?: 0] = b
                            }
                        }
                        // This local map is scoped to the picture loop. A null group or category
                        // index becomes "0".
                        val queryParams = mapOf(
                            "GroupIndexID" to (d.index ?: 0).toString(),
                            "CatIndexID" to (c.index ?: 0).toString()
                        )
                        // An item is added for every entry, including null ones, which get an
                        // empty URL. imgs skips those, so the two structures can drift apart.
                        pictures.add(
                            CarouselItem(
                                imageUrl = b?.main?.url ?: "", // The image URL
                                caption = b?.main?.desc ?: "", // The image caption
                                headers = queryParams
                            )
                        )
                    }
                }


                // Skips button creation for this group. Its pictures have already been added
                // above.
                val showBtn = picItem?.isCatSelectionBtn == true
                if (!showBtn) {
                    return@forEach
                }
                // Group buttons are created only when the payload has more than one group.
                val size = item.sliderPictureCatGroups?.size ?: 0
                if (size > 1) {
                    picCatLayout.visibility = View.VISIBLE

                    val radioButton = RadioButton(view.context).apply {
                        val generateViewId = View.generateViewId()
                        // The group index becomes the button id, matching
                        // picTypeGroup.check(GroupIndexID) elsewhere.
                        id = d?.index ?: generateViewId


                        val hasEnglishOrSpecialCharsPic = AppUtils.containsLetters(d?.title ?: "")

                        // The elvis operator binds tighter than >, so this reads as (icon_name
                        // length or 0) > 0. Groups with an icon therefore always get the 3dp
                        // padding.
                        if (hasEnglishOrSpecialCharsPic || d?.icon_name?.length ?: 0 > 0 || Build.VERSION.SDK_INT <= 32) {
                            setPadding(
                                AppUtils.dpToPx(7f, view.context),
                                AppUtils.dpToPx(3f, view.context), // top
                                AppUtils.dpToPx(7f, view.context),
                                AppUtils.dpToPx(3f, view.context) // bottom
                            )
                        } else {
                            setPadding(
                                AppUtils.dpToPx(7f, view.context),
                                AppUtils.dpToPx(0f, view.context), // top
                                AppUtils.dpToPx(7f, view.context),
                                AppUtils.spToPx(2f, view.context) // bottom
                            )
                        }



                        // An icon is added only when icon_name is non-empty and
                        // AppUtils.iconDrawableRes returns a resource for it.
                        if ((d?.icon_name?.length ?: 0) > 0) {

                            AppUtils.iconDrawableRes(d?.icon_name ?: "")?.let {
                                AppUtils.setRadioButtonIcon(
                                    this, it, 14, R.color.color_LightDarkGray, 1
                                )
                            }
                        }
                        gravity = Gravity.CENTER
                        text = d?.title ?: ""
                        includeFontPadding = false
                        textSize = 14f
                        setTextColor(
                            AppUtils.createColorStateListFromResources(
                                context, R.color.color_DarkGray,
                                R.color.color_LightDarkGray,
                                android.R.attr.state_checked
                            )
                        )
                        background = ContextCompat.getDrawable(context, R.drawable.pic_type_button_selector)

                        setButtonDrawable(ContextCompat.getDrawable(context, R.color.transparent))

                        // queryParams here is the holder field, because the local map is out of
                        // scope. The initial check therefore follows the previous selection;
                        // before any selection the field is null and no button starts checked.
                        isChecked = queryParams?.get("GroupIndexID") == d?.index.toString()

                        this.setOnClickListener {
                            onPicTypeClicked(d, it)
                        }


                    }




                    picTypeGroup.visibility = View.VISIBLE
                    // The listener is detached and reattached for each group. Only the button row
                    // grows per group.
                    picTypeGroup.setOnCheckedChangeListener(null)
                    val listener = object : RadioGroup.OnCheckedChangeListener {
                        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                            onPicTypeChecked(group!!, checkedId)
                        }
                    }

                    picTypeGroup.setOnCheckedChangeListener(listener)
                    picCatLayout.addView(radioButton)


                }


            }
            // The pager text and count layout are set only when there is more than one picture;
            // they are not hidden otherwise.
            if (pictures.size > 1) {
                pageText.text = "1/${pictures.size}"  // Set initial page text
                picCountLayout.visibility = View.VISIBLE  // Make the layout visible

            }

            // An existing carousel is kept unless needsRebind is set. It keeps its old listeners
            // and the items from its last setData call.
            if (carousel != null && !needsRebind) {
                return
            }
            // Reset before building, so a single request causes a single rebuild.
            needsRebind = false
            imageContainer.removeAllViews()  // Clear the container
            carousel = CarouselView(view.context, null).apply {
                setLifecycle(controller.lifecycle)
                showTopShadow = false
                showBottomShadow = false
                setShowCaption(false)
                setShowIndicator(false)
                imageScaleType = ImageView.ScaleType.CENTER_CROP
                carouselBackground = ContextCompat.getDrawable(context, R.drawable.image_loading_photo)
                imagePlaceholder = ContextCompat.getDrawable(context, R.drawable.image_loading_photo)
                showNavigationButtons = false
                carouselGravity = CarouselGravity.CENTER
                carouselType = CarouselType.BLOCK
                scaleOnScroll = false
                scalingFactor = 0.15f
                autoWidthFixing = false
                autoPlay = false
                autoPlayDelay = 3000
                // Always infinite, unlike the other holder's carousel, which is infinite only with
                // two or more slides.
                infiniteCarousel = true
                setCurrentPosition(2)

            }

            // Every state change hides both badges. When the scroll settles (state 0), the headers
            // of the slide check the matching buttons, and the description, gradient and badge are
            // updated from imgs. Exceptions are only logged.
            carousel?.onScrollListener = object : CarouselOnScrollListener {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int,
                    position: Int,
                    carouselItem: CarouselItem?
                ) {
                    Log.i(TAG, "newState:" + newState)
                    Log.i(TAG, "newState position:" + position)

                    playButton.visibility = GONE
                    vrIcon.visibility = GONE
                    if (newState == 0) {
                        try {
                            val b = imgs[position]
                            // The field is replaced with a copy of the settled item's headers.
                            queryParams = carouselItem?.headers?.toMutableMap()

                            carouselItem?.headers?.get("GroupIndexID")?.let { AppUtils.stringToIntOrNull(it) }
                                ?.let {
                                    picTypeGroup.check(it)
                                }

                            carouselItem?.headers?.get("CatIndexID")?.let { AppUtils.stringToIntOrNull(it) }?.let {
                                picSubTypeGroup.check(it)
                            }
                            // AppUtils.emptyToInvisibleVisibility derives the visibility from the
                            // description text, with a missing description counted as "".
                            gradientLayout.visibility =
                                AppUtils.emptyToInvisibleVisibility(b?.thumbnail?.desc ?: "")

                            descText.text = b?.thumbnail?.desc ?: ""

                            // Floor plans and plain pictures return without any badge; the
                            // description has already been set above.
                            if (b?.isFloorPlan == true) {
                                Log.i("PropertyDetailVC", "picDetail: isFloorPlan")
                                return
                            } else if (b?.isMP4 == true) {
                                Log.i("PropertyDetailVC", "picDetail: isMP4")
                                playButton.visibility = VISIBLE
                            } else if (b?.isPdf == true) {
                                Log.i("PropertyDetailVC", "picDetail: isPdf")
                                vrIcon.visibility = View.VISIBLE
                                vrIcon.setImageResource(R.drawable.pdf2)
                            } else if (b?.isVr == true) {
                                Log.i("PropertyDetailVC", "picDetail: isVr")
                                vrIcon.visibility = View.VISIBLE
                                vrIcon.setImageResource(R.drawable.vr)
                            } else {
                                if (b?.youtubeVideo == null) {
                                    Log.i("PropertyDetailVC", "picDetail: PIC")
                                    return
                                } else {
                                    Log.i("PropertyDetailVC", "picDetail: youtubeVideo")

                                    playButton.visibility = VISIBLE
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("PropertyDetailVC", "error:" + e.message.toString())
                        }


                    }
                }

                // Runs once per new position. It updates queryParams, the badge chosen by
                // resolvePicType, the description and the pager. For example, position 2 of 6
                // shows "3/6". pictures[position] is not inside a try.
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                    position: Int,
                    carouselItem: CarouselItem?
                ) {

                    if (selectedId != position) {

                        val item = pictures[position]
                        queryParams = item.headers?.toMutableMap()

                        playButton.visibility = GONE
                        vrIcon.visibility = GONE

                        // This local picItem shadows the holder's picItem field.
                        val picItem = imgs[position]

                        if (picItem != null) {
                            val type = resolvePicType(picItem).first

                            when (type) {
                                PICTYPE.FLOORPLAN -> {
                                }

                                PICTYPE.MP4 -> {
                                    playButton.visibility = VISIBLE
                                }

                                PICTYPE.YOUTUBE -> {
                                    playButton.visibility = VISIBLE
                                }

                                PICTYPE.PDF -> {
                                    vrIcon.visibility = VISIBLE
                                    vrIcon.setImageResource(R.drawable.pdf2)
                                }

                                PICTYPE.VR -> {
                                    vrIcon.visibility = VISIBLE
                                    vrIcon.setImageResource(R.drawable.vr)
                                }

                                else -> {}
                            }

                            gradientLayout.visibility =
                                AppUtils.emptyToInvisibleVisibility(picItem?.thumbnail?.desc ?: "")




                            descText.text = picItem?.thumbnail?.desc ?: ""

                        }

                        Log.i(
                            "SyroLioDetailVC",
                            "CarouselOnScrollListlistOne:" + position + " listOne size:" + pictures.size
                        )
                        selectedId = position

                        pageText.text = "${position + 1}/${pictures.size}"
                    }

                }
            }

            // Picks a viewer in the same order as resolvePicType: floor plans and plain pictures
            // open the full-screen slider, MP4 opens the video player, PDF the PDF viewer, VR a
            // web view and YouTube the player. If no fragment results, for example because a link
            // is null, nothing opens.
            carousel?.carouselListener = object : CarouselListener {
                override fun onLongClick(position: Int, carouselItem: CarouselItem) {

                }

                override fun onClick(position: Int, carouselItem: CarouselItem) {
                    try {
                        val fragment: Fragment?

                        var tag: String = ""

                        val b = imgs.get(position)

                        Log.i("PropertyDetailVC", "picDetail: $b")

                        if (b?.isFloorPlan == true) {
                            Log.i("PropertyDetailVC", "picDetail: isFloorPlan")


                            val imageUrls = mutableListOf<String>()
                            val imageCaptions = mutableListOf<String>()
                            val types = arrayListOf<String>()
                            val youtubeIds = arrayListOf<String>()
                            // mutableMapOf keeps insertion order, so these lists follow flattening
                            // order rather than key order. seleted is an index into them.
                            imgs.forEach { (_, u) ->
                                imageUrls.add(u.main?.url ?: "")
                                imageCaptions.add(u.main?.desc ?: "")
                                types.add(resolvePicType(u).first.name)
                                youtubeIds.add(resolvePicType(u).second)
                            }




                            // Floor plans open with an empty title; plain pictures use "Simple
                            // Image". Both pass the carousel and the payload to the slider.
                            val viewController = ImageSliderFragment.newInstance(
                                imagesList = ArrayList(imageUrls),
                                captionList = ArrayList(imageCaptions),
                                autoSlider = false,
                                typeList = types,
                                youtubeIdList = youtubeIds,
                                seleted = position,
                                title = "",
                                hidePosition = true,
                                myLifeCycleOwner = controller,
                                myImage = carousel,
                                sliderPictures = picItem
                            )

                            viewController.delegate = this@SliderPicturesViewHolder

                            fragment = viewController
                            tag = "PropertyDetailVC"

                        } else {
                            if (b?.isMP4 == true) {
                                Log.i("PropertyDetailVC", "picDetail: isMP4")
                                playButton.visibility = View.VISIBLE

                                // Starts from the window and playback position saved through
                                // didFullscreen, or 0 when none was saved.
                                val viewController = b?.mp4LinkUrl?.let { url ->
                                    VideoFragment.factory.newInstance(
                                        url = url,
                                        currentWindow = fullscreenWindow ?: 0,
                                        playbackPosition = playbackPosition ?: 0L
                                    )
                                }

                                viewController?.setDelegate(this@SliderPicturesViewHolder)

                                fragment = viewController
                                tag = viewController?.logTag ?: ""
                            } else {
                                if (b?.isPdf == true) {
                                    Log.i("PropertyDetailVC", "picDetail: isPdf")
                                    val viewController = b?.pdfLinkUrl?.let { url ->
                                        PdfViewFragment.newInstance(
                                            localFile = url,
                                            caption = "PDF",
                                            toolBarTitle = "PDF"
                                        )
                                    }
                                    fragment = viewController
                                    tag = viewController?.logTag ?: ""
                                } else {
                                    if (b?.isVr == true) {
                                        Log.i("PropertyDetailVC", "picDetail: isVr")
                                        vrIcon.visibility = View.VISIBLE

                                        // The web view receives the payload's detailVrReminder, or
                                        // "" when it is missing.
                                        val viewController = b?.vrLinkUrl?.let { url ->
                                            WebViewFragment.create(
                                                url,
                                                "VR",
                                                picItem?.detailVrReminder ?: "",
                                            )
                                        }
                                        fragment = viewController
                                        tag = viewController?.logTag ?: ""
                                    } else {
                                        if (b?.youtubeVideo == null) {
                                            Log.i("PropertyDetailVC", "picDetail: PIC")
                                            val imageUrls = mutableListOf<String>()
                                            val imageCaptions = mutableListOf<String>()
                                            val types = arrayListOf<String>()
                                            val youtubeIds = arrayListOf<String>()
                                            imgs.forEach { (_, u) ->
                                                imageUrls.add(u.main?.url ?: "")
                                                imageCaptions.add(u.main?.desc ?: "")
                                                types.add(resolvePicType(u).first.name)
                                                youtubeIds.add(resolvePicType(u).second)
                                            }


                                            val viewController = ImageSliderFragment.newInstance(
                                                imagesList = ArrayList(imageUrls),
                                                captionList = ArrayList(imageCaptions),
                                                autoSlider = false,
                                                typeList = types,
                                                youtubeIdList = youtubeIds,
                                                seleted = position,
                                                title = "Simple Image",
                                                hidePosition = true,
                                                myLifeCycleOwner = controller,
                                                myImage = carousel,
                                                sliderPictures = picItem
                                            )


                                            viewController.delegate = this@SliderPicturesViewHolder

                                            fragment = viewController
                                            tag = "PropertyDetailVC"


                                        } else {
                                            Log.i("PropertyDetailVC", "picDetail: youtubeVideo")
                                            playButton.visibility = VISIBLE
                                            val youtub = b?.youtubeVideo?.youtubeId?.let { youtubeId ->
                                                YouTubeViewFragment.newInstance(
                                                    youtubeId = youtubeId,
                                                    isLandscape = false,
                                                    autoPlay = true,
                                                    currentSecond = videoPosition,
                                                    isYoutubeShort = b?.youtubeVideo?.isYoutubeShort == 1
                                                )
                                            }
                                            tag = youtub?.logTag ?: ""
                                            youtub?.delegate = this@SliderPicturesViewHolder
                                            fragment = youtub
                                        }

                                    }

                                }
                            }
                        }



                        // Opened in simple_fragment_container through the controller's
                        // childFragmentManager, whereas the other holder uses
                        // parentFragmentManager.
                        if (fragment != null) {
                            AppUtils.showFragment(
                                R.id.simple_fragment_container,
                                fragment,
                                controller.childFragmentManager,
                                tag
                            )

                        }


                    } catch (e: Exception) {
                        Log.e("PropertyDetailVC", "error:" + e.message.toString())
                    }


                }

                override fun onBindViewHolder(
                    binding: ViewBinding,
                    item: CarouselItem,
                    position: Int,
                ) {

                }
            }


            // Passes the pictures field itself. A later bind clears and refills this same list
            // without calling setData again when the carousel is kept.
            carousel?.setData(pictures)  // Pass the data with captions
            this@SimpleDetailAdapter.carousel = carousel
            imageContainer.addView(carousel)  // Add the carousel to the container


        }

    }


}
