/*
 * Supplies the card views for the floor-plan image carousel. onCreateViewHolder inflates a
 * PropertySliderCardBinding, and onBindViewHolder fills it from the Card at the same position in
 * cards. Each bound card shows a thumbnail and a description and hides the other text rows. It
 * also gets a fixed height from itemHeight and a CardSliderClickListener, so a tap opens the image
 * slider. Any exception during binding hides that card instead of failing the carousel.
 */
package com.torsavio.hse28_2.estate.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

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

import app.extensions.ViewPaddingUtils

import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class CardSliderListener(
    private val cards: List<Card?>?,
    private val itemHeight: Int,
    private val adapter: EstateDetailAdapter,
    private val section: EstateDetailAdapter.DetailViewHolder
) : CarouselListener {

    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        val binding = binding as PropertySliderCardBinding
        // The view is made visible first, because an earlier bind of the same view may have hidden
        // it in the catch below.
        binding.root.visibility = View.VISIBLE

        try {
            // A null cards list or a null entry returns early, leaving the card visible but
            // unfilled; an index past the end throws and is caught, which hides the card.
            val card = cards?.get(position) ?: return

            val H = itemHeight
            // A missing thumbnail gives an empty string, which selects the placeholder branch
            // below.
            val thumbnailURLStr = card.picDetail?.thumbnail?.url ?: ""

            // Both branches center-crop and decode as RGB_565, showing the loading drawable on
            // error or while loading; without a URL, that drawable is itself the image loaded.
            if (thumbnailURLStr.isNotEmpty()) {
                binding.root.context?.let { context ->
                    Glide.with(context)
                        .load(getImageUrlWithCookies(thumbnailURLStr))
                        .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                        .error(R.drawable.image_loading_photo)
                        .placeholder(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(binding.imgPropertyCover)
                }
            } else {
                binding.root.context?.let { context ->
                    Glide.with(context)
                        .load(R.drawable.image_loading_photo)
                        .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                        .error(R.drawable.image_loading_photo)
                        .placeholder(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(binding.imgPropertyCover)
                }
            }

            // Only the cover image and the description are shown in this carousel, so the tag,
            // title, subtitle, price and area rows are hidden.
            binding.tvSuperTag.visibility = View.GONE
            binding.tvTitle.visibility = View.GONE
            binding.tvTitleSub.visibility = View.GONE
            binding.tvPrice.visibility = View.GONE
            binding.tvSaleBuildAreaRoom.visibility = View.GONE

            val textDescriptionLabel = binding.tvDesc
            val bounds = dpToPxInt(textDescriptionLabel.context, 6)
            val dpValue5 = dpToPxInt(binding.tvDesc.context, 5)

            // Pads the description with the 6dp and 5dp values converted to pixels for this
            // screen, leaving the zero sides unpadded.
            ViewPaddingUtils.setPadding(textDescriptionLabel, 0, bounds, 0, dpValue5)

            textDescriptionLabel.setTextOrHide(card.desc)

            binding.card.setOnClickListener(CardSliderClickListener(adapter, card, section))
            // API levels up to 32 use the full itemHeight and newer ones use 30 pixels less; for
            // example, itemHeight 600 gives 600 or 570. The margins are raw pixels in both cases.
            if(Build.VERSION.SDK_INT <= 32){
                var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, H)
                lp.setMargins(20,12,20,30)
                binding.card.layoutParams = lp
            }else{
                var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, H-30)
                lp.setMargins(20,12,20,30)
                binding.card.layoutParams = lp
            }
        } catch (e: Exception) {
            binding.root.visibility = View.GONE
        }
    }

    /**
     * This keeps the CarouselListener default; taps are handled by the listener set on
     * binding.card during bind.
     */
    override fun onClick(position: Int, item: CarouselItem?) {
        super.onClick(position, item)
    }

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ViewBinding {
        return PropertySliderCardBinding.inflate(layoutInflater, parent, false)
    }

    override fun onLongClick(position: Int, item: CarouselItem?) {
        super.onLongClick(position, item)
    }
}
