/*
 * Binds each page of a carousel of property listings. It inflates the property card layout and
 * loads the first picture's search thumbnail with Glide. It then fills the price, the saleable
 * area and, when adapter.isDistrict is true, the category name from the item's searchRender. A tap
 * on the card's text area opens the render's search URL through SearchRenderClickListener. Any
 * exception while binding clears the price, area and click listener, shows the loading image and
 * logs the error. Carousel-level clicks only reach the interface defaults.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.Property.PropertyListItem
import app.binding.CarouselPropertyItemBinding
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * The bind position indexes propertyItems directly, so the list must line up with the carousel's
 * items.
 */
class SearchCarouselListener(
    private val propertyItems: List<PropertyListItem>,
    private val adapter: EstateDetailAdapter
) :
    CarouselListener {

    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        // The cast relies on onCreateViewHolder below inflating CarouselPropertyItemBinding. Any
        // other binding would throw ClassCastException, and that happens outside the try.
        val binding = binding as CarouselPropertyItemBinding
        try {
            val propertyItem = propertyItems.get(position)
            // Only the first picture is used. No pictures, a null list or a null thumbnail all
            // give an empty string, which selects the placeholder branch.
            val thumbnailUrl = if ((propertyItem.pics?.size ?: 0) > 0) {
                propertyItem.pics?.get(0)?.searchThumbnail?.url ?: ""
            } else {
                ""
            }
            if (thumbnailUrl != "") {
                binding.root.context?.let {
                    // RGB_565 decoding stores two bytes per pixel instead of ARGB_8888's four. The
                    // loading image serves as both the placeholder and the error image.
                    Glide.with(it)
                        .load(AppUtils.getImageUrlWithCookies(thumbnailUrl))
                        .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                        .error(R.drawable.image_loading_photo)
                        .placeholder(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(binding.imgPropertyCover)
                }
            } else {
                // The loading image is loaded through Glide rather than set directly, which also
                // replaces any request still pending on this recycled ImageView.
                binding.root.context?.let {
                    Glide.with(it)
                        .load(R.drawable.image_loading_photo)
                        .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                        .error(R.drawable.image_loading_photo)
                        .placeholder(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(binding.imgPropertyCover)
                }
            }
            // With a null searchRender, the text fields and click listener are cleared so a
            // recycled view keeps nothing from an earlier binding.
            propertyItem.searchRender?.let {
                val price = it.searchPriceDesc
                val saleableArea = it.searchSalesArea
                val catName = it.searchCatName
                // The category name is shown only when adapter.isDistrict is true. Otherwise it is
                // hidden and its text is left as it was.
                if (adapter.isDistrict) {
                    AppUtils.setTextSizeSp(binding.tvCatName, 12)
                    binding.tvCatName.visibility = android.view.View.VISIBLE
                    binding.tvCatName.text = catName
                } else {
                    binding.tvCatName.visibility = android.view.View.GONE
                }
                // Sizes are set on every bind: 12 sp for the price and the area, and for the
                // category when it is shown.
                AppUtils.setTextSizeSp(binding.tvPrice, 12)
                AppUtils.setTextSizeSp(binding.tvSaleableArea, 12)
                binding.tvPrice.text = price
                binding.tvSaleableArea.text = saleableArea
                // A new listener is created on each bind for this item and render, replacing the
                // one from the view's previous binding.
                binding.linearLayout2.setOnClickListener(
                    SearchRenderClickListener(
                        adapter,
                        item,
                        it
                    )
                )
            } ?: run {
                binding.tvCatName.text = ""
                binding.tvPrice.text = ""
                binding.tvSaleableArea.text = ""
                binding.linearLayout2.setOnClickListener(null)
            }
        } catch (e: Exception) {
            // A failed bind leaves the card without price, area or tap action, and the error is
            // logged through the view's context.
            binding.tvPrice.text = ""
            binding.tvSaleableArea.text = ""
            binding.linearLayout2.setOnClickListener(null)
            binding.root.context?.let {
                Glide.with(it)
                    .load(R.drawable.image_loading_photo)
                    .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                    .error(R.drawable.image_loading_photo)
                    .placeholder(R.drawable.image_loading_photo)
                    .into(binding.imgPropertyCover)
                AppUtils.logError(it, e)
            }
        }
    }

    /**
     * Every carousel page is this property card, which is why onBindViewHolder can cast to it.
     */
    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ViewBinding {
        return CarouselPropertyItemBinding.inflate(layoutInflater, parent, false)
    }

    /**
     * Both overrides only call the interface defaults, so taps on the card are handled by the
     * listener set on linearLayout2 during binding.
     */
    override fun onClick(i: Int, carouselItem: CarouselItem) {
        super.onClick(i, carouselItem)
    }

    override fun onLongClick(i: Int, carouselItem: CarouselItem) {
        super.onLongClick(i, carouselItem)
    }
}
