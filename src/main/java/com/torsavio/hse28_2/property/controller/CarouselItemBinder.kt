/*
 * Binds property cards into the item views of an image carousel. The carousel creates a
 * PropertySliderCardBinding for each item, and each bind looks up the card at the same position in
 * mObjects. It then writes that card's picture, titles, price colour, super tag, icon row and tag
 * chips into the binding. Card taps go to SearchClickListener with the shared host, while the
 * carousel's own click callbacks add nothing. Any exception during binding hides that item rather
 * than leaving it half filled.
 */
package com.torsavio.hse28_2.property.controller

import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.binding.PropertySliderCardBinding
import app.card.Card
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * mObjects must line up index for index with the carousel items; when it is null no card data is
 * written and the inflated layout shows as it is. sliderHeight is in pixels.
 */
class CarouselItemBinder(private val mObjects: List<Card>?,private val sliderHeight:Int,private val host: DetailActionHost
) :
    CarouselListener {

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding {
        // Inflated without attaching to the parent, leaving the carousel to add the view itself.
        return PropertySliderCardBinding.inflate(layoutInflater, parent, false)
    }

    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        // The cast relies on onCreateViewHolder above supplying every binding, and it runs before
        // the try block below.
        val binding = binding as PropertySliderCardBinding
        // Reset first because a reused view may still be hidden by the catch below from an earlier
        // bind that failed.
        binding.root.visibility = View.VISIBLE
        try{
            // A position past the end of mObjects throws and is caught, hiding the item; a null
            // card leaves the view as it is.
            mObjects?.get(position)?.let {
                // A card without a main picture URL gets an empty string, which selects the
                // placeholder branch.
                val url = it.picDetail?.main?.url ?: ""
                if (url != "") {

                    binding.root.context?.let {
                        // The URL goes through AppUtils.getImageUrlWithCookies before loading;
                        // RGB_565 decoding uses two bytes per pixel instead of four, and the same
                        // drawable serves as both placeholder and error image.
                        Glide.with(it).load(AppUtils.getImageUrlWithCookies(url))
                            .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                            .error(R.drawable.image_loading_photo)
                            .placeholder(R.drawable.image_loading_photo).dontAnimate()
                            .into(binding.imgPropertyCover)
                    }
                } else {
                    // Loading the placeholder explicitly replaces any picture a reused view still
                    // shows from its previous card.
                    binding.root.context?.let {
                        Glide.with(it).load(R.drawable.image_loading_photo)
                            .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                            .error(R.drawable.image_loading_photo)
                            .placeholder(R.drawable.image_loading_photo).dontAnimate()
                            .into(binding.imgPropertyCover)
                    }
                }

                // When either text is missing, each goes to its own view through setTextOrHide;
                // bold type and default spacing are restored because a reused view may carry the
                // normal typeface and negative spacing set by the other branch.
                if(it.title.isNullOrEmpty() || it.subTitle.isNullOrEmpty()) {
                    AppUtils.setTextOrHide(binding.tvTitle, it.title)
                    binding.tvTitle.setTypeface(null, Typeface.BOLD)
                    binding.tvTitle.setLineSpacing(0f, 1f)
                    AppUtils.setTextOrHide(binding.tvTitleSub, it.subTitle)
                }
                else {
                    // With both texts present they are merged into one spannable in tvTitle, with
                    // R.color.color_LightDarkGray passed for the subtitle, and tvTitleSub is
                    // hidden.
                    binding.tvTitle.setTypeface(null, Typeface.NORMAL)
                    binding.tvTitle.text = AppUtils.buildSubtitleSpannableDefaults(
                        binding.tvTitle.context,
                        it.title,
                        it.subTitle,
                        R.color.color_LightDarkGray
                    )
                    // line spacing -5px is achieved by applying lineSpacingExtra in dp and multiplier 1f
                    val spacingExtraDp =
                        (-5f * binding.tvTitle.context.resources.displayMetrics.density) + 0.5f
                    // With a density of 2.0 the value is -5 × 2 + 0.5 = -9.5 before
                    // AppUtils.pxToDpFloat converts it; the multiplier of 1f leaves the normal
                    // line height otherwise unchanged.
                    binding.tvTitle.setLineSpacing(
                        AppUtils.pxToDpFloat(
                            spacingExtraDp,
                            binding.tvTitle.context
                        ), 1f
                    )
                    binding.tvTitleSub.visibility = View.GONE
                }



                // For any application other than the two handled below, and for a property without
                // a buy/rent name, the price colour is not touched.
                AppUtils.setTextOrHide(binding.tvPrice, it.price)
                AppUtils.setTextOrHide(binding.tvDesc, it.desc)
                // The price color depends on the application and, for properties, on buy/rent.
                when (it.application) {
                    "PROPERTY" -> {
                        when (it.customFields?.buyRent?.name) {
                            null -> {
                                //do nothing
                            }

                            else -> {
                                // A case-insensitive match of the BUY tag anywhere in the name
                                // makes the price red; any other non-null name makes it dark
                                // green.
                                if (it.customFields?.buyRent?.name
                                        ?.contains(Property_Key.BuyRent.BUY.tag, ignoreCase = true) == true
                                ) {
                                    //Use red for Buy price
                                    binding.tvPrice.setTextColor(
                                        binding.tvPrice.context.getColor(
                                            R.color.color_red
                                        )
                                    )
                                } else {
                                    //Use dark green for rent price
                                    binding.tvPrice.setTextColor(
                                        binding.tvPrice.context.getColor(
                                            R.color.color_green_dark
                                        )
                                    )
                                }
                            }
                        }

                    }
                    "NEW-PROPERTIES" -> {
                        //Always use red for new properties
                        binding.tvPrice.setTextColor(
                            binding.tvPrice.context.getColor(
                                R.color.color_red
                            )
                        )
                    }
                    else -> {
                        //do nothing
                    }
                }



                if (it.superTag != null) {
                    val tag = it.superTag
                    // update bgColor on the label (dynamic color)
                    var bgColor: Int = R.color.color_slategray
                    // Without a bgColor the label falls back to slategray; otherwise
                    // AppUtils.getColorResId maps the colour string to a resource id. That id is
                    // used for both gradient ends, giving a solid fill rounded only on its
                    // right-hand corners.
                    if (null != tag?.bgColor) {
                        val colorResId: Int = AppUtils.getColorResId(tag.bgColor)
                        bgColor = colorResId
                    }

                    // bg
                    binding.tvSuperTag.background = AppUtils.roundedGradientDrawable(
                        binding.root.context,
                        bgColor,
                        bgColor,
                        topLeftRadiusDp = 0f,
                        topRightRadiusDp = 20f,
                        bottomLeftRadiusDp = 0f,
                        bottomRightRadiusDp = 20f
                    )
                    // text
                    binding.tvSuperTag.text = (tag?.name)
                    binding.tvSuperTag.visibility = View.VISIBLE
                } else {
                    binding.tvSuperTag.visibility = View.GONE
                }



                // The icon row is built only when showIconDescField is set; the else branch at the
                // end hides it.
                if(it.showIconDescField) {
                    // Only fields whose name exists are added, each holding what
                    // AppUtils.substringBetween extracts. A null or empty result still counts for
                    // the emptiness test below but is treated as missing when the text is built.
                    val fields: MutableMap<String, String?> = LinkedHashMap()
                    it.customFields?.area?.name?.let { fields["area"] = AppUtils.substringBetween(it) }
                    it.customFields?.bed?.name?.let { fields["bed"] = AppUtils.substringBetween(it) }
                    it.customFields?.wc?.name?.let { fields["wc"] = AppUtils.substringBetween(it) }
                    it.customFields?.direction?.name?.let { fields["direction"] = AppUtils.substringBetween(it) }


                    var descHaaStr = StringBuilder()

                    // One present field is enough to show the whole row, with -- standing in for
                    // each missing bed, bath or compass value. For example, area 500 with value
                    // search_salesArea and nothing else gives "500   {faw_bed} --   {faw_bath} --
                    // {faw_compass} --".
                    if (fields.isEmpty()) {
                        binding.tvSaleBuildAreaRoom.visibility = View.GONE
                    } else {
                        // Area text is added only for the search_salesArea and search_buildArea
                        // values, the second prefixed with the property_list_gross_without string;
                        // any other value drops the area while the row still shows.
                        if (fields["area"] != null && !fields["area"]!!.isEmpty()) {

                            if (it.customFields?.area?.value == "search_salesArea") {
                                descHaaStr.append(fields["area"] + "   ")
                            } else if (it.customFields?.area?.value == "search_buildArea") {
                                descHaaStr.append(
                                    binding.tvSaleBuildAreaRoom.getContext().getResources()
                                        .getString(R.string.property_list_gross_without) + fields["area"] + "   "
                                )
                            }
                        }
                        if (fields["bed"] != null && !fields["bed"]!!.isEmpty()) {
                            descHaaStr.append("{faw_bed} " + fields["bed"] + "   ")
                        } else {
                            descHaaStr.append("{faw_bed} --" + "   ")
                        }

                        if (fields["wc"] != null && !fields["wc"]!!.isEmpty()) {
                            descHaaStr.append("{faw_bath} " + fields["wc"] + "   ")
                        } else {
                            descHaaStr.append("{faw_bath} --" + "   ")
                        }

                        if (fields["direction"] != null && !fields["direction"]!!.isEmpty()) {
                            descHaaStr.append("{faw_compass} " + fields["direction"])
                        } else {
                            descHaaStr.append("{faw_compass} --")
                        }

                        // All three icon tokens are always appended in this branch, so none of the
                        // indexOf calls below returns -1. Only each token's first character gets
                        // the icon-gray colour and 0.8 relative size, and the token text stays in
                        // the string.
                        val descHaaSS = SpannableString(descHaaStr.toString())

                        // In the example above the bed token starts at index 6, after "500   ", so
                        // its spans cover [6, 7).
                        var iconIndex = descHaaStr.indexOf("{faw_bed}")
                        descHaaSS.setSpan(
                            ForegroundColorSpan(
                                binding.tvSaleBuildAreaRoom.getContext()
                                    .getColor(R.color.color_IconGray)
                            ),
                            iconIndex,
                            iconIndex + 1,
                            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        descHaaSS.setSpan(
                            RelativeSizeSpan(0.8f),
                            iconIndex,
                            iconIndex + 1,
                            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        iconIndex = descHaaStr.indexOf("{faw_bath}")
                        descHaaSS.setSpan(
                            ForegroundColorSpan(
                                binding.tvSaleBuildAreaRoom.getContext()
                                    .getColor(R.color.color_IconGray)
                            ),
                            iconIndex,
                            iconIndex + 1,
                            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        descHaaSS.setSpan(
                            RelativeSizeSpan(0.8f),
                            iconIndex,
                            iconIndex + 1,
                            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        iconIndex = descHaaStr.indexOf("{faw_compass}")
                        descHaaSS.setSpan(
                            ForegroundColorSpan(
                                binding.tvSaleBuildAreaRoom.getContext()
                                    .getColor(R.color.color_IconGray)
                            ),
                            iconIndex,
                            iconIndex + 1,
                            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        descHaaSS.setSpan(
                            RelativeSizeSpan(0.8f),
                            iconIndex,
                            iconIndex + 1,
                            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        binding.tvSaleBuildAreaRoom.text = descHaaSS

                        binding.tvSaleBuildAreaRoom.visibility = View.VISIBLE
                        // setTextSize with a plain float uses scaled pixels, so this is 15sp, the
                        // same size as the tag chips below.
                        binding.tvSaleBuildAreaRoom.textSize = 15f
                    }



                }else{
                    binding.tvSaleBuildAreaRoom.visibility = View.GONE
                }

                if ((it.tags?.size ?: 0) > 0) {

                    binding.lbTagsList.visibility = View.VISIBLE
                    // Old chips are removed first because a reused view keeps the previous card's
                    // tags.
                    binding.lbTagsList.removeAllViews()

                    // Every entry becomes a chip, even a null one, which gets no text and the
                    // non-highlighted black style.
                    it.tags?.forEach { tag ->
                        val text = tag?.name
                        var tmpBtn: TextView = TextView(binding.lbTagsList.context)
                        tmpBtn.gravity = Gravity.START
                        tmpBtn.text = text
                        tmpBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        if (tag?.hightlight == true) {
                            tmpBtn.setTextColor(
                                tmpBtn.context.getColor(
                                    R.color.color_white
                                )
                            )
                            tmpBtn.setBackgroundResource(R.drawable.tag_label_shape_grey)
                        } else {
                            tmpBtn.setTextColor(
                                tmpBtn.context.getColor(
                                    R.color.color_black
                                )
                            )
                            tmpBtn.setBackgroundResource(R.drawable.tag_label_shape_for_listing)

                        }
                        // Padding is in raw pixels, not dp.
                        tmpBtn.setPadding(30, 5, 30, 5)
                        binding.lbTagsList.addView(tmpBtn)
                    }
                } else {
                    binding.lbTagsList.visibility = View.GONE
                }

                binding.card.setOnClickListener(SearchClickListener(it,host))
                // S_V2 is API level 32. On 32 and below the card takes the full sliderHeight, and
                // on later versions 30 pixels less, with the same pixel margins in both cases.
                if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 ) {
                    binding.card.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            sliderHeight
                        ).apply {
                            setMargins(20, 12, 20, 30)
                        }
                }else {
                    binding.card.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            sliderHeight - 30
                        ).apply {
                            setMargins(20, 12, 20, 30)
                        }
                }
            }

        } catch(e:Exception){
            // Hides the item after any exception in binding, including an out-of-range position.
            binding.root.visibility = View.GONE
        }

    }

    /**
     * Both carousel click callbacks only pass through to the CarouselListener defaults; taps on a
     * card are handled by the listener set on binding.card.
     */
    override fun onLongClick(position: Int, dataObject: CarouselItem) {
        super.onLongClick(position, dataObject)
    }

    override fun onClick(position: Int, dataObject: CarouselItem) {
        super.onClick(position, dataObject)
    }
}
