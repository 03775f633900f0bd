package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.ItemTypeInfo
import com.torsavio.hse28_2.basic.controller.Map.MapDataModel
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapMenuAdapter
import com.torsavio.hse28_2.basic.model.areNotificationChannelsEnabled
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.createBackgroundDrawable
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.toImageUrl
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModel
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import contract.StartActivityContract
import app.binding.HomeListRowBinding
import hk.com.squarefoot.app.R
import image.Item2
import mapdata.MapDataEntry
import me.kosert.flowbus.EventsReceiver
import nearby.MapItem
import prefs.AppPreferences

class PropertyListBottomSheetDialogFragment : ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate, Base_DataModelDelegate,
    PropertySubscribeDataModelDelegate, HomePropertyListAdapterDelegate,
    PropertyOtherPlatformDataModelDelegate, Member_DataModelDelegate,
    MapDataModelDelegate, NewPropertiesDetailDataModelDelegate,
    NewHomesDetailViewControllerDelegate, FavouriteDelegate {

    interface OnDialogButtonFragmentListener {
        fun onSelectDialog(select: String)

        fun onSelectNearby(nearbyItemSelected: String?)

        fun onSelectType(isNearby: Boolean)
    }

    private var backImage: ImageView? = null
    private var closeImage: ImageView? = null
    private var listener: OnDialogButtonFragmentListener? = null
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var nearByLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var layoutOptions: LinearLayout? = null
    private var isLoading: Boolean = false
    private var detailContainer: LinearLayout? = null
    private var buyRent: Property_Key.BuyRent? = null
    private var isNearbyMode: Boolean = false
    private var keyword: String? = null
    private var filterLayout: LinearLayout? = null
    private var typeRadioGroup: RadioGroup? = null
    private var catId: String? = null
    private var lastQuery: String? = null
    private var selectedMenuItem: ItemTypeInfo? = null
    private var searchTerm: String? = null
    private var currentLatLng: LatLng? = null
    private var mapDataModel: MapDataModel? = null
    private var fragmentContainer: Int? = null
    private var selectedKey: String? = null
    private var divider: View? = null
    private var subtitleView: TextView? = null
    private var selectedNearbyIndex: Int = 0
    private var areaText: TextView? = null
    private var searchParamsText: TextView? = null
    private var sizeText: TextView? = null
    private var webView: WebView? = null
    private var emptyStateView: TextView? = null
    private var selectedProperty: MapItem? = null
    private var footerView: View? = null
    private var collapsedHeight: Int = 0
    private var isExpanded: Boolean = false
    private var crossSearchStr: String? = null
    private var mapMenuAdapter: MapMenuAdapter? = null
    private var closeIcon: ImageView? = null
    private var selectedMapEntry: MapDataEntry? = null
    private var menuItemWidth: Int = 0
    private var activeFilter: String? = null
    private var newPropertiesDataModel: NewPropertiesDetailDataModel? = null
    private var binding: HomeListRowBinding? = null
    private var searchText: String? = null
    private var currentItem: Item2? = null
    private var count: String? = null
    private var isDataLoaded: Boolean = false
    private var pendingAction: Function0<Unit>? = null
    private var scrollView: NestedScrollView? = null
    private var isCompactLayout: Boolean = false
    private var listCountText: String? = null
    private var memberDataModel: Member_DataModel? = null
    private var subscribeDataModel: PropertySubscribeDataModel? = null
    private var currentMarkerKey: String? = null
    private var searchRender: SearchRender? = null
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var districtGroupLabel: String? = null
    private var fragmentStack: List<Fragment>? = null
    private var eventReceiver: EventsReceiver? = null
    private var currentLocation: LatLng? = null
    private var bottomRecyclerView: RecyclerView? = null
    private var menuRecyclerView: RecyclerView? = null
    private val logTag: String = "PropertyListBottomSheetDialogFragment"
    private val gsonLazy: Lazy<Gson> = lazy { createGson() }
    private var filterParams: MutableList<Pair<String, String>> = ArrayList()
    /**
     * The data models are created lazily on first access, which lets buyRent be assigned after
     * construction but before the first use.
     */
    private val propertyDataModelLazy: Lazy<PropertyDataModel> = lazy { createPropertyDataModel(this) }
    private val lazyDataModel = lazy { createDataModel(this) }
    private var propertyRenders: MutableList<SearchRender> = ArrayList()
    private var displayedRenders: MutableList<SearchRender> = ArrayList()
    private var pendingRenders: MutableList<SearchRender> = ArrayList()
    private val defaultFilterParams: MutableList<Pair<String, String>> = ArrayList()
    private var fitToBounds: Boolean = true
    /**
     * Both launchers are registered when the fragment is constructed, because the Activity Result
     * API requires registration before the fragment is created.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onLocationPermissionResult(this, isGranted)
        }
    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityContract()) { result ->
            handleActivityResult(this, result)
        }
    private val nearByItems: MutableList<MapItem> = ArrayList()
    /**
     * LinkedHashMap keeps keys in insertion order, so iterating over the marker and item groups
     * follows the order in which types were added.
     */
    private val markersByKey: MutableMap<String, MutableList<Marker>> = LinkedHashMap()
    private val markerInfoByKey: MutableMap<String, ItemTypeInfo> = LinkedHashMap()
    private var mapItemsByKey: MutableMap<String, MutableList<MapItem>> = LinkedHashMap()
    private val mapEntriesByKey: MutableMap<String, MapDataEntry> = LinkedHashMap()
    private val countByKey: MutableMap<String, Int> = LinkedHashMap()
    private val menuItems: MutableList<ItemTypeInfo> = ArrayList()
    private val englishLangLazy: Lazy<Boolean> = lazy { isEnglishLanguage() }
    /**
     * Used as the fallback map position when no location is known, shown at defaultZoom.
     */
    private var defaultLatLng: LatLng = LatLng(22.27642, 114.17063)
    private val defaultZoom: Float = 18.0f
    private var favouriteItems: MutableList<HistoryItem>? = ArrayList()
    private var viewedItems: MutableList<HistoryItem>? = ArrayList()

    /**
     * Returns an action that notifies the listener with an empty selection.
     */
    private fun createPopAction(): Function0<Unit> {
        return {
            notifySelectDialog(this)
        }
    }

    @SuppressLint("PotentialBehaviorOverride")
    private fun onItemsLoaded(items: List<MapItem>, type: String) { }

    /**
     * Adds the loaded items, or records an empty marker list for the type when there are none.
     */
    private fun addItems(items: List<MapItem>?, type: String) {
        if (items != null && items.size > 0) {
            // Loaded items are passed on first and then appended to nearByItems, so they
            // accumulate across calls instead of replacing earlier types.
            this.onItemsLoaded(items, type)
            this.nearByItems.addAll(items)
        } else {
            // An empty or null list still records the type with an empty marker list, so later
            // lookups by key find an entry instead of nothing.
            this.markersByKey[type] = ArrayList()
        }
    }

    /**
     * Inflates and binds a row view for the given item.
     */
    private fun bindItemView(item: Item2): HomeListRowBinding {
        this.currentItem = item
        // Favourite and read state are found by comparing HistoryItem.value with the item id; if
        // several entries match, the first one wins.
        val favouriteItem = favouriteItems?.firstOrNull { it.value == item.getId() }

        // Inflated against detailContainer for its layout params but not attached (false); the
        // caller adds the returned root.
        val bindingBind = HomeListRowBinding.inflate(layoutInflater, detailContainer, false)
        bindingBind.root.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Only the most recently bound row is kept in binding, so after several calls it refers to
        // the last item.
        binding = bindingBind

        val context = bindingBind.root.context

        // Read marker
        val tvRead = bindingBind.tvRead
        val read = viewedItems?.firstOrNull { it.value == item.getId() }
        // The read badge is shown only when the item id is in viewedItems; a null viewedItems
        // hides it.
        tvRead.visibility = (read != null).booleanToVisibleOrGone()

        // Below Android 13 (API 33) the vertical padding is given in dp, and from API 33 on in sp
        // (1sp top, 2.2sp bottom), so the read badge's height follows the user's font scale on
        // newer releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            tvRead.setPadding(
                5f.dpToPx(tvRead.context),
                3f.dpToPx(tvRead.context),
                5f.dpToPx(tvRead.context),
                3f.dpToPx(tvRead.context)
            )
        } else {
            tvRead.setPadding(
                5f.dpToPx(tvRead.context),
                1f.spToPx(tvRead.context),
                5f.dpToPx(tvRead.context),
                2.2f.spToPx(tvRead.context)
            )
        }
        // The badge background is rebuilt on every bind, so recycled or re-bound rows never keep a
        // stale drawable.
        tvRead.background = tvRead.context.createBackgroundDrawable(
            R.color.color_superLightGray,
            R.color.color_white,
            R.color.color_superLightGray,
            1
        )

        // photo
        Glide.with(context)
            .load(
                (item.getCoverPic()?.let { cp ->
                    if (cp.getThumbnail().getUrl().trim().isNotEmpty()) cp.getThumbnail().getUrl() else ""
                } ?: "").toImageUrl()
            )
            .apply(RequestOptions().l().format(DecodeFormat.PREFER_RGB_565))
            .k(R.drawable.image_loading_photo)
            .a0(R.drawable.image_loading_photo)
            .h()
            .into(bindingBind.imgItemPhoto)

        // address
        bindingBind.tvItemDistrictAddress.setTextOrHide(
            "${item.getSearchDistrict()}    ${item.getSearchGeoaddr()}"
        )

        // title
        bindingBind.tvItemName.setTextOrHide(item.getSearchTitle())

        // favourite
        bindingBind.cbFav.isChecked = favouriteItem != null
        // The favourite animation is reset to frame 0 so a reused row does not show a half-played
        // animation; cbFav carries the actual state.
        bindingBind.lavFav.run {
            progress = 0f
            o()
        }
        // Throttled so that rapid taps cannot toggle the favourite several times in one gesture.
        bindingBind.flFav.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                bindRowAction(this@PropertyListBottomSheetDialogFragment, item, bindingBind).invoke()
            }
        })

        // youtube
        if (item.getHasYoutube() == "1") {
            // A YouTube item gets a transparent, red icon tag sized in points; every other item
            // hides the tag.
            bindingBind.tvSuperTag.run {
                setBackgroundColor(context.getColor(R.color.transparent))
                alpha = 0.8f
                setTextSize(TypedValue.COMPLEX_UNIT_PT, 10f)
                setTextColor(context.getColor(R.color.color_youtube_red))
                setTextOrHide("{cmd_youtube}")
                visibility = View.VISIBLE
            }
        } else {
            bindingBind.tvSuperTag.visibility = View.GONE
        }

        // price
        val isEn = isEnglish()
        // English price text is stacked vertically, presumably because it is longer; other
        // languages keep title and price on one row.
        bindingBind.llSearchPrice.orientation = if (isEn) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL

        // The discounted unit price takes priority over the sold price; the title and colour
        // chosen here must agree with the price text set below.
        if (item.getSearchMinUnitSqprice().isNotEmpty() &&
            item.getSearchMaxUnitSqprice().isNotEmpty()
        ) {
            bindingBind.tvItemPriceStr.setTextColor(context.getColor(R.color.color_fire_red))
            bindingBind.tvSearchPriceTitle.setTextOrHide(
                context.getResources().getString(R.string.new_properties_unit_price_discounted)
            )
        } else if (item.getSearchSoldMaxUnitSqprice().isNotEmpty() &&
            item.getSearchSoldMaxUnitSqprice().isNotEmpty()
        ) {
            bindingBind.tvItemPriceStr.setTextColor(context.getColor(R.color.color_Lotus))
            bindingBind.tvSearchPriceTitle.setTextOrHide(
                context.getResources().getString(R.string.new_properties_unit_price_sold)
            )
        } else {
            bindingBind.tvSearchPriceTitle.visibility = View.GONE
        }

        if (item.getSearchMinUnitSqprice().isNotEmpty() &&
            item.getSearchMaxUnitSqprice().isNotEmpty()
        ) {
            bindingBind.tvItemPriceStr.text = "${item.getSearchMinUnitSqprice()} - ${item.getSearchMaxUnitSqprice()}"
            bindingBind.llSearchPrice.visibility = View.VISIBLE
        } else if (item.getSearchSoldMinUnitSqprice().isNotEmpty() &&
            item.getSearchSoldMaxUnitSqprice().isNotEmpty()
        ) {
            bindingBind.tvItemPriceStr.text = "${item.getSearchSoldMinUnitSqprice()} - ${item.getSearchSoldMaxUnitSqprice()}"
            bindingBind.llSearchPrice.visibility = View.VISIBLE
        } else {
            bindingBind.llSearchPrice.visibility = View.GONE
        }

        // tags
        bindingBind.chgTags.run {
            // Existing chips are cleared first because the same view may already hold tags from an
            // earlier bind.
            removeAllViews()
            val tags = item.getSearchTags() ?: emptyList()

            tags.forEachIndexed { _, tag ->
                addView(
                    context.createChip(
                        text = tag.getValue(),
                        content = tag.getName(),
                        icon = "",
                        extText = 11f,
                        bkColor = R.color.color_gainsboro,
                        contentColor = R.color.color_DarkGray,
                        checked = tag.isHighlighted(),
                        isCheckable = false
                    )
                )
            }
        }

        // status bar
        val oneListItem = ArrayList<String>().apply {
            // Only non-empty status fields are collected, so the separators below fall only
            // between values that are actually shown.
            if (item.getSearchSalesStatus().isNotEmpty()) add(item.getSearchSalesStatus())
            if (item.getSearchTotalUnits().isNotEmpty()) add(item.getSearchTotalUnits())
            if (item.getSearchSoldUnitDesc().isNotEmpty()) add(item.getSearchSoldUnitDesc())
        }

        bindingBind.lbTagsStatus.removeAllViews()
        oneListItem.forEachIndexed { index, text ->
            if (text.isNotEmpty()) {
                val tv = TextView(context).apply {
                    textSize = 13f
                    gravity = Gravity.CENTER
                    setText(text)
                    // The first status entry has no left padding so it lines up with the row edge;
                    // later entries are padded on both sides around the separators.
                    if (index == 0) setPadding(0, 5, 12, 5) else setPadding(12, 5, 12, 5)
                    setTextColor(context.getColor(R.color.color_black))
                }
                bindingBind.lbTagsStatus.addView(tv)

                // A "|" separator follows every entry except the last. For example, three entries
                // produce "a | b | c".
                if (index + 1 != oneListItem.size) {
                    val sep = TextView(context).apply {
                        textSize = 12f
                        setTextColor(ContextCompat.getColor(context, R.color.color_LineBottomGray))
                        gravity = Gravity.CENTER
                        setText("|")
                    }
                    bindingBind.lbTagsStatus.addView(sep)
                }
            }
        }

        // bind row
        pendingAction = createItemAction(item)
        bindingBind.root.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                pendingAction?.invoke()
            }
        })

        return bindingBind
    }

    /**
     * Whether the pair's second value is "buyRent".
     */
    private fun isBuyRentPair(it: Pair<String, String>): Boolean {
        // Matches on the pair's second element, not the first.
        return it.second == "buyRent"
    }

    /**
     * Submits the notification settings; in HK mode with Play services the FCM token is fetched first.
     */
    private fun submitNotificationSettings() {
        // Runs only while the fragment is attached, because requireContext() would throw
        // otherwise.
        if (isAdded) {
            val manager: NotificationManagerCompat = NotificationManagerCompat.from(requireContext())
            val notificationsIsEnabled: Boolean = areNotificationChannelsEnabled(manager)
            Log.i("didSubmitSettings", "notificationsIsEnabled:$notificationsIsEnabled")

            // Falls back to an empty CID when none is stored.
            val cid: String = AppPreferences.getStringOrDefault("getuiCID", "")

            // Only in "HK" mode with Play services available is the FCM token fetched,
            // asynchronously, and the result handled in onFcmTokenResult. In every other case
            // checkFcmToken is called at once with empty token fields.
            if (AppPreferences.getString("CNorHKmode") == "HK" && requireContext().isGooglePlayAvailable()) {
                FirebaseMessaging.getInstance().r().addOnCompleteListener { task ->
                    onFcmTokenResult(this, cid, notificationsIsEnabled, task)
                }
            } else if (isAdded) {
                memberDataModel?.checkFcmToken(
                    "",
                    "",
                    cid,
                    notificationsIsEnabled
                )
            }
        }
    }

    companion object {
        fun notifySelectDialog(fragment: PropertyListBottomSheetDialogFragment): Unit {
            // The listener is told only while the fragment is attached; when detached, the call
            // does nothing.
            if (fragment.isAdded) {
                // An empty string is passed as the selection.
                fragment.listener?.onSelectDialog("")
            }
        }

        private fun invokeFilter(function: Function1<Any?, Boolean>, value: Any?): Boolean {
            return function.invoke(value)
        }

        /**
         * Builds the property data model for the fragment's buy/rent mode on all channels.
         */
        fun createPropertyDataModel(fragment: PropertyListBottomSheetDialogFragment): PropertyDataModel {
            // buyRent must be set before this lazy model is first used, because the !! throws if
            // it is still null.
            return PropertyDataModel(
                fragment.requireContext(),
                fragment.buyRent!!,
                Property_Key.MobilePageChannel.ALL,
                false
            )
        }
    }
}
