/*
 * Binds each carousel slide to the Card at the same position, inflating a
 * PropertySliderCardBinding per slide. onBindViewHolder loads the card's thumbnail or a
 * placeholder into the cover image, hides the label and id views, and shows the description. It
 * then sizes the card and attaches an ImageSliderClickListener that opens the full image slider.
 * The cards list must line up with the carousel items by index; a missing entry leaves the slide
 * unfilled and a failing bind hides it.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import app.binding.PropertySliderCardBinding
import app.card.Card
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.setTextOrHide
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import app.extensions.ViewPaddingUtils

class CarouselAdapterListener(
    private val cards: List<Card?>?,
    private val itemHeight: Int,
    private val adapter: SchoolnetDetailAdapter,
    private val estateSection: SchoolnetDetailAdapter.EstateSection
) : CarouselListener {
    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding {
        return PropertySliderCardBinding.inflate(layoutInflater, parent, false)
    }

    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        val view = binding as PropertySliderCardBinding
        // Views are reused, so visibility is reset on every bind; otherwise a slide hidden by an
        // earlier failed bind would stay hidden.
        view.root.isVisible = true
        try {
            // A null cards list gives a null card and nothing else is bound; an index past the end
            // throws and is caught below.
            val card = cards?.get(position)
            if (card != null) {
                val thumbnailUrl = card.picDetail?.thumbnail?.url
                
                // With no thumbnail URL the placeholder drawable itself is loaded, so a reused
                // view does not keep the previous card's picture.
                if (!thumbnailUrl.isNullOrEmpty()) {
                    view.root.context?.let { context ->
                        Glide.with(context)
                            .load(thumbnailUrl.getImageUrlWithCookies())
                            .apply(RequestOptions().l().format(DecodeFormat.PREFER_RGB_565))
                            .k(R.drawable.image_loading_photo)
                            .a0(R.drawable.image_loading_photo)
                            .h()
                            .into(view.imgPropertyCover)
                    }
                } else {
                    view.root.context?.let { context ->
                        Glide.with(context)
                            .load(R.drawable.image_loading_photo)
                            .apply(RequestOptions().l().format(DecodeFormat.PREFER_RGB_565))
                            .k(R.drawable.image_loading_photo)
                            .a0(R.drawable.image_loading_photo)
                            .h()
                            .into(view.imgPropertyCover)
                    }
                }

                // Hide unused labels
                view.tvTopLabel.isVisible = false
                view.tvMiddleLabel.isVisible = false
                view.tvBottomLabel.isVisible = false

                // Hide id labels
                view.tvPropertyId.isVisible = false
                view.tvReferenceId.isVisible = false

                // Set description info label
                val infoLabel = view.tvInfo
                // Top and bottom padding are given in dp and converted to pixels for the current
                // screen density.
                ViewPaddingUtils.setPadding(infoLabel, 0, dpToPxInt(infoLabel.context, 6), 0, dpToPxInt(infoLabel.context, 5))
                setTextOrHide(infoLabel, card.desc)

                // Set item click listener
                view.layoutCard.setOnClickListener(ImageSliderClickListener(adapter, card, estateSection))

                // Add margin to the carousel item
                val imageHeight = if (Build.VERSION.SDK_INT <= 32) {
                    // API 32 and lower use the full itemHeight, e.g. 400 stays 400.
                    itemHeight
                } else {
                    // Newer versions subtract 30, e.g. 400 becomes 370, the same amount as the
                    // bottom margin set below.
                    itemHeight - 30
                }
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, imageHeight
                )

                // setMargins takes raw pixels, so unlike the padding above these values do not
                // scale with density.
                params.setMargins(20, 12, 20, 30)
                view.layoutCard.layoutParams = params
            }
        } catch (@Suppress("UNUSED_VARIABLE") exception: Exception) {
            // Any exception while binding hides the whole slide rather than showing it half
            // filled.
            view.root.isGone = true
        }
    }

    override fun onClick(position: Int, item: CarouselItem) {
        // Tap handling comes from the listener set on layoutCard during binding; this only defers
        // to the interface default.
        super.onClick(position, item)
    }

    override fun onLongClick(position: Int, item: CarouselItem) {
        super.onLongClick(position, item)
    }
}
