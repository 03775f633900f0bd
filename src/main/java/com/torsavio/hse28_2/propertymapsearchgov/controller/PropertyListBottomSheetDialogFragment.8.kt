package com.torsavio.hse28_2.propertymapsearchgov.controller

import adapters.HomePropertyListAdapter
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.NewsCategoryItem
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRenderFactory
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import hk.com.squarefoot.app.R
import app.search.AppNavigation
import prefs.AppPreferences

class PropertyListBottomSheetDialogFragment :
    ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate,
    Base_DataModelDelegate,
    PropertySubscribeDataModelDelegate,
    HomePropertyListAdapterDelegate,
    PropertyOtherPlatformDataModelDelegate,
    Member_DataModelDelegate,
    MapDataModelDelegate,
    NewPropertiesDetailDataModelDelegate,
    NewHomesDetailViewControllerDelegate,
    FavouriteDelegate {

    var dismissCallback: (() -> Unit)? = null

    private lateinit var filterParams: List<Pair<String, String>>
    private lateinit var propertyRenders: List<SearchRender>
    private lateinit var displayedRenders: MutableList<SearchRender>
    private lateinit var pendingRenders: List<SearchRender>
    private lateinit var countByKey: Map<String, Int>
    private lateinit var newsCategoryItems: List<NewsCategoryItem>
    private var listCountText: String? = null
    private var crossSearchStr: String? = null
    private var menuRecyclerView: RecyclerView? = null
    private var searchRender: SearchRender? = null
    private var districtGroupLabel: String? = null
    private var newPropertiesDetailDataModel: NewPropertiesDetailDataModel? = null
    private var historyItems: List<HistoryItem>? = null

    private var currentLocation: LatLng? = null
    private var currentSearchCriteria: AppNavigation? = null
    private var recyclerView: RecyclerView? = null
    private var closeIcon: ImageView? = null
    private var footerView: View? = null
    private var titleView: TextView? = null
    private var headerView: TextView? = null
    private var layoutOptionsGroup: RadioGroup? = null
    private var areaText: TextView? = null
    private var scrollView: NestedScrollView? = null

    override fun didRecieveOtherPlatformDataUpdate(
        data: List<Any>?,
        grantTotalCount: String?,
        vipTotalCount: String?
    ) {
        // A null list counts as size 0, so null and empty both take the no-results branch below.
        val otherPlatFormSize = data?.size ?: 0
        if (otherPlatFormSize > 0 && isAdded) {

            // Only the first batch, arriving while nothing is shown yet, seeds the header state
            // and search criteria; later batches just append.
            if (displayedRenders.size == 0) {
                // The data is cast to a list of SearchRender; any other element type fails here.
                pendingRenders = (data as MutableList<SearchRender>).toMutableList()
                // Safe because otherPlatFormSize > 0 was checked above, so the list has at least
                // one element.
                searchRender = pendingRenders[0]
                headerView?.visibility = AppUtils.booleanToVisibleOrGone(searchRender?.detail?.detail_show_estate_subscribe_btn == true)

                // Builds the search criteria for the other platform from the current filter params
                if (currentSearchCriteria == null) {
                    searchRender?.detail?.headerNavigations?.forEach { nav ->
                        if (nav.key == "cat") {
                            val mainType =
                                filterParams.find { it.first == "mainType" }?.second
                            // Only the first comma-separated code of mainType picks the channel,
                            // e.g. "12,34" uses "12"; a missing mainType falls back to the ALL
                            // channel tag.
                            val categoryId = mainType?.split(",")?.firstOrNull()?.let { AppUtils.channelCodeToTag(it) }
                                ?: Property_Key.MobilePageChannel.ALL.tag
                            val sortBy =
                                filterParams.find { it.first == "sortBy" }?.second
                            searchRender?.detail?.googleMap?.let {
                                // An unparsable or missing coordinate becomes 0.0, so a bad value
                                // yields a location at 0,0 rather than no location.
                                val lat = AppUtils.parseDoubleOrNull(it.latitude) ?: 0.0
                                val lng = AppUtils.parseDoubleOrNull(it.longitude) ?: 0.0
                                currentLocation = LatLng(lat, lng)
                            }
                            // The criteria are the navigation's own appPoiner object, modified in
                            // place with each filter value; an absent filter is passed as null.
                            currentSearchCriteria = nav.appPoiner.apply {
                                otherData?.setMainType(mainType)
                                otherData?.setMobilePageChannel(categoryId)
                                otherData?.setAreaOption(filterParams.find { it.first == "areaOption" }?.second)
                                otherData?.setLandlordAgency(filterParams.find { it.first == "landlordAgency" }?.second)
                                otherData?.setRoomRange(filterParams.find { it.first == "roomRange" }?.second)
                                otherData?.setDirection(filterParams.find { it.first == "direction" }?.second)
                                otherData?.setFloors(filterParams.find { it.first == "floors" }?.second)
                                otherData?.setYearRange(filterParams.find { it.first == "yearRange" }?.second)
                                otherData?.setDeveloper(filterParams.find { it.first == "developer" }?.second)
                                otherData?.setSearchTags(filterParams.find { it.first == "searchTags" }?.second)
                                otherData?.setOtherRentalShortCut(filterParams.find { it.first == "otherRentalShortCut" }?.second)
                                otherData?.setSortBy(sortBy)
                            }
                        } else if (nav.key == "districtGroup") {
                            // The trailing " - " is kept so the district name can be placed
                            // directly before further text.
                            districtGroupLabel = nav.name + " - "
                        }

                    }
                }

            }


            crossSearchStr = AppPreferences.getString("cross_params_search_str", "")

            propertyRenders = (data as MutableList<SearchRender>).toMutableList()

            val search_str =
                getString(R.string.list_data_count).format(
                    grantTotalCount,
                    getString(R.string.property_dataQuantifier),
                    getString(R.string.list_dataName),
                )
            listCountText = search_str

            // Remembered before anything is appended, so start + 1 below points at the separator
            // row added next.
            val start = displayedRenders.size

            if (data.isNotEmpty() && isAdded) {
                AppUtils.logAppEvent(requireContext(), "android_property_load_crossover_ads")
            }

            // An empty render is inserted as a separator row between the existing items and this
            // batch; the adapter shows the count text at that position.
            displayedRenders.add(
                SearchRenderFactory.createEmpty()
            )
            val adapter = (recyclerView?.adapter as? HomePropertyListAdapter)
            // The adapter receives the position and text before setItems is called further down
            // with the full list.
            adapter?.updateListCount(start + 1, listCountText)
            displayedRenders.addAll(data)

            val footer = footerView
            if (footer != null) {
                // Always true here, since a separator row and at least one item were just added;
                // the else branch is not reached from this path.
                if (displayedRenders.size > 0) {
                    footer.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE

                    footer.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE

                    var crossSearchStrView =
                        footer.findViewById<TextView>(R.id.tv_other_paramSearchStr)

                    AppUtils.setTextOrHide(crossSearchStrView, crossSearchStr)

                    val directToOtherView: RelativeLayout =
                        footer.findViewById(R.id.ll_direct_to_other)

                    directToOtherView.visibility = View.VISIBLE
                    // The throttled listener limits repeated taps from opening several link
                    // dialogs.
                    directToOtherView.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            // Only the first search result's searchCatUrl is used; no dialog opens
                            // when it is null or there are no results.
                            getSearchResults(this@PropertyListBottomSheetDialogFragment).firstOrNull()?.let {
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
                    // The adapter gets the whole displayed list, not only the new batch, so items
                    // appended earlier stay in place.
                    adapter2?.setItems(displayedRenders)
                } else {
                    footer.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                    headerView?.visibility = View.GONE
                    titleView?.visibility = View.GONE
                    areaText?.text = getString(R.string.list_no_data_found).format(getString(R.string.property_dataName))
                    areaText?.visibility = View.VISIBLE
                }
            }
        } else {
            // With no data, the empty-state message only appears if nothing was displayed before;
            // otherwise the existing list is left as is.
            if (displayedRenders.size == 0) {
                // Without a footer view there is nothing to update, so the method returns early.
                val footer = footerView ?: return
                footer.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                headerView?.visibility = View.GONE
                titleView?.visibility = View.GONE
                areaText?.let {

                    it.text = getString(R.string.list_no_data_found).format(getString(R.string.property_dataName))
                    // The value stored under "property" is compared with the checked radio button
                    // id, so the message shows only while that option is selected.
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
}
