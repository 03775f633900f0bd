package com.torsavio.hse28_2.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.binding.HomeCardBinding
import app.card.Card
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.home.controller.HomeViewController
import com.torsavio.hse28_2.home.controller.SearchResultClickListener
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * Binds one home card slider (HomeData's card sliders) as carousel pages, one card a page: a card
 * opens its page (SearchResultClickListener); a "more" card reports its link to the delegate.
 */
class HomePropertySliderCardAdapter(
    private val controller: HomeViewController,
    private val type: HOME_SLIDER_TYPE,
    private val cards: List<Card>,
    private val delegate: HomePropertySliderCardAdapterDelegate?
) : CarouselListener {

    /** The carousel's items, one per card, carrying the card's link as "searchUrl". */
    fun carouselItems(): List<CarouselItem> =
        cards.map { CarouselItem(caption = it.title, headers = mapOf("searchUrl" to it.url.orEmpty())) }

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ViewBinding =
        HomeCardBinding.inflate(layoutInflater, parent, false)

    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        val cardBinding = binding as HomeCardBinding
        val card = cards.getOrNull(position) ?: return
        val url = card.picDetail?.main?.url ?: card.picDetail?.thumbnail?.url
        Glide.with(cardBinding.root.context)
            .load(if (url.isNullOrEmpty()) R.drawable.image_loading_photo else getImageUrlWithCookies(url))
            .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
            .placeholder(R.drawable.image_loading_photo)
            .error(R.drawable.image_loading_photo)
            .dontAnimate()
            .into(cardBinding.imgPropertyCover)
        setTextOrHide(cardBinding.tvTitle, card.title)
        setTextOrHide(cardBinding.tvTitleSub, card.subTitle)
        setTextOrHide(cardBinding.tvPrice, card.price)
        setTextOrHide(cardBinding.tvDesc, card.desc)
        cardBinding.tvSaleBuildAreaRoom.visibility = View.GONE
        setTextOrHide(cardBinding.tvSuperTag, card.superTag?.name)
        cardBinding.tagsList.removeAllViews()
        card.tags?.filterNotNull()?.forEach { tag ->
            cardBinding.tagsList.addView(TextView(cardBinding.root.context).apply {
                text = tag.name
                setPadding(16, 4, 16, 4)
                setBackgroundResource(R.drawable.tag_label_shape_for_listing)
            })
        }
        cardBinding.tagsList.visibility = if (cardBinding.tagsList.childCount > 0) View.VISIBLE else View.GONE

        if (card.isHasMoreCard) {
            // A "more" card leads to the slider's whole list instead of one item.
            cardBinding.llNewsMore.visibility = View.VISIBLE
            cardBinding.tvMore.text = card.title
            cardBinding.card.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    val link = card.url
                    if (!link.isNullOrEmpty()) delegate?.didSelectItem(type, link)
                    else delegate?.didSelectItemNavigateToView(type, card.appPointer)
                }
            })
        } else {
            cardBinding.llNewsMore.visibility = View.GONE
            cardBinding.card.setOnClickListener(SearchResultClickListener(controller, item, card))
        }
    }
}
