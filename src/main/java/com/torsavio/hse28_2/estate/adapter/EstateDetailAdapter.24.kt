package com.torsavio.hse28_2.estate.adapter

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.containsLetters
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.iconDrawableRes
import com.torsavio.hse28_2.basic.model.setRadioButtonIcon
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.model.Estate.Detail.AgentsDetail
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselType
import app.picture.PicDetail2
import app.picture.SliderPictures
import resources.DrawableResources

/**
 * Feeds the estate detail screen. It also acts as a navigation and picture gallery delegate for
 * its controller.
 */
class EstateDetailAdapter(val controller: EstateDetailViewController) :
        RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    enum class TAG {
        HeaderNavigations, PictureSlider, SliderPictureCats, WhatsappToFreePrice, Desc, DetailInfos, DetailButton,
        PropertyBuy, PropertyRent, DealHistory, Chart, ChartRent, ChartReturn, Chart90Interval, Agency,
        TitleNSub, FloorPlan, FloorPlanCardSlider, News,Picture,Intro,AddressNDeveloper,
        SoldTotalUnits,PriceList,PaymentBonuses,PaymentBonusesGroup,PaymentSchemes,Mp4movie,
        FloorPlanPrice,Map,Nearby,AgentContact,DealData,RoomType,RoomLists,RentRoomLists,Mortgage,Logo,Title,TitleNNoteDesc,Separate,Reminder,DistrictPopular,BuyRentSlider,DealDataDetailForRefereOnly,
        EstateStats,EstateCompare,EstateInro
    }

    /**
     * Holds the picture carousel and the group selector. It also keeps the current selection and
     * the player state passed in by the media delegates.
     */
    inner class CarouselHolder(private val itemView: View) : BaseViewHolder<SliderPictures?>(itemView),
        ImgeSliderViewControllerDelegate, YouTubeViewControllerDelegate, VideoViewControllerDelegate {
        lateinit var imageFrame: FrameLayout
        lateinit var buttonRow: LinearLayout
        lateinit var galleryIcon: IconicsTextView
        lateinit var galleryContainer: FrameLayout
        lateinit var counter: TextView
        lateinit var playButton: ImageButton
        lateinit var thumbnail: ImageView
        lateinit var secondThumbnail: ImageView
        lateinit var panelFrame: FrameLayout
        lateinit var infoContainer: FrameLayout
        lateinit var categoryLayout: FlexboxLayout
        lateinit var subCategoryLayout: FlexboxLayout
        lateinit var groupRadio: RadioGroup
        lateinit var categoryRadio: RadioGroup
        lateinit var caption: TextView
        lateinit var bottomFrame: FrameLayout
        lateinit var previewImage: ImageView
        var tabViews: MutableMap<Int, TextView> = LinkedHashMap()
        val pictureItems: MutableList<CarouselItem> = ArrayList()
        var scalingFactor: Float = 0f
        var selectedGroup: Map<String, String>? = null
        var selectedCatId: Int? = null
        var carousel: CarouselView? = null
        var item: SliderPictures? = null
        var fullscreenWindow: Int? = null
        var fullscreenPosition: Long? = null

        // Media type of a picture and the link that opens it
        private fun getPicType(picDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> {
            // Flags are checked in a fixed order: floorplan, MP4, PDF, VR, then YouTube. The first
            // true flag wins and a null flag counts as false. Floorplans and plain pictures carry
            // an empty link.
            if (picDetail.isFloorplan ?: false) {
                return Pair(Property_Key.PICTYPE.FLOORPLAN, "")
            }
            if (picDetail.isMp4 ?: false) {
                return Pair(Property_Key.PICTYPE.MP4, picDetail.mp4Url ?: "")
            }
            if (picDetail.isPdf ?: false) {
                return Pair(Property_Key.PICTYPE.PDF, picDetail.pdfUrl ?: "")
            }
            if (picDetail.isVr ?: false) {
                return Pair(Property_Key.PICTYPE.VR, picDetail.vrUrl ?: "")
            }
            if (picDetail.youtubeVideo == null) {
                return Pair(Property_Key.PICTYPE.PIC, "")
            }
            return Pair(Property_Key.PICTYPE.YOUTUBE, picDetail.youtubeVideo?.videoId ?: "")
        }

        /**
         * Both values stay null until the first fullscreen callback arrives.
         */
        override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
            fullscreenWindow = currentWindow
            fullscreenPosition = playbackPosition
        }

        override fun didSelectPic(select: Int) {
            // select must be a valid index into pictureItems. The headers read here are the group
            // and category indexes that bind() wrote into each CarouselItem.
            selectedGroup = pictureItems[select].headers?.toMap()
            // A missing or non-numeric GroupIndexID leaves the group selection as it is. The
            // parsed index is used as a view id, which matches group buttons because bind() sets
            // each button's id to its group index.
            selectedGroup?.get("GroupIndexID")?.let {
                stringToIntOrNull(it)?.let { it1 ->
                    groupRadio.check(it1.toInt())
                }
            }
            selectedGroup?.get("CatIndexID")?.let {
                stringToIntOrNull(it)?.let { it1 ->
                    categoryRadio.check(it1.toInt())
                }
            }
        }

        /**
         * The playback second is stored in scalingFactor as it is given.
         */
        override fun didYouTubeView(currentSecond: Float) {
            scalingFactor = currentSecond
        }

        /**
         * Tabs, pictures and both category layouts are cleared first, so rebinding the same holder
         * does not pile up entries or buttons.
         */
        fun bind(item: SliderPictures) {
            this.item = item
            tabViews.clear()
            pictureItems.clear()
            this@EstateDetailAdapter.setPreviewImage(previewImage)
            val tabModels = mutableMapOf<Int, PicDetail2>()
            categoryLayout.removeAllViews()
            subCategoryLayout.removeAllViews()
            item.sliderPictureCatGroups?.forEach{ group ->
                group?.sliderPictureCats?.forEach{ category ->
                    for (picture in category?.pics ?: emptyList()) {
                        if (picture != null) {
                            // Pictures without a position are left out of tabModels. A later
                            // picture with the same position replaces the earlier one.
                            picture.position?.let { tabModels[it] = picture }
                        }

                        // "1" marks a YouTube or MP4 entry. Every other entry is marked "0".
                        val isVideo = (picture?.youtubeVideo != null) || (picture?.isMp4 == true)
                        // A null picture still gets a slot with empty URL and description, so
                        // pictureItems has one entry for every listed picture.
                        pictureItems.add(
                            CarouselItem(
                                picture?.main?.url ?: "",
                                picture?.main?.description ?: "",
                                mapOf(
                                    Pair("GroupIndexID", "${group?.index ?: 0}"),
                                    Pair("CatIndexID", "${category?.index ?: 0}"),
                                    Pair("isVideo", if (isVideo) "1" else "0")
                                )
                            )
                        )
                    }
                }
                // This runs once per group. Buttons appear only when the flag is set and there are
                // at least two groups, so a single group gets no selector.
                if (item?.isCatSelectionBtn == true && (item?.sliderPictureCatGroups?.size ?: 0) > 1) {
                    categoryLayout.visibility = View.VISIBLE
                    // A generated id is used only when the group has no index. Otherwise the id
                    // equals the index, so groupRadio.check(index) in didSelectPic can reach this
                    // button.
                    var id: Int = View.generateViewId()
                    val radioBtn = RadioButton(itemView.context)
                    group?.index?.let { id = it }
                    radioBtn.id = id
                    val isEnglish = group?.title?.containsLetters() ?: false
                    val isCustomIcon = (group?.iconName?.length ?: 0) > 0
                    // Titles without letters and without an icon sit tighter from API 33 on
                    if (isEnglish || isCustomIcon || Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        radioBtn.setPadding(
                            7f.dpToPx(radioBtn.context), 3f.dpToPx(radioBtn.context), 7f.dpToPx(
                                radioBtn.context
                            ), 3f.dpToPx(radioBtn.context)
                        )
                    } else {
                        radioBtn.setPadding(
                            7f.dpToPx(radioBtn.context), 0f.dpToPx(radioBtn.context), 7f.dpToPx(
                                radioBtn.context
                            ), 2f.spToPx(radioBtn.context)
                        )

                    }
                    if(!group?.iconName.isNullOrEmpty()){
                        group?.iconName?.let { it1 ->
                            iconDrawableRes(it1)?.let {
                                radioBtn.setRadioButtonIcon(
                                    it.toInt(),
                                    14,
                                    R.color.color_LightDarkGray,
                                    1
                                )
                            }
                        }
                    }
                    radioBtn.gravity = Gravity.CENTER
                    radioBtn.includeFontPadding = false
                    radioBtn.text = group?.title
                    radioBtn.textSize = 14f
                    radioBtn.setTextColor(
                        createColorStateListFromResources(
                            radioBtn.context,
                            R.color.color_DarkGray,
                            R.color.color_LightDarkGray,
                            android.R.attr.state_checked
                        )
                    )
                    radioBtn.background = DrawableResources.getDrawable(radioBtn.context, R.drawable.pic_type_button_selector)
                    radioBtn.buttonDrawable = DrawableResources.getDrawable(radioBtn.context, R.color.transparent)
                    // Header values fall back to "0", but a null group index turns into the string
                    // "null", so a group without an index never starts checked.
                    radioBtn.isChecked = (selectedGroup?.get("GroupIndexID") == group?.index.toString())
                    radioBtn.setOnClickListener { view ->
                        groupRadio.check(view.id)
                        // Selecting a group scrolls to the first picture of its first category. A
                        // missing position falls back to 0.
                        if ((group?.sliderPictureCats?.size ?: 0) > 0) {
                            carousel?.scrollToPosition(
                                group?.sliderPictureCats?.get(0)?.pics?.get(0)?.position ?: 0
                            )
                        }
                    }
                    groupRadio.visibility = View.VISIBLE
                    groupRadio.setOnCheckedChangeListener(null)
                    groupRadio.setOnCheckedChangeListener { radioGroup, checkedId ->
                        onGroup2Clicked(
                            this@CarouselHolder,
                            radioGroup,
                            checkedId
                        )
                    }
                    categoryLayout.addView(radioBtn)
                }
            }
            // The carousel is rebuilt only on the first bind or when the adapter asks for a
            // reload. Otherwise the existing carousel and its listeners stay in place.
            if (carousel==null || (this@EstateDetailAdapter.needReloadSlider())) {
                // With zero or one picture, the counter gets empty text and the gallery container
                // is hidden.
                if (pictureItems.size > 1) {
                    if (carousel == null) {
                        // The preview is loaded only when no carousel exists yet, from the picture
                        // at position 0. If no picture has position 0, no preview is loaded.
                        tabModels[0]?.let {
                            val imageUrl = it.main?.url?.getImageUrlWithCookies()
                            (if (it.isMp4 == true) {
                                Glide.with(previewImage).load(imageUrl)
                                    .a0(R.drawable.image_loading_photo)
                                    .diskCacheStrategy(DiskCacheStrategy.a)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .l()
                            } else {
                                Glide.with(previewImage).load(imageUrl)
                                    .a0(R.drawable.image_loading_photo)
                                    .diskCacheStrategy(DiskCacheStrategy.a)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .c()
                            })!!.into(previewImage)
                        }
                    }
                    // The first number always works out to 1, matching currentPosition 0 below.
                    // For example, 5 pictures show "1/5".
                    counter.setTextOrHide("${pictureItems.size - pictureItems.size + 1}/${pictureItems.size}")
                    buttonRow.visibility = View.VISIBLE
                } else {
                    counter.setTextOrHide("")
                    galleryContainer.visibility = View.GONE
                }
                this@EstateDetailAdapter.setKeepVisible(false)
                // The old carousel is removed first, so the frame never holds two carousels after
                // a reload.
                imageFrame.removeAllViews()
                val carousel2 = CarouselView(itemView.context, null)
                carousel2.registerLifecycle(this@EstateDetailAdapter.controller.lifecycle)
                carousel2.showTopShadow = false
                carousel2.showBottomShadow = false
                carousel2.showCaption = false
                carousel2.showIndicator = false
                carousel2.imageScaleType = ImageView.ScaleType.CENTER_CROP
                carousel2.imageUrlPlaceholder = "com.example.app"
                carousel2.showNavigationButtons = false
                carousel2.carouselGravity = CarouselGravity.CENTER
                carousel2.carouselType = CarouselType.BLOCK
                carousel2.scaleOnScroll = false
                carousel2.scalingFactor = 0.15f
                carousel2.autoWidthFixing = false
                carousel2.autoPlay = false
                carousel2.autoPlayDelay = 3000
                // Looping is turned on only when there is more than one picture to cycle through.
                carousel2.infiniteCarousel = (pictureItems.size > 1)
                carousel2.currentPosition = 0
                carousel2.setOnScrollListener(CarouselScrollListener(this@EstateDetailAdapter, this, tabModels))
                carousel2.setCarouselListener(
                    CarouselPicClickListener(
                        tabModels,
                        this@EstateDetailAdapter,
                        this
                    )
                )
                carousel2.setData(pictureItems)

                // The new carousel is kept so later binds can reuse it and the group buttons can
                // scroll it.
                this.carousel = carousel2
                this@EstateDetailAdapter.sliderImage(carousel2)
                imageFrame.addView(carousel2)
            }
        }
    }

    inner class LinearLayoutViewHolder protected constructor() : BaseViewHolder<LinearLayout>(null as View) {
        fun bind(item: LinearLayout) {
            throw NullPointerException()
        }
    }

    inner class WhatsappViewHolder(private val itemView: View) : BaseViewHolder<AgentsDetail>(itemView) {

        var whatsappIcon: ImageView
        /**
         * The model is created on first access, not when the holder is created.
         */
        private val actionModel: Lazy<EstateDetailActionDataModel> = kotlin.lazy {

            EstateDetailActionDataModel(itemView.run { context })
        }

        init {
            whatsappIcon = itemView.findViewById<ImageView>(R.id.ll_whatsapp_get_free)
        }
    }
}
