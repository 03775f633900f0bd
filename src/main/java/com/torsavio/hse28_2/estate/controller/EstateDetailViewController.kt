package com.torsavio.hse28_2.estate.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapterDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.EstateDetailDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import me.kosert.flowbus.EventsReceiver
import me.kosert.flowbus.bindLifecycle

/** An estate's detail page: the params posted on GlobalBus name the detail URL; rows are EstateDetailAdapter's sections. */
class EstateDetailViewController : ErrorHandlingFragment(), EstateDetailDataModelDelegate, EstateDetailAdapterDelegate {
    var viewControllerDelegate: EstateDetailViewControllerDelegate? = null
    private var params: EstateDetailParams? = null
    private val eventsBus = EventsReceiver()
    private val dataModel by lazy { EstateDetailDataModel(requireContext()).also { it.delegate = this } }
    val detailAdapter by lazy { EstateDetailAdapter(this).also { it.delegate = this } }
    private var recyclerView: RecyclerView? = null
    private var titleView: TextView? = null
    private var shownEstate: String? = null

    // Back closes this page: it sits on the back stack of the screen that opened it (a link, the index, a school).
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { if (isAdded) parentFragmentManager.popBackStack() }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_estate_detail_view_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.tv_tool_bar_title)
        view.findViewById<View>(R.id.rl_tool_bar_back).setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_estate_detail).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
        }
        eventsBus.bindLifecycle(viewLifecycleOwner).subscribeTo(EstateDetailParams::class.java, false) {
            // This page's params are those posted as it opened; a later post is for another page (one opened from this one).
            if (params != null && params !== it) return@subscribeTo
            params = it
            // The list row's own detail is shown at once; the full detail replaces it when it arrives.
            it.detail?.let { detail -> show(detail) }
            dataModel.requestData(it.url, it.application)
        }
    }

    private fun show(detail: Detail) {
        titleView?.text = detail.detailName
        // Another estate in this page (a name in its comparison table reloads it): the rows that bind only once
        // (comparison, rooms, nearby) are built anew, not kept from the estate shown before.
        if (shownEstate != null && shownEstate != detail.catId) recyclerView?.run { swapAdapter(detailAdapter, true); recycledViewPool.clear() }
        shownEstate = detail.catId
        detailAdapter.bindDetail(detail, params?.isDistrict ?: false, params?.isCommercial ?: false)
        detailAdapter.replaceData(buildItems(detail))
    }

    /** One row per section the detail carries, in page order. */
    private fun buildItems(detail: Detail): MutableList<Pair<Int, Any>> {
        val items = mutableListOf<Pair<Int, Any>>()
        detail.headerNavigations?.takeIf { it.isNotEmpty() }?.let { items.add(EstateDetailAdapter.TAG.HeaderNavigations.ordinal to it) }
        detail.sliderPictures?.let { items.add(EstateDetailAdapter.TAG.SliderPictureCats.ordinal to it) }
        items.add(EstateDetailAdapter.TAG.Desc.ordinal to detail)
        detail.detailIntro?.takeIf { it.isNotEmpty() }?.let { items.add(EstateDetailAdapter.TAG.EstateInro.ordinal to detail) }
        detail.detailInfoTablePair?.forEach { items.add(EstateDetailAdapter.TAG.DetailInfos.ordinal to it) }
        // the second-hand figures, sale then rent, and under them the homes for sale and for rent by rooms
        detail.detail_2nd_price_title?.let { items.add(EstateDetailAdapter.TAG.EstateStats.ordinal to (Property_Key.BuyRent.BUY to detail)) }
        detail.detail_2nd_rentalprice_title?.let { items.add(EstateDetailAdapter.TAG.EstateStats.ordinal to (Property_Key.BuyRent.RENT to detail)) }
        detail.BuyRoomsListing?.takeIf { !it.items.isNullOrEmpty() }?.let { items.add(EstateDetailAdapter.TAG.RoomLists.ordinal to it) }
        detail.RentRoomsListing?.takeIf { !it.items.isNullOrEmpty() }?.let { items.add(EstateDetailAdapter.TAG.RentRoomLists.ordinal to it) }
        detail.detailTransactionsCombine?.let { items.add(EstateDetailAdapter.TAG.DealHistory.ordinal to detail) }
        detail.detailChart?.let { items.add(EstateDetailAdapter.TAG.Chart.ordinal to it) }
        detail.CompareItems?.takeIf { it.isNotEmpty() }?.let { items.add(EstateDetailAdapter.TAG.EstateCompare.ordinal to it) }
        listOfNotNull(detail.detailBuyCardsSlider?.let { Property_Key.BuyRent.BUY.ordinal to it }, detail.detailRentCardsSlider?.let { Property_Key.BuyRent.RENT.ordinal to it },
            detail.detailCarparkCardsSlider?.let { Property_Key.MobilePageChannel.CARPARK.ordinal to it }).toMap().takeIf { it.isNotEmpty() }?.let { items.add(EstateDetailAdapter.TAG.BuyRentSlider.ordinal to it) }
        detail.detailFloorplanCardsSlider?.cards?.takeIf { it.isNotEmpty() }?.let { items.add(EstateDetailAdapter.TAG.FloorPlanCardSlider.ordinal to detail) }
        detail.detailMap?.let { items.add(EstateDetailAdapter.TAG.Map.ordinal to it) }
        detail.detailNearbyMapMenu?.takeIf { !it.groups.isNullOrEmpty() }?.let { items.add(EstateDetailAdapter.TAG.Nearby.ordinal to it) }
        detail.agency?.takeIf { it.isNotEmpty() }?.let { items.add(EstateDetailAdapter.TAG.Agency.ordinal to it) }
        detail.detailDistrictPopular?.takeIf { !it.items.isNullOrEmpty() }?.let { items.add(EstateDetailAdapter.TAG.DistrictPopular.ordinal to it) }
        detail.detailNewsItems?.let { items.add(EstateDetailAdapter.TAG.News.ordinal to it) }
        return items
    }

    override fun didRecieveDataUpdate(estatesItem: Detail?) {
        activity?.runOnUiThread {
            estatesItem?.let { show(it) }
            viewControllerDelegate?.didDataUpdate(estatesItem, params?.position ?: -1)
        }
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        activity?.runOnUiThread { showError(errorMsg, errorCode, redirectTo) }
    }

    fun onFavClicked() {
        viewControllerDelegate?.didClickFav(params?.position ?: -1)
    }

    override fun refreshDetailUrl(url: String) {
        dataModel.requestData(url, params?.application)
    }

    override fun didClickEquiry() {}

    // A link inside the page goes through the app's own url check, which opens the linked screen.
    override fun openUrl(url: String?) {
        url?.takeIf { it.isNotEmpty() }?.let { detailAdapter.getNavigationModel().checkAppUrl(it) }
    }

    override fun didScrollToPositionItem(position: Int) {
        recyclerView?.scrollToPosition(position)
    }
}
