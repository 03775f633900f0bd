package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuFieldsItem
import agent.NewPropertiesListItem
import image.Item2
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapDataModel
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapMenuAdapter
import com.torsavio.hse28_2.basic.controller.Map.RecyclerviewCallbacks
import com.torsavio.hse28_2.basic.controller.Map.ItemTypeInfo
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import hk.com.squarefoot.app.R

class PropertyListBottomSheetDialogFragment : ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate,
    Base_DataModelDelegate,
    PropertySubscribeDataModelDelegate,
    HomePropertyListAdapterDelegate,
    PropertyOtherPlatformDataModelDelegate,
    Member_DataModelDelegate,
    MapDataModelDelegate,
    NewPropertiesDetailDataModelDelegate,
    NewHomesDetailViewControllerDelegate,
    FavouriteDelegate
{

    companion object {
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
            // Arguments go into a Bundle instead of constructor fields so they survive fragment
            // re-creation.
            return PropertyListBottomSheetDialogFragment().apply {
                val args = Bundle()
                args.putString("buyRent",buyRent.tag)
                args.putString("menuCriteriaJson", menuCriteriaJson)
                args.putString("catId", catId)
                args.putString("estateName", estateName)
                args.putString("count", count)
                args.putInt("fragmentContainer", fragmentContainer)
                args.putBoolean("isNearbyFirst", isNearbyFirst)
                // Nullable values are only stored when present, so readers must treat a missing
                // key as null.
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
    }

    enum class TYPE{MTR,SCHOOL,BANK,HOSPITAL,MALL,RESTAURANT,supermarket,KMB_BUS,ESTATE}
    interface OnDialogButtonFragmentListener {
        fun onSelectDialog(select:String)
        fun onSelectNearby(nearbyItemSelected:String?)
        fun onSelectType(isNearby:Boolean)
    }
    data class Row(
        val id: String,
        val name: String,
        val lat: Double,
        val lng: Double,
        val address: String,
        val distM: Double?       // meters（可空）
    )

    // Keys are the menu field values, and a null field is a valid key.
    private val markerInfoByKey = mutableMapOf<String?, ItemTypeInfo>()
    private var hasMore: Boolean = false
    private var currentLatLng: LatLng? = null

    private var mapDataModel: MapDataModel? = null
    private var selectedKey: String? = null
    private val menuItems = mutableListOf<ItemTypeInfo>()
    private var menuItemWidth = 0

    private var breadcrumb: TextView? = null
    private var titleView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var detailContainer: LinearLayout? =null

    private var menuRecyclerView: RecyclerView? = null

    private var catId: String? = null

    private var historyItems:  List<HistoryItem>? = null
    private var historyItems2: List<HistoryItem>? = null

    override fun didRecieveDataUpdate(item: Item2?) {
        item?.let {
            // A missing or unparsable coordinate falls back to 0.0, so currentLatLng is never null
            // after an item arrives.
            currentLatLng = LatLng(
                it.detail?.map?.googleMap?.latitude?.let { lat -> AppUtils.parseDoubleOrNull(lat) }?:0.0,
                it.detail?.map?.googleMap?.longitude?.let { lng -> AppUtils.parseDoubleOrNull(lng) }?:0.0,
            )
            // The detail view is only rebuilt while the fragment is attached. When it is not, the
            // coordinates are still stored.
            if(isAdded)
            {
                detailContainer?.removeAllViews()
                val itemView = bindItemView(it)
                detailContainer?.addView(itemView.root)
            }
        }
        // The spinner stays visible while hasMore is true, even when item is null.
        if(!hasMore)
        {
            progressBar?.visibility = View.GONE
        }
    }

    override fun didRecieveDataUpdate(_newPropertiesListItem: NewPropertiesListItem?) {
    }

    override fun didRecieveDataUpdate(menuData: MutableList<MenuFieldsItem>?) {
        // The list is rebuilt from scratch on every update. markerInfoByKey is not cleared, so
        // keys from earlier menus remain.
        menuItems.clear()
        menuData?.let {
            // "EstateItems" is left out of the menu and the marker lookup.
            it.filterNot {
                it.field=="EstateItems"
            }.forEach {
                // A null field gets its icons looked up with an empty key. The item and map key
                // keep the null itself.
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
            // width of 1080 with 4 entries gives 270 per item. An empty list also lands here, and
            // the fallback of 6 only applies when menuData is null, so an empty list divides by
            // zero.
            menuItemWidth = AppUtils.getScreenSize(requireContext()).first/(menuData?.size?:6)
        }
        else
        {
            // Above six entries each item keeps a sixth of the width, so the extra items scroll
            // instead of shrinking.
            menuItemWidth = AppUtils.getScreenSize(requireContext()).first/6
        }
        (menuRecyclerView?.adapter as? MapMenuAdapter)?.apply {
            // The previous selection is pushed to the adapter before the items are set, so the
            // highlight survives the rebuild.
            selectedKey?.let {
                setSelectedKeyValue(it)
            }
            configure(MapMenuAdapter.ITEMTYPE.TEXTVIEW ,menuItemWidth)
            setItems(menuItems)
            setCallback(object : RecyclerviewCallbacks<ItemTypeInfo> {
                override fun onItemClick(view: View, position: Int, item: ItemTypeInfo, itemSize: Int)
                {
                    Log.i("MapController","ItemTypeInfo:"+item.type)
                    // Tapping the already selected category clears its markers and the selection,
                    // and tells the listener that nothing nearby is selected.
                    if(selectedMenuItem?.type==item.type)
                    {
                        webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)
                        AppUtils.showToast(this@PropertyListBottomSheetDialogFragment,resources.getString(R.string.map_near_by_no_relevant_information))
                        updateSelectedKey()
                        selectedNearbyItem = null
                        selectedPropertyItem = null
                        selectedMenuItem =null

                        mapListener?.onSelectNearby(null)
                    }
                    else{
                        selectedMenuItem= item
                        selectedNearbyItem = item.type
                        mapListener?.onSelectNearby(item.type)
                        // An empty nearbyPropertiesByKey means nearby data has not been loaded, so
                        // a request goes out for selectedDistrict instead of drawing markers.
                        // Without a district, the tap only records the selection.
                        if(nearbyPropertiesByKey.count()>0)
                        {
                            // A category with no entries in the loaded data clears the markers and
                            // shows the no-information toast rather than drawing an empty list.
                            if((nearbyPropertiesByKey[item.type]?.count()?:0)>0)
                            {
                                val latLngListJs=toMarkerJson(nearbyPropertiesByKey[item.type], null, updatedForced = true, fitIncludeInit = true, padding = 100, selectedRow = null, fit = false, publishBus = true)
                                // The padding bottom is sheetHeight, so markers fitted into view
                                // are not hidden behind the sheet. Fitting only happens once
                                // isReady is true.
                                webView?.evaluateJavascript("""
                                      addNearMarkerList($latLngListJs, {
                                      clear: true,
                                      openFirst: false,
                                      skipFirst: true,
                                      fit: ${isReady},                 // 啟用自動縮放
                                      fitIncludeInit: ${false},      // ← 把起始座標也包含進去
                                      fitIncludeEstate: ${true},
                                      padding: [150, 50, ${sheetHeight}, 50],// （可選）地圖邊界留白，上右下左
                                      maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                      duration: 300              // （可選）動畫時間（毫秒）
                                    });
                                 """.trimIndent(), null)
                            }
                            else{
                                webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)
                                AppUtils.showToast(this@PropertyListBottomSheetDialogFragment,resources.getString(R.string.map_near_by_no_relevant_information))
                            }
                            forwardSelection(item.type)
                        }
                        else{
                            selectedDistrict?.let {
                                mapDataModel?.apply {
                                    setDelegate(this@PropertyListBottomSheetDialogFragment)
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
        // The height is read inside post so that it is measured after layout.
        requireView().findViewById<LinearLayout>(R.id.ll_near_by_menu)?.let { ll ->
            ll.post {
                logNearByMenuHeight(ll)
            }
        }
        // Once the menu is built, nearby data is requested for catId with this fragment as the
        // delegate. A null catId skips the request.
        catId?.let {
            mapDataModel?.apply {
                setDelegate(this@PropertyListBottomSheetDialogFragment)
                requestNearBy(it)
            }
        }

    }

}
