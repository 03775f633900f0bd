package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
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
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.model.Estate.Detail.Agency
import com.torsavio.hse28_2.estate.model.Estate.Detail.AgentsDetail
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import java.util.Calendar
import prefs.AppPreferences

// Adapter of the estate detail page; builds one view holder per section type.
class EstateDetailAdapter(val controller: EstateDetailViewController) :
    RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate,
    PictureGalleryViewControllerDelegate {

    inner class WhatsappViewHolder(view: View) : BaseViewHolder<AgentsDetail>(view) {
        val rootView: View = view
        private val actionModel by lazy { EstateDetailActionDataModel(rootView.context) }
        var whatsappIcon: ImageView = view.findViewById(R.id.ll_whatsapp_get_free)
    }

    inner class EstateContactActions(view: View) : BaseViewHolder<List<Agency>>(view),
        EstateDetailActionDataModelDelegate {

        /**
         * Lazy so that rootView, declared below, is already set when the model is first built; an
         * eager initializer here would run before rootView is assigned.
         */
        val actionModel: EstateDetailActionDataModel by lazy {
            EstateDetailActionDataModel(rootView.context)
        }
        private val rootView = view
        private var agencyContainer: LinearLayout =
            view.findViewById(R.id.ll_property_detail_contact_row)
        private var moreText: TextView = view.findViewById(R.id.tv_detail_more)
        private var expanded = false
        private val inflater =
            view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private val contactViews = mutableListOf<View>()
        private var agencyViews: List<View> = mutableListOf()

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
                .apply(RequestOptions().l())
                .k(R.drawable.agent_male_resize)
                .a0(R.drawable.image_loading_photo)
                .h()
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
                .m(
                    rootView.context.resources.getString(R.string.common_view_details),
                    { _, _ ->
                        val infinite = InfiniteViewFragment().apply {
                            // The list may hold a null URL, because imageUrl is nullable.
                            setImages(mutableListOf(imageUrl))
                        }

                        // Opens the image full screen inside the estate detail container, using
                        // the fragment manager of the anchor view's parent.
                        showFragment(
                            containerId = R.id.estate_detail_fragment_container,
                            fragment = infinite,
                            fragmentManager = adapter.addressAnchorView().parentFragmentManager,
                            tag = "ImgeSliderVC"
                        )
                    }
                )
                .h(
                    rootView.context.resources.getString(R.string.common_confirm),
                    { _, _ -> }
                )
                .p()
        }

    }

    /**
     * T names the item type a holder binds. The adapter works with BaseViewHolder<*> so that one
     * adapter can mix section types.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Used for separator rows and for unknown view types.
     */
    inner class EmptyViewHolder(view: View) : BaseViewHolder<Any>(view) {
        fun bind(item: Any) {
            // Separator rows have nothing to bind.
        }

        val rootView: View = view
    }

    inner class SectionTitleViewHolder(view: View) : BaseViewHolder<String>(view) {
        val rootView = view
        var titleText: TextView = view.findViewById(R.id.section_title)
        var bottomLine: View = view.findViewById(R.id.v_bottom_line_two)

        fun bind(item: String) {
            titleText.text = item
            // Set on every bind so the line is shown whatever state the reused view was left in.
            bottomLine.visibility = View.VISIBLE
        }
    }

    private var loading: Boolean = false
    private var maxWidth: Int = 0

    var state: State? = null
    var catId: String? = null
    var commercial: Boolean = false
    var detailExpanded: Boolean = false
    var carouselImage :ImageView?=null

    private lateinit var chartValues: Map<String, Boolean>
    private lateinit var priceValues: Map<String, Double>

    private var galleryShown: Boolean = false
    private var delegate: EstateDetailAdapterDelegate? = null

    private val logTag = EstateDetailAdapter::class.java.simpleName

    private var pageIndex = 0
    private var lastItem = 0

    private var lastLoadTime = 0L
    private var refreshCallback: (() -> Unit)? = null

    private var isExpanded = false

    lateinit var detailViews: List<View>


    var carousel : CarouselView? =null
    private var loadingView: FrameLayout? = null
    private var activeSlideIndex = 0
    private var selectedIndex: Int? = null

    var detailName: String? = null
    var isDistrict = false
    var timestamp: String? = null
    var detailUrl: String? = null
    var detailTitle: String? = null
    var detail: Detail? = null

    private var itemPairs: MutableList<Pair<Int, Any>> = mutableListOf()
    var hasChart=false
    var isExpanded2=false
    var isMapVisible=false
    var isEmpty = false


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
                PriceViewHolder(binding)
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


    override fun getItemCount(): Int {
        return itemPairs.size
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
                existingPhotos(tableRow)

            }, 300)

            Handler(Looper.getMainLooper()).postDelayed({
                isEstateSet(tableRow)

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
                    delegate!!.refreshDetailUrl(appNavigation?.targetUrl)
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
            refreshDetail(this)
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
            mapOf(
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

    fun setExpanded(isExpanded: Boolean) {
        this.isExpanded = isExpanded
    }

    fun setDelegate(delegate: EstateDetailAdapterDelegate?) {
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

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

}
