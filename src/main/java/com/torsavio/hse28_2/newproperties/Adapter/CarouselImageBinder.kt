/*
 * Binds each slide of an image carousel from a list of cards. The slide's position picks the card,
 * and Glide loads either its thumbnail or the placeholder drawable. Most text fields are hidden so
 * only the description can show, and the card gets a click listener tied to the adapter and
 * holder. The slide's height comes from imageHeight and depends on the Android API level. Any
 * exception while binding hides the whole slide.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import app.binding.PropertySliderCardBinding
import app.card.Card
import app.extensions.ViewPaddingUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.setTextOrHide
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

internal class CarouselImageBinder(
    private val cards: List<Card?>?,
    private val imageHeight: Int,
    private val adapter: NewHomesDetailAdapter,
    private val holder: NewHomesDetailAdapter.ImageCarouselViewHolder,
) : CarouselListener {

    /**
     * The carousel calls this for each slide it shows. The position indexes straight into cards,
     * so cards must be in the same order as the carousel items.
     */
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        binding as PropertySliderCardBinding
        binding.root.visibility = View.VISIBLE
        try {
            // A null list or a null entry returns early with the root left visible. An index past
            // the end throws and lands in the catch below.
            val card = cards?.get(position) ?: return

            val imageUrl = card.picDetail?.thumbnail?.url ?: ""
            val imageView = binding.imgPropertyCover
            // A missing or empty thumbnail URL loads the placeholder drawable itself, so the image
            // view gets a new load in both cases.
            if (imageUrl != "") {
                val context = binding.root.context
                if (context != null) {
                    Glide.with(context)
                        .load(imageUrl.getImageUrlWithCookies())
                        .apply(RequestOptions().l().format(DecodeFormat.PREFER_RGB_565))
                        .k(R.drawable.image_loading_photo)
                        .a0(R.drawable.image_loading_photo)
                        .h()
                        .into(imageView)
                }
            } else {
                val context = binding.root.context
                if (context != null) {
                    Glide.with(context)
                        .load(R.drawable.image_loading_photo)
                        .apply(RequestOptions().l().format(DecodeFormat.PREFER_RGB_565))
                        .k(R.drawable.image_loading_photo)
                        .a0(R.drawable.image_loading_photo)
                        .h()
                        .into(imageView)
                }
            }

            binding.tvSuperTag.visibility = View.GONE
            binding.tvTitle.visibility = View.GONE
            binding.tvTitleSub.visibility = View.GONE
            binding.tvPrice.visibility = View.GONE
            binding.tvSaleBuildAreaRoom.visibility = View.GONE
            val tvDesc = binding.tvDesc
            ViewPaddingUtils.setViewPadding(tvDesc, 0, tvDesc.context.dpToPxInt(6), 0, tvDesc.context.dpToPxInt(5))
            tvDesc!!.setTextOrHide(card.desc)

            // A new CarouselCardClickListener is made on each bind and captures the current card,
            // so a recycled slide acts on the card it now shows.
            binding.card.setOnClickListener(CarouselCardClickListener(adapter, card, holder))

            // API 32 and lower uses the full imageHeight, and newer versions use 30 px less, e.g.
            // 400 becomes 370. Both branches pass the margins as raw pixels.
            if (Build.VERSION.SDK_INT <= 32) {
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    imageHeight
                )
                layoutParams.setMargins(20, 12, 20, 30)
                binding.card.layoutParams = layoutParams
            } else {
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    imageHeight - 30
                )
                layoutParams.setMargins(20, 12, 20, 30)
                binding.card.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            // Any failure above, including a position beyond the end of cards, hides the slide
            // instead of propagating.
            binding.root.visibility = View.GONE
        }
    }

    override fun onClick(position: Int, carouselItem: CarouselItem) {
        super.onClick(position, carouselItem)
    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
    ): ViewBinding {
        // attachToRoot is false because the carousel adds the inflated view to its parent itself.
        return PropertySliderCardBinding.inflate(layoutInflater, parent, false)
    }

    override fun onLongClick(position: Int, carouselItem: CarouselItem) {
        super.onLongClick(position, carouselItem)
    }
}
