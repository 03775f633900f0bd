/*
 * Turns a new-development detail page into RecyclerView rows. Each entry in items pairs a view
 * type, the ordinal of a NewHomesDetailViewController TAG, with a payload. onCreateViewHolder
 * inflates a matching holder, and onBindViewHolder casts the payload to that holder's type. The
 * payment rows share the adapter's selectedBonuses and discountPercentages maps: listeners write a
 * choice there, updatePaymentSelection sums the discounts and hands the parameters to the
 * delegate, and the next bind reads the maps back to restore ticks and radio choices.
 * setDetailInfo stores the development's name, address and default selection and rebinds the intro
 * row, while updateItem swaps a row's payload when new prices or room types arrive. The deal-data
 * and floor-plan rows draw HTML in WebViews taken from WebViewPool, and releaseWebViews hands them
 * back.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BulletSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.net.URLEncoder
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.beust.klaxon.Klaxon
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.formatWithThousands
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.setDrawableOnTextView
import com.torsavio.hse28_2.basic.model.setTextViewIcon
import com.torsavio.hse28_2.basic.model.setTintedIcon
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.basic.model.wrapText
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController.TAG
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel
import com.torsavio.hse28_2.news.Controller.NewsDetailViewController
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.PICTYPE
import formatter.PercentValueFormatter
import prefs.AppPreferences
import app.listing.LayoutListing
import app.model3.DetailBonus
import app.model3.DetailPriceUnit
import app.model3.EstateDetail
import app.model3.PriceListMaxMinUnit
import app.model3.PriceLists
import app.model3.ShareMsgs2
import app.picture.SliderPictures
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeFullListViewControllerDelegate
import agent.AgentAd
import agent.DealData
import agent.DetailInfo
import agent.DetailRender2
import agent.FloorplanPricelistValue
import agent.GoogleMapData
import agent.MortgageSetting
import agent.NewsDetailPageItem
import agent.PaymentSchemes
import agent.SubValue
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

/**
 * Holds the view controller, which every row uses to start activities, reach its lifecycle and
 * fragment manager, and call back into the screen.
 */
@SuppressLint("StaticFieldLeak")
class NewPropertiesDetailAdapter(val viewController: NewHomesDetailViewController) : RecyclerView.Adapter<NewPropertiesDetailAdapter.BaseHolder<*>>() {

    val logTag = "NewPropertiesDetailAdapter"
    /**
     * If this is true when the agent contact row binds, that row's contacts get the highlight
     * flash straight away. animateShinyViews sets it back to false as soon as it has scheduled the
     * flash.
     */
    var shinyRunning = false

    /**
     * When set, the deal-data row shows this object instead of the DealData payload stored in
     * items.
     */
    var overrideDealData: DealData? = null
    /**
     * updatePaymentSelection sets this back to false once it has passed the new payment parameters
     * to the delegate.
     */
    var calculating = false
    /**
     * Reset to 0 whenever replaceItems installs a new row list.
     */
    private var selectedPosition = 0
    /**
     * Holds the last action built by requestCall; requestCall runs it immediately after storing
     * it.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * Pooled WebView taken when a deal-data holder is created. The field keeps the latest one so
     * releaseWebViews can return it to WebViewPool.
     */
    private var dealWebView:WebView? =null
    /**
     * Pooled WebView taken when a floor-plan HTML holder is created; releaseWebViews returns it to
     * the pool as well.
     */
    private var floorPlanWebView:WebView? =null

    /**
     * Counts how many ImageCarousels the picture slider holders of this adapter have built. While
     * the count is below 2, a bind rebuilds the carousel even if the holder already has one. After
     * that, only a holder without a carousel builds a new one.
     */
    var picturePageCount = 0
    /**
     * The carousel built most recently, whichever slider holder built it.
     */
    private var pictureCarousel: ImageCarousel? = null

    /**
     * Receives the payment parameter list from updatePaymentSelection and the WhatsApp click
     * counts from WhatsappHolder. While it is null, both are dropped.
     */
    var delegate: NewPropertiesDetailAdapterDelegate? = null
    var animationEnabled = true
    /**
     * The contact rows of the last bound agent contact row. runShinyAnimation flashes whatever
     * list this holds when it runs.
     */
    var shinyViews: List<View> = arrayListOf()

    /**
     * One entry per row. first is the view type, which getItemViewType returns unchanged. second
     * is the payload that onBindViewHolder casts for the holder. findItemPosition searches on
     * first, so when two rows share a tag, only the earlier one is found.
     */
    private var items: MutableList<Pair<Int, Any?>> = mutableListOf()

    /**
     * Discount percentage per selection key. A ticked entry whose percentage was not given is
     * stored as null, and the sum in updatePaymentSelection counts it as 0.
     */
    var discountPercentages= mutableMapOf<String, Double?>()
    /**
     * Maps a selection key to the chosen id. The keys in use are "paymentSchemes" for the scheme,
     * "paymentSchemesBonus"+id and "paymentBonus"+id for ticked bonuses, and
     * "paymentBonusGroupValue"+group id for a group's radio choice. setDetailInfo replaces the
     * whole map with the screen's own map.
     */
    var selectedBonuses = mutableMapOf<String, String>()

/*---------------------------------------------------------------BASE HOLDER---------------------------------------------------------------*/

    abstract class BaseHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Fills the holder's views from one payload. The type argument of the holder is the type
        // that onBindViewHolder casts the payload to before calling this.
        abstract fun bind(item: T)
    }

    /**
     * Keys that a detail-info row can carry. DetailInfoHolder compares item.key with the website
     * and sales_arrangement tags to choose a clickable layout for those rows.
     */
    enum class Information(val tag: String) {
        PhoneNo("phone"), Fax("fax"), Website("website"), sales_arrangement("sales_arrangement")
    }

    /**
     * Inflates the layout that belongs to the view type's TAG. Several types share a layout but
     * get a different holder: three title holders use detail_title, PriceList and PriceListN share
     * one price-list layout, and PaymentBonuses and DiscountOptions share one bonus layout.
     * PictureSlider and SliderPictureCats both give a PictureSliderHolder. A type with no branch
     * throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val context = parent.context
        return when (viewType) {
            TAG.Separate.ordinal ->{
                val view = LayoutInflater.from(context).inflate(R.layout.detail_divide, parent, false)
                SeparatorHolder(view)
            }
            TAG.PictureSlider.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.picture_slider, parent, false)
                PictureSliderHolder(view)
            }
            TAG.Title.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_title, parent, false)
                TitleHolder(view)
            }
            TAG.TitleNSub.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_title, parent, false)
                TitleSubHolder(view)
            }
            TAG.TitleNNoteDesc.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_title, parent, false)
                TitleNoteHolder(view)
            }
            TAG.WhatsappToFreePrice.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_title_icon, parent, false)
                WhatsappHolder(view)
            }
            TAG.Intro.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_intro, parent, false)
                IntroHolder(view)
            }
            TAG.AddressNDeveloper.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_address_developer, parent, false)
                AddressDeveloperHolder(view)
            }
            TAG.PriceList.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_price_list, parent, false)
                PriceListHolder(view)
            }
            TAG.PaymentBonuses.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_payment_bonus, parent, false)
                PaymentBonusHolder(view)
            }
            TAG.PaymentSchemes.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_payment_schemes, parent, false)
                PaymentSchemeHolder(view)
            }
            TAG.FloorPlanPrice.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_payment_floor_plan, parent, false)
                FloorPlanHolder(view)
            }
            TAG.DetailInfos.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_payment_detail_info, parent, false)
                DetailInfoHolder(view)
            }
            TAG.Map.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_payment_map, parent, false)
                MapHolder(view)
            }
            TAG.AgentContact.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.property_detail_contact, parent, false)
                AgentContactHolder(view)
            }
            TAG.DealData.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_payment_webview, parent, false)
                // Each new deal-data holder takes its own WebView from the pool at creation and
                // keeps it for all later binds. A null pool instance hands the holder a null
                // WebView.
                dealWebView = WebViewPool.getOrCreateInstance()?.obtainWebView()
                DealDataHolder(view,dealWebView)
            }
            TAG.FloorPlan.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_payment_webview, parent, false)
                // Same as the deal-data row: the floor-plan HTML holder gets a pooled WebView at
                // creation, and this field remembers the latest one for releaseWebViews.
                floorPlanWebView = WebViewPool.getOrCreateInstance()?.obtainWebView()
                FloorPlanWebHolder(view,floorPlanWebView)
            }
            TAG.Mortgage.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_payment_mortgage, parent, false)
                MortgageHolder(view)
            }
            TAG.News.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_news, parent, false)
                NewsHolder(view)
            }
            TAG.Logo.ordinal-> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_logo, parent, false)
                LogoHolder(view)
            }
            TAG.Reminder.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_content, parent, false)
                ReminderHolder(view)
            }
            TAG.Mp4movie.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_video, parent, false)
                Mp4MovieHolder(view)
            }
            TAG.SliderPictureCats.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.picture_slider, parent, false)
                PictureSliderHolder(view)
            }
            TAG.DiscountOptions.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_payment_bonus, parent, false)
                PaymentOptionHolder(view)
            }
            TAG.PriceListN.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_price_list, parent, false)
                PriceListNHolder(view)
            }
            TAG.LayoutListing.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_properties_detail_room_type, parent, false)
                RoomTypeViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /*---------------------------------------------------------------PUBLIC FUNCTION---------------------------------------------------------------*/

    fun releaseWebViews(){
        // Hands both pooled WebViews back to the pool. Any exception from the pool is printed and
        // swallowed, so teardown of the screen carries on.
        try {
            WebViewPool.getOrCreateInstance()?.discardWebView(dealWebView)
            WebViewPool.getOrCreateInstance()?.discardWebView(floorPlanWebView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a dial action for the number, stores it in pendingAction and runs it at once.
     * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed without
     * the user.
     */
    fun requestCall(phone: String, permission: String, smsBody: String) {
        pendingAction = createDialAction(phone)
        pendingAction?.invoke()
    }

    /**
     * Wraps openPdf in a lambda so a row can keep it and fire it on click. PriceListNHolder uses
     * it for price lists that have a download path.
     */
    fun createPdfAction(pdfUrl: String): () -> Unit {
        return { openPdf(pdfUrl) }
    }

    /**
     * Index of the first row whose view type equals tag, or -1 when there is none. The callers
     * check for a negative index, or go through updateItem, which ignores it.
     */
    fun findItemPosition(tag: Int):Int{
        return items.indexOfFirst { it.first == tag }
    }

    /**
     * The returned lambda reads shinyViews when it runs, not when it is made, so it flashes
     * whichever contact rows were bound last.
     */
    fun shinyAnimationAction(): (() -> Unit)? {
        return { runShinyAnimation() }
    }

    /**
     * Adopts newData itself as the row list rather than copying it, so later edits the caller
     * makes to that list change the rows. notifyDataSetChanged then rebinds every row.
     */
    fun replaceItems(newData: MutableList<Pair<Int, Any?>>) {
        selectedPosition = 0
        items.clear()
        items = newData
        notifyDataSetChanged()
    }

    /**
     * For each view, posts a light-yellow background after 300 ms and a white one after 800 ms, so
     * each flash lasts about half a second. shinyRunning is cleared at once, before the posted
     * steps run.
     */
    fun animateShinyViews(shinyInfoViewList: List<View>) {
        for (eachView in shinyInfoViewList) {
            Handler().postDelayed({ highlightShinyView(eachView) }, 300)
            Handler().postDelayed({ resetShinyView(eachView) }, 800)
        }
        shinyRunning = false
    }

    /**
     * Records or removes one choice under tag, then rebuilds the full parameter list from both
     * maps. A checked choice stores bonusID and the parsed percentage, which is null when no
     * percentage is given; unchecking removes the tag from both maps.
     */
    fun updatePaymentSelection(checked: Boolean, tag: String, bonusID: String, percentage: String? = null, newpropertyId: String? = null) {
        try {
            // selectedBonuses is written before the percentage is parsed. If the parse throws
            // NumberFormatException, the id is still recorded, discountPercentages keeps whatever
            // it had for the tag, and the method goes on to report.
            if (checked == true) {
                selectedBonuses[tag] = bonusID
                discountPercentages[tag] = percentage?.toDouble()
            } else {
                discountPercentages.remove(tag)
                selectedBonuses.remove(tag)
            }
        } catch (e: NumberFormatException) {
            Log.e(logTag, e.message.toString())
        }

        // Adds up every percentage, counting null as 0. Example: a scheme at 5.0 and a bonus at
        // 3.0 give 8.0, so the discount parameter becomes "92.0".
        val sumPercentage = discountPercentages.values.sumOf { it ?: 0.0 }

        // The scheme id travels in its own parameter, so the ids under every other key go into the
        // comma-joined bonus list, in the map's iteration order. Example: paymentBonus7 holding
        // "7" and paymentBonusGroupValue2 holding "11" give "7,11".
        val excludedKey = "paymentSchemes"
        val paymentBonusSelectedMap = selectedBonuses.filterKeys { it != excludedKey }
        val paymentBonusIDs = mutableListOf<String>()

        for (j in paymentBonusSelectedMap) {
            Log.i(logTag, "key:${j.key} paymentBonusSelectedMap:${j.value}")
            paymentBonusIDs.add(j.value)
        }

        // The parameters go out in this order: discount, scheme id (empty when no scheme is
        // chosen), bonus ids, then the development id when one is given.
        val checkPayment: MutableList<Pair<String, String>> = mutableListOf(
            Pair("discount", (100 - sumPercentage).toString()),
            Pair("payment_scheme_id", selectedBonuses["paymentSchemes"] ?: ""),
            Pair("payment_bonus_id", paymentBonusIDs.joinToString(","))
        )
        // The payment options row names its development.
        newpropertyId?.let { checkPayment.add(Pair("newproperty_id", it)) }

        // With no delegate the parameters are built but go nowhere.
        delegate?.didGetPercentage(checkPayment)
        Log.i(logTag, "sumPercentage:${sumPercentage}")
        this.calculating = false
    }

    /*---------------------------------------------------------------PRIVATE FUNCTION---------------------------------------------------------------*/


    private fun highlightShinyView(view: View) {
        // Light yellow is the highlight colour; resetShinyView later paints the view white.
        val context = view.context
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_superSuperLightYellow))
    }

    private fun highlightShinyViewDelayed(view: View) {
        // Paints the same colour as highlightShinyView; runShinyAnimation's posted steps call this
        // one.
        val context = view.context
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_superSuperLightYellow))
    }

    private fun resetShinyView(view: View) {
        // Sets a plain white colour, which takes the place of whatever background the view had
        // before the highlight.
        val context = view.context
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
    }

    private fun resetShinyViewDelayed(view: View) {
        val context = view.context
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
    }

    private fun runShinyAnimation() {
        // Same timing as animateShinyViews (yellow at 300 ms, white at 800 ms), but it runs over
        // shinyViews and leaves shinyRunning alone.
        for (view in shinyViews) {
            Handler().postDelayed({ highlightShinyViewDelayed(view) }, 300)
            Handler().postDelayed({ resetShinyViewDelayed(view) }, 800)
        }
    }

    private fun createDialAction(phone: String): () -> Unit {
        return { dialPhone(phone) }
    }

    private fun dialPhone(phone: String) {
        // Opens the dialer with the number through the view controller's startActivity.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        viewController.startActivity(intent)
    }

    private fun openPdf(url: String) {
        // Asks a chooser for any app that shows a PDF at this URI, with read permission granted to
        // it. NO_HISTORY keeps the viewer off the back stack once the user leaves it. If no app
        // can handle the intent, ActivityNotFoundException is caught and only logged.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), "application/pdf")
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val newIntent = Intent.createChooser(intent, "Open File")
        try {
            viewController.requireActivity().startActivity(newIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e(logTag, "error : ${e.message}")
        }
    }


    override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
        // The row's payload; what type it must have depends on which holder onCreateViewHolder
        // built for this position's view type.
        val itemValue = items[position].second
        // Dispatches on the holder's class and casts the payload without a check. The picture
        // slider accepts SliderPictures, which picturesOf converts, or a ready pair of pictures
        // and counts. The intro row takes EstateDetail through bindDetail or DetailRender2 through
        // bind. Every other holder takes one fixed type, and a payload of another type throws
        // ClassCastException here.
        when (holder) {
            is PictureSliderHolder -> holder.bind(if (itemValue is SliderPictures) picturesOf(itemValue) else itemValue as Pair<List<PicInfo>, Map<String, Int>>)
            is SeparatorHolder -> holder.bind(itemValue as String)
            is TitleHolder -> holder.bind(itemValue as String)
            is TitleSubHolder -> holder.bind(itemValue as DetailRender2)
            is TitleNoteHolder -> holder.bind(itemValue as Pair<String, String>)
            is WhatsappHolder -> holder.bind(itemValue as DetailRender2)
            is IntroHolder -> if (itemValue is EstateDetail) holder.bindDetail(itemValue) else holder.bind(itemValue as DetailRender2)
            is AddressDeveloperHolder -> holder.bind(itemValue as DetailRender2)
            is PriceListHolder -> holder.bind(itemValue as DetailRender2)
            is PaymentBonusHolder -> holder.bind(itemValue as DetailRender2)
            is PaymentSchemeHolder -> holder.bind(itemValue as PaymentSchemes)
            is FloorPlanHolder -> holder.bind(itemValue as FloorplanPricelistValue)
            is MapHolder -> holder.bind(itemValue as GoogleMapData)
            is DetailInfoHolder -> holder.bind(itemValue as DetailInfo)
            is AgentContactHolder -> holder.bind(itemValue as AgentAd)
            is DealDataHolder -> holder.bind(itemValue as DealData)
            is FloorPlanWebHolder -> holder.bind(itemValue as String)
            is MortgageHolder -> holder.bind(itemValue as MortgageSetting)
            is NewsHolder -> holder.bind(itemValue as NewsDetailPageItem)
            is LogoHolder -> holder.bind(itemValue as String)
            is ReminderHolder -> holder.bind(itemValue as String)
            is Mp4MovieHolder -> holder.bind(itemValue as LinearLayout)
            is PaymentOptionHolder -> holder.bind(itemValue as EstateDetail)
            is PriceListNHolder -> holder.bind(itemValue as PriceListMaxMinUnit)
            is RoomTypeViewHolder -> holder.bind(itemValue as LayoutListing)

            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // The stored tag is the view type, so every tag put into items needs a branch in
        // onCreateViewHolder.
        val (tag, _) = items[position]
        return tag
    }

/*---------------------------------------------------------------Header---------------------------------------------------------------*/

    inner class SeparatorHolder(view: View) : BaseHolder<Any>(view) {
        val rootView = view

        /**
         * The divider layout needs no data, so the payload is ignored.
         */
        override fun bind(item: Any) {
        }
    }

    /**
     * Shows the media carousel with counters for videos, pictures and floor plans. It is also the
     * delegate that the full-screen slider and the video screen call back, to move the carousel or
     * report the playback second.
     */
    inner class PictureSliderHolder(view: View) : BaseHolder<Pair<List<PicInfo>, Map<String, Int>>>(view), ImgeSliderViewControllerDelegate,
        YouTubeViewControllerDelegate {

        /**
         * Moves the carousel to the picture chosen on the full-screen slider. Nothing happens if
         * this holder has not built a carousel yet.
         */
        override fun didSelectPic(select: Int) {
            if (this.carousel != null){
                carousel?.currentPosition = select
            }
        }

        /**
         * Keeps the playback second that the video screen reports back.
         */
        override fun didYouTubeView(currentSecond: Float) {
            this.currentSecond = currentSecond
        }

        val rootView = view
        /**
         * The carousel is built in code and placed inside this container, which is emptied before
         * each rebuild.
         */
        private var carouselContainer: FrameLayout = view.findViewById(R.id.fl_imgCrl)
        /**
         * Holds the counters. bind turns it visible when there are pictures or a positive video
         * count, and otherwise leaves it as it was.
         */
        private var picCountContainer: LinearLayout = view.findViewById(R.id.ll_pic_count)
        private var nothingFrame: FrameLayout = view.findViewById(R.id.fl_nothing)

        var picPageText: TextView =  view.findViewById(R.id.tv_pic_page)
        var picCountText: TextView =  view.findViewById(R.id.tv_pic_count)
        var youtubeCountText: TextView = view.findViewById(R.id.tv_youtube_count)
        var floorPlanCountText: TextView = view.findViewById(R.id.tv_floor_plan_count)
        var playButton: ImageButton = view.findViewById(R.id.img_preview_play)

        /**
         * Set when bind builds a carousel and reused by later binds of this holder, unless
         * picturePageCount is still below 2.
         */
        var carousel: ImageCarousel? = null

        var currentSecond: Float = 0f

        var selectedPicIndex: Int? = null
        /**
         * Whether a counter has been styled as the current one during this bind; each bind starts
         * it at false.
         */
        var picSelected: Boolean = false
        /**
         * Which counter is marked as current. Once set, it carries over to later binds, and
         * together with a positive video count it sends bind to the restyling branch instead of
         * the first-time layout.
         */
        var picType: PICTYPE? = null

        /**
         * Reads the counts from the map by key: detailYoutubeCount is the number of videos,
         * detailRealPicCount is all items, and detailPicCount is the non-video items. With those
         * it styles the counters, then builds the carousel from the picture list when needed.
         */
        override fun bind(item: Pair<List<PicInfo>, Map<String, Int>>) {
            val detailDrawableImgUp = R.drawable.floor_plan
            val detailDrawableYT = R.drawable.youtube
            val detailDrawableImg = R.drawable.slr_camera
            val colorSliderPos = R.color.color_slider_pos
            val superWhite = R.color.color_white

            val picInfos = item.first
            val picCount = item.second

            this.picSelected = false

            // The listener only logs a tap, but having one makes the empty frame take the tap.
            nothingFrame.setOnClickListener{view: View ->
                Log.i("PropertyDetailVC", "flNothing")
            }

            // Tapping the picture counter moves the carousel to index detailYoutubeCount. Tapping
            // the video counter moves it to detailRealPicCount minus detailPicCount. A missing key
            // counts as 0.
            val picClickAction = object : ThrottledClickListener() {
                override fun onThrottledClick(view: View) {
                    when (view.id) {
                        R.id.tv_pic_count -> { carousel?.currentPosition = picCount["detailYoutubeCount"] ?: 0 }
                        R.id.tv_youtube_count -> { carousel?.currentPosition = (picCount["detailRealPicCount"] ?: 0) - (picCount["detailPicCount"] ?: 0) }
                    }
                }
            }
            // The counter strip becomes visible for a non-empty list, or for an empty list with at
            // least one video.
            if(picInfos.isNotEmpty()){
                picCountContainer.visibility = View.VISIBLE
            }else{
                if(picCount["detailYoutubeCount"] != null && (picCount["detailYoutubeCount"] ?: 0) > 0){
                    picCountContainer.visibility = View.VISIBLE
                }
            }
            // Despite its name, youtubeUrl holds the video count. boolShowYoutubeText is true only
            // when that count is above 0.
            val youtubeUrl = picCount["detailYoutubeCount"] ?: 0
            val boolShowYoutubeText = (youtubeUrl > 0)

            // The page counter starts at one of the item count, for example 1/7, and is hidden
            // when there are no items.
            if(picInfos.isNotEmpty()){
                picPageText.visibility = View.VISIBLE
                // The counter is sized here: the carousel's scroll listener sets it during layout.
                picPageText.text = "1/${picInfos.size}"
            }else{
                picPageText.visibility = View.GONE
            }

            // First-time layout, taken when no counter is current yet or when there are no videos.
            // With videos, each counter with a positive count is shown and made clickable; the
            // video counter is styled in colorSliderPos as current first, and the picture counter
            // gets that style only if the video counter did not. With no videos, both counters are
            // hidden.
            if (this.picType == null || !boolShowYoutubeText){
                picCount["detailYoutubeCount"]?.let {
                    youtubeCountText.text = it.toString()
                    if (boolShowYoutubeText){
                        youtubeCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = superWhite, maskColor = superWhite, drawableRedId = detailDrawableYT, drawablePadding = 17, gravity = 1)
                        if (it > 0){
                            if (this.picSelected == false){
                                youtubeCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = colorSliderPos, maskColor = superWhite, drawableRedId = detailDrawableYT, drawablePadding = 17, gravity = 1)

                                this.picSelected = true
                                this.picType = PICTYPE.YOUTUBE
                            }
                            youtubeCountText.visibility = View.VISIBLE
                            youtubeCountText.setOnClickListener(picClickAction)
                        }else{
                            youtubeCountText.visibility = View.GONE
                        }
                    }else{
                        youtubeCountText.visibility = View.GONE
                    }

                }
                picCount["detailRealPicCount"]?.let {
                    picCountText.text = it.toString()
                    if (boolShowYoutubeText){
                        picCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = superWhite, maskColor = superWhite, drawableRedId = detailDrawableImg, drawablePadding = 17, gravity = 1)
                        if (it > 0){
                            if (this.picSelected == false){
                                picCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = colorSliderPos, maskColor = superWhite, drawableRedId = detailDrawableImg, drawablePadding = 17, gravity = 1)

                                this.picSelected = true
                                this.picType = PICTYPE.PIC
                            }
                            picCountText.visibility = View.VISIBLE
                            picCountText.setOnClickListener(picClickAction)
                        }else{
                            picCountText.visibility = View.GONE
                        }
                    }else{
                        picCountText.visibility = View.GONE
                    }
                }

            }else{
                // Later binds with videos reset all three counters to white and then style the one
                // picType names in colorSliderPos. Visibility and click listeners stay as the
                // first-time layout left them.
                picCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = superWhite, maskColor = superWhite, drawableRedId = detailDrawableImg, drawablePadding = 17, gravity = 1)
                youtubeCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = superWhite, maskColor = superWhite, drawableRedId = detailDrawableYT, drawablePadding = 17, gravity = 1)
                floorPlanCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = superWhite, maskColor = superWhite, drawableRedId = detailDrawableImgUp, drawablePadding = 17, gravity = 1)

                when (this.picType){
                    PICTYPE.PIC -> {
                        picCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = colorSliderPos, maskColor = superWhite, drawableRedId = detailDrawableImg, drawablePadding = 17, gravity = 1)
                    }
                    PICTYPE.YOUTUBE -> {
                        youtubeCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = colorSliderPos, maskColor = superWhite, drawableRedId = detailDrawableYT, drawablePadding = 17, gravity = 1)
                    }
                    PICTYPE.FLOORPLAN -> {
                        floorPlanCountText.applyTextViewStyleDefaults(context = rootView.context, textColor = colorSliderPos, maskColor = superWhite, drawableRedId = detailDrawableImgUp, drawablePadding = 17, gravity = 1)
                    }
                    else -> {

                    }
                }
            }

            //Create carousel data
            val carouselItem: MutableList<CarouselItem> = ArrayList()
            // One carousel item per PicInfo, carrying its url and caption. For entries built by
            // picturesOf, a video's url is its thumbnail.
            for(pic in picInfos) {
                carouselItem.add(CarouselItem(imageUrl = pic.url, caption = pic.caption))
            }

            // Rebuild when this holder has no carousel, or while fewer than two carousels have
            // been built in the adapter. Example: the first bind builds one (count 1), a second
            // bind rebuilds (count 2), and from then on a holder that already has a carousel keeps
            // it unchanged.
            if (carousel == null || picturePageCount < 2){
                picturePageCount++
                carouselContainer.removeAllViews()
                carousel = ImageCarousel(rootView.context, null)
                carousel?.registerLifecycle(viewController.lifecycle)

                carousel?.showTopShadow = false
                carousel?.showBottomShadow = false
                carousel?.showCaption = false
                carousel?.showIndicator = false
                carousel?.imageScaleType = ImageView.ScaleType.CENTER_CROP
                carousel?.carouselBackground = carousel?.context?.getDrawable(R.drawable.image_loading_photo)
                carousel?.imagePlaceholder = carousel?.context?.getDrawable(R.drawable.image_loading_photo)
                carousel?.showNavigationButtons = false
                carousel?.carouselGravity = CarouselGravity.CENTER
                carousel?.carouselType = CarouselType.BLOCK
                carousel?.scaleOnScroll = false
                carousel?.scalingFactor = 0.15f
                carousel?.autoWidthFixing = false
                carousel?.autoPlay = false
                carousel?.autoPlayDelay = 3000
                // Infinite scrolling is on only when there is more than one item.
                carousel?.infiniteCarousel = carouselItem.count() > 1

                carousel?.currentPosition = 2

                // Scroll and click handling live in PropertyCarouselScrollListener and
                // PropertyCarouselListener. Both are given the pictures, this holder and the
                // adapter, and the scroll listener also gets the carousel items.
                carousel?.onScrollListener =
                    PropertyCarouselScrollListener(
                        picInfos,
                        this,
                        adapter = this@NewPropertiesDetailAdapter,
                        carouselItems = carouselItem
                    )

                carousel?.carouselListener =
                    PropertyCarouselListener(
                    picInfos,
                    this,
                    adapter = this@NewPropertiesDetailAdapter
                )

                carousel?.setData(carouselItem)

                // The adapter records the newest carousel, whichever holder built it.
                this@NewPropertiesDetailAdapter.pictureCarousel = carousel
                carouselContainer.addView(carousel)
            }
        }
    }


/*---------------------------------------------------------------Propertise Detail---------------------------------------------------------------*/

    inner class TitleHolder(view: View) : BaseHolder<String>(view) {
        val rootView = view
        private var titleText: TextView = view.findViewById(R.id.section_title)
        private var bottomLine: View = view.findViewById(R.id.v_bottom_line_two)

        override fun bind(item: String) {
            titleText.text = item
            bottomLine.visibility = View.VISIBLE
        }
    }

    inner class TitleSubHolder(view: View) : BaseHolder<DetailRender2>(view) {
        val rootView = view
        private var titleText: TextView = view.findViewById(R.id.section_title)
        private var subTitleText: TextView = view.findViewById(R.id.section_subTitle)
        private var logoContainer: RelativeLayout = view.findViewById(R.id.rl_company_logo)
        private var logoImage: ImageView = view.findViewById(R.id.img_company_logo)
        private var bottomLine: View = view.findViewById(R.id.v_bottom_line_two)

        /**
         * Uses the company name as the title and the licence, put into a string template, as the
         * subtitle line.
         */
        override fun bind(item: DetailRender2) {
            titleText.text = item.agentAd?.company?.name
            subTitleText.text = rootView.context.getString(R.string.new_property_detail_company_license,"${item.agentAd?.company?.license}")
            subTitleText.visibility = emptyToGoneVisibility("${item.agentAd?.company?.license}")
            bottomLine.visibility = View.VISIBLE

            // The logo box is made visible only for a logo path with at least one character;
            // otherwise it keeps its current visibility.
            val logoPathLength = item.agentAd?.company?.logoPath?.length ?: 0
            if (logoPathLength > 0){
                logoContainer.visibility = View.VISIBLE
                // The path goes through getImageUrlWithCookies before Glide loads it,
                // centre-cropped, with the loading image as both placeholder and error picture.
                val imgUrl = item.agentAd?.company?.logoPath?.let { getImageUrlWithCookies(it) }
                Glide.with(rootView.context)
                    .load(imgUrl)
                    .apply(RequestOptions().centerCrop())
                    .placeholder(R.drawable.image_loading_photo)
                    .error(R.drawable.image_loading_photo)
                    .dontAnimate()
                    .into(logoImage)
            }
        }
    }

    inner class TitleNoteHolder(view: View) : BaseHolder<Pair<String,String>>(view) {
        val rootView = view
        private var titleText: TextView = view.findViewById(R.id.section_title)
        private var noteContainer: LinearLayout = view.findViewById(R.id.formElementNoteDesc)
        private var questionMarkText: TextView = view.findViewById(R.id.formElementQuestionMark)

        /**
         * Shows a title with a note area and a question mark. Tapping either of them opens the
         * same alert with item.second as the message and one confirm button that only closes it.
         */
        override fun bind(item: Pair<String,String>) {
            titleText.text = item.first

            noteContainer.visibility = View.VISIBLE

            // The question mark changes colour while it is pressed.
            questionMarkText.setTextColor(createColorStateListFromResources(
                context = rootView.context,
                normalColorRes = R.color.color_acticePressGary,
                pressedColorRes = R.color.color_acticeNormalBlue,
                pressedAttrRes = android.R.attr.state_pressed
            ))

            noteContainer.setOnClickListener{
                val alert = AlertDialog.Builder(rootView.context).create()
                alert.setMessage(item.second)
                alert.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    alert.context.getText(R.string.common_confirm)
                ) { _, _ -> }
                alert.show()
            }

            questionMarkText.setOnClickListener{
                val alert = AlertDialog.Builder(rootView.context).create()
                alert.setMessage(item.second)
                alert.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    alert.context.getText(R.string.common_confirm)
                ) { _, _ -> }
                alert.show()
            }
        }
    }

    inner class WhatsappHolder(view: View) : BaseHolder<DetailRender2>(view) {
        val rootView = view
        private var iconImage: ImageView = view.findViewById(R.id.iv_icon)
        private var titleText: TextView = view.findViewById(R.id.tv_title)

        /**
         * The title comes from the enquiry form. The icon is the tinted WhatsApp glyph, and
         * tapping the row opens WhatsApp for the first agent and reports the click.
         */
        override fun bind(item: DetailRender2) {
            item.agentAd?.agent?.get(0)

            titleText.text = item.enquiryForm?.enquiryLazyPackageWord
            titleText.setTextColor(createColorStateListFromResources(
                context = rootView.context,
                normalColorRes = R.color.color_acticePressGary,
                pressedColorRes = R.color.color_hse28green,
                pressedAttrRes = android.R.attr.state_pressed
            ))

            setTintedIcon(
                imageView = iconImage,
                context = rootView.context,
                tintColorRes = R.color.color_whatsapp_green,
                iconRes = R.drawable.whatsapp_filled,
                padding = 20
            )

            // Parameters sent with the click count: the group id as text, then the first agent's
            // development id and contact id, each falling back to an empty string when missing.
            val groupID = Pair<String,String>("group_id","${item.agentAd?.groupId}")
            val newpropertyId = Pair<String,String>("newproperty_id", item.agentAd?.agent?.get(0)?.newpropertyId ?: "")
            val contactID = Pair<String,String>("contact_id", item.agentAd?.agent?.get(0)?.id ?: "")
            val agentContactInfo: List<Pair<String,String>> = listOf(groupID,newpropertyId,contactID)

            rootView.setOnClickListener{view: View -> openWhatsapp(item,this,this@NewPropertiesDetailAdapter,agentContactInfo,view) }
        }

        /**
         * Builds a WhatsApp send URL from a fixed prefix, the first agent's number and that
         * agent's share message, then opens it through openUrlPreferWhatsApp with the holder's
         * context.
         */
        fun openWhatsapp(
            item:DetailRender2,
            holder: WhatsappHolder,
            adapter: NewPropertiesDetailAdapter,
            agentContactInfo: List<Pair<String,String>>,
            view: View)
        {
            val phone = item.agentAd?.agent?.get(0)?.whatsapp
            val msg = item.agentAd?.agent?.get(0)?.shareMsgDescRaw
            val url = "https://api.whatsapp.com/send?phone=852" + phone + "&text=" + msg
            val context = holder.rootView.context
            openUrlPreferWhatsApp(context,url)

            // The click is counted through the delegate as get_real_whatsapp, together with the
            // contact parameters; with no delegate it is not counted.
            val selectedBonusesFrom = adapter.delegate
            if(selectedBonusesFrom != null){
                selectedBonusesFrom.IncrementCounter(
                    NewPropertiesDetailActionDataModel.ACTION.get_real_whatsapp,
                    agentContactInfo
                )
            }
        }
    }


/*---------------------------------------------------------------Introduction---------------------------------------------------------------*/

    inner class IntroHolder(view: View) : BaseHolder<DetailRender2>(view) {
        val rootView = view
        var introText: TextView = view.findViewById(R.id.tv_Intro)
        var enquiryText: TextView = view.findViewById(R.id.tv_equiry)

        /**
         * Fills the intro text and hands the adapter to ScrollToPaymentListener for the intro tap
         * and to AgentContactListener, with the item, for the enquiry tap.
         */
        override fun bind(item: DetailRender2) {
            introText.text = item.estateIntro
            introText.setOnClickListener(ScrollToPaymentListener(this@NewPropertiesDetailAdapter))
            enquiryText.setOnClickListener(AgentContactListener(item,this@NewPropertiesDetailAdapter))
        }

        /** The development's intro on NewHomesDetailViewController: its name, developer and address as setDetailInfo gave them. */
        fun bindDetail(item: EstateDetail) {
            // The safe calls skip any of these views the layout lacks. The values are the
            // adapter's fields, which stay empty until setDetailInfo runs.
            rootView.findViewById<TextView>(R.id.tv_newproperty_name)?.text = detailName
            rootView.findViewById<TextView>(R.id.tv_developer)?.text = developerName
            rootView.findViewById<TextView>(R.id.tv_address)?.text = detailAddress
            introText.text = item.detailIntro
            introText.setOnClickListener(ScrollToPaymentListener(this@NewPropertiesDetailAdapter))
            // The enquiry tap goes straight to the view controller's didClickEquiry.
            enquiryText.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(view: View) {
                    viewController.didClickEquiry()
                }
            })
        }
    }


/*---------------------------------------------------------------Address and Developer---------------------------------------------------------------*/

    inner class AddressDeveloperHolder(view: View) : BaseHolder<DetailRender2>(view) {
        val rootView = view

        var nameText: TextView = view.findViewById(R.id.tv_newproperty_name)
        var engNameText: TextView = view.findViewById(R.id.tv_newproperty_name_eng)
        var addressText: TextView = view.findViewById(R.id.tv_address)
        var developerText: TextView = view.findViewById(R.id.tv_developer)

        /**
         * Shows the first name, the second name when it is not empty, the district and address,
         * and the developer.
         */
        override fun bind(item: DetailRender2) {
            nameText.text = item.newpropertyName1
            engNameText.visibility = emptyToGoneVisibility(item.newpropertyName2)
            engNameText.text = item.newpropertyName2

            addressText.applyTextViewStyleDefaults(
                context = rootView.context,
                textColor = null,
                maskColor = null,
                drawableRedId = R.drawable.place_marker,
                drawablePadding = 16,
                gravity = 1
            )

            // With both coordinates present, the address ends in " >", gets a pressed colour and
            // opens map navigation through MapNavigationListener. Otherwise it is plain black and
            // the click listener is cleared, so a recycled holder does not keep an earlier row's
            // listener.
            if(item.googleMapData.latitude != null && item.googleMapData.longitude != null){
                addressText.text = item.district + " " + item.address + " >"
                val highlightColor = createColorStateListFromResources(
                    context = rootView.context,
                    normalColorRes = R.color.color_acticeNormalGary,
                    pressedColorRes = R.color.color_black,
                    pressedAttrRes = android.R.attr.state_pressed
                )
                addressText.setTextColor(highlightColor)
                addressText.setOnClickListener(MapNavigationListener(item,this@NewPropertiesDetailAdapter))
            }else{
                addressText.setTextColor(rootView.context.getColor(R.color.color_black))
                addressText.text = item.district + " " + item.address
                addressText.setOnClickListener(null)
            }

            // The developer line is set only for a non-null name: it is hidden when the name is
            // empty and otherwise shown with the apartment icon.
            if(item.developerName1 != null){
                developerText.visibility = emptyToGoneVisibility(item.developerName1)
                developerText.text = item.developerName1

                developerText.applyTextViewStyleDefaults(
                    context = rootView.context,
                    textColor = R.color.color_DarkGray,
                    maskColor = null,
                    drawableRedId = R.drawable.apartment,
                    drawablePadding = 16,
                    gravity = 1
                )
            }
        }
    }


/*---------------------------------------------------------------Price List---------------------------------------------------------------*/

    inner class PriceListHolder(view: View) : BaseHolder<DetailRender2>(view) {
        val rootView = view
        private var totalSellText: TextView = view.findViewById(R.id.tv_total_sell)
        private var waitSaleText: TextView = view.findViewById(R.id.tv_wait_sale)
        private var priceListContainer: LinearLayout = view.findViewById(R.id.ll_price_list)
        private var showMoreText: TextView = view.findViewById(R.id.tv_show_more)

        private var expanded = false
        val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * Shows the sales summary and one row per price list, with rows past the first two
         * collapsed behind "show more".
         */
        override fun bind(item: DetailRender2) {
            // A missing or zero sold count shows the waiting-for-sale text; otherwise it shows
            // total units against sold units.
            if((item.totalRaw.soldUnitRaw ?: 0) == 0){
                //Show waiting for sale
                waitSaleText.visibility = View.VISIBLE
                totalSellText.visibility = View.GONE
            }else{
                //Show total sell
                totalSellText.visibility = View.VISIBLE
                waitSaleText.visibility = View.GONE

                val SellString = rootView.context.getString(R.string.new_properties_detail_total_sell, item.totalRaw.totalUnitRaw.toString(), item.totalRaw.soldUnitRaw.toString())
                totalSellText.text = SellString
            }

            val row1View: MutableList<View> = mutableListOf()
            val totalSize = item.priceList.value.size - 2
            priceListContainer.removeAllViews()

            for ((index, element) in item.priceList.value.withIndex()) {
                val eachView = inflater.inflate(R.layout.new_properties_detail_price_list_row, null)
                val dateText: TextView = eachView.findViewById(R.id.tv_date)
                val pdfFileDownload: TextView = eachView.findViewById(R.id.tv_pdf_file_download)

                val sizeText: TextView = eachView.findViewById(R.id.tv_size_range)
                val priceText: TextView = eachView.findViewById(R.id.tv_price_range)
                val discountPriceText: TextView = eachView.findViewById(R.id.tv_discount_range)
                val dividerLine: View = eachView.findViewById(R.id.v_dividerLine)

                dateText.text = element.date
                pdfFileDownload.text = element.pdfFileDownloadStr + " - " + element.unit
                // Tapping a row hands that price-list entry to ActionButtonClickListener.
                eachView.setOnClickListener(ActionButtonClickListener(this@NewPropertiesDetailAdapter, element))

                sizeText.text = rootView.context.getString(R.string.new_properties_detail_size, element.sizeRange)
                priceText.text = rootView.context.getString(R.string.new_properties_detail_price, element.priceRange)
                discountPriceText.text = rootView.context.getString(R.string.new_properties_detail_discount_price, element.discountPriceRange)
                // The discount line is hidden when there is no discount range.
                discountPriceText.visibility = emptyToGoneVisibility(element.discountPriceRange ?: "")

                // Index 2 and later go into the collapsible set. For example, five price lists
                // show two and hide three.
                if (index > 1) {
                    eachView.visibility = View.GONE
                    row1View.add(eachView)
                }

                priceListContainer.addView(eachView)
            }

            // expanded belongs to the holder, so when the same holder binds again the hidden rows
            // come back in the state the user last left them.
            if(row1View.size > 0){
                for (i in row1View){
                    i.visibility = booleanToVisibleOrGone(expanded)
                }

                showMoreText.text = rootView.context.getString(if (expanded) R.string.new_properties_detail_show_less else R.string.new_properties_detail_show_more)

                showMoreText.visibility = View.VISIBLE

                showMoreText.setTextColor(createColorStateListFromResources(
                    context = rootView.context,
                    normalColorRes = R.color.color_acticePressGary,
                    pressedColorRes = R.color.color_hse28green,
                    pressedAttrRes = android.R.attr.state_pressed
                ))
                showMoreText.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(view: View) {
                        // Flips all collapsible rows and the label together.
                        expanded = !expanded
                        for (i in row1View){
                            i.visibility = booleanToVisibleOrGone(expanded)
                        }
                        showMoreText.text = rootView.context.getString(if (expanded) R.string.new_properties_detail_show_less else R.string.new_properties_detail_show_more)
                    }
                })
            }else{
                showMoreText.visibility = View.GONE
            }
        }
    }


/*---------------------------------------------------------------Payment Bonus---------------------------------------------------------------*/

    inner class PaymentBonusHolder(view: View) : BaseHolder<DetailRender2>(view) {
        val rootView = view
        private var bonusContainer: LinearLayout = view.findViewById(R.id.ll_payment_bonus_list)
        private var groupContainer: LinearLayout = view.findViewById(R.id.ll_payment_scheme_list)
        private var showMoreText: TextView = view.findViewById(R.id.tv_show_more)

        private var expanded = false
        var selectedIndex = 0

        /**
         * Builds the bonus checkboxes, then the exclusive groups, one RadioGroup each, into the
         * same container. When groups exist, "show more" toggles the groups after the first. With
         * no groups, it toggles the bonuses from the third on.
         */
        override fun bind(item: DetailRender2) {
            val row1View: MutableList<View> = mutableListOf()
            val row2View: MutableList<View> = mutableListOf()

            val paymentBonus = item.paymentBonus
            bonusContainer.removeAllViews()

            if (!paymentBonus.value.isNullOrEmpty()) {
                for ((index,y) in paymentBonus.value.withIndex()) {
                    val checkBoxId = View.generateViewId()
                    val row = LayoutInflater.from(rootView.context).inflate(
                            R.layout.new_properties_detail_payment_bonus_row,
                            null,
                            false
                        )

                    val checkBox:CheckBox = row.findViewById(R.id.cb_paymentBonus)
                    val bonusName:TextView = row.findViewById(R.id.tv_bonus_name)
                    val bonusDesc:TextView = row.findViewById(R.id.tv_bonus_desc)
                    val bonusLimit:TextView = row.findViewById(R.id.tv_bonus_limit)

                    checkBox.id = checkBoxId
                    bonusName.text = y.name
                    bonusDesc.visibility = emptyToGoneVisibility(y.desc)
                    bonusLimit.visibility = emptyToGoneVisibility(y.limitation)
                    bonusDesc.text = y.desc
                    bonusLimit.text = "*"+y.limitation
                    // A bonus is ticked again when the value stored under "paymentBonus"+id
                    // contains its id.
                    if(selectedBonuses["paymentBonus"+y.id]?.contains(y.id) == true){
                        checkBox.isChecked = true
                    }

                    // The whole row is the click target; PaymentBonusCheckListener gets the
                    // adapter, the checkbox and the bonus.
                    row.setOnClickListener(PaymentBonusCheckListener(this@NewPropertiesDetailAdapter,checkBox,y))
                    // Bonuses from index 2 on are collected here, but they are hidden only in the
                    // branch with no groups.
                    if (index > 1) {
                        row1View.add(row)
                    }

                    bonusContainer.addView(row)
                }
            }

            val paymentBonusGroup = item.paymentBonusGroup
            if (!paymentBonusGroup.value.isNullOrEmpty()) {
                //Generate group
                for ((index,y) in paymentBonusGroup.value.withIndex()) {
                    val groupView = LayoutInflater.from(rootView.context).inflate(
                        R.layout.new_properties_detail_payment_bonus_group,
                        null,
                        false
                    )

                    val radioGroup: RadioGroup = groupView.findViewById(R.id.rg_payment_bonus_group)
                    val groupTitleText: TextView = groupView.findViewById(R.id.tv_group_title)

                    groupTitleText.text = y.groupName

                    // Groups after the first are collected for the show-more toggle.
                    if(index > 0){
                        row2View.add(groupView)
                    }

                    radioGroup.removeAllViews()
                    // A group with no values is not added to the container at all.
                    if (!y.groupValue.isNullOrEmpty()) {
                        //Generate buttons
                        for (m in y.groupValue) {
                            val radioID = View.generateViewId()

                            val rowView = LayoutInflater.from(rootView.context).inflate(
                                R.layout.new_properties_detail_payment_bonus_group_row,
                                radioGroup,
                                false
                            )

                            val roundButton: RadioButton = rowView.findViewWithTag("rg_button")
                            val groupNameText: TextView = rowView.findViewById(R.id.tv_group_name)
                            val groupDescText: TextView = rowView.findViewById(R.id.tv_group_desc)
                            val groupLimitText: TextView = rowView.findViewById(R.id.tv_group_limit)

                            roundButton.id = radioID
                            groupNameText.text = m.name
                            groupDescText.visibility = emptyToGoneVisibility(m.desc)
                            groupLimitText.visibility = emptyToGoneVisibility(m.limitation)
                            groupDescText.text = m.desc
                            groupLimitText.text = m.limitation

                            // A group's choice is restored when the value stored under
                            // "paymentBonusGroupValue"+group id contains the row's item id.
                            if(this@NewPropertiesDetailAdapter.selectedBonuses["paymentBonusGroupValue"+y.groupId]?.contains(m.itemId) == true){
                                roundButton.isChecked = true
                                radioGroup.check(roundButton.id)
                            }

                            // The row tap goes to PaymentBonusRadioListener with the generated
                            // radio id, this holder, the RadioGroup, the group, the value and the
                            // button.
                            rowView.setOnClickListener(
                                PaymentBonusRadioListener(
                                    this@NewPropertiesDetailAdapter,
                                    radioID,
                                    this@PaymentBonusHolder,
                                    radioGroup,
                                    y,
                                    m,
                                    roundButton
                                )
                            )

                            radioGroup.addView(rowView) // 将RadioButton添加到RadioGroup容器中
                        }
                        // 将RadioGroup添加到RadioGroups容器中
                        bonusContainer.addView(groupView)

                    }
                }
            }

            // When groups exist, only groups after the first collapse, and the bonuses from index
            // 2 stay visible. Only without groups do those bonuses collapse.
            if (!paymentBonusGroup.value.isNullOrEmpty()){
                if (row2View.size > 0){
                    for (i in row2View){
                        i.visibility = booleanToVisibleOrGone(expanded)
                    }

                    showMoreText.text = rootView.context.getString(if (expanded) R.string.new_properties_detail_show_less else R.string.new_properties_detail_show_more)

                    showMoreText.visibility = View.VISIBLE

                    showMoreText.setTextColor(
                        createColorStateListFromResources(
                        context = rootView.context,
                        normalColorRes = R.color.color_acticePressGary,
                        pressedColorRes = R.color.color_hse28green,
                        pressedAttrRes = android.R.attr.state_pressed
                    ))

                    showMoreText.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(view: View) {
                            expanded = !expanded
                            for (i in row2View){
                               i.visibility = booleanToVisibleOrGone(expanded)
                            }
                            showMoreText.text = rootView.context.getString(if (expanded) R.string.new_properties_detail_show_less else R.string.new_properties_detail_show_more)
                        }
                    })
                }else{
                    showMoreText.visibility = View.GONE
                }

            }else{
                if (row1View.size > 0){
                    for (i in row1View){
                        i.visibility = booleanToVisibleOrGone(expanded)
                    }

                    // A local function, so the click can be given as a function reference. It
                    // flips the collapsed bonuses the same way the group branch flips groups.
                    fun toggleBonuses(view: View){
                        expanded = !expanded
                        for (i in row1View){
                            i.visibility = booleanToVisibleOrGone(expanded)
                        }
                        showMoreText.text = rootView.context.getString(if (expanded) R.string.new_properties_detail_show_less else R.string.new_properties_detail_show_more)
                    }

                    showMoreText.text = rootView.context.getString(if (expanded) R.string.new_properties_detail_show_less else R.string.new_properties_detail_show_more)

                    showMoreText.visibility = View.VISIBLE

                    showMoreText.setTextColor(createColorStateListFromResources(
                        context = rootView.context,
                        normalColorRes = R.color.color_acticePressGary,
                        pressedColorRes = R.color.color_hse28green,
                        pressedAttrRes = android.R.attr.state_pressed
                    ))
                    showMoreText.setOnClickListener(::toggleBonuses)
                }else{
                    showMoreText.visibility = View.GONE
                }
            }
        }
    }


/*---------------------------------------------------------------Payment Scheme---------------------------------------------------------------*/

    inner class PaymentSchemeHolder(view: View) : BaseHolder<PaymentSchemes>(view) {
        val rootView = view
        private var expanded = false

        /**
         * One radio row per scheme, each with its terms as bulleted text and its bonuses as
         * checkboxes; choosing a scheme shows only that scheme's lists. Schemes from index 3 on
         * are hidden until "show more". When nothing is saved yet, bind itself picks the first
         * scheme.
         */
        override fun bind(item: PaymentSchemes) {
            val row1View: MutableList<View> = mutableListOf()

            // Bonus id to its checkbox, across all schemes, handed to the scheme listener.
            val bonusPairs: MutableMap<String, CheckBox> = mutableMapOf()

            // Returns before touching any view when there are no schemes.
            if (item.value.isNullOrEmpty()) {
                return
            }

            val schemes: RadioGroup = rootView.findViewById(R.id.rg_payment_schemes_group)
            val showMoreText: TextView = rootView.findViewById(R.id.tv_show_more)

            // Pairs of a scheme's radio id and a view that belongs to it: its bonus rows and its
            // term list. A selection shows the views whose id matches and hides the rest.
            val radioButtonLayouts: MutableList<Pair<Int, LinearLayout>> = mutableListOf()
            schemes.removeAllViews()

            for ((index, element) in item.value.withIndex()) {
                val rootView = LayoutInflater.from(rootView.context).inflate(
                    R.layout.new_properties_detail_payment_scheme_row,
                    schemes,
                    false
                ) as LinearLayout

                val termText: TextView = rootView.findViewById(R.id.tv_scheme_name)
                val roundButton: RadioButton = rootView.findViewWithTag("rg_button")

                val roundButtonID = View.generateViewId()
                roundButton.id = roundButtonID

                termText.text = element.name

                val termList = rootView.findViewById<LinearLayout>(R.id.ll_scheme_term_list)
                val bonusList = rootView.findViewById<LinearLayout>(R.id.ll_scheme_bonus_list)

                if (!element.terms.isNullOrEmpty()) {
                    // Each term becomes a TextView whose whole text carries a bullet span.
                    for (term in element.terms) {
                        // 创建 SpannableString，并设置点号 BulletSpan
                        val spannableString = SpannableString(term.name)
                        spannableString.setSpan(
                            BulletSpan(
                                10,  // 点号间距
                                Color.BLACK  // 点号颜色
                            ),
                            0,
                            term.name.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        val termTextView = TextView(rootView.context)
                        termTextView.setPadding(15, 8, 15, 8)
                        termTextView.text = spannableString
                        termTextView.setTextColor(rootView.context.getColor(R.color.color_black))

                        termList.addView(termTextView)
                    }
                }

                if (!element.bonus.value.isNullOrEmpty()) {
                    for (subValueElement in element.bonus.value) {
                        val checkBoxId = View.generateViewId()
                        val bonusText = LayoutInflater.from(rootView.context).inflate(
                            R.layout.new_properties_detail_payment_bonus_row,
                            null,
                            false
                        ) as LinearLayout
                        // A transparent background and no divider make the bonus row sit inside
                        // the scheme row.
                        bonusText.setBackgroundColor(Color.TRANSPARENT)

                        val checkBox:CheckBox = bonusText.findViewById(R.id.cb_paymentBonus)
                        val bonusName:TextView = bonusText.findViewById(R.id.tv_bonus_name)
                        val bonusDesc:TextView = bonusText.findViewById(R.id.tv_bonus_desc)
                        val bonusLimit:TextView = bonusText.findViewById(R.id.tv_bonus_limit)
                        val dividerLine: View = bonusText.findViewById(R.id.dividerLine)

                        dividerLine.visibility = View.GONE
                        checkBox.id = checkBoxId
                        bonusName.text = subValueElement.name
                        bonusDesc.visibility = emptyToGoneVisibility(subValueElement.desc)
                        bonusLimit.visibility = emptyToGoneVisibility(subValueElement.limitation)
                        bonusDesc.text = subValueElement.desc
                        bonusLimit.text = "*"+subValueElement.limitation

                        // Restored as ticked when the value stored under "paymentSchemesBonus"+id
                        // contains the id.
                        if(this@NewPropertiesDetailAdapter.selectedBonuses["paymentSchemesBonus"+subValueElement.id]?.contains(subValueElement.id) == true){
                            checkBox.isChecked = true
                        }

                        bonusText.setOnClickListener(PaymentSchemeCheckListener(this@NewPropertiesDetailAdapter,checkBox,subValueElement))

                        bonusPairs[subValueElement.id] = checkBox
                        bonusList.addView(bonusText)

                        // Each bonus row is registered under its scheme's button id, so the show
                        // and hide on selection reaches it.
                        radioButtonLayouts.add(Pair(roundButton.id, bonusText))
                    }
                }

                // 判断条件并添加限制信息
                if (element.limitation.isNotEmpty()) {
                    val termTextView = TextView(rootView.context)
                    termTextView.setPadding(15, 8, 15, 8)
                    termTextView.text = "*" + element.limitation
                    termList.addView(termTextView)
                }

                // Only the first scheme shows its terms initially
                if (index == 0) {
                    // Later term lists start hidden, while bonus rows keep their default
                    // visibility until a selection applies.
                    termList.visibility = View.VISIBLE
                } else {
                    termList.visibility = View.GONE
                }

                // Add View
                radioButtonLayouts.add(Pair(roundButton.id, termList))

                // Restore scheme selection
                if (this@NewPropertiesDetailAdapter.selectedBonuses["paymentSchemes"]?.contains(element.id) == true) {
                    // A saved scheme id found in the stored value checks this button and applies
                    // the show and hide over the views registered so far. This scheme's terms and
                    // bonuses show; those of earlier schemes hide.
                    roundButton.isChecked = true
                    schemes.check(roundButton.id)
                    radioButtonLayouts.forEach { pair ->
                        pair.second.visibility = booleanToVisibleOrGone(pair.first == roundButton.id)
                    }
                }

                rootView.setOnClickListener(PaymentSchemeRadioListener(this@NewPropertiesDetailAdapter,schemes,roundButton,element,radioButtonLayouts,bonusPairs))

                // Index 3 and on collapse. For example, five schemes show three and hide two.
                if (index > 2) {
                    rootView.visibility = View.GONE
                    row1View.add(rootView)
                }

                schemes.addView(rootView)

                // Select the first one on launch based on data
                val selectedScheme = selectedBonuses["paymentSchemes"]
                // With a saved value, a scheme whose name appears in it is also checked; this test
                // compares names, while the restore above compares ids. With nothing saved, the
                // first scheme is checked and its percentage and id are written straight into the
                // adapter's maps, without calling updatePaymentSelection.
                if (!selectedScheme.isNullOrEmpty()) {
                    if (selectedScheme.contains(element.name)) {
                        roundButton.isChecked = true
                        schemes.check(roundButton.id)
                    }
                } else if (index == 0) {
                    discountPercentages["paymentSchemes"] = element.percentage.toDouble()
                    selectedBonuses["paymentSchemes"] = element.id
                    schemes.check(roundButton.id)
                }
            }

            // Show Hide
            if (row1View.size > 0) {
                for (i in row1View) {
                    i.visibility = booleanToVisibleOrGone(expanded)
                }

                val text = rootView.context.getString(
                    if (expanded) R.string.new_properties_detail_show_less else R.string.new_properties_detail_show_more
                )
                showMoreText.text = text

                showMoreText.visibility = View.VISIBLE

                showMoreText.setTextColor(
                    createColorStateListFromResources(
                        context = rootView.context,
                        normalColorRes = R.color.color_acticePressGary,
                        pressedColorRes = R.color.color_hse28green,
                        pressedAttrRes = android.R.attr.state_pressed
                    )
                )

                // click action
                showMoreText.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(view: View) {
                        expanded = !expanded
                        for (i in row1View) {
                            i.visibility = booleanToVisibleOrGone(expanded)
                        }
                        showMoreText.text = rootView.context.getString(
                            if (expanded) R.string.new_properties_detail_show_less else R.string.new_properties_detail_show_more
                        )
                    }
                })
            } else {
                showMoreText.visibility = View.GONE
            }
        }
    }


/*---------------------------------------------------------------Floor Plan Price---------------------------------------------------------------*/

    inner class FloorPlanHolder(view: View) : BaseHolder<FloorplanPricelistValue>(view) {
        val rootView = view
        private var imageView: ImageView = view.findViewById(R.id.iv_floor_plan)
        private var dateText: TextView = view.findViewById(R.id.tv_floor_plan_date)

        /**
         * Shows the update date; tapping the whole row hands the floor plan to
         * ActionClickListener.
         */
        override fun bind(item: FloorplanPricelistValue) {
            dateText.text = rootView.context.getString(R.string.new_properties_detail_payment_floor_plan_update_date,item.date)
            rootView.setOnClickListener(ActionClickListener(this@NewPropertiesDetailAdapter,item))
        }
    }


/*---------------------------------------------------------------Detail Info---------------------------------------------------------------*/

    inner class DetailInfoHolder(view: View) : BaseHolder<DetailInfo>(view) {
        val rootView = view
        private var nameText: TextView = view.findViewById(R.id.tv_new_property_detail_desc_name)
        private var valueText: TextView = view.findViewById(R.id.tv_new_property_detail_desc_value)
        private var subValueContainer: LinearLayout = view.findViewById(R.id.ll_new_property_detail_table_sub_value)
        private var toOtherView: RelativeLayout = view.findViewById(R.id.rl_new_property_detail_to_other_view)

        /**
         * Chooses one of three layouts by key. Website rows list each sub value's name and open
         * through PaymentWebsiteListener. Sales-arrangement rows show the date and open
         * item.value. All other rows show the value text.
         */
        override fun bind(item: DetailInfo) {
            nameText.text = item.name
            // Emptied first because the sub-value views are added in code on each bind.
            subValueContainer.removeAllViews()

            if (item.key == Information.Website.tag){
                toOtherView.visibility = View.VISIBLE
                valueText.visibility = View.GONE
                for (subValueElement in item.subValue) {
                    val subText = TextView(rootView.context)
                    subText.text = subValueElement.name
                    subText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    subValueContainer.addView(subText)
                }
                rootView.isClickable = true
                // Resolves the theme's selectableItemBackground so the row shows touch feedback.
                val outValue = TypedValue()
                rootView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                rootView.setBackgroundResource(outValue.resourceId)
                rootView.setOnClickListener(createWebsiteAction(item.key,item.subValue))
            }else if (item.key == Information.sales_arrangement.tag){
                toOtherView.visibility = View.VISIBLE
                valueText.visibility = View.GONE
                val subText = TextView(rootView.context)
                subText.text = item.date
                subText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                subValueContainer.addView(subText)
                rootView.isClickable = true
                val outValue = TypedValue()
                rootView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                rootView.setBackgroundResource(outValue.resourceId)
                rootView.setOnClickListener { view -> openWebsite(item, this@NewPropertiesDetailAdapter, view) }
            }else{

                // Clears any listener a recycled holder carried from a website or
                // sales-arrangement row.
                rootView.setOnClickListener(null)

                valueText.visibility = View.VISIBLE
                toOtherView.visibility = View.INVISIBLE
                valueText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                // value must be a String or null here; null shows as empty text.
                valueText.text = (item.value ?: "") as String
            }
        }

        /**
         * Gives a listener only for website keys, and null otherwise, which leaves the row without
         * a click listener.
         */
        fun createWebsiteAction(key: String?,subValue: List<SubValue>?): ThrottledClickListener? {
            return if(key == Information.Website.tag){
                PaymentWebsiteListener(subValue, this@NewPropertiesDetailAdapter, this)
            }else{
               null
            }
        }

        /**
         * Opens item.value, which must be a String, with ACTION_VIEW through the view controller.
         * Android throws ActivityNotFoundException when no app handles it.
         */
        private fun openWebsite(item: DetailInfo, adapter: NewPropertiesDetailAdapter, view: View)
        {
            val intent =  Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(item.value as String)
            adapter.viewController.startActivity(intent)
        }
    }


/*---------------------------------------------------------------Map---------------------------------------------------------------*/
    inner class MapHolder(view: View) : BaseHolder<GoogleMapData>(view) {
        private var rootView = view
        private var mapImage: ImageView = view.findViewById(R.id.iv_map)

        /**
         * The map opens only when isGooglePlayAvailable returns true; otherwise no listener is
         * set.
         */
        override fun bind(item: GoogleMapData) {
            if(isGooglePlayAvailable(rootView.context)){
                rootView.setOnClickListener(MapLocationListener(item, this@NewPropertiesDetailAdapter))
            }
        }
    }

/*---------------------------------------------------------------Agent Info---------------------------------------------------------------*/
    inner class AgentContactHolder(view: View) : BaseHolder<AgentAd>(view) {
        val rootView = view
        /**
         * Screen density, used to turn the 12 dp padding of the empty message into pixels.
         */
        val density = view.context.resources.displayMetrics.density
        var contactContainer: LinearLayout = view.findViewById(R.id.ll_property_detail_contact_row)
        var moreText: TextView = view.findViewById(R.id.tv_detail_more)

        /**
         * Rows kept hidden until "more" is tapped.
         */
        var hiddenRows = mutableListOf<View>()
        var contactRows = mutableListOf<View>()
        /**
         * Whether all contacts are shown; it carries over between binds of this holder.
         */
        var expanded = false

        val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * Builds one row per agent that has an id, with name, licence, avatar, numbers and
         * WhatsApp, call and SMS actions. An empty list shows a single text line instead.
         */
        override fun bind(item: AgentAd) {
            val contactList = item.agent
            contactRows.clear()
            // Two or fewer agents count as expanded, and a holder that has been expanded stays
            // expanded on later binds.
            expanded = contactList.count() <= 2 || expanded
            contactContainer.removeAllViews()

            if (contactList.count() > 0){
                for ((index,element) in contactList.withIndex()) {
                    // Agents without an id are skipped but still use up an index, so "the first
                    // two" refers to list positions.
                    if (element.id != null) {
                        val eachView = inflater.inflate(R.layout.property_detail_contact_row, null)
                        val nameText: TextView = eachView.findViewById(R.id.property_detail_contact_displayName)
                        val eaaText: TextView = eachView.findViewById(R.id.property_detail_contact_displayEAAPersonalLicence)

                        val whatsappIcon: TextView = eachView.findViewById(R.id.detail_contact_whatsapp)
                        val callIcon: TextView = eachView.findViewById(R.id.detail_contact_call)
                        val smsIcon: TextView = eachView.findViewById(R.id.detail_contact_sms)

                        val infoIcon: ImageView = eachView.findViewById(R.id.img_property_detail_contact_info)
                        val cardIcon: ImageView = eachView.findViewById(R.id.img_property_detail_contact_card)
                        val avatarIcon: ImageView = eachView.findViewById(R.id.property_detail_contact_Avatar)

                        val whatsappContainer: RelativeLayout = eachView.findViewById(R.id.rl_detail_contact_whatsapp)
                        val callContainer: RelativeLayout = eachView.findViewById(R.id.rl_detail_contact_call)
                        val smsContainer: RelativeLayout = eachView.findViewById(R.id.rl_detail_contact_sms)

                        val actionContainer: LinearLayout = eachView.findViewById(R.id.ll_whatsapp_call_sms)

                        val phone1Text: TextView = eachView.findViewById(R.id.property_detail_contact_phone_1)
                        val phone2Text: TextView = eachView.findViewById(R.id.property_detail_contact_phone_2)

                        infoIcon.visibility = View.GONE
                        cardIcon.visibility = View.GONE

                        // The action labels are formatted with an empty argument.
                        whatsappIcon.text = String.format(rootView.resources.getString(R.string.contactInfo_action_whatsapp), "")
                        callIcon.text = String.format(rootView.resources.getString(R.string.contactInfo_action_call), "")
                        smsIcon.text = String.format(rootView.resources.getString(R.string.contactInfo_action_sms), "")

                        nameText.text = element.name1 + " " + element.name2
                        eaaText.text = rootView.context.getString(R.string.property_detail_EAAPersonalLicence, element.personalLicence)
                        eaaText.visibility = emptyToGoneVisibility(element.personalLicence ?: "")

                        Glide.with(rootView.context)
                            .load(getImageUrlWithCookies(element.avatarFilename))
                            .apply(RequestOptions().centerCrop())
                            .placeholder(R.drawable.agent_male_resize)
                            .error(R.drawable.image_loading_photo)
                            .dontAnimate()
                            .into(avatarIcon)

                        actionContainer.visibility = View.VISIBLE
                        val whatsappList = mutableListOf<Pair<String,String>>()
                        val phoneList = mutableListOf<Pair<String,String>>()

                        // The phone line is filled only for a non-empty number.
                        if(element.phone1 != ""){
                            phone1Text.text = rootView.context.getString(R.string.new_property_detail_contact_phone,element.phone1)
                        }

                        if(element.whatsapp != ""){
                            phone2Text.visibility = View.VISIBLE
                            phone2Text.text = rootView.context.getString(R.string.new_property_detail_contact_whatsapp,element.whatsapp)
                        }

                        // The same three counter parameters as the WhatsApp row: group id,
                        // development id, contact id.
                        val groupID = Pair<String,String>("group_id",item.groupId.toString())
                        val newpropertyId = Pair<String,String>("newproperty_id",element.newpropertyId)
                        val contactID = Pair<String,String>("contact_id",element.id ?: "")
                        val agentContactInfo: List<Pair<String,String>> = listOf(groupID,newpropertyId,contactID)

                        // With no WhatsApp number, the WhatsApp and SMS actions are greyed out and
                        // get no listener. Otherwise both get listeners, and the SMS action reuses
                        // the WhatsApp number and share message.
                        if(element.whatsapp.isEmpty()){
                            setTextViewIcon(rootView.context,R.drawable.whatsapp_filled_left, R.color.color_LightGray,whatsappIcon)
                            setTextViewIcon(rootView.context,R.drawable.sms_left, R.color.color_LightGray,smsIcon)
                        }else{
                            whatsappList.add(Pair<String,String>(element.whatsapp, element.shareMsgDescRaw))
                            whatsappContainer.visibility = View.VISIBLE
                            setDrawableOnTextView(rootView.context,R.drawable.whatsapp_filled_left,whatsappIcon)
                            whatsappIcon.setOnClickListener(createContactAction(R.string.contactInfo_action_whatsapp,whatsappList,agentContactInfo))
                            setDrawableOnTextView(rootView.context,R.drawable.sms_left,smsIcon)
                            smsIcon.setOnClickListener(createContactAction(R.string.contactInfo_action_sms,whatsappList,agentContactInfo))
                        }

                        // A hidden phone number greys out the call action. Otherwise the call
                        // action gets phone1 and the share message.
                        if(element.isHidePhoneNo){
                            setTextViewIcon(rootView.context,R.drawable.call_left, R.color.color_LightGray,callIcon)
                        }else{
                            phoneList.add(Pair<String,String>(element.phone1, element.shareMsgDescRaw))
                            setDrawableOnTextView(rootView.context,R.drawable.call_left,callIcon)
                            callIcon.setOnClickListener(createContactAction(R.string.contactInfo_action_call,phoneList,agentContactInfo))
                        }

                        // Rows after the first two stay hidden until "more" is tapped
                        if(index > 1 && !expanded) {
                            eachView.visibility = View.GONE
                            hiddenRows.add(eachView)
                        }
                        contactContainer.addView(eachView)
                        contactRows.add(eachView)
                    }
                }
            }else{
                // Example: at density 2.0 the padding is 12 × 2 + 0.5 = 24.5, truncated to 24 px.
                val textView = TextView(rootView.context)
                val padding12 = (12 * density + 0.5f).toInt()
                textView.textSize = 14f
                textView.text = "放盤人沒有公開聯絡資料"
                textView.setPadding(padding12,padding12,padding12,padding12)
                contactContainer.addView(textView)
            }

            // "more" reveals the hidden rows once and then disappears; nothing here collapses them
            // again.
            if (!expanded) {
                moreText.visibility = View.VISIBLE
                moreText.setOnClickListener{
                    hiddenRows.forEach { it.visibility = View.VISIBLE }
                    moreText.visibility = View.GONE
                    expanded = true
                }
            } else {
                moreText.visibility = View.GONE
            }

            // The contact rows become the adapter's shinyViews, and they flash at once if a flash
            // was requested.
            this@NewPropertiesDetailAdapter.shinyViews = contactRows
            if (this@NewPropertiesDetailAdapter.shinyRunning){
                if (contactRows.size > 0){
                    this@NewPropertiesDetailAdapter.animateShinyViews(contactRows)
                }
            }
        }

        /**
         * Every contact action is a CallOptionsListener carrying the action's string resource, the
         * number and message pairs, this holder and the counter parameters.
         */
        fun createContactAction(type:Int, value:List<Pair<String,String>>, agentContactInfo:List<Pair<String,String>>): ThrottledClickListener? {
            return CallOptionsListener(value,type,this@NewPropertiesDetailAdapter,this,agentContactInfo)
        }
    }

    inner class LogoHolder(view: View) : BaseHolder<String>(view) {
        val rootView = view

        var logoImage: ImageView = view.findViewById(R.id.img_detail_logo)

        override fun bind(item: String) {
            // Loads the logo path through getImageUrlWithCookies, centre-cropped, with the loading
            // image as placeholder and error picture.
            Glide.with(rootView.context)
                .load(getImageUrlWithCookies(item))
                .apply(RequestOptions().centerCrop())
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(logoImage)
        }
    }

    inner class ReminderHolder(view: View) : BaseHolder<String>(view) {
        val rootView = view

        var contentText: TextView = view.findViewById(R.id.tv_content)

        override fun bind(item: String) {
            // 12 dp on each side, turned into pixels for this display by dpToPx.
            rootView.setPadding(12.dpToPx(rootView.context),12.dpToPx(rootView.context),12.dpToPx(rootView.context),12.dpToPx(rootView.context))
            contentText.setTextColor(rootView.context.getColor(R.color.color_arrowGray))
            contentText.text = item
        }
    }

/*---------------------------------------------------------------DealData---------------------------------------------------------------*/
    inner class DealDataHolder(view: View,webView: WebView?) : BaseHolder<DealData>(view) {
        val rootView = view
        /**
         * The pooled WebView handed over at creation. Each bind that has HTML moves it into this
         * holder's container.
         */
        private val webView = webView
        private var container: LinearLayout = view.findViewById(R.id.ll_new_property_detail_payment_webView)
        private var moreText: TextView = view.findViewById(R.id.tv_detail_more)
        private var dealData: DealData? = null
        /**
         * A JsBridge tied to the adapter, created together with the holder.
         */
        private val clickAction = JsBridge(this@NewPropertiesDetailAdapter)

        /**
         * Shows overrideDealData when it is set, otherwise the payload. The container stays hidden
         * until one of the page scripts answers.
         */
        override fun bind(item: DealData) {
            dealData = if(this@NewPropertiesDetailAdapter.overrideDealData != null){
                this@NewPropertiesDetailAdapter.overrideDealData!!
            } else {
                item
            }

            container.visibility = View.GONE
            container.removeAllViews()

            // Only a non-empty simple HTML is shown; otherwise the container stays empty and
            // hidden.
            if(dealData?.dealDataValue?.showHtml?.simple?.let { it.count() > 0 } == true){
                // A view can have only one parent, so the WebView is detached from wherever an
                // earlier bind put it before it is added again.
                if (webView?.parent != null) {
                    (webView.parent as ViewGroup).removeView(webView)
                }
                val simple = dealData?.dealDataValue?.showHtml?.simple

                // URLEncoder writes spaces as "+", and the replace turns them into %20. For
                // example, "a b" becomes "a%20b" rather than "a+b".
                val encodedHTML = URLEncoder.encode(simple, "utf-8")
                val commentModified = encodedHTML.replace("+", "%20")
                val paramDict: Map<String, String?> = mapOf(
                    "content" to commentModified,
                )
                // The encoded HTML is wrapped as a JSON object with a single content field. That
                // JSON is passed as a quoted string argument to the page's __fromNativeApp
                // function.
                val paramDictJsonString = Klaxon().toJsonString(paramDict)

                // Both scripts are posted, so they run after this bind has added the WebView
                // below. The first fills the page body; the second calls AndroidFunction.resize
                // with the body's scroll height.
                webView?.post { loadHtmlContent(webView, paramDictJsonString, this) }
                webView?.post { resizeWebView(webView, this) }

                container.addView(webView)

                // "more" opens the full normal HTML in a WebViewFragment, titled as the sales
                // status, which replaces the detail fragment container.
                moreText.setOnClickListener(object : ThrottledClickListener(){
                    override fun onThrottledClick(view: View) {
                        val webViewFragment = WebViewFragment()
                        webViewFragment.title = rootView.context.getString(R.string.new_property_detail_sales_status)
                        webViewFragment.content = dealData?.dealDataValue?.showHtml?.normal
                        replaceFragment(
                            containerViewId = R.id.new_properties_detail_fragment_container,
                            fragment = webViewFragment,
                            fragmentManager = viewController.parentFragmentManager
                        )
                    }
                })
            }
        }

        /**
         * The script's result is only logged; whichever callback returns first makes the container
         * visible.
         */
        private fun loadHtmlContent(view: WebView, s: String, holder: DealDataHolder) {
            view.evaluateJavascript("javascript:__fromNativeApp('property', 'updateHtmlBodyContent' , '$s')") { s -> onHtmlLoaded(holder, s) }
        }
        private fun onHtmlLoaded(holder: DealDataHolder, result: String) {
            Log.d("LogName", result)
            holder.container.visibility = View.VISIBLE
        }

        @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
        private fun resizeWebView(view: WebView, holder: DealDataHolder) {
            view.evaluateJavascript("javascript:AndroidFunction.resize(document.body.scrollHeight)") { s -> onWebViewResized(holder, s) }
        }

        private fun onWebViewResized(holder: DealDataHolder, result: String) {
            Log.d("LogName", result)
            holder.container.visibility = View.VISIBLE
        }
    }


/*---------------------------------------------------------------Mp4 Movie---------------------------------------------------------------*/
    inner class Mp4MovieHolder(view: View) : BaseHolder<LinearLayout>(view) {
        val rootView = view

        /**
         * The payload is a ready-made view that is moved into this row. Android's addView throws
         * if that view still has another parent.
         */
        override fun bind(item: LinearLayout) {
            (rootView as? LinearLayout)?.removeAllViews()
            (rootView as? LinearLayout)?.addView(item)
        }
    }

/*---------------------------------------------------------------FloorPlan Web Holder---------------------------------------------------------------*/
    inner class FloorPlanWebHolder(view: View,webView: WebView?) : BaseHolder<String>(view) {
        private var rootView = view
        private val webView = webView
        private var container: LinearLayout = view.findViewById(R.id.ll_new_property_detail_payment_webView)
        private var moreText: TextView = view.findViewById(R.id.tv_detail_more)

        /**
         * Same loading path as the deal-data row, but with the payload HTML, no height request and
         * the "more" link hidden.
         */
        override fun bind(item: String) {
            container.visibility = View.GONE
            moreText.visibility = View.GONE
            container.removeAllViews()

            // An empty string leaves the container empty and hidden.
            if(item.count() > 0){
                if (webView?.parent != null) {
                    (webView.parent as ViewGroup).removeView(webView)
                }

                val encodedHTML = URLEncoder.encode(item, "utf-8")
                val commentModified = encodedHTML.replace("+", "%20")
                val paramDict: Map<String, String?> = mapOf(
                    "content" to commentModified,
                )
                val paramDictJsonString = Klaxon().toJsonString(paramDict)

                webView?.post { loadHtmlContent(webView, paramDictJsonString, this) }

                container.addView(webView)
            }
        }

        private fun loadHtmlContent(view: WebView, s: String, holder: FloorPlanWebHolder) {
            view.evaluateJavascript("javascript:__fromNativeApp('property', 'updateHtmlBodyContent' , '$s')") { s -> onHtmlLoaded(holder, s) }
        }
        private fun onHtmlLoaded(holder: FloorPlanWebHolder, result: String) {
            Log.d("LogName", result)
            holder.container.visibility = View.VISIBLE
        }
    }


/*---------------------------------------------------------------Mortgage---------------------------------------------------------------*/
    inner class MortgageHolder(view: View) : BaseHolder<MortgageSetting>(view) {
        private var rootView = view
        private val chart: PieChart? = rootView.findViewById<View>(R.id.chart) as? PieChart
        private var goMortgageText: TextView = rootView.findViewById(R.id.tv_go_mortgage)
        private var priceText: TextView = rootView.findViewById(R.id.tv_mortgage_price)
        private var initAmountText: TextView = rootView.findViewById(R.id.tv_mortgage_init_amount)
        private var repaymentText: TextView = rootView.findViewById(R.id.tv_mortgage_repayment)
        private var yearText: TextView = rootView.findViewById(R.id.tv_mortgage_year)
        private var interestRateText: TextView = rootView.findViewById(R.id.tv_mortgage_interest_rate)

        /**
         * Shows the calculated price, initial amount, monthly repayment, years and rate, and a pie
         * of loan against total interest. Tapping the go link hands the settings to
         * MortgageListener.
         */
        override fun bind(item: MortgageSetting) {
            val mortgage = item.mortgageResults.calResult

            goMortgageText.setOnClickListener(MortgageListener(item,this@NewPropertiesDetailAdapter))

            // In English, price10k and resultInitAmount are scaled by 10,000 before
            // formatWithThousands; for example, 500 becomes 5000000. In other languages the
            // ten-thousand figure is shown between "$" and the 10K suffix.
            val appLang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
            if(appLang == APP_LANG.English.app_lang){
                priceText.text =  mortgage.price10k.parseDoubleOrNull()?.let { formatWithThousands(it * 10000) }?.substringBetween(startString = "$")
                initAmountText.text =  formatWithThousands((mortgage.resultInitAmount * 10000))?.substringBetween(startString = "$")
            }else{
                priceText.text = wrapText(text = mortgage.price10k,prefix = "$", suffix = rootView.context.resources.getString(R.string.mortgage_calculator_10K))
                initAmountText.text = wrapText(text = mortgage.resultInitAmount.toString(),prefix = "$", suffix = rootView.context.resources.getString(R.string.mortgage_calculator_10K))
            }

            repaymentText.text = formatWithThousands(mortgage.resultRepayment)?.substringBetween(startString = "$")
            yearText.text = mortgage.year.substringBetween(endString = rootView.context.resources.getString(R.string.mortgage_calculator_property_year))
            interestRateText.text = mortgage.interestRate.substringBetween(endString = "%")

            // Percent values and the hole are turned on here but off again once the data is set,
            // so the final chart has neither.
            chart?.setUsePercentValues(true)
            chart?.description?.isEnabled = false
            chart?.setExtraOffsets(5f, 10f, 5f, 5f)

            chart?.dragDecelerationFrictionCoef = 0.95f

            chart?.isDrawHoleEnabled = true
            chart?.setHoleColor(Color.WHITE)

            chart?.setTransparentCircleColor(Color.WHITE)
            chart?.setTransparentCircleAlpha(110)

            chart?.holeRadius = 58f
            chart?.transparentCircleRadius = 61f

            chart?.setDrawCenterText(true)

            chart?.rotationAngle = 0f
            // enable rotation of the chart by touch
            chart?.isRotationEnabled = true
            chart?.isHighlightPerTapEnabled = true

            // add a selection listener
            chart?.setOnChartValueSelectedListener(PieChartListener())

            chart?.legend?.isEnabled = false

            chart?.setEntryLabelColor(Color.BLACK)
            chart?.setEntryLabelTextSize(12f)

            var entries: MutableList<PieEntry> = mutableListOf()
            entries.add(PieEntry(mortgage.resultLoanAmount.toFloat(), rootView.context.resources.getString(R.string.mortgage_calculator_loan)))
            // Interest is monthly repayment × 12 × years − loan, and the years come from the
            // digits in the year text. Example: 10000 a month over "25" years on a 2000000 loan
            // gives 3000000 − 2000000 = 1000000.
            entries.add(PieEntry((mortgage.resultRepayment * 12 * (mortgage.year.filter { it.isDigit() }.toIntOrNull() ?: 0) - mortgage.resultLoanAmount).toFloat(), rootView.context.resources.getString(R.string.mortgage_calculator_interest)))

            val dataSet = PieDataSet(entries, "")
            dataSet.setDrawIcons(false)
            dataSet.sliceSpace = 3f
            dataSet.iconsOffset = MPPointF(0f, 40f)
            dataSet.selectionShift = 5f
            dataSet.valueTextSize = 40f

            // add a lot of colors
            var colors = ArrayList<Int>()
            // JOYFUL colours followed by holo blue; with two entries, the first two colours are
            // used.
            for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
            colors.add(ColorTemplate.getHoloBlue())
            dataSet.colors = colors

            val data = PieData(dataSet)
            data.setValueFormatter(PercentValueFormatter(chart, rootView.context))
            data.setValueTextSize(12f)
            data.setValueTextColor(Color.WHITE)
            chart?.data = data

            chart?.setUsePercentValues(false)
            chart?.isDrawHoleEnabled = false
            // undo all highlights
            chart?.highlightValues(null)

            chart?.invalidate()
            // Spins one full turn from the current angle over 500 ms each time the row binds.
            chart?.let { it.spin(500, it.rotationAngle, it.rotationAngle + 360, Easing.EaseInOutQuad) }
        }
    }


/*---------------------------------------------------------------News---------------------------------------------------------------*/

    inner class NewsHolder(view: View) : BaseHolder<NewsDetailPageItem>(view) {
        private val rootView = view
        private var dateText: TextView = view.findViewById(R.id.new_properties_detail_news_date)
        private var titleText: TextView = view.findViewById(R.id.new_properties_detail_news_title)
        private var contentText: TextView = view.findViewById(R.id.new_properties_detail_news_content)
        private var imageView: ImageView = view.findViewById(R.id.new_properties_detail_news_img)

        /**
         * Shows date, title and content; only the literal opening "<p>" text is removed from the
         * content.
         */
        override fun bind(item: NewsDetailPageItem) {
            dateText.text = item.date
            titleText.text = item.title
            contentText.text = item.content.replace("<p>", "")

            // Shows the first picture's thumbnail, or the loading image when there are no
            // pictures.
            if(item.picItem.count() > 0){
                Glide.with(rootView.context)
                    .load(getImageUrlWithCookies(item.picItem[0].detailThumbnail))
                    .apply(RequestOptions().centerCrop())
                    .placeholder(R.drawable.image_loading_photo)
                    .error(R.drawable.image_loading_photo)
                    .dontAnimate()
                    .into(imageView)
            }else{
                Glide.with(rootView.context).load(R.drawable.image_loading_photo).apply(RequestOptions().centerCrop()).into(imageView)
            }

            rootView.isClickable = true
            val outValue = TypedValue()
            rootView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            rootView.setBackgroundResource(outValue.resourceId)
            rootView.setOnClickListener { view -> openNews(item, this@NewPropertiesDetailAdapter, view) }
        }

        /**
         * Shows a NewsDetailViewController for the item's URL over the detail fragment container,
         * passing the item's pictures as related news.
         */
        private fun openNews(item: NewsDetailPageItem, adapter: NewPropertiesDetailAdapter, view: View)
        {
            val newsDetailViewController = NewsDetailViewController.newInstance(
                detailUrl = item.detailUrl
            )
            newsDetailViewController.setRelatedNews(item.picItem)
            showFragment(
                containerViewId = R.id.new_properties_detail_fragment_container,
                fragment = newsDetailViewController,
                fragmentManager = adapter.viewController.parentFragmentManager,
                tag = newsDetailViewController.tag
            )
        }
    }

/*---------------------------------------------------------------New Homes Detail---------------------------------------------------------------*/

    // The development as NewHomesDetailViewController gives it (setDetailInfo); its rows read these.
    var detailName: String = ""
    var developerName: String? = null
    var isFeatured = false
    var isOffice = false
    var detailAddress: String = ""
    var propertyName: String? = null
    var floorPlans: List<Any?>? = null
    var newPropertyId: String = ""
    var shareMsgs: ShareMsgs2? = null
    var estateCode: String? = null
    /**
     * The loading overlay that setDetailInfo hands over.
     */
    private var loading: FrameLayout? = null
    /**
     * Set through updateItem's extra; PriceListNHolder shows it above the price lists.
     */
    private var maxDiscountDesc: String? = null
    /**
     * The last value passed to setHeaderVisible; a repeated call with the same value does nothing.
     */
    private var headerVisible = false

    /**
     * The screen's default payment scheme and bonuses (paymentMap, keyed as selectedBonuses is) become
     * this adapter's selection, so the payment options, the price updates and the room types start from them.
     */
    fun setDetailInfo(name: String, developer: String, isFeatured: Boolean, isOffice: Boolean, address: String, shortName: String,
                      floorPlans: List<Any?>?, id: String, shareMsgs: ShareMsgs2?, estateCode: String?,
                      paymentMap: MutableMap<String, String>, loading: FrameLayout?) {
        this.detailName = name
        this.developerName = developer
        this.isFeatured = isFeatured
        this.isOffice = isOffice
        this.detailAddress = address
        this.propertyName = shortName
        this.floorPlans = floorPlans
        this.newPropertyId = id
        this.shareMsgs = shareMsgs
        this.estateCode = estateCode
        // The map is adopted by reference, so later choices on this page also change the caller's
        // map.
        this.selectedBonuses = paymentMap
        this.loading = loading
        // Rebinds the intro row, if there is one, so bindDetail picks up the new name, developer
        // and address.
        findItemPosition(TAG.Intro.ordinal).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    /** Replaces one row's payload (a refreshed price list or room types); extra is the new maximum discount text. */
    fun updateItem(position: Int, item: Any?, extra: String? = null) {
        // Out-of-range positions, including the -1 from findItemPosition, are ignored. The view
        // type is kept and only the payload is replaced; a null extra leaves the old maximum
        // discount text in place.
        if (position < 0 || position >= items.size) return
        items[position] = Pair(items[position].first, item)
        extra?.let { maxDiscountDesc = it }
        notifyItemChanged(position)
    }

    fun setHeaderVisible(visible: Boolean) {
        if (headerVisible == visible) return
        headerVisible = visible
        // Rebinds the header row when the list has one.
        findItemPosition(TAG.HeaderNavigations.ordinal).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    /** The screen's slider pictures as the picture slider shows them: videos first, then pictures and floor plans. */
    private fun picturesOf(pictures: SliderPictures): Pair<List<PicInfo>, Map<String, Int>> {
        // Flattens groups, then categories, then their pictures, treating any missing list as
        // empty.
        val pics = pictures.sliderPictureCatGroups.orEmpty().flatMap { it.sliderPictureCats.orEmpty() }.flatMap { it.pics.orEmpty() }
        // A picture with a non-empty video id becomes a video entry that uses its thumbnail url.
        // Otherwise it needs a main url and becomes a floor plan or a picture; without one it is
        // dropped. The stable sort puts videos first and keeps the order within each kind.
        val infos = pics.mapNotNull { pic ->
            val youtubeId = pic.youtubeVideo?.youtubeId
            if (!youtubeId.isNullOrEmpty()) PicInfo(pic.thumbnail?.url ?: "", pic.main?.desc, PICTYPE.YOUTUBE, youtubeId)
            else pic.main?.url?.let { PicInfo(it, pic.main.desc, if (pic.isFloorPlan == true) PICTYPE.FLOORPLAN else PICTYPE.PIC) }
        }.sortedBy { it.type != PICTYPE.YOUTUBE }
        val youtubeCount = infos.count { it.type == PICTYPE.YOUTUBE }
        // Example: 2 videos and 5 pictures give a video count of 2, a real count of 7 and a
        // picture count of 5.
        return Pair(infos, mapOf("detailYoutubeCount" to youtubeCount, "detailRealPicCount" to infos.size, "detailPicCount" to infos.size - youtubeCount))
    }

    /**
     * The payment schemes (one chosen, each with its own bonuses), the bonus list and the groups of
     * bonuses that exclude each other. A choice sends the selection for new prices (updatePaymentSelection).
     */
    inner class PaymentOptionHolder(val view: View) : BaseHolder<EstateDetail>(view) {
        /**
         * Receives a header and a RadioGroup with one row per scheme.
         */
        private val schemeContainer: LinearLayout = view.findViewById(R.id.ll_payment_scheme_list)
        private val bonusContainer: LinearLayout = view.findViewById(R.id.ll_payment_bonus_list)
        /** The bonuses of each scheme, by the scheme's radio button id. */
        val bonusIdsByScheme = mutableMapOf<Int, List<DetailBonus>>()
        var selectedRadioId = 0
        /**
         * The button id of the group choice restored last in bind; when several groups have a
         * restored choice, the later one overwrites the earlier.
         */
        var selectedGroupId = 0

        /**
         * Rebuilds everything on each bind from the EstateDetail and the adapter's
         * selectedBonuses: a header and the scheme radio group, then a header, the plain bonuses
         * and one radio group per exclusion.
         */
        override fun bind(item: EstateDetail) {
            val context = view.context
            schemeContainer.removeAllViews()
            bonusContainer.removeAllViews()
            // Generated ids change on every bind, so the old map is cleared before new ids are
            // recorded.
            bonusIdsByScheme.clear()
            val schemes = item.schemeLists.items.orEmpty()
            if (schemes.isNotEmpty()) {
                schemeContainer.addView(headerText(context, item.detailHeaderPaymentScheme))
                val group = RadioGroup(context)
                val bonusLists = mutableListOf<Pair<Int, LinearLayout>>()
                val checkBoxes = mutableMapOf<String, CheckBox>()
                for (scheme in schemes) {
                    val row = LayoutInflater.from(context).inflate(R.layout.new_properties_detail_payment_scheme_row, group, false)
                    val button: RadioButton = row.findViewWithTag("rg_button")
                    button.id = View.generateViewId()
                    // Name and description joined by two spaces, leaving out empty parts.
                    row.findViewById<TextView>(R.id.tv_scheme_name).text = listOf(scheme.name, scheme.detailDesc).filter { it.isNotEmpty() }.joinToString("  ")
                    val bonusList: LinearLayout = row.findViewById(R.id.ll_scheme_bonus_list)
                    for (bonus in scheme.detailBonus.orEmpty()) {
                        val bonusRow = bonusRow(context, bonus.name, bonus.detailDesc, bonus.detailLimitation)
                        val checkBox: CheckBox = bonusRow.findViewById(R.id.cb_paymentBonus)
                        // Restored only on an exact match with the stored value, unlike the
                        // substring test in PaymentSchemeHolder.
                        checkBox.isChecked = selectedBonuses["paymentSchemesBonus" + bonus.id] == bonus.id
                        checkBoxes[bonus.id] = checkBox
                        // The listener gets the adapter, this holder, the checkbox and the bonus.
                        bonusRow.setOnClickListener(PaymentSchemeCheckListener(this@NewPropertiesDetailAdapter, this, checkBox, bonus))
                        bonusList.addView(bonusRow)
                    }
                    // Recorded under the radio button's generated id.
                    bonusIdsByScheme[button.id] = scheme.detailBonus.orEmpty()
                    bonusLists.add(Pair(button.id, bonusList))
                    group.addView(row)
                    // Only the chosen scheme's bonus list is visible. With no stored scheme, none
                    // is checked and every bonus list is hidden.
                    val chosen = selectedBonuses["paymentSchemes"] == scheme.id
                    if (chosen) group.check(button.id)
                    bonusList.visibility = booleanToVisibleOrGone(chosen)
                    // The row and the button each get their own listener with the same arguments,
                    // so a tap on either selects the scheme.
                    row.setOnClickListener(PaymentSchemeClickListener(this@NewPropertiesDetailAdapter, this, group, button, scheme, bonusLists, checkBoxes))
                    button.setOnClickListener(PaymentSchemeClickListener(this@NewPropertiesDetailAdapter, this, group, button, scheme, bonusLists, checkBoxes))
                }
                schemeContainer.addView(group)
            }
            val bonuses = item.bonusLists?.items.orEmpty()
            val exclusions = item.bonusExclusions.orEmpty()
            // The bonus header appears when there are plain bonuses or exclusion groups.
            if (bonuses.isNotEmpty() || exclusions.isNotEmpty()) {
                bonusContainer.addView(headerText(context, item.detailHeaderPaymentBonus))
            }
            for (bonus in bonuses) {
                val row = bonusRow(context, bonus.name, bonus.detailDesc, bonus.detailLimitation)
                val checkBox: CheckBox = row.findViewById(R.id.cb_paymentBonus)
                checkBox.isChecked = selectedBonuses["paymentBonus" + bonus.id] == bonus.id
                row.setOnClickListener(PaymentBonusCheckListener(this@NewPropertiesDetailAdapter, this, checkBox, bonus))
                bonusContainer.addView(row)
            }
            for (exclusion in exclusions) {
                val groupView = LayoutInflater.from(context).inflate(R.layout.new_properties_detail_payment_bonus_group, bonusContainer, false)
                val radioGroup: RadioGroup = groupView.findViewById(R.id.rg_payment_bonus_group)
                groupView.findViewById<TextView>(R.id.tv_group_title).text = exclusion.detailName
                for ((index, bonus) in exclusion.bonus.orEmpty().withIndex()) {
                    val rowView = LayoutInflater.from(context).inflate(R.layout.new_properties_detail_payment_bonus_group_row, radioGroup, false)
                    val button: RadioButton = rowView.findViewWithTag("rg_button")
                    button.id = View.generateViewId()
                    rowView.findViewById<TextView>(R.id.tv_group_name).text = bonus.getName()
                    rowView.findViewById<TextView>(R.id.tv_group_desc).apply { text = bonus.detailDesc; visibility = emptyToGoneVisibility(bonus.detailDesc) }
                    rowView.findViewById<TextView>(R.id.tv_group_limit).apply { text = bonus.getDetailLimitation(); visibility = emptyToGoneVisibility(bonus.getDetailLimitation()) }
                    radioGroup.addView(rowView)
                    // The value stored under "paymentBonusGroupValue"+exclusion id must equal this
                    // bonus's id for the check to be restored.
                    if (selectedBonuses["paymentBonusGroupValue" + exclusion.id] == bonus.id) {
                        radioGroup.check(button.id)
                        selectedGroupId = button.id
                    }
                    // One listener instance serves both the row and its button.
                    val listener = PaymentBonusGroupRadioListener(this@NewPropertiesDetailAdapter, this, button.id, radioGroup, exclusion, bonus, button)
                    rowView.setOnClickListener(listener)
                    button.setOnClickListener(listener)
                }
                bonusContainer.addView(groupView)
            }
        }

        /**
         * A 16 sp black header that is gone when the text is null or empty.
         */
        private fun headerText(context: Context, text: String?): TextView = TextView(context).apply {
            this.text = text
            visibility = emptyToGoneVisibility(text ?: "")
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(context.getColor(R.color.color_black))
        }

        /**
         * Inflates a bonus row without a parent; the description and limitation lines are hidden
         * when null or empty.
         */
        private fun bonusRow(context: Context, name: String?, desc: String?, limitation: String?): View {
            val row = LayoutInflater.from(context).inflate(R.layout.new_properties_detail_payment_bonus_row, null, false)
            row.findViewById<TextView>(R.id.tv_bonus_name).text = name
            row.findViewById<TextView>(R.id.tv_bonus_desc).apply { text = desc; visibility = emptyToGoneVisibility(desc ?: "") }
            row.findViewById<TextView>(R.id.tv_bonus_limit).apply { text = limitation; visibility = emptyToGoneVisibility(limitation ?: "") }
            return row
        }
    }

    /** The price lists with their price ranges (after the chosen discounts) and the cheapest and dearest units. */
    inner class PriceListNHolder(view: View) : BaseHolder<PriceListMaxMinUnit>(view) {
        val rootView = view
        private val discountText: TextView = view.findViewById(R.id.tv_total_sell)
        private val priceListContainer: LinearLayout = view.findViewById(R.id.ll_price_list)

        /**
         * Shows the maximum discount text, then the cheapest and dearest units that exist, then
         * one row per price list.
         */
        override fun bind(item: PriceListMaxMinUnit) {
            val context = rootView.context
            discountText.text = maxDiscountDesc
            discountText.visibility = emptyToGoneVisibility(maxDiscountDesc ?: "")
            priceListContainer.removeAllViews()
            // listOfNotNull keeps the minimum before the maximum and drops whichever is missing.
            for (unit in listOfNotNull(item.detail_min_price_unit, item.detail_max_price_unit)) {
                priceListContainer.addView(priceRow(context, unit.detail_title, unit.detail_desc, unit.detail_saleable_area, unit.detail_price, unit.detail_discount_price, null))
            }
            for (priceList in item.priceLists?.items.orEmpty()) {
                // A price list's detailDate is used unless it is empty, with date as the fallback.
                // Only price lists carry a PDF path; the unit rows pass null.
                priceListContainer.addView(priceRow(context, priceList.detailDate.ifEmpty { priceList.date }, priceList.priceListNoWithTotalUnit, null,
                    priceList.priceRange, priceList.priceRangeDiscount, priceList.downloadPath))
            }
        }

        /**
         * Fills the shared price-row layout. The description, size and discount lines are hidden
         * when empty.
         */
        private fun priceRow(context: Context, title: String?, desc: String?, size: String?, price: String?, discountPrice: String?, pdf: String?): View {
            val row = LayoutInflater.from(context).inflate(R.layout.new_properties_detail_price_list_row, priceListContainer, false)
            row.findViewById<TextView>(R.id.tv_date).text = title
            row.findViewById<TextView>(R.id.tv_pdf_file_download).apply { text = desc; visibility = emptyToGoneVisibility(desc ?: "") }
            row.findViewById<TextView>(R.id.tv_size_range).apply {
                text = size?.let { context.getString(R.string.new_properties_detail_size, it) }
                visibility = emptyToGoneVisibility(size ?: "")
            }
            row.findViewById<TextView>(R.id.tv_price_range).text = context.getString(R.string.new_properties_detail_price, price)
            row.findViewById<TextView>(R.id.tv_discount_range).apply {
                text = context.getString(R.string.new_properties_detail_discount_price, discountPrice)
                visibility = emptyToGoneVisibility(discountPrice ?: "")
            }
            // Only a non-empty PDF path makes the row clickable, and a tap opens it through
            // createPdfAction.
            if (!pdf.isNullOrEmpty()) row.setOnClickListener { createPdfAction(pdf).invoke() }
            return row
        }
    }

    /**
     * The room types of the price list (after the chosen discounts): a room type opens its detail, "all"
     * opens the full list. A payment choice made there comes back to this page.
     */
    inner class RoomTypeViewHolder(view: View) : BaseHolder<LayoutListing>(view), RoomTypeDetailViewControllerDelegate,
        RoomTypeFullListViewControllerDelegate {
        val rootView = view
        private val titleText: TextView = view.findViewById(R.id.tv_room_type_title)
        private val roomList: LinearLayout = view.findViewById(R.id.ll_room_type_list)
        private val allText: TextView = view.findViewById(R.id.tv_room_type_all)

        /**
         * Shows the header text or the listing name, up to maxItemShown rooms, and an "all" link
         * when the listing has rooms.
         */
        override fun bind(item: LayoutListing) {
            val context = rootView.context
            titleText.text = item.detail_header_deal_data_sort_by_roomtype ?: item.name
            roomList.removeAllViews()
            // 1 when the page has a discount-options row, 0 otherwise; passed to each room's
            // listener.
            val showPaymentSchemeBonusBtn = if (findItemPosition(TAG.DiscountOptions.ordinal) >= 0) 1 else 0
            // A maxItemShown of 0 or less shows every room. For example, 3 with 8 rooms shows 3.
            val shown = if (item.maxItemShown > 0) item.items.take(item.maxItemShown) else item.items
            for (room in shown) {
                val row = LayoutInflater.from(context).inflate(R.layout.new_properties_detail_room_type_row, roomList, false)
                row.findViewById<TextView>(R.id.tv_room_name).text = listOf(room.roomName, room.layoutName).filter { it.isNotEmpty() }.joinToString(" ")
                row.findViewById<TextView>(R.id.tv_room_area).text = room.area
                row.findViewById<TextView>(R.id.tv_room_price).text = room.priceRange
                // Status, for-sale and sold texts joined by two spaces, skipping empty ones.
                row.findViewById<TextView>(R.id.tv_room_status).text = listOf(room.statusDesc, room.forSaleNo, room.soldNo).filter { it.isNotEmpty() }.joinToString("  ")
                // RoomTypeClickListener also gets this holder, which implements the delegates that
                // report a payment choice back to this page.
                row.setOnClickListener(RoomTypeClickListener(this@NewPropertiesDetailAdapter, room, item.newPropId, showPaymentSchemeBonusBtn, this))
                roomList.addView(row)
            }
            allText.visibility = booleanToVisibleOrGone(item.items.isNotEmpty())
            // The "all" link goes through ShowInquiryClickListener with the listing, the adapter
            // and this holder.
            allText.setOnClickListener(ShowInquiryClickListener(item, this@NewPropertiesDetailAdapter, this))
        }

        /**
         * Both delegate callbacks end in applySelection with the same six values.
         */
        override fun didSelectedPaymentMethonNDiscount(paymentBonusSelectedMap: Map<String, String>, priceLists: PriceLists?, detail_min_price_unit: DetailPriceUnit?,
                                                       detail_max_price_unit: DetailPriceUnit?, layoutListing: LayoutListing?, detail_max_discount_desc: String?) {
            applySelection(paymentBonusSelectedMap, priceLists, detail_min_price_unit, detail_max_price_unit, layoutListing, detail_max_discount_desc)
        }

        override fun didSelectedPaymentMethonNDiscountFromFullList(paymentBonusSelectedMap: Map<String, String>, priceLists: PriceLists?, detail_min_price_unit: DetailPriceUnit?,
                                                                   detail_max_price_unit: DetailPriceUnit?, layoutListing: LayoutListing?, detail_max_discount_desc: String?,
                                                                   roomTypeCode: String?, block: String?) {
            applySelection(paymentBonusSelectedMap, priceLists, detail_min_price_unit, detail_max_price_unit, layoutListing, detail_max_discount_desc)
        }

        /** The payment choice made on a room-type page becomes this page's: its options, prices and room types. */
        private fun applySelection(selected: Map<String, String>, priceLists: PriceLists?, min: DetailPriceUnit?, max: DetailPriceUnit?,
                                   layoutListing: LayoutListing?, discountDesc: String?) {
            // Copied first, because selected could be the very map that is cleared next.
            val chosen = selected.toMap()
            // Clears and refills the same map object, so anything that shares it, such as the map
            // setDetailInfo adopted, sees the new choice.
            selectedBonuses.clear()
            selectedBonuses.putAll(chosen)
            // Each refresh lands only if its row exists, since updateItem ignores -1. The discount
            // text travels as extra, so the price-list row shows it.
            priceLists?.let { updateItem(findItemPosition(TAG.PriceListN.ordinal), PriceListMaxMinUnit(it, min, max), discountDesc) }
            layoutListing?.let { updateItem(findItemPosition(TAG.LayoutListing.ordinal), it) }
            // The options row is rebound so its ticks and radio choices match the new selection.
            findItemPosition(TAG.DiscountOptions.ordinal).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
        }
    }
}
