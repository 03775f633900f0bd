package com.torsavio.hse28_2.estate.adapter

import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toDrawable
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.containsLetters
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.createCornerStrokeDrawable
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.measureView
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.property.model.Property.PropertyListItem
import com.mikepenz.iconics.view.IconicsTextView
import app.picture.SliderPictureCat
import app.picture.SliderPictures
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

/**
 * Adapter for the estate detail list. It also serves as the navigation and picture gallery
 * delegate, so callbacks from those screens arrive here.
 */
class EstateDetailAdapter(
    val controller: EstateDetailViewController
    ) : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {
    var selectedPosition: Int = 0
    var state: State? = null
    var stateTitle: String? = null
    var isLoading: Boolean = false
    var pictureWidth: Int = 0
    var pictureHeight: Int = 0
    var lastClickTime: Long = 0L
    var onDataChanged: (() -> Unit)? = null
    var currentPictureIndex: Int = 0
    var carouselView: CarouselView? = null
    var carouselHeight: Int? = null
    var isPaused: Boolean = false
    var estateId: String? = null
    var estateName: String? = null
    var detail: Detail? = null
    var carouselContainer: FrameLayout? = null
    var isAttached: Boolean = false
    var headerViews: MutableList<View> = mutableListOf()
    var isFirstLoad: Boolean = false
    var isRefreshing: Boolean = false
    var hasScrolled: Boolean = false
    var isDetached: Boolean = false
    var priceValues: MutableMap<String, Double> = mutableMapOf()

    /**
     * Each holder binds its own item type. The adapter holds them as BaseViewHolder<*>, so the
     * caller must pass data of the type the holder expects.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    /**
     * The pair's first value is the section type, which goes to the "more" click listener. The
     * second is the list of listings shown in the carousel.
     */
    inner class CarouselSectionViewHolder(view: View) : BaseViewHolder<Pair<String, List<PropertyListItem>>>(view) {
        val rootView: View = view
        var titleView: TextView = view.findViewById(R.id.tv_title)
        var moreView: TextView = view.findViewById(R.id.tv_more)
        var imageContainer: FrameLayout? = null
        var hasItems = false
        var carouselHeight: Int? = null
        var carouselView: CarouselView? = null

        override fun bind(data: Pair<String, List<PropertyListItem>>) {
            val items = data.second
            val type = data.first

            val fallbackItem = items.getOrNull(0)
            // Set title view
            val exist = area[fallbackItem?.searchRender?.searchBuyRent] ?: false
            if (!exist) {
                hasItems = false
                val searchRenderData = fallbackItem?.searchRender
                val searchBuyRent = searchRenderData?.searchBuyRent

                if (fallbackItem != null && searchRenderData != null) {
                    // Any value other than "BUY", including null, gets the lease title.
                    titleView.text = if (searchRenderData.searchBuyRent == "BUY") {
                        // When sectionCount is set, the title names the district. Otherwise it
                        // names the category.
                        if (sectionCount) {
                            itemView.resources.getString(R.string.estate_detail_property_for_sale_title,searchRenderData.searchDistrictName)
                        } else {
                            itemView.resources.getString(R.string.estate_detail_property_for_sale_title, searchRenderData.searchCatName)
                        }
                    } else {
                        if (sectionCount) {
                            itemView.resources.getString(R.string.estate_detail_property_for_lease_title,searchRenderData.searchDistrictName)
                        } else {
                            itemView.resources.getString(R.string.estate_detail_property_for_lease_title,searchRenderData.searchCatName)
                        }
                    }

                }
                moreView.background = itemView.context.createCornerStrokeDrawable(
                    R.color.color_light_light_grey,
                    R.color.color_Gray,
                    R.color.color_black,
                    1,
                    10f
                )

                moreView.setOnClickListener(
                    SearchClickListener(this@EstateDetailAdapter, type)
                )


                // Set carousel
                imageContainer = itemView.findViewById<FrameLayout>(R.id.fl_imgCrl).apply {
                    visibility = View.VISIBLE
                }
                // Clears the previous carousel so that binding again never stacks a second one in
                // the container.
                imageContainer?.removeAllViews()
                carouselView = CarouselView(itemView.context, null).also {
                    it.setLifecycle(viewController().lifecycle)
                    it.showTopShadow = false
                    it.showBottomShadow = false
                    it.showCaption = false

                    it.showIndicator = false

                    it.imageScaleType = ImageView.ScaleType.CENTER_CROP
                    it.carouselBackground = Color.parseColor("#000000").toDrawable()

                    it.imagePlaceholder = AppCompatResources.getDrawable(it.context, R.drawable.image_loading_photo)

                    it.showNavigationButtons = false
                    it.carouselGravity = CarouselGravity.START

                    it.carouselType = CarouselType.SHOWCASE
                    it.scaleOnScroll = false
                    it.scalingFactor = 0.15f
                    it.autoWidthFixing = false

                    it.autoPlay = false
                    it.autoPlayDelay = 3000
                    it.infiniteCarousel = false
                }

                // Set the click listener and data for the carousel
                carouselView?.let {
                    if (sectionCount) {
                        it.carouselListener = SearchCarouselListener(items, this@EstateDetailAdapter)
                    } else {
                        it.carouselListener = EstateDetailAdapterCarouselListener(items, this@EstateDetailAdapter)
                    }
                }

                // Only the number of placeholder items matters here. It keeps carousel positions
                // in step with the indices of items, which the listener receives.
                var carouselItemList = mutableListOf<CarouselItem>()
                items.forEachIndexed { index, it ->
                    carouselItemList.add(CarouselItem())
                }
                carouselView?.setData(carouselItemList)

                imageContainer?.addView(carouselView)

                // Size the container to the measured height of one carousel item
                if (sectionCount) {
                    val container = LayoutInflater.from(itemView.context).inflate(R.layout.image_carousel_property_item_catname, null)
                    // Inflates a single carousel item off screen and measures it. The container
                    // height then fits one item, and the values are in pixels.
                    val (_ , height) = measureView(container)
                    carouselHeight = height
                    imageContainer?.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,carouselHeight ?: 670)
                } else {
                    val container = LayoutInflater.from(itemView.context).inflate(R.layout.image_carousel_property_item, null)
                    val (_ , height) = measureView(container)
                    carouselHeight = height
                    imageContainer?.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,carouselHeight ?: 570)
                }

                // The section is marked as built only after it is fully set up. A null
                // searchBuyRent is never marked, so that section is rebuilt on every bind.
                if (searchBuyRent != null) {
                    area.put(searchBuyRent, true)
                }

            }

        }
    }

    inner class ContentViewHolder(view: View) : BaseViewHolder<String>(view) {
        val rootView = view
        var contentView: TextView = view.findViewById(R.id.tv_content)
        override fun bind(contentData: String) {
            // Set padding to the root view
            rootView.setPadding(
                12.dpToPxInt(rootView.context),
                12.dpToPxInt(rootView.context),
                12.dpToPxInt(rootView.context),
                12.dpToPxInt(rootView.context)
            )
            // The float overload of setTextSize takes sp units.
            contentView.setTextSize(10f)
            contentView.setTextColor(rootView.context.getColor(R.color.color_arrowGray))

            contentView.text = contentData

        }
    }

    inner class SectionTitleViewHolder( view: View) : BaseViewHolder<String>(view) {
        val rootView: View = view
        var titleText: TextView = view.findViewById(R.id.section_title)
        var bottomLine: View = view.findViewById(R.id.v_bottom_line_two)

        override fun bind(
            sectionTitle: String
            ) {
            titleText.text = sectionTitle
            bottomLine.visibility = View.VISIBLE
        }
    }

    inner class CarouselHolder(
        view: View
    ) :BaseViewHolder<SliderPictures>(view),
        ImgeSliderViewControllerDelegate,
        YouTubeViewControllerDelegate,
        VideoViewControllerDelegate {
        val rootView: View = view
        val imageFrame: FrameLayout = view.findViewById(R.id.fl_imgCrl)

        val buttonRow: LinearLayout = view.findViewById(R.id.ll_pic_count)
        val galleryIcon: IconicsTextView = view.findViewById(R.id.tv_pic_gallery)
        val galleryContainer: FrameLayout = view.findViewById(R.id.fl_pic_gallery)
        val counter: TextView = view.findViewById(R.id.tv_pic_page)
        val playButton: ImageButton = view.findViewById(R.id.img_preview_play)
        val thumbnail: ImageView = view.findViewById(R.id.img_vr)
        val secondThumbnail: ImageView = view.findViewById(R.id.img_vr_back)
        val panelFrame: FrameLayout = view.findViewById(R.id.fl_img_vr)
        val infoContainer: FrameLayout = view.findViewById(R.id.fl_img_info)
        val categoryLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat)
        val subCategoryLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat_sub)
        val groupRadio: RadioGroup = view.findViewById(R.id.rg_pic_type)
        val categoryRadio: RadioGroup = view.findViewById(R.id.rg_pic_sub_type)
        val caption: TextView = view.findViewById(R.id.tv_pic_desc)
        val bottomFrame: FrameLayout = view.findViewById(R.id.fl_shape_gradient)
        val previewImage: ImageView = view.findViewById(R.id.pre_img)

        var carousel: CarouselView? = null

        var scalingFactor: Float = 0f
        var tabViews = mutableMapOf<Int, TextView>()
        var selectedGroup: MutableMap<String, String>? = null
        var selectedCatId: Int? = null
        var fullscreenWindow: Int? = null
        var fullscreenPosition: Long? = null

        var item: SliderPictures? = null

        val pictureItems: MutableList<CarouselItem> = mutableListOf()

        /**
         * Radio button ids double as category group indices. The stored GroupIndexID is compared
         * with the checked id to tell whether the group changed.
         */
        fun onGroupChecked(vh: CarouselHolder, group: RadioGroup, checkedId: Int) {
            val cached = vh.selectedGroup
            // A missing or non-numeric stored id gives null. That never equals a real id, so it
            // counts as a change.
            val isChanged = cached?.get("GroupIndexID")?.stringToIntOrNull() != group.checkedRadioButtonId
            if (isChanged) {
                cached?.set("GroupIndexID", group.checkedRadioButtonId.toString())
                // When the group changes, the sub-category choice resets to index "1".
                cached?.set("CatIndexID", "1")
            }
            // Old sub-category buttons are removed before any early return. This keeps stale
            // buttons from another group from staying on screen.
            vh.subCategoryLayout.removeAllViews()
            // With no cached selection nothing is rebuilt, and the sub-category row stays empty.
            if (cached == null) return
            val groupIndexId = cached?.get("GroupIndexID")
            val categoryIndexId = cached?.get("CatIndexID")
            val cats = vh.item?.sliderPictureCatGroups
                ?.firstOrNull { it?.index?.toString() == groupIndexId }
                ?.sliderPictureCats
            // With zero or one category there is nothing to choose, so the sub-type group is
            // hidden.
            if ((cats?.size ?: 0) <= 1) {
                vh.categoryRadio.visibility = View.GONE
                return
            }

            vh.subCategoryLayout.visibility = View.VISIBLE
            vh.categoryRadio.visibility = View.VISIBLE
            // The listener is detached while buttons are rebuilt, so setting isChecked below does
            // not report a user selection.
            vh.categoryRadio.setOnCheckedChangeListener(null)

            cats?.forEach { cat ->
                if (cat != null && cat.showShortCutBtn) {
                    val generatedId = View.generateViewId()
                    val radioButton = RadioButton(vh.itemView.context).apply {
                        // The category index becomes the view id, so the index comparison below
                        // and check(it.id) in onGroupClicked refer to the same category. A
                        // generated id is used only when the index is null.
                        id = cat.index ?: generatedId

                        // Titles with no letters on API levels above S_V2 get no top padding and a
                        // 2sp bottom padding instead of 3dp on both sides.
                        if (cat.title?.containsLetters() != true && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            this.setPadding(7f.dpToPx(this.context), 0f.dpToPx(this.context), 7f.dpToPx(this.context), 2f.spToPx(this.context))
                        } else {
                            this.setPadding(7f.dpToPx(this.context), 3f.dpToPx(this.context), 7f.dpToPx(this.context), 3f.dpToPx(this.context))
                        }

                        gravity = Gravity.CENTER         // vertical and horizontal
                        text = cat.title
                        includeFontPadding = false

                        textSize = 13f

                        // Set text color for checked/unchecked
                        setTextColor(
                            createColorStateListFromResources(
                                this.context,
                                R.color.color_white,
                                R.color.color_LightDarkGray,
                                android.R.attr.state_checked
                            )
                        )

                        // Set background drawable
                        background = AppCompatResources.getDrawable(this.context, R.drawable.pic_sub_type_button_selector)

                        // Remove the default radio button center
                        buttonDrawable = AppCompatResources.getDrawable(this.context, R.color.transparent)

                        // This is a string comparison with the stored CatIndexID. A null index
                        // becomes "null" and matches only if that exact text was stored.
                        if (categoryIndexId == cat.index.toString()) {
                            isChecked = true
                        }
                        // Clicks go through onGroupClicked, which both checks the button and moves
                        // the carousel.
                        setOnClickListener {
                            onGroupClicked(vh, cat, it)
                        }
                    }

                    // This runs again for each added button. The group ends up with a single
                    // listener that calls onSubGroupChecked.
                    vh.categoryRadio.setOnCheckedChangeListener(null)
                    vh.categoryRadio.setOnCheckedChangeListener { radioGroup, checkedId ->
                        onSubGroupChecked(radioGroup, checkedId)
                    }
                    vh.subCategoryLayout.addView(radioButton)
                }
            }
        }


        fun onGroupClicked(vh: CarouselHolder, tab: SliderPictureCat, it: View) {
            vh.categoryRadio.check(it.id)
            // Jump to the first picture of the clicked category
            val pic = tab.pics?.firstOrNull()
            // A category with no pictures only changes the selection and does not move the
            // carousel. A picture with no position jumps to the first slide.
            if (pic != null) {
                vh.carousel?.jumpToPosition(pic.position ?: 0)
            }
        }

        fun onSubGroupChecked(radioGroup: RadioGroup, checkedId: Int) {

        }

    }

    enum class SALE_STATUS {
        for_sale, not_launch, all_sold

    }
}
