package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.graphics.Typeface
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
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.DetailCardsSliderBinding
import app.binding.PropertySliderCardBinding
import app.card.Card
import app.card.InnovationMobileCardSlider
import app.card.ListModal
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.buildSubtitleSpannableDefaults
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPixel
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.measureView
import com.torsavio.hse28_2.basic.model.pxToDpFloat
import com.torsavio.hse28_2.basic.model.reportError
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R

/**
 * Adapter for the estate detail list. It also acts as the navigation and picture gallery delegate.
 */
class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    var state: State? = null
    var detail: Detail? = null

    var onRefresh:(()->Unit)? = null
    var carousel: CarouselView? = null

    inner class EmptyViewHolder(val view: View): BaseViewHolder<Any>(view) {
        override fun bind(item: Any) {
        }
    }
    /**
     * Binds a map from plan key (buy, rent or carpark ordinal) to its slider, which may be null.
     */
    inner class EstateFilterHolder(val binding: DetailCardsSliderBinding): BaseViewHolder<Map<Int, InnovationMobileCardSlider?>>(binding.root) {
        var carousel: CarouselView? = null
        private var cards: List<Card?>? = null
        private var bound: Boolean = false
        private var buyRentIndex: Int = 0
        // Measured card height per plan key
        private var cardHeights: MutableMap<Int, Int> = mutableMapOf()
        private var propertyViews: Map<Int, InnovationMobileCardSlider?> = emptyMap()

        override fun bind(item: Map<Int, InnovationMobileCardSlider?>) {
            // toMap copies the entries, so later changes to the caller's map do not affect
            // propertyViews.
            propertyViews = item.toMap()
            // Once the plans have been built, later binds only restore the checked plan and never
            // rebuild the buttons or cards. An empty map also returns here, but it leaves bound
            // false, so the next non-empty map still builds.
            if (bound || propertyViews.isEmpty()) {
                binding.buyRentGroup.check(buyRentIndex)
                return
            }
            // Two or more plans get a radio group with one button each. A single plan gets a title
            // and has its cards rendered directly.
            if (item.size > 1) {
                binding.titleText.visibility = View.GONE
                binding.buyRentGroup.visibility = View.VISIBLE
                // Old buttons are cleared first so that the group never holds duplicates.
                binding.buyRentGroup.removeAllViews()

                // The same listener instance handles every plan button in the group.
                val listener = RadioCheckedListener(this@EstateDetailAdapter, this)
                binding.buyRentGroup.setOnCheckedChangeListener(listener)
                item.entries.forEach {
                    // Only BUY, RENT and CARPARK keys get a button. Any other key is skipped
                    // without a button.
                    if (it.key == Property_Key.BuyRent.BUY.ordinal) {
                        binding.buyRentGroup.addView(
                            createPlanButton(
                                Property_Key.BuyRent.BUY.ordinal,
                                binding.root.resources.getString(R.string.plan_buy),
                                Property_Key.BuyRent.BUY.ordinal == buyRentIndex,
                                true,
                                binding.root.context
                            )
                        )
                    } else if (it.key == Property_Key.BuyRent.RENT.ordinal) {
                        binding.buyRentGroup.addView(
                            createPlanButton(
                                Property_Key.BuyRent.RENT.ordinal,
                                binding.root.resources.getString(R.string.plan_rent),
                                Property_Key.BuyRent.RENT.ordinal == buyRentIndex,
                                true,
                                binding.root.context
                            )
                        )
                    } else if (it.key == Property_Key.MobilePageChannel.CARPARK.ordinal) {
                        binding.buyRentGroup.addView(
                            createPlanButton(
                                Property_Key.MobilePageChannel.CARPARK.ordinal,
                                binding.root.resources.getString(R.string.estate_detail_property_carpark),
                                Property_Key.MobilePageChannel.CARPARK.ordinal == buyRentIndex,
                                true,
                                binding.root.context
                            )
                        )
                    }
                }

            } else if (propertyViews.size == 1) {
                binding.buyRentGroup.visibility = View.GONE
                // This loop runs exactly once, because the map has a single entry.
                propertyViews.forEach { key, slider ->
                    if (slider != null && slider.isShowMoreBtn) {
                        val moreOnMobileBtn = binding.showMoreText
                        moreOnMobileBtn.let {
                            it.setTextColor(
                                createColorStateListFromResources(
                                    it.context,
                                    R.color.color_Lighthse28green,
                                    R.color.color_hse28green,
                                    android.R.attr.state_pressed
                                )
                            )
                            moreOnMobileBtn.visibility = View.VISIBLE
                            it.setOnClickListener(SearchUrlClickListener(slider, this@EstateDetailAdapter))
                        }
                    } else {
                        binding.showMoreText.visibility = View.GONE
                    }
                    // A key other than the three known plans gets an empty title.
                    binding.titleText.text = when (key) {
                        Property_Key.BuyRent.BUY.ordinal ->
                            binding.titleText.context.resources.getString(R.string.plan_buy)
                        Property_Key.BuyRent.RENT.ordinal ->
                            binding.titleText.context.resources.getString(R.string.plan_rent)
                        Property_Key.MobilePageChannel.CARPARK.ordinal ->
                            binding.titleText.context.resources.getString(R.string.estate_detail_property_carpark)
                        else -> ""
                    }
                    binding.titleText.visibility = View.VISIBLE

                    // Remembering the key lets later binds, which return early, re-check this plan
                    // in the radio group.
                    buyRentIndex = key
                    cards = slider?.cards
                    // Only a positive height is cached. A zero result is dropped, so the next
                    // attempt measures again.
                    if (cardHeights[key] == null) {
                        val measuredHeight = measureCards(cards, binding.root)
                        if (measuredHeight > 0) {
                            cardHeights[key] = measuredHeight
                        }
                    }
                    // When nothing was cached, the cards are measured again, and the result may be
                    // 0.
                    val cardHeight = cardHeights[key] ?: measureCards(cards, binding.root)
                    renderCardsAt(cards, cardHeight)
                }
            }
            // The holder is marked bound after both the multi-plan and single-plan paths.
            bound = true
        }

        // Builds the action that shows the list modal as a bottom sheet
        private fun listModalAction(context: Context, listModal: ListModal?): () -> Unit = {
            try {
                val layout = LinearLayout(context)
                layout.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layout.orientation = LinearLayout.VERTICAL
                val titleView = TextView(context)
                titleView.gravity = Gravity.START
                titleView.setTextColor(ContextCompat.getColor(context, R.color.color_black))
                titleView.setTypeface(null, Typeface.BOLD)
                titleView.textSize = 18f
                titleView.text = listModal?.title ?: ""
                titleView.setPadding(12.dpToPixel(context), 12.dpToPixel(context), 12.dpToPixel(context), 12.dpToPixel(context))
                layout.addView(titleView)
                // The dialog is created before the buttons so that each button's click listener
                // can be given it.
                val dialog = BottomSheetDialog(context)
                listModal?.buttons?.forEachIndexed { _, button ->
                    val divider = View(context)
                    // The height 3 is in raw pixels, not dp.
                    divider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3)
                    divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_superLightGray))
                    layout.addView(divider)
                    val buttonView = TextView(context)
                    val outValue = TypedValue()
                    // Passing true resolves the attribute reference, so resourceId is the theme's
                    // selectable background.
                    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                    buttonView.setBackgroundResource(outValue.resourceId)
                    buttonView.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }
                    buttonView.gravity = Gravity.CENTER
                    buttonView.setTextColor(ContextCompat.getColor(context, R.color.color_black))
                    buttonView.textSize = 18f
                    buttonView.text = button.title
                    buttonView.setPadding(12.dpToPixel(context), 12.dpToPixel(context), 12.dpToPixel(context), 12.dpToPixel(context))
                    buttonView.setOnClickListener(ModalButtonClickListener(button, dialog, this@EstateDetailAdapter))
                    layout.addView(buttonView)
                }
                dialog.setContentView(layout)
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
                getViewController().getSafeContext()?.let { reportError(it, e) }
            }
        }

        /**
         * Inflates a detached card for every non-null card and fills it just as it is rendered,
         * only to measure it. Returns the tallest height, or 0 for a null list, an empty list or
         * all-null cards.
         */
        private fun measureCards(cards: List<Card?>?, parent: ViewGroup): Int {
            var maxHeight = 0

            cards?.forEach { card ->
                card ?: return@forEach
                // attachToRoot is false, so measuring never adds a view to parent.
                val currentBinding = PropertySliderCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)

                with(currentBinding) {
                    // Bind title with spannable text or normal text based on content
                    if(card.title?.isNotEmpty() == true && card.subTitle?.isNotEmpty() == true) {
                        // Set title and subtitle in a single text view with different styling
                        tvTitle.setTypeface(null, Typeface.NORMAL)
                        // When both title and subtitle are present, they share one text view and
                        // the separate subtitle view is hidden.
                        tvTitle.text = tvTitle.context.buildSubtitleSpannableDefaults(
                            title = card.title.orEmpty(),
                            subtitle = card.subTitle.orEmpty(),
                            subtitleColor = R.color.color_LightDarkGray
                        )
                        // The negative extra spacing tightens the combined title and subtitle
                        // lines. At density 3 the value is 3 × -5 + 0.5 = -14.5 before the
                        // conversion.
                        tvTitle.setLineSpacing(
                            (tvTitle.context.resources.displayMetrics.density * -5.0f + 0.5f).pxToDpFloat(tvTitle.context),
                            1.0f
                        )
                        // Hide the subtitle view
                        tvTitleSub.visibility = View.GONE
                    } else {
                        // Just bind the title normally
                        tvTitle.setTextOrHide(card.title)
                        tvTitle.setTypeface(null, Typeface.BOLD)
                        tvTitleSub.setTextOrHide(card.subTitle)
                    }
                    tvPrice.setTextOrHide(card.price)
                    tvDesc.setTextOrHide(card.desc)

                    // Custom fields için map oluştur
                    val additionalInformationMap = mutableMapOf<String, String>()

                    card.customFields?.area?.name?.let { name ->
                        additionalInformationMap["area"] = name.substringBetween()
                    }
                    card.customFields?.bed?.name?.let { name ->
                        additionalInformationMap["bed"] = name.substringBetween()
                    }
                    card.customFields?.wc?.name?.let { name ->
                        additionalInformationMap["wc"] = name.substringBetween()
                    }
                    card.customFields?.direction?.name?.let { name ->
                        additionalInformationMap["direction"] = name.substringBetween()
                    }
                    if (additionalInformationMap.isEmpty()) {
                        tvSaleBuildAreaRoom.visibility = View.GONE
                    } else {
                        // i, b and d hold the start offset of each icon token, and the spans below
                        // cover only the token's first character. For example, with no area and
                        // bed "3", the text starts "{faw_bed} 3   ", so i = 0 and b = 14. The bed,
                        // bath and compass tokens are always appended, with "--" when the value is
                        // missing, so all three offsets always point into the string.
                        var i = 0
                        var b = 0
                        var d = 0
                        var txtToSet = ""
                        // Area text is added only for the search_salesArea value, as is, or for
                        // search_buildArea, with the gross prefix. Any other value adds nothing,
                        // but the icon tokens that follow are still added.
                        if (additionalInformationMap["area"]?.isNotEmpty() == true) {
                            txtToSet += if (card.customFields?.area?.value == "search_salesArea") {
                                additionalInformationMap["area"] + "   "
                            } else if (card.customFields?.area?.value == "search_buildArea") {
                                tvSaleBuildAreaRoom.context.resources.getString(R.string.property_list_gross_without) + additionalInformationMap["area"] + "   "
                            } else ""
                        }
                        if (additionalInformationMap["bed"]?.isNotEmpty() == true) {
                            i = txtToSet.length
                            txtToSet += "{faw_bed} " + additionalInformationMap["bed"] + "   "
                        } else {
                            i = txtToSet.length
                            txtToSet += "{faw_bed} --   "
                        }
                        if (additionalInformationMap["wc"]?.isNotEmpty() == true) {
                            b = txtToSet.length
                            txtToSet += "{faw_bath} " + additionalInformationMap["wc"] + "   "
                        } else {
                            b = txtToSet.length
                            txtToSet += "{faw_bath} --   "
                        }
                        if (additionalInformationMap["direction"]?.isNotEmpty() == true) {
                            d = txtToSet.length
                            txtToSet += "{faw_compass} " + additionalInformationMap["direction"]
                        } else {
                            d = txtToSet.length
                            txtToSet += "{faw_compass} --"
                        }

                        val spannableString = SpannableString(txtToSet)

                        val textView = tvSaleBuildAreaRoom
                        spannableString.setSpan(
                            ForegroundColorSpan(textView.context.getColor(R.color.color_IconGray)),
                            i,
                            i + 1, // color icon
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            RelativeSizeSpan(0.8f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            ForegroundColorSpan(textView.context.getColor(R.color.color_IconGray)),
                            b,
                            b + 1, // color icon
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            RelativeSizeSpan(0.8f), b, b + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        // for direction
                        spannableString.setSpan(
                            ForegroundColorSpan(textView.context.getColor(R.color.color_IconGray)),
                            d,
                            d + 1, // color icon
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            RelativeSizeSpan(0.8f), d, d + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tvSaleBuildAreaRoom.text = spannableString
                        tvSaleBuildAreaRoom.visibility = View.VISIBLE
                        tvSaleBuildAreaRoom.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            15f
                        )
                    }

                    // Old tag views are removed before tags are added, so reused bindings never
                    // stack them.
                    if ((card.tags?.size ?: 0) > 0) {
                        lbTagsList.visibility = View.VISIBLE
                        lbTagsList.removeAllViews()
                        card.tags?.forEach { tag_ ->
                            val tagTxV = TextView(lbTagsList.context)
                            tagTxV.gravity = Gravity.START
                            tagTxV.text = tag_?.name
                            tagTxV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            if (tag_?.highLight == true) {
                                tagTxV.setTextColor(tagTxV.context.getColor(R.color.color_white))
                                tagTxV.setBackgroundResource(R.drawable.tag_label_shape_grey)
                            } else {
                                tagTxV.setTextColor(tagTxV.context.getColor(R.color.color_black))
                                tagTxV.setBackgroundResource(R.drawable.tag_label_shape_for_listing)
                            }
                            // The tag padding is in raw pixels.
                            tagTxV.setPadding(30, 5, 30, 5)
                            lbTagsList.addView(tagTxV)
                        }
                    } else {
                        lbTagsList.visibility = View.GONE
                    }
                }
                // Only the measured height is used. The width is discarded.
                val (_, height) = currentBinding.root.measureView()
                if (height > maxHeight) {
                    maxHeight = height
                }
                Log.i(logTag(), "currentBinding height:$height")
            }
            return maxHeight
        }

        /**
         * The button id is the plan key, so RadioGroup.check(key) and the checked id both map
         * straight back to a plan key. A button that is not clickable is also disabled.
         */
        private fun createPlanButton(id: Int, name: String, isChecked: Boolean, isClickable: Boolean, context: Context): RadioButton {
            return RadioButton(context).apply {
                this.id = id
                this.isChecked = isChecked
                this.isClickable = isClickable
                isEnabled = isClickable
                maxLines = 1

                if (isCompactLayout) {
                    setPadding(0f.dpToPx(context), 5f.dpToPx(context), 0f.dpToPx(context), 5f.dpToPx(context))
                } else {
                    setPadding(0f.dpToPx(context), 5f.spToPx(context), 0f.dpToPx(context), 7f.spToPx(context))
                }
                // A checked button starts in bold type and an unchecked one in normal type.
                setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
                setButtonDrawable(R.drawable.null_selector)
                setBackgroundResource(R.drawable.extra_fee_selector)
                setText(name)
                if (isClickable) {
                    setTextColor(
                        createColorStateListFromResources(
                            context,
                            R.color.color_acticePressGary,
                            R.color.color_acticeNormalBlack,
                            android.R.attr.state_pressed
                        )
                    )
                } else {
                    setTextColor(context.getColor(R.color.color_LightGray))
                }
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                gravity = Gravity.CENTER

                // A width of 0 with weight 1 splits the group's width equally among the plan
                // buttons.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    weight = 1f
                    // The margins are in raw pixels.
                    setMargins(5, 5, 5, 5)
                    gravity = Gravity.CENTER
                }
            }
        }
    }

    var selectedIndex: Int? = null
}
