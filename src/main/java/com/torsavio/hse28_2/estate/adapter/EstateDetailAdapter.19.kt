package com.torsavio.hse28_2.estate.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.search.AppNavigation
import app.search.HeaderNavigationsItem
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail.FilteredData
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R

class EstateDetailAdapter() : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {
    var hasChart = false
    var selectedTab = 0
    var scrollOffset = 0
    var estateId = 0L
    var pageIndex = 0
    var selectedIndex: Int? = null
    var selectedFloorKey: String? = null
    var isExpanded = false
    var isLoading = false
    var isFloorPlanLoaded = false
    var isNavigationLoaded = false
    var isPriceChartLoaded = false
    var priceValues: Map<String, Double> = emptyMap()

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class FloorPlanViewHolder(private val view: View) : BaseViewHolder<FloorPlan>(view),
        EstateDetailActionDataModelDelegate {
        private var expanded = false
        private lateinit var titleView: TextView
        private lateinit var stateSpinner: Spinner
        private lateinit var blockSpinner: Spinner
        private lateinit var overAllContainer: LinearLayout
        private lateinit var carParkContainer: LinearLayout
        private lateinit var floorContainer: LinearLayout
        private lateinit var moreDetailView: TextView
        private lateinit var selectedBlockNo: String
        private var bound = false
        private lateinit var inflater: LayoutInflater
        private lateinit var hiddenRows: MutableList<View>
        private lateinit var dataModel: Lazy<EstateDetailActionDataModel>

        fun bindFloorPlan(floorPlan: FloorPlan) {
            // Set before the spinner gets its adapter. The first selection callback after binding
            // only clears this flag, so rebinding never starts a floor plan request by itself.
            bound = true
            val blocks = floorPlan.blocks
            // Null blocks count as zero blocks, which hides the block spinner.
            val numOfBlocks = blocks?.size ?: 0
            if (numOfBlocks > 0) {
                val blockItems = arrayListOf<CategoryItem2>()
                var selectedBlockIndex: Int? = null
                floorPlan.blocks?.forEachIndexed { index, block ->
                    if (block.blockNo.count() > 0) {
                        // A stored "0" never matches a block, so no entry is preselected for it.
                        if (selectedBlockNo != "0" && selectedBlockNo == block.blockNo) {
                            selectedBlockIndex = index
                        }
                        blockItems.add(
                            CategoryItem2(
                                block.blockNo,
                                block.detailBlockName,
                            )
                        )
                    }
                }
                blockSpinner.visibility = View.VISIBLE
                blockSpinner.adapter = BlockSpinnerAdapter(
                    ctx = view.context,
                    items = blockItems,
                )

                blockSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // The callback fired right after binding only clears the flag
                        if (!bound) {
                            // An entry without an id is ignored, so no request is made for it.
                            blockItems[position].id?.let { blockNo ->
                                selectedBlockNo = blockNo
                                val blockObjs = floorPlan.blocks
                                blockObjs?.let { blockList ->
                                    blockList[position]?.let {
                                        Log.i(logTag, "position:$position")
                                        // The request pairs the chosen block with the current
                                        // state number from getStateNo(), so changing the block
                                        // keeps the state filter.
                                        val list = listOf(
                                            "cat_id" to it.blockCatid,
                                            "state_no" to getStateNo(),
                                            "block_no" to it.blockNo,
                                            "style" to "simple",
                                        )
                                        showMiddle()?.setVisibleOrGone(true)
                                        // The data model is created lazily on the first real block
                                        // change, not during binding.
                                        dataModel.value.getFloorPlan(list)
                                    }
                                }
                            }
                        } else {
                            bound = false
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
                // With no stored block matched, the spinner stays at position 0 and the first
                // entry's id becomes the selected block. This keeps the dropdown highlight in step
                // with what is shown.
                if (selectedBlockIndex == null) {
                    if (blockItems.count() > 0) {
                        blockItems[0].id?.let { selectedBlockNo = it }
                    }
                } else {
                    // Non-null here because the null case is handled above. The selection callback
                    // that follows is the one the bound flag absorbs.
                    blockSpinner.setSelection(selectedBlockIndex!!)
                }

            } else {
                blockSpinner.visibility = View.GONE
            }

            // Cleared first so a rebind does not append a second copy of every floor row.
            floorContainer.removeAllViews()
            val filteredDatas = floorPlan.floorPlan.filteredDatas

            val floorPlanCount = filteredDatas?.size ?: 0
            if (floorPlanCount > 0) {
                val datas = floorPlan.floorPlan.filteredDatas

                datas?.forEachIndexed { i: Int, f: FilteredData ->
                    val idx = i + 1
                    val row = inflater.inflate(R.layout.detail_img_row, null)
                    val rl = row.findViewById<RelativeLayout>(R.id.rl_floor)
                    val outValue = TypedValue()
                    // Resolves the theme's selectable background so the clickable part of the row
                    // shows press feedback. Passing true follows references to a final resource
                    // id.
                    rl.context.getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue,
                        true
                    )
                    rl.setBackgroundResource(outValue.resourceId)
                    row.findViewById<TextView>(R.id.tv_floor_title).text = f.floorDetail.detailFloorStr
                    row.findViewById<IconicsTextView>(R.id.tv_floor_photo_count).text = "\u3009"
                    val rowViewClick = FloorplanDetailClick(
                        controller = this@EstateDetailAdapter,
                        floor = f,
                    )
                    // Opening a floor is bound to the inner layout only. The outer row gets its
                    // own listener below.
                    rl.setOnClickListener(rowViewClick)
                    row.setOnClickListener(FloorplanEmptyClick())
                    floorContainer.addView(row)
                    // Only the first five rows are shown while collapsed. For eight floors, rows 6
                    // to 8 are hidden and kept in hiddenRows, and the "more" button is shown.
                    if (idx > 5 && !expanded) {
                        moreDetailView.visibility = View.VISIBLE
                        row.visibility = View.GONE
                        hiddenRows.add(row)
                    }
                }

                // Tapping "more" reveals every hidden row and removes the button. When expanded,
                // all rows are already visible, so the button stays hidden.
                if (!expanded) {
                    moreDetailView.setOnClickListener { view ->
                        hiddenRows.forEach {
                            it.visibility = View.VISIBLE
                        }
                        moreDetailView.visibility = View.GONE
                    }
                } else {
                    moreDetailView.visibility = View.GONE
                }
            }
        }

        // Fills overAllContainer with at most two summary rows, overall first and then car park.
        // Each row is added only when its count is positive. The floor list is then bound last.
        fun bindSummaryRows(floorplan: FloorPlan) {
            overAllContainer.removeAllViews()
            floorplan.let {
                val overAllCount = it.overAll.count
                if (overAllCount > 0) {
                    val row = inflater.inflate(R.layout.detail_img_row, null)
                    val rl = row.findViewById<RelativeLayout?>(R.id.rl_floor)

                    row.findViewById<TextView>(R.id.tv_floor_title).text = it.overAll.detailTitle
                    val tv = row.findViewById<IconicsTextView>(R.id.tv_floor_photo_count)
                    // "{faw_image}" is an Iconics icon token, which IconicsTextView draws as an
                    // image icon after the count.
                    tv.text = "${it.overAll.count} {faw_image}"
                    val share = it.overAll.picItems
                    val shareCount = share?.size ?: 0
                    // Only rows that have picture items get the pressed colour and the click that
                    // opens the images.
                    if (shareCount > 0) {
                        val rowClickLister = FloorplanImagesClick(
                            floorplan = floorplan,
                            controller = this@EstateDetailAdapter
                        )

                        val textColor =
                            createColorStateListFromResources(
                                tv.context,
                                R.color.color_Lighthse28green,
                                R.color.color_hse28green,
                                android.R.attr.state_pressed
                            )

                        tv.setTextColor(textColor)

                        tv.setOnClickListener(rowClickLister)
                    } else {
                        // With no picture items the count is replaced by "--", and the text has no
                        // click handler.
                        tv.setText("--")
                    }

                    row.setOnClickListener(OverAllEmptyClick())
                    overAllContainer.addView(row)

                }

            }
            floorplan.let {
                val carParkCount = it.carPark.count
                if (carParkCount > 0) {
                    val row = inflater.inflate(R.layout.detail_img_row, null)
                    row.findViewById<TextView>(R.id.tv_floor_title).text = it.carPark.detailTitle
                    val tv = row.findViewById<IconicsTextView>(R.id.tv_floor_photo_count)
                    tv.text = "${it.carPark.count} {faw_image}"
                    val share = it.carPark.picItems
                    val shareCount = share?.size ?: 0
                    if (shareCount > 0) {
                        val rowClickLister = CarParkImagesClick(
                            floorplan = floorplan,
                            controller = this@EstateDetailAdapter
                        )

                        val textColor =
                            createColorStateListFromResources(
                                tv.context,
                                R.color.color_Lighthse28green,
                                R.color.color_hse28green,
                                android.R.attr.state_pressed
                            )

                        tv.setTextColor(textColor)
                        tv.setOnClickListener(rowClickLister)
                    } else {
                        tv.setText("--")
                    }
                    row.setOnClickListener(CarParkNoOpClick())
                    overAllContainer.addView(row)
                }
            }
            // Floor plan binding runs after the summary rows, so bindSummaryRows is the full bind
            // entry point for this holder.
            bindFloorPlan(floorplan)
        }

        inner class BlockSpinnerAdapter(
            ctx: Context,
            items: List<CategoryItem2>
        ) :
            ArrayAdapter<CategoryItem2>(
                ctx,
                0,
                items
            ) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.phone_spinner_dropdown, parent, false)
                val textView = view.findViewById<TextView>(R.id.tv_phone_code)
                textView.text = item?.shortName

                // Compares against selectedBlockNo at draw time, so the highlight follows the
                // latest choice without rebuilding the adapter.
                if (selectedBlockNo == item?.id) {
                    textView.setBackgroundColor(
                        textView.context.getColor(
                            R.color.color_light_light_grey
                        )
                    )
                } else {
                    // Reset explicitly because a recycled dropdown view keeps the background from
                    // its earlier item.
                    textView.setBackgroundColor(Color.TRANSPARENT)
                }
                return view

            }

            override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view =
                    recycledView ?: LayoutInflater.from(context)
                        .inflate(R.layout.simple_spinner_main, parent, false)
                view.findViewById<TextView>(R.id.tv_spinner_main).text = item?.shortName
                return view
            }
        }

        inner class StateSpinnerAdapter(
            ctx: Context,
            items: List<CategoryItem2>,
        ) : ArrayAdapter<CategoryItem2>(
            ctx,
            0,
            items
        ) {
            override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = recycledView
                    ?: LayoutInflater.from(context)
                        .inflate(R.layout.phone_spinner_dropdown, parent, false)
                val textView = view.findViewById<TextView>(R.id.tv_phone_code)
                textView.text = item?.shortName

                // Highlights the entry whose id equals the current state number, which is read
                // each time the dropdown is drawn.
                if (getStateNo() == item?.id) {
                    textView.setBackgroundColor(
                        textView.context.getColor(
                            R.color.color_light_light_grey
                        )
                    )
                } else {
                    textView.setBackgroundColor(Color.TRANSPARENT)
                }
                return view

            }

            override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view =
                    recycledView ?: LayoutInflater.from(context)
                        .inflate(R.layout.simple_spinner_main, parent, false)
                view.findViewById<TextView>(R.id.tv_spinner_main).text = item?.shortName
                return view
            }
        }
    }

    inner class NavigationViewHolder(private val view: View) :
        BaseViewHolder<List<HeaderNavigationsItem>>(view), AppNavigationDataModelDelegate {

        private var navigationsLayout: FlexboxLayout =
            view.findViewById(R.id.detail_navigations)
        /**
         * Built on first use from the holder view's context, then reused for later binds of this
         * holder.
         */
        private val navigationModel by lazy { createNavigationModel() }

        private fun onNavigationClick(
            item: HeaderNavigationsItem,
            controller: EstateDetailAdapter,
            view: View
        ) {
            val activity = controller.fragment.requireActivity()
            openNavigation(item, activity)
        }

        private fun createNavigationModel(): AppNavigationDataModel {
            val context = view.context
            return AppNavigationDataModel(context)
        }

        private fun getNavigationModel(): AppNavigationDataModel {
            return navigationModel
        }

        private fun openNavigation(appNavigation: HeaderNavigationsItem?, activity: Activity) {
            // A null item or one without an app pointer does nothing.
            val nextAppNav = appNavigation?.appPoiner ?: return
            // Navigation happens only while the fragment is attached. Reading childFragmentManager
            // on a detached fragment throws.
            if (fragment.isAdded) {
                val childFragmentManager = fragment.childFragmentManager
                nextAppNav.navigateToPage(
                    R.id.estate_detail_fragment_container,
                    childFragmentManager,
                    activity = activity,
                    addToBackStack = true
                )
            }
        }

        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {

        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
        }

        fun bindNavigations(item: List<HeaderNavigationsItem>) {
            val controller = this@EstateDetailAdapter
            // Registers this holder as the model's delegate on every bind, so a recycled holder
            // takes over callbacks.
            getNavigationModel().setDelegate(this@NavigationViewHolder)
            // Cleared so rebinding does not append items to the previous breadcrumb.
            navigationsLayout.removeAllViews()
            if (item.count() > 0) {
                item.forEachIndexed { i: Int, c: HeaderNavigationsItem ->
                    val rowTextView = TextView(view.context).also {
                        it.includeFontPadding = false
                        it.textSize = 14f
                        it.text = c.name
                        it.gravity = Gravity.CENTER
                        // Only inactive items get the link colour and a click handler. Active
                        // items stay plain, non-clickable text.
                        if (!c.active) {
                            val textColor =
                                createColorStateListFromResources(
                                    view.context,
                                    R.color.color_acticePressGary,
                                    R.color.color_acticeNormalBlue,
                                    android.R.attr.state_pressed
                                )
                            it.setTextColor(textColor)
                            it.setOnClickListener { v ->
                                onNavigationClick(
                                    item = c,
                                    controller = controller,
                                    view = v
                                )
                            }
                        }
                    }
                    navigationsLayout.addView(rowTextView)
                    // Separators go only between items: three items give two ">" separators and
                    // none after the last.
                    if (i < item.count() - 1) {
                        navigationsLayout.addView(TextView(view.context).also {
                            it.text = ">"
                            it.gravity = Gravity.CENTER
                            it.includeFontPadding = false
                        })
                    }
                }

            } else {
                // With no items, one invisible text view is added. INVISIBLE still takes layout
                // space, so the bar keeps the height of a single line.
                val rowTextView = TextView(view.context).also {
                    it.includeFontPadding = false
                    it.textSize = 14f
                    it.visibility = View.INVISIBLE
                    it.text = it.context.resources.getString(R.string.property_link_estate)
                    val textColor =
                        createColorStateListFromResources(
                            it.context,
                            R.color.color_acticePressGary,
                            R.color.color_acticeNormalBlue,
                            android.R.attr.state_pressed
                        )
                    it.setTextColor(textColor)
                }
                navigationsLayout.addView(rowTextView)
            }
        }
    }

    /**
     * Each constant carries the string tag stored in tag. Callers use the tag, not the constant
     * name, as the key.
     */
    enum class Information(val tag: String) {
        PhoneNo("newprop_enquiry_phone"),
        Fax("newprop_fax"),
        Website("newprop_website"),
        sales_arrangement("newprop_sales_agreement")
    }
}
