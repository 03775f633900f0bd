package com.torsavio.hse28_2.estate.adapter

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.model.Estate.Detail.Agency
import com.torsavio.hse28_2.estate.model.Estate.Detail.CompareItem
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailMap
import com.torsavio.hse28_2.estate.model.Estate.Detail.NewsListing
import com.torsavio.hse28_2.estate.model.Estate.Detail.RoomsListing
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.estate.model.Estate.Detail.detailDistricPopular.DetailDistrictPopular
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.Property.PropertyListItem
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import app.card.InnovationMobileCardSlider
import app.chart2.DetailChart
import sliderpictures.SliderPictures
import app.search.HeaderNavigationsItem
import chart.Chart
import nearby.DetailNearbyMapMenu
import prefs.AppPreferences
import hk.com.squarefoot.app.R
import java.net.URLDecoder

/**
 * Each row of this adapter is held in itemPairs as a (view-type tag, payload) pair, and the
 * payload type has to match what the row's view holder binds.
 */
class EstateDetailAdapter(val estateDetailVC: EstateDetailViewController) : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {
    abstract class BaseViewHolder<T>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
    }

    private fun dialPhoneAction(phone: String) : () -> Unit {
        val callPhoneAction = {
            val intent = Intent("android.intent.action.DIAL", Uri.parse("tel:$phone"))
            estateDetailVC.startActivity(intent)
        }
        return callPhoneAction
    }

    private fun callPhone(phone: String, permission: String, orDenied: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call. The permission and denial texts are not consulted on this path.
        dialPhoneAction(phone)?.invoke()
    }

    // Anything after "&body=" in the message is decoded into the SMS body.
    private fun sendSms(phone: String, action: Uri) {
        // For example, "123&body=Hi%20there" gives params[1] = "Hi%20there", which is decoded to
        // "Hi there". Anything after a second "&body=" is not part of the body.
        val params = phone.split("&body=")
        // The target comes from the action Uri, not from phone. Phone is only read for the
        // optional body.
        val intent = Intent(Intent.ACTION_SENDTO, action)
        if (params.size > 1) {
            intent.putExtra("sms_body", URLDecoder.decode(params[1], "UTF-8"))
        }
        // requireActivity() throws if the fragment is not attached when this runs.
        estateDetailVC.requireActivity().startActivity(intent)
    }

    protected inner class LinearLayoutViewHolder(itemView: View) :
        BaseViewHolder<LinearLayout>(itemView) {

        fun bindLayout(item: LinearLayout) {

        }
    }

    protected inner class SectionTitleViewHolder(view: View) : BaseViewHolder<String>(view) {
        private val rootView = view
        var titleText: TextView = rootView.findViewById(R.id.section_title)
        var bottomLine: View = rootView.findViewById(R.id.v_bottom_line_two)

        fun bind(item: String) {
            titleText.text = item
            // Holders are recycled, so the line is set visible again on every bind rather than
            // relying on its previous state.
            bottomLine.visibility = View.VISIBLE
        }
    }

    protected inner class EmptyViewHolder(view: View) : BaseViewHolder<Any>(view) {
        private val rootView = view

        fun bind(item: Any) {}
    }

    protected var selectedPosition: Int = 0
    protected var state: State? = null
    private var catId: String? = null
    protected var addressText: String? = null
    protected var carouselImage: ImageView? = null
    protected var priceValues = mutableMapOf<String, Double>()
    var delegate: EstateDetailAdapterDelegate? = null
    protected var hasChart = true
    protected  var priceChart: CombinedChart? = null
    /**
     * This is true only when the stored language is English. A missing preference falls back to
     * Unknow, which makes it false.
     */
    protected var isReady = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang
    override fun getItemCount(): Int = itemPairs.count()
    private var isLoading = false
    private var isLoading2 = false
    var pageIndex = 0
    var pageIndex2 = 0
    protected var lastUpdateTime: Long = 0
    private var keyword: String? = null
    private var districtName: String? = null
    private var addressText2: String? = null
    protected var popupWindow: PopupWindow? = null
    var onRefresh: (() -> Unit)? = null
    private var detail: Detail? = null
    protected var detailViews = mutableListOf<View>()
    var isEmpty = true
    private var compareDetail: Detail? = null
    /**
     * The model is created on first use, because requireContext() throws before the fragment is
     * attached. This adapter becomes its delegate.
     */
    private val lazyNavigation = lazy { AppNavigationDataModel(estateDetailVC.requireContext()).apply { delegate = this@EstateDetailAdapter } }
    private val navigationModel by lazyNavigation
    private var columnCount = 0
    protected var carousel: CarouselView? = null
    protected var carouselContainer: FrameLayout? = null
    private var commercial = false
    /**
     * This is a read-only map, so changing a flag means assigning a whole new map.
     */
    protected var chartValues = mapOf(
        "DESC" to false,
        "BUY" to false,
        "RENT" to false,
        "DEAL" to false,
        "AGENCY" to false,
        "CHART" to false,
        "FLOORPLAN" to false,
    )
    protected var isExpanded = true
    private var currentCatId: String? = null
    protected var isExpanded2 = true
    protected var isMapVisible = true
    protected var detailExpanded = false

    /**
     * The tag picks the view holder, and the payload is cast in onBindViewHolder to the type that
     * holder expects.
     */
    protected var itemPairs = mutableListOf<Pair<Int, Any?>>()

    val hasDetail: Boolean get() = isLoading

    fun dismissPopupAndChart() {
        popupWindow?.dismiss()
        priceChart?.j(null)
    }

    // Position of the first row carrying the given tag, or -1.
    fun indexOfTag(value: Int): Int =
        itemPairs.indexOfFirst {
            value  == it.first
        }

    /**
     * A payload of the wrong type throws ClassCastException here, and an unlisted holder class
     * throws IllegalArgumentException. Generic element types inside lists, maps and pairs are not
     * checked by these casts.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = itemPairs[position].second
        when (holder) {
            is EmptyViewHolder -> holder.bind(item as String)
            is HeaderNavigationViewHolder -> holder.bind(item as List<HeaderNavigationsItem>)
            is MediaSliderViewHolder -> holder.bind(item as Pair<MutableList<PicInfo>, MutableMap<String, Int>>)
            is SliderPicturesViewHolder -> holder.bind(item as SliderPictures)
            is DetailInfoViewHolder -> holder.bind(item as Detail)
            is InfoTablePairViewHolder -> holder.bind(item as DetailInfoTablePairItem)
            is KeyValueViewHolder -> holder.bind(item as MutableMap<String, String>)
            is PropertyListViewHolder -> holder.bind(item as Pair<String, List<PropertyListItem>>)
            is TransactionViewHolder -> holder.bind(item as Detail)
            is DetailChartViewHolder -> holder.bind(item as DetailChart)
            is AgencyViewHolder -> holder.bind(item as List<Agency>)
            is FloorPlanViewHolder -> holder.bind(item as FloorPlan)
            is NewsViewHolder -> holder.bind(item as NewsListing)
            is SectionTitleViewHolder -> holder.bind(item as String)
            is CaptionViewHolder -> holder.bind(item as String)
            is LinearLayoutViewHolder -> holder.bindLayout(item as LinearLayout)
            is DistrictPopularViewHolder -> holder.bind(item as DetailDistrictPopular)
            is CardSliderViewHolder -> holder.bind(item as MutableMap<Int, InnovationMobileCardSlider?>)
            is TextRowViewHolder -> holder.bind(item as String)
            is MapViewHolder -> holder.bind(item as DetailMap)
            is ImageSliderViewHolder -> holder.bind(item as Detail)
            is NearbyMapMenuViewHolder -> holder.bind(item as DetailNearbyMapMenu)
            is BuyRentViewHolder -> holder.bind(item as Pair<Property_Key.BuyRent, Detail>)
            is ChartViewHolder -> holder.bind(item as Chart)
            is RoomsViewHolder -> holder.bind(item as RoomsListing)
            is CompareViewHolder -> holder.bind(item as List<CompareItem>)
            is DetailSummaryViewHolder -> holder.bind(item as Detail)
            else -> throw IllegalArgumentException()
        }
    }

    val logTag = "EstateDetailAdapter"

    companion object {
        // Briefly highlights every detail view, then turns it back to white.
        fun flashDetailViews(adapter: EstateDetailAdapter) {
            // Each view gets two posted callbacks: yellow at 300 ms and white at 800 ms, so the
            // highlight shows for about 500 ms. The callbacks hold the views until they run, and
            // they run even if the view has since been recycled.
            for (i in adapter.detailViews) {
                Handler(Looper.getMainLooper()).postDelayed({
                    i.setBackgroundColor(
                        ContextCompat.getColor(
                            i.context,
                            hk.com.squarefoot.app.R.color.color_superSuperLightYellow
                        )
                    )
                }, 300)
                Handler(Looper.getMainLooper()).postDelayed({
                    i.setBackgroundColor(
                        ContextCompat.getColor(
                            i.context,
                            hk.com.squarefoot.app.R.color.color_white
                        )
                    )
                }, 800)
            }
        }

        private fun setHighlightBackground(view: View) {
            view.setBackgroundColor(ContextCompat.getColor(view.context, hk.com.squarefoot.app.R.color.color_superSuperLightYellow))
        }

        private fun setPlainBackground(view: View) {
            view.setBackgroundColor(ContextCompat.getColor(view.context, hk.com.squarefoot.app.R.color.color_white))
        }
    }

    val isGalleryShown: Boolean
        get() = galleryShown

    private var selectedIndex: Int? = null
    private var galleryShown = false
}
