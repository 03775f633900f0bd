package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.measureView
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.NewsListing
import com.torsavio.hse28_2.estate.model.Estate.Detail.RoomsListing
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView
import app.binding.OtherUnitBinding
import app.binding.OtherUnitsDetailBinding
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselType
import app.extensions.ViewPaddingUtils

class EstateDetailAdapter(val detailKey: String) : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {

    var onRefresh: (() -> Unit)? = null
    var pageIndex = 0
    var columnCount = 0
    var currentWindow = 0
    var districtName: String? = null

    var playbackPosition: Long = 0
    var isLoading2 = false

    var carousel: CarouselView? = null
    var selectedPosition: Int? = null
    var priceChart: CombinedChart? = null
    var isLoading = false
    var isMapShown = false
    var isFullscreen = false
    var isFirstBind = false

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    var itemPairs = mutableListOf<Pair<Int, Any>>()
    var hasChart=false
    var detailExpanded=false
    var detailViews = mutableListOf<View>()

    inner class NewsViewHolder(val view: View):BaseViewHolder<NewsListing>(view){
        var newsContainer: LinearLayout = view.findViewById(R.id.ll_news)
        var newsTitle: TextView = view.findViewById(R.id.tv_news_title)


        fun bind(item: NewsListing) {

            // Clearing first keeps a recycled holder from piling up rows from an earlier bind.
            newsContainer.removeAllViews()

            // The title is set only when there are news items. With a null or empty list, the
            // title keeps whatever text it had.
            if ((item.getItems()?.size  ?: 0) > 0) {
                newsTitle.setText(view.context.resources.getString(R.string.estate_detail_property_related_news,""))
                item.getItems()?.forEach { newsItem ->
                    val view = LayoutInflater.from(newsContainer.context).inflate(R.layout.detail_news_row, null)
                    val imgNews = view.findViewById(R.id.img_news) as ImageView
                    val tvNewsDesc = view.findViewById(R.id.tv_news_desc) as TextView
                    val tvNewsDate = view.findViewById(R.id.tv_news_date) as TextView
                    val btnNews = view.findViewById(R.id.rl_news) as LinearLayout

                    val tagsContainer = view.findViewById(R.id.lb_tags_list) as FlexboxLayout
                    // The getter chain is called again with !! below. This relies on it returning
                    // the same non-null URL twice.
                    if ((newsItem.getCoverPicture()?.getThumbnail()?.getUrl()) != null) {
                        Glide.with(itemView.context)
                            .load(getImageUrlWithCookies(newsItem.getCoverPicture()!!.getThumbnail()!!.getUrl()!!)).k(R.drawable.image_loading_photo).a0(R.drawable.image_loading_photo).h().into(imgNews)

                    } else {
                        Glide.with(itemView.context).load(R.drawable.image_loading_photo).apply(RequestOptions().l()).into(imgNews)
                    }
                    tvNewsDesc.text = newsItem.getSearchTitle()
                    // The date is shown as the first tag label instead of in its own field.
                    tvNewsDate.visibility = View.GONE
                    tagsContainer.visibility = View.VISIBLE
                    // No label is added when the date or view count is null or empty.
                    createNewsLabel(tagsContainer.context, "", newsItem.getSearchDate(),12f)?.let { tagsContainer.addView(it) }
                    createNewsLabel(tagsContainer.context, "{faw_eye}", newsItem.getSearchViews(),12f)?.let { tagsContainer.addView(it) }
                    btnNews.setOnClickListener(NewsClickListener(this@EstateDetailAdapter, newsItem))
                    newsContainer.addView(view)

                }

            }
            // This logs "null" when the item has no list.
            Log.i(logTagName(), "item:"+item.getItems()?.size)
        }

        private fun createNewsLabel(context: Context, icon: String, text: String?, newsStringSizeStatus: Float): IconicsTextView? {
            val label = IconicsTextView(context)
            label.includeFontPadding = false
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, newsStringSizeStatus)
            label.gravity = Gravity.START
            if (text != null && text.isNotEmpty()) {
                if (icon.isEmpty()) {
                    // The four trailing spaces separate consecutive labels in the flex container.
                    label.setTextOrHide(text + "    ")
                } else {
                    val str = SpannableString(icon + " " + text + "    ")
                    // Only the first character of the string is shrunk to 80%. The text after the
                    // icon keeps full size.
                    str.setSpan(RelativeSizeSpan(.8f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    label.text = str
                }
            } else {
                return null
            }
            return label
        }
    }

    inner class RoomsViewHolder(val binding: OtherUnitsDetailBinding) : BaseViewHolder<RoomsListing>(binding.root) {
        var carousel: CarouselView? = null
        var carouselHeight: Int? = null
        var colorRes = R.color.color_red

        fun bind(item: RoomsListing) {
            // The carousel is built only once per holder. Later binds of the same holder keep the
            // existing carousel and its pages, even when the item differs. The isAdded check comes
            // first because requireContext and lifecycle are read from the controller below.
            if (this.carousel == null && detailController().isAdded) {
                binding.sectionTitle.visibility = View.GONE
                binding.line.visibility = View.GONE
                val items = item.getItems()
                val otherUnitBinding = OtherUnitBinding.inflate(LayoutInflater.from(binding.root.context), binding.root, false)
                // With no rooms, the container keeps its current layout params and the carousel
                // ends up with zero pages.
                if ((item.getItems()?.size ?: 0) > 0) {
                    // the carousel container takes the measured height of one unit row
                    val firstRoom = item.getItems()?.get(0)
                    if (firstRoom != null) {
                        val rent = firstRoom.getBuyRent()
                        val isRent =
                            rent != null && rent.equals(Property_Key.BuyRent.RENT.tag, ignoreCase = true)
                        // Only the first room's buy/rent tag decides the colour and padding for
                        // the whole carousel. Rent uses 6 dp top and 12 dp bottom; buy swaps them
                        // to 12 dp top and 6 dp bottom.
                        if (isRent) {
                            colorRes = R.color.color_green_dark
                            val card = otherUnitBinding.cvLocation
                            // Padding is applied before measuring, so the measured height includes
                            // it.
                            ViewPaddingUtils.setPadding(
                                card, 0, dpToPx(6, card.context), 0, dpToPx(12, card.context)
                            )
                            this.carouselHeight = measureView(otherUnitBinding.root).second
                            binding.imageContainer.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                this.carouselHeight ?: 0
                            )
                        } else {
                            val card = otherUnitBinding.cvLocation
                            ViewPaddingUtils.setPadding(
                                card, 0, dpToPx(12, card.context), 0, dpToPx(6, card.context)
                            )
                            this.carouselHeight = measureView(otherUnitBinding.root).second
                            binding.imageContainer.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                this.carouselHeight ?: 0
                            )
                        }
                    }
                }
                val roomCarousel = CarouselView(detailController().requireContext(), null)
                val lifecycle: Lifecycle = detailController().lifecycle
                roomCarousel.registerLifecycle(lifecycle)
                roomCarousel.showTopShadow = false
                roomCarousel.showBottomShadow = false
                roomCarousel.showCaption = false
                roomCarousel.showIndicator = false
                roomCarousel.imageScaleType = ImageView.ScaleType.FIT_CENTER
                roomCarousel.carouselBackground = ColorDrawable(Color.parseColor("#FFFFFF"))
                roomCarousel.showNavigationButtons = false
                roomCarousel.carouselGravity = CarouselGravity.START
                roomCarousel.carouselType = CarouselType.SHOWCASE
                roomCarousel.scaleOnScroll = false
                roomCarousel.scalingFactor = .15f
                roomCarousel.overScrollMode = View.OVER_SCROLL_NEVER
                roomCarousel.autoWidthFixing = false
                roomCarousel.autoPlay = false
                // This delay is inert while autoPlay is false.
                roomCarousel.autoPlayDelay = 3000
                roomCarousel.infiniteCarousel = false
                // The listener receives the same items list, which may be null, and fills each
                // page itself.
                roomCarousel.carouselListener = RoomCarouselListener(items, this@EstateDetailAdapter, roomCarousel, this)
                this.carousel = roomCarousel

                // Each room gets one empty placeholder item, so the page count equals the room
                // count. For example, 3 rooms give 3 pages.
                val list = mutableListOf<CarouselItem>()
                items?.forEach { _ ->
                    list.add(CarouselItem())
                }
                carousel?.setData(list)
                binding.imageContainer.addView(carousel)
            }
        }
    }

    inner class CarouselViewHolder (val view: View): BaseViewHolder<Pair<List<PicInfo>, Map<String, Int>>>(view),ImgeSliderViewControllerDelegate, YouTubeViewControllerDelegate, VideoViewControllerDelegate{

        val linearlayoutPicCount: LinearLayout = view.findViewById(R.id.ll_pic_count)
        val tvPicPage:TextView = view.findViewById(R.id.tv_pic_page)
        val tvPicCount: TextView = view.findViewById(R.id.tv_pic_count)
        val tvYoutubeCount: TextView = view.findViewById(R.id.tv_youtube_count) //youtube
        val tvMp4Count: TextView = view.findViewById(R.id.tv_mp4_count) //mp4
        val tvFloorPlanCount: TextView = view.findViewById(R.id.tv_floor_plan_count) //plan
        val btnPlay:ImageButton = view.findViewById(R.id.img_preview_play)//youtube
        val frameLayout:FrameLayout = view.findViewById(R.id.fl_nothing)
        val frameLayoutImgCrl:FrameLayout = view.findViewById(R.id.fl_imgCrl)

        var carousel: CarouselView? = null
        var youtubeSecond: Float = 0.0F
        var picType: Property_Key.PICTYPE? = null
        var selectedPage: Int? = null
        var hasPicTypeSet = false


        fun onNothingClick(adapter: EstateDetailAdapter, it: View) {
            Log.i(adapter.logTagName(), "flNothing")
        }

        /**
         * If the carousel has not been created yet, this does nothing.
         */
        override fun didSelectPic(select: Int) {
            carousel?.let {
                it.currentPosition = select
            }
        }
        override fun didYouTubeView(currentSecond: Float) {
            youtubeSecond = currentSecond
        }

        /**
         * These values are stored on the adapter rather than the holder. They are therefore shared
         * by every holder and remain after this holder is recycled.
         */
        override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
            this@EstateDetailAdapter.currentWindow = currentWindow
            this@EstateDetailAdapter.playbackPosition = playbackPosition
        }
    }

}
