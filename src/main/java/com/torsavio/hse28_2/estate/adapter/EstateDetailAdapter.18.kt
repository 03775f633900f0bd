package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import app.chart2.DetailChart
import app.binding.FloorplanCardsSliderBinding
import hk.com.squarefoot.app.R
import java.util.ArrayList

/**
 * Adapter for the estate detail list; each section is drawn by one of the view holders below.
 */
class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate,
    PictureGalleryViewControllerDelegate {

    var isReady = false
    var currentPage = 0
    var pageCount = 0
    var lastUpdateTime = 0L
    var onRefresh: (() -> Unit)? = null
    var selectedTab = 0
    var activeCarousel: CarouselView? = null
    var scrollPosition: Int? = null
    var estateId: String? = null
    var estateName: String? = null
    var estateAddress: String? = null
    var isHeaderExpanded = false
    var isFavorite = false
    var isChartLoaded = false
    var isTransactionLoaded = false
    var isMapLoaded = false
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var statistics: Map<String, Double>

    abstract class BaseViewHolder<T>(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    inner class DetailViewHolder(
        view: View
    ) : BaseViewHolder<Detail>(view), ImgeSliderViewControllerDelegate {

        inner class PrimarySpinnerAdapter(
            ctx: Context,
            items: List<CategoryItem2>
        ) : ArrayAdapter<CategoryItem2>(ctx, 0, items) {

            override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val category = getItem(position)
                val view2 = recycledView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
                val tv_phone_code = view2.findViewById<TextView>(R.id.tv_phone_code)
                // An item with a null id is a placeholder row: grey, never highlighted, and not
                // selectable (see isEnabled).
                if (category?.id == null) {
                    tv_phone_code.setTextColor(tv_phone_code.context.getColor(R.color.color_LightGray))
                    tv_phone_code.setBackgroundColor(Color.TRANSPARENT)
                    tv_phone_code.text = category?.name
                } else {
                    tv_phone_code.setTextColor(tv_phone_code.context.getColor(R.color.color_black))
                    tv_phone_code.text = category?.name
                    // Every branch sets the background, so a recycled row that was highlighted
                    // before never keeps the highlight.
                    if (selectedState == category?.id) {
                        tv_phone_code.setBackgroundColor(tv_phone_code.context.getColor(R.color.color_light_light_grey))
                    } else {
                        tv_phone_code.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
                return view2
            }

            /**
             * Disables placeholder rows so they cannot be picked from the dropdown.
             */
            override fun isEnabled(position: Int): Boolean {
                val category = getItem(position)
                return category?.id != null
            }

            override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val category = getItem(position)
                val view2 = recycledView ?: LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false)
                // Both branches set the text colour, because a recycled view may still carry the
                // other colour.
                if (category?.id == null) {
                    view2.findViewById<TextView>(R.id.tv_spinner_main).apply {
                        setTextColor(context.getColor(R.color.color_LightGray))
                        text = category?.name
                    }
                } else {
                    view2.findViewById<TextView>(R.id.tv_spinner_main).apply {
                        setTextColor(context.getColor(R.color.color_black))
                        text = category?.name
                    }
                }
                return view2
            }
        }

        inner class SecondarySpinnerAdapter(
            ctx: Context,
            items: List<CategoryItem2>
        ) : ArrayAdapter<CategoryItem2>(ctx, 0, items) {

            override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val category = getItem(position)
                val view2 = recycledView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
                val tv_phone_code = view2.findViewById<TextView>(R.id.tv_phone_code)
                if (category?.id == null) {
                    tv_phone_code.setTextColor(tv_phone_code.context.getColor(R.color.color_LightGray))
                    tv_phone_code.setBackgroundColor(Color.TRANSPARENT)
                    tv_phone_code.text = category?.name
                } else {
                    tv_phone_code.setTextColor(tv_phone_code.context.getColor(R.color.color_black))
                    tv_phone_code.text = category?.name
                    // Same rules as PrimarySpinnerAdapter, but the highlighted row is the one
                    // whose id equals selectedBlock.
                    if (selectedBlock == category?.id) {
                        tv_phone_code.setBackgroundColor(tv_phone_code.context.getColor(R.color.color_light_light_grey))
                    } else {
                        tv_phone_code.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
                return view2
            }

            override fun isEnabled(position: Int): Boolean {
                val category = getItem(position)
                return category?.id != null
            }

            override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val category = getItem(position)
                val view2 = recycledView ?: LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false)
                if (category?.id == null) {
                    view2.findViewById<TextView>(R.id.tv_spinner_main).apply {
                        setTextColor(context.getColor(R.color.color_LightGray))
                        text = category?.name
                    }
                } else {
                    view2.findViewById<TextView>(R.id.tv_spinner_main).apply {
                        setTextColor(context.getColor(R.color.color_black))
                        text = category?.name
                    }
                }
                return view2
            }
        }

        private lateinit var binding: FloorplanCardsSliderBinding
        var stateInitialized = false
        var carousel: CarouselView? = null

        private lateinit var blockSpinner: Spinner
    }

    inner class FloorPlanViewHolder(
        val view: View
    ) : BaseViewHolder<FloorPlan?>(view), EstateDetailActionDataModelDelegate {

        override fun didSearchChart(detailChart: DetailChart?) {}

        override fun didGetFloorPlan(floorPlan: FloorPlan?) {
            val floorplan = floorPlan
            // A null result leaves the current plan on screen, but the loading view is still
            // hidden.
            if (floorplan != null)
                bindFloorPlan2(floorplan)
            if (showMiddle != null) showMiddle!!.setVisibleOrGone(false)
        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            // Hides the loading view on failure too, so it never stays up after a request ends.
            if (showMiddle != null) showMiddle!!.setVisibleOrGone(false)
        }

        override fun didIncrementCounter() {}
        override fun didGetAllTransFromUnit(html: String) {}

        val titleView = view.findViewById<TextView>(R.id.tv_title)
        val stateSpinner = view.findViewById<Spinner>(R.id.spinner_state)
        val blockSpinner = view.findViewById<Spinner>(R.id.spinner_block)
        val overAllContainer = view.findViewById<LinearLayout>(R.id.ll_park_layout_img)
        val carParkContainer = view.findViewById<LinearLayout>(R.id.ll_spinner)
        val floorContainer = view.findViewById<LinearLayout>(R.id.ll_floor_img)
        val moreDetailView = view.findViewById<TextView>(R.id.tv_detail_more)
        /**
         * "0" is the starting value for both selections; a state change resets the block to "0".
         */
        private var selectedBlock = "0"
        private var selectedState = "0"
        private var bound = true
        private var isStateSelectable = true
        val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private val hiddenRows = mutableListOf<View>()
        /**
         * Built on first use, with this holder as its delegate so the reply comes back to
         * didGetFloorPlan.
         */
        private val dataModel: EstateDetailActionDataModel by lazy {
            EstateDetailActionDataModel(view.context).apply { delegate = this@FloorPlanViewHolder }
        }
        private var isExpanded = false

        fun bindFloorPlan(item: FloorPlan) {
            // The floor plan section is bound only once
            if (area["FLOORPLAN"] != true) {
                bound = true
                // Reset before the listener is set, so the first selection callback is treated as
                // the binding one.
                isStateSelectable = true
                area["FLOORPLAN"] = true
                // The string takes one format argument; an empty string is passed to fill it.
                titleView.text = view.context.resources.getString(R.string.estate_detail_property_floor_plan, "")
                selectedBlock = item.searchForm.blockNo
                selectedState = item.searchForm.stateNo
                // A null or empty state list hides the state spinner.
                if ((item.states?.size ?: 0) > 0) {
                    val stateItems = ArrayList<CategoryItem2>()
                    var selectedPosition: Int? = null
                    item.states?.forEachIndexed { index, state ->
                        if (state.stateNo.isNotEmpty()) {
                            val currentState: State? = district
                            // Preselects the state whose stateNo matches district.
                            if (currentState != null && state.stateNo == currentState.stateNo) {
                                selectedPosition = index
                            }
                            // The spinner item id is the stateNo and its label is detailStateName.
                            stateItems.add(CategoryItem2(state.stateNo, state.detailStateName))
                        }
                    }
                    stateSpinner.visibility = View.VISIBLE
                    stateSpinner.adapter = StateSpinnerAdapter(view.context, stateItems)
                    stateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        // A Spinner reports a selection once its adapter or selection is applied,
                        // not only on a user pick.
                        override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                            // The selection made while binding is skipped once
                            if (!isStateSelectable) {
                                val stateNo = stateItems[position].id
                                if (stateNo != null) {
                                    selectedState = stateNo
                                    // A new state starts with block "0", so no block from the old
                                    // state is carried into the query.
                                    selectedBlock = "0"
                                    item.states?.get(position)?.let { state ->
                                        Log.i(logTag, "position:$position")
                                        val params = listOf(
                                            Pair("cat_id", state.stateCatid ?: item.searchForm.catId),
                                            Pair("state_no", state.stateNo),
                                            Pair("block_no", selectedBlock ?: item.searchForm.blockNo),
                                            Pair("style", "simple")
                                        )
                                        // Loading view shown here is hidden again in
                                        // didGetFloorPlan or didFailWithError.
                                        showMiddle?.setVisibleOrGone(true)
                                        dataModel.getFloorPlan(params)
                                    }
                                }
                            } else {
                                // Only the first callback is swallowed; every later selection
                                // sends a request.
                                isStateSelectable = false
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                    selectedPosition?.let { stateSpinner.setSelection(it) }
                } else {
                    stateSpinner.visibility = View.GONE
                }
                bindSummaryRows(item)
            }
        }

        /**
         * Shows every collected hidden row and hides the view passed in, which is the control that
         * was tapped to expand.
         */
        private fun revealHiddenViews(view: View) {
            hiddenRows.forEach { it.visibility = View.VISIBLE }
            view.visibility = View.GONE
            isExpanded = true
        }
    }
}
