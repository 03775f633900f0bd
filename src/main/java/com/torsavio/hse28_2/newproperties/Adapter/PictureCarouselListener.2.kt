/*
 * Supplies the image carousel with a card view for each picture. Each card's image is loaded
 * through Glide, and each card gets a tap handler that opens the full-screen slider. The carousel
 * calls onCreateViewHolder to inflate a PropertySliderCardBinding, then calls onBindViewHolder
 * with a position. That position indexes into cards, and the CarouselItem itself is not read. size
 * sets the card height in pixels. holder, title and adapter are only handed on to
 * OpenSliderItemClickListener.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import app.card.Card
import app.binding.PropertySliderCardBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.PictureListHolder
import app.extensions.ViewPaddingUtils
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

internal class PictureCarouselListener(
    private val cards: List<Card?>?,
    private val size: Int,
    private val holder: PictureListHolder,
    private val title: String,
    private val adapter: NewHomesDetailAdapter,
) : CarouselListener {
    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ViewBinding {
        return PropertySliderCardBinding.inflate(layoutInflater, parent, false)
    }

    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        // The cast holds because onCreateViewHolder returns only this binding type.
        binding as PropertySliderCardBinding
        // Visibility is set back first because the catch below hides the root. Without this, a
        // binding that was hidden for one position would stay hidden when it is bound again.
        binding.root.visibility = View.VISIBLE
        try {
            // A position past the end of cards throws and hides the card through the catch. A null
            // list or a null card leaves the view visible but unfilled.
            cards?.get(position)?.let {
                var imageUrl = it.picDetail?.main?.url ?: ""

                // When picDetail, main or url is missing, the URL is empty and the loading-photo
                // drawable is shown instead.
                if(imageUrl != "") {
                    binding.root.context?.let{
                        // The image is decoded as RGB_565, which uses two bytes per pixel instead
                        // of four.
                        Glide.with(it)
                            .load(imageUrl.getImageUrlWithCookies())
                            .apply(RequestOptions().l().format(DecodeFormat.PREFER_RGB_565))
                            .k(R.drawable.image_loading_photo)
                            .a0(R.drawable.image_loading_photo)
                            .h()
                            .into(binding.imgPropertyCover)
                    }
                } else {
                    binding.root.context?.let{
                        Glide.with(it)
                            .load(R.drawable.image_loading_photo)
                            .apply(RequestOptions().l().format(DecodeFormat.PREFER_RGB_565))
                            .k(R.drawable.image_loading_photo)
                            .a0(R.drawable.image_loading_photo)
                            .h()
                            .into(binding.imgPropertyCover)
                    }
                }

                // This layout hides the tag, subtitle, price and area fields, so a card shows only
                // its cover image and description.
                binding.tvSuperTag.visibility = View.GONE
                binding.tvPremiumTag.visibility = View.GONE
                binding.tvTitleSub.visibility = View.GONE
                binding.tvPrice.visibility = View.GONE
                binding.tvSaleBuildAreaRoom.visibility = View.GONE
                binding.tvDesc.apply {
                    // The description gets 6 dp of top padding and 5 dp of bottom padding,
                    // converted to pixels. Its sides get none.
                    ViewPaddingUtils.applyPadding(
                        this,
                        0,
                        context.dpToPxInt(6),
                        0,
                        context.dpToPxInt(5)
                    )
                    setTextOrHide(it.picDetail?.thumbnail?.desc)
                }

                binding.card.setOnClickListener(
                    OpenSliderItemClickListener(
                        it,
                        holder,
                        title,
                        adapter
                    )
                )
                // S_V2 is API 32. At API 32 or below the card is size pixels tall; above it, the
                // card is 30 pixels shorter. For example, size 600 gives 600 on API 32 and 570 on
                // API 33. The margins are raw pixels, not dp.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    binding.card.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        size
                    ).apply {
                        setMargins(20, 12, 20, 30)
                    }
                } else {
                    binding.card.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        size - 30
                    ).apply {
                        setMargins(20, 12, 20, 30)
                    }
                }
            }

        } catch (ex: Exception) {
            // Any failure while binding hides this card instead of showing a half-filled one.
            binding.root.visibility = View.GONE
        }
    }

}
