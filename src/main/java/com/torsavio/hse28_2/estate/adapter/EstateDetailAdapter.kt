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
import app.search.HeaderNavigationsItem
import chart.Chart
import prefs.AppPreferences
import hk.com.squarefoot.app.R
import java.net.URLDecoder
import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import app.binding.DetailCardsSliderBinding
import app.binding.DetailChartBinding
import app.binding.DetailNearbyItemBinding
import app.binding.EstateCompareTableBinding
import app.binding.EstateDetailIntroBinding
import app.binding.EstateStatsSectionBinding
import app.binding.FloorplanCardsSliderBinding
import app.binding.OtherUnitsDetailBinding
import app.search.AppNavigation
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Picture.InfiniteViewFragment
import com.torsavio.hse28_2.basic.model.checkOnly
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.AgentsDetail
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import java.util.Calendar
import android.content.DialogInterface
import android.view.Gravity
import androidx.core.widget.NestedScrollView
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setCommandText
import com.mikepenz.iconics.view.IconicsTextView
import app.card.Card
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.widget.RadioButton
import app.binding.PropertySliderCardBinding
import app.card.ListModal
import app.card.ButtonInfo
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.model.buildSubtitleSpannableDefaults
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPixel
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.measureView
import com.torsavio.hse28_2.basic.model.pxToDpFloat
import com.torsavio.hse28_2.basic.model.reportError
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.substringBetween
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import androidx.viewbinding.ViewBinding
import chart2.ChartItem
import com.bumptech.glide.load.DecodeFormat
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.controller.Chart.CusMarkerView
import com.torsavio.hse28_2.basic.model.getColorResId
import com.torsavio.hse28_2.basic.model.roundedGradientDrawable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType
import android.content.res.Resources
import android.widget.RadioGroup
import androidx.core.view.isVisible
import chart2.ChartData
import chart2.Value
import chart2.PinPoint
import chart2.PairData
import com.torsavio.hse28_2.basic.model.dpToPixelSize
import com.torsavio.hse28_2.basic.model.spToPixelSize
import com.torsavio.hse28_2.basic.model.styleRadioButtons
import com.torsavio.hse28_2.basic.model.boldCheckedRadio
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.createToggleSelector
import com.torsavio.hse28_2.basic.model.scrollToStart
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import com.torsavio.hse28_2.estate.model.Estate.Detail.Item
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Btn
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion
import com.torsavio.hse28_2.estate.model.EstateTransDataModelDelegate
import kotlin.jvm.internal.Ref
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.estate.model.EstateTransDataModel
import com.torsavio.hse28_2.basic.model.createPressedStateDrawable
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.RoomsDetail
import android.widget.AdapterView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.estate.controller.LatestTransactionsFragment
import org.koin.java.KoinJavaComponent.inject
import android.widget.ArrayAdapter
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.basic.model.createCornerStrokeDrawable
import androidx.annotation.Dimension
import charts.ColoredXAxisRenderer
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.dpToPixels
import com.torsavio.hse28_2.basic.model.roundToTwoDecimals
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.doubleToIntegerOrNull
import com.torsavio.hse28_2.basic.model.setSelectableBackground
import com.torsavio.hse28_2.basic.model.createTextView
import app.chart2.ChartValues
import app.extensions.ViewPaddingUtils
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.CategoryItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import android.app.Activity
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail.FilteredData
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.DetailNearbyItemRowBinding
import com.torsavio.hse28_2.basic.controller.Map.ItemTypeInfo
import com.torsavio.hse28_2.basic.controller.Map.MapMenuAdapter
import com.torsavio.hse28_2.basic.controller.Map.RecyclerviewCallbacks
import com.torsavio.hse28_2.basic.model.createBackgroundDrawable
import com.torsavio.hse28_2.basic.model.getCategoryIcons
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.intToDensityPixels
import com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp
import nearby.MenuGroup
import nearby.NearbyMapMenu
import android.widget.ImageButton
import androidx.lifecycle.Lifecycle
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import app.binding.OtherUnitBinding
import androidx.appcompat.widget.AppCompatImageView
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toDrawable
import com.torsavio.hse28_2.basic.model.containsLetters
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import app.picture.SliderPictureCat
import app.picture.SliderPictures
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.torsavio.hse28_2.basic.model.iconDrawableRes
import com.torsavio.hse28_2.basic.model.setRadioButtonIcon
import app.picture.PicDetail2

/**
 * Each row of this adapter is held in itemPairs as a (view-type tag, payload) pair, and the
 * payload type has to match what the row's view holder binds.
 */
// Adapter of the estate detail page; builds one view holder per section type.
/**
 * Adapter for the estate detail list. It also acts as the navigation and picture gallery delegate.
 */
/**
 * RecyclerView adapter for the estate detail screen. It also acts as the navigation and
 * picture-gallery delegate, so screen state lives in the fields below rather than in the view
 * holders.
 */
/**
 * RecyclerView adapter for the estate detail screen. Every section holder extends BaseViewHolder,
 * so one adapter can hold holders of different types.
 */
/**
 * Adapter for the estate detail list. It binds the chart, info-table, empty and popular-tag rows,
 * and it is also the navigation and gallery delegate for links opened from those rows.
 */
/**
 * Adapter for the estate detail screen. It holds the loaded detail, the compare detail and the
 * screen's UI state, and binds the statistics and floorplan sections.
 */
/**
 * Adapter for the estate detail list; each section is drawn by one of the view holders below.
 */
/**
 * Adapter for the estate detail list. It also serves as the navigation and picture gallery
 * delegate, so callbacks from those screens arrive here.
 */
/**
 * Feeds the estate detail screen. It also acts as a navigation and picture gallery delegate for
 * its controller.
 */
class EstateDetailAdapter(val controller: EstateDetailViewController) : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {
    /**
     * T names the item type a holder binds. The adapter works with BaseViewHolder<*> so that one
     * adapter can mix section types.
     */
    /**
     * T names the item type a holder binds, for example List<Agency> for the contact holder.
     */
    /**
     * T is contravariant (in), so a holder declared for a general type can accept a more specific
     * item.
     */
    // RecyclerView.Adapter 要求 ViewHolder 必須是 RecyclerView.ViewHolder 或其子類
    /**
     * T names the model a section binds, for example Detail for DealHistorySection.
     */
    /**
     * Base holder for the detail rows; [bind] receives the row's data.
     */
    // --------------------------------------------------
    // ViewHolders
    // --------------------------------------------------
    /**
     * T only ties a holder to its item type; the base class adds no behaviour.
     */
    // Base class for the adapter's view holders
    /**
     * Each holder binds its own item type. The adapter holds them as BaseViewHolder<*>, so the
     * caller must pass data of the type the holder expects.
     */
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

    internal fun callPhone(phone: String, permission: String, orDenied: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call. The permission and denial texts are not consulted on this path.
        dialPhoneAction(phone)?.invoke()
    }

    // Anything after "&body=" in the message is decoded into the SMS body.
    internal fun sendSms(phone: String, action: Uri) {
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

        fun bind(item: LinearLayout) {
            throw NullPointerException()
        }
    }

    protected inner class SectionTitleViewHolder(view: View) : BaseViewHolder<String>(view) {
        val rootView: View = view

        var titleText: TextView = rootView.findViewById(R.id.section_title)

        var bottomLine: View = rootView.findViewById(R.id.v_bottom_line_two)

        fun bind(item: String) {
            titleText.text = item
            // Holders are recycled, so the line is set visible again on every bind rather than
            // relying on its previous state.
            bottomLine.visibility = View.VISIBLE
        }
    }

    /**
     * Used for separator rows and for unknown view types.
     */
    /**
     * Holder for rows with nothing to show; bind intentionally ignores its argument.
     */
    protected inner class EmptyViewHolder(val view: View) : BaseViewHolder<Any>(view) {
        val rootView: View = view

        fun bind(item: Any) {}
    }

    protected var selectedPosition: Int = 0

    protected var state: State? = null

    var catId: String? = null

    protected var addressText: String? = null

    protected var carouselImage: ImageView? = null

    /**
     * Lateinit: reading before assignment throws UninitializedPropertyAccessException. The same
     * holds for the lateinit fields of DealHistorySection.
     */
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    /**
     * Lateinit, so reading either map before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    var priceValues : Map<String,Double> = emptyMap()

    var delegate: EstateDetailAdapterDelegate? = null

    var hasChart: Boolean = false

    protected  var priceChart: CombinedChart? = null

    /**
     * This is true only when the stored language is English. A missing preference falls back to
     * Unknow, which makes it false.
     */
    var isReady: Boolean = false

    override fun getItemCount(): Int = itemPairs.count()

    var isLoading: Boolean = false

    private var isLoading2 = false

    var pageIndex: Int = 0

    var pageIndex2: Int = 0

    /**
     * Set to the current time whenever a slider card is tapped.
     */
    protected var lastUpdateTime: Long = 0

    private var keyword: String? = null

    private var districtName: String? = null

    private var addressText2: String? = null

    protected var popupWindow: PopupWindow? = null

    var onRefresh: (() -> Unit)? = null

    var detail: Detail? = null

    protected var detailViews = mutableListOf<View>()

    var isEmpty:Boolean = false

    var compareDetail: Detail? = null

    /**
     * The model is created on first use, because requireContext() throws before the fragment is
     * attached. This adapter becomes its delegate.
     */
    private val lazyNavigation = lazy { AppNavigationDataModel(estateDetailVC.requireContext()).apply { delegate = this@EstateDetailAdapter } }

    internal val navigationModel by lazyNavigation

    var columnCount: Int = 0

    protected var carousel: CarouselView? = null

    protected var carouselContainer: FrameLayout? = null

    var commercial: Boolean = false

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    /**
     * This is a read-only map, so changing a flag means assigning a whole new map.
     */
    protected var chartValues = mutableMapOf(
        "DESC" to false,
        "BUY" to false,
        "RENT" to false,
        "DEAL" to false,
        "AGENCY" to false,
        "CHART" to false,
        "FLOORPLAN" to false,
    )

    var isExpanded: Boolean = false

    private var currentCatId: String? = null

    var isExpanded2: Boolean = false

    var isMapVisible: Boolean = false

    var detailExpanded: Boolean = false

    /**
     * The tag picks the view holder, and the payload is cast in onBindViewHolder to the type that
     * holder expects.
     */
    private var itemPairs: MutableList<Pair<Int, Any>> = mutableListOf()

    val hasDetail: Boolean get() = isLoading

    fun dismissPopupAndChart() {
        popupWindow?.dismiss()
        priceChart?.highlightValues(null)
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
            is EmptyViewHolder -> holder.bind(item)
            is NavigationViewHolder -> holder.bindNavigations(item as List<HeaderNavigationsItem>)
            is PictureSliderViewHolder -> holder.bind(item as Pair<List<PicInfo>, Map<String, Int>>)
            is CarouselHolder -> holder.bind(item as SliderPictures)
            is SectionTitleViewHolder -> holder.bind(item as String)
            is WhatsappViewHolder -> {}
            is DetailViewHolder -> holder.bindDetail(item as Detail)
            is PopularViewHolder -> holder.bind(item as DetailDistrictPopular)
            is EstateInfoViewHolder -> holder.bind(item as Detail)
            is DetailInfoViewHolder -> holder.bind(item as Detail)
            is TableInfoViewHolder -> holder.bind(item as DetailInfoTablePairItem)
            is StatsViewHolder -> holder.bind(item as Map<String, String>)
            is CarouselSectionViewHolder -> holder.bind(item as Pair<String, List<PropertyListItem>>)
            is DealHistorySection -> holder.bind(item as Detail)
            is ChartViewHolder -> holder.bind(item as DetailChart)
            is EstateContactActions -> holder.bind(item as List<Agency>)
            is FloorPlanViewHolder -> holder.bindFloorPlan(item as FloorPlan)
            is NewsViewHolder -> holder.bind(item as NewsListing)
            is ContentViewHolder -> holder.bind(item as String)
            is ContentHolder -> holder.bind(item as String)
            is EstateFilterHolder -> holder.bind(item as Map<Int, InnovationMobileCardSlider?>)
            is MapViewHolder -> holder.bind(item as DetailMap)
            is NearbyMenuViewHolder -> holder.bind(item as NearbyMapMenu)
            is BuyRentViewHolder -> holder.bind(item as Pair<Property_Key.BuyRent, Detail>)
            is RoomsViewHolder -> holder.bind(item as RoomsListing)
            is ScrollViewHolder -> holder.bindItems(item as List<CompareItem>)
            else -> throw IllegalArgumentException()
        }
    }

    var logTag = "EstateDetailAdapter"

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

        // Fills layoutUnit from the first entry of unit.units and appends it to itemLayout. When
        // units is empty the view is still appended with its layout defaults and no click handler.
        fun bindRoomUnit(
            unit: RoomsDetail,
            itemLayout: LinearLayout,
            adapter: EstateDetailAdapter,
            layoutUnit: View,
            maxPrice: Int,
            parent: ViewGroup?
        ) {
            val llUnit: LinearLayout = layoutUnit.findViewById(R.id.ll_unit)
            val tvUnitNo: TextView = layoutUnit.findViewById(R.id.tv_unit_no)
            val tvSaleableArea: TextView = layoutUnit.findViewById(R.id.tv_saleable_area)
            val tvPrice: TextView = layoutUnit.findViewById(R.id.tv_price)
            val tvYear: TextView = layoutUnit.findViewById(R.id.tv_year)

            if (unit.units.size > 0) {
                val firstUnit = unit.units[0]

                // Display unit label
                val unitLabel = if (firstUnit.isHouse) {
                    unit.detailUnitStr
                } else {
                    // Check if unit_loc_floor is "0", display as "G", otherwise display the floor number
                    if (firstUnit.unitLocFloor == "0") {
                        "G"
                    } else {
                        firstUnit.unitLocFloor
                    }
                }
                tvUnitNo.text = "${unitLabel}${firstUnit.unitLocRoom}"

                // Display saleable area
                tvSaleableArea.text = unit.units[0].detailAreaForSearchPage

                // Display price and year from unit_deal_data
                if ((firstUnit.unitDealDataSearch.items?.size ?: 0) > 0) {
                    val item = firstUnit.unitDealDataSearch.items?.get(0)
                    tvPrice.text = item?.detailPrice ?: ""
                    tvYear.text = item?.detailDateYear ?: ""
                }

                // Apply background and text colors from unit_deal_data_search.color_desc
                if (firstUnit.unitDealDataSearch.colorDesc != null) {
                    val colorDesc = firstUnit.unitDealDataSearch.colorDesc
                    if (colorDesc != null) {
                        // Use color_desc when available
                        llUnit.background = createPressedStateDrawable(
                            llUnit.context,
                            Color.parseColor("#999999"),     // Dark press color
                            Color.parseColor(colorDesc.backgroundColorCode) // Normal background from color_desc
                        )
                        tvUnitNo.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                        tvSaleableArea.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                        tvPrice.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                        tvYear.setTextColor(Color.parseColor(colorDesc.wordColorCode))
                    }
                } else {
                    // Default colors when color_desc is null
                    llUnit.background = createPressedStateDrawable(
                        llUnit.context,
                        Color.parseColor("#d6d7d7"),     // Dark press color
                        Color.parseColor("#EFEEEE")      // Light normal background
                    )
                }

                // The whole RoomsDetail is passed, not just the first unit, so showUnitRecords
                // sees every unit of this room.
                llUnit.setOnClickListener(UnitRecordsClickListener(adapter, unit))

            }
            itemLayout.addView(layoutUnit)
        }
    }

    val isGalleryShown: Boolean
        get() = galleryShown

    private var selectedIndex: Int? = null

    private var galleryShown: Boolean = false

    inner class WhatsappViewHolder(val view: View) : BaseViewHolder<AgentsDetail>(view) {
        val rootView: View = view

        /**
         * The model is created on first access, not when the holder is created.
         */
        private val actionModel: Lazy<EstateDetailActionDataModel> = kotlin.lazy {

            EstateDetailActionDataModel(itemView.run { context })
        }

        var whatsappIcon: ImageView = view.findViewById(R.id.ll_whatsapp_get_free)

        init {
            whatsappIcon = itemView.findViewById<ImageView>(R.id.ll_whatsapp_get_free)
        }
    }

    /**
     * Holder for the agency header and the contact rows of its agents.
     */
    inner class EstateContactActions(val view: View) : BaseViewHolder<List<Agency>>(view), EstateDetailActionDataModelDelegate {
        /**
         * Lazy so that rootView, declared below, is already set when the model is first built; an
         * eager initializer here would run before rootView is assigned.
         */
        val actionModel: EstateDetailActionDataModel by lazy {
            EstateDetailActionDataModel(rootView.context)
        }

        val rootView = view

        private var agencyContainer: LinearLayout =
            view.findViewById(R.id.ll_property_detail_contact_row)

        private var moreText: TextView = view.findViewById(R.id.tv_detail_more)

        private var expanded = false

        private val inflater: LayoutInflater = LayoutInflater.from(rootView.context)

        private val contactViews: MutableList<View> = ArrayList()

        private var agencyViews: MutableList<View> = mutableListOf()

        // Shows the agent's name card image in a dialog, with an option to open it full screen.
        fun showImageDialog(
            imageUrl: String?,
            adapter: EstateDetailAdapter,
            view: View
        ) {
            val customLayout = LayoutInflater.from(rootView.context)
                .inflate(R.layout.title_content_dialog, null)

            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                600
            )
            val imageView = ImageView(rootView.context)
            imageView.setPaddingRelative(
                20.dpToPx(rootView.context),
                20.dpToPx(rootView.context),
                20.dpToPx(rootView.context),
                20.dpToPx(rootView.context)
            )
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER

            // Falls back to the agent placeholder drawable and shows a loading image while the
            // request is pending.
            Glide.with(customLayout.context)
                .load(imageUrl.getImageUrlWithCookies())
                .apply(RequestOptions().centerCrop())
                .error(R.drawable.agent_male_resize)
                .placeholder(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(imageView)

            val titleText: TextView = customLayout.findViewById(
                R.id.tv_custom_alert_dialog_title
            )
            val contentText: RelativeLayout = customLayout.findViewById(
                R.id.tv_custom_alert_dialog_content
            )

            titleText.text = rootView.context.getString(R.string.property_detail_name_card)
            titleText.typeface = Typeface.DEFAULT_BOLD

            // The image goes into the dialog's content container, under the bold name card title.
            contentText.addView(imageView)

            AlertDialog.Builder(rootView.context)
                .setView(customLayout)
                .setPositiveButton(
                    rootView.context.resources.getString(R.string.common_view_details),
                    { _, _ ->
                        val infinite = InfiniteViewFragment().apply {
                            // The list may hold a null URL, because imageUrl is nullable.
                            images = listOfNotNull(imageUrl)
                        }

                        // Opens the image full screen inside the estate detail container, using
                        // the fragment manager of the anchor view's parent.
                        showFragment(
                            containerId = R.id.estate_detail_fragment_container,
                            fragment = infinite,
                            fragmentManager = adapter.controller.parentFragmentManager,
                            tag = "ImgeSliderVC"
                        )
                    }
                )
                .setNegativeButton(
                    rootView.context.resources.getString(R.string.common_confirm),
                    { _, _ -> }
                )
                .show()
        }

        // The data model is created on first access, and this holder is registered as its delegate
        // at that point.
        val dataModel by lazy {EstateDetailActionDataModel(rootView.context).apply {
            delegate = this@EstateContactActions
        }}

        // The delegate callbacks below do nothing in this holder.
        override fun didGetFloorPlan(floorPlan: FloorPlan?) {
        }

        override fun didSearchChart(detailChart: DetailChart?) {
        }

        override fun didGetAllTransFromUnit(html: String, ) {
        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
        }

        override fun didIncrementCounter() {
        }

        fun bind(item: List<Agency>) {
            val key = "AGENCY"
            val flags = chartValues
            // The AGENCY flag is set before any view is built, so once it is true every later bind
            // returns at once. That early return also skips the "more" link and the setInfoViews
            // call.
            if (flags[key] == true) return

            // Only agencyViews is reset here. contactViews keeps the rows gathered on earlier
            // builds.
            agencyViews.clear()
            flags[key] = true
            if (item.size > 0) {
                // Old header and rows are removed only when there is at least one agency to show.
                agencyContainer.removeAllViews()
                val agency = item[0]

                // Header Section
                val headerView = inflater.inflate(R.layout.detail_title, null)
                val titleTv = headerView.findViewById<TextView>(R.id.section_title)
                val subTitleTv = headerView.findViewById<TextView>(R.id.section_subTitle)
                val logoRl = headerView.findViewById<RelativeLayout>(R.id.rl_company_logo)
                val logoIv = headerView.findViewById<ImageView>(R.id.img_company_logo)
                val bottomLine = headerView.findViewById<View>(R.id.v_bottom_line_two)
                val topTitle = headerView.findViewById<TextView>(R.id.section_top_title)

                setTextOrHide(
                    topTitle,
                    rootView.context.getString(
                        R.string.deal_data_agents,
                        agency.detailCompanyName
                    )
                )
                // The company name goes in the top title through deal_data_agents, so the normal
                // title line is hidden.
                titleTv.visibility = View.GONE
                setTextOrHide(subTitleTv, agency.detailLicense)

                bottomLine.visibility = View.VISIBLE
                // The logo is loaded only for a non-empty thumbnail URL. With no URL, logoRl keeps
                // the visibility set in the layout.
                if (agency.detailCompanyLogo.thumbnail.url.isNotEmpty()) {
                    logoRl.visibility = View.VISIBLE
                    Glide.with(rootView.context)
                        .load(getImageUrlWithCookies(agency.detailCompanyLogo.thumbnail.url))
                        .apply(RequestOptions().centerCrop())
                        .error(R.drawable.image_loading_photo)
                        .placeholder(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(logoIv)
                }
                agencyContainer.addView(headerView)

                // Agents List Section
                val agentCount = item.get(0).agentsDetail?.size ?: 0
                // Lists of two agents or fewer never collapse. Once expanded is true it stays
                // true, because the old value is ORed in. With three agents on a first bind it is
                // false, and rows from the third on start hidden.
                expanded = agentCount <= 2 || expanded

                var index = 0
                item.get(0).agentsDetail?.forEach { agent ->
                    index++
                    if (agent.id != null) {
                        val contactView =
                            inflater.inflate(R.layout.property_detail_contact_row, null)
                        val nameTv =
                            contactView.findViewById<TextView>(R.id.property_detail_contact_displayName)
                        val licenceTv =
                            contactView.findViewById<TextView>(R.id.property_detail_contact_displayEAAPersonalLicence)
                        val infoIv =
                            contactView.findViewById<ImageView>(R.id.img_property_detail_contact_info)
                        val cardIv =
                            contactView.findViewById<ImageView>(R.id.img_property_detail_contact_card)
                        val avatarIv =
                            contactView.findViewById<ImageView>(R.id.property_detail_contact_Avatar)
                        val contactRl =
                            contactView.findViewById<LinearLayout>(R.id.ll_whatsapp_call_sms)
                        val phone1Tv =
                            contactView.findViewById<TextView>(R.id.property_detail_contact_phone_1)
                        val phone2Tv =
                            contactView.findViewById<TextView>(R.id.property_detail_contact_phone_2)
                        val cmdWhatsapp1 = contactView.findViewById<IconicsTextView>(R.id.itv_whatsapp)
                        val cmdWhatsapp2 = contactView.findViewById<IconicsTextView>(R.id.itv_sms)
                        val cmdPhone = contactView.findViewById<IconicsTextView>(R.id.itv_phone)


                        // Agent Info
                        infoIv.visibility = View.GONE
                        cardIv.visibility = View.GONE

                        nameTv.text =
                            agent.agentContactInfo.detailName1 + " " + agent.agentContactInfo.detailName2
                        licenceTv.text = agent.agentContactInfo.detailLicense
                        licenceTv.visibility = emptyToGoneVisibility(
                            agent.agentContactInfo.detailLicense ?: ""
                        )

                        // No avatar load happens when any link in the URL chain is null, so
                        // avatarIv keeps its layout image.
                        agent.agentContactInfo.detailAvatarPic?.thumbnail?.url?.let { url ->
                            Glide.with(rootView.context).load(getImageUrlWithCookies(url)).apply(
                                RequestOptions().centerCrop()
                            ).error(R.drawable.agent_male_resize).placeholder(
                                R.drawable.image_loading_photo
                            ).dontAnimate().into(avatarIv)
                        }

                        // Namecard
                        if (agent.agentContactInfo.contactNamecardPic?.main?.url?.isNotEmpty() == true) {
                            val url = agent.agentContactInfo.contactNamecardPic?.main?.url
                            url?.let {
                                cardIv.visibility = View.VISIBLE
                                cardIv.setOnClickListener { view ->
                                    showImageDialog(it, this@EstateDetailAdapter, view)
                                }
                            }
                        } else {
                            cardIv.visibility = View.INVISIBLE
                        }


                        // Sign Dialog
                        val signText =
                            if (prefs.AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang) {
                                agent.agentContactInfo.contactSignEng
                            } else {
                                agent.agentContactInfo.contactSignChi
                            }

                        // A null or empty sign text leaves the info icon INVISIBLE, so it keeps
                        // its space but cannot be tapped.
                        if (signText != null && signText.length > 0) {
                            infoIv.visibility = View.VISIBLE
                            infoIv.setOnClickListener { view ->
                                showContactSignDialog(this, signText, view)
                            }
                        } else {
                            infoIv.visibility = View.INVISIBLE
                        }


                        contactRl.visibility = View.VISIBLE
                        // Create Lists
                        val whatsappList = ArrayList<Pair<String, String>>()
                        val smsList = ArrayList<Pair<String, String>>()
                        val phoneList = ArrayList<Pair<String, String>>()
                        val wechatList = ArrayList<Pair<String, String>>()

                        // An empty phone leaves phone1Tv with whatever text the layout gives it.
                        if (!agent.agentContactInfo.detailPhone.equals("")) {
                            phone1Tv.text =
                                rootView.context.getString(R.string.new_property_detail_contact_phone,
                                    agent.agentContactInfo.detailPhone
                                )
                        }

                        // phone2Tv is made visible only when a WhatsApp number exists. It is never
                        // hidden here.
                        if (!agent.agentContactInfo.detailWhatsapp.equals("")) {
                            phone2Tv.visibility = View.VISIBLE
                            phone2Tv.text =
                                rootView.context.getString(R.string.new_property_detail_contact_whatsapp,
                                    agent.agentContactInfo.detailWhatsapp
                                )
                        }

                        // Identifiers passed along with each contact action
                        val customData = listOf(
                            "id" to agent.id,
                            "group_id" to agent.groupId,
                            "timestamp" to (this@EstateDetailAdapter.timestamp ?: ""),
                            )

                        // Configure Communication Actions

                        if (agent.detailDefaultIcon == "whatsapp"){
                            // With no WhatsApp number the first button is removed, and the SMS
                            // button is not configured.
                            if (agent.agentContactInfo.detailWhatsapp.isEmpty()) cmdWhatsapp1.visibility =
                                View.GONE else {
                                whatsappList.add(
                                    Pair(
                                        agent.agentContactInfo.detailWhatsapp,
                                        agent.agentContactInfo.shareMsgs.whatsappShareMsgs
                                    )
                                )
                                cmdWhatsapp1.setCommandText(
                                    String.format(
                                        contactView.resources.getString(R.string.contactInfo_action_whatsapp),
                                        ""
                                    ),
                                    cmd = "{cmd_whatsapp}",
                                    textColor = R.color.color_whatsapp_green,
                                    emphasized = true
                                )
                                cmdWhatsapp1.setOnClickListener(createContactClickListener(R.string.contactInfo_action_whatsapp,whatsappList,customData))

                                cmdWhatsapp2.setCommandText(
                                    String.format(
                                        contactView.resources.getString(R.string.contactInfo_action_sms),
                                        ""
                                    ),
                                    cmd = "{cmd_phone_message}",
                                    textColor = R.color.color_acticeNormalBlue,
                                    emphasized = true
                                )
                                cmdWhatsapp2.setOnClickListener(createContactClickListener(R.string.contactInfo_action_sms,smsList,customData))
                            }
                        }else{
                            if (agent.agentContactInfo.detailWechat.isEmpty()) cmdWhatsapp1.visibility =
                                View.GONE else {
                                wechatList.add(
                                    Pair(
                                        agent.agentContactInfo.detailWechat,
                                        agent.agentContactInfo.shareMsgs.shareMsgsEncoded
                                    )
                                )
                                cmdWhatsapp1.setCommandText(
                                    contactView.resources.getString(R.string.contactInfo_action_wechat_id),
                                    cmd = "{cmd_wechat}",
                                    textColor = R.color.color_whatsapp_green,
                                    emphasized = true
                                )
                                cmdWhatsapp1.setOnClickListener(createContactClickListener(R.string.contactInfo_action_wechat,wechatList,customData))
                            }
                        }


                        // With no phone number the call button is greyed out and gets no click
                        // listener.
                        if (agent.agentContactInfo.detailPhone.equals("")) cmdPhone.setCommandText(
                            String.format(
                                contactView.resources.getString(R.string.contactInfo_action_call),
                                ""
                            ),
                            iconColor = R.color.color_LightGray,
                            cmd = "{cmd_phone}",
                            textColor = R.color.color_LightGray,
                            highlighted = false
                        )
                        else {
                            phoneList.add(
                                Pair(
                                    agent.agentContactInfo.detailPhone,
                                    ""
                                )
                            )
                            cmdPhone.setCommandText(
                                String.format(
                                    rootView.resources.getString(R.string.contactInfo_action_call),
                                    ""
                                ), cmd = "{cmd_phone}",
                                textColor = R.color.color_orange_ios
                            )
                            cmdPhone.setOnClickListener(createContactClickListener(R.string.contactInfo_action_call,phoneList,customData))
                        }

                        // Expandable Logic
                        if (index > 2 && !expanded) {
                            contactView.visibility = View.GONE
                            contactViews.add(contactView)
                        }
                        agencyContainer.addView(contactView)
                        agencyViews.add(contactView)
                    }
                }
            }

            // With an empty agency list no rows are added and expanded keeps its previous value.
            // The link therefore follows that value even when there are no rows.
            if (!expanded) {
                moreText.visibility = View.VISIBLE
                moreText.setOnClickListener { view -> expandHiddenRows(this, view) }
            } else {
                moreText.visibility = View.GONE
            }

            detailViews = agencyViews.toMutableList()
            // The animation runs only when hasDetail() is true and at least one agent row was
            // added.
            if (hasDetail && agencyViews.size > 0) {
                startShinyAnimation(agencyViews)
            }
        }

        // Always returns a new ContactActionClickListener, so the result is never null despite the
        // nullable return type.
        fun createContactClickListener(type:Int, value:List<Pair<String, String>>, agentContactInfo: List<Pair<String, String>>): ThrottledClickListener? {
            return ContactActionClickListener(value,type,this@EstateDetailAdapter,this,agentContactInfo)
        }

        // The sign text is wrapped in a NestedScrollView so that long text scrolls inside the
        // dialog instead of stretching it.
        private fun showContactSignDialog(
            holder: EstateContactActions,
            content: String,
            view: View
        ) {
            val inflater = LayoutInflater.from(holder.rootView.context)
            val dialogView = inflater.inflate(R.layout.title_content_dialog, null)


            val titleTextView = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            val contentLayout =
                dialogView.findViewById<RelativeLayout>(R.id.tv_custom_alert_dialog_content)

            titleTextView.setText(holder.rootView.context.getString(R.string.property_detail_profile))
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD)

            val contentLinearLayout = LinearLayout(holder.rootView.context)
            val contentParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            contentLinearLayout.layoutParams = contentParams
            contentLinearLayout.orientation = LinearLayout.VERTICAL

            val scrollView = NestedScrollView(holder.rootView.context)

            val textView = TextView(holder.rootView.context)
            val textViewParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            textView.layoutParams = textViewParams

            // Sizes are fixed here: 18sp text and 12dp padding on every side, converted with
            // dpToPx.
            textView.textSize = 18f
            textView.text = content
            textView.setPadding(
                dpToPx(12, holder.rootView.context),
                dpToPx(12, holder.rootView.context),
                dpToPx(12, holder.rootView.context),
                dpToPx(12, holder.rootView.context)
            )

            contentLinearLayout.addView(textView)
            scrollView.addView(contentLinearLayout)
            contentLayout.addView(scrollView)

            holder.rootView.context?.let {
                AlertDialog.Builder(it).setView(dialogView)
                    .setNegativeButton(it.getString(R.string.common_close)) { dialog, which ->
                        onDialogClose(dialog, which)
                    }.show()
            }
        }

        private fun onDialogClose(dialog: DialogInterface, which: Int) {
        }

        // Reveals every row stored in contactViews and hides the link. Setting expanded keeps the
        // later "agentCount <= 2 || expanded" check true.
        private fun expandHiddenRows(holder: EstateContactActions, moreText: View) {
            for (view in holder.contactViews) {
                view.setVisibility(View.VISIBLE)
            }
            moreText.setVisibility(View.GONE)

            holder.expanded = true
        }
    }

    private var loading: Boolean = false

    private var maxWidth: Int = 0

    private var lastItem = 0

    private var lastLoadTime = 0L

    private var refreshCallback: (() -> Unit)? = null

    private var loadingView: FrameLayout? = null

    private var activeSlideIndex = 0

    var detailName: String? = null

    var isDistrict = false

    var timestamp: String? = null

    var detailUrl: String? = null

    var detailTitle: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val context = parent.context
        return when (viewType) {
            TAG.Separate.ordinal -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.detail_divide, parent, false)
                EmptyViewHolder(view)
            }

            TAG.HeaderNavigations.ordinal -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.detail_header_navigations, parent, false)
                NavigationViewHolder(view)
            }

            TAG.PictureSlider.ordinal -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.picture_slider, parent, false)
                PictureSliderViewHolder(view)
            }

            TAG.SliderPictureCats.ordinal -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.picture_slider_group, parent, false)
                CarouselHolder(view)

            }

            TAG.Title.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.detail_title, parent, false)
                SectionTitleViewHolder(view)
            }

            TAG.WhatsappToFreePrice.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.detail_whatsapp_get_free, parent, false)
                WhatsappViewHolder(view)
            }

            TAG.DistrictPopular.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.detail_tag, parent, false)
                PopularViewHolder(view)

            }

            TAG.Desc.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.estate_detail_desc, parent, false)
                EstateInfoViewHolder(view)
            }

            TAG.DetailInfos.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.detail_table_info, parent, false)
                TableInfoViewHolder(view)

            }

            TAG.DetailButton.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.detail_button, parent, false)
                StatsViewHolder(view)
            }

            TAG.PropertyBuy.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.detail_image_carousel, parent, false)
                CarouselSectionViewHolder(view)
            }

            // Buy and rent sections share the same layout and holder; only the bound data differs.
            TAG.PropertyRent.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.detail_image_carousel, parent, false)
                CarouselSectionViewHolder(view)
            }

            TAG.DealHistory.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.detail_deal_history, parent, false)
                DealHistorySection(view)
            }

            TAG.Chart.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.detail_chart,
                    parent,
                    false
                )
                ChartViewHolder(view)
            }

            // Chart, ChartRent and ChartReturn all use the same chart layout and holder.
            TAG.ChartRent.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.detail_chart,
                    parent,
                    false
                )
                ChartViewHolder(view)
            }

            TAG.ChartReturn.ordinal -> {

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.detail_chart,
                    parent,
                    false
                )
                ChartViewHolder(view)
            }

            TAG.Agency.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.property_detail_contact,
                    parent,
                    false
                )
                EstateContactActions(view)
            }

            TAG.FloorPlan.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.detail_floorplan,
                    parent,
                    false
                )
                FloorPlanViewHolder(view)
            }

            TAG.News.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.detail_news,
                    parent,
                    false
                )
                NewsViewHolder(view)
            }

            TAG.Reminder.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.detail_content,
                    parent,
                    false
                )
                ContentViewHolder(view)
            }

            TAG.BuyRentSlider.ordinal -> {
                val binding = DetailCardsSliderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                EstateFilterHolder(binding)
            }

            TAG.DealDataDetailForRefereOnly.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.detail_content,
                    parent,
                    false
                )
                ContentHolder(view)
            }

            TAG.Map.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.detail_map,
                    parent,
                    false
                )
                MapViewHolder(view)
            }

            TAG.FloorPlanCardSlider.ordinal -> {
                val binding = FloorplanCardsSliderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                DetailViewHolder(binding)
            }

            TAG.Nearby.ordinal -> {
                val binding = DetailNearbyItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                NearbyMenuViewHolder(binding)

            }

            TAG.EstateStats.ordinal -> {

                val binding = EstateStatsSectionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                BuyRentViewHolder(binding)
            }

            TAG.Chart90Interval.ordinal -> {
                val binding = DetailChartBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                AxisFormatters(binding)
            }

            TAG.RoomLists.ordinal -> {
                val binding = OtherUnitsDetailBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                RoomsViewHolder(binding)
            }

            // Same layout and holder as RoomLists.
            TAG.RentRoomLists.ordinal -> {

                val binding = OtherUnitsDetailBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                RoomsViewHolder(binding)
            }

            TAG.EstateCompare.ordinal -> {
                val binding = EstateCompareTableBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ScrollViewHolder(binding)
            }

            TAG.EstateInro.ordinal -> {
                val binding = EstateDetailIntroBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                DetailInfoViewHolder(binding)
            }

            else -> {

                Log.e(logTag, "Invalid view type")
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.detail_divide, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    /**
     * The first value of each pair is a TAG ordinal and must match a branch in onCreateViewHolder;
     * any other value gets a divider row.
     */
    override fun getItemViewType(position: Int): Int {
        val pair = itemPairs[position]
        return itemPairs[position].first
    }

    fun setImageVisible(isVisible: Boolean) {
        // GONE also removes the image's space from the layout. Nothing happens while carouselImage
        // is null.
        carouselImage?.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Each view gets two main-thread callbacks, at 300 ms and 800 ms. loading is cleared at once,
     * before either callback runs.
     */
    fun startShinyAnimation(shinyInfoViewList: List<View>) {
        shinyInfoViewList.forEach { tableRow ->
            Handler(Looper.getMainLooper()).postDelayed({
                tableRow.isPressed = true

            }, 300)

            Handler(Looper.getMainLooper()).postDelayed({
                tableRow.isPressed = false

            }, 800)
        }
        loading = false
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Clears the skip-once search history flags for residential buy and rent. The error
        // arguments are not used.
        AppPreferences.putBoolean(
            "property_previous_search_history_skip_once${Property_Key.BuyRent.BUY.tag}${Property_Key.MobilePageChannel.RESIDENTIAL.tag}",
            false
        )
        AppPreferences.putBoolean(
            "property_previous_search_history_skip_once${Property_Key.BuyRent.RENT.tag}${Property_Key.MobilePageChannel.RESIDENTIAL.tag}",
            false
        )
    }

    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        // Ignores updates once the controller fragment is detached, since its child fragment
        // manager is then unusable.
        if (controller.isAdded) {

            AppPreferences.putString("appEntry", "estate")
            AppPreferences.putString("appSubEntry", "detail")
            // A navigation back to an estate detail while the detail is not expanded reloads this
            // page instead of pushing a new one.
            if (appNavigation?.targetApplication == AppNavigationDataModel.APPLICATION.estate.tag &&
                appNavigation?.targetSubApplications?.contains("detail") == true && !detailExpanded
            ) {
                // A null or empty targetUrl skips the refresh but still returns, so no navigation
                // happens either.
                if ((appNavigation?.targetUrl?.length ?: 0) > 0) {
                    delegate ?: return
                    delegate!!.refreshDetailUrl(appNavigation?.targetUrl ?: "")
                }
                return
            }
            // Only reset on the navigation path; the refresh path above leaves detailExpanded
            // unchanged.
            detailExpanded = false

            appNavigation?.let {
                it.navigateToPage(
                    containerId = R.id.estate_detail_fragment_container,
                    fragMgr = controller.childFragmentManager
                )
            }
        }
    }

    fun createRefreshCallback(): (() -> Unit)? {
        // Each call to the returned lambda runs refreshDetail on this adapter.
        return {
            detailUrl?.let { delegate?.refreshDetailUrl(it) }
        }
    }

    /**
     * Resets paging, selection and chart state for a fresh page. The adapter keeps newData itself,
     * not a copy, so the caller's later edits show up only after another notify.
     */
    fun replaceData(newData: MutableList<Pair<Int, Any>>) {
        lastItem = 0
        lastLoadTime = 0L
        pageIndex = 0
        isExpanded2 = true
        isMapVisible = true
        selectedIndex = null
        hasChart = true
        // Every section flag starts false. This is the only place shown that sets chartValues, so
        // reading it before the first replaceData throws UninitializedPropertyAccessException.
        chartValues =
            mutableMapOf(
                "DESC" to false,
                "BUY" to false,
                "RENT" to false,
                "AGENCY" to false,
                "DEAL" to false,
                "default_chart" to false,
                "rent_chart" to false,
                "FLOORPLAN" to false,
                "Intro" to false,

                )
        // clear() empties the previous list object, so anyone else holding that list sees it
        // emptied too.
        itemPairs.clear()
        itemPairs = newData
        // Rebinds every row, because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    // First millisecond of the month in the local time zone.
    fun YearMonth.monthStartMillis(): Long {
        val cal = Calendar.getInstance()
        // Clears all fields, including milliseconds, so the result has no leftover time from
        // getInstance().
        cal.clear()
        // month is 1-based here and Calendar months are 0-based, so month 3 is set as 2. Day 1 at
        // 00:00:00 in the default time zone.
        cal.set(year, month - 1, 1, 0, 0, 0)
        return cal.timeInMillis
    }

    /**
     * detailUrl and detailTitle keep their previous values when the new detail lacks them. The
     * other fields are overwritten, with null if detail is null.
     */
    fun bindDetail(detail: Detail?, isDistrict: Boolean, isCommercial: Boolean) {
        this.detail = detail
        detailName = detail?.detailName
        timestamp = detail?.timestamp
        state = detail?.state
        this.isDistrict = isDistrict
        catId = detail?.catId
        if (detail?.detailUrl != null) detailUrl =
            detail.detailUrl!!
        if (detail?.detailName != null) detailTitle =
            detail.detailName!!
        commercial = isCommercial
    }

    override fun didClickFav() {
        controller.onFavClicked()
    }

    override fun isCounted(action: PropertyDetailActionDataModel.ACTION?, counted: Boolean) {
    }

    @JvmName("setExpandedFn") fun setExpanded(isExpanded: Boolean) {
        this.isExpanded = isExpanded
    }

    @JvmName("setDelegateFn") fun setDelegate(delegate: EstateDetailAdapterDelegate?) {
        this.delegate = delegate
    }

    fun setLoadingView(loadingView: FrameLayout) {
        this.loadingView = loadingView
    }

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
    }

    fun setGalleryShown(galleryShown: Boolean) {
        this.galleryShown = galleryShown
    }

    fun setRefreshCallback(refreshCallback: (() -> Unit)?) {
        this.refreshCallback = refreshCallback
    }

    @JvmName("setLoadingFn") fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    private var area: String? = null

    private var rentDetail: Detail? = null

    var isLoaded: Boolean = false

    var isRefreshing: Boolean = false

    private var isScrolling = false

    private var isAnimating = false

    private var numericValues: Map<String, Double> = LinkedHashMap()

    /**
     * Binds a map from plan key (buy, rent or carpark ordinal) to its slider, which may be null.
     */
    /**
     * Holder for the horizontal slider of cards. Each bindCards call rebuilds the whole carousel.
     */
    /**
     * Holds per-card state for the card slider. cardHeights and cardViews are keyed by Int and
     * keep insertion order.
     */
    inner class EstateFilterHolder(val binding: DetailCardsSliderBinding):
        BaseViewHolder<Map<Int, InnovationMobileCardSlider>>(binding.root) {
        /**
         * This field shadows the adapter's own carousel property, so code in this holder never
         * touches the adapter-level one.
         */
        var carousel: CarouselView? = null

        var cards: List<Card>? = null

        private var bound: Boolean = false

        /**
         * Starts on the BUY ordinal of Property_Key.BuyRent.
         */
        private var buyRentIndex: Int = 0

        // Measured card height per plan key
        var cardHeights: MutableMap<Int, Int> = LinkedHashMap()

        var cardViews: MutableMap<Int, InnovationMobileCardSlider> =
            LinkedHashMap()

        internal var propertyViews: Map<Int, InnovationMobileCardSlider?> = emptyMap()

        fun bind(item: Map<Int, InnovationMobileCardSlider?>) {
            // toMap copies the entries, so later changes to the caller's map do not affect
            // propertyViews.
            propertyViews = item.toMap()
            // Once the plans have been built, later binds only restore the checked plan and never
            // rebuild the buttons or cards. An empty map also returns here, but it leaves bound
            // false, so the next non-empty map still builds.
            if (bound || propertyViews.isEmpty()) {
                binding.buyRentGroup.check(buyRentIndex)
                return
            }
            // Two or more plans get a radio group with one button each. A single plan gets a title
            // and has its cards rendered directly.
            if (item.size > 1) {
                binding.titleText.visibility = View.GONE
                binding.buyRentGroup.visibility = View.VISIBLE
                // Old buttons are cleared first so that the group never holds duplicates.
                binding.buyRentGroup.removeAllViews()

                // The same listener instance handles every plan button in the group.
                val listener = RadioCheckedListener(this@EstateDetailAdapter, this)
                binding.buyRentGroup.setOnCheckedChangeListener(listener)
                item.entries.forEach {
                    // Only BUY, RENT and CARPARK keys get a button. Any other key is skipped
                    // without a button.
                    if (it.key == Property_Key.BuyRent.BUY.ordinal) {
                        binding.buyRentGroup.addView(
                            createPlanButton(
                                Property_Key.BuyRent.BUY.ordinal,
                                binding.root.resources.getString(R.string.plan_buy),
                                Property_Key.BuyRent.BUY.ordinal == buyRentIndex,
                                true,
                                binding.root.context
                            )
                        )
                    } else if (it.key == Property_Key.BuyRent.RENT.ordinal) {
                        binding.buyRentGroup.addView(
                            createPlanButton(
                                Property_Key.BuyRent.RENT.ordinal,
                                binding.root.resources.getString(R.string.plan_rent),
                                Property_Key.BuyRent.RENT.ordinal == buyRentIndex,
                                true,
                                binding.root.context
                            )
                        )
                    } else if (it.key == Property_Key.MobilePageChannel.CARPARK.ordinal) {
                        binding.buyRentGroup.addView(
                            createPlanButton(
                                Property_Key.MobilePageChannel.CARPARK.ordinal,
                                binding.root.resources.getString(R.string.estate_detail_property_carpark),
                                Property_Key.MobilePageChannel.CARPARK.ordinal == buyRentIndex,
                                true,
                                binding.root.context
                            )
                        )
                    }
                }

            } else if (propertyViews.size == 1) {
                binding.buyRentGroup.visibility = View.GONE
                // This loop runs exactly once, because the map has a single entry.
                propertyViews.forEach { key, slider ->
                    if (slider != null && slider.isShowMoreBtn) {
                        val moreOnMobileBtn = binding.showMoreText
                        moreOnMobileBtn.let {
                            it.setTextColor(
                                createColorStateListFromResources(
                                    it.context,
                                    R.color.color_Lighthse28green,
                                    R.color.color_hse28green,
                                    android.R.attr.state_pressed
                                )
                            )
                            moreOnMobileBtn.visibility = View.VISIBLE
                            it.setOnClickListener(SearchUrlClickListener(slider, this@EstateDetailAdapter))
                        }
                    } else {
                        binding.showMoreText.visibility = View.GONE
                    }
                    // A key other than the three known plans gets an empty title.
                    binding.titleText.text = when (key) {
                        Property_Key.BuyRent.BUY.ordinal ->
                            binding.titleText.context.resources.getString(R.string.plan_buy)
                        Property_Key.BuyRent.RENT.ordinal ->
                            binding.titleText.context.resources.getString(R.string.plan_rent)
                        Property_Key.MobilePageChannel.CARPARK.ordinal ->
                            binding.titleText.context.resources.getString(R.string.estate_detail_property_carpark)
                        else -> ""
                    }
                    binding.titleText.visibility = View.VISIBLE

                    // Remembering the key lets later binds, which return early, re-check this plan
                    // in the radio group.
                    buyRentIndex = key
                    cards = slider?.cards?.filterNotNull()
                    // Only a positive height is cached. A zero result is dropped, so the next
                    // attempt measures again.
                    if (cardHeights[key] == null) {
                        val measuredHeight = measureCards(cards, binding.root)
                        if (measuredHeight > 0) {
                            cardHeights[key] = measuredHeight
                        }
                    }
                    // When nothing was cached, the cards are measured again, and the result may be
                    // 0.
                    val cardHeight = cardHeights[key] ?: measureCards(cards, binding.root)
                    bindCards(cards, cardHeight)
                }
            }
            // The holder is marked bound after both the multi-plan and single-plan paths.
            bound = true
        }

        // Builds the action that shows the list modal as a bottom sheet
        private fun listModalAction(context: Context, listModal: ListModal?): () -> Unit = {
            try {
                val layout = LinearLayout(context)
                layout.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layout.orientation = LinearLayout.VERTICAL
                val titleView = TextView(context)
                titleView.gravity = Gravity.START
                titleView.setTextColor(ContextCompat.getColor(context, R.color.color_black))
                titleView.setTypeface(null, Typeface.BOLD)
                titleView.textSize = 18f
                titleView.text = listModal?.header ?: ""
                titleView.setPadding(12.dpToPixel(context), 12.dpToPixel(context), 12.dpToPixel(context), 12.dpToPixel(context))
                layout.addView(titleView)
                // The dialog is created before the buttons so that each button's click listener
                // can be given it.
                val dialog = BottomSheetDialog(context)
                listModal?.listBtns?.forEachIndexed { _, button ->
                    val divider = View(context)
                    // The height 3 is in raw pixels, not dp.
                    divider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3)
                    divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_superLightGray))
                    layout.addView(divider)
                    val buttonView = TextView(context)
                    val outValue = TypedValue()
                    // Passing true resolves the attribute reference, so resourceId is the theme's
                    // selectable background.
                    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                    buttonView.setBackgroundResource(outValue.resourceId)
                    buttonView.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }
                    buttonView.gravity = Gravity.CENTER
                    buttonView.setTextColor(ContextCompat.getColor(context, R.color.color_black))
                    buttonView.textSize = 18f
                    buttonView.text = button.showWord
                    buttonView.setPadding(12.dpToPixel(context), 12.dpToPixel(context), 12.dpToPixel(context), 12.dpToPixel(context))
                    buttonView.setOnClickListener(ModalButtonClickListener(button, dialog, this@EstateDetailAdapter))
                    layout.addView(buttonView)
                }
                dialog.setContentView(layout)
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
                getViewController().getSafeContext()?.let { reportError(it, e) }
            }
        }

        /**
         * Inflates a detached card for every non-null card and fills it just as it is rendered,
         * only to measure it. Returns the tallest height, or 0 for a null list, an empty list or
         * all-null cards.
         */
        fun measureCards(cards: List<Card?>?, parent: ViewGroup): Int {
            var maxHeight = 0

            cards?.forEach { card ->
                card ?: return@forEach
                // attachToRoot is false, so measuring never adds a view to parent.
                val currentBinding = PropertySliderCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)

                with(currentBinding) {
                    // Bind title with spannable text or normal text based on content
                    if(card.title?.isNotEmpty() == true && card.subTitle?.isNotEmpty() == true) {
                        // Set title and subtitle in a single text view with different styling
                        tvTitle.setTypeface(null, Typeface.NORMAL)
                        // When both title and subtitle are present, they share one text view and
                        // the separate subtitle view is hidden.
                        tvTitle.text = tvTitle.context.buildSubtitleSpannableDefaults(
                            title = card.title.orEmpty(),
                            subtitle = card.subTitle.orEmpty(),
                            subtitleColor = R.color.color_LightDarkGray
                        )
                        // The negative extra spacing tightens the combined title and subtitle
                        // lines. At density 3 the value is 3 × -5 + 0.5 = -14.5 before the
                        // conversion.
                        tvTitle.setLineSpacing(
                            (tvTitle.context.resources.displayMetrics.density * -5.0f + 0.5f).pxToDpFloat(tvTitle.context),
                            1.0f
                        )
                        // Hide the subtitle view
                        tvTitleSub.visibility = View.GONE
                    } else {
                        // Just bind the title normally
                        tvTitle.setTextOrHide(card.title)
                        tvTitle.setTypeface(null, Typeface.BOLD)
                        tvTitleSub.setTextOrHide(card.subTitle)
                    }
                    tvPrice.setTextOrHide(card.price)
                    tvDesc.setTextOrHide(card.desc)

                    // Custom fields için map oluştur
                    val additionalInformationMap = mutableMapOf<String, String>()

                    card.customFields?.area?.name?.let { name ->
                        additionalInformationMap["area"] = name.substringBetween()
                    }
                    card.customFields?.bed?.name?.let { name ->
                        additionalInformationMap["bed"] = name.substringBetween()
                    }
                    card.customFields?.wc?.name?.let { name ->
                        additionalInformationMap["wc"] = name.substringBetween()
                    }
                    card.customFields?.direction?.name?.let { name ->
                        additionalInformationMap["direction"] = name.substringBetween()
                    }
                    if (additionalInformationMap.isEmpty()) {
                        tvSaleBuildAreaRoom.visibility = View.GONE
                    } else {
                        // i, b and d hold the start offset of each icon token, and the spans below
                        // cover only the token's first character. For example, with no area and
                        // bed "3", the text starts "{faw_bed} 3   ", so i = 0 and b = 14. The bed,
                        // bath and compass tokens are always appended, with "--" when the value is
                        // missing, so all three offsets always point into the string.
                        var i = 0
                        var b = 0
                        var d = 0
                        var txtToSet = ""
                        // Area text is added only for the search_salesArea value, as is, or for
                        // search_buildArea, with the gross prefix. Any other value adds nothing,
                        // but the icon tokens that follow are still added.
                        if (additionalInformationMap["area"]?.isNotEmpty() == true) {
                            txtToSet += if (card.customFields?.area?.value == "search_salesArea") {
                                additionalInformationMap["area"] + "   "
                            } else if (card.customFields?.area?.value == "search_buildArea") {
                                tvSaleBuildAreaRoom.context.resources.getString(R.string.property_list_gross_without) + additionalInformationMap["area"] + "   "
                            } else ""
                        }
                        if (additionalInformationMap["bed"]?.isNotEmpty() == true) {
                            i = txtToSet.length
                            txtToSet += "{faw_bed} " + additionalInformationMap["bed"] + "   "
                        } else {
                            i = txtToSet.length
                            txtToSet += "{faw_bed} --   "
                        }
                        if (additionalInformationMap["wc"]?.isNotEmpty() == true) {
                            b = txtToSet.length
                            txtToSet += "{faw_bath} " + additionalInformationMap["wc"] + "   "
                        } else {
                            b = txtToSet.length
                            txtToSet += "{faw_bath} --   "
                        }
                        if (additionalInformationMap["direction"]?.isNotEmpty() == true) {
                            d = txtToSet.length
                            txtToSet += "{faw_compass} " + additionalInformationMap["direction"]
                        } else {
                            d = txtToSet.length
                            txtToSet += "{faw_compass} --"
                        }

                        val spannableString = SpannableString(txtToSet)

                        val textView = tvSaleBuildAreaRoom
                        spannableString.setSpan(
                            ForegroundColorSpan(textView.context.getColor(R.color.color_IconGray)),
                            i,
                            i + 1, // color icon
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            RelativeSizeSpan(0.8f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            ForegroundColorSpan(textView.context.getColor(R.color.color_IconGray)),
                            b,
                            b + 1, // color icon
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            RelativeSizeSpan(0.8f), b, b + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        // for direction
                        spannableString.setSpan(
                            ForegroundColorSpan(textView.context.getColor(R.color.color_IconGray)),
                            d,
                            d + 1, // color icon
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            RelativeSizeSpan(0.8f), d, d + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tvSaleBuildAreaRoom.text = spannableString
                        tvSaleBuildAreaRoom.visibility = View.VISIBLE
                        tvSaleBuildAreaRoom.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            15f
                        )
                    }

                    // Old tag views are removed before tags are added, so reused bindings never
                    // stack them.
                    if ((card.tags?.size ?: 0) > 0) {
                        lbTagsList.visibility = View.VISIBLE
                        lbTagsList.removeAllViews()
                        card.tags?.forEach { tag_ ->
                            val tagTxV = TextView(lbTagsList.context)
                            tagTxV.gravity = Gravity.START
                            tagTxV.text = tag_?.name
                            tagTxV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            if (tag_?.hightlight == true) {
                                tagTxV.setTextColor(tagTxV.context.getColor(R.color.color_white))
                                tagTxV.setBackgroundResource(R.drawable.tag_label_shape_grey)
                            } else {
                                tagTxV.setTextColor(tagTxV.context.getColor(R.color.color_black))
                                tagTxV.setBackgroundResource(R.drawable.tag_label_shape_for_listing)
                            }
                            // The tag padding is in raw pixels.
                            tagTxV.setPadding(30, 5, 30, 5)
                            lbTagsList.addView(tagTxV)
                        }
                    } else {
                        lbTagsList.visibility = View.GONE
                    }
                }
                // Only the measured height is used. The width is discarded.
                val (_, height) = currentBinding.root.measureView()
                if (height > maxHeight) {
                    maxHeight = height
                }
                Log.i(logTag(), "currentBinding height:$height")
            }
            return maxHeight
        }

        /**
         * The button id is the plan key, so RadioGroup.check(key) and the checked id both map
         * straight back to a plan key. A button that is not clickable is also disabled.
         */
        private fun createPlanButton(id: Int, name: String, isChecked: Boolean, isClickable: Boolean, context: Context): RadioButton {
            return RadioButton(context).apply {
                this.id = id
                this.isChecked = isChecked
                this.isClickable = isClickable
                isEnabled = isClickable
                maxLines = 1

                if (isCompactLayout) {
                    setPadding(0f.dpToPx(context), 5f.dpToPx(context), 0f.dpToPx(context), 5f.dpToPx(context))
                } else {
                    setPadding(0f.dpToPx(context), 5f.spToPx(context), 0f.dpToPx(context), 7f.spToPx(context))
                }
                // A checked button starts in bold type and an unchecked one in normal type.
                setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
                setButtonDrawable(R.drawable.null_selector)
                setBackgroundResource(R.drawable.extra_fee_selector)
                setText(name)
                if (isClickable) {
                    setTextColor(
                        createColorStateListFromResources(
                            context,
                            R.color.color_acticePressGary,
                            R.color.color_acticeNormalBlack,
                            android.R.attr.state_pressed
                        )
                    )
                } else {
                    setTextColor(context.getColor(R.color.color_LightGray))
                }
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                gravity = Gravity.CENTER

                // A width of 0 with weight 1 splits the group's width equally among the plan
                // buttons.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    weight = 1f
                    // The margins are in raw pixels.
                    setMargins(5, 5, 5, 5)
                    gravity = Gravity.CENTER
                }
            }
        }

        /**
         * A null or empty list hides the whole inspiration section and leaves any previous
         * carousel views in place. Otherwise the carousel is rebuilt and sized from cardHeight, in
         * pixels.
         */
        fun bindCards(cards: List<Card>?, cardHeight: Int) {

            if ((cards?.size ?: 0) > 0) {
                binding.inspirationSection.visibility = View.VISIBLE
                // Clear old views first so repeated binds on a recycled holder don't stack
                // carousels.
                binding.imageLayout.removeAllViews()
                carousel =
                        CarouselView(
                                binding.root.context,
                                null
                        )

                // Registering the lifecycle lets the carousel follow the controller's lifecycle
                // instead of running on its own.
                carousel!!.registerLifecycle(controller.lifecycle)

                carousel!!.setShowTopShadow(false)

                carousel!!.setShowBottomShadow(false)

                carousel!!.setShowCaption(false)

                carousel!!.setShowIndicator(false)

                carousel!!.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

                carousel!!.setCarouselBackground(ColorDrawable(Color.parseColor("#FFFFFF")))

                carousel!!.setShowNavigationButtons(false)

                carousel!!.setCarouselGravity(CarouselGravity.START)

                carousel!!.setCarouselType(CarouselType.SHOWCASE)

                carousel!!.setScaleOnScroll(false)

                carousel!!.setScalingFactor(0.15f)

                carousel!!.setOverScrollMode(View.OVER_SCROLL_NEVER)

                carousel!!.setAutoWidthFixing(false)

                // Auto Play
                carousel!!.setAutoPlay(false)

                carousel!!.setAutoPlayDelay(3000)

                // Infinite scroll
                carousel!!.setInfiniteCarousel(false)

                // Each page gets its own PropertySliderCardBinding. All content comes from the
                // holder's cards list by position, not from the CarouselItem.
                carousel!!.carouselListener =
                        object : CarouselListener {
                            override fun onCreateViewHolder(
                                    layoutInflater: LayoutInflater,
                                    parent: ViewGroup
                            ): ViewBinding? {
                                return PropertySliderCardBinding.inflate(layoutInflater, parent, false)
                            }

                            override fun onBindViewHolder(
                                    binding: ViewBinding,
                                    item: CarouselItem,
                                    position: Int
                            ) {
                                // Safe cast only because onCreateViewHolder above always returns a
                                // PropertySliderCardBinding.
                                val currentBinding =  binding as PropertySliderCardBinding
                                // Reset visibility on every bind, because the catch below hides
                                // the root and pages are recycled.
                                currentBinding.root.visibility = View.VISIBLE
                                // Any failure while binding hides this page instead of crashing
                                // the list. For example, get(position) throws
                                // IndexOutOfBoundsException when position is past the end of
                                // cards.
                                try{
                                val card = this@EstateFilterHolder.cards?.get(position)

                                if (card != null) {

                                    // A missing URL becomes "", which takes the placeholder branch
                                    // below.
                                    val imageUrl = card.picDetail?.main?.url?:""
                                    if(imageUrl != "") {
                                        currentBinding.root.context?.let {
                                            // PREFER_RGB_565 decodes at 2 bytes per pixel instead
                                            // of 4 for ARGB_8888, halving bitmap memory for these
                                            // covers.
                                            Glide.with(it)
                                                .load(getImageUrlWithCookies(imageUrl))
                                                .apply(
                                                    RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565)
                                                )
                                                .error(R.drawable.image_loading_photo)
                                                .placeholder(R.drawable.image_loading_photo)
                                                .dontAnimate()
                                                .into(currentBinding.imgPropertyCover)
                                        }

                                    } else {
                                        currentBinding.root.context?.let {
                                            Glide.with(it)
                                                .load(R.drawable.image_loading_photo)
                                                .apply(
                                                    RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565)
                                                )
                                                .error(R.drawable.image_loading_photo)
                                                .placeholder(R.drawable.image_loading_photo)
                                                .dontAnimate()
                                                .into(currentBinding.imgPropertyCover)
                                        }

                                    }

                                    // Both values are non-null after the elvis, so the
                                    // isNullOrEmpty checks below act as isEmpty checks.
                                    val cardTitle = card.title ?: ""
                                    val cardSubTitle = card.subTitle ?: ""

                                    // If either string is empty, title and subtitle go in separate
                                    // views with a bold title, and setTextOrHide hides whichever
                                    // is missing.
                                    if (cardTitle.isNullOrEmpty() || cardSubTitle.isNullOrEmpty()) {
                                        setTextOrHide(currentBinding.tvTitle, card.title)
                                        currentBinding.tvTitle.setTypeface(null, Typeface.BOLD)
                                        currentBinding.tvTitle.setLineSpacing(0f, 1f)
                                        setTextOrHide(
                                                currentBinding.tvTitleSub,
                                                card.subTitle
                                        )
                                    } else {

                                        // If both exist, they are merged into tvTitle with normal
                                        // weight and tighter line spacing. The spacing input is
                                        // 0.5 - 5 × density, for example -14.5 at density 3,
                                        // before pxToDpFloat converts it.
                                        currentBinding.tvTitle.setTypeface(null, Typeface.NORMAL)
                                        currentBinding.tvTitle.setText(
                                                currentBinding.tvTitle.context.buildSubtitleSpannableDefaults(
                                                        card.title ?: "",
                                                        card.subTitle ?: "",
                                                        R.color.color_LightDarkGray
                                                )
                                        )
                                        // set line spacing
                                        currentBinding.tvTitle.setLineSpacing(
                                                    pxToDpFloat(
                                                            0.5f + (-5f) * currentBinding.tvTitle.context.resources.displayMetrics.density,
                                                            currentBinding.tvTitle.context
                                                    ),
                                                1f
                                        )
                                        // Hidden because its text is already part of tvTitle.
                                        currentBinding.tvTitleSub.visibility = View.GONE
                                    }

                                    setTextOrHide(currentBinding.tvPrice, card.price)
                                    setTextOrHide(currentBinding.tvDesc, card.desc)

                                    // Price color: PROPERTY with a buy tag is red, any other named
                                    // buyRent is dark green, and NEW-PROPERTIES is red. Every
                                    // other case leaves whatever color the view already had.
                                    if (card.application == "PROPERTY") {
                                        if ((card.customFields != null)
                                        ) {
                                            if ((card.customFields!!.buyRent != null) &&
                                                            (card.customFields!!.buyRent!!.name !=
                                                                    null)
                                            ) {
                                                // The match is case-insensitive against the BUY tag.
                                                if ((card
                                                                .customFields!!
                                                                .buyRent!!
                                                                .name.equals(
                                                                Property_Key.BuyRent.BUY.tag,
                                                                true
                                                        )
                                                        )
                                                ) {
                                                    currentBinding.tvPrice.setTextColor(
                                                            currentBinding.tvPrice.context.getColor(
                                                                    R.color.color_red
                                                            )
                                                    )
                                                } else {
                                                    currentBinding.tvPrice.setTextColor(
                                                            currentBinding.tvPrice.context.getColor(
                                                                    R.color.color_green_dark
                                                            )
                                                    )
                                                }
                                            }
                                        }
                                    } else if (card.application == "NEW-PROPERTIES") {
                                        currentBinding.tvPrice.setTextColor(
                                                currentBinding.tvPrice.context.getColor(
                                                        R.color.color_red
                                                )
                                        )
                                    }

                                    if (card.superTag != null) {

                                        // A tag without bgColor falls back to slate gray. The same
                                        // color is passed as both gradient ends, so the fill is
                                        // flat.
                                        val defTagColor =
                                                if (card.superTag!!.bgColor != null) {
                                                    getColorResId(
                                                            card
                                                                    .superTag!!
                                                                    .bgColor!!
                                                    )
                                                } else {
                                                    R.color.color_slategray
                                                }
                                        currentBinding.tvSuperTag.background =
                                                currentBinding.root.context.roundedGradientDrawable(
                                                        defTagColor,
                                                        defTagColor,
                                                        null,
                                                        null,
                                                        0f,
                                                        0f,
                                                        20f,
                                                        20f
                                                )
                                        currentBinding.tvSuperTag.text =
                                                card.superTag?.name
                                        currentBinding.tvSuperTag.visibility = View.VISIBLE
                                    } else {
                                        currentBinding.tvSuperTag.visibility = View.GONE
                                    }

                                    // Builds a single line: optional area, then bed, bath and
                                    // compass tokens. For example, area "500" (sales area), bed
                                    // "2", no wc and direction "S" gives "500   {faw_bed} 2
                                    // {faw_bath} --   {faw_compass} S".
                                    if (card.showIconDescField) {

                                        // only fields that have a name get an entry
                                        val fields = LinkedHashMap<String, String?>()
                                        card.customFields?.area?.name?.let {
                                            fields["area"] = it.substringBetween()
                                        }
                                        card.customFields?.bed?.name?.let {
                                            fields["bed"] = it.substringBetween()
                                        }
                                        card.customFields?.wc?.name?.let {
                                            fields["wc"] = it.substringBetween()
                                        }
                                        card.customFields?.direction?.name?.let {
                                            fields["direction"] = it.substringBetween()
                                        }

                                        // The row is hidden only when none of the four fields has
                                        // a name. If any one is present, the missing ones show as
                                        // "--".
                                        if (fields.isEmpty()){
                                            currentBinding.tvSaleBuildAreaRoom.visibility =
                                                View.GONE
                                        }else{

                                            var finalString = ""
                                            val areaString = fields["area"]
                                            // Area is written only when its value is
                                            // search_salesArea (plain) or search_buildArea (with
                                            // the gross label prefix). Any other value drops the
                                            // area even though it was collected.
                                            if (areaString!=null && areaString.isNotEmpty()){

                                                val value =
                                                    card.customFields?.area?.value
                                                if (value == "search_salesArea") {
                                                    finalString += "${fields["area"]}   "
                                                } else if (card.customFields?.area?.value == "search_buildArea") {
                                                    val title = currentBinding.tvSaleBuildAreaRoom.context.resources.getString(R.string.property_list_gross_without)
                                                    finalString += "$title${fields["area"]}   "
                                                }

                                            }

                                            // choose bed icon
                                            val location1 = finalString.length
                                            if (fields["bed"]
                                                    .isNullOrEmpty()
                                            ) {
                                                finalString += "{faw_bed}" + " --   "
                                            } else {
                                                finalString += "{faw_bed}" + " ${fields["bed"]}   "
                                            }

                                            // choose bathroom icons
                                            val location2 = finalString.length
                                            if (fields["wc"]
                                                    .isNullOrEmpty()
                                            ) {
                                                finalString += "{faw_bath}" + " --   "
                                            } else {
                                                finalString += "{faw_bath}" + " ${fields["wc"]}   "
                                            }
                                            // Recorded after the bath text, so it marks the start
                                            // of the compass token.
                                            val location3 = finalString.length

                                            // choose direction icons
                                            if (fields["direction"].isNullOrEmpty()){
                                                finalString += "{faw_compass}" + " --"
                                            }else {
                                                finalString += "{faw_compass}" + " ${fields["direction"]}"
                                            }

                                            // Each pair of spans covers exactly one character, the
                                            // "{" at location1, location2 and location3, making it
                                            // gray and 80% size.
                                            val spannable = SpannableString(finalString)
                                            spannable.setSpan(
                                                ForegroundColorSpan(
                                                    currentBinding.tvSaleBuildAreaRoom.context.getColor(
                                                        R.color.color_IconGray
                                                    )
                                                ),
                                                location1,
                                                location1 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                RelativeSizeSpan(0.8f),
                                                location1,
                                                location1 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                ForegroundColorSpan(
                                                    currentBinding.tvSaleBuildAreaRoom.context.getColor(
                                                        R.color.color_IconGray
                                                    )
                                                ),
                                                location2,
                                                location2 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                RelativeSizeSpan(0.8f),
                                                location2,
                                                location2 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                ForegroundColorSpan(
                                                    currentBinding.tvSaleBuildAreaRoom.context.getColor(
                                                        R.color.color_IconGray
                                                    )
                                                ),
                                                location3,
                                                location3 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannable.setSpan(
                                                RelativeSizeSpan(0.8f),
                                                location3,
                                                location3 + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )

                                            currentBinding.tvSaleBuildAreaRoom.text = spannable

                                            currentBinding.tvSaleBuildAreaRoom.visibility =
                                                View.VISIBLE
                                            // Size is set after the text; 15 sp matches the tag
                                            // labels below.
                                            currentBinding.tvSaleBuildAreaRoom.setTextSize(
                                                TypedValue.COMPLEX_UNIT_SP,
                                                15f
                                            )
                                        }

                                    } else {
                                        currentBinding.tvSaleBuildAreaRoom.visibility = View.GONE
                                    }

                                    val tagList = card.tags
                                    // Tag views are removed and recreated on every bind, because
                                    // the layout belongs to a recycled page.
                                    if ((tagList?.size ?: 0) > 0) {
                                        currentBinding.lbTagsList.visibility = View.VISIBLE
                                        currentBinding.lbTagsList.removeAllViews()
                                        card.tags?.forEach { label ->
                                            val tv =
                                                    TextView(currentBinding.lbTagsList.context).apply {
                                                        gravity = Gravity.START
                                                        text = label?.name
                                                        setTextSize(
                                                                TypedValue.COMPLEX_UNIT_SP,
                                                                15f
                                                        )
                                                        // Highlighted tags get white text on the grey shape.
                                                        // All others use black text on the listing shape.
                                                        if (label?.hightlight == true) {
                                                            setTextColor(
                                                                    context.getColor(
                                                                            R.color.color_white
                                                                    )
                                                            )
                                                            setBackgroundResource(
                                                                    R.drawable.tag_label_shape_grey
                                                            )
                                                        } else {
                                                            setTextColor(context.getColor(R.color.color_black))
                                                            setBackgroundResource(
                                                                    R.drawable.tag_label_shape_for_listing
                                                            )
                                                        }
                                                        // Padding values are raw pixels, not dp.
                                                        setPadding(30, 5, 30, 5)
                                                    }
                                            currentBinding.lbTagsList.addView(tv)
                                        }
                                    } else {
                                        currentBinding.lbTagsList.visibility = View.GONE
                                    }

                                    // A tap only records the time; the click does not navigate
                                    // here.
                                    currentBinding.card.setOnClickListener {
                                        // remember when a card was last tapped
                                        lastUpdateTime = System.currentTimeMillis()
                                    }

                                    // On API 33 and above, the card is 30 px shorter than
                                    // cardHeight. Margins are the same on both paths: 20 px on the
                                    // sides, 12 px on top and 30 px on the bottom.
                                    if (Build.VERSION.SDK_INT > 32) {
                                        currentBinding.card.layoutParams =
                                                LinearLayout
                                                        .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cardHeight - 30)
                                                        .apply { setMargins(20, 12, 20, 30) }
                                    }
                                    else {
                                        currentBinding.card.layoutParams =
                                            LinearLayout
                                                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cardHeight)
                                                .apply { setMargins(20, 12, 20, 30) }
                                    }
                                }
                            }catch (e:Exception){
                                    currentBinding.root.visibility = View.GONE
                                }
                            }

                            // Defers to the library's default handling; taps are handled by the
                            // card listener above.
                            override fun onClick(position: Int, carouselItem: CarouselItem) {
                                super.onClick(position, carouselItem)
                            }

                            override fun onLongClick(
                                    position: Int,
                                    carouselItem: CarouselItem
                            ) {
                                super.onLongClick(position, carouselItem)
                            }
                        }

                // one empty carousel item per card; the listener draws each card
                val derivedCarouselItems = ArrayList<CarouselItem>()
                this.cards?.forEach { item1 ->
                    val carouselItems = CarouselItem()
                    derivedCarouselItems.add(carouselItems)
                }
                carousel?.setData(derivedCarouselItems)

                binding.imageLayout.addView(carousel)
                // The container is cardHeight + 50 px, which leaves room for the 12 px top and 30
                // px bottom card margins (42 px) plus 8 px.
                binding.imageLayout.layoutParams =
                        LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                cardHeight + 50
                        )

            } else {
                binding.inspirationSection.visibility = View.GONE
            }
        }
    }

    var isExpanded3: Boolean = false

    /**
     * View holder for a chart item with year-range options. The data model callbacks it receives
     * are left empty.
     */
    /**
     * Chart row holder. It listens for chart value selection and is the delegate of its own action
     * data model.
     */
    inner class AxisFormatters(val binding: DetailChartBinding) :
            BaseViewHolder<ChartItem>(binding.root),
            OnChartValueSelectedListener,
            EstateDetailActionDataModelDelegate {
        var chartTitle: String? = null

        private var minValues: Array<Int?>? = null

        private var lineColors: Array<Int?>? = null

        private var marker: CusMarkerView? = null

        /**
         * Created on first access with this holder as the delegate, so a holder that is never used
         * never builds a model.
         */
        private val actionDataModel: EstateDetailActionDataModel by lazy {
            EstateDetailActionDataModel(binding.root.context).apply {
                delegate = this@AxisFormatters
            }
        }

        val dateRanges: MutableMap<String, Pair<String, String>> = mutableMapOf()

        val dateFormat = SimpleDateFormat("d/M/yyyy", Locale.ENGLISH)

        // one day and 90 days in milliseconds
        val startTime: Long = 0L

        /**
         * 86,400,000 ms is 24 × 60 × 60 × 1000. Times 90 that is 7,776,000,000, which exceeds
         * Int's 2,147,483,647 and needs the Long suffix.
         */
        val endTime: Long = 0L

        val monthFormat = SimpleDateFormat("ym", Locale.ENGLISH)

        val labelPairs: MutableMap<String, Pair<String, String>> = mutableMapOf()

        private fun createRadioButton(
            context: Context,
            id: String,
            name: String,
            isChecked: Boolean,
            isClickable: Boolean
        ): RadioButton {
            val button = RadioButton(context)
            // A generated id lets the RadioGroup report this button through checkedRadioButtonId.
            // The tag carries the given id for lookup later.
            button.id = View.generateViewId()
            button.tag = id
            button.isChecked = isChecked
            button.isClickable = isClickable
            // A non-clickable option is also disabled and is drawn in light grey below.
            button.isEnabled = isClickable
            button.maxLines = 1
            if (isCompactLayout) {
                button.setPadding(
                    dpToPixelSize(12.0f, context), dpToPixelSize(3.0f, context),
                    dpToPixelSize(12.0f, context), dpToPixelSize(3.0f, context)
                )
            } else {
                button.setPadding(
                    dpToPixelSize(12.0f, context), spToPixelSize(3.0f, context),
                    dpToPixelSize(12.0f, context), spToPixelSize(4.2f, context)
                )
            }
            button.setButtonDrawable(R.drawable.null_selector)
            button.setBackgroundResource(R.drawable.chart_options_selector)
            button.text = name
            button.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
            if (isClickable) {
                if (isChecked) {
                    button.setTextColor(
                        createColorStateListFromResources(
                            context, R.color.color_light_light_grey, R.color.color_white,
                            android.R.attr.state_pressed
                        )
                    )
                } else {
                    button.setTextColor(
                        createColorStateListFromResources(
                            context, R.color.color_acticePressGary, R.color.color_old_lavender_dark,
                            android.R.attr.state_pressed
                        )
                    )
                }
            } else {
                button.setTextColor(context.getColor(R.color.color_LightGray))
            }
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
            button.gravity = Gravity.CENTER
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // These margins are raw pixels, not dp.
            params.setMargins(5, 5, 5, 5)
            params.gravity = Gravity.CENTER
            button.layoutParams = params
            return button
        }

        // Builds the chart only the first time an item with a given key is bound.
        fun bind(item: ChartItem) {
            Log.i(logTag(), "Chart90IntervalViewHolder is ${item.key}")
            if (!(chartValues[item.key] ?: false)) {
                binding.chartTitle.text = if ((item.title?.length ?: 0) > 0) item.title else
                    binding.root.context.resources.getString(
                        R.string.estate_detail_property_sold_price_trend,
                        ""
                    )
                val addressItem = item.value
                chartTitle = addressItem?.selected
                binding.yearsSpinner.isVisible = false

                var amont = (item.value
                    ?.options?.size ?: 0)
                if (amont > 0) {
                    // The listener is cleared before options are re-added, so adding the
                    // pre-checked option cannot fire a chart update while the group is still being
                    // filled.
                    binding.yearOptionsGroup?.removeAllViews()
                    binding.yearOptionsGroup?.setOnCheckedChangeListener(null)
                    item.value
                        ?.options
                        ?.forEach {
                            addRadioOption(binding.yearOptionsGroup, it, it.value == item.value?.selected)
                        }
                    binding.yearOptionsLayout.isVisible = true

                    binding.yearOptionsGroup?.setOnCheckedChangeListener { group, checkedId ->
                        val selectedButton = group.findViewById<RadioButton>(group.checkedRadioButtonId)
                        val selectedYear = selectedButton?.tag?.toString()
                        if (selectedYear != null) {
                            // ymRange only feeds the log line. The chart itself is narrowed by
                            // filterDatasByRange.
                            val ymRange = item.data?.getOrNull(0)?.values?.let { getYearRange(it, selectedYear) }
                            Log.i(
                                this@EstateDetailAdapter.logTag(),
                                "ymRange is ${ymRange?.first}"
                            )
                            val _data = filterDatasByRange(item.data, selectedYear)
                            updateChart(
                                _data,
                                item.events?.let { filterEventsByButton(it, selectedYear) }
                            )
                        }
                        binding.yearOptionsGroup.styleRadioButtons()
                    }
                } else {
                    binding.yearsSpinner.isVisible = false
                }

                binding.roomOptionsLayout.isVisible = false
                binding.roomsSpinner.isVisible = false

                // Setup the chart
                setupChart(binding.root.context)

                // Pins are numbered from 1 over the full list before any year filter runs, so a
                // pin keeps the same number whatever range is shown.
                item.events?.forEachIndexed { index, pin ->
                    pin?.index = index + 1
                }

                item.value?.selected?.run {
                    val ymRange = item.data?.getOrNull(0)?.values?.let { getYearRange(it, this) }
                    Log.i(
                        logTag(),
                        "ymRange is ${ymRange?.first}"
                    )
                    val _data = filterDatasByRange(item.data, this)
                    updateChart(
                        _data,
                        item.events?.let { filterEventsByButton(it, this) }
                    )
                }

                chartValues[item.key ?: ""] = true
            }
        }

        override fun didGetAllTransFromUnit(html: String) {
        }

        // One radio button per range option; its tag is the option value the chart filters by.
        fun addRadioOption(group: RadioGroup, option: PairData, isChecked: Boolean) {
            group.addView(createRadioButton(group.context, option.value ?: "", option.name ?: "", isChecked, true))
        }

        fun setupChart(context: Context) {
            binding.chart.setOnChartValueSelectedListener(this)
            binding.chart.description.isEnabled = false
            binding.chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
            marker = CusMarkerView(context, R.layout.custom_marker_view)
            binding.chart.marker = marker
        }

        // One line per series, x = the point's index; the pins' dates are kept for the marker.
        fun updateChart(data: List<ChartData?>?, events: List<PinPoint?>?) {
            val lineData = LineData()
            data?.filterNotNull()?.forEach { series ->
                val entries = ArrayList<Entry>()
                series.values?.forEachIndexed { index, v ->
                    v?.value?.toFloatOrNull()?.let { entries.add(Entry(index.toFloat(), it)) }
                    labelPairs[(series.name ?: "") + index] = Pair(v?.chartXAxisValue ?: "", v?.value ?: "")
                }
                lineData.addDataSet(LineDataSet(entries, series.name).apply {
                    series.color?.let { runCatching { color = Color.parseColor(it) } }
                    setDrawValues(false)
                })
            }
            events?.filterNotNull()?.forEach { dateRanges[it.index.toString()] = Pair(it.date ?: "", it.text ?: "") }
            val combinedData = CombinedData()
            combinedData.setData(lineData)
            binding.chart.data = combinedData
            binding.chart.invalidate()
        }

        override fun onValueSelected(e: Entry?, h: Highlight?) {
        }

        override fun onNothingSelected() {
        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?,
        ) {

        }

        override fun didIncrementCounter() {

        }

        override fun didGetFloorPlan(floorPlan: FloorPlan?) {

        }

        override fun didSearchChart(detailChart: DetailChart?) {

        }

        fun dpToPx(dp: Float): Float {
            // Uses the system display density, not the density of the view's own context.
            return dp * Resources.getSystem().displayMetrics.density
        }

        fun filterDatasByRange(datas: List<ChartData?>?, btnValue: String): List<ChartData?>? {
            // Null or empty input is returned as is. Each non-null series is copied with only its
            // values filtered, and null series stay null.
            if (datas.isNullOrEmpty()) return datas
            return datas.map { ds ->
                ds?.copy(values = filterPointsByRange(ds.values, btnValue))
            }
        }

        fun filterPointsByRange(vals: List<Value?>?, btnValue: String): List<Value?>? {
            if (vals.isNullOrEmpty()) return vals
            // Only "1y", "5y" and "10y" narrow the range. Any other value keeps every point.
            val years: Int? = when (btnValue) {
                "1y" -> 1
                "5y" -> 5
                "10y" -> 10
                else -> null
            }
            if (years == null) return vals
            val parsed = vals.mapNotNull { value ->
                parseYearMonth(value?.chartXAxisValue)?.let { ym -> value?.let { ym to it } }
            }
            if (parsed.isEmpty()) return vals
            val latest = parsed.maxOf { it.first }
            val earliest = latest.minusYears(years)
            // The cut-off month itself is excluded. Points whose x value does not parse are
            // dropped once a range applies.
            return parsed.filter { it.first > earliest }.map { it.second }
        }

        fun filterEventsByButton(
            pins: List<PinPoint?>,
            btnValue: String,
            anchorTime: Long? = null
        ): List<PinPoint?> {
            val years: Int? = when (btnValue) {
                "1y" -> 1
                "5y" -> 5
                "10y" -> 10
                else -> null
            }
            return if (years == null) pins else filterEventsByYears(pins, years, anchorTime)
        }

        // Filter events by year range
        fun filterEventsByYears(pins: List<PinPoint?>, years: Int, anchorTime: Long?): List<PinPoint?> {
            // Events with a missing date or one not in d/M/yyyy form are dropped, because the
            // parse failure is caught and yields null.
            val parsed = pins.mapNotNull { e ->
                runCatching { dateFormat.parse(e?.date ?: "")?.time }.getOrNull()?.let { it to e }
            }
            // If no date parses, the result is an empty list, while the point filter returns its
            // input unchanged in that case.
            if (parsed.isEmpty()) return emptyList()
            // A given anchorTime replaces the newest event date, so events after the anchor are
            // dropped.
            val latest = anchorTime ?: parsed.maxOf { it.first }
            val limit = Calendar.getInstance().apply {
                timeInMillis = latest
                // Calendar moves 29 Feb back to 28 Feb when the target year has no leap day.
                add(Calendar.YEAR, -years)
            }.timeInMillis
            // Both ends are kept here, unlike the point filter. Example: latest 15/3/2024 with 1
            // year gives a limit of 15/3/2023, and events on either date stay.
            return parsed.filter { it.first in limit..latest }.map { it.second }
        }

        fun getYearRange(vals: List<Value?>?, btnValue: String): Pair<YearMonth, YearMonth>? {
            val years: Int? = when (btnValue) {
                "1y" -> 1
                "5y" -> 5
                "10y" -> 10
                else -> null
            }
            if (vals.isNullOrEmpty()) return null
            val parsed = vals.mapNotNull { parseYearMonth(it?.chartXAxisValue) }
            if (parsed.isEmpty()) return null
            // parsed is non-empty here, so max and min always exist.
            val latest = parsed.maxOrNull()!!
            val earliest = parsed.minOrNull()!!
            // The start is clamped to the earliest data month, so a range longer than the data
            // gives the full span. An unrecognised button value also gives the full span.
            val first = years?.let { latest.minusYears(it).takeIf { d -> d >= earliest } } ?: earliest
            return first to latest
        }
    }

    var estateState: State? = null

    var currentPage: Int = 0

    var totalPages: Int = 0

    var lastRequestTime: Long = 0L

    var onRetry: (() -> Unit)? = null

    var selectedYearIndex: Int = 0

    var carouselView: CarouselView? = null

    var selectedRoomIndex: Int? = null

    var estateId: String? = null

    var estateName: String? = null

    var estateAddress: String? = null

    var isMapReady: Boolean = false

    var isFavorite: Boolean = false

    var isCompareMode: Boolean = false

    var hasFloorPlan: Boolean = false

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    var priceMap: Map<String, Double> = mutableMapOf()

    var combinedChart: CombinedChart? = null

    // 純文字內容的 ViewHolder
    inner class ContentHolder(view: View) : BaseViewHolder<String>(view) {
        val itemView: View = view
        var contentView :TextView = view.findViewById(R.id.tv_content)
        fun bind(item: String) {
            // Padding is given in dp and converted for the current screen density.
            itemView.setPadding(
                dpToPx(12, itemView.context), dpToPx(4, itemView.context),
                dpToPx(12, itemView.context), dpToPx(7, itemView.context)
            )
            contentView.textSize = 10f
            contentView.setTextColor(itemView.context.getColor(R.color.color_arrowGray))
            contentView.text = item

        }
    }

    /**
     * Each click forwards its fixed url to the adapter's onItemClicked.
     */
    inner class SearchClickListener(val adapter: EstateDetailAdapter,
                                    val url: String
    ): View.OnClickListener{
        override fun onClick(v: View?) {
            // 點擊後依 url 導覽
            adapter.navigationModel.checkAppUrl(url)
        }
    }

    inner class ScrollableLayoutListener(val hsv: HorizontalScrollView,
                                         val holder: ScrollViewHolder,
                                         val ref: Ref.BooleanRef,
                                         val hintView: View
    ): ViewTreeObserver.OnGlobalLayoutListener{
        override fun onGlobalLayout() {
            // False until the view has been measured (measuredWidth 0). After that, true only when
            // the first child is wider than the viewport, e.g. 900px of table in a 600px view.
            val canScroll =
                hsv.measuredWidth > 0 && hsv.getChildAt(0).width > hsv.measuredWidth
            ref.element = canScroll
            // This listener can only hide the hint; nothing here makes it visible again.
            if (!canScroll) hintView.visibility = View.GONE
        }
    }

    /**
     * Holder for the comparison table. The checkbox row picks which CompareItems become table
     * columns.
     */
    inner class ScrollViewHolder(val binding: EstateCompareTableBinding) : BaseViewHolder<List<CompareItem>>(binding.root) {
        var items: List<CompareItem> = emptyList()
        val selectedIndexes: MutableList<Int> = mutableListOf()
        private fun onResetClick(e_: ScrollViewHolder, list: List<CompareItem>, view: View) {
            // 選中的 index 重置回來
            e_.selectedIndexes.clear()

            // 重新建立 CheckBox
            e_.populateEstateCheckboxes(list, selectAll = false)

            // 更新選取狀態與表格
            e_.refreshSelection()

            // 表格捲回最左邊
            e_.binding.hsvTable.post { scrollTableToStart(e_) }
        }

        // "Select all": every estate becomes a column.
        private fun reloadItems(e_: ScrollViewHolder, list: List<CompareItem>, view: View) {
            e_.selectedIndexes.clear()
            e_.populateEstateCheckboxes(list, selectAll = true)
            e_.refreshSelection(scrollEnd = true)
        }

        private fun onCompareChecked(e_: ScrollViewHolder, buttonView: View, isChecked: Boolean) {
            e_.refreshSelection(scrollEnd = isChecked)
        }

        // After a rebuild the table shows its newest column (scrollEnd) or its start.
        private fun resetTableScroll(scrollEnd: Boolean, e_: ScrollViewHolder) {
            if (scrollEnd) e_.binding.hsvTable.fullScroll(View.FOCUS_RIGHT) else scrollTableToStart(e_)
        }

        private fun scrollTableToStart(e_: ScrollViewHolder) {
            val hsv = e_.binding.hsvTable
            hsv.scrollToStart(false)
        }

        private fun setIconText(itv: IconicsTextView, icon: String, str: String?) {
            // With no icon, no span is built and the label is shown as-is, or the view is hidden
            // by setTextOrHide.
            if (icon.isEmpty()) {
                itv.setTextOrHide(str)
                return
            }

            // The text is the label, two spaces, then the icon markup. With str "Tower 1",
            // characters 0 to 6 stay full size and the span shrinks the spaces and icon to 70%. A
            // null str gives a span starting at 0.
            val spannableString = SpannableString("${str}  $icon")
            spannableString.setSpan(
                RelativeSizeSpan(0.7f),
                str?.length ?: 0,
                "$str  $icon".length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itv.text = spannableString
        }

        fun bindScrollHint(hsv: HorizontalScrollView, hintView: View, initialTimeoutMs: Long = 0L , scrollIdleDelayMs: Long = 0L) {
            // Shared mutable flag: the layout listener writes it and the scroll listener reads it,
            // so the hint hides on scroll only once the table is known to overflow.
            val hsvScrollable = Ref.BooleanRef()
            var manuallyClosed = false
            val handler = Handler(Looper.getMainLooper())

            // 未手動關閉時隱藏提示
            val hideHintIfUnset = Runnable {
                if (!manuallyClosed) hintView.visibility = View.GONE
            }

            // 延遲啟動超時器
            val startHideTimerTimer = Runnable {
                handler.removeCallbacks(hideHintIfUnset)
                handler.postDelayed(hideHintIfUnset, initialTimeoutMs)
            }
            // =============================
            // Step 1. 偵測是否可水平滑動
            // =============================
            val layoutListener = ScrollableLayoutListener(hsv, this, hsvScrollable, hintView)

            // Runs on every layout pass of the scroll view, not just the first, so the flag
            // follows width changes after the table is rebuilt.
            hsv.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

            // =============================
            // Step 2. 偵測滑動動作
            // =============================
            hsv.setOnScrollChangeListener { _, scrollX, _, oldScrollX, _ ->
                if (hsvScrollable.element && scrollX != oldScrollX) {
                    hintView.visibility = View.GONE
                }
            }
        }

        // 勾選 Checkbox 後更新框的顏色與表格內容
        fun refreshSelection(scrollEnd: Boolean = false) {
            // borderWidth 邊框大小，borderColor 邊框顏色，drakBgColor、activeBgColor 被點選背景色，unActiveBgColor 未被點選背景色
            val borderColor = R.color.color_slategray
            val borderWidth = 1
            val drakBgColor = R.color.color_Darkgainsboro
            val activeBgColor = R.color.color_gainsboro
            val unActiveBgColor = R.color.color_white

            // 如果 ScrollView 是可滑動的，顯示滑動提示
            bindScrollHint(binding.hsvTable, binding.scrollHint)


            val selectedLabeledCheckBox = binding.lbEstateList
            val checkedIds = mutableSetOf<Int>()

            // 當選中時改變框的顏色
            for (i in 0 until selectedLabeledCheckBox.childCount) {
                val boxes = selectedLabeledCheckBox.getChildAt(i)

                // Children that are not CheckBoxes get the unchecked style and are never counted
                // as selected.
                if (boxes !is CheckBox) {
                    // 非 CheckBox 的 fallback 樣式（不要使用 checked drawable）
                    boxes.background = createToggleSelector(boxes.context,
                        unActiveBgColor, unActiveBgColor, borderColor, borderWidth)
                    continue
                }

                // The tag set in populateEstateCheckboxes maps each box back to its position in
                // items. A box without an Int tag is styled but never selected.
                val index = boxes.tag as? Int

                if (boxes.isChecked && index != null) {
                    checkedIds.add(index)
                    // 根據 checked 狀態動態產生 StateListDrawable
                    boxes.background = createToggleSelector(boxes.context,
                        drakBgColor, activeBgColor, borderColor,borderWidth)
                } else {
                    boxes.background = createToggleSelector(boxes.context,
                        unActiveBgColor, unActiveBgColor, borderColor,borderWidth)
                }
            }

            // 依據勾選更新表格內容
            val selectedItems = mutableListOf<CompareItem>()

            // Columns follow the order stored in selectedIndexes, kept only if the box with that
            // tag is checked. Indexes past the end of items are skipped.
            for (idx in selectedIndexes) {
                if (idx in checkedIds) {
                    items.getOrNull(idx)?.let { selectedItems.add(it) }
                }
            }

            // 配置表格內容
            val table = binding.tbItemCompare
            populateTable(table, selectedItems)

            // 滑動表格後，重置位置
            binding.hsvTable.post { resetTableScroll(scrollEnd, this) }
        }

        fun bindItems(item: List<CompareItem>) {
            // borderWidth 邊框大小，borderColor 邊框顏色，drakBgColor、activeBgColor 被點選背景色
            val borderColor = R.color.color_slategray
            val borderWidth = 1
            val drakBgColor = R.color.color_Darkgainsboro
            val activeBgColor = R.color.color_gainsboro
            // 防止重複綁定
            if (items.isNotEmpty()) return
            items = item

            // 只有在超過2筆資料時才顯示
            if (item.size > 2) {
                binding.lbEstateList.visibility = View.VISIBLE
                binding.tvSelectAll.visibility = View.VISIBLE
                binding.tvSelectAll.background = createToggleSelector(binding.tvSelectAll.context,
                    drakBgColor, activeBgColor, borderColor, borderWidth )
                binding.tvSelectAll.setOnClickListener { v ->
                    reloadItems(this, item, v)
                }

                binding.tvReset.visibility = View.VISIBLE
                binding.tvReset.background = createToggleSelector(binding.tvReset.context,
                    drakBgColor, activeBgColor, borderColor, borderWidth )
                binding.tvReset.setOnClickListener { v ->
                    onResetClick(this, item, v)
                }
            } else {
                // 不超過2筆資料時，預設都顯示，不必勾選框框
                binding.lbEstateList.visibility = View.GONE
                binding.tvSelectAll.visibility = View.GONE
                binding.tvReset.visibility = View.GONE
            }
            // 初始化
            populateEstateCheckboxes(item)
            refreshSelection()

            //提示滑動的滾動條
            binding.scrollHint.background =
                createToggleSelector(binding.scrollHint.context, R.color.color_superLightGray, R.color.color_LightDarkGray, R.color.color_superLightGray, borderWidth)
        }

        // 顯示比較表格內容
        fun populateTable(table: TableLayout, items: List<CompareItem>) {
            val ctx = table.context
            table.removeAllViews()
            // An empty selection leaves the table blank, with no header row.
            if (items.isEmpty()) return

            // Header with estate name + url
            val headerRow = TableRow(ctx)
            // The header uses index 0, which is white. Data rows use i + 1, so the first data row
            // is light gray and rows then alternate.
            applyRowBackground(headerRow, 0)
            // The empty first cell sits above the label column.
            headerRow.addView(
                createHeaderCell(ctx, "")
            )

            // 資料有分筆的話，要有連結點擊入去
            items.forEachIndexed { index, item ->

                headerRow.addView(
                    createHeaderCell(
                        ctx,
                        item.name.orEmpty(),
                        if (index != 0) item.url else null
                    )
                )

            }
            table.addView(headerRow)

            // Row labels come from the first item only. Other items are matched by position i, and
            // a missing value shows as an empty cell.
            val labels = items.first().value.orEmpty()
            labels.forEachIndexed { i, v ->
                val row = TableRow(ctx)
                applyRowBackground(row, i + 1)

                // 1. 顯示的項目
                row.addView(createLabelCell(ctx, v?.name.orEmpty()))

                // 2. 顯示的數據
                for (item in items) {
                    row.addView(
                        createValueCell(ctx, item.value?.getOrNull(i)?.value.orEmpty())
                    )
                }

                table.addView(row)
            }
        }

        // helper for header‐style cells,有加特別的點擊事件
        fun createHeaderCell(ctx: Context, text: String, url: String? = null): TextView {
            return IconicsTextView(ctx).apply {
                // Padding is in raw pixels, not dp, so its visible size depends on screen density.
                // The same applies to the label and value cells.
                setPadding(24, 24, 50, 24)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setTypeface(typeface, Typeface.BOLD)
                // Header cells are kept to a single line.
                setLines(1)

                if(!url.isNullOrEmpty()){
                    // Linked headers switch color while pressed, so users can see they are
                    // clickable.
                    setTextColor(createColorStateListFromResources(context, R.color.color_acticePressGary ,R.color.color_acticeNormalBlue, android.R.attr.state_pressed))
                    setOnClickListener(SearchClickListener(this@EstateDetailAdapter, url))
                    setIconText(this, "{gmd_arrow_forward_ios}", text) // 加上 Material 箭號符號

                } else{
                    setTextColor(context.getColor(R.color.color_black))
                    setText(text)
                }
            }
        }

        // helper for label cells
        // 先用TextView創出來，再把 layoutParams配置
        fun createLabelCell(ctx: Context, text: String): TextView {
            return TextView(ctx).apply {
                layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT
                )
                setTextColor(context.getColor(R.color.color_DarkGray))
                setText(text)
                setPadding(24, 24, 50, 24)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
        }

        // helper for value cells
        fun createValueCell(ctx: Context, text: String): TextView {
            return TextView(ctx).apply {
                layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT
                )
                setTextColor(context.getColor(R.color.color_black))
                // Breaks ranges after the dash: "100 - 200" becomes "100 -" and "200" on two
                // lines.
                setText(text.replace(" - ", " -\n"))
                setPadding(24, 24, 50, 24)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL

            }
        }

        // 處理背景顏色
        fun applyRowBackground(
            row: TableRow,
            index: Int
        ) {
            // Odd indexes get light gray and even indexes get white.
            val bgColor = if (index % 2 == 1) {
                R.color.color_superLightGray // 淺灰
            } else {
                android.R.color.white
            }
            row.setBackgroundColor(ContextCompat.getColor(row.context, bgColor))
        }

        // 配置 CheckBox
        fun populateEstateCheckboxes(items: List<CompareItem>, selectAll: Boolean = false) {
            val ctx = binding.lbEstateList.context
            // Old boxes are dropped so repeated calls do not stack duplicates.
            binding.lbEstateList.removeAllViews()
            items.forEachIndexed { index, item ->
                val checkBox = CheckBox(ctx).apply {
                    text = item.name.orEmpty()
                    textSize = 12f
                    // No check glyph is drawn; the selected state is shown only by the background
                    // that refreshSelection assigns.
                    buttonDrawable = null
                    // 調整 Checkbox的 padding
                    setPadding(
                        dpToPx(6, ctx),   // left
                        dpToPx(4,  ctx),  // top
                        dpToPx(6, ctx),   // right
                        dpToPx(6, ctx))  // bottom

                    // ✅ 預設選取前幾個
                    if(selectAll) {
                        // selectedIndexes records every box in order, checked or not. The checked
                        // state is read back from the views in refreshSelection.
                        isChecked = true
                        selectedIndexes.add(index)
                    } else {
                        // Index 0 is checked by default and hidden below, so it always forms the
                        // first table column and cannot be unchecked from the UI.
                        isChecked = index == 0 || index == 1 || index == 2
                        selectedIndexes.add(index)
                    }
                    // 如果是第 0 筆，隱藏
                    visibility = if (index == 0) View.GONE else View.VISIBLE
                    tag       = index
                }

                // 避免 Checkbox 之間爭搶 parent 空間
                val lp = FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, 0, dpToPx(6, ctx), dpToPx(6, ctx)) // right + bottom spacing
                }

                binding.lbEstateList.addView(checkBox, lp)

                // Attached after isChecked is set, so the default checks above do not fire
                // onCompareChecked.
                checkBox.setOnCheckedChangeListener{ buttonView, isChecked ->
                    onCompareChecked(this, buttonView, isChecked)
                }
            }
        }

    }

    // 成交紀錄區塊的 ViewHolder
    /**
     * Inner class, so rows and buttons follow the adapter's isWideLayout. It receives callbacks
     * from both data models it creates.
     */
    // ─────────────────────────────────────────────────────────────────────────
    //  INNER CLASS: DealHistorySection
    // ─────────────────────────────────────────────────────────────────────────
    // ============================================================
    // Deal history section
    // ============================================================
    inner class DealHistorySection(val view: View) : BaseViewHolder<Detail>(view), EstateTransDataModelDelegate, EstateDetailActionDataModelDelegate {
        val v: View get() = view
        var expanded: Boolean = false

        val rootView: View = view

        // Stays null until the first bind fills it
        var detailInfoPairs: MutableList<DetailInfoTablePairItem>? = null

        lateinit var labelPairs: List<Pair<String, String>>

        lateinit var mapLazy: Lazy<*>

        /**
         * Every data callback below touches this, so it must be assigned before any request is
         * sent.
         */
        lateinit var loadingOverlay:  FrameLayout

        val buttonRow: LinearLayout = rootView.findViewById(R.id.estateDetailDealHistoryContainer)

        val detailContainer: LinearLayout = rootView.findViewById(R.id.estateDetailDealHistoryContainer)

        val horizontalScroll = rootView.findViewById(R.id.estateDetailHorizontalScroll) as HorizontalScrollView

        val chartLayout: LinearLayout = rootView.findViewById(R.id.estate_detail_dealHistory_chart_layout)

        val titleText: TextView = rootView.findViewById(R.id.estateDetailDealHistoryTitle)

        val colorDescLayout: LinearLayout = rootView.findViewById(R.id.estate_detail_dealHistory_color_desc_layout)

        // Container for deal history rows
        val dealHistoryContainer: LinearLayout = rootView.findViewById(R.id.estateDetailDealHistoryContainer)

        val areaRow: LinearLayout = view.findViewById(R.id.ll_selected_block)

        var dealHistoryItems = emptyList<Item>() // 這裡設置為默認空列表

        var columnSpan: Int = 0

        // Filter dropdowns
        val sortSpinner: Spinner = rootView.findViewById(R.id.sortSpinner1)

        val blockSpinner: Spinner = rootView.findViewById(R.id.sortSpinner2)

        var detailMoreView: TextView = rootView.findViewById(R.id.estate_detail_dealHistory_text_more)

        val contentContainer: LinearLayout = rootView.findViewById(R.id.estate_detail_dealHistory_content_layout)

        var isChecked:Boolean = true

        val dealTypeGroup: RadioGroup = rootView.findViewById(R.id.estate_detail_deal_type_radio_group)

        lateinit var dealTermsView: TextView

        var dealTypeIndex: Int = 0

        var currentPage: Int = 0

        var pageIndex: Int = 0

        val actionModel by lazy { EstateDetailActionDataModel(view.context).apply { delegate = this@DealHistorySection } }

        lateinit var btnMap: Map<Int, Btn>

        /**
         * One-shot flag. While it is true, the next sort spinner selection callback is swallowed
         * and the flag is cleared.
         */
        var buyEnabled: Boolean = false

        lateinit var items : List<CategoryItem2>

        // Selected block number
        var remark: String = "0"

        // The state chosen in the deal trend's state spinner.
        var searchKeyword: String? = null

        lateinit var filterLabel: String

        var blockSpinnerPosition: Int = 0

        lateinit var ageText: TextView

        lateinit var areaText: TextView

        var infoText: TextView = itemView.findViewById(R.id.info)

        /**
         * Also acts as the block spinner's one-shot skip flag. While it is true, the next block
         * selection is swallowed and the flag is cleared.
         */
        var hasDetailData: Boolean = false

        var dealLoading = false

        var dealShown = false

        // 存引用（便於更新）
        var buyTransaction: Transtion? = null

        var leaseTransaction : Transtion? = null

        var rentTransaction : Transtion? = null

        var floorUnit: FloorUnit? = null

        var districtName: String? = null

        var dealTypeVal: Int = 0

        var colorIndex: Int = 0

        /**
         * True until the first bind. The state spinner is built only once; later binds keep its
         * adapter and listener.
         */
        var isHighlighted: Boolean = false

        var isRequesting = false

        var transtion: Transtion? = null

        val rg_trans_data_history_type = view.findViewById<RadioGroup>(R.id.rg_trans_data_history_type)

        val ll_trans_data_history_tag_type: LinearLayout = view.findViewById(R.id.ll_trans_data_history_tag_type)

        val ll_trans_data_history_list: LinearLayout = view.findViewById(R.id.ll_trans_data_history_list)

        val formElementRadioQuestionMark: TextView = view.findViewById(R.id.formElementRadioQuestionMark)

        val formElementRadioNoteDesc: LinearLayout = view.findViewById(R.id.formElementRadioNoteDesc)

        val ll_trans_data_history: LinearLayout = view.findViewById(R.id.ll_trans_data_history)

        val ll_color_desc: LinearLayout = view.findViewById(R.id.ll_color_desc)

        val ll_trans_data_estate_unit_view_container: LinearLayout = view.findViewById(R.id.ll_trans_data_estate_unit_view_container)

        val ll_trans_data_estate_unit_view: LinearLayout = view.findViewById(R.id.ll_trans_data_estate_unit_view)

        val horizontalScrollView: HorizontalScrollView = view.findViewById(R.id.horizontalScrollView)

        var tv_detail_more: TextView = view.findViewById(R.id.tv_detail_more)

        var tv_estate_no_record: TextView = view.findViewById(R.id.tv_estate_no_record)

        var tv_floor_info: TextView = view.findViewById(R.id.tv_trans_title)

        var tv_key_fact_title: TextView = view.findViewById(R.id.tv_trans_title2)

        val spinner_state: Spinner = view.findViewById(R.id.spinner_state)

        val spinner_block: Spinner = view.findViewById(R.id.spinner_block)

        var stateId: String = "0"

        var blockId: String = "0"

        var isFirstStateLoad: Boolean = true

        var isFirstBlockLoad: Boolean = true

        var isFirstTypeLoad: Boolean = true

        var stateItems: MutableList<CategoryItem2> = mutableListOf()

        var buttons: MutableMap<Int, Btn> = mutableMapOf()

        // Deal terms start hidden whenever the holder is created.
        var tv_deal_terms: TextView = view.findViewById<TextView>(R.id.tv_deal_terms).apply { visibility = View.GONE }

        // Created on first use, with this section registered as the model's delegate.
        internal val transModelDelegate by lazy { EstateTransDataModel(view.context).apply { delegate = this@DealHistorySection } }

        var detailItems: MutableList<Item> = mutableListOf()

        var spanCount = 4

        var page = 1

        var pageSize: Int = 0

        var filterPairs: MutableList<Pair<String, String>> = mutableListOf()

        var isFirstLoad = true

        var fl_loading: FrameLayout = view.findViewById(R.id.fl_loading)

        // Builds one equal-width choice for the deal history radio group. A non-clickable button
        // is also disabled and greyed out, so it can neither be tapped nor take focus.
        private fun createRadioButton(id: Int, name: String, isChecked: Boolean, isClickable: Boolean, context: Context): RadioButton {
            val button = RadioButton(context)
            button.id = id
            button.isChecked = isChecked
            button.isClickable = isClickable
            button.isEnabled = isClickable
            button.maxLines = 1
            // The wide layout pads in dp. The narrow layout pads in sp, so its vertical padding
            // grows with the user's font scale.
            if (isWideLayout) {
                button.setPadding(dpToPx(0.0f, context), dpToPx(5.0f, context), dpToPx(0.0f, context), dpToPx(5.0f, context))
            } else {
                button.setPadding(dpToPx(0.0f, context), spToPx(5.0f, context), dpToPx(0.0f, context), spToPx(7.0f, context))
            }
            // The selector drawable replaces the radio circle, so the extra_fee_selector
            // background alone shows the checked state.
            button.setButtonDrawable(R.drawable.null_selector)
            button.setBackgroundResource(R.drawable.extra_fee_selector)
            button.text = name
            // Bold reflects only the checked state at creation. Later check changes do not restyle
            // the text here.
            button.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
            if (isClickable) {
                button.setTextColor(createColorStateListFromResources(context, R.color.color_acticePressGary, R.color.color_acticeNormalBlack, android.R.attr.state_pressed))
            } else {
                button.setTextColor(context.getColor(R.color.color_LightGray))
            }
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
            button.gravity = Gravity.CENTER
            // A zero width with weight 1 splits the group's width evenly among all buttons.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            params.weight = 1.0f
            // These margins are raw pixels, not dp.
            params.setMargins(5, 5, 5, 5)
            params.gravity = Gravity.CENTER
            button.layoutParams = params
            return button
        }

        // Fills an inflated deal history row and appends it to the history list
        fun onFacilityItemInflated(item: com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item, adapter: EstateDetailAdapter,
                                   trans_row: View, position: Int, parent: ViewGroup) {
            val tv_date_y: TextView = trans_row.findViewById(R.id.tv_date_y)
            val tv_date_dm: TextView = trans_row.findViewById(R.id.tv_date_dm)
            val tv_item_build_area: TextView = trans_row.findViewById(R.id.tv_item_build_area)
            val tv_item_build_area_unit_price: IconicsTextView = trans_row.findViewById(R.id.tv_item_build_area_unit_price)
            val tv_item_sales_area: TextView = trans_row.findViewById(R.id.tv_item_sales_area)
            val tv_item_sales_area_unit_price: IconicsTextView = trans_row.findViewById(R.id.tv_item_sales_area_unit_price)
            val detail_contract: TextView = trans_row.findViewById(R.id.tv_contract)
            val tr_price: TextView = trans_row.findViewById(R.id.tv_price)
            val tv_price_2: TextView = trans_row.findViewById(R.id.tv_price_2)
            val tv_price_sold_lease: TextView = trans_row.findViewById(R.id.tv_price_sold_lease)
            val tv_profit_loss: TextView = trans_row.findViewById(R.id.tv_profit_loss)
            val ll_profit_loss: LinearLayout = trans_row.findViewById(R.id.ll_profit_loss)
            val tv_districtEstate: TextView = trans_row.findViewById(R.id.tv_districtEstate)
            val tv_line_hoz: TextView = trans_row.findViewById(R.id.tv_line_hoz)
            val tv_address: TextView = trans_row.findViewById(R.id.tv_address)
            val tv_item_build_area_title: TextView = trans_row.findViewById(R.id.tv_item_build_area_title)
            val tv_item_sales_area_title: TextView = trans_row.findViewById(R.id.tv_item_sales_area_title)
            val ll_item_area: LinearLayout = trans_row.findViewById(R.id.ll_item_area)
            val rl_deal_history_row_to_other_view: RelativeLayout = trans_row.findViewById(R.id.rl_deal_history_row_to_other_view)
            val dealHistoryRowTag: ChipGroup = trans_row.findViewById(R.id.chg_tags)
            val ll_detail_deal_history_row: LinearLayout = trans_row.findViewById(R.id.ll_detail_deal_history_row)

            tv_districtEstate.text = item.detailCatname
            // The address is shown without the estate name already shown beside it
            item.detailAddress?.replace(item.detailCatname ?: "", "", true)?.trim()?.let { address ->
                if (adapter.isWideLayout) {
                    tv_line_hoz.visibility = View.GONE
                    tv_address.layoutParams = FlexboxLayout.LayoutParams(-1, -2)
                } else {
                    tv_line_hoz.visibility = booleanToVisibleOrGone(address.length > 0)
                    tv_address.layoutParams = FlexboxLayout.LayoutParams(-2, -2)
                }
                setTextOrHide(tv_address, address)
            }
            // The price is always shown in tv_price_2. The build area line and both area titles
            // are always hidden, so at most one area line shows.
            tr_price.visibility = View.GONE
            tv_price_2.visibility = View.VISIBLE
            ll_profit_loss.visibility = View.VISIBLE
            // Both date views receive the same full date string.
            tv_date_dm.text = item.detailDate
            tv_date_y.text = item.detailDate
            tv_item_build_area.text = item.detailBuildArea
            tv_item_sales_area_title.visibility = View.GONE
            tv_item_build_area_title.visibility = View.GONE
            tv_item_build_area.visibility = View.GONE
            tv_item_build_area_unit_price.visibility = View.GONE
            // Areas hide only when both strings are non-null and empty. A null area does not count
            // as empty.
            if (item.detailSaleableArea?.isEmpty() == true && item.detailBuildArea?.isEmpty() == true) {
                tv_item_sales_area.visibility = View.GONE
                tv_item_sales_area_unit_price.visibility = View.GONE
            } else {
                // Falls back to the build area when no saleable area is given
                if (item.detailSaleableArea?.isEmpty() == true) {
                    tv_item_sales_area.text = item.detailBuildArea
                    // For example, an area with unit price "12,000" reads " @12,000" after the
                    // area text.
                    tv_item_sales_area_unit_price.text = " @" + item.detailSqpriceByBuildArea
                } else {
                    tv_item_sales_area.text = item.detailSaleableArea
                    tv_item_sales_area_unit_price.text = " @" + item.detailSqpriceBySaleableArea
                }
            }
            // Visibility follows the raw label count, before null or blank labels are filtered
            // out.
            dealHistoryRowTag.visibility = if ((item.detailLabels?.size ?: 0) > 0) View.VISIBLE else View.GONE
            // Clears chips already in this row before adding the current labels.
            dealHistoryRowTag.removeAllViews()
            item.detailLabels?.forEach { label ->
                if (label != null && label.showWord?.isNotEmpty() == true) {
                    // Labels with an icon get the calendar drawable. Those without get no icon.
                    val chip: Chip = if (label.icon == null) {
                        createChip(dealHistoryRowTag.context, "", label.showWord, "", 12.0f, 0,
                            R.color.color_gainsboro, null, null, R.color.color_DarkGray, false, false, null)
                    } else {
                        createChip(dealHistoryRowTag.context, "", label.showWord, "", 12.0f, 0,
                            R.color.color_gainsboro, R.drawable.calendar, R.color.color_black, R.color.color_DarkGray, false, false, null)
                    }
                    dealHistoryRowTag.addView(chip)
                }
            }
            // The case-insensitive match means any other value, including null, falls to the lease
            // branch.
            if (item.buyRent.equals(Property_Key.BuyRent.BUY.tag, true)) {
                tv_price_2.text = item.detailPrice
                tv_price_2.setTextColor(view.context.getColor(R.color.color_red))
                tv_price_sold_lease.visibility = View.GONE
            } else {
                // Lease prices are prefixed with the lease text and drawn in dark green. Sale
                // prices are drawn in red.
                tv_price_2.text = view.context.resources.getString(R.string.estate_detail_property_lease) + item.detailPrice
                tv_price_2.setTextColor(view.context.getColor(R.color.color_green_dark))
                tv_price_sold_lease.visibility = View.GONE
            }
            if (item.detailProfitLossPercent?.isNotEmpty() == true) {
                tv_profit_loss.visibility = View.VISIBLE
                // Only the exact, case-sensitive values PROFIT and LOSS add a "+ " or "- " sign.
                if (item.detailProfitLoss.equals("PROFIT")) {
                    setTextOrHide(tv_profit_loss, "+ " + item.detailProfitLossPercent)
                } else if (item.detailProfitLoss.equals("LOSS")) {
                    setTextOrHide(tv_profit_loss, "- " + item.detailProfitLossPercent)
                }
            } else {
                tv_profit_loss.visibility = View.GONE
            }
            if (item.detailUrl?.isNotEmpty() == true) {
                rl_deal_history_row_to_other_view.visibility = View.VISIBLE
                val outValue = TypedValue()
                // resolveRefs is true, so resourceId names the theme's selectable background
                // drawable, giving the row a touch highlight.
                trans_row.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                trans_row.setBackgroundResource(outValue.resourceId)
                // Only rows with a detail link show the arrow view and react to taps.
                trans_row.setOnClickListener(TransactionDetailClickListener(item, adapter))
            } else {
                rl_deal_history_row_to_other_view.visibility = View.GONE
                ll_detail_deal_history_row.setOnClickListener(null)
            }
            // Rows are appended in the order this method is called.
            ll_trans_data_history_list.addView(trans_row)
        }

        private lateinit var radioGroup: RadioGroup

        // Subtitle and button row
        private lateinit var subtitleText: TextView        // 小标题 (subtitle)

        var emptyStateText = rootView.findViewById(R.id.estate_detail_dealHistory_text_nodata)  as TextView

        private lateinit var fm: FrameLayout

        // ✅ LAZY: Delay creation of transaction model until first access
        private val transactionModel: EstateTransDataModel by lazy { EstateTransDataModel(view.context) }

        private var transaction: Transtion? = null

        var selectedIndex: Int = 0

        var addressText: String? = null

        private var isReady: Boolean = false


        // Rebuilds the deal history list with one row per transaction item
        private fun bindDealHistoryItems(items: List<com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item>) {
            val tagTextColor = R.color.color_DarkGray
            // Rebinding replaces the rows instead of appending to them. An empty list leaves the
            // container empty.
            dealHistoryContainer.removeAllViews()
            for (item in items) {
                val view = LayoutInflater.from(dealHistoryContainer.context)
                    .inflate(R.layout.detail_deal_history_row, dealHistoryContainer, false)
                val tvDateY: TextView = view.findViewById(R.id.tv_date_y)
                val tvDateDm: TextView = view.findViewById(R.id.tv_date_dm)
                val tvBuildArea: TextView = view.findViewById(R.id.tv_item_build_area)
                val tvBuildAreaUnitPrice: IconicsTextView = view.findViewById(R.id.tv_item_build_area_unit_price)
                val tvSalesArea: TextView = view.findViewById(R.id.tv_item_sales_area)
                val tvSalesAreaUnitPrice: IconicsTextView = view.findViewById(R.id.tv_item_sales_area_unit_price)
                val tvContract: TextView = view.findViewById(R.id.tv_contract)
                val tvPrice: TextView = view.findViewById(R.id.tv_price)
                val tvPrice2: TextView = view.findViewById(R.id.tv_price_2)
                val tvPriceSoldLease: TextView = view.findViewById(R.id.tv_price_sold_lease)
                val tvProfitLoss: TextView = view.findViewById(R.id.tv_profit_loss)
                val llProfitLoss: LinearLayout = view.findViewById(R.id.ll_profit_loss)
                val tvDistrictEstate: TextView = view.findViewById(R.id.tv_districtEstate)
                val tvLineHoz: TextView = view.findViewById(R.id.tv_line_hoz)
                val tvAddress: TextView = view.findViewById(R.id.tv_address)
                val tvBuildAreaTitle: TextView = view.findViewById(R.id.tv_item_build_area_title)
                val tvSalesAreaTitle: TextView = view.findViewById(R.id.tv_item_sales_area_title)
                val llItemArea: LinearLayout = view.findViewById(R.id.ll_item_area)
                val rlToOtherView: RelativeLayout = view.findViewById(R.id.rl_deal_history_row_to_other_view)
                val llRow: LinearLayout = view.findViewById(R.id.ll_detail_deal_history_row)
                val chgTags: ChipGroup = view.findViewById(R.id.chg_tags)

                tvDistrictEstate.text = item.detailCatname
                // The address is shown without the estate name it starts with
                item.detailAddress?.replace(item.detailCatname ?: "", "", ignoreCase = true)?.trim()?.let { address ->
                    if (isWideLayout) {
                        // In full-width mode the separator is dropped and the address takes a
                        // whole row of the flexbox.
                        tvLineHoz.visibility = View.GONE
                        tvAddress.layoutParams = FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    } else {
                        // The separator shows only when some address text is left after the estate
                        // name is stripped.
                        tvLineHoz.visibility = booleanToVisibleOrGone(address.length > 0)
                        tvAddress.layoutParams = FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                    setTextOrHide(tvAddress, address)
                }

                // Each row is freshly inflated, so these fixed visibilities cannot leak from one
                // item to the next. The build-area views are always hidden, and the area is shown
                // through the saleable-area views.
                tvPrice.visibility = View.GONE
                tvPrice2.visibility = View.VISIBLE
                llProfitLoss.visibility = View.VISIBLE
                tvDateDm.text = item.detailDate?.substringAfter('-')
                tvDateY.text = item.detailDate?.substringBefore('-')
                tvBuildArea.text = item.detailBuildArea
                tvSalesAreaTitle.visibility = View.GONE
                tvBuildAreaTitle.visibility = View.GONE
                tvBuildArea.visibility = View.GONE
                tvBuildAreaUnitPrice.visibility = View.GONE

                // Both areas are hidden only when both are empty strings. A null on either side
                // makes this false and falls through to the else branch.
                if (item.detailSaleableArea?.isEmpty() == true && item.detailBuildArea?.isEmpty() == true) {
                    tvSalesArea.visibility = View.GONE
                    tvSalesAreaUnitPrice.visibility = View.GONE
                } else {
                    // Falls back to the build area when no saleable area is given
                    if (item.detailSaleableArea?.isEmpty() == true) {
                        tvSalesArea.text = item.detailBuildArea
                        tvSalesAreaUnitPrice.text = " @" + item.detailSqpriceByBuildArea
                    } else {
                        tvSalesArea.text = item.detailSaleableArea
                        tvSalesAreaUnitPrice.text = " @" + item.detailSqpriceBySaleableArea
                    }
                }

                chgTags.visibility = if ((item.detailLabels?.size ?: 0) > 0) View.VISIBLE else View.GONE
                chgTags.removeAllViews()
                item.detailLabels?.forEach { label ->
                    if (label?.showWord?.isNotEmpty() == true) {
                        // Only whether icon is null matters here. A label with any icon gets the
                        // calendar drawable, and its icon value is not used.
                        val chip = if (label.icon == null) {
                            createChip(
                                chgTags.context, "", label.showWord, "", 12f, 0,
                                R.color.color_gainsboro, null, null, tagTextColor, false, false, null
                            )
                        } else {
                            createChip(
                                chgTags.context, "", label.showWord, "", 12f, 0,
                                R.color.color_gainsboro, R.drawable.calendar, R.color.color_black,
                                tagTextColor, false, false, null
                            )
                        }
                        // Labels with a null or empty showWord add no chip.
                        chgTags.addView(chip)
                    }
                }

                // The comparison with the BUY tag ignores case. Any other value is shown as a
                // lease, in green, with the lease label in front of the price.
                if (item.buyRent.equals(Property_Key.BuyRent.BUY.tag, ignoreCase = true)) {
                    tvPrice2.text = item.detailPrice
                    tvPrice2.setTextColor(v.context.getColor(R.color.color_red))
                    tvPriceSoldLease.visibility = View.GONE
                } else {
                    tvPrice2.text = v.context.resources.getString(R.string.estate_detail_property_lease) + item.detailPrice
                    tvPrice2.setTextColor(v.context.getColor(R.color.color_green_dark))
                    tvPriceSoldLease.visibility = View.GONE
                }

                if (item.detailProfitLossPercent?.isNotEmpty() == true) {
                    tvProfitLoss.visibility = View.VISIBLE
                    // The sign comes from substrings of detailProfitLoss. For example "PROFIT"
                    // with "12%" gives "+ 12%", and "LOSS" gives "- 12%".
                    if (item.detailProfitLoss?.contains("PROFIT") == true) {
                        setTextOrHide(tvProfitLoss, "+ " + item.detailProfitLossPercent)
                    } else if (item.detailProfitLoss?.contains("LOSS") == true) {
                        setTextOrHide(tvProfitLoss, "- " + item.detailProfitLossPercent)
                    }
                } else {
                    tvProfitLoss.visibility = View.GONE
                }

                if (item.detailUrl?.isNotEmpty() == true) {
                    rlToOtherView.visibility = View.VISIBLE
                    // The ripple background is resolved from the current theme, so only rows that
                    // open a link look pressable.
                    val value = TypedValue()
                    view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                    view.setBackgroundResource(value.resourceId)
                    // The click goes to openDealHistoryItem with this row's item. The lambda
                    // captures the item, so each row keeps its own.
                    view.setOnClickListener(TransactionDetailClickListener(item, this@EstateDetailAdapter))
                } else {
                    rlToOtherView.visibility = View.GONE
                    llRow.setOnClickListener(null)
                }
                dealHistoryContainer.addView(view)
            }
        }

        // Text view with an optional coloured icon character in front of the text; null when there is no text
        fun createIconTextView(
            context: Context,
            icon: String,
            text: String?,
            newsStringSizeStatus: Float,
            colorCode: String
        ): IconicsTextView? {
            val view = IconicsTextView(context)
            // The right padding of 60 is in pixels, not dp, so the gap scales with screen density.
            view.setPadding(0, 0, 60, 0)
            view.gravity = Gravity.CENTER
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, newsStringSizeStatus)
            if (text != null && text.length > 0) {
                if (icon.length == 0) {
                    setTextOrHide(view, text)
                    return view
                }
                // The colour span covers index 0 to 1 only. A single-character icon gets
                // colourCode, and the text keeps the default colour. colourCode must be something
                // Color.parseColor accepts, or it throws IllegalArgumentException.
                val string = SpannableString(icon + text)
                string.setSpan(
                    ForegroundColorSpan(Color.parseColor(colorCode)),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                view.text = string
                return view
            }
            return null
        }

        var isViewReady: Boolean = false

        /**
         * True until the first non-empty block is seen. After that, the block preselection follows
         * remark instead of the server default.
         */
        var isCollapsed: Boolean = true

        /**
         * Maps a deal type key to its index: "buy" is 0, "rent" is 1, "estate_unit_view" is 2, and
         * any other value is -3.
         */
        fun parseDealType(value: String): Int = when(value) {
            "rent" -> 1
            "estate_unit_view" -> 2
            "buy"  -> 0
            else   -> -3
        }

        override fun didIncrementCounter() {}

        /**
         * A null floor unit shows the empty state. In both cases the loading overlay is hidden.
         */
        override fun didFloorUnitRecieveDataUpdate(floorUnit: FloorUnit?) {
            this@DealHistorySection.floorUnit = floorUnit
            dealHistoryContainer.visibility = View.GONE
            if (floorUnit == null) {
                contentContainer.visibility = View.GONE
                emptyStateText.visibility = View.VISIBLE
            } else {
                contentContainer.visibility = View.VISIBLE
                emptyStateText.visibility = View.GONE
                detailMoreView.visibility = View.VISIBLE
                // Set before binding so the selection fired by the block spinner's adapter and
                // setSelection does not trigger a second request.
                hasDetailData = true
                bindFloorUnit(floorUnit)
            }
            loadingOverlay.setVisibleOrGone(false)
        }

        override fun didGetFloorPlan(floorPlan: FloorPlan?) {}

        /**
         * The error details are not used; any failure just shows the empty state and clears the
         * overlay.
         */
        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
            dealHistoryContainer.visibility = View.GONE
            contentContainer.visibility = View.GONE
            emptyStateText.visibility = View.VISIBLE
            loadingOverlay.setVisibleOrGone(false)
        }

        override fun didGetAllTransFromUnit(html: String) {
            // childFragmentManager throws once the host is detached, so a late response is
            // dropped. In that case the overlay is left as it is.
            if (hostFragment().isAdded) {
                loadingOverlay.setVisibleOrGone(false)
                showFragment(R.id.estate_detail_fragment_container, WebViewFragment.create(title = addressText ?: "", content = html), hostFragment().childFragmentManager, "WebVC")
            }
        }

        // ── Bind the floor unit's spinners, colour legend and unit table ──────
        fun bindFloorUnit(floorUnit: FloorUnit) {
            // ── Populate sort spinner ────────────────────────────────────────────
            if (isHighlighted) {
                isHighlighted = false
                // Arms the skip for the callback that follows setting the adapter or calling
                // setSelection below.
                buyEnabled = true
                if ((floorUnit.states?.size ?: 0) > 0) {
                    val stateItems = ArrayList<CategoryItem2>()
                    var stateSelectedIndex: Int? = null
                    // States with an empty stateNo are left out of the spinner.
                    floorUnit.states?.forEachIndexed { index, state ->
                        if (state.stateNo.isNotEmpty()) {
                            if (state.stateNo == floorUnit.default_select_state_no) {
                                stateSelectedIndex = index
                            }
                            stateItems.add(CategoryItem2(state.stateNo, state.detailStateName))
                        }
                    }
                    sortSpinner.visibility = View.VISIBLE
                    sortSpinner.adapter = HighlightPhoneCodeAdapter(rootView.context, stateItems)

                    sortSpinner.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            position: Int,
                            id: Long
                        ) {
                            // The selection fired right after the adapter is set is skipped once
                            if (!buyEnabled) {
                                val selectedId = stateItems[position].id
                                if (selectedId != null) {
                                    // A new state resets the block to "0", so the query covers all
                                    // blocks of that state.
                                    this@DealHistorySection.searchKeyword = selectedId
                                    this@DealHistorySection.remark = "0"
                                    floorUnit.states?.get(position)?.let { item ->
                                        Log.i(logTag(), "position:${position}")
                                        // For example, cat_id from the chosen state, state_no "A",
                                        // block_no "0".
                                        val queryList = mutableListOf("cat_id" to (item.stateCatid ?: ""), "state_no" to selectedId, "block_no" to this@DealHistorySection.remark)
                                        loadingOverlay.setVisibleOrGone(true)
                                        transDataModel?.getDealTrendData(queryList)
                                    }
                                }
                                return
                            }
                            buyEnabled = false
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {}
                    }
                    // With no state matching default_select_state_no, the spinner stays on its
                    // first entry.
                    stateSelectedIndex?.let { sortSpinner.setSelection(it) }
                } else {
                    sortSpinner.visibility = View.GONE
                }
            }

            // ── Populate block spinner ───────────────────────────────────────────
            if ((floorUnit.blocks?.size ?: 0) > 0 && !floorUnit.isHouse) {
                val blockItems = ArrayList<CategoryItem2>()
                var blockSelectedIndex: Int? = null
                floorUnit.blocks?.forEachIndexed { index, block ->
                    if (block.blockNo.isNotEmpty()) {
                        // On the very first pass, only the first non-empty block is compared with
                        // default_select_block_no.
                        if (this@DealHistorySection.isCollapsed) {
                            this@DealHistorySection.isCollapsed = false
                            if (floorUnit.default_select_block_no == block.blockNo) {
                                blockSelectedIndex = index
                            }
                        } else if (this@DealHistorySection.remark == block.blockNo) {
                            blockSelectedIndex = index
                        }
                        blockItems.add(CategoryItem2(block.blockNo, block.detailBlockName))
                    }
                }
                blockSpinner.visibility = View.VISIBLE
                // Unlike the state spinner, the block spinner is rebuilt on every bind, so remark
                // decides which block is shown as selected.
                blockSpinner.adapter = PhoneCodeSpinnerAdapter(rootView.context, blockItems)
                blockSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // The selection fired right after the adapter is set is skipped once
                        if (!hasDetailData) {
                            val selectedId = blockItems[position].id
                            if (selectedId != null) {
                                this@DealHistorySection.remark = selectedId
                                floorUnit.blocks?.get(position)?.let { item ->
                                    Log.i(logTag(), "position:${position}")
                                    // The currently selected state is kept and only the block
                                    // changes.
                                    val queryList = mutableListOf("cat_id" to (item.blockCatid ?: ""), "state_no" to (this@DealHistorySection.searchKeyword ?: ""), "block_no" to selectedId)
                                    loadingOverlay.setVisibleOrGone(true)
                                    transDataModel?.getDealTrendData(queryList)
                                }
                            }
                            return
                        }
                        hasDetailData = false
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }
                blockSelectedIndex?.let { blockSpinner.setSelection(it) }
            } else {
                blockSpinner.visibility = View.GONE
            }

            // Cleared first so that repeated binds do not stack old rows and legend entries.
            chartLayout.removeAllViews()
            colorDescLayout.removeAllViews()
            // ── Populate color descriptions + unit cards ─────────────────────────
            floorUnit.colorDesc?.forEach { desc ->
                colorDescLayout?.let { layout ->
                    layout.addView(createStatusText(layout.context, "{cmd_checkbox_blank_circle}", desc.description, 12f, desc.backgroundColorCode))
                }
            }

            // ── Populate floor / room unit cards (max 5 floors) ─────────────────
            var hasUnits = false
            floorUnit.floors?.forEachIndexed { index, item ->
                if (index < 5) {
                    val container = LinearLayout(rootView.context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // setMargins takes raw pixels, so the spacing is not scaled by screen
                            // density.
                            setMargins(12, 8, 12, 8)
                        }
                        orientation = LinearLayout.HORIZONTAL
                    }
                    item.roomsDetails?.forEach { detail ->
                        try {
                            // Inflation finishes later on the main thread, after this method has
                            // returned. bindRoomUnit gets the row container and does the
                            // placement.
                            AsyncLayoutInflater(chartLayout.context)
                                .inflate(R.layout.estate_unit, chartLayout) { view, resId, parent ->
                                    bindRoomUnit(detail, container, this@EstateDetailAdapter, view, resId, parent)
                                }
                        } catch (e: Exception) {
                            reporting.ErrorReporter.getInstance().recordException(e)
                        }
                        // Counts room details, not successfully inflated cards, so a failed
                        // inflate still counts as data.
                        hasUnits = true
                    }
                    // The row is added right away, even before any of its cards arrive.
                    chartLayout.addView(container)
                }
            }

            if (hasUnits) {
                detailMoreView.visibility = View.VISIBLE
                emptyStateText.visibility = View.GONE
            } else {
                // Removes the empty floor rows added above.
                chartLayout.removeAllViews()
                emptyStateText.visibility = View.VISIBLE
                detailMoreView.visibility = View.GONE
            }

            // ── 查看更多 CTA ─────────────────────────────────────────────────────
            detailMoreView.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Read at click time, so the latest transaction data is used rather than
                    // whatever was present at bind time.
                    val transtion = this@DealHistorySection.transtion
                    val buyPayload   = transtion?.transactionsCombine?.detailTransactions?.transactionBuyUrl
                    val rentPayload  = transtion?.transactionsCombine?.detailTransactions?.transactionRentUrl
                    val historyUrl   = this@DealHistorySection.transtion?.transactionsCombine?.detailTransactions?.historyMoreUrl

                    val catId: String?
                    val isUnit: Boolean = (floorUnit.states?.size?:0) > 0
                    if (isUnit) {
                        catId = floorUnit.states?.get(0)?.stateCatid
                    } else if ((floorUnit.blocks?.size ?: 0) > 0) {
                        catId = floorUnit.blocks?.get(0)?.blockCatid
                    } else {
                        catId = null
                    }
                    if(catId == null) return

                    val title   = v.context.resources.getString(if (isUnit) R.string.estate_detail_property_transactions else R.string.estate_detail_property_unit_table)
                    // With no states, "0" is sent as the state number.
                    val state_no    = if (isUnit) floorUnit.default_select_state_no else "0"
                    val block_no  = floorUnit.default_select_block_no

                    val vc = LatestTransactionsFragment.newInstance(
                        title,
                        catId,
                        state_no,
                        block_no,
                        this@DealHistorySection.searchKeyword,
                        this@DealHistorySection.remark,
                        buyPayload,
                        rentPayload,
                        historyUrl,
                        2
                    )
                    // The list page shows the estate's name and address rows above its deals.
                    vc.setDetailList(getInfoTableItems())

                    showFragment(R.id.estate_detail_fragment_container, vc, hostFragment().parentFragmentManager, "DealHistoryVC")
                }
            })
        }

        // ── Render a list of transHistory rows into a container ─────────────────
        fun renderDealHistory(items: List<com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item>) {
            // Cleared before re-rendering. Rows appear asynchronously, and bindTransRow attaches
            // each one.
            bindDealHistoryItems(items)
        }

        // One colour legend entry: the coloured dot icon and its description.
        private fun createStatusText(context: Context, icon: String, text: String?, textSize: Float, colorCode: String?): TextView =
            createTextView(context, text, textSize, icon).apply {
                colorCode?.let { runCatching { setTextColor(Color.parseColor(it)) } }
            }

        val sectionView: View = itemView

        val dealHistoryView: LinearLayout = itemView.findViewById(R.id.dealHistoryView)

        val dealTitle: TextView = itemView.findViewById(R.id.dealTitle)

        val floorButtonRow: LinearLayout = itemView.findViewById(R.id.buttonRow)

        val floorListLayout: LinearLayout = itemView.findViewById(R.id.list)

        val layoutInclude: LinearLayout = itemView.findViewById(R.id.layoutInclude)

        var detailPriceHistoryMoreView: TextView = itemView.findViewById(R.id.detailPriceHistoryMoreView)

        var emptyDealText: TextView = itemView.findViewById(R.id.emptyDealText)

        var dealTypeLabel: TextView = itemView.findViewById(R.id.dealTypeLabel)

        var progressBar: FrameLayout = itemView.findViewById(R.id.progressBar)

        /**
         * The model is created on first access, with this holder as its delegate. The first access
         * is the initial fetch in bind.
         */
        internal val transDataModel: EstateTransDataModel by lazy {
            EstateTransDataModel(itemView.context).apply { delegate = this@DealHistorySection }
        }

        var historyTransaction: Transtion? = null

        var initialized: Boolean = false

        var galleryShown: Boolean = false

        var hasChart: Boolean = false

        var isChartMode: Boolean = false

        var needsRefresh: Boolean = false

        var pageCount: Int = 0

        var categoryItems: MutableList<CategoryItem2> = mutableListOf()

        var dealTypeBtns: MutableMap<Int, Btn> = mutableMapOf()

        /**
         * Bind reads only the combined transactions and the detail fields below. The section state
         * is reset only on builds allowed by the "DEAL" flag.
         */
        fun bind(item: Detail) {

            val combined = item.detailTransactionsCombine

            // Set the info pairs once
            if (detailInfoPairs == null) {
                detailInfoPairs = mutableListOf(
                    DetailInfoTablePairItem(
                        key = "detail_name",
                        name = "",
                        value = item.detailName
                    ),
                    DetailInfoTablePairItem(
                        key = "detail_name_2",
                        name = "",
                        value = item.detailName2
                    ),
                    DetailInfoTablePairItem(
                        key = "detail_address",
                        name = "",
                        value = item.detailAddress
                    )
                )

                // Fetch the transaction details from the server
                item.detailTransactionsCombine?.detailTransactions?.transactionBuyUrl?.let {
                    url -> transDataModel.getTransactionDetail(url, EstateTransDataModel.TRANSFIELD.other)
                }
            }


            // The deal section is built only while the "DEAL" flag is not true. It is set to true
            // once the build finishes, so later binds of this holder keep the existing views,
            // listeners and fetched state instead of resetting them.
            if (chartValues["DEAL"] != true){
                isChartMode = false
                needsRefresh = true
                val hasDeal = combined?.hasRecord == true

                // Reset state
                buyTransaction= null
                leaseTransaction= null
                // Responses from an earlier build are dropped, so the "more" link and the floor
                // list start from this item's data.
                historyTransaction= null
                floorUnit= null

                initialized = true
                isChecked = true
                expanded = true
                galleryShown = true
                selectedIndex = 0
                // With pageIndex still at its initial 0, this gives -1.
                dealTypeIndex = pageIndex - 1
                blockSpinnerPosition = 0
                hasChart = false

                // The old rows, radio buttons and cached button maps are cleared before
                // rebuilding, so options are not added twice.
                detailContainer.removeAllViews()
                dealTypeGroup?.removeAllViews()
                dealHistoryView.removeAllViews()
                categoryItems.clear()
                dealTypeBtns.clear()

                // The listener is removed before clearCheck() and before buttons are re-added.
                // clearCheck() reports -1, which the listener would route to the history branch
                // and fetch; a pre-checked new button would also fire a fetch.
                dealTypeGroup?.setOnCheckedChangeListener(null)
                dealTypeGroup?.clearCheck()

                // A radio group is shown only for more than one button. Otherwise infoText shows
                // the name of the last button in the list. An empty list leaves the text unchanged
                // but still shows infoText.
                if ((combined?.detailTransactions?.menuBtn?.btns?.size ?: 0) > 1) {
                    // Multiple types available
                    dealTypeGroup?.visibility = View.VISIBLE
                    dealTypeLabel.visibility = View.VISIBLE
                    combined?.detailTransactions?.menuBtn?.btns?.forEachIndexed { index, btn ->
                        if (btn?.status == "enable") {
                            dealTypeGroup?.let { group ->
                                val radioButton = createRadioButton(
                                    id = parseDealType(btn?.value ?: ""),
                                    name = btn?.name ?: "",
                                    isChecked = index == 0,
                                    isClickable = true,
                                    context = group.context
                                )
                                group.addView(radioButton)
                            }
                        }
                    } ?: dealTypeGroup?.let { group ->
                        // Default buy / rent / history options
                        group.addView(
                            createRadioButton(
                                id = 0,
                                name = group.context.resources.getString(R.string.property_buy),
                                isChecked = true,
                                isClickable = true,
                                context = group.context
                            )
                        )
                        group.addView(
                            createRadioButton(
                                id = 1,
                                name = group.context.resources.getString(R.string.property_rent),
                                isChecked = false,
                                isClickable = true,
                                context = group.context
                            )
                        )
                        group.addView(
                            createRadioButton(
                                id = 2,
                                name = group.context.resources.getString(R.string.estate_detail_property_history_trans),
                                isChecked = false,
                                isClickable = true,
                                context = group.context
                            )
                        )
                    }
                    // Checked ids map 0 to buy and 1 to rent, and any other id to history. The ids
                    // returned by parseDealType therefore decide which URL is fetched. The spinner
                    // is shown before the fetch and hidden by the delegate callbacks.
                    dealTypeGroup?.setOnCheckedChangeListener { _, checkedId ->
                        progressBar.setVisibleOrGone(true)
                        val transactions = combined?.detailTransactions
                        when (checkedId) {
                            0 -> transactions?.transactionBuyUrl?.let {
                                transDataModel.getTransactionDetail(it, EstateTransDataModel.TRANSFIELD.buy)
                            }
                            1 -> transactions?.transactionRentUrl?.let {
                                transDataModel.getTransactionDetail(it, EstateTransDataModel.TRANSFIELD.rent)
                            }
                            else -> transactions?.historyMoreUrl?.let {
                                transDataModel.getTransactionDetail(it, EstateTransDataModel.TRANSFIELD.history)
                            }
                        }
                    }
                } else {
                    // Single Type or No Type
                    combined?.detailTransactions?.menuBtn?.btns?.forEach { btn ->
                        infoText.text = btn?.name
                    }
                    infoText.visibility = View.VISIBLE
                    dealTypeGroup?.visibility = View.GONE
                }

                dealHistoryView.visibility = View.VISIBLE
                layoutInclude.visibility = View.GONE

                // This seeds buyTransaction from the bound item so the "more" link has URLs and a
                // catId before any fetch returns. A later buy response replaces it, and the link
                // then uses that response's URLs.
                buyTransaction= Transtion(
                    Property_Key.BuyRent.BUY.tag,
                    item.catId,
                    item.detailAddress,
                    item.detailInfoTablePair,
                    item.detailName,
                    item.detailName2,
                    "1",
                    "",
                    item.detailUrl,
                    item.detailTransactionsCombine,
                    "",
                    "",
                    "",
                    "",
                    "",
                    null,
                    null,
                )

                // Deal items
                val array = combined?.detailTransactions?.items
                // Both a null list and an empty list show the empty text and hide the "more" link.
                if (array == null){
                    emptyDealText.visibility = View.VISIBLE
                    detailPriceHistoryMoreView.visibility = View.GONE
                } else if (array.size > 0){
                    detailPriceHistoryMoreView.visibility = View.VISIBLE
                    emptyDealText.visibility = View.GONE
                    bindDealHistoryItems(array)
                } else {
                    emptyDealText.visibility = View.VISIBLE
                    detailPriceHistoryMoreView.visibility = View.GONE
                }
                chartValues["DEAL"] = true

                detailPriceHistoryMoreView.setTextColor(
                    createColorStateListFromResources(detailPriceHistoryMoreView.context,
                        R.color.color_Lighthse28green,
                        R.color.color_hse28green,
                        android.R.attr.state_pressed)
                )
                detailPriceHistoryMoreView.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        val buyUrl = buyTransaction?.transactionsCombine?.detailTransactions?.transactionBuyUrl
                        val rentUrl = buyTransaction?.transactionsCombine?.detailTransactions?.transactionRentUrl
                        val historyUrl = buyTransaction?.transactionsCombine?.detailTransactions?.historyMoreUrl

                        // This falls back to "0" when there is no transaction or its catId is
                        // null.
                        val targetType = buyTransaction?.catId ?: "0"

                        val title = v.context.resources.getString(R.string.estate_detail_property_transactions)
                        val fragment = LatestTransactionsFragment.newInstance(title, targetType, "0","0", addressText, remark, buyUrl, rentUrl, historyUrl, 0)

                        // This hands over the holder's own list, including any pairs appended by
                        // earlier responses.
                        fragment.setDetailList(getInfoTableItems())

                        // These entry preferences are written before the fragment is shown.
                        AppPreferences.put("appEntry", "estate")
                        AppPreferences.put("appSubEntry", "detail")
                        // show it
                        showFragment(R.id.estate_detail_fragment_container, fragment, controller.parentFragmentManager, "DealHistoryVC")
                    }
                })

            }

        }

        /**
         * Responses are routed by field name. "buy" and "rent" redraw the deal list, "history" and
         * "getHistory" draw the floor units, and any other name appends info pairs.
         */
        override fun didRecieveDataUpdate(transtion: Transtion?, TRANSFIELD: String) {
            val transfield = TRANSFIELD
            Log.i(logTag, "TRANSFIELD is ${transfield.toString()}")

            if (transfield == "buy" || transfield == "rent"){
                // The list is filed by the response's buyRent tag, not by the requested field. A
                // "buy" request whose response is tagged RENT replaces leaseTransaction, and
                // buyTransaction stays as it was.
                if (transtion?.transactionsCombine?.buyRent == Property_Key.BuyRent.RENT.tag){
                    leaseTransaction = transtion
                } else {
                    buyTransaction = transtion
                }

                val itemCount = transtion?.transactionsCombine?.detailTransactions?.items?.size ?: 0

                if (itemCount > 0) {
                    // Data found
                    transtion?.transactionsCombine?.detailTransactions?.items?.let {
                        renderDealHistory(it)
                    }

                    layoutInclude.visibility = View.GONE
                    detailPriceHistoryMoreView.visibility = View.VISIBLE
                    emptyDealText.visibility = View.GONE
                } else {
                    // No data found: Clear dealHistoryView and show the "No Data" row
                    dealHistoryView.removeAllViews()
                    emptyDealText.visibility = View.VISIBLE
                }

                dealHistoryView.visibility = View.VISIBLE
                layoutInclude.visibility = View.GONE
                progressBar.setVisibleOrGone(false)

            } else if (transfield == "history" || transfield == "getHistory"){
                historyTransaction = transtion
                floorUnit = transtion?.transactionHistoryDetail?.floorGroup
                dealHistoryView.visibility = View.GONE

                // With no floor group, the empty text is shown and the spinner is hidden before
                // returning. The floor list is not redrawn and keeps its earlier content.
                if (historyTransaction?.transactionHistoryDetail?.floorGroup == null){
                    layoutInclude.visibility = View.GONE
                    emptyDealText.visibility= View.VISIBLE
                    progressBar.setVisibleOrGone(false)
                    return
                }
                layoutInclude.visibility = View.VISIBLE
                emptyDealText.visibility= View.GONE
                detailPriceHistoryMoreView.visibility=View.VISIBLE
                // initialized is set only when a floor group exists.
                initialized = true

                historyTransaction?.transactionHistoryDetail?.floorGroup?.let {
                    bindFloorUnit(it)
                }
                progressBar.setVisibleOrGone(false)

            } else {
                // Each response that reaches this branch appends its pairs, so repeated responses
                // add duplicate rows to detailInfoPairs.
                transtion?.detailInfoTablePair?.let {
                    detailInfoPairs?.addAll(it.filterNotNull())
                }
                progressBar.setVisibleOrGone(false)
            }

        }

        override fun didSearchChart(detailChart: DetailChart?) {

        }

        /**
         * A failed request only hides the spinner. Views and transactions from earlier responses
         * stay as they were.
         */
        override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
            progressBar.setVisibleOrGone(false)
        }

        /**
         * This returns the live list, which is null until the first bind.
         */
        private fun getInfoTableItems(): MutableList<DetailInfoTablePairItem>? {
            return detailInfoPairs
        }

        inner class HighlightPhoneCodeAdapter(
            context: Context,
            items: List<CategoryItem2>
        ) : ArrayAdapter<CategoryItem2>(context, 0, items) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.phone_spinner_dropdown, parent, false)
                view.findViewById<TextView>(R.id.tv_phone_code).text = item?.name
                // The row whose id equals highlightedCodeId gets a grey background.
                if (searchKeyword == item?.id) {
                    view.findViewById<TextView>(R.id.tv_phone_code).setBackgroundColor(
                        view.findViewById<TextView>(R.id.tv_phone_code).context.getColor(
                            R.color.color_light_light_grey
                        )
                    )
                } else {
                    // The background is cleared explicitly because a recycled row may still carry
                    // the highlight from another position.
                    view.findViewById<TextView>(R.id.tv_phone_code).setBackgroundColor(0)
                }
                return view
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.simple_spinner_main, parent, false)
                view.findViewById<TextView>(R.id.tv_spinner_main).text = item?.name
                return view
            }
        }

        // --------------- PHONE CODE SPINNER ADAPTER (simple_spinner_main) ------------
        inner class PhoneCodeSpinnerAdapter(
            context: Context,
            items: List<CategoryItem2>
        ) : ArrayAdapter<CategoryItem2>(context, 0, items) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.phone_spinner_dropdown, parent, false)
                view.findViewById<TextView>(R.id.tv_phone_code).text = item?.name

                // The stored value is compared with the item's id, not with the row position.
                if (remark == item?.id) {
                    view.findViewById<TextView>(R.id.tv_phone_code).setBackgroundColor(
                        view.findViewById<TextView>(R.id.tv_phone_code).context.getColor(R.color.color_light_light_grey)
                    )
                } else {
                    view.findViewById<TextView>(R.id.tv_phone_code).setBackgroundColor(0)
                }
                return view
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.simple_spinner_main, parent, false)
                view.findViewById<TextView>(R.id.tv_spinner_main).text = item?.name

                return view
            }
        }
    }

    var hasDetailData = false

    var selectedTabIndex: Int? = null

    // Switches the radio buttons and deal history rows to the wide layout
    var isWideLayout = false

    var visibleCount: Int = 0

    var isLoadingMore: Boolean = false

    var isFiltered: Boolean = false

    var isChartReady: Boolean = false

    var selectedCatId: String? = null

    var isFirstBind: Boolean = false

    var isDetailLoaded: Boolean = false

    var isFavourite: Boolean = false

    var isPopupShowing: Boolean = false

    var isReleased: Boolean = false

    var isMapLoaded: Boolean = false

    var isGalleryLoaded: Boolean = false

    var isChartVisible: Boolean = false

    var favouriteImage: ImageView? = null

    var estateDetailAdapterDelegate: EstateDetailAdapterDelegate? = null

    var selectedTab: Int = 0

    var lastClickTime: Long = 0L

    var onLoaded: (() -> Unit)? = null

    var galleryCarousel: CarouselView? = null

    var scrollOffset: Int? = null

    var currentDetail: Detail? = null

    var titleText: String? = null

    var urlText: String? = null

    var imageUrl: String? = null

    var previousDetail: Detail? = null

    var chartContainer: FrameLayout? = null

    var priceIndexMap: Map<String, Double> = mutableMapOf()

    init {
        logTag = EstateDetailAdapter::class.java.simpleName
        // The controller is the default delegate. Assigning estateDetailAdapterDelegate later
        // replaces it.
        estateDetailAdapterDelegate = controller
    }

    val urlAppNavigation: Lazy<AppNavigationDataModel> = inject(AppNavigationDataModel::class.java)

    private lateinit var actionDataModel: EstateDetailActionDataModel

    // ----------------- Info Section -----------------
    inner class EstateInfoViewHolder(view: View) : BaseViewHolder<Detail>(view) {
        val rootView: View = view
        var nameText: TextView = view.findViewById(R.id.tv_estate_name)
        val nameEngText: TextView = view.findViewById(R.id.tv_estate_name_eng)
        val addressText: IconicsTextView = view.findViewById(R.id.tv_address)
        val tagsLayout: FlexboxLayout = view.findViewById(R.id.lb_tags_list)
        val chipGroup: ChipGroup = view.findViewById(R.id.chg_tags)
        val stateSpinner: Spinner = view.findViewById(R.id.spinner_state)
        var whatsappText: TextView = view.findViewById(R.id.tv_whatsapp_get_free)
        // The spinner fires once when its adapter is set; that first event is skipped
        private var suppressSelection = true
        var newPropertyLayout: RelativeLayout = view.findViewById(R.id.rv_new_property_to)
        var newPropertyText: TextView = view.findViewById(R.id.tv_new_property)
        val whatsappRow: LinearLayout = view.findViewById(R.id.ll_whatsapp_get_free_row)
        val whatsappContainer: LinearLayout = view.findViewById(R.id.ll_whatsapp_get_free)
        val actionModel: Lazy<EstateDetailActionDataModel> = lazy {
            EstateDetailActionDataModel(rootView.context)
        }

        fun bind(item: Detail) {
            // DESC doubles as a bind-once guard: the body below runs only while the flag is null
            // or false and sets it to true first, so rebinding the same holder does not rebuild
            // the spinner or listeners.
            val descBound = chartValues["DESC"]
            currentDetail = item
            if (descBound == null || descBound == false) {
                chartValues["DESC"] = true

                // A null or empty new-property URL hides the row; only a non-empty URL gets a
                // click listener.
                item.detail_newproperty_url?.let { url ->
                    if (url.isNotEmpty()) {
                        newPropertyLayout.setOnClickListener(NewPropertyUrlClickListener(item, this@EstateDetailAdapter))
                        newPropertyLayout.visibility = View.VISIBLE
                    } else {
                        newPropertyLayout.visibility = View.GONE
                    }
                } ?: run {
                    newPropertyLayout.visibility = View.GONE
                }

                setTextOrHide(nameText, item.detailName)
                setTextOrHide(nameEngText, item.detailName2)

                val detailMap = item.detailMap
                val latitude = item.detailMap?.latitude
                val longitude = item.detailMap?.longitude

                // The address row needs both latitude and longitude as non-empty strings, since
                // the click opens a map; a null detailMap also counts as having no location.
                if (detailMap != null && latitude != null && latitude.isNotEmpty() && longitude != null && longitude.isNotEmpty()) {
                    // An empty address falls back to the estate name, so the row never shows only
                    // the icon and arrow.
                    if (item.detailAddress != "") {
                        // The brace token is an Iconics icon name that IconicsTextView draws as a
                        // map-marker glyph in front of the text.
                        addressText.text = "{cmd_map_marker_radius}" + item.detailAddress + " >"
                    } else {
                        addressText.text = "{cmd_map_marker_radius}" + item.detailName + " >"
                    }
                    addressText.visibility = View.VISIBLE
                    addressText.setTextColor(
                        createColorStateListFromResources(
                            rootView.context, R.color.color_acticeNormalGary, // 普通顏色
                            R.color.color_black, // 按下顏色
                            android.R.attr.state_pressed // 狀態
                        )
                    )
                    addressText.setOnClickListener(MapClickListener(item, this@EstateDetailAdapter))
                } else {
                    // INVISIBLE rather than GONE keeps the row's space, so the layout below does
                    // not shift. Clearing the listener stops a recycled view from opening the
                    // previous estate's map.
                    addressText.visibility = View.INVISIBLE
                    addressText.setOnClickListener(null)
                    // Resetting DESC to false lets the next bind run the whole body again, so the
                    // address can appear once coordinates arrive.
                    chartValues["DESC"] = false
                }

                // Tags hidden
                chipGroup.visibility = View.GONE

                //- spinner-------------------------
                if ((item.states?.size ?: 0) > 0) {
                    // Re-arm the skip before assigning a new adapter, because setting the adapter
                    // fires onItemSelected for position 0 again.
                    suppressSelection = true
                    val stateItems = mutableListOf<SpinnerItem>()
                    // When stateOptionId is null, no placeholder is added and the list holds only
                    // the states. When the current id is not among the states, a placeholder and
                    // that option are put in front. Example: two states, one unmatched id gives
                    // four rows.
                    state?.detailUrl?.let { stId ->
                        val match = item.states?.find { it.detailUrl == stId }
                        if (match == null) {
                            stateItems.add(0, SpinnerItem("", rootView.context.resources.getString(R.string.property_estate_state)))
                            stateItems.add(1, SpinnerItem(stId, state?.detailStateName))
                        } else {
                            stateItems.add(0, SpinnerItem("", rootView.context.resources.getString(R.string.property_estate_state)))
                        }
                    }
                    // States are appended after any leading rows, so list positions line up with
                    // spinner positions in onItemSelected.
                    item.states?.forEachIndexed { _, stItem ->
                        stateItems.add(SpinnerItem(stItem.detailUrl, stItem.detailStateName))
                    }
                    stateSpinner.visibility = View.VISIBLE
                    stateSpinner.adapter = StateSpinnerAdapter(rootView.context, stateItems)
                    stateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            positionInternal: Int,
                            id: Long
                        ) {
                            // The first callback after an adapter is set only clears the flag;
                            // every later selection reloads the details for the chosen id.
                            if (!suppressSelection) {
                                val newId = stateItems[positionInternal].id
                                if (newId != null) {
                                    // Show loading
                                    this@EstateDetailAdapter.setLoading(true)
                                    loadingView?.setVisibleOrGone(true)
                                    // The loading indicator is shown before the request starts so
                                    // it is already visible when the reload finishes.
                                    delegate?.refreshDetailUrl(newId)
                                }
                            } else {
                                suppressSelection = false
                            }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } else if ((item.stateOthers?.size ?: 0) > 0) {
                    suppressSelection = true

                    val stateItems = mutableListOf<SpinnerItem>()
                    stateItems.add(0, SpinnerItem("", rootView.context.resources.getString(R.string.property_estate_state)))

                    item.stateOthers?.forEachIndexed { index, stItem ->
                        stateItems.add(SpinnerItem(stItem.detailUrl, stItem.detailStateName))
                    }

                    stateSpinner.visibility = View.VISIBLE
                    stateSpinner.adapter = StateSpinnerAdapter(rootView.context, stateItems)
                    stateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            positionInternal: Int,
                            id: Long
                        ) {
                            if (!suppressSelection) {
                                val newId = stateItems[positionInternal].id
                                if (newId != null) {
                                    // Show loading
                                    this@EstateDetailAdapter.setLoading(true)
                                    loadingView?.setVisibleOrGone(true)
                                    delegate?.refreshDetailUrl(newId)
                                }
                            } else {
                                suppressSelection = false
                            }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } else {
                    // With no states of either kind the spinner is hidden and its previous adapter
                    // and listener stay attached.
                    stateSpinner.visibility = View.GONE
                }
            }
        }
        // Custom spinner states
        inner class StateSpinnerAdapter(
            context: Context,
            items: List<SpinnerItem>
        ) : ArrayAdapter<SpinnerItem>(context, 0, items) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

                val item = getItem(position)
                // A recycled convertView is reused as-is, so every field that depends on the item
                // must be set on each call.
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.phone_spinner_dropdown, parent, false)
                view.findViewById<TextView>(R.id.tv_phone_code).text = item?.name
                return view
            }


            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView
                    ?: LayoutInflater.from(context)
                        .inflate(R.layout.simple_spinner_main, parent, false)

                // Right-aligning only works when the inflated root is a RelativeLayout. A failed
                // cast is logged and the text keeps its default gravity.
                try {
                    (view as RelativeLayout).gravity = Gravity.END
                } catch (e: Exception) {
                    Log.i(logTag(), "")
                }
                view.findViewById<TextView>(R.id.tv_spinner_main).text =
                    item?.name
                return view
            }
        }
    }

    // ----------------- Stats View -----------------
    inner class StatsViewHolder(view: View) : BaseViewHolder<Map<String, String>>(view) {
        val rootView: View = view
        var buyLayout: LinearLayout = view.findViewById(R.id.ll_estate_buy)
        var rentLayout: LinearLayout = view.findViewById(R.id.ll_estate_rent)
        var marketTraceLayout: LinearLayout = view.findViewById(R.id.ll_estate_market_trace)
        var buyCountText: TextView = view.findViewById(R.id.tv_buy_count)
        var rentCountText: TextView = view.findViewById(R.id.tv_rent_count)

        /**
         * Reads the counts and URLs by fixed keys. A missing count is passed as an empty string,
         * and a missing URL makes that tap do nothing.
         */
        fun bind(item: Map<String, String>) {
            val buyCountText1 = item["detailBuyCount"]
            val rentCountText1 = item["detailRentCount"]
            val buyCountUrl = item["detailBuyUrl"]
            val rentCountUrl = item["detailRentUrl"]

            setTextOrHide(buyCountText, buyCountText1 ?: "")
            setTextOrHide(rentCountText, rentCountText1 ?: "")

            // Rent is drawn in green and buy in red. Both use a 2 stroke width and a 10f corner
            // radius.
            rentCountText.background = createCornerStrokeDrawable(
                rootView.context,
                R.color.color_green_label,
                R.color.color_green_label,
                R.color.color_LightGreen_label,
                2,
                10f
            )

            buyCountText.background = createCornerStrokeDrawable(
                rootView.context,
                R.color.color_red,
                R.color.color_red,
                R.color.color_LightRed,
                2,
                10f
            )

            // Buy goes straight to the page, rent goes through applyTrackedUrl, and the market
            // trace tap does not depend on item data.
            buyLayout.setOnClickListener(TextUrlClickListener(buyCountUrl, this@EstateDetailAdapter))
            rentLayout.setOnClickListener(TextUrlTrackedClickListener(rentCountUrl, this@EstateDetailAdapter))
            marketTraceLayout.setOnClickListener(StatsMarketTraceClickListener(this@EstateDetailAdapter))

        }
    }

    // ----------------- Chart View -----------------
    /**
     * View holder for a chart card. Each option group's check handler rebuilds the full query from
     * the year, bedroom and unit-rent choices stored on the holder, then asks the action data
     * model for new chart data.
     */
    /**
     * Draws price as a line and volume as bars in one CombinedChart. The marker shows values
     * looked up from optionPairs.
     */
    inner class ChartViewHolder(val view: View) : BaseViewHolder<DetailChart>(view), OnChartValueSelectedListener, EstateDetailActionDataModelDelegate {
        val rootView: View = view

        var combinedChart: CombinedChart = view.findViewById(R.id.cc_estate)

        val titleText: TextView = view.findViewById<TextView>(R.id.tv_chart_title)

        val periodSpinner: Spinner = view.findViewById<Spinner>(R.id.spinner_years)

        val categorySpinner: Spinner = view.findViewById<Spinner>(R.id.spinner_rooms)

        var cusMarkerView: CusMarkerView? = null

        var chartTypeKey: String? = null

        var lineTitle: String? = null

        var barTitle: String? = null

        var lineColors: Array<Int>? = null

        var axisColors: Array<Int>? = null

        val optionPairs: MutableMap<String, Pair<String, String>> = mutableMapOf()

        var primaryGroup: RadioGroup = view.findViewById(R.id.primaryOptionRadioGroup)

        var optionsLayout: LinearLayout = view.findViewById(R.id.optionsContainer)

        var rangeRadioGroup: RadioGroup = view.findViewById(R.id.rangeRadioGroup)

        var legendLayout: LinearLayout = view.findViewById(R.id.legendContainer)

        var modeGroup: RadioGroup = view.findViewById(R.id.chartModeRadioGroup)

        var controlsLayout: LinearLayout = view.findViewById(R.id.controlsContainer)

        var chartContainer: FrameLayout = view.findViewById(R.id.chartContainer)

        var markerView: CusMarkerView? = null

        // Lazy, so the data model is created only on first search_chart, with this holder
        // registered as its delegate.
        val actionModelLazy =
            lazy { createActionDataModel(this) }

        fun onYearOptionChecked(
            holder: ChartViewHolder,
            item: DetailChart,
            radioGroup: RadioGroup,
            checkedId: Int,
        ) {
            // The button is looked up from the group's current checked id, not from checkedId. If
            // nothing is checked, _checked and key are null, and the request falls back to the
            // defaults below.
            val _checked = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val key = _checked?.tag?.toString()
            val chartTypeKey =
                key.also { holder.chartTypeKey = it }
            val params =
                buildList {
                    add("cat_id" to item.searchForm.catId)
                    // A missing stateNo is sent as "0".
                    add("state_no" to (item.searchForm.stateNo ?: "0"))
                    // Fallback order: current pick, then chartButtons.defaultSelect, then an empty
                    // string. For example, with no pick and defaultSelect "5", the value is "5".
                    add("year" to (chartTypeKey ?: item.chartButtons?.defaultSelect ?: ""))
                    // The value is "TRUE" only when chartName is exactly "return_chart"; any other
                    // name, including null, sends "FALSE".
                    add("return" to if (item.chartName == "return_chart") "TRUE" else "FALSE")
                    // Rent-only keys. Bedroom is sent only once a bedroom option has been picked,
                    // with no fallback to a default here. Unit rent is left out for return charts.
                    if (item.isRent) {
                        add("buyRent" to "RENT")
                        holder.lineTitle?.let { add("bedroom" to it) }

                        if (!item.isReturn) {
                            add("unit_rent" to (holder.barTitle ?: item.chartButtonsUnitRent?.defaultSelect ?: ""))
                        }
                    }
                }.toMutableList()
            styleRadioButtons(holder.primaryGroup)
            // The container is made visible before the request is sent, so it shows while the
            // search runs.
            setVisibleOrGone(holder.chartContainer, true)
            holder.actionDataModel.search_chart(params)
        }

        fun onRoomOptionChecked(
            holder: ChartViewHolder,
            item: DetailChart,
            radioGroup: RadioGroup,
            checkedId: Int,
        ) {
            val _checked = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val key = _checked?.tag?.toString()
            val lineTitle =
                key.also { holder.lineTitle = it }
            val params =
                buildList {
                    add("cat_id" to item.searchForm.catId)
                    add("state_no" to (item.searchForm.stateNo ?: "0"))
                    // Unlike the year handler, this request always sends bedroom, unit_rent and
                    // buyRent=RENT, each falling back to the item's default selection and then to
                    // an empty string.
                    add("year" to (holder.chartTypeKey ?: item.chartButtons?.defaultSelect ?: ""))
                    add("bedroom" to (lineTitle ?: item.chartButtonsBed?.defaultSelect ?: ""))
                    add("unit_rent" to (holder.barTitle ?: item.chartButtonsUnitRent?.defaultSelect ?: ""))
                    add("buyRent" to "RENT")
                    add("return" to if (item.chartName == "return_chart") "TRUE" else "FALSE")
                }.toMutableList()
            setVisibleOrGone(holder.chartContainer, true)
            styleRadioButtons(holder.optionsLayout.let { holder.rangeRadioGroup })
            holder.actionDataModel.search_chart(params)
        }

        fun onUnitRentOptionChecked(
            holder: ChartViewHolder,
            item: DetailChart,
            radioGroup: RadioGroup,
            checkedId: Int,
        ) {
            val _checked = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val key = _checked?.tag?.toString()
            val barTitle =
                key.also { holder.barTitle = it }
            val params =
                buildList {
                    add("cat_id" to item.searchForm.catId)
                    add("state_no" to (item.searchForm.stateNo ?: "0"))
                    add("year" to (holder.chartTypeKey ?: item.chartButtons?.defaultSelect ?: ""))
                    add("bedroom" to (holder.lineTitle ?: item.chartButtonsBed?.defaultSelect ?: ""))
                    add("unit_rent" to (barTitle ?: item.chartButtonsUnitRent?.defaultSelect ?: ""))
                    add("buyRent" to "RENT")
                    add("return" to if (item.chartName == "return_chart") "TRUE" else "FALSE")
                }.toMutableList()
            setVisibleOrGone(holder.chartContainer, true)
            styleRadioButtons(holder.modeGroup)
            holder.actionDataModel.search_chart(params)
        }

        fun onBedroomOptionChecked(
            holder: ChartViewHolder,
            item: DetailChart,
            radioGroup: RadioGroup,
            checkedId: Int,
        ) {
            val _checked = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val key = _checked?.tag?.toString()
            val lineTitle =
                key.also { holder.lineTitle = it }
            val params =
                buildList {
                    add("cat_id" to item.searchForm.catId)
                    add("state_no" to (item.searchForm.stateNo ?: "0"))
                    add("year" to (holder.chartTypeKey ?: item.chartButtons?.defaultSelect ?: ""))
                    add("bedroom" to (lineTitle ?: item.chartButtonsBed?.defaultSelect ?: ""))
                    add("unit_rent" to (holder.barTitle ?: item.chartButtonsUnitRent?.defaultSelect ?: ""))
                    add("buyRent" to "RENT")
                    add("return" to if (item.chartName == "return_chart") "TRUE" else "FALSE")
                }.toMutableList()
            setVisibleOrGone(holder.chartContainer, true)
            styleRadioButtons(holder.rangeRadioGroup)
            holder.actionDataModel.search_chart(params)
        }

        // The holder is set as delegate so chart results come back to this view holder, not to the
        // adapter.
        fun createActionDataModel(holder: ChartViewHolder): EstateDetailActionDataModel {
            val context = holder.view.context
            return EstateDetailActionDataModel(context).apply {
                this.delegate = holder
            }
        }

        private val actionDataModel by actionModelLazy

        private fun createOptionButton(
            context: Context,
            id: String,
            name: String,
            isChecked: Boolean,
            isClickable: Boolean,
        ): RadioButton =
            RadioButton(context).apply {
                // Each button needs a unique view id so that checkedRadioButtonId can find it
                // again. The option key lives in the tag, and the check handlers read it back with
                // tag.toString().
                this.id = View.generateViewId()
                this.tag = id
                this.isChecked = isChecked
                this.isClickable = isClickable
                // A non-clickable option is also disabled, so it can be neither tapped nor
                // checked. It gets the flat grey text colour set below.
                this.isEnabled = isClickable
                this.maxLines = 1
                // The compact layout uses dp for vertical padding. Otherwise vertical padding is
                // in sp, so it grows with the user's font scale.
                if (isCompactLayout) {
                    setPadding(dpToPx(12f, context), dpToPx(3f, context), dpToPx(12f, context), dpToPx(3f, context))
                } else {
                    setPadding(dpToPx(12f, context), spToPx(3f, context), dpToPx(12f, context), spToPx(4.2f, context))
                }
                this.setButtonDrawable(R.drawable.null_selector)
                this.setBackgroundResource(R.drawable.chart_options_selector)
                this.text = name
                // The typeface is chosen only here, from the initial checked state.
                this.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)

                if (isClickable) {
                    if (isChecked) {
                        this.setTextColor(
                            createColorStateListFromResources(
                                context,
                                R.color.color_light_light_grey,
                                R.color.color_white,
                                android.R.attr.state_pressed,
                            ),
                        )
                    } else {
                        this.setTextColor(
                            createColorStateListFromResources(
                                context,
                                R.color.color_acticePressGary,
                                R.color.color_old_lavender_dark,
                                android.R.attr.state_pressed,
                            ),
                        )
                    }
                } else {
                    this.setTextColor(context.getColor(R.color.color_LightGray))
                }
                // Text size is in sp and follows the user's font scale.
                this.setTextSize(Dimension.SP, 12f)
                this.gravity = Gravity.CENTER

                // Set layout parameters
                val params =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        // setMargins takes raw pixels, so this 5 is not scaled by screen density,
                        // unlike the dp padding above.
                        setMargins(5, 5, 5, 5)
                        gravity = Gravity.CENTER
                    }

                this.layoutParams = params
            }

        private fun styleChart(context: Context, isRent: Boolean, isReturn: Boolean) {
            // The first line colour is always ChartBlue. The second is light dark grey for rent
            // returns, dark green for other rent charts and red for all other charts.
            lineColors = if (isRent) {
                if (isReturn) {
                    arrayOf(
                        context.getColor(R.color.color_ChartBlue),
                        context.getColor(R.color.color_LightDarkGray)
                    )
                } else {
                    arrayOf(
                        context.getColor(R.color.color_ChartBlue),
                        context.getColor(R.color.color_green_dark)
                    )
                }
            } else {
                arrayOf(
                    context.getColor(R.color.color_ChartBlue),
                    context.getColor(R.color.color_red)
                )
            }
            // Label colours for the x axis, alternating in pairs
            axisColors = arrayOf(
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_DarkGray)
            )

            // Selections reach onValueSelected, which only logs the entry and highlight.
            combinedChart.setOnChartValueSelectedListener(this)
            combinedChart?.clear()
            combinedChart?.setExtraOffsets(10f, 25f, 10f, 15f)
            combinedChart?.getDescription()?.setEnabled(false)
            combinedChart?.setTouchEnabled(true)
            combinedChart?.setDragDecelerationFrictionCoef(0.9f)
            combinedChart?.setDragEnabled(false)
            combinedChart?.setScaleEnabled(false)
            combinedChart?.setDrawGridBackground(false)
            combinedChart?.setHighlightPerDragEnabled(true)
            combinedChart?.setHighlightPerTapEnabled(true)
            combinedChart?.setPinchZoom(false)
            combinedChart?.setBackgroundColor(Color.WHITE)
            combinedChart?.animateX(500)


            combinedChart.getLegend()?.apply {
                setForm(Legend.LegendForm.LINE)
                setTextSize(11f)
                setTextColor(Color.GRAY)
                setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
                setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
                setOrientation(Legend.LegendOrientation.HORIZONTAL)
                setDrawInside(false)
                setWordWrapEnabled(true)
            }
            combinedChart?.xAxis?.apply {
                setPosition(XAxis.XAxisPosition.BOTTOM)
                setTextSize(9f)
                setTextColor(Color.GRAY)
                setDrawGridLines(false)
                setDrawAxisLine(false)
            }

            // API 28 and below skip the H call on both axes; the other axis settings are the same
            // in both branches.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                combinedChart?.axisLeft?.apply {
                    setTextColor(Color.BLUE)
                    setGranularity(0.2F)
                    setGranularityEnabled(true)
                }
            } else {
                combinedChart?.axisLeft?.apply {
                    setTextColor(Color.BLUE)
                    setDrawGridLines(true)
                    setGranularity(0.2F)
                    setGranularityEnabled(true)
                }
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                combinedChart?.axisRight?.apply {
                    setTextColor(Color.GRAY)
                    setGridColor(Color.GRAY)
                }
            } else {
                combinedChart?.axisRight?.apply {
                    setTextColor(Color.GRAY)
                    setGridColor(Color.GRAY)
                    setDrawGridLines(false)
                }
            }
            // axisColors is set just above, so this renderer is always installed. It maps x labels
            // through the left axis transformer and takes its label colours from axisColors.
            combinedChart?.let { chart ->
                axisColors?.let { colors ->
                    chart.setXAxisRenderer(
                        ColoredXAxisRenderer(
                            chart.viewPortHandler,
                            chart.xAxis,
                            chart.getTransformer(YAxis.AxisDependency.LEFT),
                            colors
                        )
                    )
                }
            }
            // Set after the renderer swap; right-axis labels go through RightAxisFormatter.
            combinedChart.axisRight.setValueFormatter(IntegerAxisFormatter())
        }

        private fun checkOnClick(group: RadioGroup, button: RadioButton, view: View?) {
            group.check(button.id)
        }

        override fun onNothingSelected() {
        }

        override fun onValueSelected(e: Entry?, h: Highlight?) {
            Log.i(logTag(), "e: " + e + " h:" + h)

        }

        /**
         * Rebuilds only the bedroom options for a rent chart, then redraws. The room group's
         * handler becomes onBedroomOptionChecked, replacing the onRoomOptionChecked handler set in
         * bind.
         */
        override fun didSearchChart(detailChart: DetailChart?) {
            detailChart?.let { item ->
                if (item.isRent) {
                    lineTitle = item.chartButtonsBed?.defaultSelect
                    if ((item.chartButtonsBed?.btns?.size ?:0)> 0) {
                        // Same rule as in bind: no handler is attached while the options are
                        // re-added.
                        rangeRadioGroup?.removeAllViews()
                        rangeRadioGroup?.setOnCheckedChangeListener(null)
                        item.chartButtonsBed?.btns?.forEach { opt ->
                            addOption(rangeRadioGroup, opt, opt.value == item.chartButtonsBed?.defaultSelect)
                        }
                        legendLayout.setVisibility(View.VISIBLE)
                    } else {
                        legendLayout.setVisibility(View.GONE)
                    }
                    rangeRadioGroup?.setOnCheckedChangeListener { group, i ->
                        onBedroomOptionChecked(this, item, group, i)
                    }
                }
                bindChartDetail(item)
            }
            // The container is hidden whether or not a chart came back, the same as the failure
            // path below.
            setVisibleOrGone(chartContainer, false)
        }

        override fun didGetAllTransFromUnit(html: String) {
        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            // Only the container is hidden; the error code, message and fatal flag go no further.
            setVisibleOrGone(chartContainer, false)
        }

        override fun didGetFloorPlan(floorPlan: FloorPlan?) {
        }

        override fun didIncrementCounter() {
        }

        fun bind(item: DetailChart) {
            Log.i(logTag(), "DetailChartViewHolder is ${item.dealTrendSearch}")

            // Each chart is set up only once
            if (chartValues[item.chartName] != true) {

                // An empty chart title falls back to the sold-price-trend string, with an empty
                // string as its argument.
                titleText.text = if (item.chartTitle.count() > 0) {
                    item.chartTitle
                } else {
                    rootView.context.resources.getString(
                        R.string.estate_detail_property_sold_price_trend, ""
                    )

                }
                chartTypeKey = item.chartButtons?.defaultSelect
                lineTitle = item.chartButtonsBed?.defaultSelect
                // The period spinner is always hidden here, for every chart type.
                periodSpinner.setVisibility(View.GONE)

                if ((item.chartButtons?.btns?.size ?:0) > 0) {
                    primaryGroup?.removeAllViews()
                    // The handler is cleared before the buttons are rebuilt, so any check made
                    // while they are re-added reaches no handler. It is attached again only after
                    // the default option is in place.
                    primaryGroup?.setOnCheckedChangeListener(null)
                    item.chartButtons?.btns?.forEach { opt ->
                        addOption(primaryGroup, opt, opt.value == item.chartButtons?.defaultSelect)
                    }
                    optionsLayout.setVisibility(View.VISIBLE)
                    primaryGroup?.setOnCheckedChangeListener { group, i ->
                        onYearOptionChecked(this, item, group, i)
                    }
                } else {
                    optionsLayout.setVisibility(View.GONE)
                }


                if (item.isRent) {
                    if ((item.chartButtonsBed?.btns?.size ?:0) > 0) {
                        rangeRadioGroup?.removeAllViews()
                        rangeRadioGroup?.setOnCheckedChangeListener(null)
                        item.chartButtonsBed?.btns?.forEach { opt ->
                            addOption(rangeRadioGroup, opt , opt.value == item.chartButtonsBed?.defaultSelect)
                        }
                        legendLayout.setVisibility(View.VISIBLE)
                    } else {
                        legendLayout.setVisibility(View.GONE)
                    }
                    rangeRadioGroup?.setOnCheckedChangeListener { group, i ->
                        onRoomOptionChecked(this, item, group, i)
                    }

                    categorySpinner.setVisibility(View.GONE)

                    // Return charts hide the mode controls and never get a mode handler, so
                    // onUnitRentOptionChecked is reached only when isReturn is false.
                    if (item.isReturn) {
                        controlsLayout?.setVisibility(View.GONE)
                    } else {
                        if ((item.chartButtonsUnitRent?.btns?.size ?:0) > 0) {
                            modeGroup?.removeAllViews()
                            modeGroup?.setOnCheckedChangeListener(null)
                            item.chartButtonsUnitRent?.btns?.forEach { opt ->
                                addOption(modeGroup, opt, opt.value == item.chartButtonsUnitRent?.defaultSelect)
                            }
                            controlsLayout.setVisibility(View.VISIBLE)
                        } else {
                            controlsLayout.setVisibility(View.GONE)
                        }
                        modeGroup?.setOnCheckedChangeListener { group, i ->
                            onUnitRentOptionChecked(this, item, group, i)
                        }
                    }
                } else {
                    // Non-rent charts hide the bedroom legend. The rent-only handlers on
                    // rangeRadioGroup and modeGroup are not attached in this branch.
                    legendLayout.setVisibility(View.GONE)
                    categorySpinner?.setVisibility(View.GONE)
                }

                val context = rootView.context
                // Styling needs the rent and return flags, because they choose the line colours.
                // It runs before bindChartDetail, so the renderer and formatters are in place
                // before data is bound.
                styleChart(context, item.isRent, item.isReturn)
                bindChartDetail(item)
                chartValues[item.chartName] = true
            }


        }

        private var chartTitle: String? = null

        /**
         * Rebuilds the chart data from scratch on every bind, so no data sets from a previously
         * bound item survive.
         */
        fun bindChartDetail(item: DetailChart) {
            // Cleared before the attach check, so a detached bind never leaves stale marker text
            // behind.
            optionPairs.clear()
            if(!viewController().isAdded){
                return
            }
            // "return_chart" keeps two decimals. Every other chart is plotted and labelled as
            // whole numbers.
            val useSimpleChart: Boolean= item.chartName == "return_chart"
            val combinedData = CombinedData()
            val lineData = LineData()

            // The x-axis labels come from the price series when it is shown, otherwise from
            // volume. With neither shown, the axis gets an empty list.
            val chartValuesList = when {
                item.chartDataSaleableSqprice.show -> item.chartDataSaleableSqprice.data
                item.chartDataVolume.show -> item.chartDataVolume.data
                else -> ArrayList<ChartValues>()
            }

            combinedChart.xAxis?.apply {
                // With fewer than 8 points, there is one forced label per point. Longer series are
                // capped at 7 evenly spaced labels, e.g. 30 points give 7 labels.
                if ((chartValuesList?.size ?: 0) < 8) {
                    setLabelCount(chartValuesList?.size ?: 0, true)
                }else{
                    setLabelCount(7, true)
                }
            }
            combinedChart.xAxis?.setValueFormatter(ChartLabelFormatter(chartValuesList))


            if (item.chartDataSaleableSqprice.show) {
                val entries = ArrayList<Entry>()
                // Marker entries are keyed by series name plus index, e.g. name "Price" at index 3
                // gives key "Price3". The volume loop below uses the same scheme, so the marker
                // can find either series.
                if(useSimpleChart){
                    item.chartDataSaleableSqprice.data?.forEachIndexed { index, data ->
                        entries.add(Entry(index.toFloat(), data.value.roundToTwoDecimals(), item.chartDataSaleableSqprice.name))

                        // Store the data in map
                        optionPairs[item.chartDataSaleableSqprice.name + index] = Pair( data.title,data.value.roundToTwoDecimals().toString())
                    }
                }else{
                    // A value that does not parse as a number is plotted, and shown in the marker,
                    // as 0.
                    item.chartDataSaleableSqprice.data?.forEachIndexed { index, data ->
                        entries.add(
                            Entry(
                                index.toFloat(),
                                data.value.parseDoubleOrNull()?.doubleToIntegerOrNull()?.toFloat() ?: 0f,
                                item.chartDataSaleableSqprice.name
                            )
                        )
                        // Store the data in map
                        optionPairs[item.chartDataSaleableSqprice.name + index] = Pair( data.title,(data.value.parseDoubleOrNull()?.doubleToIntegerOrNull()?:0).toString())
                    }
                }

                val lineDataSet = LineDataSet(entries, item.chartDataSaleableSqprice.name).apply {
                    // Price sits on the left axis and volume on the right, so the two scales never
                    // squash each other.
                    axisDependency = YAxis.AxisDependency.LEFT
                    // Colours apply only when lineColors is set. Index 0 is the line and index 1
                    // is the bars, so the array needs at least two entries.
                    lineColors?.let {
                        color = it[0]
                        setCircleColor(it[0])
                    }
                    lineWidth = 2f
                    circleRadius = 1f
                    fillAlpha = 65
                    fillColor = ColorTemplate.getHoloBlue()
                    highLightColor = Color.rgb(244, 117, 117)
                    setDrawCircleHole(false)
                    setDrawFilled(false)
                    setDrawValues(false)
                    mode = LineDataSet.Mode.LINEAR
                }
                lineData.addDataSet(lineDataSet)
                combinedData.setData(lineData) // Ensure line chart is added
            }
            if (item.chartDataVolume.show) {
                val entries = ArrayList<BarEntry>()
                item.chartDataVolume.data?.forEachIndexed { index, data ->
                    entries.add(
                        BarEntry(
                            index.toFloat(),
                            data.value.roundToTwoDecimals(),
                            item.chartDataVolume.name
                        )
                    )

                    // Store the data in map
                    optionPairs[item.chartDataVolume.name + index] = Pair( data.title,data.value)
                }

                val barDataSet = BarDataSet(entries, item.chartDataVolume.name).apply {
                    setDrawIcons(false)
                    setDrawValues(false)
                    lineColors?.let {
                        color = it[1]
                    }
                    axisDependency = YAxis.AxisDependency.RIGHT
                }

                val barDataList = ArrayList<IBarDataSet>()
                barDataList.add(barDataSet)

                val barData = BarData(barDataList).apply {
                    setValueTextSize(10f)
                    // Entries are spaced 1 apart on x, so a width of 0.5 leaves a half-step gap
                    // between bars.
                    barWidth = 0.5f
                }
                combinedData.setData(barData)
            }
            // Assigning the data only here makes the chart see the line and bar sets together.
            combinedChart.data = combinedData

            // A new marker is made only while attached. Otherwise the holder keeps its earlier
            // marker, which may still be null.
            if(viewController().isAdded) {
                markerView = CusMarkerView(rootView.context, R.layout.custom_marker_view)
            }
            markerView?.chartView = combinedChart
            markerView?.apply {
                displayType = if(useSimpleChart) {
                    CusMarkerView.DISPLAY_TYPE.toTwoDecimalPlaces
                }else {
                    CusMarkerView.DISPLAY_TYPE.ToInt
                }
            }
            combinedChart.setMarker(markerView)
            // The marker receives a snapshot of the map, so the clear() on the next bind does not
            // empty it.
            markerView?.dataListMap = optionPairs.toMap()

            // Forces a redraw with the new data, labels and marker.
            combinedChart.invalidate()
        }

        private fun addOption(group: RadioGroup, option: app.chart2.Btn, isChecked: Boolean) {
            // The returned button is marked checked in the group when isChecked is true.
            val button = createOptionButton(group.context, option.value, option.name, isChecked, true).also {
                if (isChecked) group.check(it.id)
            }
            button.setOnClickListener { checkOnClick(group, button, it) }
            group.addView(button)
        }
    }

    /**
     * The market trace tap scrolls the page to the deal history section. (The new-property, map
     * and url listeners are the top-level classes of this package.)
     */
    class StatsMarketTraceClickListener(private val that: EstateDetailAdapter) : View.OnClickListener {
        override fun onClick(v: View?) {
            that.delegate?.didScrollToPositionItem(that.indexOfTag(TAG.DealHistory.ordinal))
        }
    }

    var valueMap: Map<String, Double> = emptyMap()

    /**
     * Built on first use. requireContext() throws if the hosting fragment is not attached at that
     * moment.
     */
    val appNavigationDataModel: AppNavigationDataModel by lazy {
        AppNavigationDataModel(viewController().requireContext()).apply {
            delegate = this@EstateDetailAdapter
        }
    }

    /**
     * Renders one name/value row. School keys expand their sub values into a list of link rows
     * instead of a single value.
     */
    inner class TableInfoViewHolder(val rootView:View): BaseViewHolder<DetailInfoTablePairItem>(rootView){
        var nameText:TextView = rootView.findViewById(R.id.tv_detail_table_info_name)
        var valueText:TextView = rootView.findViewById(R.id.tv_detail_table_info_value)
        var subValuesLayout:LinearLayout = rootView.findViewById(R.id.ll_detail_table_info_sub_value)
        var linkLayout:RelativeLayout = rootView.findViewById(R.id.rl_detail_table_info_to_other_view)
        var containerLayout:LinearLayout = rootView.findViewById(R.id.ll_detail_table_info)
        var valueLayout:LinearLayout = rootView.findViewById(R.id.ll_detail_table_info_value)

        fun bind(item: DetailInfoTablePairItem) {

            nameText.text = item.name
            nameText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            valueText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // Holders are recycled, so sub views from an earlier item are removed before any new
            // ones are added.
            subValuesLayout.removeAllViews()

            // School rows need subValues to serialise to a JSON array of objects. Each object
            // needs string fields "type", "name", "value" and "link_show_word"; asString throws if
            // one is missing.
            if (item.key == "sch_pri" || item.key == "sch_sec") {
                // TableInfo style
                valueText.visibility = View.GONE
                linkLayout.visibility = View.GONE
                subValuesLayout.visibility = View.VISIBLE
                // The value column is slightly wider (2.2 against 2) to fit the link text.
                valueLayout.layoutParams= LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.2f)

                // Padding is set in both branches because a recycled holder may carry the other
                // branch's padding.
                containerLayout.setPadding(
                    containerLayout.context.dpToPixels(12),
                    containerLayout.context.dpToPixels(0),
                    containerLayout.context.dpToPixels(0),
                    containerLayout.context.dpToPixels(0)
                )

                val jsonObject = Gson().toJsonTree(item.subValues).asJsonArray

                Log.i(logTag(), "jsonObject ${jsonObject}")
                jsonObject.forEachIndexed { index , it ->
                    if (index!=0) {
                        val lineView = View(rootView.context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                1
                            )
                            setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.color_LineBottomGray
                                )
                            )
                        }
                        subValuesLayout.addView(lineView)
                    }
                    val item = it.asJsonObject
                    Log.i(logTag(),"type: " + item["type"].asString)
                    Log.i(logTag(),"name: " + item["name"].asString)
                    Log.i(logTag(),"value: " + item["value"].asString)
                    Log.i(logTag(),"link_show_word: " + item["link_show_word"].asString)
                    // Generate other linked views
                    val newLinkView = LayoutInflater.from(rootView.context)
                        .inflate(R.layout.detail_to_other_view, null).apply {
                            // Resolves the theme's selectable background to give each link row
                            // touch feedback.
                            val outValue = TypedValue()
                            context.theme.resolveAttribute(
                                android.R.attr.selectableItemBackground,
                                outValue,
                                true
                            )
                            setBackgroundResource(outValue.resourceId)

                            findViewById<TextView>(R.id.tv_name).apply {
                                gravity = Gravity.CENTER_VERTICAL or Gravity.START
                                setPadding(
                                    context.dpToPixels(0),
                                    context.dpToPixels(8),
                                    context.dpToPixels(0),
                                    context.dpToPixels(8)
                                )
                                text =  item["link_show_word"].asString.trim()
                                textSize = 15f
                            }
                            // The arrow's padding is cleared so it lines up with the tighter link
                            // rows.
                            ViewPaddingUtils.setPadding(findViewById<TextView>(R.id.tv_arrow), 0, 0, 0, 0)
                        }.apply{
                            setOnClickListener(JsonValueClickListener(item, this@EstateDetailAdapter))
                        }
                        subValuesLayout.addView(newLinkView)
                    }
            } else {
                containerLayout.setPadding(
                    containerLayout.context.dpToPixels(12),
                    containerLayout.context.dpToPixels(6),
                    containerLayout.context.dpToPixels(12),
                    containerLayout.context.dpToPixels(6)
                )
                // Regular tableInfo
                valueLayout.layoutParams= LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f)

                valueText.setTextOrHide(item.value)
                // Any list in subValues shows the link arrow, but only the first element's "type"
                // is checked. A row becomes clickable only when that type is "url".
                if (item.subValues is List<*>) {
                    linkLayout.visibility = View.VISIBLE
                    val gson = Gson()
                    val jsonObject = gson.toJsonTree(item.subValues).asJsonArray
                    if (jsonObject.size() > 0) {
                        val obj0 = jsonObject.get(0).asJsonObject
                        val type = obj0.get("type").asString
                        if(type == "url") {
                            containerLayout.setSelectableBackground()
                            containerLayout.setOnClickListener(AdapterJsonValueClickListener(this@EstateDetailAdapter, obj0))
                        }
                    }
                } else {
                    // Non-link rows drop any click background left by a recycled holder. INVISIBLE
                    // rather than GONE keeps the arrow's space, so values stay aligned.
                    containerLayout.setBackgroundResource(0)
                    linkLayout.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Shows popular estates or offices as tags. Tapping a tag navigates through this holder's own
     * navigation model.
     */
    inner class PopularViewHolder(val rootView: View) : BaseViewHolder<DetailDistrictPopular>(rootView),
        AppNavigationDataModelDelegate {
        val navigationModel by lazy {
            AppNavigationDataModel(rootView.context).apply {
                delegate = this@PopularViewHolder
            }
        }
        var tagsLayout: FlexboxLayout = rootView.findViewById<FlexboxLayout>(R.id.lb_tags_list)
        var titleText: TextView = rootView.findViewById<TextView>(R.id.tv_title)
        var dividerView: View = rootView.findViewById<View>(R.id.v_line)

        fun bind(item: DetailDistrictPopular) {
            // Handle district visibility
            if (item.isDistrict == true) {
                titleText.visibility = View.GONE
                dividerView.visibility = View.GONE
            } else {
                titleText.visibility = View.VISIBLE
                titleText.text = item.detailWords?.detailEstatePopularTitle
                dividerView.visibility = View.VISIBLE
            }

            // Handle items
            if ((item.items?.size ?: 0) > 0) {
                with(tagsLayout) {
                    // Old tags are removed first because the holder is reused.
                    removeAllViews()

                    if (item.isDistrict == true) {
                        TextView(context).apply {
                            includeFontPadding = false
                            textSize = 14f
                            // The "COMMERCIAL" type gets the office label. Every other type gets
                            // the estates label.
                            text = if (item.detailEstateType == "COMMERCIAL") "${resources.getString(R.string.property_menu_popular_office)}: "
                                else "${resources.getString(R.string.property_menu_popular_estates)}: "
                            setTextColor(context.getColor(R.color.color_black))
                        }.also {
                            addView(it)
                        }
                    }

                    // Each tag is created only while the fragment is attached. A tag with a null
                    // detailName is skipped.
                    item.items?.forEach { item1 ->
                        if(viewController().isAdded) {
                            item1?.detailName?.let { name ->
                                createTextView(context, name, 12f, button = true, textColor = R.color.color_white).apply {
                                    setOnClickListener(DistrictDetailClickListener(item1, this@PopularViewHolder))
                                }.also {
                                    addView(it)
                                }
                            }
                        }
                    }

                }
            } else {
                tagsLayout.visibility = View.GONE
            }
        }

        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
            // The entry markers are written before navigating, so the opened page can read where
            // it was reached from.
            AppPreferences.setValue("appEntry", "estate")
            AppPreferences.setValue("appSubEntry", "detail")
            // A null navigation result is ignored. Otherwise the page opens inside the detail
            // fragment's container through its child fragment manager.
            appNavigation?.let {
                navigateToPage(it, R.id.estate_detail_fragment_container, viewController().childFragmentManager)
            }
        }

        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        }
    }

    var currentTab: Int = 0

    var selectedFloorplanIndex: Int = 0

    var onReload: (() -> Unit)? = null

    var scrollPosition: Int = 0

    var isBookmarked: Boolean = false

    var isDataLoaded: Boolean = false

    var showFloorplans: Boolean = false

    var showTransactions: Boolean = false

    var showCompare: Boolean = false

    var unitPrices: Map<String, Double> = mutableMapOf()

    /**
     * Each entry carries the string tag used to identify that field.
     */
    enum class FIELD(val tag: String) {
        THREE_MONTHS("3months"),
        LANDREG("landreg"),
        ESTATE_UNIT_VIEW("estate_unit_view")
    }

    inner class BuyRentViewHolder(val binding: EstateStatsSectionBinding) :
        BaseViewHolder<Pair<Property_Key.BuyRent, Detail>>(binding.root) {

        fun bind(item: Pair<Property_Key.BuyRent, Detail>) {
            val (type, _detail) = Pair(item.first, item.second)
            when(type) {
                Property_Key.BuyRent.BUY -> {
                    binding.tvAvgPriceTitle.setTextOrHide(binding.root.context.getString(R.string.estate_avg_price))
                    binding.tvVolValueTitle.setTextOrHide(binding.root.context.getString(R.string.estate_volume))
                    binding.tvProfitRatioTitle.setTextOrHide(binding.root.context.getString(R.string.estate_profit_ratio))
                    binding.tvLossRatioTitle.setTextOrHide(binding.root.context.getString(R.string.estate_loss_ratio))
                    binding.itvTurnoverTitle.setTextOrHide(binding.root.context.getString(R.string.estate_turnover_rate))
                    binding.tvSalePriceRangeTitle.setTextOrHide(binding.root.context.getString(R.string.estate_sale_asking_price))

                    // View holders are recycled between BUY and RENT, so rows that RENT hides must
                    // be made visible again here.
                    binding.trProfitRatio.visibility = View.VISIBLE
                    binding.trProfitRatioUnderLine.visibility = View.VISIBLE

                    binding.tvTitle.setTextOrHide(_detail.detail_2nd_price_title)
                    // A null or blank remark becomes "" rather than "()". For example, "updated
                    // weekly" is shown as "(updated weekly)".
                    val title_remark = _detail.detail_2nd_price_title_remark?.let {
                        it.ifBlank { null }
                    }?.let {
                        "(${it})"
                    } ?: ""
                    binding.tvUpdateInfo.setTextOrHide(title_remark)
                    binding.tvAvgPrice.setTextOrHide(_detail.detail_2nd_price_avg)
                    binding.tvAvgChange.setTextOrHide(_detail.detail_2nd_price_change)
                    binding.tvVolValue.setTextOrHide(_detail.detail_2nd_price_sold_total)
                    binding.tvProfitRatio.setTextOrHide(_detail.detail_2nd_profit_ratio)
                    binding.tvLossRatio.setTextOrHide(_detail.detail_2nd_loss_ratio)
                    binding.tvTurnover.setTextOrHide(_detail.detail_2nd_turnover_ratio)

                    val buyCount = _detail.detailBuyCount
                    if(buyCount != null) {
                        // The row is clickable only when a buy count exists. It then shows as a
                        // link with the count followed by the units label.
                        binding.trSaleRent.setOnClickListener(DetailBuyClickListener(this@EstateDetailAdapter, _detail))
                        binding.tvSaleLink.setTextOrHide(buyCount + binding.root.context.getString(R.string.estate_sale_units_label))
                        binding.tvSaleLink.setTextColor(
                            createColorStateListFromResources(binding.tvSaleLink.context,
                                R.color.color_acticePressGary,
                                R.color.color_acticeNormalBlue,
                                android.R.attr.state_pressed))
                    } else{
                        // The listener is cleared so a recycled row doesn't keep opening the
                        // listing of a previously bound estate.
                        binding.trSaleRent.setOnClickListener(null)
                        binding.tvSaleLink.setTextOrHide("--")
                        // Resets the plain colour, replacing the pressed/normal state list set in
                        // the clickable branch.
                        binding.tvSaleLink.setTextColor(binding.tvSaleLink.context.getColor(R.color.color_black))
                    }

                    // Two or more entries show only the first two, as "a - b". One entry is shown
                    // alone, and null or empty shows "--". For example, ["5M", "8M", "9M"] gives
                    // "5M - 8M".
                    val salePriceRange = _detail.detail_2nd_price_range
                    binding.tvSalePriceRange.setTextOrHide(
                        if(salePriceRange.isNullOrEmpty().not() && (salePriceRange?.size ?: 0) >= 2) salePriceRange!![0] + " - " + salePriceRange[1]
                        else if(salePriceRange.isNullOrEmpty().not() && (salePriceRange?.size ?: 0) == 1) salePriceRange!![0]
                        else "--"
                    )

                    val salePriceRange2 = _detail.detail_2nd_unit_price_range
                    binding.tvSalePriceRange2.setTextOrHide(
                        if(salePriceRange2.isNullOrEmpty().not() && (salePriceRange2?.size ?: 0) >= 2) salePriceRange2!![0] + " - " + salePriceRange2[1]
                        else if(salePriceRange2.isNullOrEmpty().not() && (salePriceRange2?.size ?: 0) == 1) salePriceRange2!![0]
                        else "--"
                    )

                    // The average price note is always shown with a leading "* " marker.
                    binding.tvNote.setTextOrHide("* " + _detail.detail_avg_price_note)

                    // RENT sets this line to GONE, so BUY has to restore it.
                    binding.vLine.visibility = View.VISIBLE

                }
                Property_Key.BuyRent.RENT-> {
                    binding.tvAvgPriceTitle.setTextOrHide(binding.root.context.getString(R.string.estate_avg_rent))
                    binding.tvVolValueTitle.setTextOrHide(binding.root.context.getString(R.string.estate_volume))
                    // The profit ratio row has no rental counterpart, so it is hidden together
                    // with its underline.
                    binding.trProfitRatio.visibility = View.GONE
                    binding.trProfitRatioUnderLine.visibility = View.GONE
                    binding.tvLossRatioTitle.setTextOrHide(binding.root.context.getString(R.string.estate_rental_yield))
                    val str = binding.root.context.getString(R.string.estate_rent_turnover_ratio_rental) + " "
                    val spannable = SpannableString(str + "{faw_info_circle}")

                    // Only the icon placeholder is shrunk to 80%. The span starts after the label
                    // and its trailing space. For a label of "Turnover " (9 chars) it covers 9 to
                    // 26, because "{faw_info_circle}" is 17 chars long.
                    spannable.setSpan(RelativeSizeSpan(0.8f), str.length, str.length + "{faw_info_circle}".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Assigned directly as a SpannableString so the RelativeSizeSpan is kept on
                    // the title.
                    binding.itvTurnoverTitle.text = spannable

                    binding.tvSalePriceRangeTitle.setTextOrHide(binding.root.context.getString(R.string.estate_rent_asking_price))

                    binding.itvTurnoverTitle.setOnClickListener {
                        onRemarkClick(binding, _detail, it)
                    }



                    binding.tvTitle.setTextOrHide(_detail.detail_2nd_rentalprice_title)

                    // Same rule as the BUY remark: a blank remark gives no brackets.
                    val title_remark = _detail.detail_2nd_rentalprice_title_remark?.let {
                        it.ifBlank { null }
                    }?.let {
                        "(${it})"
                    } ?: ""
                    binding.tvUpdateInfo.setTextOrHide(title_remark)
                    binding.tvAvgPrice.setTextOrHide(_detail.detail_2nd_rent_avg)
                    // No rent change value is shown, so the field is hidden instead of left
                    // holding a recycled BUY value.
                    binding.tvAvgChange.visibility = View.GONE
                    binding.tvVolValue.setTextOrHide(_detail.detail_2nd_rent_count)
                    binding.tvLossRatio.setTextOrHide(_detail.detail_2nd_yield_ratio)
                    binding.tvTurnover.setTextOrHide(_detail.detail_2nd_turnover_ratio_rental)

                    val rentCount = _detail.detailRentCount
                    if(rentCount != null) {
                        binding.trSaleRent.setOnClickListener(DetailRentClickListener(this@EstateDetailAdapter, _detail))
                        binding.tvSaleLink.setTextOrHide(rentCount + binding.root.context.getString(R.string.estate_rent_units_label))
                        binding.tvSaleLink.setTextColor(
                            createColorStateListFromResources(binding.tvSaleLink.context,
                                R.color.color_acticePressGary,
                                R.color.color_acticeNormalBlue,
                                android.R.attr.state_pressed))
                    } else{
                        binding.trSaleRent.setOnClickListener(null)
                        binding.tvSaleLink.setTextColor(binding.tvSaleLink.context.getColor(R.color.color_black))
                        binding.tvSaleLink.setTextOrHide("--" )
                    }

                    val salePriceRange = _detail.detail_2nd_rent_price_range
                    binding.tvSalePriceRange.setTextOrHide(
                        if(salePriceRange.isNullOrEmpty().not() && (salePriceRange?.size ?: 0) >= 2) salePriceRange!![0] + " - " + salePriceRange[1]
                        else if(salePriceRange.isNullOrEmpty().not() && (salePriceRange?.size ?: 0) == 1) salePriceRange!![0]
                        else "--"
                    )

                    val salePriceRange2 = _detail.detail_2nd_unit_rentprice_range
                    binding.tvSalePriceRange2.setTextOrHide(
                        if(salePriceRange2.isNullOrEmpty().not() && (salePriceRange2?.size ?: 0) >= 2) salePriceRange2!![0] + " - " + salePriceRange2[1]
                        else if(salePriceRange2.isNullOrEmpty().not() && (salePriceRange2?.size ?: 0) == 1) salePriceRange2!![0]
                        else "--"
                    )

                    // The note and divider are BUY-only and must be hidden here, because BUY sets
                    // them visible on the same recycled view.
                    binding.tvNote.visibility = View.GONE
                    binding.vLine.visibility = View.GONE
                }
            }
        }

            /**
             * Shows the rental turnover remark in a dialog that has no title and only a close
             * button.
             */
            private fun onRemarkClick(buyLeaseBinding: EstateStatsSectionBinding, _detail: Detail, it: View?) {
                buyLeaseBinding.root.context.showAlertDialog(
                    null, _detail.detail_2nd_turnover_ratio_rental_remark,
                    null, buyLeaseBinding.root.context.getString(R.string.common_close)
                )
            }

        }

    /**
     * Kinds of floorplan the section can show.
     */
    enum class FLOORPLAN_TYPE {
        FLOORPLAN, CARPARK,
        OVERALL, BUILDING
    }

    /**
     * View holder for the floorplan section. It owns its own spinners, carousel and card slider
     * state, separate from the adapter's fields.
     */
    inner class DetailViewHolder(val binding: FloorplanCardsSliderBinding) :
        BaseViewHolder<Detail>(binding.root), ImgeSliderViewControllerDelegate {
        internal val stateSpinner: Spinner = binding.stateSpinner

        internal val blockSpinner: Spinner = binding.blockSpinner

        open var selectedState: String = ""

        open var selectedBlock: String = ""

        private var carousel: CarouselView? = null

        open var cardSlider : InnovationMobileCardSlider? = null

        // The cards' floor plan pictures for the full-screen slider, index i for card i (FloorPlanLoader fills them).
        val imageUrls = arrayListOf<String>()
        val captions = arrayListOf<String>()
        val typeTags = arrayListOf<String>()

        private var blockInitialized = true

        @set:JvmName("setStateInitializedFlag") var stateInitialized = false

        open val stateLabels : List<String> = listOf("Select")

        open val blockLabels : List<String> = listOf("Select")

        open val blockItems = arrayListOf<String>()

        // Returns the height of the tallest card when laid out in the parent
        private fun measureCards(cards: List<Card?>?, parent: ViewGroup): Int {
            // Stays 0 when the list is null, empty or holds only null cards.
            var maxHeight = 0
            if (cards != null) {
                for (card in cards) {
                    if (card != null) {
                        // A throwaway card is inflated against the parent for layout params but
                        // not attached, so measuring never changes the visible hierarchy.
                        val currentBinding = PropertySliderCardBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )

                        // Title, price and area rows are hidden so the measured height depends
                        // only on the description text.
                        currentBinding.tvTitle.visibility = View.GONE
                        currentBinding.tvTitleSub.visibility = View.GONE
                        currentBinding.tvPrice.visibility = View.GONE
                        currentBinding.tvSaleBuildAreaRoom.visibility = View.GONE

                        // The description padding is set here as well, so it is counted in the
                        // measured height.
                        ViewPaddingUtils.applyPadding(
                            currentBinding.tvDesc,
                            0,
                            currentBinding.tvDesc.context.dpToPxInt(6),
                            0,
                            currentBinding.tvDesc.context.dpToPxInt(5)
                        )

                        currentBinding.tvDesc.setTextOrHide(card.desc)

                        val (_, measuredHeight) = currentBinding.root.measureView()
                        // Keeps the largest height seen, so every card can share the size of the
                        // tallest one.
                        if (measuredHeight > maxHeight) {
                            maxHeight = measuredHeight
                        }
                        Log.i(logTag(), "currentBinding height:" + measuredHeight)
                    }
                }
            }
            return maxHeight
        }

        override fun didSelectPic(select: Int) {

        }

        open var isStateInitialized: Boolean = false

        open var isBlockInitialized: Boolean = false

        open fun bindDetail(item: Detail) {
            // A true "FLOORPLAN" entry in area makes this bind skip the floorplan section, and a
            // missing entry counts as false. The entry is only set after the section is built,
            // which happens only when the slider has cards.
            var loadFromAssets = chartValues["FLOORPLAN"] ?: false

             cardSlider  = item.detailFloorplanCardsSlider

            Log.i(logTag(), "cards:detailFloorplanCardsSlider:" + item.detailFloorplanCardsSlider?.cards?.size)
            binding.galleryText.visibility = booleanToVisibleOrGone(item.detailFloorplanCardsSlider?.cards?.size?:0 > 0 )

            if(!loadFromAssets && (item.detailFloorplanCardsSlider?.cards?.size?:0 > 0))
            {
                if(cardSlider!=null)
                {
                    if(( cardSlider!!.sliderPictures!=null) && (cardSlider!!.sliderPictures!!.sliderPictureCatGroups?.size?:0 > 0))
                    {
                        // Number every picture across all groups and categories in order
                        var index = 0
                        cardSlider!!.sliderPictures!!.sliderPictureCatGroups?.forEach {
                            sliderPictureCatGroup ->
                            sliderPictureCatGroup?.sliderPictureCats?.forEach {
                                sliderPictureCat ->
                                sliderPictureCat?.pics?.forEach {
                                    picDetail2 ->
                                    if(picDetail2 !=null)
                                    {
                                        // Positions run through every group and category in order
                                        // and skip null pictures. For example, groups holding 3
                                        // and 2 pictures give positions 0 to 4.
                                        picDetail2!!.position = index
                                        index++
                                    }
                                }
                            }
                        }
                    }
                }

                binding.galleryText.apply {
                    setOnClickListener(FloorPlanDetailClickListener(item, this@DetailViewHolder, this@EstateDetailAdapter))
                            visibility = View.VISIBLE
                }

                // "0" is the starting value for both selections. A real stateNo replaces it once a
                // state is applied.
                selectedState = "0"
                selectedBlock = "0"
                CoroutineScope(Dispatchers.IO).launch {
                    FloorPlanLoader(this@DetailViewHolder, this@EstateDetailAdapter).load()
                }
                if ((item.floorPlanStates?.size ?: 0) > 0)
                {
                    var indexOfFirst:Int? =null
                    val basicFloorplanStateEntities = ArrayList<CategoryItem2>()

                    item.floorPlanStates?.forEachIndexed {
                            index ,floorPlanState ->
                        if (floorPlanState.stateNo.isNotEmpty()) {
                            // floor plans
                                if (floorPlanState.detailFloorplanCount == "0") {
                                    // States with no floor plans are still listed but get a null
                                    // id. Selecting one is ignored, because of the null check in
                                    // the state listener.
                                    var categoryItem = CategoryItem2(id = null, name = floorPlanState.detailStateName)
                                    basicFloorplanStateEntities.add(categoryItem)
                                } else {

                                var categoryItem = CategoryItem2(id = floorPlanState.stateNo, name = floorPlanState.detailStateName)
                                basicFloorplanStateEntities.add(categoryItem)
                            }

                        }
                    }
                    // If more than one entry matches detailStateno, the last index wins.
                    basicFloorplanStateEntities.forEachIndexed {
                            index ,categoryItem ->
                                if(categoryItem.id==item.detailStateno)
                                {
                                    indexOfFirst = index
                                }
                    }

                    stateSpinner.apply {
                        visibility = android.view.View.VISIBLE

                        // Create the adapter and set it to the spinner
                        val adapter = SecondarySpinnerAdapter(context, basicFloorplanStateEntities)
                        this.adapter = adapter
                        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                        // isBlockInitialized swallows exactly one state selection
                                        // event and is then cleared. It lets one callback pass
                                        // without refiltering the cards or rebuilding the block
                                        // spinner.
                                        if (!isBlockInitialized) {
                                            val stateId = basicFloorplanStateEntities[position].id
                                            if(stateId!=null)
                                            {
                                                selectedState = stateId
                                                // Changing the state drops any block chosen under
                                                // the previous state.
                                                selectedBlock = "0"

                                                filterCards(stateId)
                                                val detailFloorplanState: State? =
                                                    item.floorPlanStates?.find { it.stateNo == stateId }
                                                detailFloorplanState?.let {
                                                    Log.i(
                                                        logTag(),"position:" + position + " block:" + detailFloorplanState.stateNo +
                                                                " BlockSeletedID:" + selectedState
                                                    )
                                                    // This is set before showBlocks, so the block
                                                    // spinner's next selection event is ignored once
                                                    // (see the isStateInitialized branch there). The
                                                    // cards stay filtered by state alone until the user
                                                    // picks a block.
                                                    this@DetailViewHolder.isStateInitialized = true
                                                    if (detailFloorplanState.blocks == null) {
                                                    } else {
                                                        showBlocks(detailFloorplanState.blocks)
                                                    }
                                                }
                                            }
                                        }else{
                                            isBlockInitialized = false
                                        }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                    }
                    // When no entry matches detailStateno, the first state with a non-zero
                    // floorplan count is preselected instead.
                    if(indexOfFirst==null)
                    {
                        if ((item.floorPlanStates?.size ?: 0) > 0)
                        {
                            val floorPlanStateWithValue  = item.floorPlanStates?.filter { it.detailFloorplanCount != "0" }
                            if (floorPlanStateWithValue != null) {
                                if(floorPlanStateWithValue.isNotEmpty())
                                {
                                    floorPlanStateWithValue.first().let {
                                        // This indexOf finds an entry only if CategoryItem
                                        // equality compares id and text, because a fresh item is
                                        // built here.
                                        indexOfFirst = basicFloorplanStateEntities.indexOf(CategoryItem2(id = it.stateNo, name = it.detailStateName))
                                        stateSpinner.setSelection(indexOfFirst!!)
                                        selectedState = it.stateNo
                                        filterCards(it.stateNo)
                                        showBlocks(it.blocks)
                                        // Both flags are cleared after this programmatic setup, so
                                        // the next selection event is handled as a user choice.
                                        isStateInitialized = false
                                        isBlockInitialized = false
                                    }
                                }
                            }
                        }
                    }else{
                        stateSpinner.setSelection(indexOfFirst!!)
                        if ((item.floorPlanStates?.size ?: 0) > 0) {
                                        item.floorPlanStates?.firstOrNull{it.stateNo == basicFloorplanStateEntities[indexOfFirst!!].id}?.let {
                                            detailFloorplanState ->
                                            selectedState = detailFloorplanState.stateNo
                                            filterCards(detailFloorplanState.stateNo)
                                            showBlocks(detailFloorplanState.blocks)
                                            // Both flags are cleared here as well, after the
                                            // preselected state has been applied.
                                            isStateInitialized = false
                                            isBlockInitialized = false
                                        }
                                    }


                    }
                } else {
                    // No floor plan states available
                   showBlocks(item.floorPlanBlocks)
                    isStateInitialized = false
                    if(  (item?.detailFloorplanCardsSlider?.cards?.size?:0 > 0))
                    {
                        // Without a state list, cards are filtered by the stateNo of the first
                        // card.
                        item.detailFloorplanCardsSlider?.cards?.get(0)?.appendObject?.stateNo?.let { filterCards(it) }
                    }
                    // With no state list, the state spinner is removed from the layout altogether.
                    stateSpinner!!.visibility = View.GONE
                }

                // Setting this flag makes later binds of this holder skip the spinner and card
                // setup above. A detail that arrives later with no cards never sets it.
                chartValues.put("FLOORPLAN", true)
            }
        }

        open fun showBlocks(blocks: List<com.torsavio.hse28_2.estate.model.Estate.Detail.Block>?)
        {

            if ((blocks?.size ?: 0) > 0)
            {
                val blockCategoryItems = ArrayList<CategoryItem2>()
                // The leading entry has an empty, non-null id. Choosing it passes the null check
                // and filters by the selected state alone.
                blockCategoryItems.add(CategoryItem2(id = "", name = blockSpinner.context.resources.getString(R.string.estate_detail_floorplan_block)))
                blocks?.forEachIndexed {
                    indx, detailFloorplanBlock ->
                        if (detailFloorplanBlock.blockNo.isNotEmpty()) {
                            // floor plans
                            if (detailFloorplanBlock.detailFloorplanCount == "0") {
                                // Blocks with no floor plans are listed with a null id, so
                                // selecting one does nothing.
                                val categoryItem = CategoryItem2(id = null, name = detailFloorplanBlock.detailBlockName)
                                blockCategoryItems.add(categoryItem)
                            } else {
                                var categoryItem = CategoryItem2(id = detailFloorplanBlock.blockNo, name = detailFloorplanBlock.detailBlockName)
                                blockCategoryItems.add(categoryItem)
                            }

                        }
                }
                blockSpinner.apply {
                    visibility = View.VISIBLE

                    // Create the adapter and set it to the spinner
                    val adapter = PrimarySpinnerAdapter(context, blockCategoryItems)
                    this.adapter = adapter
                    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // After a state change, isStateInitialized skips one block selection
                            // event, then clears itself.
                            if (!isStateInitialized) {
                                val blockId = blockCategoryItems[position].id
                                if(blockId!=null)
                                {
                                    Log.i(logTag(),"BlockSpinner StateSeletedID:" + selectedState + " BlockSeletedID:" + selectedBlock)
                                    selectedBlock = blockId
                                    // An empty blockId comes only from the leading entry and means
                                    // no block is applied.
                                    if (blockId.isEmpty())
                                    {
                                        Log.i(logTag(),"BlockSpinner StateSeletedID:" + selectedState)
                                        filterCards(selectedState)
                                    }else {
                                        Log.i(logTag(),"BlockSpinner onItemSelected:" + selectedState + " BlockSeletedID:" + selectedBlock)
                                        filterCards(
                                            selectedState,
                                            blockId
                                        )
                                    }
                                }

                            }else
                            {
                                isStateInitialized = false
                            }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                }
            } else {
                // INVISIBLE keeps the spinner's space in the layout, unlike the state spinner,
                // which is set to GONE.
                blockSpinner!!.visibility = View.INVISIBLE
            }
        }

        // A null filter value and an empty one are treated the same. Floorplan cards with state
        // and block set must match both. With only a state, they must match stateNo and have
        // blockKey "1". With only a block, they must match blockNo. With neither, none are kept.
        // Other cards are kept only when a state is given and no block is. For example, state "3"
        // with no block keeps floorplan cards with stateNo "3" and blockKey "1", plus every
        // non-floorplan card.
        open fun filterCards(state : String?, block: String? = null)
        {
            val cards = ArrayList<Card?>()
            cardSlider?.cards?.forEachIndexed {
                    indx, card -> Log.i(logTag(),"index:" + indx + " card:" + card?.desc)
                    var foundCard : Card?
                    if(card?.appendObject?.type=="FLOORPLAN")
                    {
                        if( (state ?: "").length>0 && (block ?: "").length>0) {
                            if (card?.appendObject?.stateNo == state && card?.appendObject?.blockNo == block ) {
                                foundCard = card
                                cards.add(foundCard)
                            }
                        }else if( (state ?: "").length>0 && (block ?: "").length==0) {
                            if (card?.appendObject?.stateNo == state && card?.appendObject?.blockKey == "1") {
                                foundCard = card
                                cards.add(foundCard)
                            }
                        }else if( (state ?: "").length==0) {
                            if( (block ?: "").length>0) {
                                if (card?.appendObject?.blockNo == block) {
                                    foundCard = card
                                    cards.add(foundCard)
                                }
                            }
                        }
                    }else
                    {
                        if( (state ?: "").length>0 ) {
                            if( (block ?: "").length==0) {
                                foundCard = card
                                cards.add(foundCard)
                            }
                        }
                    }
            }
            Log.i(logTag(),"cards:" + cards.size)
            showCards(cards)
        }

        // A null or empty list shows noRecordText instead of the image frame.
        open fun showCards(cards : List<Card?>?)
        {
            val padding = 50
            // The frame height is the measured height plus 50 of padding. For example, a measured
            // height of 400 gives 450.
            val maxHeight = measureCards(cards, binding.root)
            if(cards?.size?:0 > 0) {

                binding.noRecordText.visibility = View.GONE
                binding.imageFrame.visibility = View.VISIBLE
                carousel = CarouselView(binding.root.context, null).apply {
                    // The carousel follows the view controller's lifecycle, not the lifecycle of
                    // this holder.
                    registerLifecycle( this@EstateDetailAdapter.getViewController().lifecycle)
                    showTopShadow  =  false
                    showBottomShadow = false
                    showCaption = false
                    showIndicator = false
                    imageScaleType = ImageView.ScaleType.CENTER_CROP
                    // The background is plain white.
                    carouselBackground = ColorDrawable(Color.parseColor("#FFFFFF"))
                    showNavigationButtons = false
                    carouselGravity = CarouselGravity.START
                    carouselType = CarouselType.SHOWCASE
                    scaleOnScroll = false
                    scalingFactor = .15f
                    overScrollMode = View.OVER_SCROLL_NEVER
                    autoWidthFixing = false
                    autoPlay = false
                    // This delay has no effect while autoPlay is false.
                    autoPlayDelay = 3000
                    infiniteCarousel = false
                    carouselListener = CardSliderListener(cards, maxHeight, this@EstateDetailAdapter, this@DetailViewHolder)
                }

                val list = mutableListOf<CarouselItem>()

                cards?.forEachIndexed {
                    indx, card -> list.add(
                  element =CarouselItem(
                  )
                )
                }

                carousel?.apply {
                    setData(list)

                }
                binding.imageFrame.addView(carousel)
                binding.imageFrame.layoutParams = LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  maxHeight + padding
                )
            }else{
                binding.imageFrame.visibility = View.GONE
                binding.noRecordText.visibility = View.VISIBLE
            }
        }

        inner class PrimarySpinnerAdapter(
            ctx: Context,
            items: List<CategoryItem2>
        ) : ArrayAdapter<CategoryItem2>(ctx, 0, items) {

            override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val category = getItem(position)
                val view2 = recycledView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
                val tv_phone_code = view2.findViewById<TextView>(R.id.tv_phone_code)
                // An item with a null id is a placeholder row: grey, never highlighted, and not
                // selectable (see isEnabled).
                if (category?.id == null) {
                    tv_phone_code.setTextColor(tv_phone_code.context.getColor(R.color.color_LightGray))
                    tv_phone_code.setBackgroundColor(Color.TRANSPARENT)
                    tv_phone_code.text = category?.name
                } else {
                    tv_phone_code.setTextColor(tv_phone_code.context.getColor(R.color.color_black))
                    tv_phone_code.text = category?.name
                    // Every branch sets the background, so a recycled row that was highlighted
                    // before never keeps the highlight.
                    if (selectedState == category?.id) {
                        tv_phone_code.setBackgroundColor(tv_phone_code.context.getColor(R.color.color_light_light_grey))
                    } else {
                        tv_phone_code.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
                return view2
            }

            /**
             * Disables placeholder rows so they cannot be picked from the dropdown.
             */
            override fun isEnabled(position: Int): Boolean {
                val category = getItem(position)
                return category?.id != null
            }

            override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val category = getItem(position)
                val view2 = recycledView ?: LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false)
                // Both branches set the text colour, because a recycled view may still carry the
                // other colour.
                if (category?.id == null) {
                    view2.findViewById<TextView>(R.id.tv_spinner_main).apply {
                        setTextColor(context.getColor(R.color.color_LightGray))
                        text = category?.name
                    }
                } else {
                    view2.findViewById<TextView>(R.id.tv_spinner_main).apply {
                        setTextColor(context.getColor(R.color.color_black))
                        text = category?.name
                    }
                }
                return view2
            }
        }

        inner class SecondarySpinnerAdapter(
            ctx: Context,
            items: List<CategoryItem2>
        ) : ArrayAdapter<CategoryItem2>(ctx, 0, items) {

            override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val category = getItem(position)
                val view2 = recycledView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
                val tv_phone_code = view2.findViewById<TextView>(R.id.tv_phone_code)
                if (category?.id == null) {
                    tv_phone_code.setTextColor(tv_phone_code.context.getColor(R.color.color_LightGray))
                    tv_phone_code.setBackgroundColor(Color.TRANSPARENT)
                    tv_phone_code.text = category?.name
                } else {
                    tv_phone_code.setTextColor(tv_phone_code.context.getColor(R.color.color_black))
                    tv_phone_code.text = category?.name
                    // Same rules as PrimarySpinnerAdapter, but the highlighted row is the one
                    // whose id equals selectedBlock.
                    if (selectedBlock == category?.id) {
                        tv_phone_code.setBackgroundColor(tv_phone_code.context.getColor(R.color.color_light_light_grey))
                    } else {
                        tv_phone_code.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
                return view2
            }

            override fun isEnabled(position: Int): Boolean {
                val category = getItem(position)
                return category?.id != null
            }

            override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val category = getItem(position)
                val view2 = recycledView ?: LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false)
                if (category?.id == null) {
                    view2.findViewById<TextView>(R.id.tv_spinner_main).apply {
                        setTextColor(context.getColor(R.color.color_LightGray))
                        text = category?.name
                    }
                } else {
                    view2.findViewById<TextView>(R.id.tv_spinner_main).apply {
                        setTextColor(context.getColor(R.color.color_black))
                        text = category?.name
                    }
                }
                return view2
            }
        }
    }

    open var isUpdated: Boolean = false

    var pageCount = 0

    var activeCarousel: CarouselView? = null

    var isHeaderExpanded = false

    var isChartLoaded = false

    var isTransactionLoaded = false

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var statistics: Map<String, Double>

    inner class FloorPlanViewHolder(
        val view: View
    ) : BaseViewHolder<FloorPlan?>(view), EstateDetailActionDataModelDelegate {
        override fun didSearchChart(detailChart: DetailChart?) {}

        override fun didGetFloorPlan(floorPlan: FloorPlan?) {
            val floorplan = floorPlan
            // A null result leaves the current plan on screen, but the loading view is still
            // hidden.
            if (floorplan != null)
                bindSummaryRows(floorplan).also { bindFloorPlanBlocks(floorplan) }
            loadingView?.setVisibleOrGone(false)
        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            // Hides the loading view on failure too, so it never stays up after a request ends.
            loadingView?.setVisibleOrGone(false)
        }

        override fun didIncrementCounter() {}

        override fun didGetAllTransFromUnit(html: String) {}

        val titleView = view.findViewById<TextView>(R.id.tv_title)

        val stateSpinner = view.findViewById<Spinner>(R.id.spinner_state)

        val blockSpinner = view.findViewById<Spinner>(R.id.spinner_block)

        val overAllContainer = view.findViewById<LinearLayout>(R.id.ll_park_layout_img)

        val carParkContainer = view.findViewById<LinearLayout>(R.id.ll_spinner)

        val floorContainer = view.findViewById<LinearLayout>(R.id.ll_floor_img)

        val moreDetailView = view.findViewById<TextView>(R.id.tv_detail_more)

        /**
         * "0" is the starting value for both selections; a state change resets the block to "0".
         */
        private var selectedBlock = "0"

        private var selectedState = "0"

        private var bound = true

        private var isStateSelectable = true

        val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        private val hiddenRows = mutableListOf<View>()

        /**
         * Built on first use, with this holder as its delegate so the reply comes back to
         * didGetFloorPlan.
         */
        private val dataModel: EstateDetailActionDataModel by lazy {
            EstateDetailActionDataModel(view.context).apply { delegate = this@FloorPlanViewHolder }
        }

        private var isExpanded = false

        fun bindFloorPlan(item: FloorPlan) {
            // The floor plan section is bound only once
            if (chartValues["FLOORPLAN"] != true) {
                bound = true
                // Reset before the listener is set, so the first selection callback is treated as
                // the binding one.
                isStateSelectable = true
                chartValues["FLOORPLAN"] = true
                // The string takes one format argument; an empty string is passed to fill it.
                titleView.text = view.context.resources.getString(R.string.estate_detail_property_floor_plan, "")
                selectedBlock = item.searchForm.blockNo
                selectedState = item.searchForm.stateNo
                // A null or empty state list hides the state spinner.
                if ((item.states?.size ?: 0) > 0) {
                    val stateItems = ArrayList<CategoryItem2>()
                    var selectedPosition: Int? = null
                    item.states?.forEachIndexed { index, state ->
                        if (state.stateNo.isNotEmpty()) {
                            val currentState: State? = this@EstateDetailAdapter.state
                            // Preselects the state whose stateNo matches district.
                            if (currentState != null && state.stateNo == currentState.stateNo) {
                                selectedPosition = index
                            }
                            // The spinner item id is the stateNo and its label is detailStateName.
                            stateItems.add(CategoryItem2(state.stateNo, state.detailStateName))
                        }
                    }
                    stateSpinner.visibility = View.VISIBLE
                    stateSpinner.adapter = StateSpinnerAdapter(view.context, stateItems)
                    stateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        // A Spinner reports a selection once its adapter or selection is applied,
                        // not only on a user pick.
                        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                            // The selection made while binding is skipped once
                            if (!isStateSelectable) {
                                val stateNo = stateItems[position].id
                                if (stateNo != null) {
                                    selectedState = stateNo
                                    // A new state starts with block "0", so no block from the old
                                    // state is carried into the query.
                                    selectedBlock = "0"
                                    item.states?.get(position)?.let { state ->
                                        Log.i(logTag, "position:$position")
                                        val params = listOf(
                                            Pair("cat_id", state.stateCatid ?: item.searchForm.catId),
                                            Pair("state_no", state.stateNo),
                                            Pair("block_no", selectedBlock ?: item.searchForm.blockNo),
                                            Pair("style", "simple")
                                        )
                                        // Loading view shown here is hidden again in
                                        // didGetFloorPlan or didFailWithError.
                                        loadingView?.setVisibleOrGone(true)
                                        dataModel.getFloorPlan(params)
                                    }
                                }
                            } else {
                                // Only the first callback is swallowed; every later selection
                                // sends a request.
                                isStateSelectable = false
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                    selectedPosition?.let { stateSpinner.setSelection(it) }
                } else {
                    stateSpinner.visibility = View.GONE
                }
                bindSummaryRows(item)
                bindFloorPlanBlocks(item)
            }
        }

        fun bindFloorPlanBlocks(floorPlan: FloorPlan) {
            // Set before the spinner gets its adapter. The first selection callback after binding
            // only clears this flag, so rebinding never starts a floor plan request by itself.
            bound = true
            val blocks = floorPlan.blocks
            // Null blocks count as zero blocks, which hides the block spinner.
            val numOfBlocks = blocks?.size ?: 0
            if (numOfBlocks > 0) {
                val blockItems = arrayListOf<CategoryItem2>()
                var selectedBlockIndex: Int? = null
                floorPlan.blocks?.forEachIndexed { index, block ->
                    if (block.blockNo.count() > 0) {
                        // A stored "0" never matches a block, so no entry is preselected for it.
                        if (selectedBlockNo != "0" && selectedBlockNo == block.blockNo) {
                            selectedBlockIndex = index
                        }
                        blockItems.add(
                            CategoryItem2(
                                block.blockNo,
                                block.detailBlockName,
                            )
                        )
                    }
                }
                blockSpinner.visibility = View.VISIBLE
                blockSpinner.adapter = BlockSpinnerAdapter(
                    ctx = view.context,
                    items = blockItems,
                )

                blockSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // The callback fired right after binding only clears the flag
                        if (!bound) {
                            // An entry without an id is ignored, so no request is made for it.
                            blockItems[position].id?.let { blockNo ->
                                selectedBlockNo = blockNo
                                val blockObjs = floorPlan.blocks
                                blockObjs?.let { blockList ->
                                    blockList[position]?.let {
                                        Log.i(logTag, "position:$position")
                                        // The request pairs the chosen block with the current
                                        // state number from selectedState, so changing the block
                                        // keeps the state filter.
                                        val list = listOf(
                                            "cat_id" to it.blockCatid,
                                            "state_no" to selectedState,
                                            "block_no" to it.blockNo,
                                            "style" to "simple",
                                        )
                                        loadingView?.setVisibleOrGone(true)
                                        // The data model is created lazily on the first real block
                                        // change, not during binding.
                                        dataModel.getFloorPlan(list)
                                    }
                                }
                            }
                        } else {
                            bound = false
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
                // With no stored block matched, the spinner stays at position 0 and the first
                // entry's id becomes the selected block. This keeps the dropdown highlight in step
                // with what is shown.
                if (selectedBlockIndex == null) {
                    if (blockItems.count() > 0) {
                        blockItems[0].id?.let { selectedBlockNo = it }
                    }
                } else {
                    // Non-null here because the null case is handled above. The selection callback
                    // that follows is the one the bound flag absorbs.
                    blockSpinner.setSelection(selectedBlockIndex!!)
                }

            } else {
                blockSpinner.visibility = View.GONE
            }

            // Cleared first so a rebind does not append a second copy of every floor row.
            floorContainer.removeAllViews()
            val filteredDatas = floorPlan.floorPlan.filteredDatas

            val floorPlanCount = filteredDatas?.size ?: 0
            if (floorPlanCount > 0) {
                val datas = floorPlan.floorPlan.filteredDatas

                datas?.forEachIndexed { i: Int, f: FilteredData ->
                    val idx = i + 1
                    val row = inflater.inflate(R.layout.detail_img_row, null)
                    val rl = row.findViewById<RelativeLayout>(R.id.rl_floor)
                    val outValue = TypedValue()
                    // Resolves the theme's selectable background so the clickable part of the row
                    // shows press feedback. Passing true follows references to a final resource
                    // id.
                    rl.context.getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue,
                        true
                    )
                    rl.setBackgroundResource(outValue.resourceId)
                    row.findViewById<TextView>(R.id.tv_floor_title).text = f.floorDetail.detailFloorStr
                    row.findViewById<IconicsTextView>(R.id.tv_floor_photo_count).text = "\u3009"
                    val rowViewClick = FloorplanDetailClick(
                        adapter = this@EstateDetailAdapter,
                        data = f,
                    )
                    // Opening a floor is bound to the inner layout only. The outer row gets its
                    // own listener below.
                    rl.setOnClickListener(rowViewClick)
                    row.setOnClickListener(FloorplanEmptyClick())
                    floorContainer.addView(row)
                    // Only the first five rows are shown while collapsed. For eight floors, rows 6
                    // to 8 are hidden and kept in hiddenRows, and the "more" button is shown.
                    if (idx > 5 && !expanded) {
                        moreDetailView.visibility = View.VISIBLE
                        row.visibility = View.GONE
                        hiddenRows.add(row)
                    }
                }

                // Tapping "more" reveals every hidden row and removes the button. When expanded,
                // all rows are already visible, so the button stays hidden.
                if (!expanded) {
                    moreDetailView.setOnClickListener { view ->
                        hiddenRows.forEach {
                            it.visibility = View.VISIBLE
                        }
                        moreDetailView.visibility = View.GONE
                    }
                } else {
                    moreDetailView.visibility = View.GONE
                }
            }
        }

        /**
         * Shows every collected hidden row and hides the view passed in, which is the control that
         * was tapped to expand.
         */
        private fun revealHiddenViews(view: View) {
            hiddenRows.forEach { it.visibility = View.VISIBLE }
            view.visibility = View.GONE
            isExpanded = true
        }

        private var expanded = false

        private lateinit var selectedBlockNo: String

        // Fills overAllContainer with at most two summary rows, overall first and then car park.
        // Each row is added only when its count is positive. The floor list is then bound last.
        fun bindSummaryRows(floorplan: FloorPlan) {
            overAllContainer.removeAllViews()
            floorplan.let {
                val overAllCount = it.overAll.count
                if (overAllCount > 0) {
                    val row = inflater.inflate(R.layout.detail_img_row, null)
                    val rl = row.findViewById<RelativeLayout?>(R.id.rl_floor)

                    row.findViewById<TextView>(R.id.tv_floor_title).text = it.overAll.detailTitle
                    val tv = row.findViewById<IconicsTextView>(R.id.tv_floor_photo_count)
                    // "{faw_image}" is an Iconics icon token, which IconicsTextView draws as an
                    // image icon after the count.
                    tv.text = "${it.overAll.count} {faw_image}"
                    val share = it.overAll.picItems
                    val shareCount = share?.size ?: 0
                    // Only rows that have picture items get the pressed colour and the click that
                    // opens the images.
                    if (shareCount > 0) {
                        val rowClickLister = FloorplanImagesClick(
                            plan = floorplan,
                            adapter = this@EstateDetailAdapter
                        )

                        val textColor =
                            createColorStateListFromResources(
                                tv.context,
                                R.color.color_Lighthse28green,
                                R.color.color_hse28green,
                                android.R.attr.state_pressed
                            )

                        tv.setTextColor(textColor)

                        tv.setOnClickListener(rowClickLister)
                    } else {
                        // With no picture items the count is replaced by "--", and the text has no
                        // click handler.
                        tv.setText("--")
                    }

                    row.setOnClickListener(FloorplanEmptyClick())
                    overAllContainer.addView(row)

                }

            }
            floorplan.let {
                val carParkCount = it.carPark.count
                if (carParkCount > 0) {
                    val row = inflater.inflate(R.layout.detail_img_row, null)
                    row.findViewById<TextView>(R.id.tv_floor_title).text = it.carPark.detailTitle
                    val tv = row.findViewById<IconicsTextView>(R.id.tv_floor_photo_count)
                    tv.text = "${it.carPark.count} {faw_image}"
                    val share = it.carPark.picItems
                    val shareCount = share?.size ?: 0
                    if (shareCount > 0) {
                        val rowClickLister = CarParkImagesClick(
                            plan = floorplan,
                            adapter = this@EstateDetailAdapter
                        )

                        val textColor =
                            createColorStateListFromResources(
                                tv.context,
                                R.color.color_Lighthse28green,
                                R.color.color_hse28green,
                                android.R.attr.state_pressed
                            )

                        tv.setTextColor(textColor)
                        tv.setOnClickListener(rowClickLister)
                    } else {
                        tv.setText("--")
                    }
                    row.setOnClickListener(CarParkNoOpClick())
                    overAllContainer.addView(row)
                }
            }
            // Floor plan binding runs after the summary rows, so bindSummaryRows is the full bind
            // entry point for this holder.
            bindFloorPlan(floorplan)
        }

        inner class BlockSpinnerAdapter(
            ctx: Context,
            items: List<CategoryItem2>
        ) :
            ArrayAdapter<CategoryItem2>(
                ctx,
                0,
                items
            ) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.phone_spinner_dropdown, parent, false)
                val textView = view.findViewById<TextView>(R.id.tv_phone_code)
                textView.text = item?.name

                // Compares against selectedBlockNo at draw time, so the highlight follows the
                // latest choice without rebuilding the adapter.
                if (selectedBlockNo == item?.id) {
                    textView.setBackgroundColor(
                        textView.context.getColor(
                            R.color.color_light_light_grey
                        )
                    )
                } else {
                    // Reset explicitly because a recycled dropdown view keeps the background from
                    // its earlier item.
                    textView.setBackgroundColor(Color.TRANSPARENT)
                }
                return view

            }

            override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view =
                    recycledView ?: LayoutInflater.from(context)
                        .inflate(R.layout.simple_spinner_main, parent, false)
                view.findViewById<TextView>(R.id.tv_spinner_main).text = item?.name
                return view
            }
        }

        inner class StateSpinnerAdapter(
            ctx: Context,
            items: List<CategoryItem2>,
        ) : ArrayAdapter<CategoryItem2>(
            ctx,
            0,
            items
        ) {
            override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = recycledView
                    ?: LayoutInflater.from(context)
                        .inflate(R.layout.phone_spinner_dropdown, parent, false)
                val textView = view.findViewById<TextView>(R.id.tv_phone_code)
                textView.text = item?.name

                // Highlights the entry whose id equals the current state number, which is read
                // each time the dropdown is drawn.
                if (selectedState == item?.id) {
                    textView.setBackgroundColor(
                        textView.context.getColor(
                            R.color.color_light_light_grey
                        )
                    )
                } else {
                    textView.setBackgroundColor(Color.TRANSPARENT)
                }
                return view

            }

            override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view =
                    recycledView ?: LayoutInflater.from(context)
                        .inflate(R.layout.simple_spinner_main, parent, false)
                view.findViewById<TextView>(R.id.tv_spinner_main).text = item?.name
                return view
            }
        }
    }

    var selectedFloorKey: String? = null

    var isFloorPlanLoaded = false

    var isNavigationLoaded = false

    var isPriceChartLoaded = false

    inner class NavigationViewHolder(private val view: View) :
        BaseViewHolder<List<HeaderNavigationsItem>>(view), AppNavigationDataModelDelegate {

        private var navigationsLayout: FlexboxLayout =
            view.findViewById(R.id.detail_navigations)
        /**
         * Built on first use from the holder view's context, then reused for later binds of this
         * holder.
         */
        private val navigationModel by lazy { createNavigationModel() }

        private fun onNavigationClick(
            item: HeaderNavigationsItem,
            controller: EstateDetailAdapter,
            view: View
        ) {
            val activity = controller.fragment.requireActivity()
            openNavigation(item, activity)
        }

        private fun createNavigationModel(): AppNavigationDataModel {
            val context = view.context
            return AppNavigationDataModel(context)
        }

        @JvmName("getNavigationModelFn") private fun getNavigationModel(): AppNavigationDataModel {
            return navigationModel
        }

        private fun openNavigation(appNavigation: HeaderNavigationsItem?, activity: Activity) {
            // A null item or one without an app pointer does nothing.
            val nextAppNav = appNavigation?.appPoiner ?: return
            // Navigation happens only while the fragment is attached. Reading childFragmentManager
            // on a detached fragment throws.
            if (fragment.isAdded) {
                val childFragmentManager = fragment.childFragmentManager
                nextAppNav.navigateToPage(
                    R.id.estate_detail_fragment_container,
                    childFragmentManager,
                    activity = activity,
                    addToBackStack = true
                )
            }
        }

        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {

        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
        }

        fun bindNavigations(item: List<HeaderNavigationsItem>) {
            val controller = this@EstateDetailAdapter
            // Registers this holder as the model's delegate on every bind, so a recycled holder
            // takes over callbacks.
            getNavigationModel().delegate = this@NavigationViewHolder
            // Cleared so rebinding does not append items to the previous breadcrumb.
            navigationsLayout.removeAllViews()
            if (item.count() > 0) {
                item.forEachIndexed { i: Int, c: HeaderNavigationsItem ->
                    val rowTextView = TextView(view.context).also {
                        it.includeFontPadding = false
                        it.textSize = 14f
                        it.text = c.name
                        it.gravity = Gravity.CENTER
                        // Only inactive items get the link colour and a click handler. Active
                        // items stay plain, non-clickable text.
                        if (!c.active) {
                            val textColor =
                                createColorStateListFromResources(
                                    view.context,
                                    R.color.color_acticePressGary,
                                    R.color.color_acticeNormalBlue,
                                    android.R.attr.state_pressed
                                )
                            it.setTextColor(textColor)
                            it.setOnClickListener { v ->
                                onNavigationClick(
                                    item = c,
                                    controller = controller,
                                    view = v
                                )
                            }
                        }
                    }
                    navigationsLayout.addView(rowTextView)
                    // Separators go only between items: three items give two ">" separators and
                    // none after the last.
                    if (i < item.count() - 1) {
                        navigationsLayout.addView(TextView(view.context).also {
                            it.text = ">"
                            it.gravity = Gravity.CENTER
                            it.includeFontPadding = false
                        })
                    }
                }

            } else {
                // With no items, one invisible text view is added. INVISIBLE still takes layout
                // space, so the bar keeps the height of a single line.
                val rowTextView = TextView(view.context).also {
                    it.includeFontPadding = false
                    it.textSize = 14f
                    it.visibility = View.INVISIBLE
                    it.text = it.context.resources.getString(R.string.property_link_estate)
                    val textColor =
                        createColorStateListFromResources(
                            it.context,
                            R.color.color_acticePressGary,
                            R.color.color_acticeNormalBlue,
                            android.R.attr.state_pressed
                        )
                    it.setTextColor(textColor)
                }
                navigationsLayout.addView(rowTextView)
            }
        }
    }

    /**
     * Each constant carries the string tag stored in tag. Callers use the tag, not the constant
     * name, as the key.
     */
    enum class Information(val tag: String) {
        PhoneNo("newprop_enquiry_phone"),
        Fax("newprop_fax"),
        Website("newprop_website"),
        sales_arrangement("newprop_sales_agreement")
    }

    var isFirstLoad: Boolean = false

    var estateTitle: String? = null

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var sectionItems: List<Pair<Int, Any>>

    var isTracked: Boolean = false

    inner class MapViewHolder(val itemView: View) : BaseViewHolder<DetailMap>(itemView) {
        var mapImage: ImageView = itemView.findViewById(R.id.img_detail_intro_map)
        val mapLayout = itemView.findViewById<RelativeLayout>(R.id.rl_map).apply {
            background = context.createBackgroundDrawable(
                bgColorId = R.color.color_white,
                strokeColorId = R.color.color_white,
                themeColorId = R.color.color_light_light_grey,
                cornerRadius = 1
            )
        }

        val titleView = itemView.findViewById<TextView>(R.id.tv_title).apply {
            visibility = View.VISIBLE
        }
        val titleLine = itemView.findViewById<View>(R.id.v_title_line).apply {
            visibility = View.VISIBLE
        }

        fun bind(item: DetailMap) {
            // RGB_565 uses half the memory of ARGB_8888 but has no alpha. The loading image is
            // shown while loading and if the load fails.
            Glide.with(itemView.context)
                .load(item.staticMapUrlLocal.getImageUrlWithCookies())
                .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                .error(R.drawable.image_loading_photo_sm)
                .placeholder(R.drawable.image_loading_photo_sm)
                .into(mapImage)
            // The click handler gets this adapter and the bound map item.
            itemView.setOnClickListener(
                PropertyMapClick(
                    this@EstateDetailAdapter,
                    item
                )
            )
        }

    }

    inner class DetailInfoViewHolder(val binding: EstateDetailIntroBinding) :
        BaseViewHolder<Detail>(binding.root) {

        private val actionModel by lazy {
            EstateDetailActionDataModel(
                binding.root.context
            )
        }

        fun bind(item: Detail) {
            // The intro section is bound only once
            if (chartValues["Intro"] == null || !chartValues["Intro"]!!) {
                if (item.detailIntro.length > 0) {
                    binding.llIntro.visibility = View.VISIBLE
                    binding.tvIntro.text = item.detailIntro
                } else {
                    binding.llIntro.visibility = View.GONE
                }

                // Old chips are removed before the new ones are added, so tags do not pile up.
                if ((item.detailTags?.size ?: 0) > 0) {
                    binding.chgTags.visibility = View.VISIBLE
                    binding.chgTags.removeAllViews()
                    item.detailTags?.forEach { tag ->
                        binding.chgTags.addView(
                            binding.chgTags.context.createChip(
                                tag.value,
                                tag.name,
                                "",
                                12f,
                                bgColorId = R.color.color_gainsboro,
                                textColorId = R.color.color_DarkGray,
                                requestHighLight = tag.hightlight,
                                isCheckable = false
                            )
                        )
                    }
                } else {
                    binding.chgTags.visibility = View.GONE
                }

                val agency = item.agency
                if ((agency?.size ?: 0) > 0) {
                    // Only the first agent of the first agency drives the free-price row. Without
                    // one, the row's visibility is left unchanged.
                    val agent = agency?.get(0)
                    val agents = agent?.agentsDetail
                    if ((agents?.size ?: 0) > 0) {
                        agents?.get(0)?.let { detail ->
                            binding.llWhatsappGetFreeRow.visibility = View.VISIBLE
                            binding.tvWhatsappGetFree.text =
                                "😀 ${item.detailWhatsappGetPriceInformation}"
                            // These values are sent with the WhatsApp counter. When rentDetail is
                            // null, the timestamp is sent as "".
                            val datas = listOf<Pair<String, String>>(
                                Pair("id", detail.id),
                                Pair("group_id", detail.groupId),
                                Pair("timestamp", timestamp ?: "")
                            )

                            binding.llWhatsappGetFree.run {
                                background = context.createBackgroundDrawable(
                                    R.color.color_Darkgainsboro,
                                    R.color.color_gainsboro,
                                    R.color.color_gainsboro,
                                    0
                                )
                                // The counter is incremented on every tap. The share link is
                                // opened only when a WhatsApp message exists.
                                setOnClickListener {
                                    val hasShareMessage =
                                        detail.agentContactInfo.shareMsgs?.whatsappShareMsgs
                                    if (hasShareMessage != null) {
                                        context.openUrlPreferWhatsApp(
                                            hasShareMessage
                                        )
                                    }
                                    actionModel.incrementCounter(
                                        field = EstateDetailActionDataModel.FIELD.whatsapp,
                                        data = datas
                                    )
                                }
                            }
                        }
                    }
                }

                // This is set only after every part of the intro is bound. Later calls leave the
                // views as they are.
                chartValues["Intro"] = true
            }
        }

    }

    inner class NearbyMenuViewHolder(val binding: DetailNearbyItemBinding) :
        BaseViewHolder<NearbyMapMenu>(binding.root) {
        private var isBound = false
        var menuAdapter: MapMenuAdapter? = null
        var itemWidth: Int = 0
        private val menuItems = mutableListOf<ItemTypeInfo>()
        var selectedType: String? = null

        fun bind(item: NearbyMapMenu) {
            // A holder fills its menu only once. Later bind calls return here without touching the
            // views, even when they pass a different menu.
            if (isBound) return
            isBound = true
            // Clearing first keeps exactly one menu item per group.
            menuItems.clear()
            item.groups?.forEach {
                // A null group is listed with an empty name and type, and its icons are looked up
                // for "".
                val icons = getCategoryIcons(it?.name ?: "")
                menuItems.add(
                    ItemTypeInfo(
                        name = it?.name ?: "",
                        type = it?.icon ?: "",
                        icon = icons.first,
                        marker = icons.second
                    )
                )
            }

            menuAdapter = MapMenuAdapter(binding.root.context)
            with(binding.rvHorizontalMenu) {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = menuAdapter
                setHasFixedSize(true)
                itemAnimator = null
                // Up to six groups share the full screen width. For more, each item is sized as if
                // six were showing, and the rest scroll. For example, a 1080 px screen with 4
                // groups and a 72 px padding gives 270 - 72 / 4 = 252 px per item.
                if ((item.groups?.size ?: 0) <= 6) {
                    val width = context.getScreenSize().first / (item.groups?.size ?: 0)
                    val padding = intToDensityPixels(24, context).toInt()
                    itemWidth = width - padding / (item.groups?.size ?: 0)
                } else {
                    val width = context.getScreenSize().first / 6
                    val padding = intToDensityPixels(24, context).toInt()
                    itemWidth = width - padding / 6
                    if ((item.groups?.size ?: 0) > 6) {
                        addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                // Check if the scroll is at the left edge
                                if ((recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                                    binding.ivScrollRight.visibility = View.VISIBLE
                                } else {
                                    binding.ivScrollRight.visibility = View.INVISIBLE
                                }

                                // Check if the scroll is at the right edge
                                if ((recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() == (adapter as MapMenuAdapter).itemCount - 1) {
                                    binding.ivScrollLeft.visibility = View.VISIBLE
                                } else {
                                    binding.ivScrollLeft.visibility = View.INVISIBLE
                                }
                            }
                        })
                        // The left arrow jumps to the first group and the right arrow to the last.
                        binding.ivScrollLeft.setOnClickListener { scrollToFirst(it) }
                        binding.ivScrollRight.setOnClickListener { scrollToLast(item, it) }
                    }

                }

                // The value is a row height, not a width. Every nearby row uses it so that rows
                // line up. It is also the unit for the list's height further down.
                val maxWidth = measureMaxWidth(item.groups)

                (adapter as MapMenuAdapter).apply {
                    // The first group starts selected. With no groups, nothing is selected.
                    if (menuItems.size > 0) {
                        setSelectedKeyValue(menuItems[0].type)
                    }
                    configure(MapMenuAdapter.ITEMTYPE.TEXTVIEW, itemWidth, true)
                    setItems(menuItems)
                    setCallback(object : RecyclerviewCallbacks<ItemTypeInfo> {
                        override fun onItemClick(
                            view: View,
                            position: Int,
                            clickedItem: ItemTypeInfo,
                            itemSize: Int
                        ) {
                            // Old rows are cleared first, so only the tapped group's entries are
                            // listed.
                            binding.llNearItem.removeAllViews()
                            // Tapping the first group sets selectedType to null. Any other group sets
                            // it to that group's type.
                            if (position == 0) {
                                selectedType = null
                            } else {
                                selectedType = clickedItem.type
                            }


                            // A null or empty entry list still adds one row, showing only the
                            // no-info text.
                            if (item.groups?.get(position)?.entries?.size ?: 0 > 0) {
                                item.groups?.get(position)?.entries?.forEach {
                                    val layoutInflater = LayoutInflater.from(view.context)
                                    val newView = DetailNearbyItemRowBinding.inflate(
                                        layoutInflater,
                                        binding.llNearItem,
                                        false
                                    )
                                    // Each row is forced to the tallest measured height, even if
                                    // its own text is shorter.
                                    newView.root.layoutParams =
                                        RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            maxWidth
                                        )

                                    newView.tvItemName.setTextOrHide(it?.name)
                                    newView.tvItemAddress.setTextOrHide(it?.address)
                                    newView.tvItemDistance.setTextOrHide(it?.distance)
                                    binding.llNearItem.addView(newView.root)
                                }
                            } else {
                                val layoutInflater = LayoutInflater.from(view.context)
                                val newView = DetailNearbyItemRowBinding.inflate(
                                    layoutInflater,
                                    binding.llNearItem,
                                    false
                                )
                                newView.tvItemName.visibility = View.GONE
                                newView.tvItemAddress.visibility = View.GONE
                                newView.tvItemDistance.visibility = View.GONE
                                newView.tvNoInfo.visibility = View.VISIBLE
                                binding.llNearItem.addView(newView.root)
                            }
                        }

                        override fun scrollTo(position: Int, item: ItemTypeInfo) {

                        }
                    })
                }
                // The container is three rows tall. If no entry was measured, its layout params
                // stay as they were.
                if (maxWidth > 0) {
                    binding.llNearItem.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            maxWidth * 3
                        ).apply {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                }
            }
        }

        private fun scrollToLast(
            item: NearbyMapMenu,
            it: View
        ) {
            // When groups is null, the size falls back to 1, so this scrolls to position 0.
            binding.rvHorizontalMenu.smoothScrollToPosition(
                (item.groups?.size ?: 1) - 1
            )
        }

        private fun scrollToFirst(it: View) {
            binding.rvHorizontalMenu.smoothScrollToPosition(
                0
            )
        }

        // Returns the tallest measured row height among all entries
        fun measureMaxWidth(menuFields: List<MenuGroup?>?): Int {
            // This holds the tallest height measured so far, so 0 means no entries were found.
            var maxWidth = 0
            menuFields?.forEach { menuField ->
                menuField?.entries?.forEach {
                    // Each entry is inflated into a throwaway row and measured with its own text.
                    // The row is never added to the layout.
                    val infoView = DetailNearbyItemRowBinding.inflate(
                        LayoutInflater.from(binding.root.context),
                        binding.llNearItem,
                        false
                    )
                    infoView.tvItemName.setTextOrHide(it?.name)
                    infoView.tvItemAddress.setTextOrHide(it?.address)
                    infoView.tvItemDistance.setTextOrHide(it?.distance)
                    val (_, height) = infoView.root.measureView()

                    // Only a strictly taller row replaces the current maximum, so ties keep the
                    // first height.
                    if (height > maxWidth) {
                        maxWidth = height
                    }
                }
            }
            return maxWidth
        }
    }

    var currentWindow = 0

    var playbackPosition: Long = 0

    var isMapShown = false

    var isFullscreen = false

    inner class NewsViewHolder(val view: View):BaseViewHolder<NewsListing>(view){
        var newsContainer: LinearLayout = view.findViewById(R.id.ll_news)
        var newsTitle: TextView = view.findViewById(R.id.tv_news_title)


        fun bind(item: NewsListing) {

            // Clearing first keeps a recycled holder from piling up rows from an earlier bind.
            newsContainer.removeAllViews()

            // The title is set only when there are news items. With a null or empty list, the
            // title keeps whatever text it had.
            if ((item.items?.size  ?: 0) > 0) {
                newsTitle.setText(view.context.resources.getString(R.string.estate_detail_property_related_news,""))
                item.items?.forEach { newsItem ->
                    val view = LayoutInflater.from(newsContainer.context).inflate(R.layout.detail_news_row, null)
                    val imgNews = view.findViewById(R.id.img_news) as ImageView
                    val tvNewsDesc = view.findViewById(R.id.tv_news_desc) as TextView
                    val tvNewsDate = view.findViewById(R.id.tv_news_date) as TextView
                    val btnNews = view.findViewById(R.id.rl_news) as LinearLayout

                    val tagsContainer = view.findViewById(R.id.lb_tags_list) as FlexboxLayout
                    // The getter chain is called again with !! below. This relies on it returning
                    // the same non-null URL twice.
                    if ((newsItem.coverPicture?.thumbnail?.url) != null) {
                        Glide.with(itemView.context)
                            .load(getImageUrlWithCookies(newsItem.coverPicture.thumbnail.url)).error(R.drawable.image_loading_photo).placeholder(R.drawable.image_loading_photo).dontAnimate().into(imgNews)

                    } else {
                        Glide.with(itemView.context).load(R.drawable.image_loading_photo).apply(RequestOptions().centerCrop()).into(imgNews)
                    }
                    tvNewsDesc.text = newsItem.searchTitle
                    // The date is shown as the first tag label instead of in its own field.
                    tvNewsDate.visibility = View.GONE
                    tagsContainer.visibility = View.VISIBLE
                    // No label is added when the date or view count is null or empty.
                    createNewsLabel(tagsContainer.context, "", newsItem.searchDate,12f)?.let { tagsContainer.addView(it) }
                    createNewsLabel(tagsContainer.context, "{faw_eye}", newsItem.searchViews,12f)?.let { tagsContainer.addView(it) }
                    btnNews.setOnClickListener(ContactClick(this@EstateDetailAdapter, newsItem))
                    newsContainer.addView(view)

                }

            }
            // This logs "null" when the item has no list.
            Log.i(logTag(), "item:"+item.items?.size)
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
            if (this.carousel == null && viewController().isAdded) {
                binding.sectionTitle.visibility = View.GONE
                binding.line.visibility = View.GONE
                val items = item.items
                val otherUnitBinding = OtherUnitBinding.inflate(LayoutInflater.from(binding.root.context), binding.root, false)
                // With no rooms, the container keeps its current layout params and the carousel
                // ends up with zero pages.
                if ((item.items?.size ?: 0) > 0) {
                    // the carousel container takes the measured height of one unit row
                    val firstRoom = item.items?.get(0)
                    if (firstRoom != null) {
                        val rent = firstRoom.buyRent
                        val isRent =
                            rent != null && rent.equals(Property_Key.BuyRent.RENT.tag, ignoreCase = true)
                        // Only the first room's buy/rent tag decides the colour and padding for
                        // the whole carousel. Rent uses 6 dp top and 12 dp bottom; buy swaps them
                        // to 12 dp top and 6 dp bottom.
                        if (isRent) {
                            colorRes = R.color.color_green_dark
                            val card = otherUnitBinding.card
                            // Padding is applied before measuring, so the measured height includes
                            // it.
                            ViewPaddingUtils.setPadding(
                                card, 0, dpToPx(6, card.context), 0, dpToPx(12, card.context)
                            )
                            this.carouselHeight = measureView(otherUnitBinding.root).second
                            binding.flImgCrl.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                this.carouselHeight ?: 0
                            )
                        } else {
                            val card = otherUnitBinding.card
                            ViewPaddingUtils.setPadding(
                                card, 0, dpToPx(12, card.context), 0, dpToPx(6, card.context)
                            )
                            this.carouselHeight = measureView(otherUnitBinding.root).second
                            binding.flImgCrl.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                this.carouselHeight ?: 0
                            )
                        }
                    }
                }
                val roomCarousel = CarouselView(viewController().requireContext(), null)
                val lifecycle: Lifecycle = viewController().lifecycle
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
                binding.flImgCrl.addView(carousel)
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
            Log.i(adapter.logTag, "flNothing")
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

    private var carouselCount: Int = 0

    private var itemViews: List<View> = ArrayList()

    inner class PictureSliderViewHolder(
       itemView: View
    ) : BaseViewHolder<Pair<List<PicInfo>, Map<String, Int>>>(itemView), ImgeSliderViewControllerDelegate, YouTubeViewControllerDelegate, VideoViewControllerDelegate {
       val rootView: View = itemView
       /**
        * Each built carousel is added into this container.
        */
       private val carouselContainer: FrameLayout = itemView.findViewById(R.id.carousel_container)
       private val mediaCountLayout: LinearLayout = itemView.findViewById(R.id.media_count_linear_layout)
       private val clickContainer: FrameLayout = itemView.findViewById(R.id.fl_click_container)
       private val emptyLabel: TextView = itemView.findViewById(R.id.tv_empty_label)
       private val picCountText: TextView = itemView.findViewById(R.id.tv_pic_count)
       private val youtubeCountText: TextView = itemView.findViewById(R.id.tv_youtube_count)
       private val mp4CountText: TextView = itemView.findViewById(R.id.tv_mp4_count)
       private val floorPlanCountText: TextView = itemView.findViewById(R.id.tv_floorplan_count)

       // page last selected in the carousel
       private var selectedPage:Int? = null

       private var carousel: CarouselView? = null

       private var picType: Property_Key.PICTYPE? = null
       private var hasPicTypeSet: Boolean = false

       // A picture chosen in the full-screen slider is shown here too.
       override fun didSelectPic(select: Int) {
           carousel?.currentPosition = select
       }

       override fun didYouTubeView(currentSecond: Float) {
       }

       override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
       }

       fun bind(item: Pair<List<PicInfo>, Map<String, Int>>) {
           val floorPlanIcon = R.drawable.floor_plan
           val videoIcon = R.drawable.video_file
           val youtubeIcon = R.drawable.youtube
           val pictureIcon = R.drawable.slr_camera
           val highlightColor = R.color.color_slider_pos
           val whiteColor = R.color.color_white
           val picInfo: List<PicInfo> = item.first
           val picStat = item.second
           // Cleared on every bind so that the first type with items in this bind takes the
           // highlight, even when a previous bind already picked one.
           hasPicTypeSet = false

           // Taps on the overlay container go to the adapter's onNothingClick.
           clickContainer.setOnClickListener { Log.i(logTag(), "flNothing") }


           // show the media count bar when there is anything to count
           if (picInfo.isNotEmpty()) {
               mediaCountLayout.visibility = View.VISIBLE
           }else{ // no pictures: only shown when there is a youtube clip or a video
               // Missing keys count as zero, so a map without them leaves the bar untouched.
               val aa = picStat["detailYoutubeCount"]
               val bb = picStat["detailMp4Count"]

               if ((aa!= null && aa > 0) || (bb!= null && bb > 0)) {
                   mediaCountLayout.visibility = View.VISIBLE
               }
           }

           // tapping a count bubble jumps to the first item of that media type
           val goToIndex = object : ThrottledClickListener() {
               override fun onThrottledClick(v: View) {

                   when (v.id) {
                       R.id.tv_pic_count -> {
                           carousel?.currentPosition = 0
                       }
                       R.id.tv_youtube_count -> {
                           // The target is the YouTube count itself. For example, 2 clips give
                           // position 2.
                           carousel?.currentPosition = picStat["detailYoutubeCount"] ?: 0
                       }
                      R.id.tv_mp4_count -> {
                          val pic_count = picStat["detailRealPicCount"] ?: 0
                          val youtube_count = picStat["detailYoutubeCount"] ?: 0
                          val mp4_count = picStat["detailMp4Count"] ?: 0
                          val altTotalPicCount = pic_count + youtube_count
                          // The target is the sum of all three counts. For example, 5 real
                          // pictures, 2 YouTube clips and 3 videos give position 10.
                          carousel?.currentPosition = altTotalPicCount + mp4_count
                       }
                       else -> {

                       }
                   }
               }
           }


           // the count bubbles are only shown when there is a youtube clip or a video
           val visible = if ((picStat["detailYoutubeCount"] != null && picStat["detailYoutubeCount"]!! > 0)
               || (picStat["detailMp4Count"] != null && picStat["detailMp4Count"]!! > 0)
               ) View.VISIBLE else View.GONE

           if (picInfo.size > 0) {
               emptyLabel.visibility = View.VISIBLE
               emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F)
           } else {
               emptyLabel.visibility = View.GONE
           }

           // a type was picked before: reset every bubble, then highlight the picked type
           if (picType != null && visible == View.VISIBLE) {
               picCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, pictureIcon, 17, 1)
               youtubeCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, youtubeIcon, 17, 1)
               floorPlanCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, floorPlanIcon, 17, 1)
               mp4CountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, videoIcon, 17, 1)

               // ALLPIC and any other type fall to else, leaving every bubble white.
               when (picType) {
                   Property_Key.PICTYPE.PIC -> {
                       picCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, pictureIcon, 17, 1)
                   }

                   Property_Key.PICTYPE.YOUTUBE -> {
                       youtubeCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, youtubeIcon, 17, 1)
                   }

                   Property_Key.PICTYPE.MP4 -> {
                       mp4CountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, videoIcon, 17, 1)
                   }

                   Property_Key.PICTYPE.FLOORPLAN -> {
                       floorPlanCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, floorPlanIcon, 17, 1)
                   }

                   else -> {}
               }

               // otherwise fill in each count; the first type with items gets highlighted and the click listener
           } else {

               // The blocks run YouTube, then video, then real pictures. So YouTube wins the
               // highlight when it has items, then video, then pictures.
               picStat["detailYoutubeCount"]?.let {
                   youtubeCountText.text = it.toString()

               // When neither YouTube nor video is present, the bubble stays hidden even if its
               // own count is above zero.
               if (visible == View.VISIBLE) {

                   youtubeCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, youtubeIcon, 17, 1)

                   if (it > 0) {
                       if (!hasPicTypeSet) {
                               youtubeCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, youtubeIcon, 17, 1)
                           hasPicTypeSet = true
                           picType = Property_Key.PICTYPE.YOUTUBE
                       }
                       youtubeCountText.visibility = View.VISIBLE
                       youtubeCountText.setOnClickListener(goToIndex)
                   } else {
                       youtubeCountText.visibility = View.GONE
                   }
               } else {
                   youtubeCountText.visibility = View.GONE
               }
               }

               picStat["detailMp4Count"]?.let {
                   mp4CountText.text = it.toString()

                   if (visible == View.VISIBLE) {
                       mp4CountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, videoIcon, 17, 1)

                       if (it > 0) {
                           if (!hasPicTypeSet) {
                               mp4CountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, videoIcon, 17, 1)
                               hasPicTypeSet = true
                               picType = Property_Key.PICTYPE.MP4
                           }
                           mp4CountText.visibility = View.VISIBLE
                           mp4CountText.setOnClickListener(goToIndex)
                       } else {
                           mp4CountText.visibility = View.GONE
                       }
                   } else {
                       mp4CountText.visibility = View.GONE
                   }
               }

               picStat["detailRealPicCount"]?.let {
                   picCountText.text = it.toString()

                   if (visible == View.VISIBLE) {
                       picCountText.applyTextViewStyleDefaults(rootView.context, whiteColor, whiteColor, pictureIcon, 17, 1)

                       if (it > 0) {
                           if (!hasPicTypeSet) {
                               picCountText.applyTextViewStyleDefaults(rootView.context, highlightColor, whiteColor, pictureIcon, 17, 1)
                               hasPicTypeSet = true
                               picType = Property_Key.PICTYPE.PIC
                           }
                           picCountText.visibility = View.VISIBLE
                           picCountText.setOnClickListener(goToIndex)
                       } else {
                           picCountText.visibility = View.GONE
                       }
                   } else {
                       picCountText.visibility = View.GONE
                   }
               }
           }


           // Carousel positions follow picInfo order, so a position below picInfo.size indexes
           // picInfo directly.
           val carouselItems = picInfo.map { url ->
               CarouselItem(
                   imageUrl = url.url,
                   caption = url.caption
               ) }


           // the carousel is built at most twice; later binds keep the existing one
           if (carousel == null || carouselCount<2) {
               carouselCount +=1
               // 1. delete layout
               carouselContainer.removeAllViews()
               // 2. initialise carousel with parameter
               carousel = CarouselView(itemView.context, null).apply {

                   registerLifecycle(controller.lifecycle)
                   showTopShadow = false
                   showBottomShadow = false
                   showCaption = false
                   showIndicator = false
                   imageScaleType =  ImageView.ScaleType.CENTER_CROP
                   val color = "#000000"
                   carouselBackground = ColorDrawable(Color.parseColor(color))
                   imagePlaceholder = AppCompatResources.getDrawable(context, R.drawable.image_loading_photo)
                   showNavigationButtons = false
                   carouselGravity = CarouselGravity.CENTER
                   carouselType = CarouselType.BLOCK
                   scaleOnScroll = false
                   scalingFactor=0.15f
                   autoWidthFixing=false
                   autoPlay = false
                   // This delay only matters if autoPlay is switched on.
                   autoPlayDelay = 3000
                   // With a single item the carousel does not loop.
                   infiniteCarousel = (carouselItems.size > 1)


                   currentPosition = 2

                   onScrollListener = object: CarouselOnScrollListener {

                       override fun onScrollStateChanged(
                           recyclerView: RecyclerView,
                           newState: Int,
                           position: Int,
                           carouselItem: CarouselItem?
                       ) {
                       }
                   }

                   carouselListener = object : CarouselListener {
                       override fun onBindViewHolder(
                           binding: ViewBinding,
                           item: CarouselItem,
                           position: Int,
                       ) {

                           val ivCarouselType =
                               binding.root.findViewById<AppCompatImageView>(R.id.ivCarouselType)



                           // Below picInfo.size, ALLPIC slides get the camera badge and FLOORPLAN
                           // slides get the floor-plan badge. Every other type hides the badge.
                           if (position < picInfo.size) {
                               // display picture/floorplan
                               if (picInfo[position].type==Property_Key.PICTYPE.PIC) {
                                   ivCarouselType.visibility = View.VISIBLE
                                   ivCarouselType.bringToFront()
                               ivCarouselType.setImageResource(R.drawable.slr_camera)
                                                   } else if(picInfo[position].type==Property_Key.PICTYPE.FLOORPLAN){
                                   ivCarouselType.visibility = View.VISIBLE
                                   ivCarouselType.bringToFront()
                               ivCarouselType.setImageResource(R.drawable.floor_plan_pic)
                               } else {
                                   // INVISIBLE keeps the badge's space in the layout. Resetting
                                   // the image stops a recycled slide from keeping a previous
                                   // badge.
                                   ivCarouselType.visibility = View.INVISIBLE
                                   ivCarouselType.setImageResource(R.drawable.empty_pic_in_detail)
                               }
                           } else {

                               // display youtube/video
                               ivCarouselType.bringToFront()
                               val videoUrl = picInfo[position].youtubeId



                               // show youtube icon
                               if (videoUrl != null) {
                                   ivCarouselType.visibility = View.VISIBLE
                                   // A URL from which a video id can be extracted gets the
                                   // YouTube badge. Any other URL gets the generic file badge.
                                   val videoId = videoUrl.ifEmpty { null }
                                   if (videoId != null) {
                                       ivCarouselType.setImageResource(R.drawable.youtube_with_black_dd)
                                   } else {
                                       ivCarouselType.setImageResource(R.drawable.file_format_icon)
                                   }
                               } else {
                                   ivCarouselType.visibility = View.INVISIBLE
                               }

                               ivCarouselType.bringToFront()
                               // Only slides at or past picInfo.size get onImageClick attached
                               // here.
                               binding.root.setOnClickListener { clickContainer.performClick() }


                           }
                       }
                   }
                   setData(carouselItems)

               }
               // The adapter keeps only the most recently built carousel from any holder.
               carouselView = carousel
               carouselContainer.addView(carousel)

           }

       }


    }

    var stateTitle: String? = null

    var pictureWidth: Int = 0

    var pictureHeight: Int = 0

    var onDataChanged: (() -> Unit)? = null

    var currentPictureIndex: Int = 0

    var carouselHeight: Int? = null

    var isPaused: Boolean = false

    var isAttached: Boolean = false

    var headerViews: MutableList<View> = mutableListOf()

    var hasScrolled: Boolean = false

    var isDetached: Boolean = false

    /**
     * The pair's first value is the section type, which goes to the "more" click listener. The
     * second is the list of listings shown in the carousel.
     */
    inner class CarouselSectionViewHolder(view: View) : BaseViewHolder<Pair<String, List<PropertyListItem>>>(view) {
        val rootView: View = view
        var titleView: TextView = view.findViewById(R.id.tv_title)
        var moreView: TextView = view.findViewById(R.id.tv_more)
        var imageContainer: FrameLayout? = null
        var hasItems = false
        var carouselHeight: Int? = null
        var carouselView: CarouselView? = null

        fun bind(data: Pair<String, List<PropertyListItem>>) {
            val items = data.second
            val type = data.first

            val fallbackItem = items.getOrNull(0)
            // Set title view
            val exist = chartValues[fallbackItem?.searchRender?.searchBuyRent] ?: false
            if (!exist) {
                hasItems = false
                val searchRenderData = fallbackItem?.searchRender
                val searchBuyRent = searchRenderData?.searchBuyRent

                if (fallbackItem != null && searchRenderData != null) {
                    // Any value other than "BUY", including null, gets the lease title.
                    titleView.text = if (searchRenderData.searchBuyRent == "BUY") {
                        // When sectionCount is set, the title names the district. Otherwise it
                        // names the category.
                        if (isDistrict) {
                            itemView.resources.getString(R.string.estate_detail_property_for_sale_title,searchRenderData.searchDistrictName)
                        } else {
                            itemView.resources.getString(R.string.estate_detail_property_for_sale_title, searchRenderData.searchCatName)
                        }
                    } else {
                        if (isDistrict) {
                            itemView.resources.getString(R.string.estate_detail_property_for_lease_title,searchRenderData.searchDistrictName)
                        } else {
                            itemView.resources.getString(R.string.estate_detail_property_for_lease_title,searchRenderData.searchCatName)
                        }
                    }

                }
                moreView.background = itemView.context.createCornerStrokeDrawable(
                    R.color.color_light_light_grey,
                    R.color.color_Gray,
                    R.color.color_black,
                    1,
                    10f
                )

                moreView.setOnClickListener(
                    SearchClickListener(this@EstateDetailAdapter, type)
                )


                // Set carousel
                imageContainer = itemView.findViewById<FrameLayout>(R.id.fl_imgCrl).apply {
                    visibility = View.VISIBLE
                }
                // Clears the previous carousel so that binding again never stacks a second one in
                // the container.
                imageContainer?.removeAllViews()
                carouselView = CarouselView(itemView.context, null).also {
                    it.setLifecycle(viewController().lifecycle)
                    it.showTopShadow = false
                    it.showBottomShadow = false
                    it.showCaption = false

                    it.showIndicator = false

                    it.imageScaleType = ImageView.ScaleType.CENTER_CROP
                    it.carouselBackground = Color.parseColor("#000000").toDrawable()

                    it.imagePlaceholder = AppCompatResources.getDrawable(it.context, R.drawable.image_loading_photo)

                    it.showNavigationButtons = false
                    it.carouselGravity = CarouselGravity.START

                    it.carouselType = CarouselType.SHOWCASE
                    it.scaleOnScroll = false
                    it.scalingFactor = 0.15f
                    it.autoWidthFixing = false

                    it.autoPlay = false
                    it.autoPlayDelay = 3000
                    it.infiniteCarousel = false
                }

                // Set the click listener and data for the carousel
                carouselView?.let {
                    if (isDistrict) {
                        it.carouselListener = SearchCarouselListener(items, this@EstateDetailAdapter)
                    } else {
                        it.carouselListener = EstateDetailAdapterCarouselListener(items, this@EstateDetailAdapter)
                    }
                }

                // Only the number of placeholder items matters here. It keeps carousel positions
                // in step with the indices of items, which the listener receives.
                var carouselItemList = mutableListOf<CarouselItem>()
                items.forEachIndexed { index, it ->
                    carouselItemList.add(CarouselItem())
                }
                carouselView?.setData(carouselItemList)

                imageContainer?.addView(carouselView)

                // Size the container to the measured height of one carousel item
                if (isDistrict) {
                    val container = LayoutInflater.from(itemView.context).inflate(R.layout.image_carousel_property_item_catname, null)
                    // Inflates a single carousel item off screen and measures it. The container
                    // height then fits one item, and the values are in pixels.
                    val (_ , height) = measureView(container)
                    carouselHeight = height
                    imageContainer?.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,carouselHeight ?: 670)
                } else {
                    val container = LayoutInflater.from(itemView.context).inflate(R.layout.image_carousel_property_item, null)
                    val (_ , height) = measureView(container)
                    carouselHeight = height
                    imageContainer?.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,carouselHeight ?: 570)
                }

                // The section is marked as built only after it is fully set up. A null
                // searchBuyRent is never marked, so that section is rebuilt on every bind.
                if (searchBuyRent != null) {
                    chartValues.put(searchBuyRent, true)
                }

            }

        }
    }

    inner class ContentViewHolder(view: View) : BaseViewHolder<String>(view) {
        val rootView = view
        var contentView: TextView = view.findViewById(R.id.tv_content)
        fun bind(contentData: String) {
            // Set padding to the root view
            rootView.setPadding(
                12.dpToPxInt(rootView.context),
                12.dpToPxInt(rootView.context),
                12.dpToPxInt(rootView.context),
                12.dpToPxInt(rootView.context)
            )
            // The float overload of setTextSize takes sp units.
            contentView.setTextSize(10f)
            contentView.setTextColor(rootView.context.getColor(R.color.color_arrowGray))

            contentView.text = contentData

        }
    }

    /**
     * Holds the picture carousel and the group selector. It also keeps the current selection and
     * the player state passed in by the media delegates.
     */
    inner class CarouselHolder(val view: View) : BaseViewHolder<SliderPictures>(view), ImgeSliderViewControllerDelegate, YouTubeViewControllerDelegate, VideoViewControllerDelegate {
        val rootView: View = view

        val imageFrame: FrameLayout = view.findViewById(R.id.fl_imgCrl)

        val buttonRow: LinearLayout = view.findViewById(R.id.ll_pic_count)

        val galleryIcon: IconicsTextView = view.findViewById(R.id.tv_pic_gallery)

        val galleryContainer: FrameLayout = view.findViewById(R.id.fl_pic_gallery)

        val counter: TextView = view.findViewById(R.id.tv_pic_page)

        val playButton: ImageButton = view.findViewById(R.id.img_preview_play)

        val thumbnail: ImageView = view.findViewById(R.id.img_vr)

        val secondThumbnail: ImageView = view.findViewById(R.id.img_vr_back)

        val panelFrame: FrameLayout = view.findViewById(R.id.fl_img_vr)

        val infoContainer: FrameLayout = view.findViewById(R.id.fl_img_info)

        val categoryLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat)

        val subCategoryLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat_sub)

        val groupRadio: RadioGroup = view.findViewById(R.id.rg_pic_type)

        val categoryRadio: RadioGroup = view.findViewById(R.id.rg_pic_sub_type)

        val caption: TextView = view.findViewById(R.id.tv_pic_desc)

        val bottomFrame: FrameLayout = view.findViewById(R.id.fl_shape_gradient)

        val previewImage: ImageView = view.findViewById(R.id.pre_img)

        var carousel: CarouselView? = null

        var scalingFactor: Float = 0f

        var tabViews: MutableMap<Int, TextView> = LinkedHashMap()

        var selectedGroup: MutableMap<String, String>? = null

        // The slide the scroll listener last settled on.
        var currentPosition: Int = -1

        var selectedCatId: Int? = null

        var fullscreenWindow: Int? = null

        var fullscreenPosition: Long? = null

        var item: SliderPictures? = null

        val pictureItems: MutableList<CarouselItem> = mutableListOf()

        /**
         * Radio button ids double as category group indices. The stored GroupIndexID is compared
         * with the checked id to tell whether the group changed.
         */
        fun onGroupChecked(vh: CarouselHolder, group: RadioGroup, checkedId: Int) {
            val cached = vh.selectedGroup
            // A missing or non-numeric stored id gives null. That never equals a real id, so it
            // counts as a change.
            val isChanged = cached?.get("GroupIndexID")?.stringToIntOrNull() != group.checkedRadioButtonId
            if (isChanged) {
                cached?.set("GroupIndexID", group.checkedRadioButtonId.toString())
                // When the group changes, the sub-category choice resets to index "1".
                cached?.set("CatIndexID", "1")
            }
            // Old sub-category buttons are removed before any early return. This keeps stale
            // buttons from another group from staying on screen.
            vh.subCategoryLayout.removeAllViews()
            // With no cached selection nothing is rebuilt, and the sub-category row stays empty.
            if (cached == null) return
            val groupIndexId = cached?.get("GroupIndexID")
            val categoryIndexId = cached?.get("CatIndexID")
            val cats = vh.item?.sliderPictureCatGroups
                ?.firstOrNull { it?.index?.toString() == groupIndexId }
                ?.sliderPictureCats
            // With zero or one category there is nothing to choose, so the sub-type group is
            // hidden.
            if ((cats?.size ?: 0) <= 1) {
                vh.categoryRadio.visibility = View.GONE
                return
            }

            vh.subCategoryLayout.visibility = View.VISIBLE
            vh.categoryRadio.visibility = View.VISIBLE
            // The listener is detached while buttons are rebuilt, so setting isChecked below does
            // not report a user selection.
            vh.categoryRadio.setOnCheckedChangeListener(null)

            cats?.forEach { cat ->
                if (cat != null && cat.showShortCutBtn) {
                    val generatedId = View.generateViewId()
                    val radioButton = RadioButton(vh.itemView.context).apply {
                        // The category index becomes the view id, so the index comparison below
                        // and check(it.id) in onGroupClicked refer to the same category. A
                        // generated id is used only when the index is null.
                        id = cat.index ?: generatedId

                        // Titles with no letters on API levels above S_V2 get no top padding and a
                        // 2sp bottom padding instead of 3dp on both sides.
                        if (cat.title?.containsLetters() != true && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            this.setPadding(7f.dpToPx(this.context), 0f.dpToPx(this.context), 7f.dpToPx(this.context), 2f.spToPx(this.context))
                        } else {
                            this.setPadding(7f.dpToPx(this.context), 3f.dpToPx(this.context), 7f.dpToPx(this.context), 3f.dpToPx(this.context))
                        }

                        gravity = Gravity.CENTER         // vertical and horizontal
                        text = cat.title
                        includeFontPadding = false

                        textSize = 13f

                        // Set text color for checked/unchecked
                        setTextColor(
                            createColorStateListFromResources(
                                this.context,
                                R.color.color_white,
                                R.color.color_LightDarkGray,
                                android.R.attr.state_checked
                            )
                        )

                        // Set background drawable
                        background = AppCompatResources.getDrawable(this.context, R.drawable.pic_sub_type_button_selector)

                        // Remove the default radio button center
                        buttonDrawable = AppCompatResources.getDrawable(this.context, R.color.transparent)

                        // This is a string comparison with the stored CatIndexID. A null index
                        // becomes "null" and matches only if that exact text was stored.
                        if (categoryIndexId == cat.index.toString()) {
                            isChecked = true
                        }
                        // Clicks go through onGroupClicked, which both checks the button and moves
                        // the carousel.
                        setOnClickListener {
                            onGroupClicked(vh, cat, it)
                        }
                    }

                    // This runs again for each added button. The group ends up with a single
                    // listener that calls onSubGroupChecked.
                    vh.categoryRadio.setOnCheckedChangeListener(null)
                    vh.categoryRadio.setOnCheckedChangeListener { radioGroup, checkedId ->
                        onSubGroupChecked(radioGroup, checkedId)
                    }
                    vh.subCategoryLayout.addView(radioButton)
                }
            }
        }

        fun onGroupClicked(vh: CarouselHolder, tab: SliderPictureCat, it: View) {
            checkOnly(vh.subCategoryLayout, it.id)
            vh.categoryRadio.check(it.id)
            // Jump to the first picture of the clicked category
            val pic = tab.pics?.firstOrNull()
            // A category with no pictures only changes the selection and does not move the
            // carousel. A picture with no position jumps to the first slide.
            if (pic != null) {
                vh.carousel?.jumpToPosition(pic.position ?: 0)
            }
        }

        fun onSubGroupChecked(radioGroup: RadioGroup, checkedId: Int) {

        }

        // Media type of a picture and the link that opens it
        internal fun getPicType(picDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> {
            // Flags are checked in a fixed order: floorplan, MP4, PDF, VR, then YouTube. The first
            // true flag wins and a null flag counts as false. Floorplans and plain pictures carry
            // an empty link.
            if (picDetail.isFloorPlan ?: false) {
                return Pair(Property_Key.PICTYPE.FLOORPLAN, "")
            }
            if (picDetail.isMp4 ?: false) {
                return Pair(Property_Key.PICTYPE.MP4, picDetail.mp4LinkUrl ?: "")
            }
            if (picDetail.isPdf ?: false) {
                return Pair(Property_Key.PICTYPE.PDF, picDetail.pdfLinkUrl ?: "")
            }
            if (picDetail.isVr ?: false) {
                return Pair(Property_Key.PICTYPE.VR, picDetail.vrLinkUrl ?: "")
            }
            if (picDetail.youtubeVideo == null) {
                return Pair(Property_Key.PICTYPE.PIC, "")
            }
            return Pair(Property_Key.PICTYPE.YOUTUBE, picDetail.youtubeVideo?.videoId ?: "")
        }

        /**
         * Both values stay null until the first fullscreen callback arrives.
         */
        override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
            fullscreenWindow = currentWindow
            fullscreenPosition = playbackPosition
        }

        override fun didSelectPic(select: Int) {
            // select must be a valid index into pictureItems. The headers read here are the group
            // and category indexes that bind() wrote into each CarouselItem.
            selectedGroup = pictureItems[select].headers?.toMutableMap()
            // A missing or non-numeric GroupIndexID leaves the group selection as it is. The
            // parsed index is used as a view id, which matches group buttons because bind() sets
            // each button's id to its group index.
            selectedGroup?.get("GroupIndexID")?.let {
                stringToIntOrNull(it)?.let { it1 ->
                    groupRadio.check(it1.toInt())
                }
            }
            selectedGroup?.get("CatIndexID")?.let {
                stringToIntOrNull(it)?.let { it1 ->
                    categoryRadio.check(it1.toInt())
                }
            }
        }

        /**
         * The playback second is stored in scalingFactor as it is given.
         */
        override fun didYouTubeView(currentSecond: Float) {
            scalingFactor = currentSecond
        }

        /**
         * Tabs, pictures and both category layouts are cleared first, so rebinding the same holder
         * does not pile up entries or buttons.
         */
        fun bind(item: SliderPictures) {
            this.item = item
            tabViews.clear()
            pictureItems.clear()
            this@EstateDetailAdapter.carouselImage = previewImage
            val tabModels = mutableMapOf<Int, PicDetail2>()
            categoryLayout.removeAllViews()
            subCategoryLayout.removeAllViews()
            item.sliderPictureCatGroups?.forEach{ group ->
                group?.sliderPictureCats?.forEach{ category ->
                    for (picture in category?.pics ?: emptyList()) {
                        if (picture != null) {
                            // Pictures without a position are left out of tabModels. A later
                            // picture with the same position replaces the earlier one.
                            picture.position?.let { tabModels[it] = picture }
                        }

                        // "1" marks a YouTube or MP4 entry. Every other entry is marked "0".
                        val isVideo = (picture?.youtubeVideo != null) || (picture?.isMp4 == true)
                        // A null picture still gets a slot with empty URL and description, so
                        // pictureItems has one entry for every listed picture.
                        pictureItems.add(
                            CarouselItem(
                                picture?.main?.url ?: "",
                                picture?.main?.desc ?: "",
                                mapOf(
                                    Pair("GroupIndexID", "${group?.index ?: 0}"),
                                    Pair("CatIndexID", "${category?.index ?: 0}"),
                                    Pair("isVideo", if (isVideo) "1" else "0")
                                )
                            )
                        )
                    }
                }
                // This runs once per group. Buttons appear only when the flag is set and there are
                // at least two groups, so a single group gets no selector.
                if (item?.isCatSelectionBtn == true && (item?.sliderPictureCatGroups?.size ?: 0) > 1) {
                    categoryLayout.visibility = View.VISIBLE
                    // A generated id is used only when the group has no index. Otherwise the id
                    // equals the index, so groupRadio.check(index) in didSelectPic can reach this
                    // button.
                    var id: Int = View.generateViewId()
                    val radioBtn = RadioButton(itemView.context)
                    group?.index?.let { id = it }
                    radioBtn.id = id
                    val isEnglish = group?.title?.containsLetters() ?: false
                    val isCustomIcon = (group?.icon_name?.length ?: 0) > 0
                    // Titles without letters and without an icon sit tighter from API 33 on
                    if (isEnglish || isCustomIcon || Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        radioBtn.setPadding(
                            7f.dpToPx(radioBtn.context), 3f.dpToPx(radioBtn.context), 7f.dpToPx(
                                radioBtn.context
                            ), 3f.dpToPx(radioBtn.context)
                        )
                    } else {
                        radioBtn.setPadding(
                            7f.dpToPx(radioBtn.context), 0f.dpToPx(radioBtn.context), 7f.dpToPx(
                                radioBtn.context
                            ), 2f.spToPx(radioBtn.context)
                        )

                    }
                    if(!group?.icon_name.isNullOrEmpty()){
                        group?.icon_name?.let { it1 ->
                            iconDrawableRes(it1)?.let {
                                radioBtn.setRadioButtonIcon(
                                    it.toInt(),
                                    14,
                                    R.color.color_LightDarkGray,
                                    1
                                )
                            }
                        }
                    }
                    radioBtn.gravity = Gravity.CENTER
                    radioBtn.includeFontPadding = false
                    radioBtn.text = group?.title
                    radioBtn.textSize = 14f
                    radioBtn.setTextColor(
                        createColorStateListFromResources(
                            radioBtn.context,
                            R.color.color_DarkGray,
                            R.color.color_LightDarkGray,
                            android.R.attr.state_checked
                        )
                    )
                    radioBtn.background = AppCompatResources.getDrawable(radioBtn.context, R.drawable.pic_type_button_selector)
                    radioBtn.buttonDrawable = AppCompatResources.getDrawable(radioBtn.context, R.color.transparent)
                    // Header values fall back to "0", but a null group index turns into the string
                    // "null", so a group without an index never starts checked.
                    radioBtn.isChecked = (selectedGroup?.get("GroupIndexID") == group?.index.toString())
                    radioBtn.setOnClickListener { view ->
                        checkOnly(categoryLayout, view.id)
                        groupRadio.check(view.id)
                        // Selecting a group scrolls to the first picture of its first category. A
                        // missing position falls back to 0.
                        if ((group?.sliderPictureCats?.size ?: 0) > 0) {
                            carousel?.currentPosition =
                                group?.sliderPictureCats?.get(0)?.pics?.firstOrNull()?.position ?: 0
                        }
                    }
                    groupRadio.visibility = View.VISIBLE
                    groupRadio.setOnCheckedChangeListener(null)
                    groupRadio.setOnCheckedChangeListener { radioGroup, checkedId ->
                        radioGroup.boldCheckedRadio()
                    }
                    categoryLayout.addView(radioBtn)
                }
            }
            // The carousel is rebuilt only on the first bind or when the adapter asks for a
            // reload. Otherwise the existing carousel and its listeners stay in place.
            if (carousel==null || this@EstateDetailAdapter.isRefreshing) {
                // With zero or one picture, the counter gets empty text and the gallery container
                // is hidden.
                if (pictureItems.size > 1) {
                    if (carousel == null) {
                        // The preview is loaded only when no carousel exists yet, from the picture
                        // at position 0. If no picture has position 0, no preview is loaded.
                        tabModels[0]?.let {
                            val imageUrl = it.main?.url?.getImageUrlWithCookies()
                            (if (it.isMp4 == true) {
                                Glide.with(previewImage).load(imageUrl)
                                    .placeholder(R.drawable.image_loading_photo)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .centerCrop()
                            } else {
                                Glide.with(previewImage).load(imageUrl)
                                    .placeholder(R.drawable.image_loading_photo)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .fitCenter()
                            })!!.into(previewImage)
                        }
                    }
                    // The first number always works out to 1, matching currentPosition 0 below.
                    // For example, 5 pictures show "1/5".
                    counter.setTextOrHide("${pictureItems.size - pictureItems.size + 1}/${pictureItems.size}")
                    buttonRow.visibility = View.VISIBLE
                } else {
                    counter.setTextOrHide("")
                    galleryContainer.visibility = View.GONE
                }
                this@EstateDetailAdapter.setImageVisible(false)
                // The old carousel is removed first, so the frame never holds two carousels after
                // a reload.
                imageFrame.removeAllViews()
                val carousel2 = CarouselView(itemView.context, null)
                carousel2.registerLifecycle(this@EstateDetailAdapter.controller.lifecycle)
                carousel2.showTopShadow = false
                carousel2.showBottomShadow = false
                carousel2.showCaption = false
                carousel2.showIndicator = false
                carousel2.imageScaleType = ImageView.ScaleType.CENTER_CROP
                carousel2.setImageUrlPlaceholder("com.example.app")
                carousel2.showNavigationButtons = false
                carousel2.carouselGravity = CarouselGravity.CENTER
                carousel2.carouselType = CarouselType.BLOCK
                carousel2.scaleOnScroll = false
                carousel2.scalingFactor = 0.15f
                carousel2.autoWidthFixing = false
                carousel2.autoPlay = false
                carousel2.autoPlayDelay = 3000
                // Looping is turned on only when there is more than one picture to cycle through.
                carousel2.infiniteCarousel = (pictureItems.size > 1)
                carousel2.currentPosition = 0
                carousel2.setOnScrollListener(CarouselScrollListener(this@EstateDetailAdapter, this, tabModels))
                carousel2.setCarouselListener(
                    CarouselPicClickListener(
                        tabModels,
                        this@EstateDetailAdapter,
                        this
                    )
                )
                carousel2.setData(pictureItems)

                // The new carousel is kept so later binds can reuse it and the group buttons can
                // scroll it.
                this.carousel = carousel2
                this@EstateDetailAdapter.carousel = carousel2
                imageFrame.addView(carousel2)
            }
        }
    }

    enum class SALE_STATUS {
        for_sale, not_launch, all_sold

    }

    enum class TAG {
        HeaderNavigations, PictureSlider, SliderPictureCats, WhatsappToFreePrice, Desc, DetailInfos, DetailButton,
        PropertyBuy, PropertyRent, DealHistory, Chart, ChartRent, ChartReturn, Chart90Interval, Agency,
        TitleNSub, FloorPlan, FloorPlanCardSlider, News,Picture,Intro,AddressNDeveloper,
        SoldTotalUnits,PriceList,PaymentBonuses,PaymentBonusesGroup,PaymentSchemes,Mp4movie,
        FloorPlanPrice,Map,Nearby,AgentContact,DealData,RoomType,RoomLists,RentRoomLists,Mortgage,Logo,Title,TitleNNoteDesc,Separate,Reminder,DistrictPopular,BuyRentSlider,DealDataDetailForRefereOnly,
        EstateStats,EstateCompare,EstateInro
    }

    // Other names the adapter's pieces use for the controller.
    val estateDetailVC: EstateDetailViewController get() = controller
    fun viewController() = controller
    val fragment: EstateDetailViewController get() = controller
    val hostFragment: EstateDetailViewController get() = controller
    fun hostFragment() = controller
    fun getViewController() = controller
    fun getNavigationModel() = navigationModel

    // Width of a room card in the rooms carousel; cards wrap their content unless a width is set.
    var cardWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    // English texts take dp paddings; Chinese ones sp paddings.
    val isCompactLayout: Boolean
        get() = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang
    fun logTag() = logTag
}

/** Shows the cards of the plan (buy, rent or car park) whose button was checked. */
internal class RadioCheckedListener(
    private val adapter: EstateDetailAdapter,
    private val holder: EstateDetailAdapter.EstateFilterHolder
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val slider = holder.propertyViews[checkedId] ?: return
        holder.cards = slider.cards?.filterNotNull()
        holder.bindCards(holder.cards, holder.cardHeights[checkedId] ?: holder.measureCards(holder.cards, holder.binding.root).also { if (it > 0) holder.cardHeights[checkedId] = it })
        group.boldCheckedRadio()
    }
}

/** Opens the slider's "more" link through the app's navigation. */
internal class SearchUrlClickListener(
    private val slider: InnovationMobileCardSlider,
    private val adapter: EstateDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        slider.moreBtn?.url?.let { adapter.getNavigationModel().checkAppUrl(it) }
    }
}

/** A button of the car park list sheet: marks the search to skip its saved history, opens the link and closes the sheet. */
internal class ModalButtonClickListener(
    private val button: ButtonInfo,
    private val dialog: BottomSheetDialog,
    private val adapter: EstateDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val buyRent = if (button.url?.contains(Property_Key.BuyRent.BUY.tag) == true) Property_Key.BuyRent.BUY else Property_Key.BuyRent.RENT
        AppPreferences.putBoolean("property_previous_search_history_skip_once" + buyRent.tag + Property_Key.MobilePageChannel.CARPARK.tag, true)
        button.url?.let { adapter.getNavigationModel().checkAppUrl(it) }
        dialog.dismiss()
    }
}
