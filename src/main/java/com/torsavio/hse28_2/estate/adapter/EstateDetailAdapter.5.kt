package com.torsavio.hse28_2.estate.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.DetailCardsSliderBinding
import app.binding.DetailChartBinding
import app.binding.PropertySliderCardBinding
import app.card.Card
import app.card.InnovationMobileCardSlider
import chart2.ChartItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.controller.Chart.CusMarkerView
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.buildSubtitleSpannableDefaults
import com.torsavio.hse28_2.basic.model.getColorResId
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.pxToDpFloat
import com.torsavio.hse28_2.basic.model.roundedGradientDrawable
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

/**
 * RecyclerView adapter for the estate detail screen. It also acts as the navigation and
 * picture-gallery delegate, so screen state lives in the fields below rather than in the view
 * holders.
 */
class EstateDetailAdapter :
        RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
        AppNavigationDataModelDelegate,
        PictureGalleryViewControllerDelegate {
    private var priceChart: CombinedChart? = null

    var isLoading = false
    private var pageIndex = 0
    private var pageIndex2 = 0
    /**
     * Set to the current time whenever a slider card is tapped.
     */
    private var lastUpdateTime = 0L
    var onRefresh: (() -> Unit)? = null
    private var columnCount = 2

    var carousel: CarouselView? = null

    var selectedIndex: Int? = null
    var isLoading2 = false

    var isExpanded = false

    var hasChart = false

    private var isExpanded2 = false

    var isMapVisible = false

    var isExpanded3 = false

    /**
     * T is contravariant (in), so a holder declared for a general type can accept a more specific
     * item.
     */
    abstract class BaseViewHolder<in T>(itemView: View) :
            RecyclerView.ViewHolder(itemView)

    /**
     * Holder for rows with nothing to show; bind intentionally ignores its argument.
     */
    inner class EmptyViewHolder(val rootView: View) : BaseViewHolder<Any>(rootView) {
        fun bind(item: Any) {
            // No data to bind for empty view
        }
    }

    /**
     * Holder for the horizontal slider of cards. Each bindCards call rebuilds the whole carousel.
     */
    inner class EstateFilterHolder(val binding: DetailCardsSliderBinding) :
            BaseViewHolder<Map<Int, InnovationMobileCardSlider>>(binding.root) {

        private var cards: List<Card>? = null

        private var cardViews: Map<Int, InnovationMobileCardSlider> = mapOf()
        private var cardHeights: Map<Int, Int> = mapOf()

        /**
         * This field shadows the adapter's own carousel property, so code in this holder never
         * touches the adapter-level one.
         */
        private var carousel: CarouselView? = null

        private var bound: Boolean = false
        var buyRentIndex = 0

        /**
         * A null or empty list hides the whole inspiration section and leaves any previous
         * carousel views in place. Otherwise the carousel is rebuilt and sized from cardHeight, in
         * pixels.
         */
        fun bindCards(cards: List<Card>?, cardHeight: Int) {

            if ((cards?.size ?: 0) > 0) {
                binding.inspirationSection.visibility = View.VISIBLE
                // Clear old views first so repeated binds on a recycled holder don't stack
                // carousels.
                binding.imageLayout.removeAllViews()
                carousel =
                        CarouselView(
                                binding.root.context,
                                null
                        )

                // Registering the lifecycle lets the carousel follow the controller's lifecycle
                // instead of running on its own.
                carousel!!.registerLifecycle(getController().lifecycle)

                carousel!!.setShowTopShadow(false)

                carousel!!.setShowBottomShadow(false)

                carousel!!.setShowCaption(false)

                carousel!!.setShowIndicator(false)

                carousel!!.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

                carousel!!.setCarouselBackground(ColorDrawable(Color.parseColor("#FFFFFF")))

                carousel!!.setShowNavigationButtons(false)

                carousel!!.setCarouselGravity(CarouselGravity.START)

                carousel!!.setCarouselType(CarouselType.SHOWCASE)

                carousel!!.setScaleOnScroll(false)

                carousel!!.setScalingFactor(0.15f)

                carousel!!.setOverScrollMode(View.OVER_SCROLL_NEVER)

                carousel!!.setAutoWidthFixing(false)

                // Auto Play
                carousel!!.setAutoPlay(false)

                carousel!!.setAutoPlayDelay(3000)

                // Infinite scroll
                carousel!!.setInfiniteCarousel(false)

                // Each page gets its own PropertySliderCardBinding. All content comes from the
                // holder's cards list by position, not from the CarouselItem.
                carousel!!.carouselListener =
                        object : CarouselListener {
                            override fun onCreateViewHolder(
                                    layoutInflater: LayoutInflater,
                                    parent: ViewGroup
                            ): ViewBinding? {
                                return PropertySliderCardBinding.inflate(layoutInflater, parent, false)
                            }

                            override fun onBindViewHolder(
                                    binding: ViewBinding,
                                    item: CarouselItem,
                                    position: Int
                            ) {
                                // Safe cast only because onCreateViewHolder above always returns a
                                // PropertySliderCardBinding.
                                val currentBinding =  binding as PropertySliderCardBinding
                                // Reset visibility on every bind, because the catch below hides
                                // the root and pages are recycled.
                                currentBinding.root.visibility = View.VISIBLE
                                // Any failure while binding hides this page instead of crashing
                                // the list. For example, get(position) throws
                                // IndexOutOfBoundsException when position is past the end of
                                // cards.
                                try{
                                val card = this@EstateFilterHolder.cards?.get(position)

                                if (card != null) {

                                    // A missing URL becomes "", which takes the placeholder branch
                                    // below.
                                    val imageUrl = card.picDetail?.main?.url?:""
                                    if(imageUrl != "") {
                                        currentBinding.root.context?.let {
                                            // PREFER_RGB_565 decodes at 2 bytes per pixel instead
                                            // of 4 for ARGB_8888, halving bitmap memory for these
                                            // covers.
                                            Glide.with(it)
                                                .load(getImageUrlWithCookies(imageUrl))
                                                .apply(
                                                    RequestOptions().l().format(DecodeFormat.PREFER_RGB_565)
                                                )
                                                .k(R.drawable.image_loading_photo)
                                                .a0(R.drawable.image_loading_photo)
                                                .h()
                                                .into(currentBinding.imgPropertyCover)
                                        }

                                    } else {
                                        currentBinding.root.context?.let {
                                            Glide.with(it)
                                                .load(R.drawable.image_loading_photo)
                                                .apply(
                                                    RequestOptions().l().format(DecodeFormat.PREFER_RGB_565)
                                                )
                                                .k(R.drawable.image_loading_photo)
                                                .a0(R.drawable.image_loading_photo)
                                                .h()
                                                .into(currentBinding.imgPropertyCover)
                                        }

                                    }

                                    // Both values are non-null after the elvis, so the
                                    // isNullOrEmpty checks below act as isEmpty checks.
                                    val cardTitle = card.title ?: ""
                                    val cardSubTitle = card.subTitle ?: ""

                                    // If either string is empty, title and subtitle go in separate
                                    // views with a bold title, and setTextOrHide hides whichever
                                    // is missing.
                                    if (cardTitle.isNullOrEmpty() || cardSubTitle.isNullOrEmpty()) {
                                        setTextOrHide(currentBinding.tvTitle, card.title)
                                        currentBinding.tvTitle.setTypeface(null, Typeface.BOLD)
                                        setTextOrHide(
                                                currentBinding.tvTitleSub,
                                                card.subTitle
                                        )
                                    } else {

                                        // If both exist, they are merged into tvTitle with normal
                                        // weight and tighter line spacing. The spacing input is
                                        // 0.5 - 5 × density, for example -14.5 at density 3,
                                        // before pxToDpFloat converts it.
                                        currentBinding.tvTitle.setTypeface(null, Typeface.NORMAL)
                                        currentBinding.tvTitle.setText(
                                                currentBinding.tvTitle.context.buildSubtitleSpannableDefaults(
                                                        card.title ?: "",
                                                        card.subTitle ?: "",
                                                        R.color.color_LightDarkGray
                                                )
                                        )
                                        // set line spacing
                                        currentBinding.tvTitle.setLineSpacing(
                                                    pxToDpFloat(
                                                            0.5f + (-5f) * currentBinding.tvTitle.context.resources.displayMetrics.density,
                                                            currentBinding.tvTitle.context
                                                    ),
                                                1f
                                        )
                                        // Hidden because its text is already part of tvTitle.
                                        currentBinding.tvTitleSub.visibility = View.GONE
                                    }

                                    setTextOrHide(currentBinding.tvPrice, card.price)
                                    setTextOrHide(currentBinding.tvDesc, card.desc)

                                    // Price color: PROPERTY with a buy tag is red, any other named
                                    // buyRent is dark green, and NEW-PROPERTIES is red. Every
                                    // other case leaves whatever color the view already had.
                                    if (card.application == "PROPERTY") {
                                        if ((card.customFields != null)
                                        ) {
                                            if ((card.customFields!!.buyRent != null) &&
                                                            (card.customFields!!.buyRent!!.name !=
                                                                    null)
                                            ) {
                                                // The match is case-insensitive against the BUY tag.
                                                if ((card
                                                                .customFields!!
                                                                .buyRent!!
                                                                .name.equals(
                                                                Property_Key.BuyRent.BUY.tag,
                                                                true
                                                        )
                                                        )
                                                ) {
                                                    currentBinding.tvPrice.setTextColor(
                                                            currentBinding.tvPrice.context.getColor(
                                                                    R.color.color_red
                                                            )
                                                    )
                                                } else {
                                                    currentBinding.tvPrice.setTextColor(
                                                            currentBinding.tvPrice.context.getColor(
                                                                    R.color.color_green_dark
                                                            )
                                                    )
                                                }
                                            }
                                        }
                                    } else if (card.application == "NEW-PROPERTIES") {
                                        currentBinding.tvPrice.setTextColor(
                                                currentBinding.tvPrice.context.getColor(
                                                        R.color.color_red
                                                )
                                        )
                                    }

                                    if (card.superTag != null) {

                                        // A tag without bgColor falls back to slate gray. The same
                                        // color is passed as both gradient ends, so the fill is
                                        // flat.
                                        val defTagColor =
                                                if (card.superTag!!.bgColor != null) {
                                                    getColorResId(
                                                            card
                                                                    .superTag!!
                                                                    .bgColor!!
                                                    )
                                                } else {
                                                    R.color.color_slategray
                                                }
                                        currentBinding.tvSuperTag.background =
                                                currentBinding.root.context.roundedGradientDrawable(
                                                        defTagColor,
                                                        defTagColor,
                                                        null,
                                                        null,
                                                        0f,
                                                        0f,
                                                        20f,
                                                        20f
                                                )
                                        currentBinding.tvSuperTag.text =
                                                card.superTag?.name
                                        currentBinding.tvSuperTag.visibility = View.VISIBLE
                                    } else {
                                        currentBinding.tvSuperTag.visibility = View.GONE
                                    }

                                    // Builds a single line: optional area, then bed, bath and
                                    // compass tokens. For example, area "500" (sales area), bed
                                    // "2", no wc and direction "S" gives "500   {faw_bed} 2
                                    // {faw_bath} --   {faw_compass} S".
                                    if (card.isShowIconDescField) {

                                        // only fields that have a name get an entry
                                        val fields = LinkedHashMap<String, String?>()
                                        card.customFields?.area?.name?.let {
                                            fields["area"] = it.substringBetween()
                                        }
                                        card.customFields?.bed?.name?.let {
                                            fields["bed"] = it.substringBetween()
                                        }
                                        card.customFields?.wc?.name?.let {
                                            fields["wc"] = it.substringBetween()
                                        }
                                        card.customFields?.direction?.name?.let {
                                            fields["direction"] = it.substringBetween()
                                        }

                                        // The row is hidden only when none of the four fields has
                                        // a name. If any one is present, the missing ones show as
                                        // "--".
                                        if (fields.isEmpty()){
                                            currentBinding.tvSaleBuildAreaRoom.visibility =
                                                View.GONE
                                        }else{

                                            var finalString = ""
                                            val areaString = fields["area"]
                                            // Area is written only when its value is
                                            // search_salesArea (plain) or search_buildArea (with
                                            // the gross label prefix). Any other value drops the
                                            // area even though it was collected.
                                            if (areaString!=null && areaString.isNotEmpty()){

                                                val value =
                                                    card.customFields?.area?.value
                                                if (value == "search_salesArea") {
                                                    finalString += "${fields["area"]}   "
                                                } else if (card.customFields?.area?.value == "search_buildArea") {
                                                    val title = currentBinding.tvSaleBuildAreaRoom.context.resources.getString(R.string.property_list_gross_without)
                                                    finalString += "$title${fields["area"]}   "
                                                }

                                            }

                                            // choose bed icon
                                            val location1 = finalString.length
                                            if (fields["bed"]
                                                    .isNullOrEmpty()
                                            ) {
                                                finalString += "{faw_bed}" + " --   "
                                            } else {
                                                finalString += "{faw_bed}" + " ${fields["bed"]}   "
                                            }

                                            // choose bathroom icons
                                            val location2 = finalString.length
                                            if (fields["wc"]
                                                    .isNullOrEmpty()
                                            ) {
                                                finalString += "{faw_bath}" + " --   "
                                            } else {
                                                finalString += "{faw_bath}" + " ${fields["wc"]}   "
                                            }
                                            // Recorded after the bath text, so it marks the start
                                            // of the compass token.
                                            val location3 = finalString.length

                                            // choose direction icons
                                            if (fields["direction"].isNullOrEmpty()){
                                                finalString += "{faw_compass}" + " --"
                                            }else {
                                                finalString += "{faw_compass}" + " ${fields["direction"]}"
                                            }

                                            // Each pair of spans covers exactly one character, the
                                            // "{" at location1, location2 and location3, making it
                                            // gray and 80% size.
                                            val spannable = SpannableString(finalString)
                                            spannable.setSpan(
                                                ForegroundColorSpan(
                                                    currentBinding.tvSaleBuildAreaRoom.context.getColor(
                                                        R.color.color_IconGray
                                                    )
                                                ),
                                                location1,
                                                location1 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                RelativeSizeSpan(0.8f),
                                                location1,
                                                location1 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                ForegroundColorSpan(
                                                    currentBinding.tvSaleBuildAreaRoom.context.getColor(
                                                        R.color.color_IconGray
                                                    )
                                                ),
                                                location2,
                                                location2 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                RelativeSizeSpan(0.8f),
                                                location2,
                                                location2 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                ForegroundColorSpan(
                                                    currentBinding.tvSaleBuildAreaRoom.context.getColor(
                                                        R.color.color_IconGray
                                                    )
                                                ),
                                                location3,
                                                location3 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                RelativeSizeSpan(0.8f),
                                                location3,
                                                location3 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )

                                            currentBinding.tvSaleBuildAreaRoom.text = spannable

                                            currentBinding.tvSaleBuildAreaRoom.visibility =
                                                View.VISIBLE
                                            // Size is set after the text; 15 sp matches the tag
                                            // labels below.
                                            currentBinding.tvSaleBuildAreaRoom.setTextSize(
                                                TypedValue.COMPLEX_UNIT_SP,
                                                15f
                                            )
                                        }

                                    } else {
                                        currentBinding.tvSaleBuildAreaRoom.visibility = View.GONE
                                    }

                                    val tagList = card.tags
                                    // Tag views are removed and recreated on every bind, because
                                    // the layout belongs to a recycled page.
                                    if ((tagList?.size ?: 0) > 0) {
                                        currentBinding.lbTagsList.visibility = View.VISIBLE
                                        currentBinding.lbTagsList.removeAllViews()
                                        card.tags?.forEach { label ->
                                            val tv =
                                                    TextView(currentBinding.lbTagsList.context).apply {
                                                        gravity = Gravity.START
                                                        text = label?.name
                                                        setTextSize(
                                                                TypedValue.COMPLEX_UNIT_SP,
                                                                15f
                                                        )
                                                        // Highlighted tags get white text on the grey shape.
                                                        // All others use black text on the listing shape.
                                                        if (label?.highlight == true) {
                                                            setTextColor(
                                                                    context.getColor(
                                                                            R.color.color_white
                                                                    )
                                                            )
                                                            setBackgroundResource(
                                                                    R.drawable.tag_label_shape_grey
                                                            )
                                                        } else {
                                                            setTextColor(context.getColor(R.color.color_black))
                                                            setBackgroundResource(
                                                                    R.drawable.tag_label_shape_for_listing
                                                            )
                                                        }
                                                        // Padding values are raw pixels, not dp.
                                                        setPadding(30, 5, 30, 5)
                                                    }
                                            currentBinding.lbTagsList.addView(tv)
                                        }
                                    } else {
                                        currentBinding.lbTagsList.visibility = View.GONE
                                    }

                                    // A tap only records the time; the click does not navigate
                                    // here.
                                    currentBinding.card.setOnClickListener {
                                        // remember when a card was last tapped
                                        lastUpdateTime = System.currentTimeMillis()
                                    }

                                    // On API 33 and above, the card is 30 px shorter than
                                    // cardHeight. Margins are the same on both paths: 20 px on the
                                    // sides, 12 px on top and 30 px on the bottom.
                                    if (Build.VERSION.SDK_INT > 32) {
                                        currentBinding.card.layoutParams =
                                                LinearLayout
                                                        .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cardHeight - 30)
                                                        .apply { setMargins(20, 12, 20, 30) }
                                    }
                                    else {
                                        currentBinding.card.layoutParams =
                                            LinearLayout
                                                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cardHeight)
                                                .apply { setMargins(20, 12, 20, 30) }
                                    }
                                }
                            }catch (e:Exception){
                                    currentBinding.root.visibility = View.GONE
                                }
                            }

                            // Defers to the library's default handling; taps are handled by the
                            // card listener above.
                            override fun onClick(position: Int, carouselItem: CarouselItem) {
                                super.onClick(position, carouselItem)
                            }

                            override fun onLongClick(
                                    position: Int,
                                    carouselItem: CarouselItem
                            ) {
                                super.onLongClick(position, carouselItem)
                            }
                        }

                // one empty carousel item per card; the listener draws each card
                val derivedCarouselItems = ArrayList<CarouselItem>()
                this.cards?.forEach { item1 ->
                    val carouselItems = CarouselItem()
                    derivedCarouselItems.add(carouselItems)
                }
                carousel?.setData(derivedCarouselItems)

                binding.imageLayout.addView(carousel)
                // The container is cardHeight + 50 px, which leaves room for the 12 px top and 30
                // px bottom card margins (42 px) plus 8 px.
                binding.imageLayout.layoutParams =
                        LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                cardHeight + 50
                        )

            } else {
                binding.inspirationSection.visibility = View.GONE
            }
        }
    }

    /**
     * Chart row holder. It listens for chart value selection and is the delegate of its own action
     * data model.
     */
    inner class AxisFormatters(val binding: DetailChartBinding) :
            BaseViewHolder<ChartItem>(binding.root),
            OnChartValueSelectedListener,
            EstateDetailActionDataModelDelegate {

        var chartTitle: String? = null

        private var minValues: Array<Int?>? = null

        private var lineColors: Array<Int?>? = null

        private var marker: CusMarkerView? = null

        /**
         * Created on first access with this holder as the delegate, so a holder that is never used
         * never builds a model.
         */
        private val actionDataModel: EstateDetailActionDataModel by lazy {
            createActionModel(this)
        }

        val dateRanges: MutableMap<String, Pair<String, String>> = mutableMapOf()
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // one day and 90 days in milliseconds
        private val startTime = 86400000L
        /**
         * 86,400,000 ms is 24 × 60 × 60 × 1000. Times 90 that is 7,776,000,000, which exceeds
         * Int's 2,147,483,647 and needs the Long suffix.
         */
        private val endTime = 86400000L * 90L
        private val monthFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
}
