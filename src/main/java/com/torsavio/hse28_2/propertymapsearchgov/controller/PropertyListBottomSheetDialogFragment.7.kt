package com.torsavio.hse28_2.propertymapsearchgov.controller

import adapter.HomePropertyListAdapter
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import hk.com.squarefoot.app.R
import app.search.AppNavigation
import prefs.AppPreferences

// Bottom sheet fragment that lists the properties of a map search area.
class PropertyListBottomSheetDialogFragment : ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate, Base_DataModelDelegate, PropertySubscribeDataModelDelegate,
    HomePropertyListAdapterDelegate, PropertyOtherPlatformDataModelDelegate, Member_DataModelDelegate,
    MapDataModelDelegate,NewPropertiesDetailDataModelDelegate,NewHomesDetailViewControllerDelegate,FavouriteDelegate {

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
                // The search criteria are built only once, from the first response with data;
                // later pages leave them unchanged until currentSearchCriteria is cleared.
                if (currentSearchCriteria == null) {
                    for (item in searchRender?.detail?.headerNavigations ?: listOf()) {
                        if (item.key == "cat") {
                            val mainType =
                                filterParams.find { it.first == "mainType" }?.second
                            // Only the first entry of a comma-separated mainType chooses the
                            // channel, e.g. "1,3" uses "1". An unknown code or a missing mainType
                            // falls back to the ALL channel.
                            val firstMainType = mainType?.split(",")?.firstOrNull()
                            val channel = if (firstMainType != null) {
                                val channelCode =  AppUtils.channelCodeToTag(firstMainType)
                                    ?: Property_Key.MobilePageChannel.ALL.tag
                                channelCode
                            } else {
                                Property_Key.MobilePageChannel.ALL.tag
                            }
                            val sortBy = filterParams.find { it.first == "sortBy" }?.second
                            // A latitude or longitude that fails to parse becomes 0.0 rather than
                            // leaving currentLocation unset.
                            searchRender?.detail?.googleMap?.let { googleMap ->
                                currentLocation = LatLng(
                                    AppUtils.parseDoubleOrNull(googleMap.latitude) ?: 0.0,
                                    AppUtils.parseDoubleOrNull(googleMap.longitude) ?: 0.0
                                )
                            }
                            // Each filter value is copied from filterParams by key. A key that is
                            // absent sets the field to null, which clears any earlier value on
                            // otherData.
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
                                // Keeps the navigation target of the "cat" header so its filters
                                // match the ones this list was loaded with.
                                currentSearchCriteria = poiner
                            }
                        } else if (item.key == "districtGroup") {
                            // Keeps a trailing " - " so the group name can be placed directly
                            // before another label.
                            districtGroupLabel = "${item.name} - "
                        }
                    }
                }




                // Shows the area name followed by the count in brackets, e.g. "Central[12] >".
                titleView?.let { titleView ->
                    titleView.text = "${this.areaName}[${this.count}] >"
                }
                // data Model
                // More pages are available unless the next page marker is empty, "null" or "0"
                filterEnabled = propertyDataModel.nextPage != "" && propertyDataModel.nextPage != "null" && propertyDataModel.nextPage != "0"
                // The footer always ends up showing the "no more data" text, and its spinner is
                // hidden.
                footerView?.let { footerView ->
                    val noData = footerView.findViewById<TextView>(R.id.footerNoMoreData)
                    noData.visibility = View.VISIBLE
                    noData.text = String.format(noData.resources.getString(R.string.list_no_more_data), noData.resources.getString(R.string.list_dataName))
                    val progressBar = footerView.findViewById<ProgressBar>(R.id.footerProgressBar)
                    progressBar.visibility = View.GONE
                }
                // Once no further page is available, the list model is asked to load with the
                // empty default filters.
                if (!filterEnabled) {
                    listDataModel.loadData(defaultFilterParams)
                }
                @Suppress("UNCHECKED_CAST")
                displayedRenders.addAll(data as MutableList<SearchRender>)
                try {
                    if (displayedRenders.size > 0) {
                        // Drops the category name of the newest render from the saved comma list,
                        // e.g. "A,B,C" with "B" gives "A,C". A missing preference is read as "".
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


                (recyclerView?.adapter as HomePropertyListAdapter).updateItems(displayedRenders)

            } else if (displayedRenders.size == 0) {
                listDataModel.loadData(defaultFilterParams)
            }
        }

        // This runs even when the fragment is not added, so the progress bar is hidden whenever
        // hasMore is false.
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

    // Prop:
    var recyclerView: RecyclerView? = null
    var progressBar: ProgressBar? = null
    var filterEnabled: Boolean = false
    var areaName: String? = null
    var count: String? = null
    var currentLocation: LatLng? = null
    var footerView: View? = null
    var titleView: TextView? = null
    var subscribeButton: TextView? = null
    var areaText: TextView? = null
    var searchParamsText: TextView? = null
    var divider: View? = null
    var hasMore: Boolean = false
    var currentSearchCriteria : AppNavigation? = null
    var districtGroupLabel:String? = null

    var searchRender: SearchRender? = null



    /**
     * Must be assigned before the first data update, because it is read when the criteria are
     * built.
     */
    lateinit var filterParams: MutableList<Pair<String, String>>
    /**
     * Must be assigned before the first data update, because each page is appended to it.
     */
    lateinit var displayedRenders: MutableList<SearchRender>
    lateinit var pendingRenders: MutableList<SearchRender>
    private val defaultFilterParams = listOf<Pair<String, String>>()
    private var historyItems: MutableList<HistoryItem>? = null

}
