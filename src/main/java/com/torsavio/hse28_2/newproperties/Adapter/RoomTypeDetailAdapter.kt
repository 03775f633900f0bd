/*
 * Feeds a RecyclerView on the room type detail screen from a list of (view type, payload) pairs.
 * The view type is an ordinal of RoomTypeDetailViewController.TAG, and onBindViewHolder casts each
 * payload to the type its holder expects. Two holders show media in a CarouselView, one of them
 * with group and category radio buttons. A description holder lists units filtered by sale-status
 * checkboxes and opens a payment scheme and bonus bottom sheet. Adapter-level state
 * (carouselCount, expanded, currentCarousel, detailName, schemeBonusText) is shared by all
 * holders, and setItems resets the counters before each new data set is shown.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BulletSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.Media
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.checkOnly
import com.torsavio.hse28_2.basic.model.containsLetters
import com.torsavio.hse28_2.basic.model.createCheckableBackground
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.createCornerStrokeDrawable
import com.torsavio.hse28_2.basic.model.createRoundedStrokeDrawable
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.iconDrawableRes
import com.torsavio.hse28_2.basic.model.setRadioButtonIcon
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.showLoading
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.basic.model.wrapInParentheses
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeDetailViewController
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView
import app.listing3.UnitCounter
import app.listing3.DealDataRoomType
import app.listing3.RoomUnit
import app.listing3.Unit2
import app.floorplan.model.FloorPlan2
import hk.com.squarefoot.app.R
import app.listing.LayoutListing
import image.PaymentBonusScheme
import app.model3.Bonus
import app.model3.BonusExclusionsItem
import app.model3.BonusExclusionsList
import app.model3.BonusItem
import app.model3.DetailPriceUnit
import app.model3.PriceLists
import app.model3.SchemeItem
import prefs.AppPreferences
import agent.DealData
import agent.PriceListValue
import app.recyclerview.attachDirectionLock
import app.picture.PicDetail2
import app.picture.SliderPictures
import com.torsavio.hse28_2.basic.model.MediaInfo
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

/**
 * viewController supplies the lifecycle that each carousel registers with, the loading and dialog
 * helpers, and the child fragment manager used to show unit HTML.
 */
class RoomTypeDetailAdapter(val viewController: RoomTypeDetailViewController) : RecyclerView.Adapter<RoomTypeDetailAdapter.BaseDetailHolder<*>>() {
    /**
     * Tag used by the Log.i calls in the inner holders.
     */
    val logTag = "RoomTypeDetailAdapter"

    private var firstLoad = true
    private var views: MutableList<View> = mutableListOf()

    //region base
    override fun getItemCount() = items.size

    /**
     * Read once, when the adapter is built, by comparing the stored "appLang" preference with the
     * English code. A missing preference falls back to APP_LANG.Unknow and so counts as not
     * English. The value only changes the checkbox padding in createStatusCheckBox, and a language
     * switch made after construction is not picked up.
     */
    private val englishMode = AppPreferences.getString(
        "appLang",
        APP_LANG.Unknow.app_lang
    ) == APP_LANG.English.app_lang

    private var bindCount = 0

    /**
     * The first element of each pair is the TAG ordinal that onCreateViewHolder switches on.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return items[position].first
    }

    /**
     * Each payload is cast to the type its holder needs, so a pair whose tag and payload do not
     * match throws ClassCastException here. Any holder type not listed throws
     * IllegalArgumentException.
     */
    override fun onBindViewHolder(holder: BaseDetailHolder<*>, position: Int) {
        val item = items[position].second
        when (holder) {
            is PictureSliderViewHolder -> {
                // Generic casts are unchecked at runtime: only the Pair itself is verified here,
                // and wrong element types fail later, when bindPictures reads them.
                holder.bindPictures(item as Pair<MutableList<MediaInfo>, MutableMap<String, Int>>)
            }
            is SliderPictureCatsViewHolder -> holder.bindSliderPictures(item as SliderPictures)
            is RoomTypeDescViewHolder -> holder.bindDesc(item as MutableMap<String, Any>)
            is DividerViewHolder -> holder.bind(item as String)
            is PlaceholderViewHolder -> holder.bind(item as String)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Maps each of four TAG ordinals (PictureSlider, SliderPictureCats, Desc, Separate) to a
     * layout and a holder. Any other first value in items throws IllegalArgumentException, so
     * setItems must only receive these four ordinals.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDetailHolder<*> {
        val context = parent.context
        return when (viewType) {
            RoomTypeDetailViewController.TAG.PictureSlider.ordinal -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.picture_slider, parent, false)
                PictureSliderViewHolder(view)
            }
            RoomTypeDetailViewController.TAG.SliderPictureCats.ordinal -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.picture_slider_group, parent, false)
                SliderPictureCatsViewHolder(view)
            }
            RoomTypeDetailViewController.TAG.Desc.ordinal -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.room_type_detail_desc, parent, false)
                RoomTypeDescViewHolder(view)
            }
            RoomTypeDetailViewController.TAG.Separate.ordinal -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.detail_divide, parent, false)
                DividerViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }
    //endregion


    //region data

    private var items: MutableList<Pair<Int, Any>> = mutableListOf()
    /**
     * Holds the last carousel built by either slider holder; each rebuild overwrites it.
     */
    private var currentCarousel: CarouselView? = null
    /**
     * Set by RoomTypeDescViewHolder.bindDesc only when the payment and bonus button is shown;
     * until then it stays null.
     */
    private var paymentDiscountText: TextView? = null
    /**
     * setDiscountText writes through this reference, so it has no effect until a description row
     * with the bonus button has been bound.
     */
    private var schemeBonusText: TextView? = null
    /**
     * Receives didSelectedPaymentNDiscount when the user confirms the payment scheme and bonus
     * sheet.
     */
    var delegate: RoomTypeDetailAdapterDelegate? = null

    /**
     * Resets bindCount and carouselCount so the picture slider may rebuild its carousel for the
     * new data. It then swaps in the caller's list and asks for a full rebind.
     */
    fun setItems(newData: MutableList<Pair<Int, Any>>) {
        bindCount = 0
        carouselCount = 0
        items.clear()
        items = newData
        notifyDataSetChanged()
    }

    /**
     * Replaces the scheme and bonus title text of the bound description row; a null reference
     * makes the call a no-op.
     */
    fun setDiscountText(discount: SpannableString) {
        schemeBonusText?.text = discount
        Log.d("", "")
    }


    /**
     * Used as the WebView title in didUnitInfoByUnitId and as the prefix of the "pdfTitle"
     * preference saved on a unit row click.
     */
    var detailName: String? = null
    var detailSubName: String? = null
    /**
     * When true, the next bindSliderPictures rebuilds its carousel even though one exists, and
     * then clears the flag.
     */
    var expanded: Boolean = false


    fun setDetailNames(detailName: String, detailSubName: String) {
        this.detailName = detailName
        this.detailSubName = detailSubName
    }

    enum class Information(val tag: String) {
        PhoneNo("newprop_enquiry_phone"),
        Fax("newprop_fax"),
        Website("newprop_website"),
        sales_arrangement("newprop_sales_agreement")
    }

    @Suppress("EnumEntryName")
    enum class SALE_STATUS {
        for_sale, not_launch, all_sold
    }

    /**
     * Common base for every holder here, so onCreateViewHolder and onBindViewHolder share one
     * return type. The view is asserted non-null before it reaches RecyclerView.ViewHolder, so a
     * null view throws at construction.
     */
    abstract class BaseDetailHolder<T>(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    //region placeholder
    inner class PlaceholderViewHolder protected constructor() : BaseDetailHolder<String>(null) {
        fun bind(item: String) {
        }
    }
    //endregion

    //region Divider
    inner class DividerViewHolder(view: View) : BaseDetailHolder<Any>(view) {

        private val rootView: View = view

        fun bind(item: Any) {
        }
    }
    //endregion

    //region picture
    private var carouselCount = 0

    /**
     * Shows a flat MediaInfo list in a carousel, with two counters read from the count map under
     * the keys "FLOOR_PLAN" and "FLOOR_PLAN_FULLVIEW". The delegate methods let other controllers
     * move the carousel and report a YouTube play position back.
     */
    inner class PictureSliderViewHolder(view: View) : BaseDetailHolder<Pair<List<MediaInfo>, Map<String, Int>>>(view), ImgeSliderViewControllerDelegate, YouTubeViewControllerDelegate {
        val rootView: View = view

        private val carouselContainer: FrameLayout = view.findViewById(R.id.fl_imgCrl)
        private val picCountLayout: LinearLayout = view.findViewById(R.id.ll_pic_count)
        private val nothingLayout: FrameLayout = view.findViewById(R.id.fl_nothing)
        val picPageText: TextView = view.findViewById(R.id.tv_pic_page)
        val picCountText: TextView = view.findViewById(R.id.tv_pic_count)
        val youtubeCountText: TextView = view.findViewById(R.id.tv_youtube_count)
        val playButton: ImageButton = view.findViewById(R.id.img_preview_play)

        /**
         * Built in bindPictures; once carouselCount reaches 2, later binds keep this instance
         * instead of rebuilding it.
         */
        var carousel: CarouselView? = null
        var currentIndex: Int? = null

        //region controller Delegate
        override fun didSelectPic(select: Int) {
            // Moves the carousel to the given index; before the first build, carousel is null and
            // nothing happens.
            carousel?.setCurrentPosition(select)
        }

        override fun didYouTubeView(currentSecond: Float) {
            // Stores the reported play position in youTubeSecond, declared just below.
            youTubeSecond = currentSecond
        }
        //endregion

        var youTubeSecond = 0f
        /**
         * Reset at the start of each bind so that only the first counter to qualify in that bind
         * gets the highlight colour.
         */
        private var floorPlanShown = false
        /**
         * Stays null until the counter logic or other code sets it. Once set, and while floor
         * plans exist, binds take the first styling branch and highlight the counter for this type
         * instead of re-deriving counts.
         */
        var mediaType: Media.TYPE? = null

        /**
         * Styles and wires the counters first. It then builds carousel items and either stops
         * early, keeping the existing carousel, or replaces the carousel container's content with
         * a fresh CarouselView.
         */
        fun bindPictures(item: Pair<List<MediaInfo>, Map<String, Int>>) {
            val context = rootView.context

            val sliderPosColor = R.color.color_slider_pos
            val buildingIcon = R.drawable.building
            val floorPlanIcon = R.drawable.floor_plan
            val colorWhite = R.color.color_white
            val pictures = item.first
            // Maps a media type name to how many items of that type the list holds.
            val count = item.second
            floorPlanShown = false
            // Giving the empty-state layout a click listener makes it clickable, so taps on it are
            // consumed there and only logged.
            nothingLayout.setOnClickListener {
                Log.i(logTag, "flNothing")
            }
            // One throttled listener serves both counters. The floor plan counter jumps to index
            // 0. The full-view counter jumps to the index equal to the floor plan count, which is
            // the first item after the floor plans when they come first; for example, FLOOR_PLAN =
            // 3 jumps to index 3.
            val listener = object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    when (v.id) {
                        R.id.tv_pic_count -> {
                            carousel?.setCurrentPosition(0)
                        }

                        R.id.tv_youtube_count -> {
                            carousel?.setCurrentPosition(count["FLOOR_PLAN"] ?: 0)
                        }
                    }
                }
            }


            // The counter strip is made visible only when there is at least one picture.
            if (pictures.isNotEmpty()) picCountLayout.visibility = View.VISIBLE

            // True only when the key is present and its value is above zero. A missing key, 0 or a
            // negative count all give false.
            val hasFloorPlan = count["FLOOR_PLAN"]?.let { it > 0 } == true

            if (pictures.isNotEmpty()) {
                picPageText.visibility = View.VISIBLE
                // The page text is shown at 17dip whenever there are pictures, and hidden
                // otherwise.
                picPageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            } else {
                picPageText.visibility = View.GONE
            }


            when {
                // The type is already known: both counters are reset to white text, then the one
                // matching mediaType is restyled with the slider position colour. Their text,
                // visibility and click listeners stay as an earlier bind left them.
                mediaType != null && hasFloorPlan -> {
                    picCountText.applyTextViewStyleDefaults(context, colorWhite, colorWhite, floorPlanIcon, 17, 1)
                    youtubeCountText.applyTextViewStyleDefaults(context, colorWhite, colorWhite, buildingIcon, 17, 1)
                    when (mediaType) {
                        Media.TYPE.FLOOR_PLAN_FULLVIEW -> {
                            youtubeCountText.applyTextViewStyleDefaults(context, sliderPosColor, colorWhite, buildingIcon, 17, 1)
                        }

                        Media.TYPE.FLOOR_PLAN -> {
                            picCountText.applyTextViewStyleDefaults(context, sliderPosColor, colorWhite, floorPlanIcon, 17, 1)
                        }

                        else -> {}
                    }
                }
                else -> {
                    // First-time path, or no floor plans. For example, with FLOOR_PLAN = 3 and
                    // FLOOR_PLAN_FULLVIEW = 5, the first counter shows "3" highlighted and sets
                    // mediaType to FLOOR_PLAN, while the second shows "5" in white. With
                    // FLOOR_PLAN = 0, both counters are hidden.
                    val count1 = count["FLOOR_PLAN"]
                    if (count1 != null) {
                        picCountText.text = count1.toString()


                        // Without floor plans the first counter is hidden even when its key is
                        // present.
                        if (hasFloorPlan) {
                            picCountText.applyTextViewStyleDefaults(context, colorWhite, colorWhite, floorPlanIcon, 17, 1)
                            if (count1 > 0) {
                                if (!floorPlanShown) {
                                    picCountText.applyTextViewStyleDefaults(context, sliderPosColor, colorWhite, floorPlanIcon, 17, 1)
                                    floorPlanShown = true
                                    mediaType = Media.TYPE.FLOOR_PLAN
                                }
                                picCountText.visibility = View.VISIBLE
                                picCountText.setOnClickListener(listener)
                            } else {
                                picCountText.visibility = View.GONE
                            }
                        } else {
                            picCountText.visibility = View.GONE
                        }
                    }
                    // The full-view counter is also tied to hasFloorPlan. It takes the highlight
                    // only if the floor plan counter did not already take it in this bind.
                    val count2 = count["FLOOR_PLAN_FULLVIEW"]
                    if (count2 != null) {
                        youtubeCountText.text = count2.toString()
                        if (hasFloorPlan) {
                            youtubeCountText.applyTextViewStyleDefaults(context, colorWhite, colorWhite, buildingIcon, 17, 1)
                            if (count2 > 0) {
                                if (!floorPlanShown) {
                                    youtubeCountText.applyTextViewStyleDefaults(context, sliderPosColor, colorWhite, buildingIcon, 17, 1)
                                    floorPlanShown = true
                                    mediaType = Media.TYPE.FLOOR_PLAN_FULLVIEW
                                }
                                youtubeCountText.visibility = View.VISIBLE
                                youtubeCountText.setOnClickListener(listener)
                            } else {
                                youtubeCountText.visibility = View.GONE
                            }
                        } else {
                            youtubeCountText.visibility = View.GONE
                        }
                    }
                }
            }

            // Carousel items are rebuilt on every bind, in the same order as pictures, so carousel
            // index i refers to pictures[i].
            val carouselItemList = mutableListOf<CarouselItem>()
            for (m in pictures) {
                carouselItemList.add(CarouselItem(m.url, m.caption))
            }

            // Rebuild the carousel at most twice per data set
            if (carousel != null && carouselCount >= 2) return

            // carouselCount lives on the adapter, so it counts builds across all picture slider
            // holders until setItems resets it. Example: the first two binds build (count 1, then
            // 2) and the third returns early. A holder whose carousel is still null builds
            // regardless of the count.
            carouselCount++
            carouselContainer.removeAllViews()

            // A fresh CarouselView replaces the old one each time and is tied to the controller's
            // lifecycle through registerLifecycle.
            val carouselView = CarouselView(context, null)
            carouselView.registerLifecycle(viewController.lifecycle)
            carouselView.setShowTopShadow(false)
            carouselView.setShowBottomShadow(false)
            carouselView.setShowCaption(false)
            carouselView.setShowIndicator(false)
            carouselView.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
            carouselView.setCarouselBackground(ColorDrawable(Color.parseColor("#FFFFFF")))
            carouselView.setImagePlaceholder(rootView.context.getDrawable(R.drawable.image_loading_photo))
            carouselView.setShowNavigationButtons(false)
            carouselView.setCarouselGravity(CarouselGravity.CENTER)
            carouselView.setCarouselType(CarouselType.BLOCK)
            carouselView.setScaleOnScroll(false)
            carouselView.setScalingFactor(.15f)
            carouselView.setAutoWidthFixing(false)
            carouselView.setAutoPlay(false)
            carouselView.setAutoPlayDelay(3000)
            // Infinite scrolling is enabled only when there are two or more items.
            carouselView.setInfiniteCarousel(carouselItemList.size > 1)
            carouselView.setCurrentPosition(2)

            // Both listeners receive this adapter, this holder and the same pictures list, so the
            // positions they report index into that list.
            carouselView.setOnScrollListener(CarouselScrollListener(this@RoomTypeDetailAdapter, pictures, this@PictureSliderViewHolder, carouselItemList))
            carouselView.setCarouselListener(CarouselActionListener(this@RoomTypeDetailAdapter, pictures, this@PictureSliderViewHolder))

            carouselView.setData(carouselItemList)
            // Stored on the holder for didSelectPic and the counter clicks, and on the adapter as
            // the most recently built carousel.
            carousel = carouselView
            currentCarousel = carouselView

            carouselContainer.addView(carousel)
        }
    }
    //endregion

    //region slider cat
    inner class SliderPictureCatsViewHolder(view: View) : BaseDetailHolder<SliderPictures>(
        view
    ),
        ImgeSliderViewControllerDelegate,
        YouTubeViewControllerDelegate,
        VideoViewControllerDelegate,
        PictureGalleryViewControllerDelegate
    {
        // Flattens SliderPictures groups and categories into one carousel and mirrors the current
        // picture's group and category in two rows of radio buttons. The buttons sit in
        // FlexboxLayouts. picTypeGroup and picSubTypeGroup are driven only through check() calls,
        // which record the checked id and fire their change listeners.
        private val rootView: View = view

        private val carouselContainer: FrameLayout = view.findViewById(R.id.fl_imgCrl)
        private val picCountLayout: LinearLayout = view.findViewById(R.id.ll_pic_count)

        private val picGalleryText: IconicsTextView = view.findViewById(R.id.tv_pic_gallery)
        private val picGalleryLayout: FrameLayout = view.findViewById(R.id.fl_pic_gallery)
        val picPageText: TextView = view.findViewById(R.id.tv_pic_page)
        val playButton: ImageButton = view.findViewById(R.id.img_preview_play)
        val vrImage: ImageView = view.findViewById(R.id.img_vr)
        private val picCatLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat)
        private val picSubCatLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat_sub)
        val picTypeGroup: RadioGroup = view.findViewById(R.id.rg_pic_type)
        val picSubTypeGroup: RadioGroup = view.findViewById(R.id.rg_pic_sub_type)

        val picDescText: TextView = view.findViewById(R.id.tv_pic_desc)

        val gradientLayout: FrameLayout = view.findViewById(R.id.fl_shape_gradient)


        //region controller Delegate
        override fun didSelectPic(select: Int) {
            // Reads the tags map stored as the carousel item's headers and copies it into a
            // mutable map so that onPicTypeChanged can edit it. An index outside pictureItems
            // throws. Non-numeric ids are skipped by the early return@let.
            val description = pictureItems[select].headers?.toMutableMap()
            currentPicTags = description
            // Checking a new group id fires picTypeGroup's listener, which runs onPicTypeChanged
            // and rebuilds the category row for that group.
            description?.get("GroupIndexID")?.let { text -> picTypeGroup.check(text.stringToIntOrNull() ?: return@let) }
            currentPicTags?.get("CatIndexID")?.let { text -> picSubTypeGroup.check(text.stringToIntOrNull() ?: return@let) }
        }

        override fun didYouTubeView(currentSecond: Float) {
            youTubeSecond = currentSecond
        }

        override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
            // Keeps the fullscreen player's window and position for when playback returns to the
            // slider.
            fullscreenWindow = currentWindow
            this.playbackPosition = playbackPosition
        }

        override fun didClickFav() {
        }

        override fun isCounted(action: PropertyDetailActionDataModel.ACTION?, counted: Boolean) {

        }
        //endregion


        var selectedPicIndex: Int? = null
        // A copy of the current picture's tags. It is null until the first didSelectPic, and until
        // then onPicTypeChanged only clears the category row.
        var currentPicTags: MutableMap<String, String>? = null
        var youTubeSecond = 0f
        var playbackPosition: Long? = null
        var fullscreenWindow: Int? = null

        var carousel: CarouselView? = null
        var sliderPictures: SliderPictures? = null

        private var textByIndexMap = mutableMapOf<Int, TextView>()

        // Rebuilds the category buttons for the checked group. Buttons are shown only when the
        // group has more than one category, and only for categories with showShortCutBtn set.
        // Example: with the tags on group 1, a check of group 2 rewrites the tags to GroupIndexID
        // "2" and CatIndexID "1", then builds group 2's buttons with category 1 checked.
        private fun onPicTypeChanged(radioGroup: RadioGroup, i: Int) {
            // A new group was picked: remember it and fall back to its first category
            val selectedGroupId = currentPicTags?.get("GroupIndexID")?.stringToIntOrNull()
            // The tags are reset only when the group really changed, so re-checking the same group
            // keeps the current category.
            if (selectedGroupId == null || selectedGroupId != radioGroup.checkedRadioButtonId) {
                currentPicTags?.put("GroupIndexID", radioGroup.checkedRadioButtonId.toString())
                currentPicTags?.put("CatIndexID", "1")
            }
            picSubCatLayout.removeAllViews()
            currentPicTags?.let { tags ->
                val groupIndexId = tags["GroupIndexID"]
                val catIndexId = tags["CatIndexID"]
                // The group is matched by comparing its index, as text, with the GroupIndexID
                // string.
                val cats = sliderPictures?.sliderPictureCatGroups
                    ?.find { it?.index?.toString() == groupIndexId }
                    ?.sliderPictureCats
                if ((cats?.size ?: 0) > 1) {
                    picSubCatLayout.visibility = View.VISIBLE
                    picSubTypeGroup.visibility = View.VISIBLE
                    picSubTypeGroup.setOnCheckedChangeListener(null)
                    cats?.forEach { cat ->
                        if (cat != null && cat.showShortCutBtn) {
                            // The category index becomes the button id, falling back to a
                            // generated id when the index is null. This lets
                            // picSubTypeGroup.check(CatIndexID) in didSelectPic use the same
                            // number.
                            var id = View.generateViewId()
                            val button = RadioButton(rootView.context)
                            cat.index?.let { id = it }
                            button.id = id
                            // On API levels above 32, titles without letters get zero top padding
                            // and a 2sp bottom; all other titles get 3dp top and bottom.
                            if (cat.title?.containsLetters() != true && Build.VERSION.SDK_INT > 32) {
                                button.setPadding(7f.dpToPx(button.context), 0f.dpToPx(button.context), 7f.dpToPx(button.context), 2f.spToPx(button.context))
                            } else {
                                button.setPadding(7f.dpToPx(button.context), 3f.dpToPx(button.context), 7f.dpToPx(button.context), 3f.dpToPx(button.context))
                            }
                            button.gravity = Gravity.CENTER
                            button.includeFontPadding = false
                            button.text = cat.title
                            button.textSize = 14f
                            button.setTextColor(button.context.createColorStateListFromResources(R.color.color_white, R.color.color_LightDarkGray, android.R.attr.state_checked))
                            button.background = AppCompatResources.getDrawable(button.context, R.drawable.pic_sub_type_button_selector)
                            // A transparent button drawable hides the radio circle, so only the
                            // text and the selector background show.
                            button.buttonDrawable = AppCompatResources.getDrawable(button.context, R.color.transparent)
                            // Pre-checks the button whose index matches the current CatIndexID
                            // tag.
                            if (catIndexId == cat.index.toString()) {
                                button.isChecked = true
                            }
                            // A click checks this id and jumps the carousel to the stored position
                            // of the category's first picture. A category with no pictures leaves
                            // the carousel where it is.
                            button.setOnClickListener { v ->
                                checkOnly(picSubCatLayout, v.id)
                                picSubTypeGroup.check(v.id)
                                if ((cat.pics?.size ?: 0) > 0) {
                                    cat.pics?.get(0)?.let { picDetail ->
                                        carousel?.jumpToPosition(picDetail.position ?: 0)
                                    }
                                }
                            }
                            // picSubTypeGroup's listener is replaced with an empty one, so its
                            // check() calls only record the id and start no further work.
                            picSubTypeGroup.setOnCheckedChangeListener(null)
                            picSubTypeGroup.setOnCheckedChangeListener { _, _ -> }
                            picSubCatLayout.addView(button)
                        }
                    }
                } else {
                    // Zero or one category hides the category radio group.
                    picSubTypeGroup.visibility = View.GONE
                }
            }
        }


        // Flattened in group, category and picture order; the list index is the carousel position.
        val pictureItems: MutableList<CarouselItem> = mutableListOf()

        // Precedence is floor plan, MP4, PDF, VR, then YouTube when a video object exists, and
        // otherwise a plain picture. Null flags count as false. A picture flagged both isMp4 and
        // isVr returns MP4 with mp4LinkUrl, or an empty string when that link is null.
        fun detectPictureType(picDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> {
            if (true == picDetail.isFloorPlan) return Property_Key.PICTYPE.FLOORPLAN to ""
            if (true == picDetail.isMp4) return Property_Key.PICTYPE.MP4 to picDetail.mp4LinkUrl.orEmpty()
            if (true == picDetail.isPdf) return Property_Key.PICTYPE.PDF to picDetail.pdfLinkUrl.orEmpty()
            if (true == picDetail.isVr) return Property_Key.PICTYPE.VR to picDetail.vrLinkUrl.orEmpty()
            if (picDetail.youtubeVideo == null) return Property_Key.PICTYPE.PIC to ""
            return Property_Key.PICTYPE.YOUTUBE to picDetail.youtubeVideo?.url.orEmpty()
        }

        // Clears and refills pictureItems, picDetailsByIndex and both button rows on every bind.
        // The carousel itself is rebuilt only when none exists yet or expanded is set.
        fun bindSliderPictures(item: SliderPictures) {
            sliderPictures = item
            textByIndexMap.clear()
            pictureItems.clear()
            // Keyed by each picture's own position field rather than its list index. Pictures with
            // a null position are left out, and a repeated position keeps the later picture.
            val picDetailsByIndex = mutableMapOf<Int, PicDetail2>()

            picCatLayout.removeAllViews()
            picSubCatLayout.removeAllViews()

            picCatLayout.visibility = View.VISIBLE

            item.sliderPictureCatGroups?.forEach { group ->
                group?.sliderPictureCats?.forEach { cat ->
                    cat?.pics?.forEach { picDetail ->
                        picDetail?.position?.let { picDetailsByIndex[it] = picDetail }
                        // The group and category index, with 0 when missing, are stored as text
                        // tags on each carousel item; didSelectPic reads them back.
                        val tags = mapOf(
                            "GroupIndexID" to (group?.index ?: 0).toString(),
                            "CatIndexID" to (cat?.index ?: 0).toString()
                        )
                        // A missing URL or description becomes an empty string, and a null picture
                        // still adds an item. Jumps use the data's position values, so they land
                        // on the intended item only when those values follow this same nested
                        // order.
                        pictureItems.add(CarouselItem(picDetail?.main?.url ?: "", picDetail?.main?.desc ?: "", tags))
                    }
                }

                // Group buttons are built only when the data asks for selection buttons and there
                // is more than one group, one button per group.
                if (sliderPictures?.isCatSelectionBtn == true) {
                    if ((item.sliderPictureCatGroups?.size ?: 0) > 1) {
                        var id = View.generateViewId()
                        val button = RadioButton(rootView.context)
                        group?.index?.let { id = it }
                        button.id = id
                        val hasName = group?.title?.containsLetters() == true
                        val hasIcon = group?.altName?.isNotEmpty() == true
                        // Top and bottom padding shrink only when the group has neither letters in
                        // its title nor an icon name, and only on API levels above 32.
                        if (!hasName && !hasIcon && Build.VERSION.SDK_INT > 32) {
                            button.setPadding(7f.dpToPx(button.context), 0f.dpToPx(button.context), 7f.dpToPx(button.context), 2f.spToPx(button.context))
                        } else {
                            button.setPadding(7f.dpToPx(button.context), 3f.dpToPx(button.context), 7f.dpToPx(button.context), 3f.dpToPx(button.context))
                        }
                        if (hasIcon) {
                            group?.altName?.iconDrawableRes()?.let { iconRes ->
                                button.setRadioButtonIcon(iconRes, 14, R.color.color_LightDarkGray, 1)
                            }
                        }
                        button.gravity = Gravity.CENTER
                        button.text = group?.title
                        button.includeFontPadding = false
                        button.textSize = 14f
                        button.setTextColor(button.context.createColorStateListFromResources(R.color.color_DarkGray, R.color.color_LightDarkGray, android.R.attr.state_checked))
                        button.background = AppCompatResources.getDrawable(button.context, R.drawable.pic_type_button_selector)
                        button.buttonDrawable = AppCompatResources.getDrawable(button.context, R.color.transparent)
                        // On the first bind currentPicTags is still null, so no group button
                        // starts checked.
                        button.isChecked = currentPicTags?.get("GroupIndexID") == group?.index.toString()
                        // A click checks the group id, which triggers onPicTypeChanged, and jumps
                        // to the first picture of the group's first category, or to index 0 when
                        // that picture or its position is missing.
                        button.setOnClickListener { v ->
                            checkOnly(picCatLayout, v.id)
                            picTypeGroup.check(v.id)
                            if ((group?.sliderPictureCats?.size ?: 0) > 0) {
                                carousel?.jumpToPosition(group?.sliderPictureCats?.get(0)?.pics?.firstOrNull()?.position ?: 0)
                            }
                        }
                        picTypeGroup.visibility = View.VISIBLE
                        picTypeGroup.setOnCheckedChangeListener(null)
                        // Attached again for every group; the listener left in place routes every
                        // group check to onPicTypeChanged.
                        picTypeGroup.setOnCheckedChangeListener { radioGroup, i -> onPicTypeChanged(radioGroup, i) }
                        picCatLayout.addView(button)
                    }
                }
            }

            // Once a carousel exists, binds only refresh the buttons unless expanded is set.
            // expanded is cleared just below, so setting it buys exactly one rebuild.
            if (carousel != null && !expanded) return

            // With 5 items the page text reads "1/5". With one or no item the page text is cleared
            // and the gallery button hidden.
            if (pictureItems.size > 1) {
                picPageText.setTextOrHide("1/" + pictureItems.size)
                picCountLayout.visibility = View.VISIBLE
            } else {
                picPageText.setTextOrHide("")
                picGalleryLayout.visibility = View.GONE
            }
            expanded = false
            carouselContainer.removeAllViews()

            val carouselView = CarouselView(rootView.context, null)
            carouselView.registerLifecycle(viewController.lifecycle)
            carouselView.setShowTopShadow(false)
            carouselView.setShowBottomShadow(false)
            carouselView.setShowCaption(false)
            carouselView.setShowIndicator(false)
            // Unlike the plain picture slider, this carousel crops to fill and uses the loading
            // image as its background.
            carouselView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            carouselView.setCarouselBackground(AppCompatResources.getDrawable(carouselView.context, R.drawable.image_loading_photo))
            carouselView.setImagePlaceholder(AppCompatResources.getDrawable(carouselView.context, R.drawable.image_loading_photo))
            carouselView.setShowNavigationButtons(false)
            carouselView.setCarouselGravity(CarouselGravity.CENTER)
            carouselView.setCarouselType(CarouselType.BLOCK)
            carouselView.setScaleOnScroll(false)
            carouselView.setScalingFactor(.15f)
            carouselView.setAutoWidthFixing(false)
            carouselView.setAutoPlay(false)
            carouselView.setAutoPlayDelay(3000)
            carouselView.setInfiniteCarousel(pictureItems.size > 1)
            carouselView.setCurrentPosition(2)
            // Both listeners get the position-keyed picture map, so what they report can be looked
            // up by the data's position values.
            carouselView.setOnScrollListener(RoomTypeDetailCarouselListener(this@RoomTypeDetailAdapter, this, picDetailsByIndex))
            carouselView.setCarouselListener(RoomTypeDetailCarouselListener2(picDetailsByIndex, this@RoomTypeDetailAdapter, this))
            carouselView.setData(pictureItems)
            carousel = carouselView
            currentCarousel = carouselView
            carouselContainer.addView(carousel)
        }

    }
    //endregion

    //region RoomTypeDescViewHolder
    inner class RoomTypeDescViewHolder(view: View) :
        BaseDetailHolder<Map<String, Any>>(view),
        NewPropertiesDetailActionDataModelDelegate {


        /**
         * Callbacks below come from actionDataModel, which bindDesc points at this holder. Those
         * with bodies are didGetpaymentBonusScheme, didUnitInfoByUnitId and didFailWithError.
         */
        override fun didIncrementCounter() {
        }

        override fun didUpdateDealData(dealDataRoomType: DealDataRoomType?) {
        }

        /**
         * Builds and shows a bottom sheet with a horizontal scheme picker, one description block
         * per scheme, independent bonus rows and exclusive bonus groups. Selections gather in
         * groupIds, and Confirm passes schemeId plus the chosen bonus ids to the adapter delegate.
         */
        override fun didGetpaymentBonusScheme(paymentBonusScheme: PaymentBonusScheme?) {
            Log.i(logTag, "paymentBonusScheme:" + paymentBonusScheme?.newpropertyId)
            // Only an empty schemeId is replaced by the first scheme's id; a null schemeId is left
            // as it is.
            if (schemeId?.isEmpty() == true && (paymentBonusScheme?.schemeLists?.items?.size ?: 0) > 0) {
                schemeId = paymentBonusScheme?.schemeLists?.items?.get(0)?.id
            }
            val screen = getScreenSize(rootView.context)

            // Sets the sheet height to screen height minus screen height / divide. Example on a
            // 2400px screen: with both bonuses and schemes, divide is 3 and the sheet is 2400 -
            // 800 = 1600px; without bonuses, it is 1200px.
            val divide = when {
                (paymentBonusScheme?.bonusLists?.items?.size ?: 0) == 0 -> 2
                (paymentBonusScheme?.schemeLists?.items?.size ?: 0) != 0 -> 3
                else -> 2
            }
            val screenHeight = screen.second - (screen.second / divide)
            // Inflated without a parent, so the layout params are set by hand just below.
            val bottomSheetView = inflater.inflate(R.layout.fragment_bottom_sheet_payment_method_discount, null)
            bottomSheetView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight)
            bottomSheetView.background = rootView.context.getDrawable(R.drawable.shape_sheet_dialog_bg)
            val sv = bottomSheetView.findViewById<NestedScrollView>(R.id.nsv_payment_method_discount)
            val llSchemeDesc = bottomSheetView.findViewById<LinearLayout>(R.id.ll_scheme_desc)

            val llBonusGroup = bottomSheetView.findViewById<LinearLayout>(R.id.ll_bonus_items)
            val llGroup = bottomSheetView.findViewById<LinearLayout>(R.id.ll_bonus_group_items)
            val llDiscount = bottomSheetView.findViewById<RelativeLayout>(R.id.rl_discount)
            val tvShowSchemeDetail = bottomSheetView.findViewById<TextView>(R.id.tv_show_scheme_detail)
            val tvShowBonusDetail = bottomSheetView.findViewById<TextView>(R.id.tv_show_bonus_detail)
            val tvConfirm = bottomSheetView.findViewById<TextView>(R.id.tv_confirm)
            val tvCancel = bottomSheetView.findViewById<TextView>(R.id.tv_cancel)


            tvConfirm.background = rootView.context.createCornerStrokeDrawable(R.color.color_Lighthse28green,
                R.color.color_hse28green, null, 0, 0f)
            tvCancel.background = rootView.context.createCornerStrokeDrawable(R.color.color_light_light_grey, R.color.color_superLightGray, null, 0, 0f)

            // Collects every bonus description and limitation view so the "show details" toggle
            // can show or hide them together.
            val detailTextViews = mutableListOf<TextView>()
            // Maps a selection key to a bonus id. Plain bonuses use their own id as the key.
            // Exclusion groups use the group id, so each group holds at most one choice. Confirm
            // sends only non-empty values.
            val groupIds = mutableMapOf<String, String>()

            // schemeDetailShown is a holder field, so the expanded state carries over when the
            // sheet is opened again from the same row.
            updateSchemeDetailToggle(tvShowSchemeDetail, llSchemeDesc, schemeDetailShown)
            tvShowSchemeDetail.setOnClickListener {
                schemeDetailShown = !schemeDetailShown
                updateSchemeDetailToggle(tvShowSchemeDetail, llSchemeDesc, schemeDetailShown)
            }


            val horizontalRecyclerView = bottomSheetView.findViewById<RecyclerView>(R.id.rv_horizontal_scheme)
            val groupItemDescViews = mutableMapOf<String, View>()

            horizontalRecyclerView.attachDirectionLock()
            horizontalRecyclerView.layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.HORIZONTAL, false)
            horizontalRecyclerView.setHasFixedSize(true)

            // Before any items are set, the scheme adapter is told which scheme id to mark as
            // selected.
            val adapter = SchemeAdapter(rootView.context)

            adapter.setSelectedId(schemeId)
            horizontalRecyclerView.adapter = adapter
            if (paymentBonusScheme?.schemeLists?.items != null) {

                // The click listener is given the recycler, the scroll view and the description
                // views keyed by scheme id, along with this holder.
                adapter.setCallbacks(SchemeItemClickListener(this@RoomTypeDetailAdapter, this, horizontalRecyclerView, sv, groupItemDescViews))
                adapter.setItems(paymentBonusScheme?.schemeLists?.items!!)
                // indexOf gives -1 when no scheme matches schemeId. Scrolling happens only for
                // positions above 0, so a match on the first scheme leaves the list at its start.
                val position = paymentBonusScheme?.schemeLists?.items!!.indexOf(paymentBonusScheme?.schemeLists?.items!!.find { it.id == schemeId })
                Log.i(logTag, "find position:" + position)
                if (position > 0) {
                    // This manager is not attached to any RecyclerView and has no children, so its
                    // visible positions come back as RecyclerView.NO_POSITION and scrollToPosition
                    // takes its last branch.
                    val selectPosition = LinearLayoutManager(rootView.context)
                    scrollToPosition(selectPosition, horizontalRecyclerView, position)
                }

                // One description view per scheme is added to the scheme area and stored under the
                // scheme id for the click listener.
                paymentBonusScheme?.schemeLists?.items?.forEach { schemeItem: SchemeItem ->

                    val inflate = inflater.inflate(R.layout.scheme_item_desc, null)
                    val groupItemTitle = inflate.findViewById<TextView>(R.id.tv_scheme_item_title)
                    val groupItemLimitation = inflate.findViewById<TextView>(R.id.tv_scheme_item_limitation)
                    val detailTermsBox = inflate.findViewById<LinearLayout>(R.id.ll_detail_terms)
                    groupItemTitle.text = schemeItem.detailTitle
                    // The limitation is shown with a leading asterisk, and its visibility follows
                    // the emptyToGoneVisibility result.
                    groupItemLimitation.text = "*" + schemeItem.detailLimitation
                    groupItemLimitation.visibility = emptyToGoneVisibility(schemeItem.detailLimitation)

                    schemeItem.detailTerms?.let { detailTerms ->
                        for (detailTerm in detailTerms) {
                            val terms =
                                detailTerm.detailTitle
                            val spannableString = SpannableString(terms)
                            // Each term is one TextView with a black bullet spanning the whole
                            // text, with a 10px gap.
                            spannableString.setSpan(BulletSpan(10, Color.BLACK), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val termsView = TextView(rootView.context)
                            termsView.setPadding(15, 8, 15, 8)
                            termsView.text = spannableString
                            termsView.setTextColor(rootView.context.getColor(R.color.color_black))
                            detailTermsBox.addView(termsView)
                        }
                    }

                    groupItemDescViews[schemeItem.id] = inflate
                    llSchemeDesc.addView(inflate)
                }
            }

            if ((paymentBonusScheme?.bonusLists?.items?.size ?: 0) > 0) {
                llDiscount.visibility = View.VISIBLE

                paymentBonusScheme?.bonusLists?.items?.forEach { g: BonusItem ->

                    val id = View.generateViewId()
                    val inflate = LayoutInflater.from(rootView.context).inflate(R.layout.bonus_item, null, false) as LinearLayout
                    inflate.setBackgroundColor(Color.TRANSPARENT)
                    val checkbox = inflate.findViewById<CheckBox>(R.id.cb_paymentBonus)
                    val groupName = inflate.findViewById<TextView>(R.id.tv_bonus_name)
                    val groupDesc = inflate.findViewById<TextView>(R.id.tv_bonus_desc)
                    val tvPercentage = inflate.findViewById<TextView>(R.id.tv_percentage_word_only)
                    val groupLimitation = inflate.findViewById<TextView>(R.id.tv_bonus_limit)
                    val divider = inflate.findViewById<View>(R.id.dividerLine)
                    divider.visibility = View.GONE
                    checkbox.id = id

                    groupName.text = g.detailTitle
                    tvPercentage.text = g.detailPercentageWordOnly
                    tvPercentage.visibility = emptyToGoneVisibility(g.detailPercentageWordOnly)
                    groupDesc.visibility = emptyToGoneVisibility(g.desc)
                    groupLimitation.visibility = emptyToGoneVisibility(g.limitation)

                    groupDesc.text = g.desc
                    groupLimitation.text = "*" + g.limitation

                    // Descriptions are always toggled, limitations only when non-empty, so
                    // revealing details never brings back an empty limitation.
                    detailTextViews.add(groupDesc)

                    if (g.limitation.isNotEmpty()) detailTextViews.add(groupLimitation)

                    // Bonuses listed in bonusIds, which bindDesc takes from the item map, start
                    // checked and recorded.
                    if (bonusIds.contains(g.id)) {
                        groupIds[g.id] = g.id
                        checkbox.isChecked = true
                    }

                    // The whole row takes the tap and hands the checkbox, groupIds and the bonus
                    // to CheckBoxClickListener.
                    inflate.setOnClickListener(CheckBoxClickListener(checkbox, groupIds, g))
                    llBonusGroup.addView(inflate)

                }
            } else {
                llDiscount.visibility = View.GONE
            }

            // Each exclusion group becomes a RadioGroup holding one option per bonus. A checked
            // option is stored under the group's id, replacing any earlier choice for that group.
            paymentBonusScheme?.bonusExclusions?.let {
                it.forEach { g: BonusExclusionsItem ->

                    val layout = LayoutInflater.from(rootView.context).inflate(R.layout.new_properties_detail_payment_bonus_group, null, false)

                    val radioGroup = layout.findViewById<RadioGroup>(R.id.rg_payment_bonus_group)
                    val groupTitle = layout.findViewById<TextView>(R.id.tv_group_title)
                    groupTitle.text = g.detailName
                    radioGroup.removeAllViews()

                    // Groups without bonuses are not added to the sheet.
                    if ((g.bonus?.size ?: 0) > 0) {
                        g.bonus?.forEach { i: Bonus ->

                            val id = View.generateViewId()
                            val inflate = LayoutInflater.from(rootView.context).inflate(R.layout.bonus_group_item, radioGroup, false)
                            // The radio button is found by tag because its layout id is replaced
                            // by a generated one just below.
                            val rgButton = inflate.findViewWithTag<RadioButton>("rg_button")
                            val groupName = inflate.findViewById<TextView>(R.id.tv_group_name)
                            val groupDesc = inflate.findViewById<TextView>(R.id.tv_group_desc)
                            val groupLimitation = inflate.findViewById<TextView>(R.id.tv_group_limit)
                            val tvPercentage = inflate.findViewById<TextView>(R.id.tv_percentage_word_only)

                            // A unique id lets radioGroup.check select this specific option among
                            // the inflated rows.
                            rgButton.id = id
                            groupName.text = i.getName()

                            groupDesc.text = i.getDesc()
                            groupLimitation.setTextOrHide(i.getLimitation())
                            tvPercentage.setTextOrHide(i.detailPercentageWordOnly)

                            if (i.getDesc().isNotEmpty()) detailTextViews.add(groupDesc)
                            // The preselection matches on the bonus recordId against bonusIds.
                            if (bonusIds.contains(i.recordId)) {
                                groupIds[g.id] = i.recordId
                                rgButton.isChecked = true
                                radioGroup.check(rgButton.id)

                            }

                            inflate.setOnClickListener(RadioButtonClickListener(groupIds, g, i, radioGroup, rgButton, this@RoomTypeDetailAdapter))

                            radioGroup.addView(inflate)
                        }

                        llGroup.addView(layout)
                    }


                }

            }

            // Posting the scroll to the main looper runs it after the newly visible detail views
            // have been laid out, so fullScroll reaches the real bottom.
            updateBonusDetailToggle(tvShowBonusDetail, detailTextViews, bonusDetailShown)
            tvShowBonusDetail.setOnClickListener {
                bonusDetailShown = !bonusDetailShown
                updateBonusDetailToggle(tvShowBonusDetail, detailTextViews, bonusDetailShown)
                if (bonusDetailShown) {
                    Handler(Looper.getMainLooper()).post {
                        sv.fullScroll(View.FOCUS_DOWN)
                    }
                }
            }

            // The sheet can be dragged; Cancel dismisses it and discards the selections.
            val bottomSheetDialog = BottomSheetDialog(rootView.context, R.style.BottomSheetDialog)

            bottomSheetDialog.behavior.isDraggable = true
            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()

            tvCancel.setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            // Entries are sent in groupIds iteration order, with empty values left out. A null
            // schemeId is sent as an empty string.
            tvConfirm.setOnClickListener {
                val bonusBox = mutableListOf<String>()

                groupIds.forEach { (groupId: String, bonusId: String) ->

                    Log.i(logTag, "group id ${groupId}, group value:${bonusId}")
                    if (bonusId.isNotEmpty()) bonusBox.add(bonusId)
                }
                Log.i(logTag, "bonusId : $bonusBox")

                delegate?.didSelectedPaymentNDiscount(Pair(schemeId.orEmpty(), bonusBox))
                bottomSheetDialog.dismiss()
            }
            // Called after show(), so the sheet is already up when the controller's fragment
            // dialogs are dismissed.
            viewController.dismissFragmentDialogs()
        }

        override fun didUpdateFloorPlan(floorPlanGeneratorApp: FloorPlan2?) {
        }

        override fun didRegisterNewProp(
            newproperty_id: String?,
            mode: NewPropertiesDetailActionDataModel.FOLLOWMODE?,
            msg: String,
            success: Boolean
        ) {
        }

        override fun didUnsubscribeAll() {
        }

        /**
         * Runs only while the controller is still added, so a late response after the screen has
         * left does nothing. The HTML is shown in a WebViewFragment titled with detailName, or an
         * empty title, and tagged "WebVC".
         */
        override fun didUnitInfoByUnitId(html: String) {
            if (viewController.isAdded) {
                viewController.dismissFragmentDialogs()
                val webViewFragment = WebViewFragment.create(
                    title = detailName.orEmpty(),
                    content = html
                )

                showFragment(
                    R.id.rl_fragment_container,
                    webViewFragment,
                    viewController.childFragmentManager,
                    "WebVC"
                )
            }
        }

        override fun didUpdateDiscount(
            priceList: List<PriceListValue>?,
            deal_data: DealData?
        ) {

        }

        override fun didUpdateDiscount(
            priceLists: PriceLists?,
            detail_min_price_unit: DetailPriceUnit?,
            detail_max_price_unit: DetailPriceUnit?,
            layoutListing: LayoutListing?,
            detail_max_discount_desc: String?
        ) {

        }

        /**
         * Any failure only dismisses the controller's dialogs; the error code and message are not
         * shown here.
         */
        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            viewController.dismissFragmentDialogs()
        }

        /**
         * Shows or hides every collected bonus detail view at once and switches the toggle label
         * between its two fixed strings.
         */
        fun updateBonusDetailToggle(tv: TextView, tvList: List<TextView>?, isShowDetail: Boolean) {
            tvList?.let {
                for (textView in it) {
                    textView.visibility = isShowDetail.booleanToVisibleOrGone()
                }
            }
            if (isShowDetail) {
                tv.text = "收起詳情"
            } else {
                tv.text = "顯示詳情"
            }
        }


        /**
         * Same toggle, but for the single layout that holds every scheme description.
         */
        fun updateSchemeDetailToggle(tv: TextView, ll_scheme_desc: LinearLayout, isShowDetail: Boolean) {
            ll_scheme_desc.visibility = isShowDetail.booleanToVisibleOrGone()
            if (isShowDetail) {
                tv.text = "收起詳情"
            } else {
                tv.text = "顯示詳情"
            }
        }

        /**
         * Positions at or before the first visible item, and past the last one, use
         * scrollToPosition. Positions inside the visible range are aligned to the start with
         * offset 0.
         */
        private fun scrollToPosition(manager: LinearLayoutManager, mRecyclerView: RecyclerView, position: Int) {
            val firstVisibleItem = manager.findFirstVisibleItemPosition()
            val lastVisibleItem = manager.findLastVisibleItemPosition()
            when {
                position <= firstVisibleItem -> mRecyclerView.scrollToPosition(position)
                position <= lastVisibleItem -> {
                    (mRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                }
                else -> mRecyclerView.scrollToPosition(position)
            }
        }


        val rootView: View = view


        /**
         * Created on first use, which is bindDesc setting its delegate, and kept for the life of
         * this holder.
         */
        private val actionDataModel by lazy { NewPropertiesDetailActionDataModel(rootView.context) }

        private val titleText: TextView = view.findViewById(R.id.tv_title)
        /**
         * These two views share names with the adapter fields; bindDesc copies them to the adapter
         * through this@RoomTypeDetailAdapter.
         */
        private val paymentDiscountText: TextView = view.findViewById(R.id.tv_payment_discount)
        private val schemeBonusText: TextView = view.findViewById(R.id.tv_title_scheme_bonus)


        private val roomTypeList: LinearLayout = view.findViewById(R.id.ll_room_type_list)


        /**
         * Used to inflate unit rows, scheme descriptions and the bottom sheet without a parent.
         */
        private val inflater = (view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        private val salesFlexLayout: FlexboxLayout = view.findViewById(R.id.fl_sales_rg)

        private var roomUnit: RoomUnit? = null
        private var counter: UnitCounter? = null
        private var btnNames: List<String>? = null
        private var showBonusButton: Int = 0



        /**
         * Keys are sale-status strings ("0", "2", "3") and values their filter checkboxes.
         * Insertion order sets the order in which bindDesc adds the boxes to the layout.
         */
        private val saleStatusBoxes: MutableMap<String, CheckBox> = mutableMapOf()
        /**
         * Starts from the bound item and is read by the sheet and sent on Confirm as the selected
         * scheme.
         */
        var schemeId: String? = null
        /**
         * Bonus ids that start selected when the sheet opens.
         */
        private var bonusIds: MutableList<String> = mutableListOf()
        private var schemeDetailShown = false
        private var bonusDetailShown = false

        /**
         * Recomputes the list from the current checkbox states. It runs from bindDesc and again on
         * every checkbox click, clearing and refilling roomTypeList each time.
         */
        fun bindRoomUnits(units: List<Unit2>) {
            roomTypeList.removeAllViews()

            //region get selected boxes
            val selectedBoxes: List<String>
            // After getSelected runs, this holds the id of the last checked box seen. When exactly
            // one box is checked, that is the one to lock.
            var selectId = 0
            fun getSelected(): List<String> {
                val selectedList = mutableListOf<String>()
                saleStatusBoxes.forEach { (status, checkBox) ->
                    Log.i(logTag, "status:${status} text:${checkBox.text}, ischeckbox:${checkBox.isChecked}")

                    if (checkBox.isChecked) {
                        selectedList.add(status)
                        selectId = checkBox.id
                    }
                }
                return selectedList

            }
            // Rows are kept only when their sale status is among the checked keys.
            selectedBoxes = getSelected()

            //endregion

            // The only checked box cannot be unchecked
            fun setupTextViews(saleStatusBoxes: MutableMap<String, CheckBox>, selectId: Int) {
                saleStatusBoxes.forEach { box ->
                    val checkBox = box.value
                    val checkBoxId = checkBox.id
                    checkBox.isEnabled = selectId != checkBoxId
                }
            }

            // Example: with "0" and "2" checked, unchecking "2" leaves ["0"], so box "0" is
            // disabled. Checking "2" again re-enables every box.
            if (selectedBoxes.size == 1) {
                setupTextViews(saleStatusBoxes, selectId)
            } else {
                saleStatusBoxes.forEach { box ->
                    val checkBox = box.value
                    checkBox.isEnabled = true
                }
            }

            //region get list data
            val f = units.filter { unit: Unit2 ->
                selectedBoxes.contains(unit.saleStatus)
            }
            //endregion

            //region display list of stock
            f.forEach { f: Unit2 ->
                val roomTypeDetailLayout = inflater.inflate(R.layout.room_type_detail_row, null)
                val roomTypeDescLayout = roomTypeDetailLayout.findViewById<LinearLayout>(R.id.ll_info)
                val flooText = roomTypeDetailLayout.findViewById<TextView>(R.id.tv_floor)
                val saleableAreaText = roomTypeDetailLayout.findViewById<TextView>(R.id.tv_detail_saleable_area)
                val priceText = roomTypeDetailLayout.findViewById<TextView>(R.id.tv_detail_discount_price)
                val pricePerFtText = roomTypeDetailLayout.findViewById<TextView>(R.id.tv_detail_discount_price_sq_ft)
                val soldText = roomTypeDetailLayout.findViewById<TextView>(R.id.tv_sold)
                // Rows are tinted per status. Status "3" rows show the sold price fields and the
                // sold label; the others show the asking price and hide the label.
                when (f.saleStatus) {
                    "0" -> {
                        roomTypeDescLayout.setBackgroundColor(rootView.context.getColor(R.color.color_whitesmoke_2_dark))
                        flooText.text = f.floor.substringBetween()
                        saleableAreaText.text = f.saleableArea.substringBetween()
                        priceText.text = f.price.substringBetween()
                        pricePerFtText.text = f.pricePerFt.substringBetween()
                        soldText.visibility = View.GONE
                    }

                    "2" -> {
                        roomTypeDescLayout.setBackgroundColor(rootView.context.getColor(R.color.color_honeydew_dark))
                        flooText.text = f.floor.substringBetween()
                        saleableAreaText.text = f.saleableArea.substringBetween()
                        priceText.text = f.price.substringBetween()
                        pricePerFtText.text = f.pricePerFt.substringBetween()
                        soldText.visibility = View.GONE
                    }
                    "3" -> {
                        roomTypeDescLayout.setBackgroundColor(rootView.context.getColor(R.color.color_linen_dark))
                        flooText.text = f.floor.substringBetween()
                        saleableAreaText.text = f.saleableArea.substringBetween()
                        priceText.text = f.soldPrice.substringBetween()
                        pricePerFtText.text = f.soldPricePerFt.substringBetween()
                        soldText.visibility = View.VISIBLE
                    }
                }

                // A tap does nothing without a newproperty id. Otherwise it shows loading, saves a
                // "pdfTitle" preference and requests unit info; the reply comes back through
                // didUnitInfoByUnitId or didFailWithError.
                roomTypeDescLayout.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        val newpropertyId = roomUnit?.unitRoomType?.newpropertyId ?: return
                        viewController.showLoading()
                        val params = listOf(
                            "newproperty_id" to newpropertyId,
                            "unit_id" to f.unitId
                        )
                        // Kotlin string concatenation writes any null part as the text "null".
                        AppPreferences.putString(
                            "pdfTitle",
                            detailName + roomUnit?.unitRoomType?.title + roomUnit?.unitInfo?.blockAndUnitName?.wrapInParentheses()
                        )
                        actionDataModel.requestUnitInfo(params)
                    }
                })
                roomTypeList.addView(roomTypeDetailLayout)
            }
            //endregion
        }

        /**
         * Builds one sale-status filter chip. Margins are raw pixels (10, 8), while the padding is
         * in dp or sp and depends on englishMode. The click re-runs bindRoomUnits with the units
         * captured here.
         */
        fun createStatusCheckBox(name: String, checkedColor: Int, color: Int, isChecked: Boolean, units: List<Unit2>, borderColor: Int): CheckBox {
            val id = View.generateViewId()
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(10, 8, 10, 8)
            val checkBox = CheckBox(rootView.context).apply {
                this.id = id
                layoutParams = params
                text = name
                gravity = Gravity.CENTER
                if (englishMode) {
                    textSize = 14f
                    setPadding(10f.dpToPx(context), 3f.dpToPx(context), 10f.dpToPx(context), 3f.dpToPx(context))
                } else {
                    textSize = 14f
                    setPadding(10f.dpToPx(context), 2f.spToPx(context), 10f.dpToPx(context), 4f.spToPx(context))
                }
            }
            checkBox.setTextColor(
                checkBox.context.createColorStateListFromResources(
                    R.color.color_black, R.color.color_LightGray,
                    android.R.attr.state_checked
                )
            )
            checkBox.background = checkBox.context.createCheckableBackground(
                checkedColor,
                color,
                borderColor,
                1
            )
            // A transparent button drawable hides the check mark, leaving only the coloured
            // checkable background.
            checkBox.buttonDrawable = rootView.context.getDrawable(android.R.color.transparent)
            checkBox.isChecked = isChecked
            // CompoundButton toggles its checked state before calling the click listener, so
            // bindRoomUnits sees the new state.
            checkBox.setOnClickListener {
                bindRoomUnits(units)
            }
            return checkBox
        }

        /**
         * The map must hold schemeId, bonusIds, roomUnit, showPaymentSchemeBonusBtn, counter and
         * btnName with these exact types. A missing key or null value for the non-null casts
         * throws.
         */
        fun bindDesc(item: Map<String, Any>) {

            // Set first, so every callback from requests made by this holder returns here.
            actionDataModel.delegate = this

            schemeId = item["schemeId"] as String
            bonusIds = item["bonusIds"] as MutableList<String>
            roomUnit = item["roomUnit"] as RoomUnit
            showBonusButton = item["showPaymentSchemeBonusBtn"] as Int
            counter = item["counter"] as UnitCounter
            btnNames = item["btnName"] as List<String>

            roomUnit?.let { roomUnit ->
                titleText.text = roomUnit.unitRoomType.title + (roomUnit.unitInfo?.blockAndUnitName?.wrapInParentheses())

                // Only the value 1 shows the payment and discount button. It also publishes this
                // row's two text views to the adapter and opens the bottom sheet through
                // BottomSheetClickListener.
                if (showBonusButton == 1) {

                    this@RoomTypeDetailAdapter.paymentDiscountText = paymentDiscountText
                    this@RoomTypeDetailAdapter.schemeBonusText = schemeBonusText

                    paymentDiscountText.applyTextViewStyleDefaults(rootView.context, R.color.color_DarkGray, R.color.color_DarkGray,
                        R.drawable.icons8_price_tag_usd, 14, 1)

                    paymentDiscountText.background = rootView.context.createRoundedStrokeDrawable(
                        R.color.color_superLightGray,
                        R.color.color_white,
                        R.color.color_black,
                        2
                    )

                    paymentDiscountText.setOnClickListener(BottomSheetClickListener(this@RoomTypeDetailAdapter))

                } else {
                    paymentDiscountText.visibility = View.GONE
                }

                // Boxes are rebuilt on every bind and all start checked, so each bind shows every
                // status that has units.
                saleStatusBoxes.clear()
                // The label is the btnNames entry, or a string resource when btnNames is null,
                // then the count and a units word. A non-null btnNames must reach index 3, or
                // get() throws.
                if (roomUnit.counter.status0 > 0) {
                    saleStatusBoxes["0"] = createStatusCheckBox(
                        (btnNames?.get(0)
                            ?: rootView.context.getString(R.string.room_type_detail_status_not_launch)) + " " + roomUnit.counter.status0 + " " + rootView.context.getString(
                            R.string.room_type_detail_status_units
                        ), R.color.color_whitesmoke_2_dark, R.color.color_whitesmoke_2, true, roomUnit.units, R.color.color_dark_silver)
                }
                // This box is created when status1 plus status2 is above zero, uses btnNames index
                // 2 and stores under key "2".
                if ((roomUnit.counter.status1 + roomUnit.counter.status2) > 0) {
                    saleStatusBoxes["2"] = createStatusCheckBox(
                        (btnNames?.get(2) ?: rootView.context.getString(R.string.room_type_detail_status_for_sale)) + " " + roomUnit.counter.status2 + " " + rootView.context.getString(
                            R.string.room_type_detail_status_units
                        ),
                        R.color.color_honeydew_dark, R.color.color_honeydew, true, roomUnit.units, R.color.color_honeydew_border
                    )
                }
                if (roomUnit.counter.status3 > 0) {
                    saleStatusBoxes["3"] = createStatusCheckBox(
                        (btnNames?.get(3) ?: rootView.context.getString(R.string.room_type_detail_status_all_sold)) + " " + roomUnit.counter.status3 + " " + rootView.context.getString(
                            R.string.room_type_detail_status_units
                        ),
                        R.color.color_linen_dark, R.color.color_linen, true, roomUnit.units, R.color.color_linen_border
                    )
                }

                // mutableMapOf keeps insertion order, so the boxes appear as "0", "2", "3",
                // skipping any that were not created.
                salesFlexLayout.removeAllViews()
                saleStatusBoxes.forEach { (status, checkBox) ->
                    salesFlexLayout.addView(checkBox)
                }
                // The first fill uses every created box checked. When only one box exists,
                // bindRoomUnits disables it.
                bindRoomUnits(roomUnit.units)

            }

        }

    }
    //endregion

}
