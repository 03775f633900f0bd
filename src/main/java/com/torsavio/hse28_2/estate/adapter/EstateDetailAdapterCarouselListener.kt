/*
 * Supplies the carousel's custom slide view for a list of properties. Each slide shows the cover
 * image, price and saleable area of the property at the same position. The carousel's own item is
 * only passed on to the tap listener; all displayed data comes from `list` by position, so `list`
 * must follow the carousel's item order. If binding throws, the slide is reset to empty text, no
 * tap listener and the loading image.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.binding.ImageCarouselPropertyItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.setTextSize
import com.torsavio.hse28_2.property.model.Property.PropertyListItem
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * `list` is read by carousel position, and `adapter` is handed to each slide's tap listener.
 */
class EstateDetailAdapterCarouselListener(val list: List<PropertyListItem>,
val adapter: EstateDetailAdapter) : CarouselListener{

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding {
        // Passing false means the slide is not attached to `parent` here.
        return ImageCarouselPropertyItemBinding.inflate(layoutInflater, parent, false)
    }

    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        // This cast sits outside the try, so a different binding type throws here rather than
        // falling back.
        binding as ImageCarouselPropertyItemBinding

        // Drawable loaded for every fallback case: no pictures, a blank thumbnail URL, or an
        // exception.
        var placeholderId = R.drawable.image_loading_photo

        try {

            // A position past the end of `list` throws here, and the catch block then shows a
            // blank slide.
            val property = list[position]

            //swap in cover
            if ((property.pics?.size ?: 0) > 0) {

                // A null first picture, thumbnail or URL all collapse to "", which takes the
                // placeholder branch below.
                var url = property.pics?.get(0)?.searchThumbnail?.url ?: ""
                if (url != "") {
                    binding.root.context?.apply {

                        // RGB_565 decoding uses 2 bytes per pixel instead of 4 for ARGB_8888, and
                        // `dontAnimate` skips the fade when a recycled slide gets a new image.
                        Glide.with(this)
                            .load(getImageUrlWithCookies(url))
                            .apply(RequestOptions().centerCrop().format(
                                DecodeFormat.PREFER_RGB_565))
                            .error(R.drawable.image_loading_photo)
                            .placeholder(R.drawable.image_loading_photo)
                            .dontAnimate()
                            .into(binding.propertyCover)
                    }
                } else {
                    binding.root.context?.apply {

                        Glide.with(this)
                            .load(placeholderId)
                            .apply(RequestOptions().centerCrop().format(
                                DecodeFormat.PREFER_RGB_565))
                            .error(R.drawable.image_loading_photo)
                            .placeholder(R.drawable.image_loading_photo)
                            .dontAnimate()
                            .into(binding.propertyCover)
                    }
                }

            } else {

                binding.root.context?.apply {

                    Glide.with(this)
                        .load(placeholderId)
                        .apply(RequestOptions().centerCrop().format(
                            DecodeFormat.PREFER_RGB_565))
                        .error(R.drawable.image_loading_photo)
                        .placeholder(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(binding.propertyCover)
                }
            }

            // Price, area and tap listener are cleared first, so a null searchRender leaves the
            // slide blank and not tappable.
            binding.price.text = ""
            binding.saleableArea.text = ""
            binding.linearLayout2.setOnClickListener(null)

            property.searchRender?.let {

                var priceText = it.searchPriceDesc
                var saleableAreaText = it.searchSalesArea

                // The 12f size is reapplied on every bind, so each slide ends up with the same
                // size.
                binding.price.setTextSize(12f)
                binding.saleableArea.setTextSize(12f)

                binding.price.text = priceText
                binding.saleableArea.text = saleableAreaText

                //tap listener
                binding.linearLayout2.setOnClickListener(
                    SearchRenderTapListener(adapter, item, it)
                )

            }

        } catch (e: Exception) {

            // These resets match the ones in the normal path, so a failed bind never keeps the
            // text or listener from an earlier property.
            binding.price.text = ""
            binding.saleableArea.text = ""
            binding.linearLayout2.setOnClickListener(null)

            binding.root.context?.apply {

                Glide.with(this)
                    .load(placeholderId)
                    .apply(RequestOptions().centerCrop().format(
                        DecodeFormat.PREFER_RGB_565))
                    .error(R.drawable.image_loading_photo)
                    .placeholder(R.drawable.image_loading_photo)
                    .into(binding.propertyCover)
            }

        }

    }

    /**
     * Only the interface default runs; taps on the slide content go to the `linearLayout2`
     * listener instead.
     */
    override fun onClick(position: Int, item: CarouselItem) {
        super.onClick(position, item)

    }

    override fun onLongClick(position: Int, item: CarouselItem) {
        super.onLongClick(position, item)

    }

}
