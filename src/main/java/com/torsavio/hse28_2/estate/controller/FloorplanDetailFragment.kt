/*
 * Shows one floorplan's details: the toolbar has a title and floor subtitle, and a RecyclerView
 * lists a picture slider, a header and one row per unit. Data arrives either from a
 * FloorplanDetailController event on the flow bus or, after recreation, from the saved Bundle as
 * Gson JSON; the restore path returns early and never subscribes. The RecyclerView is set up
 * before either path runs, so the cast to FloorplanDetailAdapter finds the adapter. Both the back
 * press and the close button pop this fragment from the parent back stack.
 */
package com.torsavio.hse28_2.estate.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FloorplanDetailViewBinding
import app.recyclerview.attachDirectionLock
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter
import com.torsavio.hse28_2.estate.adapter.FloorplanDetailAdapter
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail.FilteredData
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import me.kosert.flowbus.EventsReceiver
import me.kosert.flowbus.bindLifecycle

class FloorplanDetailFragment : ErrorHandlingFragment() {
    private var binding: FloorplanDetailViewBinding? = null
    /**
     * Lazily built and attached in setupRecyclerView; its items are replaced on each data arrival.
     */
    val floorplanAdapter: FloorplanDetailAdapter by lazy { FloorplanDetailAdapter(this) }
    private val gson: Gson by lazy { Gson() }
    private var filteredData: FilteredData? = null

    // Pops this fragment off the parent back stack
    private val backAction: (() -> Unit)?
        get() = {
            if (isAdded) {
                parentFragmentManager.popBackStack()
            }
        }

    val eventsBus = EventsReceiver()
    /**
     * Builds (adapter TAG ordinal, payload) pairs in display order. For example, 3 pictures and 2
     * unit details give slider, divider, header and 2 rows, which is 5 items; null data gives only
     * the divider and header.
     */
    fun buildItems(filteredData: FilteredData?) : List<Pair<Int,Any>> {
        var _itms: MutableList<Pair<Int, Any>> = mutableListOf()
        var _propTypes: MutableList<PicInfo> = mutableListOf()
        //region PictureSlider
        filteredData?.picItems?.forEach {
            _propTypes.add(PicInfo(
                it.picDetail.main.url,
                it.picDetail.main.desc,
                Property_Key.PICTYPE.PIC))

        }
        // The slider is added only when there is at least one picture, and its meta counts both
        // the pictures and the real pictures as the picItems size.
        if(_propTypes.size > 0) {
            var _meta = mutableMapOf<String,Any?>()
            _meta["detailYoutubeCount"] = 0
            _meta["detailPicCount"] = filteredData?.picItems?.size ?: 0
            _meta["detailRealPicCount"] = filteredData?.picItems?.size ?: 0
            var _data = Pair(_propTypes, _meta)
            _itms.add(Pair(FloorplanDetailAdapter.TAG.PictureSlider.ordinal, _data))
        }
        // The divider is added even when there is no slider.
        _itms.add(Pair(FloorplanDetailAdapter.TAG.Divide.ordinal,""))
        //endregion
        run {
            var header = mutableMapOf<String,Any?>()
            header["floor"] = filteredData?.floorDetail?.detailFloorStr;
            // Each included title is keyed by its index; an index equal to "floor" would overwrite
            // the floor string.
            filteredData?.floorplanTableIndex?.includeTitle?.forEach {
                header[it.index] = it.name
            }
            _itms.add(Pair(FloorplanDetailAdapter.TAG.Header.ordinal, header))
        }
        filteredData?.unitDetails?.forEach {
            _itms.add(Pair(FloorplanDetailAdapter.TAG.DataRow.ordinal, it))
        }
        Log.i("FloorplanDetailVC", "------------------content------------------done:${_itms.size}")
        return _itms
    }
    /**
     * Holds the estate name from the event, despite the name, and is saved and restored under its
     * own key.
     */
    private var filteredDataJson: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as lifecycle owner, so it stops when the
        // fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backAction?.invoke()
            }
        })
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FloorplanDetailViewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this,this.id)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The data is written as Gson JSON only when it is present; the estate name is always put,
        // possibly null.
        filteredData?.let {
            val jsonString = gson.toJson(it)
            outState.putString("filteredData", jsonString)
        }
        outState.putString("filteredDataJson", filteredDataJson)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, "FloorplanDetailVC")
        setupCloseButton()
        setupRecyclerView()
        if (savedInstanceState != null){
            filteredDataJson = savedInstanceState.getString("filteredDataJson")
            filteredDataJson = savedInstanceState.getString("filteredDataJson")
            // Gson returns null for a null JSON string, so a missing key leaves filteredData null
            // and buildItems still yields the divider and header.
            filteredData = gson.fromJson(savedInstanceState.getString("filteredData"), FilteredData::class.java)
            val title = filteredDataJson + " " + filteredData?.floorDetail?.stateName+ " " + filteredData?.floorDetail?.blockName
            val desc = filteredData?.floorDetail?.detailFloorStr
            binding!!.floorplanDetailToolbar.titleText.text = title
            binding!!.floorplanDetailToolbar.subTitleText.text = desc
            binding!!.floorplanDetailToolbar.subTitleText.visibility = View.VISIBLE

            var itms = buildItems(filteredData)
            val f = binding!!.rvFloorplanDetail.adapter
            (f as? FloorplanDetailAdapter)?.let { it ->
                it.updateItems(itms.toMutableList())
            }

            // Returning here skips the flow bus subscription, so restored data is not replaced by
            // a later event.
            return

        }
        // The subscription is tied to this fragment through bindLifecycle; each received event
        // rebuilds the title, subtitle and item list.
        eventsBus.bindLifecycle(this).subscribeTo(FloorplanDetailController::class.java , false ){
            Log.d("FloorplanDetailVC","EventsReceiver : start")

            filteredData = it.filteredData
            filteredDataJson = it.estateName
            val title = filteredDataJson + " " + filteredData?.floorDetail?.stateName + " "+ filteredData?.floorDetail?.blockName
            val desc = filteredData?.floorDetail?.detailFloorStr
            binding!!.floorplanDetailToolbar.titleText.text = title
            binding!!.floorplanDetailToolbar.subTitleText.text = desc
            binding!!.floorplanDetailToolbar.subTitleText.visibility = View.VISIBLE

            var itms = buildItems(filteredData)
            val f = binding!!.rvFloorplanDetail.adapter
            (f as? FloorplanDetailAdapter)?.let { it ->
                it.updateItems(itms.toMutableList())
            }
        }
    }

    //region Layout setup
    private fun setupRecyclerView(){
        binding!!.rvFloorplanDetail.setHasFixedSize(true)
        binding!!.rvFloorplanDetail.attachDirectionLock()
        binding!!.rvFloorplanDetail.layoutManager = LinearLayoutManager(requireContext())
        // This must be set before data arrives, since both data paths push items only through this
        // adapter.
        binding!!.rvFloorplanDetail.adapter = floorplanAdapter
        // With no item animator, a full item replacement redraws without change animations.
        binding!!.rvFloorplanDetail.itemAnimator = null
    }

    private fun setupCloseButton(){
        // This title is shown until data arrives and overwrites it.
        binding!!.floorplanDetailToolbar.titleText.text = resources.getString(R.string.member_cash_coupon_transfer)
        val btnClose = binding!!.floorplanDetailToolbar.closeText
        // The close button reuses backAction, so it behaves the same as the system back press.
        btnClose.setOnClickListener(object: ThrottledClickListener(){
            override fun onThrottledClick(v: View) {
                backAction?.invoke()
            }
        })
    }
    //endregion

    companion object {
    }
}
