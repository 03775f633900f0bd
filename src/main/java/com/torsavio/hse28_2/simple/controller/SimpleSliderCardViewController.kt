/*
 * Shows a horizontal carousel of cards from SimpleSliderCardDataModel, and both the toolbar back
 * button and system back pop this fragment. onViewCreated makes the fragment the model's delegate
 * and asks for data. didRecieveDataUpdate stores the cards in cardList, then calls
 * measureMaxHeight, which inflates each card off-screen to find the tallest. It then builds a new
 * CarouselView whose listener binds cardList[position] into each holder. The measured height sets
 * both each card's height and the container's height, so measureMaxHeight and onBindViewHolder
 * must fill the card layout the same way. Tapping a bound card hands it to CardClickListener.
 */
package com.torsavio.hse28_2.simple.controller

import app.card.Card
import app.card.InnovationMobileCardSlider
import app.binding.PropertyCardBinding
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import prefs.AppPreferences
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.simple.model.SimpleSliderCardDataModel
import com.torsavio.hse28_2.simple.model.SimpleSliderCardDataModelDelegate
import hk.com.squarefoot.app.R
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.viewbinding.ViewBinding
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

/** The card binding's views under the names this screen reads. */
private val PropertyCardBinding.tvTitle get() = titleText
private val PropertyCardBinding.tvTitleSub get() = subtitleText
private val PropertyCardBinding.tvPrice get() = priceText
private val PropertyCardBinding.tvDesc get() = descriptionText

/**
 * Serves as both the screen and the model's delegate. cardList, carousel and the looked-up views
 * are filled in at different points: onCreate, onViewCreated and the data callback. So each is
 * nullable and read through ?.
 */
class SimpleSliderCardViewController : ErrorHandlingFragment(), SimpleSliderCardDataModelDelegate{

    /**
     * Built on first read, which happens in onViewCreated, where requireContext() has an attached
     * context; reading it before the fragment is attached would throw.
     */
    val dataModel: SimpleSliderCardDataModel by lazy { SimpleSliderCardDataModel(requireContext()) }
    /**
     * Copied from the "param1" and "param2" arguments in onCreate; both stay null when no
     * arguments bundle is set.
     */
    private var param1Value: String? = null
    private var param2Value: String? = null
    /**
     * Holder for the carousel; its children are cleared and a fresh carousel is added on each
     * successful update.
     */
    private var imageContainer: FrameLayout? = null
    /**
     * Replaced on every successful update; its items carry no card data, since the listener reads
     * cardList instead.
     */
    private var carousel: CarouselView? = null
    private var inspirationSection: LinearLayout? = null
    /**
     * Latest cards from the model, shared by measureMaxHeight and onBindViewHolder. Entries may be
     * null. Carousel positions index straight into this list.
     */
    private var cardList: List<Card?>? = null
    private var toolBarBack: RelativeLayout? = null
    private var toolBarTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1Value = it.getString("param1")
            param2Value = it.getString("param2")
        }
        // Registered with this fragment as lifecycle owner, so the callback runs only while the
        // fragment is at least started and is removed when it is destroyed. System back then runs
        // the same pop action as the toolbar button.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction().invoke()
            }
        })
        // Hide bottom navigation
        activity?.findViewById<BottomNavigationView>(
            R.id.bottom_navigation
        )?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_simple_slider_card_view_controller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate is set before requestData so the model's update can reach
        // didRecieveDataUpdate.
        dataModel.delegate = this
        dataModel.requestData()
        // Both views are read in didRecieveDataUpdate through ?., so calls on them are skipped
        // while either is still null.
        imageContainer = requireView().findViewById(R.id.fl_imgCrl)
        inspirationSection = requireView().findViewById(R.id.ll_inspiration_section)
        
        // Setup toolbar
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        
        // Same pop action as system back, so both exits clear the same preferences before leaving.
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        })
        
        toolBarTitle?.text = "Simple Slider Card"
    }

    /**
     * Returns a lambda so the back callback and the toolbar click share one action. When run after
     * the fragment is detached it does nothing, so it never reaches parentFragmentManager, which
     * throws without a manager. The two preference keys are cleared to empty strings before the
     * back stack is popped.
     */
    private fun createPopAction(): () -> Unit {
        return {
            if (isAdded) {
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                parentFragmentManager.popBackStack()
            }
        }
    }

    companion object

    // Inflates every card off-screen and returns the tallest measured height (px)
    fun measureMaxHeight(): Int {
        // Starts at 0, so a null cardList, or one holding only nulls, returns 0. Each card gets a
        // fresh binding inflated without a parent, so nothing carries over between cards. Any
        // change to how onBindViewHolder fills the card should be mirrored here, or the measured
        // height will not match the bound card.
        var maxHeight = 0
        cardList?.forEach { card ->
            if (card == null) return@forEach
            // create temporary view/binding to measure size
                val binding = PropertyCardBinding.inflate(layoutInflater, null, false)
                // When title and subtitle are both non-empty, they merge into one spannable in
                // tvTitle with normal weight and tighter line spacing, and tvTitleSub is hidden.
                // Otherwise each goes to its own view through setTextOrHide, with a bold title.
                if ((card.title ?: "").length > 0 && (card.subTitle ?: "").length > 0  ) {
                    binding.tvTitle.setTypeface(null, Typeface.NORMAL)
                    binding.tvTitle.let {
                        it.text = AppUtils.buildSubtitleSpannableDefaults(
                            it.context,
                            card.title ?: "",
                            card.subTitle ?: "",
                            R.color.color_LightDarkGray
                        )
                        // The value passed to pxToDpFloat is density * -5 + 0.5; at density 2 that
                        // is -9.5.
                        it.setLineSpacing(AppUtils.pxToDpFloat(it.context.resources.displayMetrics.density*-5f+0.5F, it.context), 1F)
                        binding.tvTitleSub.visibility = View.GONE
                    }
                } else {
                    AppUtils.setTextOrHide(binding.tvTitle, card.title)
                    binding.tvTitle.setTypeface(null, Typeface.BOLD)
                    AppUtils.setTextOrHide(binding.tvTitleSub, card.subTitle)
                }
                AppUtils.setTextOrHide(binding.tvPrice, card.price)
                AppUtils.setTextOrHide(binding.tvDesc, card.desc)
            // Area | Room
                val filteredContents = mutableMapOf<String, String>()

                // Each of area, bed and wc is added only when its name is non-null, after passing
                // through substringBetween. Only an empty map hides the whole line.
                val area = card.customFields?.area
                if (area != null && area.name != null) {
                    filteredContents["area"] = AppUtils.substringBetween(
                        area.name
                    )
                }

                val bed = card.customFields?.bed
                if (bed != null && bed.name != null) {
                    filteredContents["bed"] = AppUtils.substringBetween(
                        bed.name
                        )
                }

                val wc = card.customFields?.wc
                if (wc != null && wc.name != null) {
                    filteredContents["wc"] = AppUtils.substringBetween(wc.name)
                }

                if (filteredContents.isEmpty()) {
                    binding.areaRoomText.visibility = View.GONE
                } else {
                    var areaRoomString = ""
                    // Area is shown only for the two listed value keys: search_salesArea shows the
                    // bare figure, and search_buildArea adds the property_list_gross_without
                    // string in front. Any other value leaves area out, so lengthArea becomes 0.
                    if (filteredContents["area"]?.isNotEmpty() ?: false) {
                            if ( card.customFields?.area?.value == "search_salesArea") {
                                areaRoomString += (filteredContents["area"] + "   ")
                            } else if (
                                card.customFields?.area?.value == "search_buildArea"
                            ) {
                                areaRoomString += (binding.areaRoomText.context.resources.getString(R.string.property_list_gross_without) + filteredContents["area"] + "   ")
                            }
                    }
                    // lengthArea and lengthBed mark where the bed and bath tokens start. For
                    // example, area "500" with search_salesArea gives "500   ", so lengthArea is
                    // 6. Bed "2" then appends "{faw_bed} 2   ", 14 characters, so lengthBed is 20.
                    // A missing bed or wc still shows its token followed by "--".
                    val lengthArea = areaRoomString.length
                    areaRoomString += if (filteredContents["bed"]?.isNotEmpty() ?: false) (
                                "{faw_bed} " + filteredContents["bed"] + "   "
                    ) else "{faw_bed} --   "
                    val lengthBed = areaRoomString.length
                    areaRoomString += if (filteredContents["wc"]?.isNotEmpty() ?: false) ("{faw_bath} " + filteredContents["wc"]) else ("{faw_bath} --")

                    val areaIcon = SpannableString(areaRoomString)
                    // Each span pair covers only the single character where a token starts (index
                    // 6 and 20 in the example), tinting it color_IconGray and shrinking it to 0.8
                    // size.
                    areaIcon.setSpan(
                        ForegroundColorSpan(binding.areaRoomText.context.getColor(R.color.color_IconGray)),
                        lengthArea,
                        lengthArea+1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    areaIcon.setSpan(
                        RelativeSizeSpan(0.8f),
                        lengthArea,
                        lengthArea+1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    areaIcon.setSpan(
                        ForegroundColorSpan(binding.areaRoomText.context.getColor(R.color.color_IconGray)),
                        lengthBed,
                        lengthBed+1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    areaIcon.setSpan(
                        RelativeSizeSpan(0.8f),
                        lengthBed,
                        lengthBed+1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    binding.areaRoomText.text = areaIcon
                    binding.areaRoomText.visibility = View.VISIBLE
                }

            val tags = card.tags
            // Elvis binds tighter than >, so this reads (tags?.size ?: 0) > 0; a null or empty tag
            // list hides tagsList.
            if ( tags?.size ?: 0 > 0) {
                binding.tagsList.let {
                    it.visibility = View.VISIBLE
                    it.removeAllViews() // Remove any existing views in the FlexboxLayout

                    card.tags?.forEach { tag ->
                        val tagText = TextView(it.context).apply {
                            gravity = Gravity.START
                            text = tag?.name
                            setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f)
                            // Highlighted tags get white text on tag_label_shape_grey, others
                            // black on tag_label_shape_for_listing. A null tag shows no text in
                            // the unhighlighted style. Text size is 6 points, and the padding
                            // values are raw pixels.
                            if (tag?.hightlight ?: false) {
                                // Apply different style for highlighted tag
                                setTextColor(context.getColor(R.color.color_white))
                                setBackgroundResource(R.drawable.tag_label_shape_grey)
                            } else {
                                setTextColor(context.getColor(R.color.color_black))
                                setBackgroundResource(R.drawable.tag_label_shape_for_listing)
                            }
                            // Set padding around the text
                            setPadding(30, 5, 30, 5)
                        }
                        it.addView(tagText)
                    }
                }
            } else {
                binding.tagsList.visibility = View.GONE
            }

            // The second part of measureView's result is taken as the card height; only the
            // largest across all cards is kept.
            val measuredHeight = AppUtils.measureView(binding.root).second
            if (measuredHeight > maxHeight) maxHeight = measuredHeight
            Log.i("SimpleSliderCardVC", "currentBinding height:${measuredHeight}")
        }
        return maxHeight
    }

    /**
     * Unless the update has at least one card and the fragment is still attached, it only hides
     * the section. A null slider, null cards and an empty list all take that path. On success the
     * carousel is rebuilt from scratch.
     */
    override fun didRecieveDataUpdate(innovationMobileCardSlider: InnovationMobileCardSlider?) {
        Log.i("didRecieveDataUpdate","innovationMobileCardSlider: ${innovationMobileCardSlider?.cards?.size}")
        if ((innovationMobileCardSlider?.cards?.size?:0) > 0 && this.isAdded) {
                this.cardList = innovationMobileCardSlider?.cards
                // Measurement runs before the carousel exists because its result sets both the
                // card layout height and the container height below.
                val maxHeight = measureMaxHeight()
                inspirationSection?.visibility = View.VISIBLE
                // Clears the carousel from an earlier update, so repeated callbacks replace
                // carousels rather than stack them.
                imageContainer?.removeAllViews()
                if (this.isAdded) {
                    this.carousel = CarouselView(requireContext(), null)
                    carousel!!.apply {
                        // Ties the carousel to the view lifecycle, falling back to the fragment lifecycle.
                        registerLifecycle((viewLifecycleOwnerLiveData.value ?: this@SimpleSliderCardViewController).lifecycle)
                        // Set up as a non-looping, manually scrolled SHOWCASE strip on a white
                        // background. It has no caption, indicator, shadows or navigation buttons.
                        setShowTopShadow(false)
                        setShowBottomShadow(false)
                        setShowCaption(false)
                        setShowIndicator(false)
                        imageScaleType = ImageView.ScaleType.CENTER_CROP
                        val color: Int = Color.parseColor("#FFFFFF")
                        val colorDrawable = ColorDrawable(color)
                        carouselBackground = colorDrawable
                        setShowNavigationButtons(false)
                        setCarouselGravity(CarouselGravity.START)
                        setCarouselType(CarouselType.SHOWCASE)
                        setScaleOnScroll(false)
                        scalingFactor = .15F
                        overScrollMode = View.OVER_SCROLL_NEVER
                        setAutoWidthFixing(false)
                        setAutoPlay(false)
                        setAutoPlayDelay(3000)
                        setInfiniteCarousel(false)
                    }
                }

            // The height is copied into b for the listener's closure. With maxHeight 600, each
            // card is set to 570 tall and the container to 650.
            val b = maxHeight
            carousel?.carouselListener = object : CarouselListener {
                override fun onCreateViewHolder(
                    layoutInflater: LayoutInflater,
                    parent: ViewGroup
                ): ViewBinding {
                    // The price view's starting text colours are saved in its tag. Every later
                    // bind can then restore them before applying a listing colour to a reused
                    // holder.
                    val cardBinding = PropertyCardBinding.inflate(layoutInflater, parent, false)
                    cardBinding.tvPrice.tag = cardBinding.tvPrice.textColors
                    return cardBinding
                }

                // Both only call the default. Card taps are handled by the CardClickListener
                // attached to binding.card during bind.
                override fun onClick(position: Int, carouselItem: CarouselItem) {
                    super.onClick(position, carouselItem)
                }

                override fun onLongClick(position: Int, carouselItem: CarouselItem) {
                    super.onLongClick(position, carouselItem)
                }

                override fun onBindViewHolder(
                    binding: ViewBinding,
                    item: CarouselItem,
                    position: Int
                ) {
                    // The cast lets the rest of the method use PropertyCardBinding members, the
                    // only binding type onCreateViewHolder creates.
                    binding as PropertyCardBinding

                    // Reset first because a reused holder may have been hidden by the catch below.
                    binding.root.visibility = View.VISIBLE
                    try {
                        // position indexes cardList directly. This works because one CarouselItem
                        // is created per list entry, null entries included. Any exception while
                        // binding, such as an index beyond the list, hides the whole card.
                        val controller = cardList?.get(position)
                        if (controller != null) {
                            // Image url
                            val imageUrl = controller.picDetail?.main?.url ?: ""
                            // A non-empty URL goes through formatImageUrl, while an empty or
                            // missing one loads the loading drawable itself. Both requests
                            // centre-crop, skip animation, and decode as RGB_565, which uses two
                            // bytes per pixel and drops alpha.
                            if (imageUrl != "") {
                                binding.root.context?.let {
                                    Glide.with(it)
                                        .load(AppUtils.formatImageUrl(imageUrl))
                                        .apply(
                                            RequestOptions().centerCrop()
                                                .format(DecodeFormat.PREFER_RGB_565)
                                        )
                                        .placeholder(R.drawable.image_loading_photo)
                                        .error(R.drawable.image_loading_photo)
                                        .dontAnimate().into(binding.coverImage)
                                }

                            } else {
                                // Use empty image
                                binding.root.context?.let {
                                    Glide.with(it)
                                        .load(R.drawable.image_loading_photo)
                                        .apply(
                                            RequestOptions().centerCrop()
                                                .format(DecodeFormat.PREFER_RGB_565)
                                        )
                                        .placeholder(R.drawable.image_loading_photo)
                                        .error(R.drawable.image_loading_photo)
                                        .dontAnimate().into(binding.coverImage)
                                }
                            }
                            // Uses the same title rules as measureMaxHeight, plus one step: the
                            // else branch resets line spacing to 0, because a reused holder may
                            // still carry the negative spacing from a previous card.
                            if ((controller.title ?: "").length > 0 && (controller.subTitle ?: "").length > 0  ) {
                                binding.tvTitle.setTypeface(null, Typeface.NORMAL)
                                binding.tvTitle.let {
                                    it.text = AppUtils.buildSubtitleSpannableDefaults(
                                        it.context,
                                        controller.title ?: "",
                                        controller.subTitle ?: "",
                                        R.color.color_LightDarkGray
                                    )
                                    it.setLineSpacing(AppUtils.pxToDpFloat(it.context.resources.displayMetrics.density*-5f+0.5F, it.context), 1F)
                                    binding.tvTitleSub.visibility = View.GONE
                                }
                            } else {
                                AppUtils.setTextOrHide(binding.tvTitle, controller.title)
                                binding.tvTitle.setTypeface(null, Typeface.BOLD)
                                binding.tvTitle.setLineSpacing(0f, 1f)
                                AppUtils.setTextOrHide(binding.tvTitleSub, controller.subTitle)
                            }
                            AppUtils.setTextOrHide(binding.tvPrice, controller.price)
                            AppUtils.setTextOrHide(binding.tvDesc, controller.desc)

                            val application = controller.application
                            // Price colour depends on the listing type. Buy is red and anything
                            // else is green for PROPERTY. When buyRent is null, or the application
                            // is neither type, the layout's default colour is used.
                            (binding.tvPrice.tag as? ColorStateList)?.let { binding.tvPrice.setTextColor(it) }
                            if (application == "PROPERTY"){
                                controller.customFields?.buyRent?.name?.let {
                                    if (it.equals(Property_Key.BuyRent.BUY.tag, ignoreCase = true))
                                    {
                                        binding.tvPrice.setTextColor(binding.tvPrice.context.getColor(R.color.color_red))
                                    } else {
                                        binding.tvPrice.setTextColor(binding.tvPrice.context.getColor(R.color.color_green_dark))
                                    }
                                }
                            } else if (application == "NEW-PROPERTIES"){
                                // NEW-PROPERTIES prices are always red, without reading buyRent.
                                binding.tvPrice.setTextColor(binding.tvPrice.context.getColor(R.color.color_red))

                            }
                            // Any non-null superTag shows superTagText. A tag named "youtube"
                            // draws the {cmd_youtube} token in iconColor over bgColor, at 0.8
                            // alpha and 10 points. Any other name shows the name in white at 8
                            // points. Missing colours fall back to color_slategray, and both
                            // backgrounds round only the top corners, by 20.
                            if (controller.superTag != null) {
                                val supertag = controller.superTag
                                supertag?.let {supertag->
                                    if (supertag.name == "youtube"){
                                        val bgColor = if (supertag.bgColor != null) AppUtils.getColorResId(supertag.bgColor) else R.color.color_slategray
                                        val iconColor = if (supertag.iconColor != null) AppUtils.getColorResId(supertag.iconColor) else R.color.color_slategray
                                        binding.superTagText.let {
                                            it.background = AppUtils.roundedGradientDrawable(requireContext(), bgColor, bgColor, topStartRadius = 20f, topEndRadius = 20f)
                                            it.alpha = 0.8f
                                            it.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10f)
                                            it.setTextColor(it.context.getColor(iconColor))
                                            AppUtils.setTextOrHide(it, "{cmd_youtube}")
                                        }
                                    } else {
                                        val bgColor = if (supertag.bgColor != null) AppUtils.getColorResId(supertag.bgColor) else R.color.color_slategray
                                        binding.superTagText.let {
                                            it.setTextColor(it.context.getColor(R.color.color_white))
                                            it.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8f)
                                            it.background = AppUtils.roundedGradientDrawable(requireContext(), bgColor, bgColor, topStartRadius = 20f, topEndRadius = 20f)
                                            it.setText(controller.superTag?.name)
                                        }
                                    }

                                }
                                binding.superTagText.visibility = View.VISIBLE
                            } else {
                                binding.superTagText.visibility = View.GONE
                            }

                            // Area | Room
                            val filteredContents = mutableMapOf<String, String>()

                            val area = controller.customFields?.area
                            if (area != null && area.name != null) {
                                filteredContents["area"] = AppUtils.substringBetween(
                                    area.name
                                )
                            }

                            val bed = controller.customFields?.bed
                            if (bed != null && bed.name != null) {
                                filteredContents["bed"] = AppUtils.substringBetween(
                                    bed.name
                                    )
                            }

                            val wc = controller.customFields?.wc
                            if (wc != null && wc.name != null) {
                                filteredContents["wc"] = AppUtils.substringBetween(wc.name)
                            }

                            // Binding also collects direction, which measureMaxHeight does not. A
                            // fourth compass segment then follows bath, with its own span pair at
                            // lengthBath.
                            val direction = controller.customFields?.direction
                            if (direction != null && direction.name != null) {
                                filteredContents["direction"] = AppUtils.substringBetween(
                                    direction.name
                                )
                            }

                            if (filteredContents.isEmpty()) {
                                binding.areaRoomText.visibility = View.GONE
                            } else {
                                var areaRoomString = ""
                                if (filteredContents["area"]?.isNotEmpty() ?: false) {
                                    if ( controller.customFields?.area?.value == "search_salesArea") {
                                        areaRoomString += (filteredContents["area"] + "   ")
                                    } else if (
                                        controller.customFields?.area?.value == "search_buildArea"
                                    ) {
                                        areaRoomString += (binding.areaRoomText.context.resources.getString(R.string.property_list_gross_without) + filteredContents["area"] + "   ")
                                    }
                                }
                                val lengthArea = areaRoomString.length
                                areaRoomString += if (filteredContents["bed"]?.isNotEmpty() ?: false) (
                                    "{faw_bed} " + filteredContents["bed"] + "   "
                                ) else "{faw_bed} --   "
                                val lengthBed = areaRoomString.length
                                areaRoomString += if (filteredContents["wc"]?.isNotEmpty() ?: false) (
                                    "{faw_bath} " + filteredContents["wc"] + "   "
                                ) else "{faw_bath} --   "
                                // Continuing the example: wc "1" appends "{faw_bath} 1   ", 15
                                // characters, so lengthBath is 35, where the compass token starts.
                                val lengthBath = areaRoomString.length
                                areaRoomString += if (filteredContents["direction"]?.isNotEmpty() ?: false) (
                                    "{faw_compass} " + filteredContents["direction"]
                                ) else "{faw_compass} --"

                                val areaIcon = SpannableString(areaRoomString)
                                areaIcon.setSpan(
                                    ForegroundColorSpan(binding.areaRoomText.context.getColor(R.color.color_IconGray)),
                                    lengthArea,
                                    lengthArea+1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                areaIcon.setSpan(
                                    RelativeSizeSpan(0.8f),
                                    lengthArea,
                                    lengthArea+1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                areaIcon.setSpan(
                                    ForegroundColorSpan(binding.areaRoomText.context.getColor(R.color.color_IconGray)),
                                    lengthBed,
                                    lengthBed+1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                areaIcon.setSpan(
                                    RelativeSizeSpan(0.8f),
                                    lengthBed,
                                    lengthBed+1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                areaIcon.setSpan(
                                    ForegroundColorSpan(binding.areaRoomText.context.getColor(R.color.color_IconGray)),
                                    lengthBath,
                                    lengthBath+1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                areaIcon.setSpan(
                                    RelativeSizeSpan(0.8f),
                                    lengthBath,
                                    lengthBath+1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )

                                binding.areaRoomText.text = areaIcon
                                binding.areaRoomText.visibility = View.VISIBLE
                                // Auto-sizing is applied only when the line is shown, after its
                                // text and spans are set.
                                AppUtils.setAutoSizeText(binding.areaRoomText, 7, 3)
                            }

                            val tags = controller.tags
                            // Same tag rules as measureMaxHeight. Here removeAllViews matters
                            // because a reused holder still holds the previous card's tag views.
                            if ( tags?.size ?: 0 > 0) {
                                binding.tagsList.let {
                                    it.visibility = View.VISIBLE
                                    it.removeAllViews() // Remove any existing views in the FlexboxLayout

                                    controller.tags?.forEach { tag ->
                                        val tagText = TextView(it.context).apply {
                                            gravity = Gravity.START
                                            text = tag?.name
                                            setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f)
                                            if (tag?.hightlight ?: false) {
                                                setTextColor(context.getColor(R.color.color_white))
                                                setBackgroundResource(R.drawable.tag_label_shape_grey)
                                            } else {
                                                setTextColor(context.getColor(R.color.color_black))
                                                setBackgroundResource(R.drawable.tag_label_shape_for_listing)
                                            }
                                            // Set padding around the text
                                            setPadding(30, 5, 30, 5)
                                        }
                                        it.addView(tagText)
                                    }
                                }
                            } else {
                                binding.tagsList.visibility = View.GONE
                            }

                            // A new listener is attached on every bind, replacing the one from the
                            // holder's previous card, and it captures this card for navigation.
                            binding.card.setOnClickListener(CardClickListener(item, this@SimpleSliderCardViewController, controller))

                            // Card height follows the tallest measured card
                            binding.card.layoutParams = (LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, b - 30)).apply {
                                // Margins are in pixels. With b at 600, the card is 570 tall plus
                                // 12 and 30 of vertical margin, 612 in all, inside the 650
                                // container.
                                setMargins(20, 12, 20, 30)
                            }
                        }
                    } catch (e: Exception) {
                        binding.root.visibility = View.GONE
                    }
                }
            }
            // These items carry no data. They only give the carousel one page per cardList entry,
            // and the content comes from cardList in onBindViewHolder.
            val carouselItemList = mutableListOf<CarouselItem>()
            // One carousel item per card
            cardList?.forEach { carouselItemList += CarouselItem() }
            this.carousel?.setData(carouselItemList)
            this.imageContainer?.addView(this.carousel)
            // Sized after the carousel is added: the measured maximum plus 50 pixels, replacing
            // the layout's own height.
            imageContainer?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, maxHeight + 50)
        } else {
            inspirationSection?.visibility = View.GONE
        }
    }
}
