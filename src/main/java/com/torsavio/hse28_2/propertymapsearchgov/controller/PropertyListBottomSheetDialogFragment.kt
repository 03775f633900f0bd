/*
 * Shows a map sheet for one estate with two tabs, property listings and nearby facilities.
 * Listings arrive page by page through PropertyDataModel into HomePropertyListAdapter. When no
 * next page is left, PagingController fetches another platform's listings, which are appended
 * after an empty separator row. The nearby tab loads a facility menu and nearby places through
 * MapDataModel, keeps the places in propertiesByKey, lists them in MapNearItemAdapter and draws
 * them by calling JavaScript functions in a WebView the host passes in. onCreateView sets this
 * fragment as every model's delegate before onViewCreated makes the first requests, and
 * favourites, the follow button and the notification permission flow run alongside.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import comparison.ComparatorUtil
import hk.com.squarefoot.app.R
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import android.annotation.SuppressLint
import android.content.Intent
import android.Manifest
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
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
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import app.binding.HomeListRowBinding
import image.Item2
import nearby.MenuGroup
import me.kosert.flowbus.EventsReceiver
import nearby.MapItem
import prefs.AppPreferences
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.net.Uri
import android.provider.Settings
import android.widget.RadioButton
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.basic.controller.Map.MapNearItemAdapter
import com.torsavio.hse28_2.basic.model.channelCodeToTag
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.property.model.PagingController
import com.torsavio.hse28_2.propertySubscribe.controller.PropertySubscribeActivity
import java.io.Serializable
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewPropertyItem
import me.kosert.flowbus.GlobalBus
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.model.showToast
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import app.login.LoginStatus
import app.member.MemberInfo
import app.search.AppNavigation
import android.widget.RelativeLayout
import agent.NewsCategoryItem
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRenderFactory
import android.os.Bundle
import android.graphics.Rect
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.view.ViewGroup
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.kosert.flowbus.bindLifecycle
import com.torsavio.hse28_2.basic.controller.Map.MapNearItemAdapterCallbacks
import com.torsavio.hse28_2.basic.model.AppUtils.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createRoundedBackground
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe
import java.net.URLEncoder
import kotlin.Unit
import nearby.NearbyItemsResult
import app.menu.MenuFieldsItem
import agent.NewPropertiesListItem
import com.torsavio.hse28_2.basic.controller.Map.RecyclerviewCallbacks
import app.property.list.HomePropertyListAdapter
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import java.math.BigDecimal
import java.math.RoundingMode
import reporting.ErrorReporter
import com.torsavio.hse28_2.propertymapsearch.controller.LoadMoreScrollListener

/**
 * Suspend-callable wrapper that runs the fragment's mainAction, which is its dismissCallback. The
 * scope argument is not read, and nothing happens while no dismiss callback is set.
 */
class ScrollDismissCallbackLambda(private val fragment: PropertyListBottomSheetDialogFragment) {
        suspend operator fun invoke(scope: CoroutineScope) {
            fragment.mainAction?.invoke()
        }
    }

/**
 * Suspend-callable wrapper around taskCallback, so each call builds a fresh subscribe-form loader
 * and runs it. The load only starts when buyRent, catId and memberId are all set at that moment.
 */
class ReloadCallbackLambda(private val fragment: PropertyListBottomSheetDialogFragment) {
        suspend operator fun invoke(scope: CoroutineScope) {
            fragment.taskCallback?.invoke()
        }

    }

/**
 * Gson type token for a list of string pairs, the same shape onCreateView parses menuCriteriaJson
 * into.
 */
class MenuCriteriaListType : TypeToken<List<Pair<String, String>>>()

/**
 * Load-more listener that writes its position counters into Ref.IntRef holders, so whoever created
 * them can read the last values seen. It acts only on downward scrolls while the fragment's
 * filterEnabled flag is set, and it clears that flag before requesting, so one page is asked for
 * at a time.
 */
class InfiniteScrollListener(
        val firstVisible: Ref.IntRef,
        val totalItems: Ref.IntRef,
        val visibleCount: Ref.IntRef,
        val lastVisible: Ref.IntRef,
        val fragment: PropertyListBottomSheetDialogFragment
) : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
            if (dy > 0) //dy > 0 means scroll down
            {
                firstVisible.element = layoutManager.findFirstVisibleItemPosition()
                totalItems.element = layoutManager.itemCount
                // Holds the first completely visible position, not a count. The threshold test
                // below adds it to the first visible position.
                visibleCount.element = layoutManager.findFirstCompletelyVisibleItemPosition()
                lastVisible.element = layoutManager.findLastVisibleItemPosition()

                if (fragment.filterEnabled) {
                    // Fires once the two positions summed reach the item count minus an eighth of
                    // it, using integer division. With 40 items the threshold is 40 - 5 = 35, so a
                    // first visible position of 17 and a first completely visible position of 18
                    // trigger a load.
                    if (firstVisible.element + visibleCount.element >= totalItems.element - (totalItems.element / 8)) //infinite scroll Loading More to next page
                    {

                        // Cleared before the request so further scroll events do not ask for the
                        // same page again. The list callback sets it again from the model's
                        // nextPage when a non-empty page arrives.
                        fragment.filterEnabled = false

                        val footerViewHolder = fragment.footerView
                        footerViewHolder?.let { footer ->
                            with(footer.findViewById<TextView>(R.id.footerNoMoreData)) {
                                visibility = View.GONE
                                text = java.lang.String.format(resources.getString(R.string.list_no_more_data), resources.getString(R.string.list_dataName))
                            }
                            // Shows the footer spinner. The list callbacks hide it again when a
                            // non-empty page or other-platform data arrives.
                            footer.findViewById<ProgressBar>(R.id.footerProgressBar).apply {
                                visibility = View.VISIBLE
                            }
                        }


                        // Requests the next page with the criteria of the first page; the filter flag
                        // stays off until something turns it back on.
                        fragment.propertyDataModel.requestData(false, fragment.defaultFilterParams, true, null)

                    }
                }
            }
        }

    }

/**
 * Orders NearbyRow values only by whether distM is null, passing the two flags to
 * ComparatorUtil.compare. Any two rows that both have a distance tie, which leaves the distance
 * itself to the wrapping comparator. Any T that is not a NearbyRow fails the cast with
 * ClassCastException.
 */
class NullsFirstDistanceComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            // compare with null last
            return ComparatorUtil.compare((first as PropertyListBottomSheetDialogFragment.NearbyRow).distM == null, (second as PropertyListBottomSheetDialogFragment.NearbyRow).distM == null)
        }

    }

/**
 * Compares the same null flags in the same way as the class above. buildMarkerListJson names these
 * top-level classes by their full package path, so it uses them and not the private nested
 * comparators of the same names inside the fragment.
 */
class NullsLastDistanceComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            // compare with null last
            return ComparatorUtil.compare((first as PropertyListBottomSheetDialogFragment.NearbyRow).distM == null, (second as PropertyListBottomSheetDialogFragment.NearbyRow).distM == null)
        }

    }

/**
 * Sorts by the wrapped comparator first. On a tie it compares distM through
 * ComparatorUtil.compare, reading a missing distance as positive infinity, so it counts as larger
 * than any real distance. buildMarkerListJson wraps it around NullsFirstDistanceComparator when
 * sortByDistanceAsc is true.
 */
class AscendingDistanceComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(p1: T, p2: T): Int {
            val default = Double.POSITIVE_INFINITY
            val compare = comparator.compare(p1, p2)
            return if (compare == 0) {
                val d1 = (p1 as PropertyListBottomSheetDialogFragment.NearbyRow).distM ?: default
                val d2 = (p2 as PropertyListBottomSheetDialogFragment.NearbyRow).distM ?: default
                ComparatorUtil.compare(d1, d2)
            } else {
                compare
            }
        }

    }

/**
 * Works like the ascending comparator, but p1 and p2 are swapped before the distance comparison,
 * which reverses ComparatorUtil's order on distances. A missing distance is read as negative
 * infinity, the smallest possible value.
 */
class DescendingDistanceComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(p1: T, p2: T): Int {
            val default = Double.NEGATIVE_INFINITY
            val compare = comparator.compare(p1, p2)
            return if (compare == 0) {
                val d1 = (p2 as PropertyListBottomSheetDialogFragment.NearbyRow).distM ?: default
                val d2 = (p1 as PropertyListBottomSheetDialogFragment.NearbyRow).distM ?: default
                ComparatorUtil.compare(d1, d2)
            } else {
                compare
            }
        }

    }

// Bottom sheet fragment that lists the properties of a map search area.
class PropertyListBottomSheetDialogFragment() : ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate, Base_DataModelDelegate,
    PropertySubscribeDataModelDelegate, HomePropertyListAdapterDelegate,
    PropertyOtherPlatformDataModelDelegate, Member_DataModelDelegate,
    MapDataModelDelegate, NewPropertiesDetailDataModelDelegate,
    NewHomesDetailViewControllerDelegate, FavouriteDelegate {
    /**
     * Callbacks to the host map. onSelectDialog gets an empty string from the error retry action.
     * onSelectNearby gets the chosen facility type, or null when the selection is cleared.
     * onSelectType tells whether the nearby tab (true) or the listings tab (false) is now checked.
     */
    interface OnDialogButtonFragmentListener {
        fun onSelectDialog(select: String)

        fun onSelectNearby(nearbyItemSelected: String?)

        fun onSelectType(isNearby: Boolean)
    }

    /** The nearby places by type and their distances, when the sheet is made for them (the AMap mode's nearby list). */
    private var groupData: Map<String, List<MapItem>?> = emptyMap()
    private var distData: MutableMap<String, List<Float>?> = mutableMapOf()
    private var styleId: Int = 0
    private var searchCriteria: AppNavigation? = null
    /**
     * Initial map zoom: 12 unless the four-argument constructor picks another value.
     */
    private var zoom: Float = 12f

    /**
     * Builds the sheet for the nearby-places mode with its data passed directly instead of through
     * arguments. The newInstance overload that takes groupedItems calls it and then adds an empty
     * Bundle.
     */
    constructor(
        groupData: Map<String, List<MapItem>?>,
        distData: MutableMap<String, List<Float>?>,
        styleId: Int,
        searchCriteria: AppNavigation
    ) : this() {
        this.groupData = groupData
        this.distData = distData
        this.styleId = styleId
        this.searchCriteria = searchCriteria

        // The zoom falls through the criteria. Type "a", or any district other than "-1", gives
        // 14; otherwise a building or estate name other than "-1" gives 17; otherwise 12. A null
        // district also differs from "-1", so it gives 14. For example, type "b", district "-1",
        // buildingName "-1" and estateName "X" give 17.
        zoom = currentSearchCriteria?.zoom
            ?: if (searchCriteria?.type == "a" || searchCriteria?.district != "-1") 14f
            else if (searchCriteria?.buildingName != "-1" || searchCriteria?.estateName != "-1") 17f
            else 12f
    }

    private var backImage: ImageView? = null

    private var closeImage: ImageView? = null

    /**
     * Set by setDialogButtonListener or setDialogListener and cleared in onDestroy. Every
     * notification goes through a null-safe call, so nothing is sent without a listener.
     */
    private var listener: OnDialogButtonFragmentListener? = null

    private var titleView: TextView? = null

    // Prop:
    private var recyclerView: RecyclerView? = null

    private var nearByLayout: LinearLayout? = null

    private var progressBar: ProgressBar? = null

    private var layoutOptions: LinearLayout? = null

    private var isLoading: Boolean = false

    private var detailContainer: LinearLayout? = null

    // Search state
    private var buyRent: Property_Key.BuyRent? = null

    private var isNearbyMode: Boolean = false

    private var keyword: String? = null

    private var filterLayout: LinearLayout? = null

    private var typeRadioGroup: RadioGroup? = null

    private var catId: String? = null

    /**
     * Facility type the user picked in the nearby menu. It is null until an entry is tapped, and
     * null again after the same entry is tapped twice. Marker drawing in onFilterChanged,
     * updateNearMarkers and didNearBySearch happens only while it is set.
     */
    private var selectedMenuItem: ItemTypeInfo? = null

    private var searchTerm: String? = null

    /**
     * Estate coordinates, set from a new-property detail (0.0 for a part that does not parse) or
     * by setCurrentLatLng.
     */
    private var currentLatLng: LatLng? = null

    private var mapDataModel: MapDataModel? = null

    /**
     * Container view id from the arguments. The listing adapter and the login screen use it, with
     * 0 when it is missing.
     */
    private var fragmentContainer: Int? = null

    /**
     * Facility type to highlight in the menu. didNearBySearch picks the first non-empty type when
     * it is null, and the menu callback preselects it in the adapter.
     */
    private var selectedKey: String? = null

    private var divider: View? = null

    private var subtitleView: TextView? = null

    private var selectedNearbyIndex: Int = 0

    /**
     * The "no data" text (tv_data_not_found), shown on the listings tab when no listing exists.
     */
    private var areaText: TextView? = null

    private var searchParamsText: TextView? = null

    private var sizeText: TextView? = null

    // 引用 WebView
    private var webView: WebView? = null

    /**
     * Empty-state text for the nearby list (tv_no_info). onViewCreated sizes it, and
     * showNearbyItems swaps it with nearbyRecyclerView.
     */
    private var emptyStateView: TextView? = null

    /**
     * Nearby place whose popup was last opened from the list. Tapping the same place again does
     * nothing.
     */
    private var selectedProperty: MapItem? = null

    /**
     * List footer inflated in setupPropertyList. The scroll listener and both data callbacks
     * switch its end text, spinner and other-platform link.
     */
    var footerView: View? = null

    /**
     * Height recorded by applyBottomSheetState: 60% of the view when half expanded, the given
     * padding when collapsed.
     */
    private var collapsedHeight: Int = 0

    private var isExpanded: Boolean = false

    private var crossSearchStr: String? = null

    /**
     * Created in onViewCreated before initMenuViews attaches it to the horizontal menu.
     */
    private var mapMenuAdapter: MapMenuAdapter? = null

    private var closeIcon: ImageView? = null

    private var selectedMapEntry: MenuGroup? = null

    /**
     * Width per menu entry, worked out from the screen size in the menu callback and passed to the
     * adapter's configure.
     */
    private var menuItemWidth: Int = 0

    /**
     * When set, the listings tab shows the single new-property row in detailContainer instead of
     * the listing list, and onViewCreated loads that row through NewPropertiesDetailDataModel.
     */
    private var activeFilter: String? = null

    private var newPropertiesDataModel: NewPropertiesDetailDataModel? = null

    /**
     * Last row bound by bindItemView. Favourite callbacks and the delayed read marker update only
     * this row.
     */
    private var binding: HomeListRowBinding? = null

    private var searchText: String? = null

    /**
     * Item of the last bound row. didClickFav looks it up in the favourite list.
     */
    private var currentItem: Item2? = null

    /**
     * Listing count from the arguments, shown in the title as areaName[count] >.
     */
    private var count: String? = null

    /**
     * Taken from the newPropertyIsOffice argument. When true, the office favourite store and list
     * are used instead of those for new properties.
     */
    private var isDataLoaded: Boolean = false

    /**
     * Click action of the last bound row, rebuilt by every bindItemView call.
     */
    private var pendingAction: Function0<Unit>? = null

    private var scrollView: NestedScrollView? = null

    /**
     * True when the app language is English. Radio buttons then get dp padding instead of sp
     * padding.
     */
    var isCompactLayout: Boolean = false

    /**
     * Count line for the other-platform block, passed to the adapter together with the block's
     * start position.
     */
    private var listCountText: String? = null

    /**
     * Created in onCreateView and cleared in onDestroy. Calls on it are skipped once it is null.
     */
    private var memberDataModel: Member_DataModel? = null

    private var subscribeDataModel: PropertySubscribeDataModel? = null

    private var currentMarkerKey: String? = null

    /**
     * First render of the latest non-empty page. Its detail drives the subscribe button, the
     * header navigation and the map position.
     */
    private var searchRender: SearchRender? = null

    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * Text of the form "name - " taken from the districtGroup header navigation.
     */
    private var districtGroupLabel: String? = null

    private var fragmentStack: List<Fragment>? = null

    private var eventReceiver: EventsReceiver? = null

    /**
     * Estate coordinates read from the first render's googleMap block, 0.0 for a part that does
     * not parse.
     */
    private var currentLocation: LatLng? = null

    private var bottomRecyclerView: RecyclerView? = null

    private var menuRecyclerView: RecyclerView? = null

    val logTag: String = "PropertyListBottomSheetDialogFragment"

    private val gsonLazy: Lazy<Gson> = lazy { Gson() }

    /**
     * Extra criteria as (key, value) pairs. Search criteria read mainType, sortBy and similar keys
     * from it, and everything except the "locations" pairs is merged into defaultFilterParams.
     */
    private var filterParams: MutableList<Pair<String, String>> = ArrayList()

    // 使用 lazy 延迟初始化，确保在首次使用时才初始化
    private val propertyDataModelLazy: Lazy<PropertyDataModel> = lazy { createPropertyDataModel(this) }

    /**
     * Paging model for the other platform's listings. It is built on first use with the buyRent
     * value at that moment, or BUY if that is still null. onCreateView touches it only after
     * reading buyRent from the arguments.
     */
    private val lazyDataModel = lazy { PagingController(requireContext(), buyRent ?: Property_Key.BuyRent.BUY, Property_Key.MobilePageChannel.ALL, false) }

    /**
     * Latest other-platform page. The footer link opens the searchCatUrl of its first entry.
     */
    private var propertyRenders: MutableList<SearchRender> = ArrayList()

    /**
     * Everything shown in the list, in order: the estate's own listings page by page, then an
     * empty separator render, then the other platform's rows.
     */
    private var displayedRenders: MutableList<SearchRender> = ArrayList()

    /**
     * Copy of the latest page, whose first element becomes searchRender.
     */
    private var pendingRenders: MutableList<SearchRender> = ArrayList()

    /**
     * Criteria of the first page, built in onViewCreated. Every load-more and other-platform
     * request reuses them.
     */
    val defaultFilterParams: MutableList<Pair<String, String>> = mutableListOf()

    /**
     * Passed as the fit option of addNearMarkerList. It is true on the nearby tab, false on the
     * listings tab, and can also be set through setReloadNeeded.
     */
    var fitToBounds: Boolean = false

    /**
     * Registered while the fragment is being constructed, since registerForActivityResult has to
     * be called before the fragment is created. Granted sends the notification settings; denied
     * shows the settings snackbar.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) submitNotificationSettings() else createPermissionCallback().invoke()
        }

    /**
     * Starts the subscribe screen. Its result is ignored.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) { }

    /**
     * Nearby places collected by addItems. didNearBySearch(NearbyItemsResult) empties it.
     */
    val nearByItems: MutableList<MapItem> = mutableListOf()

    /**
     * Google Maps markers per facility type. The property is declared read-only but built by
     * mutableMapOf, so addItems, clearMarkers and onDestroy cast it to MutableMap to change it.
     */
    val markersByKey: Map<String, @JvmSuppressWildcards List<Marker?>> = mutableMapOf()

    /**
     * Menu entry per field, filled from the menu data.
     */
    private val markerInfoByKey: MutableMap<String, ItemTypeInfo> = LinkedHashMap()

    private var mapItemsByKey: MutableMap<String, MutableList<MapItem>> = LinkedHashMap()

    private val mapEntriesByKey: MutableMap<String, MenuGroup> = LinkedHashMap()

    /**
     * Maps a layout option key ("property" or "nearby") to the view id of its radio button. The
     * other-platform callback compares the "property" id with the checked id.
     */
    private val countByKey: MutableMap<String, Int> = LinkedHashMap()

    /**
     * Menu entries in display order. selectItem and the arrow logic receive indices into this
     * list.
     */
    private val menuItems: MutableList<ItemTypeInfo> = ArrayList()

    private val englishLangLazy: Lazy<Boolean> = lazy { isEnglish }

    private var defaultLatLng: LatLng = LatLng(22.27642, 114.17063)

    val defaultZoom: Float = 0f

    /**
     * Snapshot of the favourite list, refreshed by each bindItemView call.
     */
    private var favouriteItems: MutableList<HistoryItem>? = ArrayList()

    /**
     * Entries whose value matches an item id mark that row as read in bindItemView.
     */
    private var viewedItems: MutableList<HistoryItem>? = ArrayList()

    /**
     * Returns an action that notifies the listener with an empty selection.
     */
    private fun createPopAction(): Function0<Unit> {
        // Used as retryAction in didFailWithError. The lambda holds this fragment and checks
        // isAdded only when it runs, inside notifySelectDialog.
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
        // A null or empty list takes the else branch and leaves an empty marker list for the type.
        // didNearBySearch(NearbyItemsResult) then shows the no-information toast for that type.
        if (items != null && items.size > 0) {
            this.onItemsLoaded(items, type)
            this.nearByItems.addAll(items)
        } else {
            (this.markersByKey as MutableMap<String, List<Marker?>>)[type] = ArrayList()
        }
    }

    /**
     * Inflates and binds a row view for the given item.
     */
    private fun bindItemView(item: Item2): HomeListRowBinding {
        // Kept so didClickFav can refresh this row's checkbox later.
        this.currentItem = item
        // Read again on every bind so the checkbox matches the current store.
        favouriteItems = getFavouriteItems()
        val favouriteItem = favouriteItems?.firstOrNull { it.value == item.id }

        // Inflated against detailContainer for its layout parameters but not attached;
        // didRecieveDataUpdate(Item2) adds the root after clearing the container. The parameters
        // are then replaced with full width and wrapped height.
        val bindingBind = HomeListRowBinding.inflate(layoutInflater, detailContainer, false)
        bindingBind.root.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Stored so later favourite callbacks and the delayed read marker update this row. Binding
        // another item replaces it.
        binding = bindingBind

        val context = bindingBind.root.context

        // Read marker
        val tvRead = bindingBind.tvRead
        // The read marker shows when the item id is among viewedItems, compared by each entry's
        // value.
        val read = viewedItems?.firstOrNull { it.value == item.id }
        tvRead.visibility = (read != null).booleanToVisibleOrGone()

        // Up to API 32 (S_V2) all four paddings are in dp. From API 33 the top and bottom use sp
        // values of 1 and 2.2, so they follow the font scale.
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
        tvRead.background = tvRead.context.createBackgroundDrawable(
            R.color.color_superLightGray,
            R.color.color_white,
            R.color.color_superLightGray,
            1
        )

        // photo
        Glide.with(context)
            .load(
                (item.coverPic?.let { cp ->
                    if (cp.thumbnail.url.trim().isNotEmpty()) cp.thumbnail.url else ""
                } ?: "").toImageUrl()
            )
            .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
            .error(R.drawable.image_loading_photo)
            .placeholder(R.drawable.image_loading_photo)
            .dontAnimate()
            .into(bindingBind.imgItemPhoto)

        // address
        bindingBind.tvItemDistrictAddress.setTextOrHide(
            "${item.searchDistrict}    ${item.searchGeoaddr}"
        )

        // title
        bindingBind.tvItemName.setTextOrHide(item.searchTitle)

        // favourite
        bindingBind.cbFav.isChecked = favouriteItem != null
        // Puts the favourite animation at its first frame. didFavAdded plays it when an add
        // succeeds.
        bindingBind.lavFav.run {
            progress = 0f
            pauseAnimation()
        }
        // Taps go through ThrottledClickListener. The callback decides between add and remove from
        // the stored list, not from the checkbox.
        bindingBind.flFav.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createFavouriteToggleCallback(item, bindingBind).invoke()
            }
        })

        // youtube
        if (item.hasYoutube == "1") {
            // A hasYoutube value of "1" shows the super tag as red text on a transparent
            // background. Any other value hides it.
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
        val isEn = isEnglish
        // In English the price title and value stack vertically. Other languages keep them on one
        // line.
        bindingBind.llSearchPrice.orientation = if (isEn) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL

        // Discounted unit prices take precedence over sold ones. Both bounds of a pair must be
        // non-empty for that pair to be used, so a single bound falls through to the next case.
        // The block below picks the price text in the same order.
        if (item.searchMinUnitSqprice.isNotEmpty() &&
            item.searchMaxUnitSqprice.isNotEmpty()
        ) {
            bindingBind.tvItemPriceStr.setTextColor(context.getColor(R.color.color_fire_red))
            bindingBind.tvSearchPriceTitle.setTextOrHide(
                context.getResources().getString(R.string.new_properties_unit_price_discounted)
            )
        } else if (item.searchSoldMinUnitSqprice.isNotEmpty() &&
            item.searchSoldMaxUnitSqprice.isNotEmpty()
        ) {
            bindingBind.tvItemPriceStr.setTextColor(context.getColor(R.color.color_Lotus))
            bindingBind.tvSearchPriceTitle.setTextOrHide(
                context.getResources().getString(R.string.new_properties_unit_price_sold)
            )
        } else {
            // Without a complete pair the title hides. The price row itself hides in the block
            // below.
            bindingBind.tvSearchPriceTitle.visibility = View.GONE
        }

        if (item.searchMinUnitSqprice.isNotEmpty() &&
            item.searchMaxUnitSqprice.isNotEmpty()
        ) {
            // Shows the range as "min - max"; for example, "10,000" and "12,000" give "10,000 -
            // 12,000".
            bindingBind.tvItemPriceStr.text = "${item.searchMinUnitSqprice} - ${item.searchMaxUnitSqprice}"
            bindingBind.llSearchPrice.visibility = View.VISIBLE
        } else if (item.searchSoldMinUnitSqprice.isNotEmpty() &&
            item.searchSoldMaxUnitSqprice.isNotEmpty()
        ) {
            bindingBind.tvItemPriceStr.text = "${item.searchSoldMinUnitSqprice} - ${item.searchSoldMaxUnitSqprice}"
            bindingBind.llSearchPrice.visibility = View.VISIBLE
        } else {
            bindingBind.llSearchPrice.visibility = View.GONE
        }

        // tags
        bindingBind.chgTags.run {
            // Cleared first because one chip is added per tag. A missing tag list adds none.
            removeAllViews()
            val tags = item.searchTags ?: emptyList()

            tags.forEachIndexed { _, tag ->
                addView(
                    context.createChip(
                        text = tag.value,
                        content = tag.name,
                        icon = "",
                        extText = 11f,
                        bkColor = R.color.color_gainsboro,
                        contentColor = R.color.color_DarkGray,
                        checked = tag.hightlight,
                        isCheckable = false
                    )
                )
            }
        }

        // status bar
        val oneListItem = ArrayList<String>().apply {
            // Only non-empty parts are collected, so the separator check below puts a bar between
            // every pair. With the status and total units set, the row reads "status | units".
            if (item.searchSalesStatus.isNotEmpty()) add(item.searchSalesStatus)
            if (item.searchTotalUnits.isNotEmpty()) add(item.searchTotalUnits)
            if (item.searchSoldUnitDesc.isNotEmpty()) add(item.searchSoldUnitDesc)
        }

        bindingBind.lbTagsStatus.removeAllViews()
        oneListItem.forEachIndexed { index, text ->
            if (text.isNotEmpty()) {
                val tv = TextView(context).apply {
                    textSize = 13f
                    gravity = Gravity.CENTER
                    setText(text)
                    // The first part has no left padding. Later parts are padded 12 on both sides,
                    // next to the separators.
                    if (index == 0) setPadding(0, 5, 12, 5) else setPadding(12, 5, 12, 5)
                    setTextColor(context.getColor(R.color.color_black))
                }
                bindingBind.lbTagsStatus.addView(tv)

                // No separator follows the last part.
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
        // Row taps run pendingAction through the throttled listener, which opens this item's
        // detail screen.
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
        return it.second == "buyRent"
    }

    /**
     * Submits the notification settings; in HK mode with Play services the FCM token is fetched first.
     */
    private fun submitNotificationSettings() {
        // Everything runs only while the fragment is attached, because requireContext is called
        // right away.
        if (isAdded) {
            val manager: NotificationManagerCompat = NotificationManagerCompat.from(requireContext())
            val notificationsIsEnabled: Boolean = areNotificationChannelsEnabled(manager)
            Log.i("didSubmitSettings", "notificationsIsEnabled:$notificationsIsEnabled")

            // The stored push client id, empty when none is saved, goes to the member model with
            // whichever token is used.
            val cid: String = AppPreferences.getStringOrDefault("getuiCID", "")

            // Without HK mode or Play services, checkFcmToken is called right away with empty
            // strings for both token arguments.
            if (AppPreferences.getString("CNorHKmode") == "HK" && requireContext().isGooglePlayAvailable()) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    onFcmTokenResult(cid, notificationsIsEnabled, task)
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
        /**
         * Sends an empty selection to the listener, but only while the fragment is attached.
         * createPopAction wraps it as the error retry action.
         */
        fun notifySelectDialog(fragment: PropertyListBottomSheetDialogFragment): Unit {
            if (fragment.isAdded) {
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
            // buyRent falls back to BUY when it is still null at first use, as the list adapter
            // does.
            return PropertyDataModel(
                fragment.requireContext(),
                fragment.buyRent ?: Property_Key.BuyRent.BUY,
                Property_Key.MobilePageChannel.ALL,
                false
            )
        }

        /**
         * onCreateView reads back the arguments written here. buyRent is stored by its tag and
         * resolved with findBuyRentByTag; isNearbyFirst becomes hasMore, which opens the sheet on
         * the nearby tab; newPropertyIsOffice selects the office favourite store. selectedNearby
         * and newPropertyUrl are only written when non-null, so otherwise reading them gives null.
         */
        fun newInstance(
            buyRent: Property_Key.BuyRent,
            menuCriteriaJson: String,
            catId: String,
            estateName: String,
            count: String,
            fragmentContainer: Int,
            isNearbyFirst: Boolean = false,
            selectedNearby: String? = null,
            newPropertyUrl: String? = null,
            newPropertyIsOffice: Boolean = false
        ): PropertyListBottomSheetDialogFragment {
            return PropertyListBottomSheetDialogFragment().apply {
                val args = Bundle()
                args.putString("buyRent",buyRent.tag)
                args.putString("menuCriteriaJson", menuCriteriaJson)
                args.putString("catId", catId)
                args.putString("estateName", estateName)
                args.putString("count", count)
                args.putInt("fragmentContainer", fragmentContainer)
                args.putBoolean("isNearbyFirst", isNearbyFirst)
                selectedNearby?.let {
                    args.putString("selectedNearby", it)
                }
                newPropertyUrl?.let {
                    args.putString("newPropertyUrl", it)
                }
                args.putBoolean("newPropertyIsOffice", newPropertyIsOffice)
                arguments = args
            }
        }
        /**
         * Nearby-places variant built through the four-argument constructor. Its empty Bundle
         * leaves catId and buyRent null, so onViewCreated requests neither the map menu nor the
         * first listings page, and hasMore reads false.
         */
        fun newInstance(
            title: java.io.Serializable?,
            groupedItems: Map<String, List<MapItem>?>,
            propDistMap: MutableMap<String, List<Float>?>,
            styleId: Int,
            searchCriteria: AppNavigation
        ): PropertyListBottomSheetDialogFragment {
            return PropertyListBottomSheetDialogFragment(groupedItems, propDistMap, styleId, searchCriteria).apply {
                arguments = android.os.Bundle()
            }
        }
    }


    /**
     * Parses the menu criteria and quotes popup text as JSON for the web map.
     */
    private val gson: Gson by lazy { Gson() }

    // Views
    private var prevArrowView: ImageView? = null

    private var nextArrowView: ImageView? = null

    private var titleTextView: TextView? = null

    private var nearbyRecyclerView: RecyclerView? = null

    private var newHomesRowBinding: HomeListRowBinding? = null

    private var catName: String? = null

    private var currentType: String? = null

    private var subscribeId: String? = null

    private var memberId: String? = null

    // Data
    private var propertiesByKey: Map<String, List<MapItem>> = emptyMap()

    private val itemsById = mutableMapOf<String, Item2>() // Store all items by ID for quick lookup

    /**
     * Latest favourite list, refreshed by each favourite callback.
     */
    var historyItems: List<HistoryItem>? = null

    /**
     * First read in onCreateView when its delegate is set, which fixes the buyRent it is built
     * with.
     */
    val propertyDataModel: PropertyDataModel get() = propertyDataModelLazy.value

    /** The other platform's listings for the same search (shown after the last page). */
    private val listDataModel: PagingController get() = lazyDataModel.value

    /** Handles the FCM token lookup and passes the token on to the member data model. */
    private fun onFcmTokenResult(pushKey: String?, isEnabled: Boolean, task: Task<String>) {
        // On failure nothing is sent and no device id is stored.
        if (!task.isSuccessful) {
            Log.w(logTag, "Fetching FCM registration token failed", task.exception)
            return
        }
        if (isAdded) {
            // The token goes in as both of the first two arguments, with pushKey (the stored
            // client id) third. The device id below is saved even if the fragment detached in the
            // meantime.
            memberDataModel?.checkFcmToken(task.result, task.result, pushKey, isEnabled)
        }
        val message = "firebase token received"
        AppPreferences.putString("deviceID", task.result)
        Log.d(logTag, message)
    }

    /** Shows the nearby items of the given type, or the empty state when there are none. */
    private fun showNearbyItems(type: String? = null) {
        // A null type, a type with no loaded list and a loaded but empty list all end in the empty
        // state.
        if (type != null && propertiesByKey[type] != null) {
            // Nearest first; places whose distance is unknown go last.
            val items = (propertiesByKey[type] ?: ArrayList())
                .map { PropertyMapSearchGovController.PropertyMapRow(it, parseDistanceMeters(it.distance)) }
                .sortedWith(NullLastFallbackComparator(NullRangeComparator()))
                .map { it.item }
            // Distances are parsed by parseDistanceMeters for the sort, so "1.2km" counts as 1200
            // m and ranks after "800m". The list is scrolled to the top before the adapter
            // receives the sorted places and their type.
            if (items.size > 0) {
                emptyStateView?.visibility = View.GONE
                nearbyRecyclerView?.visibility = View.VISIBLE
                nearbyRecyclerView?.scrollToPosition(0)
                (nearbyRecyclerView?.adapter as? MapNearItemAdapter)?.updateItems(items, type)
            } else {
                nearbyRecyclerView?.visibility = View.GONE
                emptyStateView?.visibility = View.VISIBLE
            }
        } else {
            emptyStateView?.visibility = View.VISIBLE
            nearbyRecyclerView?.visibility = View.GONE
        }
    }

    /**
     * Confirm action of the favourite limit dialog: asks the store to remove old entries through
     * removeOld(id). When the store reports didFavRemovedOld, that handler adds id with a new
     * Favourite.
     */
    private fun onReplaceOldFavourite(id: String, favourite: Favourite) {
        Log.i(logTag, "removeOld -> Add favourite $id")
        favourite.removeOld(id)
    }

    /**
     * Cancel and dismiss of the limit dialog both re-enable the favourite tap area of
     * newHomesRowBinding.
     */
    private fun onFavouriteDialogCancel(dialog: DialogInterface, which: Int) {
        newHomesRowBinding?.flFav?.isEnabled = true
    }

    private fun onFavouriteDialogDismiss(dialog: DialogInterface) {
        newHomesRowBinding?.flFav?.isEnabled = true
    }

    /**
     * Adds one equal-width option to the layout radio group and records its generated view id
     * under the option key in countByKey. onViewCreated sets the group's change listener before
     * adding options, so checking the preselected option here already runs onFilterChanged once.
     */
    private fun addRadioOption(radioGroup: RadioGroup, option: Pair<String, String>, isChecked: Boolean = false) {
        val context = radioGroup.context
    val radioButton = createRadioButton(
        context = context,
        id = option.first,
        name = option.second,
        isChecked = isChecked,
        isClickable = true
    )

    countByKey[option.first] = radioButton.id

    // Check it if it starts selected
    if (isChecked) {
        // RadioGroup.check returns early when the id is already checked, so the click listener
        // below fires the change listener only when the choice actually changes.
        radioGroup.check(radioButton.id)
    }

    // Set click listener
    radioButton.setOnClickListener {
        radioGroup.check(radioButton.id)
    }

    // Add to RadioGroup
    radioGroup.addView(radioButton)
    }

    /** Provides a lambda that shows a snackbar pointing to the app settings when permissions are denied. */
    private fun createPermissionCallback(): () -> Unit = {
        if (isAdded) {
            // 5000 is the snackbar's duration in milliseconds. Its action opens the app details
            // settings screen.
            Snackbar.make(requireView(), R.string.common_permission_guide, 5000)
                .setAction(getString(R.string.common_confirm)) { openAppSettings() }
                .setActionTextColor(ContextCompat.getColor(requireContext(), R.color.color_green_2))
                .show()
        }
    }

    /**
     * Opens the system app-details settings screen so the user can manually grant permissions.
     */
    private fun openAppSettings() {
        // Opens the system details screen for this app's own package.
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context?.packageName, null)
        )
        startActivity(intent)
    }

    /**
     * Hands one nearby type's items to addItems. An empty result leaves an empty marker list for
     * that type.
     */
    private fun onNearbyItemsLoaded(type: String, items: List<MapItem>?) {
        addItems(items, type)

        // Store items in itemsById for quick lookup

    }

    /** Shows the menu arrows once the menu item at [position] is in place. */
    private fun showMenuArrows(position: Int) {
        // Called 300 ms after a menu selection scrolls. The next arrow shows unless position is
        // the last index, and the previous arrow always shows; with 8 items, position 7 shows only
        // the previous arrow.
        if (isAdded) {
            if (menuItems.size != position + 1) {
                nextArrowView?.visibility = View.VISIBLE
            }
            prevArrowView?.visibility = View.VISIBLE
        }
    }

    private fun logNearByMenuHeight(layout: LinearLayout?) {
        Log.d(logTag, "hardcode : ll_near_by_menu: " + layout?.height)
    }

    /** Provides a lambda that loads the subscribe form for the current category. */
    private fun createSubscribeFormCallback(): () -> Unit = {
        if (buyRent?.name != null && catId != null && memberId != null) {
            // The checks run when the lambda is invoked, not when it is created. A memberId of "0"
            // still passes and is sent as is, and the answer arrives in
            // didRecieveDataUpdate(subscribe).
            subscribeDataModel?.loadSubscribeFormByCat(buyRent?.tag ?: "", catId ?: "", memberId ?: "")
        }
    }

    /**
     * The add-or-remove choice comes from the stored favourites, not from the checkbox, whose
     * state is only logged. The checkbox changes later, in didFavAdded or didFavRemoved. Nothing
     * happens for an empty id or a detached fragment.
     */
    private fun createFavouriteToggleCallback(item: Item2, binding: HomeListRowBinding): () -> Unit = {
        var history = getFavouriteItems().orEmpty().filter {
            it.value.equals(item.id)
        }.firstOrNull()

        var anyFavourite = false
        if (history != null) anyFavourite = true else anyFavourite = false

        val id = item.id
        Log.i(logTag, "toggleButtonFav:" + binding.cbFav.isChecked)
        if (id.isNotEmpty() && isAdded) {
            // A new Favourite per tap, with this fragment as delegate, so its results come back to
            // the favourite callbacks of this class.
            var favourite = createFavourite()
            favourite.delegate = this
            // Handle favourite status
            if (!anyFavourite) {
                Log.i(logTag, "Add favourite $id")
                favourite.add(id)
            } else {
                Log.i(logTag, "Remove favourite $id")
                favourite.remove(id)
            }
        }
    }

    /**
     * isDataLoaded picks the office store and history type. getFavouriteItems uses the same flag,
     * so the toggle reads the list it writes.
     */
    private fun createFavourite(): Favourite {
        if (isDataLoaded)
            return  Favourite(requireContext(), DefaultsKeys().new_offices_fav, History.APPLICATION.newPropertiesOffice)
        else
            return  Favourite(requireContext(), DefaultsKeys().new_properties_fav, History.APPLICATION.newProperties)
    }

    private fun getFavouriteItems(): MutableList<HistoryItem>? {
        if (isDataLoaded)
            return  DefaultsKeys().new_offices_fav?.toMutableList()
        else
            return  DefaultsKeys().new_properties_fav?.toMutableList()
    }

    /** Launches the subscribe activity, forwarding search context or estate defaults as extras. */
    private fun createSubscribeCallback(): () -> Unit = {
        val memberId = memberId
        if (memberId != null) {
            // "0" is what onCreateView stores when no push id is saved, and it leads to the login
            // screen instead of subscribing.
            if (memberId != "0") {
                val intent = Intent(requireContext(), PropertySubscribeActivity::class.java)
                val subscribeId = subscribeId
                // Without a subscription id, the screen opens in estate mode to follow this
                // category. With one, it opens that subscription with estate mode off.
                if (subscribeId == null) {
                    intent.putExtra("followCatId", catId)
                    intent.putExtra("defaultBuyRent", buyRent?.name)
                    intent.putExtra("defaultCatName", catName)
                    intent.putExtra("defaultIsEstateMode", true)
                } else {
                    intent.putExtra("defaultSubscribeId", subscribeId)
                    intent.putExtra("defaultIsEstateMode", false)
                }
                // The channel comes from the first mainType code: "3,5" uses
                // channelCodeToTag("3"), with ALL's tag if that gives null. Without a mainType
                // pair, the extra holds the ALL enum value itself rather than its tag.
                val mainTypes = filterParams.firstOrNull { it.first == "mainType" }?.second?.split(",")
                val channel: Serializable? = if ((mainTypes?.size ?: 0) > 0) {
                    mainTypes?.get(0)?.let { channelCodeToTag(it) } ?: Property_Key.MobilePageChannel.ALL.tag
                } else {
                    Property_Key.MobilePageChannel.ALL
                }
                intent.putExtra("buyRent", buyRent?.tag)
                intent.putExtra("mobilePageChannel", channel)
                // Launched through activityLauncher, whose result callback does nothing.
                activityLauncher.launch(intent)
            } else {
                showLoginPage()
            }
        }
    }

    /**
     * Builds an option button shaped as a segment. null_selector replaces the radio circle, the
     * tag carries the option key that onFilterChanged reads, and width 0 with weight 1 gives every
     * option an equal share of the row. Enabled follows isClickable, and non-clickable buttons get
     * plain light gray text.
     */
    private fun createRadioButton(
        context: Context,
        id: String,
        name: String,
        isChecked: Boolean,
        isClickable: Boolean
    ): RadioButton {
        val button = RadioButton(context)
        // A generated id gives each option a unique id for RadioGroup.check and for countByKey.
        button.id = View.generateViewId()
        button.tag = id
        button.isChecked = isChecked
        button.isClickable = isClickable
        button.isEnabled = isClickable
        button.maxLines = 1
        // The compact (English) layout pads top and bottom in dp. Otherwise sp padding of 3 and
        // 4.2 follows the font scale.
        if (isCompactLayout) {
            button.setPadding(dpToPx(12.0f, context), dpToPx(3.0f, context), dpToPx(12.0f, context), dpToPx(3.0f, context))
        } else {
            button.setPadding(dpToPx(12.0f, context), spToPx(3.0f, context), dpToPx(12.0f, context), spToPx(4.2f, context))
        }
        button.setButtonDrawable(R.drawable.null_selector)
        button.setBackgroundResource(R.drawable.extra_fee_selector)
        button.text = name
        // Bold reflects only the checked state at creation. onFilterChanged later restyles the
        // group's colors through styleRadioButtonsWithColors.
        button.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
        if (isClickable) {
            if (isChecked) {
                button.setTextColor(
                    createColorStateListFromResources(
                        context, R.color.color_light_light_grey, R.color.color_black, android.R.attr.state_pressed
                    )
                )
            } else {
                button.setTextColor(
                    createColorStateListFromResources(
                        context, R.color.color_acticePressGary, R.color.color_old_lavender_dark, android.R.attr.state_pressed
                    )
                )
            }
        } else {
            button.setTextColor(context.getColor(R.color.color_LightGray))
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        button.gravity = Gravity.CENTER
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Margins are in raw pixels, 5 on each side.
        params.setMargins(5, 5, 5, 5)
        params.gravity = Gravity.CENTER
        params.weight = 1.0f
        button.layoutParams = params
        return button
    }

    private var typeZoom:String? = null

    /**
     * Bottom padding given to the web map when fitting markers. It stays 0 until setSavedPadding
     * or updateNearMarkers sets it, and onFilterChanged redraws markers only when it is non-zero.
     */
    private var bottomPadding: Int = 0

    /**
     * Run by invokeDismissCallback and exposed as mainAction.
     */
    private var dismissCallback: (() -> Unit)? = null

    /**
     * Null until clearHistoryItems2 creates it. Only after that do opened items get recorded.
     */
    private var historyItems2: MutableList<HistoryItem>? = null

    /**
     * Read once per fragment instance, so a language change saved in preferences later is not seen
     * here.
     */
    private val isEnglish: Boolean by lazy {
     AppPreferences.getString(
      "appLang",
      APP_LANG.Unknow.app_lang
     ) == APP_LANG.English.app_lang
    }

    /**
     * Attaches the scroll listeners to the list created by setupPropertyList, so this has to run
     * after it. The first listener only keeps positions in local variables of this call.
     */
    private fun setupPropertyScrollListener() {
     var lastVisibleItemPosition: Int = 0
     var visibleItemCount: Int = 0
     var pastVisibleItems: Int = 0
     var totalItemCount: Int = 0
     recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
       val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
       pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
       lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
       visibleItemCount = lastVisibleItemPosition - pastVisibleItems + 1
       totalItemCount = recyclerView.adapter?.itemCount ?: 0
      }
     })
     // The next page loads as the list nears its end.
     recyclerView?.addOnScrollListener(LoadMoreScrollListener(Ref.IntRef(), Ref.IntRef(), Ref.IntRef(), Ref.IntRef(), this))
    }

    /**
     * Wires the horizontal facility menu and its two scroll arrows. mapMenuAdapter must already
     * exist, and onViewCreated creates it first; the arrow logic casts the adapter to
     * MapMenuAdapter.
     */
    private fun initMenuViews() {
     backImage = requireView().findViewById(R.id.img_scroll_left)
     closeImage = requireView().findViewById(R.id.img_scroll_right)

     menuRecyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)
     menuRecyclerView?.apply {
      layoutManager = LinearLayoutManager(
       this@PropertyListBottomSheetDialogFragment.context,
       LinearLayoutManager.HORIZONTAL,
       false
      )
      adapter = mapMenuAdapter

      setHasFixedSize(true)
      itemAnimator = null

      addOnScrollListener(object : RecyclerView.OnScrollListener() {
       override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // At the start of the menu the right arrow shows, at its end the left arrow
        if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) closeImage?.visibility =
         View.VISIBLE
        else closeImage?.visibility = View.INVISIBLE

        if ((recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == (adapter as MapMenuAdapter).itemCount - 1)
         backImage?.visibility = View.VISIBLE
        else backImage?.visibility = View.INVISIBLE
       }
      })
     }

     // The left arrow scrolls the menu back to its first entry, and the right arrow scrolls it to
     // the last.
     backImage?.setOnClickListener {
      menuRecyclerView?.smoothScrollToPosition(0)
     }
     closeImage?.setOnClickListener {
      menuRecyclerView?.smoothScrollToPosition(menuItems.size - 1)
     }
    }

    /**
     * Creates the listing list with its adapter and footer. The footer is given to the adapter and
     * kept in footerView, so the scroll listener and data callbacks can switch between spinner,
     * end text and other-platform link. Does nothing once detached.
     */
    private fun setupPropertyList() {
     if (!isAdded) return

     recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_property)
     recyclerView?.apply {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(requireContext())
      // With nested scrolling off, the list does not dispatch its scrolls to the sheet as nested
      // scrolls.
      isNestedScrollingEnabled = false

      // buyRent falls back to BUY when null. true and the container id are passed to
      // HomePropertyListAdapter as given.
      val itemAdapter = HomePropertyListAdapter(
       parentFragmentManager,
       buyRent ?: Property_Key.BuyRent.BUY,
       true,
       fragmentContainer ?: 0
      )
      adapter = itemAdapter
      val footer = LayoutInflater.from(requireContext()).inflate(R.layout.furniture_footer, this, false)
      footerView = footer
      val dataName = footer.findViewById<TextView>(R.id.footerNoMoreData)

      val recyclerTextText = getString(R.string.list_no_more_data)
      // The end text is list_no_more_data filled with the property data name. The scroll listener
      // later refills it with list_dataName.
      val final = String.format(recyclerTextText, getString(R.string.property_dataName))
      dataName.text = final
      itemAdapter.footerView = footer
     }
    }

    /**
     * On RESULT_OK it reloads the subscribe form, so didRecieveDataUpdate(subscribe) restyles the
     * follow button. Other results are only logged.
     */
    private val takeSubscribeFormLauncher = registerForActivityResult(
     ActivityResultContracts.StartActivityForResult()
    ) { result ->
     Log.i(logTag, "resultCode: ${result.resultCode}")

     if (result.resultCode == Activity.RESULT_OK) {
      createSubscribeFormCallback()?.invoke()
     }
    }

    /**
     * Builds the row tap action. It marks the row read after 500 ms, records the id in
     * historyItems2 when that list exists, and preloads the first detail photo. It then posts the
     * item on GlobalBus and opens the new-homes detail screen in fl_map_fragment_container with
     * this fragment as delegate. Nothing happens once detached.
     */
    private fun createItemAction(item: Item2): () -> Unit {
    return {
     if (isAdded) {
      // The delayed update reads the binding field when it runs, so it marks whichever row was
      // bound last.
      android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
       val rowBinding = binding
       if (rowBinding != null && rowBinding != null) {
        rowBinding?.tvRead?.visibility = View.VISIBLE
       }
      }, 500)
      historyItems2?.add(HistoryItem(item.id))
      val pics = item.detail?.detailPics
      val firstPic = pics?.firstOrNull()
      val imageUrl = firstPic?.main?.url ?: ""

      if (imageUrl.isNotEmpty()) {
       AppUtils.loadImageIfValidUrl(imageUrl, requireContext())
      }
      // The item is posted on GlobalBus before the detail controller is shown, with 0 as
      // NewPropertyItem's third argument.
      val newPropertyItem = NewPropertyItem(
       item.id,
       item.searchUrl,
       0,
       item.detail
      )
      GlobalBus.post(newPropertyItem)
      val newHomesDetailViewController = NewHomesDetailViewController()
      newHomesDetailViewController.delegate = this
      AppUtils.showFragment(
       R.id.fl_map_fragment_container,
       newHomesDetailViewController,
       parentFragmentManager,
       "NewPropertiesDetailVC"
      )

     }
    }
    }

    /**
     * Switches between the listings tab and the nearby tab. group and optionType are the same
     * RadioGroup, passed twice by the change listener. The choice is read from the checked
     * button's tag, "property" or "nearby", and both branches clear the web map's near and listing
     * markers before anything new is drawn.
     */
    private fun onFilterChanged(
     group: RadioGroup,
     optionType: RadioGroup,
     checkedId: Int
    ) {
     val radioButton =  optionType.findViewById<RadioButton>(optionType.checkedRadioButtonId)
     val checkedTag = radioButton?.tag?.toString()
     Log.d(logTag, "checkedTag : ${checkedTag}" )
     AppUtils.styleRadioButtonsWithColors(
      optionType,
      R.color.color_black,
      R.color.color_old_lavender_dark
     )
     // Listings tab: shows the list, or the single new-property row when activeFilter is set. It
     // also hides the native markers of the selected type and turns marker fitting off.
     if(checkedTag == "property"){
      webView?.evaluateJavascript(
       """
             clearNearMarkerList({ hidePopup:false});
             clearMarkerList({ hidePopup:false});
         """.trimIndent(),
       null
      )

      listener?.onSelectType(false)
      if (activeFilter == null) {
       filterLayout?.visibility = View.VISIBLE

       nearByLayout?.visibility = View.GONE
      }else{
       detailContainer?.visibility = View.VISIBLE

       nearByLayout?.visibility = View.GONE
      }
      setMarkersVisible(false)
      // The no-data text comes back only when no listing has been shown and no activeFilter is
      // set.
      if(displayedRenders.size == 0 && activeFilter==null) {
       areaText?.visibility = View.VISIBLE
      }
      fitToBounds = false
     }else if(checkedTag == "nearby"){
      // The nearby tab turns fitting on, so addNearMarkerList zooms the map to the drawn places.
      fitToBounds = true
      areaText?.visibility = View.GONE

      listener?.onSelectType(true)
      if (activeFilter == null) {
       filterLayout?.visibility = View.GONE

       nearByLayout?.visibility = View.VISIBLE
      }else{
       detailContainer?.visibility = View.GONE

       nearByLayout?.visibility = View.VISIBLE
      }
      webView?.evaluateJavascript(
       """
             clearNearMarkerList({ hidePopup:false});
             clearMarkerList({ hidePopup:false});
         """.trimIndent(),
       null
      )
      // Markers are redrawn only when a type has been chosen and the sheet padding is known, that
      // is non-zero. Otherwise only the menu highlight is restored, after 500 ms.
      if(this.selectedMenuItem!=null && this.bottomPadding!=0) {
       val typeKey = this.selectedMenuItem?.type
       if (typeKey != null) {
        if(propertiesByKey[typeKey]?.size?:0 >0) {
         // Sorted by distance, with duplicates removed and at most 100 markers. A bottomPadding of
         // 600 sends the padding [150, 50, 600, 50].
         val markersJson2 = buildMarkerListJson(
          propertiesByKey[typeKey],
          null,
          true,
          true,
          100
         )
         webView?.evaluateJavascript(
          """
                                             addNearMarkerList(${markersJson2}, {
                                             clear: true,
                                             openFirst: false,
                                             skipFirst: true,
                                             fit: ${fitToBounds},                 // 啟用自動縮放
                                             fitIncludeInit: false,      // ← 把起始座標也包含進去
                                             fitIncludeEstate: true,
                                             padding: [150, 50, ${bottomPadding}, 50],// （可選）地圖邊界留白，上右下左
                                             maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                             duration: 300              // （可選）動畫時間（毫秒）
                                           });
                                        """.trimIndent(),
          null
         )
        }else{
         // An empty list for the type shows a toast instead, and the list below still switches to
         // its empty state.
         AppUtils.showToast(this, group.resources.getString(R.string.map_near_by_no_relevant_information))
        }
        showNearbyItems(typeKey)
       }
       this.selectedMenuItem?.let { selected ->
        val index = menuItems.indexOf(selected)
        val menuAdapter = menuRecyclerView?.adapter as? MapMenuAdapter

        menuAdapter?.selectItem(index)

        // Indices above 5 exist only when there are more than six entries, the case where
        // menuItemWidth is set to a sixth of the screen value. Such entries are scrolled into view
        // first, and the arrows are refreshed 300 ms later.
        if (index > 5 && isAdded) {
         menuRecyclerView?.smoothScrollToPosition(index)
         Handler(Looper.getMainLooper()).postDelayed({
          showMenuArrows(index)
         }, 300)
        }
       }
      } else {
       // After 500 ms, highlights the chosen entry if there is one. With no selection it only
       // logs.
       Handler(Looper.getMainLooper()).postDelayed({
        val selected = selectedMenuItem ?: run {
         Log.w("Map", "No item is currently selected")
         return@postDelayed
        }

        val index = menuItems.indexOf(selected)
        val menuAdapter = menuRecyclerView?.adapter as? MapMenuAdapter

        menuAdapter?.selectItem(index)

        if (index > 5 && isAdded) {
         menuRecyclerView?.smoothScrollToPosition(index)
         Handler(Looper.getMainLooper()).postDelayed({
          showMenuArrows(index)
         }, 300)
        }
       }, 500)
      }
     }
    }

    /**
     * Remove succeeded: refreshes the list, unchecks the row's box and re-enables its tap area.
     */
    override fun didFavRemoved(id: String) {
        // update fav status
        historyItems = getFavouriteItems()
        binding?.cbFav?.isChecked = false
        binding?.flFav?.isEnabled = true
    }

    override fun didFavRemovedAll() {
        historyItems = getFavouriteItems()
    }

    /**
     * Called after old favourites were removed to make room. It adds id again through a fresh
     * Favourite whose delegate is this fragment.
     */
    override fun didFavRemovedOld(id: String) {
        historyItems = getFavouriteItems()
        if (isAdded) {
            val fav = createFavourite().apply { delegate = this@PropertyListBottomSheetDialogFragment }
            fav.add(id)
        }
    }

    override fun didFavSyncFromServer() {
        historyItems = getFavouriteItems()
    }

    /**
     * Adding hit the store's limit. The dialog either removes old entries, with confirm running
     * onReplaceOldFavourite on the Favourite made here, or leaves things as they are. It cannot be
     * cancelled by tapping outside, and closing it either way re-enables the favourite tap area of
     * newHomesRowBinding.
     */
    override fun didFavFailWithExceedLimit(id: String) {
        historyItems = getFavouriteItems()
        val fav = createFavourite().apply { delegate = this@PropertyListBottomSheetDialogFragment }

            if (isAdded) {
                val context = requireContext()
                AlertDialog.Builder(context)
                    .setTitle(context.getString(hk.com.squarefoot.app.R.string.furniture_fav_exceed_limit))
                    .setMessage(
                        String.format(context.getString(hk.com.squarefoot.app.R.string.furniture_fav_remove_old_msg).toString(), 30)
                    )
                    .setPositiveButton(
                        context.getString(hk.com.squarefoot.app.R.string.common_confirm),
                        DialogInterface.OnClickListener { dialog, which -> onReplaceOldFavourite(id, fav) }
                    )
                    .setNegativeButton(
                        context.getString(hk.com.squarefoot.app.R.string.common_cancel),
                        DialogInterface.OnClickListener { dialog, which -> onFavouriteDialogCancel(dialog, which) }
                    )
                    .setOnDismissListener(
                        DialogInterface.OnDismissListener { dialog -> onFavouriteDialogDismiss(dialog) }
                    )
                    .setCancelable(false)
                    .create()
                    .show()
            }
    }

    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {
    }

    override fun didLogout() {
    }

    override fun didLoadListData() {
    }

    override fun didLoadAddSubscribeForm(subscribeItem: FormsItem?) {
    }

    override fun didLogin(msg: String?, result: String?) {
    }

    override fun didPropertyDetailBack() {
    }

    override fun didGetMemberInfo(memberInfo: MemberInfo?) {
    }

    /**
     * From the isNearbyFirst argument; true opens the sheet on the nearby tab. didNearBySearch
     * draws and updates the menu only when it is true. The nearby callback hides the progress bar
     * in that case, and the listing or detail callbacks hide it otherwise.
     */
    private var hasMore: Boolean = false

    /**
     * Stores the nearby places by type. Later taps and tab switches draw from this copy without a
     * new request.
     */
    override fun didNearBySearch(nearByItems: Map<String, List<MapItem>>) {

        this.propertiesByKey = nearByItems.toMap()

        // Without a chosen key, the first type with places, in the map's iteration order, becomes
        // selectedKey. "EstateItems" is included in this scan.
        if (selectedKey == null){
            for ((key, items) in nearByItems) {
                if (items.isNotEmpty() == true) {
                    selectedKey = key
                    break
                }
            }
        }
        // Only when the sheet opened on the nearby tab. Otherwise the stored data waits until the
        // user switches tabs.
        if(hasMore == true) {
            nearByItems.filterKeys { it != "EstateItems" }?.forEach { (key, items) ->
                onItemsLoaded(items, key)
            }
            // 如果 selectedMenuItem 與 selectedKey 皆為空，則使用第一個有資料的 menuItems
            if (selectedMenuItem == null && selectedKey == null) {
                for (item in menuItems) {
                    val has = (nearByItems[item.type]?.isNotEmpty() == true)
                    if (has) {
                        // 命中！設定並結束
                        selectedKey = item.type
                        break
                    }
                }

                val key = selectedKey
                if (key != null) {
                    val list = propertiesByKey[key].orEmpty()
                    val hasAnyForKey = list.isNotEmpty()

                    if (hasAnyForKey) {
                        val markerContent = propertiesByKey[key]?.let {
                            buildMarkerListJson(it, null, true, true, 100)
                        }
                        webView?.evaluateJavascript(
                            """
                                      addNearMarkerList($markerContent, {
                                      clear: true,
                                      openFirst: false,
                                      skipFirst: true,
                                      fit: $fitToBounds,                 // 啟用自動縮放
                                      fitIncludeInit: false,      // ← 把起始座標也包含進去
                                      fitIncludeEstate: true,
                                      padding: [150, 50, $bottomPadding, 50],// （可選）地圖邊界留白，上右下左
                                      maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                      duration: 300              // （可選）動畫時間（毫秒）
                                    });
                             """.trimIndent(), null
                        )

                    }else
                        webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)

                    // 一律呼叫 List 更新（空也會更新）
                    showNearbyItems(key)
                }
            }else selectedMenuItem?.let { item ->
                // ✅ 有選中時，才決定要不要畫圖；沒資料就 clear
                val hasAnyForType = (propertiesByKey[item.type]?.isNotEmpty() == true)
                // This else branch also runs when only selectedKey is set, as after the scan
                // above. In that case nothing is drawn here, and the key is only highlighted in
                // the menu below.
                if (hasAnyForType) {
                    val markerContent = propertiesByKey[item.type]?.let {
                        buildMarkerListJson(it, null, true, true, 100)
                    }
                    webView?.evaluateJavascript(
                        """
                                          addNearMarkerList($markerContent, {
                                          clear: true,
                                          openFirst: false,
                                          skipFirst: true,
                                          fit: $fitToBounds,                 // 啟用自動縮放
                                          fitIncludeInit: false,      // ← 把起始座標也包含進去
                                          fitIncludeEstate: true,
                                          padding: [150, 50, $bottomPadding, 50],// （可選）地圖邊界留白，上右下左
                                          maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                          duration: 300              // （可選）動畫時間（毫秒）
                                        });
                                 """.trimIndent(), null
                    )
                }else{
                    webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)
                    // No places for the chosen type: the near markers are cleared and a toast says
                    // there is nothing relevant.
                    showToast(this, resources.getString(hk.com.squarefoot.app.R.string.map_near_by_no_relevant_information))
                }
                // 一律呼叫 List 更新（空也會更新）
                showNearbyItems(item.type)
            }
            // Highlights selectedKey in the menu, scrolling entries past index 5 into view as
            // onFilterChanged does.
            selectedKey?.let { key ->
                menuItems.firstOrNull { it.type == key }?.let { selectedItem ->
                    val index = menuItems.indexOf(selectedItem)
                    val adapter = menuRecyclerView?.adapter as? MapMenuAdapter
                    adapter?.selectItem(index)
                    if (index > 5){
                        if (isAdded) {
                            menuRecyclerView?.smoothScrollToPosition(index)

                            // 等捲動完成後檢查狀態（推薦 post，確保拿到正確 itemCount）
                            Handler(Looper.getMainLooper()).postDelayed({
                                showMenuArrows(index)
                            }, 300) // ⏬ 建議設定約 300~500ms 延遲
                        }
                    }
                }
            }
            // In nearby-first mode this callback hides the progress bar; the listing callbacks
            // leave it visible in that mode.
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Receives a page of the estate's own listings. A non-empty page is appended and shown, the
     * next-page flag is refreshed, and the other platform's listings are requested once no next
     * page is left. An empty first response requests them directly, while later empty pages change
     * nothing, so filterEnabled stays as the load-more listener left it.
     */
    override fun didRecieveDataUpdate(
        data: List<Any>?,
        grantTotalCount: String?,
        vipTotalCount: String?
    ) {

        // Search Array Data
        if (isAdded) {
            if (data?.size ?: 0 > 0) {
                @Suppress("UNCHECKED_CAST")
                pendingRenders = (data as MutableList<SearchRender>).toMutableList()
                searchRender = pendingRenders[0]
                // UI Setup
                subscribeButton?.let {
                    it.visibility = AppUtils.booleanToVisibleOrGone(searchRender?.detail?.detail_show_estate_subscribe_btn == true)
                }
                areaText?.visibility = View.GONE
                // The search criteria are built once, from the first page whose headers include a
                // "cat" navigation, by copying the filter pairs onto that navigation's otherData.
                // Later pages leave them unchanged.
                if (currentSearchCriteria == null) {
                    for (item in searchRender?.detail?.headerNavigations ?: listOf()) {
                        if (item.key == "cat") {
                            val mainType =
                                filterParams.find { it.first == "mainType" }?.second
                            val firstMainType = mainType?.split(",")?.firstOrNull()
                            // The channel is the tag of the first mainType code; "3,5" uses code
                            // "3". It is ALL's tag when there is no mainType or the code maps to
                            // null.
                            val channel = if (firstMainType != null) {
                                val channelCode =  AppUtils.channelCodeToTag(firstMainType)
                                    ?: Property_Key.MobilePageChannel.ALL.tag
                                channelCode
                            } else {
                                Property_Key.MobilePageChannel.ALL.tag
                            }
                            val sortBy = filterParams.find { it.first == "sortBy" }?.second
                            // Coordinates that fail to parse become 0.0.
                            searchRender?.detail?.googleMap?.let { googleMap ->
                                currentLocation = LatLng(
                                    AppUtils.parseDoubleOrNull(googleMap.latitude) ?: 0.0,
                                    AppUtils.parseDoubleOrNull(googleMap.longitude) ?: 0.0
                                )
                            }
                            item.appPoiner.let { poiner ->
                                poiner.otherData?.mainType = mainType
                                poiner.otherData?.mobilePageChannel = channel
                                poiner.otherData?.areaOption =
                                    filterParams.find { it.first == "areaOption" }?.second
                                poiner.otherData?.landlordAgency =
                                    filterParams.find { it.first == "landlordAgency" }?.second

                                poiner.otherData?.roomRange =
                                    filterParams.find { it.first == "roomRange" }?.second
                                poiner.otherData?.direction =
                                        filterParams.find { it.first == "direction" }?.second

                                poiner.otherData?.floors =
                                filterParams.find { it.first == "floors" }?.second
                                poiner.otherData?.yearRange =
                                filterParams.find { it.first == "yearRange" }?.second
                                poiner.otherData?.developer =
                                filterParams.find { it.first == "developer" }?.second

                                poiner.otherData?.searchTags =
                                        filterParams.find { it.first == "searchTags" }?.second
                                poiner.otherData?.otherRentalShortCut =
                                        filterParams.find { it.first == "otherRentalShortCut" }?.second

                                poiner.otherData?.sortBy = sortBy
                                currentSearchCriteria = poiner
                            }
                        } else if (item.key == "districtGroup") {
                            districtGroupLabel = "${item.name} - "
                        }
                    }
                }




                // The title reads areaName[count] >; estate "A" with count "12" gives "A[12] >".
                titleView?.let { titleView ->
                    titleView.text = "${this.areaName}[${this.count}] >"
                }
                // data Model
                // More pages are available unless the next page marker is empty, "null" or "0"
                filterEnabled = propertyDataModel.nextPage != "" && propertyDataModel.nextPage != "null" && propertyDataModel.nextPage != "0"
                // After every page, the footer goes back to showing the end text with no spinner.
                footerView?.let { footerView ->
                    val noData = footerView.findViewById<TextView>(R.id.footerNoMoreData)
                    noData.visibility = View.VISIBLE
                    noData.text = String.format(noData.resources.getString(R.string.list_no_more_data), noData.resources.getString(R.string.list_dataName))
                    val progressBar = footerView.findViewById<ProgressBar>(R.id.footerProgressBar)
                    progressBar.visibility = View.GONE
                }
                // No next page: asks for the other platform's listings with the first page's
                // criteria. didRecieveOtherPlatformDataUpdate appends them.
                if (!filterEnabled) {
                    listDataModel.requestPropertyList(defaultFilterParams)
                }
                @Suppress("UNCHECKED_CAST")
                displayedRenders.addAll(data)
                // The criteria line drops entries equal to the last row's searchCatName: "A,B,C"
                // with searchCatName "C" shows "A,B". A missing preference throws at !! and, like
                // any other failure here, hides the line and its divider.
                try {
                    if (displayedRenders.size > 0) {
                        val text =
                            AppPreferences.getString("params_search_str", "")!!
                                .split(",")
                                .filterNot { it == displayedRenders.last().searchCatName }
                                .joinToString(",")
                        searchParamsText?.let {
                            AppUtils.setTextOrHide(
                                it,
                                text.trim()
                            )
                        }
                        divider?.visibility = View.VISIBLE
                    } else {
                        searchParamsText?.visibility = View.GONE
                        divider?.visibility = View.GONE
                    }

                } catch (exception: Exception) {
                    searchParamsText?.visibility = View.GONE
                    divider?.visibility = View.GONE
                }


                (recyclerView?.adapter as? HomePropertyListAdapter)?.updateItems(displayedRenders)

            } else if (displayedRenders.size == 0) {
                // No own listings at all: goes straight to the other platform.
                listDataModel.requestPropertyList(defaultFilterParams)
            }
        }

        if (!hasMore) {
            progressBar?.visibility = View.GONE
        }


    }

    override fun didRecieveDataUpdateWithNote(
        data: List<Any>?,
        grantTotalCount: String?,
        otherData: Map<String, String>?
    ) {
    }

    override fun didRecieveDataUpdateWithOther(
        data: List<Any>?,
        grantTotalCount: String?,
        otherData: Any?
    ) {
    }

    /**
     * True while the list has a next page. It is set from nextPage after each non-empty page and
     * cleared by the load-more listener before it requests, so only one page request is
     * outstanding.
     */
    var filterEnabled: Boolean = false

    /**
     * Estate name from the estateName argument. It is shown in the title and sent URL-encoded as
     * the search words.
     */
    var areaName: String? = null

    var subscribeButton: TextView? = null

    /**
     * Navigation built from the first page's header with the current filter pairs. Once set, later
     * pages do not rebuild it.
     */
    var currentSearchCriteria : AppNavigation? = null

    private lateinit var newsCategoryItems: List<NewsCategoryItem>

    private var newPropertiesDetailDataModel: NewPropertiesDetailDataModel? = null

    private var headerView: TextView? = null

    private var layoutOptionsGroup: RadioGroup? = null

    /**
     * Receives the other platform's listings for the same search and appends them after the
     * estate's own rows, separated by an empty render. When no own listing has been shown, it also
     * builds the search criteria from this data, as the own-list callback does.
     */
    override fun didRecieveOtherPlatformDataUpdate(
        data: List<Any?>?,
        grantTotalCount: String?,
        vipTotalCount: String?
    ) {
        val otherPlatFormSize = data?.size ?: 0
        if (otherPlatFormSize > 0 && isAdded) {

            if (displayedRenders.size == 0) {
                pendingRenders = (data as MutableList<SearchRender>).toMutableList()
                searchRender = pendingRenders[0]
                headerView?.visibility = AppUtils.booleanToVisibleOrGone(searchRender?.detail?.detail_show_estate_subscribe_btn == true)

                // Builds the search criteria for the other platform from the current filter params
                if (currentSearchCriteria == null) {
                    searchRender?.detail?.headerNavigations?.forEach { nav ->
                        if (nav.key == "cat") {
                            val mainType =
                                filterParams.find { it.first == "mainType" }?.second
                            val categoryId = mainType?.split(",")?.firstOrNull()?.let { AppUtils.channelCodeToTag(it) }
                                ?: Property_Key.MobilePageChannel.ALL.tag
                            val sortBy =
                                filterParams.find { it.first == "sortBy" }?.second
                            searchRender?.detail?.googleMap?.let {
                                val lat = AppUtils.parseDoubleOrNull(it.latitude) ?: 0.0
                                val lng = AppUtils.parseDoubleOrNull(it.longitude) ?: 0.0
                                currentLocation = LatLng(lat, lng)
                            }
                            currentSearchCriteria = nav.appPoiner.apply {
                                otherData?.mainType = mainType
                                otherData?.mobilePageChannel = categoryId
                                otherData?.areaOption = filterParams.find { it.first == "areaOption" }?.second
                                otherData?.landlordAgency = filterParams.find { it.first == "landlordAgency" }?.second
                                otherData?.roomRange = filterParams.find { it.first == "roomRange" }?.second
                                otherData?.direction = filterParams.find { it.first == "direction" }?.second
                                otherData?.floors = filterParams.find { it.first == "floors" }?.second
                                otherData?.yearRange = filterParams.find { it.first == "yearRange" }?.second
                                otherData?.developer = filterParams.find { it.first == "developer" }?.second
                                otherData?.searchTags = filterParams.find { it.first == "searchTags" }?.second
                                otherData?.otherRentalShortCut = filterParams.find { it.first == "otherRentalShortCut" }?.second
                                otherData?.sortBy = sortBy
                            }
                        } else if (nav.key == "districtGroup") {
                            districtGroupLabel = nav.name + " - "
                        }

                    }
                }

            }


            // Cross-search summary shown in the footer.
            crossSearchStr = AppPreferences.getString("cross_params_search_str", "")

            propertyRenders = (data as MutableList<SearchRender>).toMutableList()

            // Count line from list_data_count, filled with the total count, the quantifier and the
            // data name.
            val search_str =
                getString(R.string.list_data_count).format(
                    grantTotalCount,
                    getString(R.string.property_dataQuantifier),
                    getString(R.string.list_dataName),
                )
            listCountText = search_str

            // Index where the separator goes. With 20 own rows the separator sits at 20, the other
            // platform's rows start at 21, and setPositionCount receives 21 with the count text.
            val start = displayedRenders.size

            if (data.isNotEmpty() && isAdded) {
                AppUtils.logAppEvent(requireContext(), "android_property_load_crossover_ads")
            }

            displayedRenders.add(
                SearchRenderFactory.createEmpty()
            )
            val adapter = (recyclerView?.adapter as? HomePropertyListAdapter)
            adapter?.setPositionCount(start + 1, listCountText)
            displayedRenders.addAll(data)

            val footer = footerView
            if (footer != null) {
                // The footer hides its end text and spinner and shows the cross-search text and
                // the link to the other platform.
                if (displayedRenders.size > 0) {
                    footer.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE

                    footer.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE

                    var crossSearchStrView =
                        footer.findViewById<TextView>(R.id.tv_other_paramSearchStr)

                    AppUtils.setTextOrHide(crossSearchStrView, crossSearchStr)

                    val directToOtherView: RelativeLayout =
                        footer.findViewById(R.id.ll_direct_to_other)

                    directToOtherView.visibility = View.VISIBLE
                    // Opens the first other-platform row's searchCatUrl in the link dialog.
                    // Nothing happens when that row has no URL.
                    directToOtherView.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            propertyRenders.firstOrNull()?.let {
                                if (it.searchCatUrl != null) {
                                    AppUtils.showOpenLinkDialog(
                                        directToOtherView.context,
                                        it.searchCatUrl!!
                                    )
                                }
                            }
                        }
                    })

                    val adapter2 = (recyclerView?.adapter as? HomePropertyListAdapter)
                    adapter2?.updateItems(displayedRenders)
                } else {
                    footer.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                    headerView?.visibility = View.GONE
                    titleView?.visibility = View.GONE
                    areaText?.text = getString(R.string.list_no_data_found).format(getString(R.string.property_dataName))
                    areaText?.visibility = View.VISIBLE
                }
            }
        } else {
            // Nothing came from either source: shows the not-found text, but only while the
            // "property" option is checked, found through the view id stored in countByKey.
            if (displayedRenders.size == 0) {
                val footer = footerView ?: return
                footer.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                headerView?.visibility = View.GONE
                titleView?.visibility = View.GONE
                areaText?.let {

                    it.text = getString(R.string.list_no_data_found).format(getString(R.string.property_dataName))
                    val propertyId = countByKey["property"]
                    if (propertyId == layoutOptionsGroup?.checkedRadioButtonId) {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun didSelectPrem(buyRent: Property_Key.BuyRent) {
    }

    override fun didShowOutputPosterBox(isShow: Boolean) {
    }

    override fun didSvrReqOtherPlatformFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {
    }

    /**
     * After a member action, rereads the push id (default "0") off the main thread, then reloads
     * the subscribe form on the main thread.
     */
    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        CoroutineScope(Dispatchers.Default).launch {
            memberId = AppPreferences.getString("push_id", "0")
            withContext(Dispatchers.Main) {
                taskCallback.invoke()
            }
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {

    }

    private val screenName: String = "PropertyListBottomSheetDialogFragment"

    private var menuCriteria: MutableList<Pair<String, String>> = mutableListOf()

    private var selectedNearby: String? = null

    private var hasGooglePlay: Boolean = false

    private var newPropertyUrl: String? = null

    private var lastSelectedKey : String? = null

    private var redirectTo: AppNavigation? = null

    private var selectedLatLng: LatLng? = null

    private var selectedRegion: String? = null

    private var selectedRender: SearchRender? = null

    private var renders: MutableList<SearchRender> = mutableListOf()

    private var selectedRenders: MutableList<SearchRender> = mutableListOf()

    private var childFragments: List<Fragment>? = null

    private var eventsReceiver: EventsReceiver? = null

    fun getSheetHeight() : Int {
        return this.bottomPadding
    }

    /**
     * Redraws the chosen type's markers with the sheet's new peek height as bottom padding and
     * stores that height for later redraws. Does nothing while no menu entry is chosen. A peek
     * height of 420 sends the padding [150, 50, 420, 50].
     */
    fun updateNearMarkers(sheetPeekHeight: Int) {
        if (selectedMenuItem != null) {
            this.bottomPadding = sheetPeekHeight

            this.selectedMenuItem?.let {
                val type = it.type
                if (type != null) {
                    val list = propertiesByKey[type]
                    if ((list?.size ?: 0) > 0) {
                        val pos = buildMarkerListJson(propertiesByKey[type], null, true, true, 100)

                        // Draw the nearby markers on the map, leaving room at the bottom for the sheet
                        webView?.evaluateJavascript(
                            """
                                          addNearMarkerList(${pos}, {
                                          clear: true,
                                          openFirst: false,
                                          skipFirst: true,
                                          fit: $fitToBounds,                 // 啟用自動縮放
                                          fitIncludeInit: false,      // ← 把起始座標也包含進去
                                          fitIncludeEstate: true,
                                          padding: [150, 50, $sheetPeekHeight, 50],// （可選）地圖邊界留白，上右下左
                                          maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                          duration: 300              // （可選）動畫時間（毫秒）
                                        });
                                     """.trimIndent(), null
                        )
                    } else {
                        webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)
                        showToast(resources.getString(R.string.map_near_by_no_relevant_information))
                    }
                    // The list follows the markers, including the empty state.
                    showNearbyItems(type)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Reads the arguments, then creates every model and sets this fragment as each one's delegate
     * before the layout is inflated. buyRent has to be read first, because the two lazy property
     * models take it when first touched here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logFragmentScreenView(screenName)
        buyRent = arguments?.getString("buyRent")?.let { findBuyRentByTag(it) }
        keyword = arguments?.getString("menuCriteriaJson")
        catId = arguments?.getString("catId")
        areaName = arguments?.getString("estateName")
        count = arguments?.getString("count")
        fragmentContainer = arguments?.getInt("fragmentContainer")
        selectedNearby = arguments?.getString("selectedNearby")
        val context = requireContext()
        hasGooglePlay = isGooglePlayAvailable(context)
        hasMore = arguments?.getBoolean("isNearbyFirst") ?: false
        newPropertyUrl = arguments?.getString("newPropertyUrl")
        isDataLoaded = arguments?.getBoolean("newPropertyIsOffice") ?: false
        // A non-empty menuCriteriaJson replaces menuCriteria with the parsed list of pairs. A null
        // or empty one leaves the empty list.
        if (!keyword.isNullOrEmpty()) {
            menuCriteria = gson.fromJson(
                keyword,
                object : TypeToken<MutableList<Pair<String, String>>>() {}.type
            )
        }
        // Reads the push id off the main thread, then loads the follow state on the main thread.
        // memberId is "0" when no id is stored.
        CoroutineScope(Dispatchers.Default).launch {
            memberId = AppPreferences.getString("push_id", "0")
            withContext(Dispatchers.Main) {
                taskCallback.invoke()
            }
        }
        // A posted RefreshEvent reloads the follow state. The receiver is bound to this fragment's
        // lifecycle and also unsubscribed in onDestroy.
        val receiver = EventsReceiver()
        eventsReceiver = receiver
        receiver.bindLifecycle(this).subscribeTo(RefreshEvent::class.java, false) {
            Log.d(logTag, "EventsReceiver : start")
            taskCallback.invoke()
        }
        propertyDataModel.delegate = this
        listDataModel.delegate = this
        val subscribeModel = PropertySubscribeDataModel(requireContext())
        subscribeModel.delegate = this
        subscribeDataModel = subscribeModel
        val memberModel = Member_DataModel(requireContext())
        memberModel.delegate = this
        memberDataModel = memberModel
        val mapModel = MapDataModel(requireContext())
        mapModel.delegate = this
        mapDataModel = mapModel
        val newPropertiesModel = NewPropertiesDetailDataModel(requireContext())
        newPropertiesModel.setDelegate(this)
        newPropertiesDataModel = newPropertiesModel
        return inflater.inflate(R.layout.fragment_property_list_bottom_sheet_dialog, container, false)
    }

    /**
     * Drops views, models and selection state, empties the recorded marker map and unsubscribes
     * the event receiver before the base class runs.
     */
    override fun onDestroy() {
        (markersByKey as MutableMap).clear()
        listener = null
        recyclerView = null
        progressBar = null
        buyRent = null
        keyword = null
        menuCriteria.clear()
        catId = null
        areaName = null
        count = null
        fragmentContainer = null
        footerView = null
        titleView = null
        sizeText = null
        subtitleView = null
        closeIcon = null
        redirectTo = null
        selectedKey = null
        webView = null
        selectedProperty = null
        selectedLatLng = null
        renders.clear()
        selectedRenders.clear()
        scrollView = null
        lastSelectedKey = null
        memberDataModel = null
        subscribeDataModel = null
        selectedRegion = null
        selectedRender = null
        backStackListener = null
        activeFilter = null
        childFragments = null
        eventsReceiver?.unsubscribe()
        eventsReceiver = null
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onStart() {
        super.onStart()
    }

    val logTag58 = "58 = ${this::class.java.simpleName} Debug Test : "

    /**
     * Public. didRecieveDataUpdate(subscribe) styles it when it is set.
     */
    var followButton: TextView? = null

    var layoutOptions1: LinearLayout? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = requireView().findViewById(R.id.progressBar)
        titleView = requireView().findViewById(R.id.tv_header)
        areaText = requireView().findViewById(R.id.tv_data_not_found)
        closeIcon = requireView().findViewById(R.id.iv_across)
        searchParamsText = requireView().findViewById(R.id.tv_params_search_str)
        divider = requireView().findViewById(R.id.v_top_line)
        mapMenuAdapter = MapMenuAdapter(requireContext())
        isCompactLayout = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang
        filterLayout = requireView().findViewById(R.id.ll_property)
        nearByLayout = requireView().findViewById(R.id.ll_near_by)
        detailContainer = requireView().findViewById(R.id.ll_new_properties_item_bottom_sheet)
        bottomRecyclerView = requireView().findViewById(R.id.rv_horizontal_item_list)
        // The nearby places' list (showNearbyItems fills it).
        nearbyRecyclerView = bottomRecyclerView
        val width = AppUtils.getScreenSize(requireContext()).second
        // The empty-state height is the second value from getScreenSize divided by 3.5, so 1400
        // gives 400. It is 0 if the conversion gives null.
        val itemHeight: Int = AppUtils.doubleToIntOrNull(width / 3.5) ?: 0
        emptyStateView = requireView().findViewById<TextView?>(R.id.tv_no_info)?.apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight
            )
            setPadding(
                AppUtils.dpToPxInt(context, 12),
                AppUtils.dpToPxInt(context, 12),
                AppUtils.dpToPxInt(context, 12),
                AppUtils.dpToPxInt(context, 12),
            )
        }
        layoutOptions1 = requireView().findViewById(R.id.ll_layout_options_1)
        // The change listener is set before the options are added, so adding the preselected
        // option triggers onFilterChanged once. The listings option starts checked unless hasMore
        // is true, in which case the nearby option does.
        layoutOptionsGroup = requireView().findViewById<RadioGroup?>(R.id.rg_layout_options_1)?.apply {
            setOnCheckedChangeListener { group, checkedId ->
                this@PropertyListBottomSheetDialogFragment.onFilterChanged(this, group, checkedId)
            }
            addRadioOption(this, Pair("property", resources.getString(R.string.map_ads)), !hasMore)
            addRadioOption(this, Pair("nearby", resources.getString(R.string.map_nearby_fac)), hasMore)
        }
        nearByLayout?.visibility = if (hasMore) View.VISIBLE else View.GONE
        val windowHeight = resources.displayMetrics.heightPixels
        bottomRecyclerView?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            // Nearby list items: tapping a new place zooms the web map to 16.5 and opens its popup
            // 100 ms later. Tapping the place that is already selected does nothing.
            adapter = MapNearItemAdapter(context).apply {
                callbacks = object : MapNearItemAdapterCallbacks<MapItem> {
                    override fun onItemClick(
                        view: View,
                        position: Int,
                        item: MapItem,
                        totalSize: Int,
                        limit: String?
                    ) {
                        item?.let { item ->
                            if (selectedProperty == item) return
                            webView?.evaluateJavascript(
                                "setZoom(16.5);",
                                null
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                // Places with an id get " 〉" after the name, which matches the
                                // marker names built by buildMarkerListJson.
                                val itemName = if (!item?.id.isNullOrEmpty()) {
                                    (item.name ?: "") + " \u3009"
                                } else {
                                    item?.name ?: ""
                                }

                                // The name and the address, cut by truncateWithEllipsis at 10, go
                                // through gson.toJson so they arrive as quoted JavaScript strings.
                                webView?.evaluateJavascript(
                                    """
                                            openPopup(
                                                '${item.id ?: ""}',
                                                ${item.lat ?: ""},
                                                ${item.lng ?: ""},
                                                ${gson.toJson(itemName)},
                                                ${gson.toJson(item?.address?.let { AppUtils.truncateWithEllipsis(it,10) } ?: "")},
                                                'nearby',
                                                '${item?.id ?: ""}',
                                                {centerOffsetBottom: 140 }
                                            );
                                    """.trimIndent(),
                                    null
                                )
                            }, 100)
                            // Recorded after the popup is posted, so the same place is ignored on
                            // the next tap.
                            selectedProperty = item
                        }
                    }

                    override fun scrollTo(position: Int, item: MapItem) {}
                }
            }
        }
        setupPropertyList()
        setupPropertyScrollListener()
        initMenuViews()

        // Map menu request. Its answer, in didRecieveDataUpdate(menuData), starts the nearby
        // search.
        catId?.let { mapDataModel?.requestMapMenu(it) }

        // Listings mode: builds the first page's criteria and requests that page. The pairs are
        // appended to defaultFilterParams, which later load-more and other-platform requests
        // reuse.
        if (activeFilter == null) {
            this.filterLayout?.visibility = if (hasMore) View.GONE else View.VISIBLE
            this.buyRent?.let { rent ->
                filterParams.removeIf { (key, _) ->  key == "buyRent" }
                catId?.let {
                    defaultFilterParams.add( "buyRent" to rent.tag )
                    defaultFilterParams.add("search_words_value" to it)
                    defaultFilterParams.add("search_words_thing" to "cat_ids")
                    // areaName is URL-encoded as UTF-8, so "A B" becomes "A+B". A missing name
                    // sends an empty string.
                    defaultFilterParams.add("search_words" to URLEncoder.encode(areaName ?: "", "utf-8"))
                    // The "locations" pairs from filterParams are left out of the first page's
                    // criteria.
                    val filteredParams = filterParams.filterNot { it.first == "locations" }
                    defaultFilterParams.addAll(filteredParams)
                    // The first argument is true here and false in InfiniteScrollListener's
                    // next-page request.
                    propertyDataModel.requestData(true, defaultFilterParams, true, null)
                }
            }
        } else {
            // New-property mode: the single row loads through NewPropertiesDetailDataModel and
            // shows in detailContainer, unless the sheet opened on the nearby tab.
            detailContainer?.visibility = if (hasMore) View.GONE else View.VISIBLE
            activeFilter?.let {
                newPropertiesDataModel?.requestData(it)
            }
        }
    }

    /** Sizes the listings to [height] as the map's sheet moves. */
    fun updateListHeight(height: Int) {
        recyclerView?.layoutParams?.let {
            it.height = height
            recyclerView?.layoutParams = it
        }
    }

    /** Hides the listings as the map's sheet goes away. */
    fun hideList() {
        recyclerView?.visibility = View.GONE
    }

    /** Whether the list has a next page to load (LoadMoreScrollListener clears it while one loads). */
    var hasNextPage: Boolean
        get() = filterEnabled
        set(value) { filterEnabled = value }

    /** The model that pages this estate's listings, and the criteria of its first page. */
    val lastPropertyDataModelOf: PropertyDataModel get() = propertyDataModel
    val requestParams: MutableList<Pair<String, String>> get() = defaultFilterParams

    /**
     * Mirrors fitToBounds. The menu tap handler passes it as the fit option.
     */
    val isReady: Boolean get() {
        return fitToBounds
    }

    /**
     * Shows or hides the native map markers of the selected type. Does nothing when no markers are
     * recorded or no type is selected.
     */
    fun setMarkersVisible(isVisible: Boolean) {
        if (markersByKey.isEmpty()) return
        this.selectedMenuItem?.type?.apply {
            markersByKey[this].apply {
                this?.forEach { it?.isVisible = isVisible }
            }
        }
    }

    override fun simpleCompanyInfo(isDownwards: Boolean) {
    }

    fun invokeDismissCallback() {
        dismissCallback?.invoke()
    }

    /**
     * Ignores the result itself: it empties nearByItems and re-shows the selected type's recorded
     * markers. Inside apply on the type string, isVisible resolves to the fragment's own
     * isVisible, so the markers become visible only while the fragment is visible. An empty
     * recorded list shows the no-information toast, and a type with no entry does nothing.
     */
    override fun didNearBySearch(result: NearbyItemsResult?) {
        nearByItems.clear()
        this.selectedMenuItem?.type?.apply {
            val markers = markersByKey[this]
            if (markers != null) {
                if (markers.isNotEmpty()) markers.forEach { it?.isVisible = isVisible }
                else showToast(resources.getString(R.string.map_near_by_no_relevant_information))
            }
        }
    }

    /**
     * Stores the subscription id from the form, if there is one, and styles the follow button. It
     * gets green text, icon and border while subscribed, and dark gray with a black border
     * otherwise. createSubscribeCallback uses the stored id to open the existing subscription.
     */
    override fun didRecieveDataUpdate(subscribe: Subscribe?) {
        val color_DarkGray: Int = R.color.color_DarkGray
        val color_green: Int = R.color.color_green_green
        val strokeWidth = 2
        Log.i(logTag58,"isFollow:${subscribe?.Form == null}")

        this.subscribeId = subscribe?.Form?.subId
        if (this.subscribeId != null) {
            followButton?.apply {
                applyTextViewStyleDefaults(requireContext(), color_green, color_green, R.drawable.alarm, 15, 1)
                background = requireContext().createRoundedBackground(
                    R.color.color_superLightGray, // fillColorRes
                    R.color.color_white,        // innerStrokeColorRes
                    R.color.color_green_green,  // borderStrokeColorRes
                    strokeWidth                 // borderStrokeWidth
                )
            }
        } else {
            followButton?.apply {
                applyTextViewStyleDefaults(requireContext(), color_DarkGray, color_DarkGray, R.drawable.alarm, 15, 1)
                background = requireContext().createRoundedBackground(
                    R.color.color_superLightGray, // fillColorRes
                    R.color.color_white,        // innerStrokeColorRes
                    R.color.color_black,        // borderStrokeColorRes
                    strokeWidth                 // borderStrokeWidth
                )
            }
        }
    }

    enum class TYPE{MTR,SCHOOL,BANK,HOSPITAL,MALL,RESTAURANT,supermarket,KMB_BUS,ESTATE}

    data class Row(
        val id: String,
        val name: String,
        val lat: Double,
        val lng: Double,
        val address: String,
        val distM: Double?       // meters（可空）
    )

    private var breadcrumb: TextView? = null

    /**
     * Receives the new-property detail. It takes the map coordinates (0.0 for a part that does not
     * parse) and replaces the detail container's content with a freshly bound row.
     */
    override fun didRecieveDataUpdate(item: Item2?) {
        item?.let {
            currentLatLng = LatLng(
                it.detail?.map?.googleMap?.latitude?.let { lat -> AppUtils.parseDoubleOrNull(lat) }?:0.0,
                it.detail?.map?.googleMap?.longitude?.let { lng -> AppUtils.parseDoubleOrNull(lng) }?:0.0,
            )
            if(isAdded)
            {
                detailContainer?.removeAllViews()
                val itemView = bindItemView(it)
                detailContainer?.addView(itemView.root)
            }
        }
        if(!hasMore)
        {
            progressBar?.visibility = View.GONE
        }
    }

    override fun didRecieveDataUpdate(_newPropertiesListItem: NewPropertiesListItem?) {
    }

    /**
     * Rebuilds the facility menu from the server fields, skipping "EstateItems", and then always
     * requests the nearby places for catId. Their arrival in didNearBySearch fills
     * propertiesByKey.
     */
    override fun didRecieveDataUpdate(menuData: List<MenuFieldsItem>?) {
        menuItems.clear()
        menuData?.let {
            it.filterNot {
                it.field=="EstateItems"
            }.forEach {
                val fieldValue = it.field?:""
                val icons = AppUtils.getCategoryIcons(fieldValue)
                val item = ItemTypeInfo(
                    it.field,
                    it.fieldName,
                    icons.first,
                    icons.second
                )
                menuItems.add(item)
                markerInfoByKey[it.field] = item
            }
        }
        // Up to six menu items share the screen width
        if((menuData?.size?:0)<=6)
        {
            // Divides the screen width by the number of menu entries received, counted before
            // "EstateItems" is filtered out, so the visible items can leave a gap. For example, a
            // width of 1080 with 4 entries gives 270 per item. An empty or null list falls back
            // to 6.
            menuItemWidth = AppUtils.getScreenSize(requireContext()).first/(menuData?.size?.takeIf { it > 0 } ?: 6)
        }
        else
        {
            menuItemWidth = AppUtils.getScreenSize(requireContext()).first/6
        }
        (menuRecyclerView?.adapter as? MapMenuAdapter)?.apply {
            // A selectedKey that is already known is preselected before the items are set.
            selectedKey?.let {
                setSelectedKeyValue(it)
            }
            configure(MapMenuAdapter.ITEMTYPE.TEXTVIEW ,menuItemWidth)
            setItems(menuItems)
            setCallback(object : RecyclerviewCallbacks<ItemTypeInfo> {
                // Tapping the selected entry again clears the selection, its markers and the
                // listener's choice (null), and shows the no-information toast. Tapping another
                // entry selects it and draws from propertiesByKey, or requests the nearby search
                // when nothing is loaded yet.
                override fun onItemClick(view: View, position: Int, item: ItemTypeInfo, itemSize: Int)
                {
                    Log.i("MapController","ItemTypeInfo:"+item.type)
                    if(selectedMenuItem?.type==item.type)
                    {
                        webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)
                        AppUtils.showToast(this@PropertyListBottomSheetDialogFragment,resources.getString(R.string.map_near_by_no_relevant_information))
                        this@PropertyListBottomSheetDialogFragment.selectedKey = null
                        selectedNearby = null
                        selectedProperty = null
                        selectedMenuItem =null

                        listener?.onSelectNearby(null)
                    }
                    else{
                        selectedMenuItem= item
                        selectedNearby = item.type
                        listener?.onSelectNearby(item.type)
                        // With no nearby data loaded yet, a nearby search is requested instead of
                        // drawing.
                        if(propertiesByKey.count()>0)
                        {
                            if((propertiesByKey[item.type]?.count()?:0)>0)
                            {
                                // Same marker options as the other draws, with fit taken from
                                // isReady, which is fitToBounds.
                                val latLngListJs=buildMarkerListJson(propertiesByKey[item.type], null, true, true, 100)
                                webView?.evaluateJavascript("""
                                      addNearMarkerList($latLngListJs, {
                                      clear: true,
                                      openFirst: false,
                                      skipFirst: true,
                                      fit: ${isReady},                 // 啟用自動縮放
                                      fitIncludeInit: ${false},      // ← 把起始座標也包含進去
                                      fitIncludeEstate: ${true},
                                      padding: [150, 50, ${bottomPadding}, 50],// （可選）地圖邊界留白，上右下左
                                      maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                      duration: 300              // （可選）動畫時間（毫秒）
                                    });
                                 """.trimIndent(), null)
                            }
                            else{
                                webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)
                                AppUtils.showToast(this@PropertyListBottomSheetDialogFragment,resources.getString(R.string.map_near_by_no_relevant_information))
                            }
                            showNearbyItems(item.type)
                        }
                        else{
                            catId?.let {
                                mapDataModel?.apply {
                                    delegate = this@PropertyListBottomSheetDialogFragment
                                    requestNearBy(it)
                                }
                            }
                        }
                    }
                }
                override fun scrollTo(position: Int, item: ItemTypeInfo) {
                }

            })
        }
        requireView().findViewById<LinearLayout>(R.id.ll_near_by_menu)?.let { ll ->
            ll.post {
                logNearByMenuHeight(ll)
            }
        }
        catId?.let {
            mapDataModel?.apply {
                delegate = this@PropertyListBottomSheetDialogFragment
                requestNearBy(it)
            }
        }

    }

    /** Opens the subscribe screen for this estate (the sheet's follow button). */
    val subscribeAction: (() -> Unit)? get() = { checkNotificationPermission() }

    /**
     * From Android 13 the notification permission is requested first when it is missing. With it
     * granted, or on older versions, the subscribe screen opens directly. After the prompt, the
     * launcher submits the notification settings or shows the settings snackbar, rather than
     * opening the subscribe screen. Any exception is recorded and not rethrown.
     */
    fun checkNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!AppUtils.hasNotificationPermission(requireContext())) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    createSubscribeCallback()?.invoke()
                }
            } else {
                createSubscribeCallback()?.invoke()
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }
    }

    /** Reloads whether this estate is followed (after a login or a saved alert). */
    val loadFormAction: (() -> Unit)? get() = createSubscribeFormCallback()

    /**
     * Each read creates a new lambda. buyRent, catId and memberId are checked when it runs, not
     * when it is read.
     */
    val taskCallback: () -> Unit get() = createSubscribeFormCallback()

    val mainAction: (() -> Unit)? get() = dismissCallback

    fun setDialogButtonListener(listener: OnDialogButtonFragmentListener?) {
        this.listener = listener
    }

    /** Shows the login screen over the map (subscribing needs a member). */
    private fun showLoginPage() {
        if (isAdded) {
            AppUtils.showFragment(fragmentContainer ?: 0, MemberLoginViewController(), parentFragmentManager, "MemberLoginVC")
        }
    }

    /**
     * One marker row for the web map. name may carry the " 〉" suffix, coordinates are rounded to
     * six decimals, and distM is the parsed distance in metres or null. distM is used only for
     * filtering and ordering and is never sent.
     */
    data class NearbyRow(
        val id: String,
        val name: String,
        val lat: Double,
        val lng: Double,
        val address: String,
        val distM: Double?
    )

    /**
     * Reads the first number in a distance label and converts it to metres. The text is trimmed,
     * lowercased and stripped of 約, ~ and ≈, and kilometre units multiply the value by 1000.
     * "約1.2公里" gives 1200.0, "350m" gives 350.0, and null, blank or digit-free text gives null.
     * Only the first number counts, so "1,200m" gives 1.0.
     */
    fun parseDistanceMeters(raw: String?): Double? {
        if (raw.isNullOrBlank()) return null
        val s = raw.trim()
            .lowercase()
            .replace("約", "")
            .replace("~", "")
            .replace("≈", "")
        val m = Regex("""([-+]?\d+(?:\.\d+)?)\s*(米|公尺|m|公里|km|千米)?""").find(s) ?: return null
        val value = m.groupValues.getOrNull(1)?.toDoubleOrNull() ?: return null
        /**
         * An unmatched unit group reads as an empty string, which falls to the metres case.
         */
        val unit = m.groupValues.getOrNull(2)
        return when (unit) {
            "km", "公里", "千米" -> value * 1000.0
            // "m", "米", "公尺" or no unit
            else -> value
        }
    }

    /**
     * Rounds half up at the sixth decimal using the double's exact binary value, so 1.23456789
     * gives 1.234568. Rounded values let the duplicate keys of the marker builders match
     * coordinates that differ only beyond that place.
     */
    fun Double.roundTo6Decimals(): Double {
        return BigDecimal(this)
            .setScale(6, RoundingMode.HALF_UP)
            .toDouble()
    }

    /**
     * Builds the JSON array of nearby markers. Each entry has only id, name, lat, lng and address;
     * distM is used for filtering and sorting but is never written out. A null or empty list gives
     * "[]".
     */
    fun buildMarkerListJson(
        items: List<MapItem>?,
        maxMeters: Double?,
        sortByDistanceAsc: Boolean = false,
        distinct: Boolean = false,
        limit: Int? = null,
        requireParsableDistance: Boolean = false
    ): String {
        // Rows whose lat or lng cannot be parsed are dropped. Rows with an id get " 〉" appended to
        // the name.
        val rows = items.orEmpty().filterNotNull().mapNotNull { i ->
            val lat = i.lat?.toDoubleOrNull()
            val lng = i.lng?.toDoubleOrNull()
            val nameFinal = if (i.id?.isNotEmpty() == true) "${i.name ?: ""} 〉" else i.name ?: ""
            if (lat == null || lng == null) null else {
                // Coordinates are rounded to six decimals, and the address is cut by
                // truncateWithEllipsis at 10, before filtering and de-duplication.
                NearbyRow(
                    id = i.id ?: "",
                    name = nameFinal,
                    lat = lat.roundTo6Decimals(),
                    lng = lng.roundTo6Decimals(),
                    address = i.address?.let { AppUtils.truncateWithEllipsis(it, 10) } ?: "",
                    distM = parseDistanceMeters(i.distance)
                )
            }
        }.filter { row ->
            val okParsable = !requireParsableDistance || row.distM != null
            // Once maxMeters is set, rows without a parsable distance are dropped too.
            val okLimit = maxMeters == null || (row.distM != null && row.distM <= maxMeters)
            // Every call in this class passes maxMeters as null and leaves requireParsableDistance
            // false, so for those calls this filter keeps every row.
            okParsable && okLimit
        }.let { list ->
            if (sortByDistanceAsc) {
                // Nearest to farthest, rows without a distance last.
                list.sortedWith(com.torsavio.hse28_2.propertymapsearchgov.controller.AscendingDistanceComparator(com.torsavio.hse28_2.propertymapsearchgov.controller.NullsFirstDistanceComparator()))
            } else {
                list.sortedWith(com.torsavio.hse28_2.propertymapsearchgov.controller.DescendingDistanceComparator(com.torsavio.hse28_2.propertymapsearchgov.controller.NullsLastDistanceComparator()))
            }
        }.let { list ->
            if (distinct) {
                // Two rows count as duplicates when they share the name (suffix included) and both
                // rounded coordinates.
                val seen = HashSet<String>()
                // The row that survives is the one that sorted first.
                list.filter { r -> seen.add("${r.name}#${r.lat}#${r.lng}") }
            } else list
        }
        // The limit applies after sorting and de-duplication, so the 100 markers the callers ask
        // for are the first 100 in sort order.
        val limited = if (limit != null) rows.take(limit) else rows
        // A fresh Gson writes each row as an object with these five keys, with lat and lng as JSON
        // numbers.
        return Gson().toJson(limited.map {
            mapOf("id" to it.id, "name" to it.name, "lat" to it.lat, "lng" to it.lng, "address" to it.address)
        })
    }

    override fun didEnableVisitNFav() {
    }

    override fun didAddEdit(result: String?, msg: String?) {
    }

    override fun didDelete(result: String?, msg: String?) {
    }

    /**
     * Refreshes the checkbox of the last bound row from the stored favourites. The position
     * argument plays no part.
     */
    override fun didClickFav(position: Int) {
        currentItem?.let { item ->
            historyItems = getFavouriteItems()
            val fav = historyItems?.firstOrNull { h -> h.value == item.id }
            binding?.cbFav?.isChecked = fav != null
        }
    }

    /**
     * Add succeeded: checks the box, plays the favourite animation and re-enables the tap area.
     */
    override fun didFavAdded(id: String) {
        historyItems = getFavouriteItems()
        binding?.let {
            it.cbFav.isChecked = true
            it.lavFav.playAnimation()
            it.flFav.isEnabled = true
        }
    }

    override fun didFavClearOldFmSvr() {
    }

    override fun didFavFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
    }

    // ─── The nearby-places sheet (groupData by type), its menu and its web map ───

    private val notificationPermissionLauncher2 = createPermissionLauncher()

    /**
     * Same rule as showMenuArrows, but applied to the menu's own arrow images. The right one shows
     * unless position is the last index, and the left one always shows.
     */
    private fun showScrollArrows(position: Int) {
        // Show scroll arrows based on position
        if (isAdded) {
            if (menuItems.size != position + 1) {
                closeImage?.visibility = View.VISIBLE
            }
            backImage?.visibility = View.VISIBLE
        }
    }

    /**
     * Removes every recorded marker from the map, then forgets them. Does nothing when none are
     * recorded.
     */
    fun clearMarkers() {
        if (markersByKey.isNotEmpty()) {
            markersByKey.values.flatten().forEach { it?.remove() }
            (markersByKey as MutableMap).clear()
        }
    }

    /**
     * Registers a second permission launcher with the same outcome as permissionLauncher. It is
     * called during construction through a property initializer, the stage at which registration
     * has to happen.
     */
    private fun createPermissionLauncher(): ActivityResultLauncher<String> {
        return registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) submitNotificationSettings() else createPermissionCallback()?.invoke()
        }
    }

    /**
     * Puts rows without a distance before rows with one, and treats any two rows with distances as
     * equal, leaving their order to the wrapping comparator. Unqualified uses inside this class,
     * as in buildNearbyJson, resolve to these private nested classes rather than the top-level
     * ones of the same name.
     */
    private class NullsFirstDistanceComparator : Comparator<NearbyRow> {
        override fun compare(a: NearbyRow, b: NearbyRow): Int {
            val va = a.distM
            val vb = b.distM
            return when {
                va == null && vb == null -> 0
                va == null -> -1
                vb == null -> 1
                else -> 0
            }
        }
    }

    /**
     * Opposite of the class above: rows without a distance go after rows with one.
     */
    private class NullsLastDistanceComparator : Comparator<NearbyRow> {
        override fun compare(a: NearbyRow, b: NearbyRow): Int {
            val va = a.distM
            val vb = b.distM
            return when {
                va == null && vb == null -> 0
                va == null -> 1
                vb == null -> -1
                else -> 0
            }
        }
    }

    /**
     * Uses the fallback first, then distM ascending. Wrapped around NullsFirstDistanceComparator,
     * the distances [300, null, 100] sort to [null, 100, 300].
     */
    private class AscendingDistanceComparator(
        private val fallback: Comparator<NearbyRow>
    ) : Comparator<NearbyRow> {
        override fun compare(a: NearbyRow, b: NearbyRow): Int {
            val c = fallback.compare(a, b)
            if (c != 0) return c
            val da = a.distM
            val db = b.distM
            return when {
                da == null && db == null -> 0
                da == null -> -1
                db == null -> 1
                da < db -> -1
                da > db -> 1
                else -> 0
            }
        }
    }

    /**
     * Uses the fallback first, then distM descending. Wrapped around NullsLastDistanceComparator,
     * the distances [300, null, 100] sort to [300, 100, null].
     */
    private class DescendingDistanceComparator(
        private val fallback: Comparator<NearbyRow>
    ) : Comparator<NearbyRow> {
        override fun compare(a: NearbyRow, b: NearbyRow): Int {
            val c = fallback.compare(a, b)
            if (c != 0) return c
            val da = a.distM
            val db = b.distM
            return when {
                da == null && db == null -> 0
                da == null -> 1
                db == null -> -1
                da > db -> -1
                da < db -> 1
                else -> 0
            }
        }
    }

    /**
     * Extension variant of buildMarkerListJson. It also reads fallbackLat, fallbackLng and
     * fallbackName when the primary values are missing, orders with the nested comparators, and
     * can put a firstRow at the head of the array. The limit counts only the rows after firstRow,
     * so a limit of 100 with a first row gives up to 101 entries.
     */
    fun List<MapItem>?.buildNearbyJson(
        maxMeters: Double?,
        sortByDistanceAsc: Boolean = false,
        distinct: Boolean = false,
        limit: Int? = null,
        requireParsableDistance: Boolean = false,
        firstRow: NearbyRow? = null,
        keepFirstEvenIfDuplicate: Boolean = false,
        includeFirstInLimit: Boolean = false
    ): String {
        val rows = this.orEmpty().filterNotNull().mapNotNull { i ->
            val lat = i.lat?.toDoubleOrNull() ?: i.fallbackLat?.toDoubleOrNull()
            val lng = i.lng?.toDoubleOrNull() ?: i.fallbackLng?.toDoubleOrNull()
            val nameFinal = if (i.id?.isNotEmpty() == true) {
                val baseName = i.name ?: i.fallbackName ?: ""
                "$baseName 〉"
            } else {
                i.name ?: i.fallbackName ?: ""
            }
            if (lat == null || lng == null) null else {
                NearbyRow(
                    id = i.id ?: "",
                    name = nameFinal,
                    lat = lat.roundTo6Decimals(),
                    lng = lng.roundTo6Decimals(),
                    address = i.address?.let { AppUtils.truncateWithEllipsis(it, 10) } ?: "",
                    distM = parseDistanceMeters(i.distance)
                )
            }
        }.filter { row ->
            val okParsable = !requireParsableDistance || row.distM != null
            val okLimit = maxMeters == null || (row.distM != null && row.distM <= maxMeters)
            okParsable && okLimit
        }.let { list ->
            if (sortByDistanceAsc) {
                // With sortByDistanceAsc, rows without a distance come first here, because the
                // nested NullsFirstDistanceComparator decides before any distances are compared.
                list.sortedWith(AscendingDistanceComparator(NullsFirstDistanceComparator()))
            } else {
                list.sortedWith(DescendingDistanceComparator(NullsLastDistanceComparator()))
            }
        }.let { list ->
            if (distinct) {
                val seen = HashSet<String>()
                list.filter { r -> seen.add("${r.name}#${r.lat}#${r.lng}") }
            } else list
        }
        // firstRow gets the same rounding, so its duplicate key compares correctly with the other
        // rows' keys.
        val rowsWithFirst = if (firstRow != null) {
            val rounded = firstRow.copy(
                lat = firstRow.lat.roundTo6Decimals(),
                lng = firstRow.lng.roundTo6Decimals(),
                distM = firstRow.distM
            )
            val firstKey = "${rounded.name}#${rounded.lat}#${rounded.lng}"
            var result = rows
            var first: NearbyRow? = rounded
            // With distinct set, keepFirstEvenIfDuplicate keeps firstRow and removes its copies
            // from the rest. Otherwise firstRow is dropped when the rest already holds it. Without
            // distinct, both stay.
            if (distinct) {
                if (keepFirstEvenIfDuplicate) {
                    result = result.filter { r -> "${r.name}#${r.lat}#${r.lng}" != firstKey }
                } else {
                    // The first row is left out when the list already holds it
                    if (result.any { r -> "${r.name}#${r.lat}#${r.lng}" == firstKey }) {
                        first = null
                    }
                }
            }
            first to result
        } else {
            null to rows
        }
        val firstOne = rowsWithFirst.first
        val rest0 = rowsWithFirst.second
        val restLimited = if (limit != null) rest0.take(limit) else rest0
        val secondArray = ArrayList<Map<String, Any>>().apply {
            if (firstOne != null) add(
                mapOf(
                    "id" to firstOne.id,
                    "name" to firstOne.name,
                    "lat" to firstOne.lat,
                    "lng" to firstOne.lng,
                    "address" to firstOne.address
                )
            )
            addAll(restLimited.map {
                mapOf(
                    "id" to it.id,
                    "name" to it.name,
                    "lat" to it.lat,
                    "lng" to it.lng,
                    "address" to it.address
                )
            })
        }
        return Gson().toJson(secondArray)
    }

    fun setDialogListener(listener: OnDialogButtonFragmentListener?) {
        this.listener = listener
    }

    /**
     * The host passes its map WebView here. Until then every marker and popup script is skipped by
     * the null-safe calls.
     */
    fun setWebView(webView: WebView?) {
        this.webView = webView

    }

    fun setCurrentLatLng(currentLatLng: LatLng?) {
        this.currentLatLng = currentLatLng
    }

    /**
     * Restores the bottom padding the host saved. A non-zero value lets onFilterChanged redraw
     * markers when switching to the nearby tab.
     */
    fun setSavedPadding(savedPadding: Int) {
        this.bottomPadding = savedPadding
    }

    /**
     * Resizes the listing list for the sheet state. Half expanded makes it wrap its content and
     * records 60% of the view height as collapsedHeight (2000 gives 1200). Collapsed sets the
     * list's height to padding as given and records that value. The visible, total and hidden
     * heights are only written to the log, and other states change nothing.
     */
    fun applyBottomSheetState(padding: Int, state: Int) {
        val rect = Rect()
        requireView().getGlobalVisibleRect(rect)

        // Retrieve visible height
        val visibleHeight = rect.height()

        // Retrieve the total height of the list
        val totalHeight = recyclerView?.height ?: 0

        // Calculate the hidden part
        val hiddenHeight = totalHeight - visibleHeight

        val peekHeightPx = AppUtils.dpToPixels(requireContext(), padding)
        Log.d(
            "ViewVisibility",
            "Total height: $totalHeight, Visible: $visibleHeight, Hidden: $hiddenHeight paddingheight: $padding"
        )



        when (state) {
            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                recyclerView?.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                collapsedHeight = requireView().height * 60 / 100

            }


            BottomSheetBehavior.STATE_COLLAPSED -> {


                collapsedHeight = padding
                recyclerView?.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    padding
                )
            }

            else -> {

            }
        }
    }

    /**
     * Sets fitToBounds, which decides whether the next addNearMarkerList call zooms the map to the
     * drawn places.
     */
    fun setReloadNeeded(needed: Boolean) {
        this.fitToBounds = needed
    }

    /**
     * Starts recording opened items. Until this runs, historyItems2 is null and createItemAction
     * records nothing.
     */
    fun clearHistoryItems2() {
        historyItems2 = mutableListOf()
    }

    private fun scrollToSelectedItem() {
        // This method should be called AFTER the data has been loaded and set to selectedKey
        val key = selectedKey ?: return
        
        // Find the actual item object from menuItems using the key
        val selectedItem = menuItems.find { it.type == key } ?: return
        
        // Find the index of the selected item
        val actualPosition = menuItems.indexOf(selectedItem)
        
        // Select the item in the adapter
        val adapter = menuRecyclerView?.adapter as? MapMenuAdapter
        adapter?.selectItem(actualPosition)
        
        // Scroll to the actual position if it's beyond the visible area
        if (actualPosition > 5) {
            if (isAdded) {
                menuRecyclerView?.smoothScrollToPosition(actualPosition)
                
                // Show scroll arrows after scrolling
                Handler(Looper.getMainLooper()).postDelayed({
                    showScrollArrows(actualPosition)
                }, 300)
            }
        }
    }

    private fun bindRowAction(item: Item2, newHomesListRowBinding: HomeListRowBinding): (() -> Unit)? {
       return null
    }

    fun getMenuTitle(): String {
        return logTag
    }

    /**
     * Get the listener for handling dialog button interactions
     */
    fun getDialogListener(): OnDialogButtonFragmentListener? {
        return listener
    }

    /**
     * Check if filter is enabled
     */
    fun isFilterEnabled(): Boolean {
        return filterEnabled
    }

    /**
     * Get the web view
     */
    fun getWebView(): WebView? {
        return webView
    }

    /**
     * Sets the retry action before showing the error, so it is in place when showError runs. That
     * action sends the listener an empty selection.
     */
    override fun didFailWithError(
        errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        retryAction = createPopAction()
        showError(errorMsg, errorCode, redirectTo)
    }

    /**
     * Rebuilds menuItems for the nearby-places mode from the full menu list. It keeps entries
     * whose type is a key of groupData, in the full list's order, and puts the selected key's
     * entry first when it has no data. With an empty groupData, only the selected key's entry can
     * appear.
     */
    fun setupMenuRecyclerView() {
        val suitableItems = mutableListOf<ItemTypeInfo>()

        MapMenuAdapter.MenuData.allItems().forEach { itemTypeInfo ->
            groupData.keys.forEach { key ->
                if (key == itemTypeInfo.type) {
                    suitableItems.add(itemTypeInfo)
                }
            }
        }

        // Always include the currently selected item in menuItems, regardless of data availability
        val currentlySelectedKey = selectedKey
        if (currentlySelectedKey != null) {
            val selectedItem = MapMenuAdapter.MenuData.allItems().find { it.type == currentlySelectedKey }
            if (selectedItem != null && !suitableItems.any { it.type == currentlySelectedKey }) {
                // Add at the beginning if not already present
                suitableItems.add(0, selectedItem)
            }
        }

        // Keep one entry per type
        menuItems.clear()
        menuItems.addAll(suitableItems.distinctBy { it.type })
        // Never override selectedKey here - it should be set by the caller
        
        menuItems.find { it.type == selectedKey }
    }

    /**
     * Detaches the list adapter and drops view references before the view goes away. Any failure
     * is reported through ErrorReporter and does not stop super.onDestroyView.
     */
    override fun onDestroyView() {
        // Clear bindings to avoid memory leaks
        try {
            recyclerView?.adapter = null
            recyclerView = null
            progressBar = null
            activity?.window?.decorView?.removeCallbacks(null)
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }

        super.onDestroyView()
    }
}

/** Posted when the follow state of an estate may have changed; an open sheet reloads it. */
class RefreshEvent
