package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.Marker
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapDataModel
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapMenuAdapter
import com.torsavio.hse28_2.basic.controller.Map.MapNearItemAdapter
import com.torsavio.hse28_2.basic.controller.Map.MapNearItemAdapterCallbacks
import com.torsavio.hse28_2.basic.controller.Map.NewsCategoryItem
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.AppUtils.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.AppUtils.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.AppUtils.showToast
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe
import hk.com.squarefoot.app.R
import java.net.URLEncoder
import kotlin.Pair
import kotlin.Unit
import nearby.MapItem
import nearby.NearbyItemsResult
import prefs.AppPreferences

class PropertyListBottomSheetDialogFragment : ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate, // 继承接口
    Base_DataModelDelegate, //接口
    PropertySubscribeDataModelDelegate,
    HomePropertyListAdapterDelegate,
    PropertyOtherPlatformDataModelDelegate,
    Member_DataModelDelegate,
    MapDataModelDelegate,
    NewPropertiesDetailDataModelDelegate,
    NewHomesDetailViewControllerDelegate,
    FavouriteDelegate
{
    val logTag58 = "58 = ${this::class.java.simpleName} Debug Test : "
    companion object {

    }
    var progressBar: ProgressBar? = null
    // 使用 lazy 延迟初始化，确保在首次使用时才初始化
    val propertyDataModelLazy = lazy { PropertyDataModel(object : PropertyListTableViewControllerDelegate {
        override fun requestProperty() {
        }

        override fun didReceivePropertyData(
            list: MutableList<PropertyListItemData>?,
            appInstalled: Boolean
        ) {
        }

        override fun requestFailed(error: String) {
        }
    })}
    var filterParams: MutableList<Pair<String, String>> = mutableListOf()
    private val propertyDataModel: PropertyDataModel get() = propertyDataModelLazy.value
    val nearByItems: MutableList<MapItem> = mutableListOf()
    val markersByKey: Map<String, @JvmSuppressWildcards List<Marker?>> = mutableMapOf()
    var fitToBounds: Boolean = false
    var selectedMenuItem: NewsCategoryItem? = null
    var mapMenuAdapter: MapMenuAdapter? = null
    var closeIcon: ImageView? = null
    var bottomRecyclerView: RecyclerView? = null
    var filterLayout: LinearLayout? = null
    var buyRent: Property_Key.BuyRent? = Property_Key.BuyRent.Rent
    var dismissCallback: (() -> Unit)? = null
    var lastQuery: String? = null
    var mapDataModel: MapDataModel? = null
    var titleView: TextView? = null
    var followButton: TextView? = null
    var areaText: TextView? = null
    var searchParamsText: TextView? = null
    var nearByLayout: LinearLayout? = null
    var divider: View? = null
    var areaName: String? = null
    var emptyStateView: TextView? = null
    var detailContainer: LinearLayout? = null
    var newPropertiesDataModel: NewPropertiesDetailDataModel? = null
    var activeFilter: String? = null
    var hasMore: Boolean = false
    var layoutOptionsGroup: RadioGroup? = null
    var layoutOptions1: LinearLayout? = null
    var isCompactLayout: Boolean = false
    var catId: String? = null
    val defaultFilterParams: MutableList<Pair<String, String>> = mutableListOf()
    var historyItems: List<HistoryItem>? = null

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
        val width = AppUtils.getScreenSize(requireContext()).second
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
        layoutOptionsGroup = requireView().findViewById<RadioGroup?>(R.id.rg_layout_options_1)?.apply {
            setOnCheckedChangeListener { group, checkedId ->
                this@PropertyListBottomSheetDialogFragment.onFilterChanged(this@PropertyListBottomSheetDialogFragment, this, group, checkedId)
            }
            addRadioOption(Pair("property", resources.getString(R.string.map_ads)), !hasMore)
            addRadioOption(Pair("nearby", resources.getString(R.string.map_nearby_fac)), hasMore)
        }
        nearByLayout?.visibility = if (hasMore) View.VISIBLE else View.GONE
        val windowHeight = resources.displayMetrics.heightPixels
        bottomRecyclerView?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = MapNearItemAdapter(context).apply {
                callbacks = object : MapNearItemAdapterCallbacks<MapItem> {
                    override fun onItemClick(
                        view: View,
                        position: Int,
                        item: MapItem?,
                        totalSize: Int,
                        limit: String?
                    ) {
                        item?.let { item ->
                            if (getSelectedPropertyItem(this@PropertyListBottomSheetDialogFragment) == item) return
                            webView?.evaluateJavascript(
                                "setZoom(16.5);",
                                null
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                val itemName = if (!item?.title.isNullOrEmpty()) {
                                    (item.displayName ?: "") + " \u3009"
                                } else {
                                    item?.displayName ?: ""
                                }

                                webView?.evaluateJavascript(
                                    """
                                            openPopup(
                                                '${item.title ?: ""}',
                                                ${item.latitude ?: ""},
                                                ${item.longitude ?: ""},
                                                '${itemName}',
                                                '${item?.address?.let { AppUtils.truncateWithEllipsis(it,10) } ?: ""}',
                                                'nearby',
                                                '${item?.title ?: ""}',
                                                {centerOffsetBottom: 140 }
                                            );
                                    """.trimIndent(),
                                    null
                                )
                            }, 100)
                            setSelectedPropertyItem(this@PropertyListBottomSheetDialogFragment, item)
                        }
                    }

                    override fun scrollTo(position: Int, item: MapItem?) {}
                }
            }
        }
        setupPropertyList()
        setupPropertyScrollListener()
        initMenuViews()

        catId?.let { mapDataModel?.requestMapMenu(it) }

        if (activeFilter == null) {
            this.filterLayout?.visibility = if (hasMore) View.GONE else View.VISIBLE
            this.buyRent?.let { rent ->
                filterParams.removeIf { (key, _) ->  key == "buyRent" }
                catId?.let {
                    defaultFilterParams.add( "buyRent" to rent.tag )
                    defaultFilterParams.add("search_words_value" to it)
                    defaultFilterParams.add("search_words_thing" to "cat_ids")
                    defaultFilterParams.add("search_words" to URLEncoder.encode(areaName ?: "", "utf-8"))
                    val filteredParams = filterParams.filterNot { it.first == "locations" }
                    defaultFilterParams.addAll(filteredParams)
                    propertyDataModel.requestData(true, defaultFilterParams, true, null)
                }
            }
        } else {
            detailContainer?.visibility = if (hasMore) View.GONE else View.VISIBLE
            activeFilter?.let {
                newPropertiesDataModel?.requestData(it)
            }
        }
    }
    val isReady: Boolean get() {
        return fitToBounds
    }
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
    override fun didRecieveDataUpdate(subscribe: Subscribe?) {
        val color_DarkGray: Int = R.color.color_DarkGray
        val color_green: Int = R.color.color_green_green
        val strokeWidth = 2
        Log.i(logTag58,"isFollow:${subscribe?.form == null}")

        this.lastQuery = subscribe?.form?.subId
        if (this.lastQuery != null) {
            followButton?.apply {
                applyTextViewStyleDefaults(requireContext(), color_green, color_green, R.drawable.alarm, 15, 1)
                background = requireContext().createRoundedButtonDrawable(
                    R.color.color_superLightGray, // fillColorRes
                    R.color.color_white,        // innerStrokeColorRes
                    R.color.color_green_green,  // borderStrokeColorRes
                    strokeWidth                 // borderStrokeWidth
                )
            }
        } else {
            followButton?.apply {
                applyTextViewStyleDefaults(requireContext(), color_DarkGray, color_DarkGray, R.drawable.alarm, 15, 1)
                background = requireContext().createRoundedButtonDrawable(
                    R.color.color_superLightGray, // fillColorRes
                    R.color.color_white,        // innerStrokeColorRes
                    R.color.color_black,        // borderStrokeColorRes
                    strokeWidth                 // borderStrokeWidth
                )
            }
        }
    }
}
