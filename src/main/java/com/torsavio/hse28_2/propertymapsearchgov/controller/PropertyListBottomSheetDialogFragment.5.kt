package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.Manifest
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import app.binding.HomeListRowBinding
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.ItemTypeInfo
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapMenuAdapter
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import image.Item2
import java.math.BigDecimal
import java.math.RoundingMode
import mapdata.MapItem

class PropertyListBottomSheetDialogFragment(
    groupData: Map<String, List<MapItem>?>,
    distData: MutableMap<String, List<Float>?>,
    styleId: Int,
    private var searchCriteria: AppNavigation
) : ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate, Base_DataModelDelegate,
    PropertySubscribeDataModelDelegate, HomePropertyListAdapterDelegate,
    PropertyOtherPlatformDataModelDelegate, Member_DataModelDelegate,
    MapDataModelDelegate, NewPropertiesDetailDataModelDelegate,
    NewHomesDetailViewControllerDelegate, FavouriteDelegate {

    private var webView: WebView? = null
    private var filterEnabled: Boolean = false
    private var currentSearchCriteria: AppNavigation? = null
    private val distData: MutableMap<String, List<Float>?> = distData

    private var historyItems: List<HistoryItem>? = emptyList()
    private var recyclerView: RecyclerView? = null
    private var collapsedHeight: Int = 0
    private var binding: HomeListRowBinding? = null
    private var progressBar: ProgressBar? = null
    private var currentItem: Item2? = null
    private var subscribeDataModel: PropertySubscribeDataModel? = null

    private var groupData: Map<String, List<MapItem>?>
    private var styleId: Int
    private val zoom: Float
    private var currentLatLng: LatLng? = null
    private var fitToBounds = false
    private val logTag = javaClass.simpleName
    /**
     * Registered as a property initializer because the launcher has to be registered while the
     * fragment is being created, before it is started.
     */
    private val notificationPermissionLauncher2 = createPermissionLauncher()
    private var bottomPadding = 0
    private var menuRecyclerView: RecyclerView? = null
    private val markersByKey: MutableMap<String, MutableList<Marker?>> = mutableMapOf()
    private var selectedKey: String? = null
    private val menuItems: MutableList<ItemTypeInfo> = mutableListOf()
    private var closeImage: ImageView? = null
    private var backImage: ImageView? = null

    init {
        this.groupData = groupData
        this.styleId = styleId

        // currentSearchCriteria is still null during construction, so zoom always comes from
        // searchCriteria here. Type "a" or a district other than "-1" gives 14. Otherwise a
        // building or estate name other than "-1" gives 17, and anything else gives 12.
        zoom = currentSearchCriteria?.zoom
            ?: if (searchCriteria?.type == "a" || searchCriteria?.district != "-1") 14f
            else if (searchCriteria?.buildingName != "-1" || searchCriteria?.estateName != "-1") 17f
            else 12f
    }

    interface OnDialogButtonFragmentListener {
        fun onSelectDialog(select: String)
        fun onSelectNearby(nearbyItemSelected: String?)
        fun onSelectType(isNearby: Boolean)
    }


    private var listener: OnDialogButtonFragmentListener? = null

    private var historyItems2: List<HistoryItem>? = emptyList()

    companion object {
        fun newInstance(
            title: java.io.Serializable?,
            groupedItems: Map<String, List<MapItem>?>,
            propDistMap: MutableMap<String, List<Float>?>,
            styleId: Int,
            searchCriteria: AppNavigation
        ): PropertyListBottomSheetDialogFragment {
            com.torsavio.hse28_2.propertySubscribe.model.DataModel.shared
            return PropertyListBottomSheetDialogFragment(groupedItems, propDistMap, styleId, searchCriteria).apply {
                arguments = android.os.Bundle()
            }
        }
    }

    private fun showScrollArrows(position: Int) {
        // Show scroll arrows based on position
        if (isAdded) {
            // The close arrow is shown unless the position is the last menu entry. The back arrow
            // is always shown while the fragment is added.
            if (menuItems.size != position + 1) {
                closeImage?.visibility = View.VISIBLE
            }
            backImage?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns metres from text such as "約 1.2公里" (1200.0) or "350m" (350.0). Lowercasing lets "KM"
     * match. Only the first number is read. A number with no unit is taken as metres, and text
     * with no number gives null.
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
        val unit = m.groupValues.getOrNull(2)
        return when (unit) {
            "km", "公里", "千米" -> value * 1000.0
            // "m", "米", "公尺" or no unit
            else -> value
        }
    }

    fun clearMarkers() {
        if (markersByKey.isNotEmpty()) {
            // Marker lists may hold nulls, which are skipped. The map is cleared afterwards so no
            // stale marker references remain.
            markersByKey.values.flatten().forEach { it?.remove() }
            markersByKey.clear()
        }
    }

    private fun createPopAction(): (() -> Unit)? = null

    private fun createPermissionLauncher(): ActivityResultLauncher<String> {
        // A granted permission leads straight to submitting the notification settings, not to the
        // subscribe callback.
        return registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) submitNotificationSettings() else createPermissionCallback()?.invoke()
        }
    }

    private fun createPermissionCallback(): (() -> Unit)? = null

    /**
     * Decides only between null and non-null distances. Two non-null distances compare equal,
     * leaving the real ordering to the wrapping comparator.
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
     * Same as above, but null distances sort after non-null ones.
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
     * BigDecimal(this) takes the exact binary value of the double before HALF_UP rounding. A
     * decimal that looks like an exact half may therefore round either way.
     */
    fun Double.roundTo6Decimals(): Double {
        return BigDecimal(this)
            .setScale(6, RoundingMode.HALF_UP)
            .toDouble()
    }

    /**
     * The fallback settles any null-versus-value case first. Only when it returns 0 are the two
     * distances compared in ascending order.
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
     * Same layering as the ascending version, but the distances are compared in reverse order.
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

    data class NearbyRow(
        val id: String,
        val name: String,
        val lat: Double,
        val lng: Double,
        val address: String,
        val distM: Double?
    )


    /**
     * Builds the JSON array for nearby rows. Each entry has only id, name, lat, lng and address;
     * distM is used for filtering and sorting but is never written out. A null or empty list gives
     * "[]".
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
        /**
         * Rows whose lat or lng cannot be parsed, even from the fallback fields, are dropped. Rows
         * with an id get " 〉" appended to the name, so two rows differing only in id presence get
         * different dedupe keys.
         */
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
            // Once maxMeters is set, rows without a parsable distance are dropped too, whatever
            // requireParsableDistance says. With maxMeters = 500, a row at 500.0 is kept and one
            // at 500.1 is dropped.
            val okLimit = maxMeters == null || (row.distM != null && row.distM <= maxMeters)
            okParsable && okLimit
        }.let { list ->
            if (sortByDistanceAsc) {
                // Rows without a distance come first, then nearest to farthest.
                list.sortedWith(AscendingDistanceComparator(NullsFirstDistanceComparator()))
            } else {
                // Farthest to nearest, with rows without a distance at the end.
                list.sortedWith(DescendingDistanceComparator(NullsLastDistanceComparator()))
            }
        }.let { list ->
            if (distinct) {
                val seen = HashSet<String>()
                // The key uses coordinates already rounded to 6 decimals, so points that differ
                // only beyond that are treated as duplicates. Because this runs after sorting, the
                // row that survives is the one that sorted first.
                list.filter { r -> seen.add("${r.name}#${r.lat}#${r.lng}") }
            } else list
        }
        val rowsWithFirst = if (firstRow != null) {
            // The first row is rounded the same way as the list rows, so its key can match theirs.
            val rounded = firstRow.copy(
                lat = firstRow.lat.roundTo6Decimals(),
                lng = firstRow.lng.roundTo6Decimals(),
                distM = firstRow.distM
            )
            val firstKey = "${rounded.name}#${rounded.lat}#${rounded.lng}"
            var result = rows
            var first: NearbyRow? = rounded
            if (distinct) {
                if (keepFirstEvenIfDuplicate) {
                    // Here the caller's first row wins, and any list row with the same key is
                    // removed instead.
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
        /**
         * The limit counts only the list rows. With a first row present, the output can hold limit
         * + 1 entries, e.g. limit 5 gives up to 6.
         */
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


    fun setFilterEnabled(enabled: Boolean) {
        this.filterEnabled = enabled
    }

    fun setWebView(webView: WebView?) {
        this.webView = webView

    }

    fun setCurrentLatLng(currentLatLng: LatLng?) {
        this.currentLatLng = currentLatLng
    }

    fun setSavedPadding(savedPadding: Int) {
        this.bottomPadding = savedPadding
    }

    fun applyBottomSheetState(padding: Int, state: Int) {
        val rect = Rect()
        // requireView throws if called before the view exists or after it is destroyed.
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
                // Half expanded sets collapsedHeight to 60% of the view height, e.g. 1000 px gives
                // 600. The integer division truncates.
                collapsedHeight = requireView().height * 60 / 100

            }


            BottomSheetBehavior.STATE_COLLAPSED -> {


                // Collapsed uses padding as given, both for collapsedHeight and as the list
                // height.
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

    fun setReloadNeeded(needed: Boolean) {
        this.fitToBounds = needed
    }

    fun clearHistoryItems2() {
        historyItems2 = emptyList()
    }


    fun checkNotificationPermission() {
        try {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. On older versions the
            // subscribe callback runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!AppUtils.hasNotificationPermission(requireContext())) {
                    notificationPermissionLauncher2.launch(Manifest.permission.POST_NOTIFICATIONS)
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

    private fun scrollToSelectedItem() {
        // This method should be called AFTER the data has been loaded and set to selectedKey
        val key = selectedKey ?: return
        
        // Find the actual item object from menuItems using the key
        val selectedItem = menuItems.find { it.type == key } ?: return
        
        // Find the index of the selected item
        val actualPosition = menuItems.indexOf(selectedItem)
        
        // Select the item in the adapter
        val adapter = menuRecyclerView?.adapter as? MapMenuAdapter
        // An index of -1 cannot reach here because the item was found in menuItems.
        adapter?.selectItem(actualPosition)
        
        // Scroll to the actual position if it's beyond the visible area
        if (actualPosition > 5) {
            if (isAdded) {
                menuRecyclerView?.E1(actualPosition)
                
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

    private fun submitNotificationSettings() {
        val notificationOptions = mutableListOf<Int>()
        binding?.let {
            val tags = listOf(
                it.tvNotificationSaleBuy,
                it.tvNotificationSaleRent,
                it.tvNotificationPricePriceDropIncrease,
                it.tvNotificationPriceAfterViewingTime,
                it.tvNotificationBrowsingUpdateTime
            )
            // Only views whose tag is "1" contribute to the option list.
            tags.forEach { tv ->
                if (tv.tag == "1") {
                    notificationOptions.add(tv.tag.toString().toIntOrNull() ?: 0)
                }
            }
        }
        subscribeDataModel?.submitNotificationSetting(
            propertyType = currentItem?.propertyType ?: "",

            propertyId = currentItem?.id?.toIntOrNull() ?: 0,
            options = notificationOptions
        )
    }

    private fun createSubscribeCallback(): (() -> Unit)? {
        return {
            if (currentItem?.isSubscribe == true) {
                // Update existing
                updateSubscription()
            } else {
                // New subscribe
                context?.let {
                    // A non-numeric or missing id is sent as 0.
                    subscribeDataModel?.submitNew(
                        it,
                        propertyType = currentItem?.propertyType ?: "",

                        propertyId = currentItem?.id?.toIntOrNull() ?: 0
                    )
                }
            }
        }
    }

    private fun updateSubscription() {
        context?.let {
            subscribeDataModel?.updateStatus(
                it,
                currentItem?.propertyId?.toIntOrNull() ?: 0,
                1  // 1 for subscribe

            )
        }
    }

    /**
     * Any failure while reading favourites yields an empty list, so callers never see an exception
     * from it.
     */
    private fun getFavouriteItems(): List<HistoryItem> = runCatching {
        fmCDM?.getFavouriteItems() ?: emptyList()
    }.getOrElse { emptyList() }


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

    fun getCurrentSearchCriteria(): AppNavigation? {
        return currentSearchCriteria
    }

    override fun didFailWithError(
        errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        setRetryAction(createPopAction())
        showError(errorMsg, errorCode, redirectTo)
    }

    override fun didClickFav(position: Int) {
        currentItem?.let { item ->
            val faves = getFavouriteItems()
            historyItems = faves
            // A favourite matches when its stored value equals the current item's id.
            val fav = historyItems?.firstOrNull { h -> h.value == item.id }
            binding?.cbFav?.isChecked = fav != null
        }
    }

    override fun didEnableVisitNFav() {

    }

    override fun didAddEdit(result: String?, msg: String?) {

    }

    override fun didDelete(result: String?, msg: String?) {

    }

    override fun didFavAdded(id: String) {
        historyItems = getFavouriteItems()

        binding?.let {
            it.cbFav?.isChecked = true
            it.lavFav?.p()
            it.flFav?.isEnabled = true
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

    fun setupMenuRecyclerView() {
        val suitableItems = mutableListOf<ItemTypeInfo>()

        // The menu follows the order of allItems, not the order of groupData. A type counts only
        // when groupData has that key.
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
            // The selected type is put at the front even when groupData has no entry for it, so
            // the current selection can still be shown.
            if (selectedItem != null && !suitableItems.any { it.type == currentlySelectedKey }) {
                // Add at the beginning if not already present
                suitableItems.add(0, selectedItem)
            }
        }

        // Keep one entry per type
        menuItems.clear()
        // Keeps one entry per type.
        menuItems.addAll(suitableItems.distinctBy { it.type })
        // Never override selectedKey here - it should be set by the caller
        
        menuItems.find { it.type == selectedKey }
    }

    override fun onDestroyView() {
        // Clear bindings to avoid memory leaks
        try {
            // The adapter is detached and the references are dropped before super.onDestroyView.
            // Errors are reported and do not stop the view from being destroyed.
            recyclerView?.adapter = null
            recyclerView = null
            progressBar = null
            window?.decorView?.removeCallbacks(null)
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }

        super.onDestroyView()
    }
}
