/*
 * Shows the full list of room types for one new property as a screen in the back stack, with
 * radio-button filters for layout type and for block. It receives its data once, from a
 * RoomTypeFullListData event on the flow bus, and then builds the views in bindViews and
 * renderListing. A filter change runs applyFilter, which redraws the rows in roomListContainer.
 * Tapping a row posts a RoomTypeDetailRequest and pushes RoomTypeDetailViewController, which
 * reports the chosen payment options back through didSelectedPaymentMethonNDiscount. Leaving by
 * the toolbar, the system back button or a back stack change goes through dismissWithResult, which
 * hands the current selection to the delegate before popping.
 */
package com.torsavio.hse28_2.newproperties.Controller

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import app.floorplan.model.Block2
import app.floorplan.model.FloorPlan2
import app.listing.Option
import app.listing.Item2
import app.listing.LayoutListing
import app.listing3.DealDataRoomType
import app.model3.DetailPriceUnit
import app.model3.PriceLists
import app.model3.ShareMsgs2
import agent.DealData
import agent.PriceListValue
import com.baidu.mobstat.StatService
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModelDelegate
import hk.com.squarefoot.app.R
import image.PaymentBonusScheme
import me.kosert.flowbus.bindLifecycle
import me.kosert.flowbus.GlobalBus
import prefs.AppPreferences
import app.swipe.ActionRunner

/**
 * Acts as delegate for both its data model and the detail fragment it opens, so results from
 * either come back through the did* callbacks below.
 */
class RoomTypeFullListViewController : ErrorHandlingFragment(),
    NewPropertiesDetailActionDataModelDelegate,
    RoomTypeDetailViewControllerDelegate {
    /**
     * Serves as the log tag, the Baidu page name in onPause and onResume, and the base of the
     * screen-view names.
     */
    val logTag = "RoomTypeFullListVC"
    /**
     * Receives the final selection when this screen is dismissed; it may be null, in which case
     * the screen is popped without reporting anything.
     */
    var delegate: RoomTypeFullListViewControllerDelegate? = null

    /**
     * Creates an action to dismiss the fragment with result
     * @return the action to dismiss the fragment with result
     */
    private fun createPopAction(): () -> Unit {
        // Wraps dismissWithResult in a lambda so the toolbar, the back-press callback and
        // ActionRunner all trigger the same exit path.
        return { dismissWithResult() }
    }

    /**
     * Dismisses the fragment with result
     */
    private fun dismissWithResult() {
        // parentFragmentManager throws when the fragment is not attached, so a detached fragment
        // neither reports nor pops.
        if (this.isAdded) {
            // Reports the latest payment selection, prices, listing and the current layoutType and
            // blockId filters before the screen leaves the back stack.
            this.delegate?.didSelectedPaymentMethonNDiscountFromFullList(
                paymentBonusSelected,
                priceLists,
                minPriceUnit,
                maxPriceUnit,
                layoutListing,
                discountDesc,
                layoutType,
                blockId
            )
            this.parentFragmentManager.popBackStack()
        }
    }

    /**
     * data model to handle all data for this fragment
     */
    private val dataModel: NewPropertiesDetailActionDataModel by lazy {
        // Lazy because requireContext() only works once the fragment is attached; the first access
        // is in onViewCreated.
        createDataModel()
    }

    /**
     * Construct the data model
     */
    private fun createDataModel(): NewPropertiesDetailActionDataModel {
        return NewPropertiesDetailActionDataModel(
            requireContext()
        )
    }

    /**
     * Main bus for Fragment
     */
    private val bus = me.kosert.flowbus.EventsReceiver()
    /**
     * Guards the bus subscription so the event's data is applied and the views are bound at most
     * once.
     */
    private var loaded: Boolean = false
    /**
     * Kept so onDestroyView can unregister the listener from the parent fragment manager.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var unitItems: List<Block2>? = null
    private val roomTypeItems: MutableList<CategoryItem2> = mutableListOf()
    private var titleText: String? = null
    /**
     * Key "paymentSchemes" holds the selected scheme id; every other value is read as a bonus id
     * when a row is tapped.
     */
    private var paymentBonusSelected: Map<String, String> = mutableMapOf()
    private var newPropertyId: String? = null
    private var priceFilter: ShareMsgs2? = null
    private var filterKeyword: String? = null
    private var toolBarBack: RelativeLayout? = null
    private var toolBarTitle: TextView? = null

    /**
     * The layout-type and block groups hold the radio buttons used as filters; their
     * OnCheckedChangeListeners are set in renderListing.
     */
    private var layoutTypeGroup: RadioGroup? = null
    private var layoutTypeOptions: FlexboxLayout? = null

    private var blockGroup: RadioGroup? = null
    private var blockOptions: FlexboxLayout? = null

    private var roomListContainer: LinearLayout? = null
    private var roomMoreButton: TextView? = null
    private var loadingLayout3: RelativeLayout? = null
    private var dataNotFoundText: TextView? = null
    private var noMoreDataText: TextView? = null

    private var firstLoad = true
    private var priceLists: PriceLists? = null
    private var minPriceUnit: DetailPriceUnit? = null
    private var maxPriceUnit: DetailPriceUnit? = null
    private var layoutListing: LayoutListing? = null
    private var discountDesc: String? = null
    private var inflater: LayoutInflater? = null
    /**
     * Current filters. An empty string means no filter on that dimension. The values come first
     * from the bus event and are then replaced by the tags of the checked buttons in applyFilter.
     */
    private var layoutType: String? = null
    private var blockId: String? = null
    private val isEnglish: Boolean by lazy {
        checkEnglish()
    }

    /**
     * Checks whether the app language is English
     * @return true if the app language is English
     */
    private fun checkEnglish(): Boolean {
        // If no language has been saved, the Unknow default is used, so the check returns false
        // and the non-English padding is used.
        val language =
            AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
        return language == APP_LANG.English.app_lang
    }

    /**
     * Creates default Radio button
     * @param title the title of the button
     */
    private fun createRadioButton(
        context: Context,
        id: String,
        title: String,
        isChecked: Boolean,
        isClickable: Boolean
    ): RadioButton {
        // Margins are raw pixels (8 each side), not dp.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        layoutParams.setMargins(8, 8, 8, 8)
        layoutParams.gravity = Gravity.CENTER

        val radioButton = RadioButton(context).apply {
            // The tag holds the option's code; applyFilter reads it back from the checked button
            // to set layoutType or blockId.
            tag = id // 設置 tag
            // A generated view id lets RadioGroup.check and checkedRadioButtonId find this button.
            this.id = View.generateViewId() // 動態生成的 ID
            this.isChecked = isChecked
            this.isClickable = isClickable

            // Set padding based on title
            if (!AppUtils.containsLetters(title) && Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
                // Titles without letters, such as digits only, get sp-based vertical padding (2
                // top, 4 bottom) on API levels above TIRAMISU. All other cases get 3dp top and
                // bottom.
                setPadding(
                    AppUtils.dpToPx(10f, context),
                    AppUtils.spToPx(2f, context),
                    AppUtils.dpToPx(10f, context),
                    AppUtils.spToPx(4f, context)
                )
            else
                setPadding(
                    AppUtils.dpToPx(10f, context),
                    AppUtils.dpToPx(3f, context),
                    AppUtils.dpToPx(10f, context),
                    AppUtils.dpToPx(3f, context)
                )

            // Set button drawable and background
            setButtonDrawable(R.drawable.null_selector)
            setBackgroundResource(R.drawable.extra_fee_selector)
            // The stateful stroke drawable switches colours on state_checked, so the selected
            // option is drawn differently from the rest.
            background = AppUtils.createStatefulStrokeDrawable(
                context,
                R.color.color_old_lavender,
                R.color.color_white,
                R.color.color_old_lavender_dark,
                R.color.color_LightGray,
                android.R.attr.state_checked
            )

            // Set text
            text = title

            // Set text color
            if (isClickable) {
                // Clickable buttons get white text when checked and light grey otherwise;
                // non-clickable ones stay light grey in every state.
                setTextColor(
                    AppUtils.createColorStateListFromResources(
                        context,
                        R.color.color_white,
                        R.color.color_LightGray,
                        android.R.attr.state_checked
                    )
                )
            } else {
                setTextColor(context.getColor(R.color.color_LightGray))
            }

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            // Center the text
            gravity = Gravity.CENTER

            // Set layout params
            this.layoutParams = layoutParams
        }

        // The returned button is not yet attached; addOption adds it to the FlexboxLayout.
        return radioButton
    }

    /**
     * Runs only after the bus event has filled titleText, unitItems and layoutListing, because it
     * reads them to fill the views.
     */
    private fun bindViews() {
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        layoutTypeGroup = requireView().findViewById(R.id.rg_layout_type_options)
        layoutTypeOptions = requireView().findViewById(R.id.fl_layout_type_options)

        blockGroup = requireView().findViewById(R.id.rg_block_options)
        blockOptions = requireView().findViewById(R.id.fl_block_options)

        roomListContainer = requireView().findViewById(R.id.ll_room_list)
        roomMoreButton = requireView().findViewById(R.id.tv_room_more)
        loadingLayout3 = requireView().findViewById(R.id.rl_loading)
        dataNotFoundText = requireView().findViewById(R.id.tv_data_not_found)
        noMoreDataText = requireView().findViewById(R.id.tv_data_no_more)
        inflater =
            requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The throttled listener keeps rapid taps on the back area from running the pop action
        // several times.
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                this@RoomTypeFullListViewController.createPopAction().invoke()
            }
        })

        // Puts the data name string into the "no more data" template.
        noMoreDataText?.text = java.lang.String.format(
            resources.getString(R.string.list_no_more_data),
            resources.getString(R.string.list_dataName)
        )

        toolBarTitle?.text = titleText

        // Only blocks with a non-empty block code become category items; running this twice would
        // add duplicates, which the loaded flag prevents.
        unitItems?.forEach { block ->
            if (block.block.isNotEmpty()) {
                roomTypeItems.add(CategoryItem2(
                    block.block,
                    block.detail_block_name
                ))
            }
        }
        // The first render uses the listing delivered with the bus event; later renders come from
        // didSelectedPaymentMethonNDiscount.
        layoutListing?.let { renderListing(it) }
    }

    /**
     * Client-side filter mirroring logic in applyFilter()
     * Filters items by selected block (blockId) and layout type (roomTypeCode)
     */
    private fun filterByBlockAndLayout(items: List<Item2>): List<Item2> {
        // Local copies let the smart-cast null checks work on the mutable fields.
        val block = blockId
        val layout = layoutType

        // Example: blockId "B1" and layoutType "" keep only the items in block B1. Both set
        // requires both to match. Both empty returns the list unchanged.
        return when {
            !block.isNullOrEmpty() && !layout.isNullOrEmpty() -> {
                items.filter { it.blockId == block && it.roomTypeCode == layout }
            }

            !block.isNullOrEmpty() && layout?.isEmpty() == true -> {
                items.filter { it.blockId == block }
            }

            block?.isEmpty() == true && !layout.isNullOrEmpty() -> {
                items.filter { it.roomTypeCode == layout }
            }

            else -> items
        }
    }


    /**
     * Rebuilds both option rows and the room list from one listing. It is called from bindViews
     * and again whenever a new listing arrives from the detail screen.
     */
    private fun renderListing(item: LayoutListing) {
        // A null items list is treated as empty and leads to the not-found branch.
        val items = item.items.orEmpty()
        if (items.isNotEmpty()) {
            if (this.isAdded) {
                val context = requireContext()
                // Listeners are removed before the options are rebuilt, because addOption calls
                // check() on the preselected button and would otherwise start applyFilter halfway
                // through the rebuild.
                layoutTypeGroup?.setOnCheckedChangeListener(null)
                layoutTypeOptions?.removeAllViews()
                blockGroup?.setOnCheckedChangeListener(null)
                blockOptions?.removeAllViews()

                dataNotFoundText?.visibility = View.GONE
                // Example: 12 items with maxItemShown 8 show the more button; 8 items hide it.
                roomMoreButton?.visibility =
                    AppUtils.booleanToVisibleOrGone(items.size > item.maxItemShown)

                val item1 = item.layoutTypeOptions.orEmpty()
                if (item1.size > 0) {
                    val item1Option = Option(
                        "",
                        "",
                        null,
                        context.resources.getString(R.string.common_all_all)
                    )
                    // The "All" option comes first and is checked when the current layout filter
                    // is an empty string.
                    addOption(layoutTypeGroup, layoutTypeOptions, item1Option, layoutType?.isEmpty() == true)
                    // A real option is checked when its roomTypeCode equals the current
                    // layoutType, so the earlier filter survives a re-render.
                    item1.forEach { option ->
                        addOption(layoutTypeGroup, layoutTypeOptions, option, option.roomTypeCode == layoutType)
                    }
                    layoutTypeOptions?.visibility = View.VISIBLE
                } else {
                    layoutTypeOptions?.visibility = View.GONE
                }

                val item2 = item.blockOptions.orEmpty()
                if (item2.size > 0) {
                    val item2Option = Option(
                        "",
                        "",
                        null,
                        context.resources.getString(R.string.common_all_all)
                    )
                    // Same as the layout row: "All" is checked for an empty blockId, and otherwise
                    // the option whose blockId matches is checked.
                    addOption(blockGroup, blockOptions, item2Option, blockId?.isEmpty() == true)
                    item2.forEach { option ->
                        addOption(blockGroup, blockOptions, option, option.blockId == blockId)
                    }
                    blockOptions?.visibility = View.VISIBLE
                } else {
                    blockOptions?.visibility = View.GONE
                }

                // Listeners for layout type and block options
                layoutTypeGroup?.setOnCheckedChangeListener { _, _ ->
                    applyFilter(items, item.maxItemShown, item.newPropId)
                }

                blockGroup?.setOnCheckedChangeListener { _, _ ->
                    applyFilter(items, item.maxItemShown, item.newPropId)
                }

                // Reapplies a filter that is already active, such as one from the bus event or an
                // earlier selection, so a re-render keeps showing the filtered rows.
                if (!blockId.isNullOrEmpty() || !layoutType.isNullOrEmpty()) {
                    // The more button is recomputed from the filtered count rather than the full
                    // count worked out above.
                    val filtered = filterByBlockAndLayout(items)
                    roomMoreButton?.visibility =
                        AppUtils.booleanToVisibleOrGone(filtered.size > item.maxItemShown)
                    roomListContainer?.let {
                        renderRoomList(
                            it,
                            filtered,
                            item.maxItemShown,
                            f = item.newPropId
                        )
                    }
                } else {
                    // no filters → render all items
                    roomListContainer?.let {
                        renderRoomList(
                            it,
                            items,
                            item.maxItemShown,
                            f = item.newPropId
                        )
                    }
                }
            }
        } else {
            // With no items, the "not found" text replaces the list, and the option rows and the
            // room list are left as they were.
            dataNotFoundText?.visibility = View.VISIBLE
            roomMoreButton?.visibility = View.GONE
        }
    }

    /**
     * Adds one filter button to the FlexboxLayout. Its click is forwarded to the RadioGroup so
     * that the group's checked id and listener see the selection.
     */
    private fun addOption(rg: RadioGroup?, fl: FlexboxLayout?, option: Option, isChecked: Boolean) {
        rg?.let {
            // The tag falls back from roomTypeCode to blockId to an empty string, so one helper
            // serves both rows.
            val rb = createRadioButton(
                context = it.context,
                id = option.roomTypeCode ?: option.blockId ?: "",
                title = "${option.desc}${option.count?.let { count -> "-$count" } ?: ""}",
                isChecked = isChecked,
                isClickable = true
            )
            // Checking through the group, not only the button, keeps checkedRadioButtonId in line
            // with the preselected option.
            if (isChecked) {
                it.check(rb.id)
            }
            rb.setOnClickListener { _ -> it.check(rb.id) }
            fl?.addView(rb)
        }
    }

    /**
     * Redraws the container with one inflated row per item. showRoomTypeMoreBtnRow only acts as a
     * gate, and g is forwarded in the detail request.
     */
    private fun renderRoomList(
        ll_room_list: LinearLayout,
        list: List<Item2>?,
        showRoomTypeMoreBtnRow: Int,
        g: Int = 0,
        f: String?
    ) {
        // Quits when detached, because requireContext() below would throw.
        if (!this.isAdded) return
        val context = requireContext()
        ll_room_list?.removeAllViews()
        // The old rows are cleared first, so a value of zero or less leaves the list empty.
        if (showRoomTypeMoreBtnRow <= 0) return
        // Every item in the list gets a row; the count limit is not applied here.
        list?.forEach { e ->
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.room_info_row, null)
            layout.findViewById<TextView>(R.id.tv_room_total_unit_count_size_range).text =
                "${e.totalNo} | ${e.area}"
            layout.findViewById<TextView>(R.id.tv_room_title).text = e.layoutName
            layout.findViewById<TextView>(R.id.tv_room_title_block).text = e.roomName
            val statusTextView = layout.findViewById<TextView>(R.id.tv_room_status)
            statusTextView.text = e.statusDesc
            // English status labels get 3dp vertical padding; other languages get smaller sp-based
            // padding (1 top, 3 bottom).
            if (isEnglish) {
                statusTextView.setPadding(
                    AppUtils.dpToPx(5f, context),
                    AppUtils.dpToPx(3f, context),
                    AppUtils.dpToPx(5f, context),
                    AppUtils.dpToPx(3f, context)
                )
            } else {
                statusTextView.setPadding(
                    AppUtils.dpToPx(5f, context),
                    AppUtils.spToPx(1f, context),
                    AppUtils.dpToPx(5f, context),
                    AppUtils.spToPx(3f, context)
                )
            }

            val roomPrice = layout.findViewById<TextView>(R.id.tv_room_price)
            val roomTypeWord2 =
                layout.findViewById<TextView>(R.id.tv_room_detail_block_word_2)

            // FOR_SALE and unknown codes show priceRange; PENDING and SOLD show soldRange. Each
            // code also picks its own colour set for the status badge.
            when (e.statusCode) {
                "FOR_SALE" -> {
                    roomPrice.text = e.priceRange
                    // For-sale and sold counts are joined by two spaces.
                    AppUtils.setTextOrHide(roomTypeWord2, "${e.forSaleNo}  ${e.soldNo}")
                    statusTextView.background =
                        AppUtils.createStrokeDrawable(
                            context,
                            R.color.color_honeydew_dark,
                            R.color.color_honeydew,
                            R.color.color_honeydew_border,
                            2
                        )
                }

                "PENDING" -> {
                    roomPrice.text = e.soldRange
                    AppUtils.setTextOrHide(roomTypeWord2, "${e.forSaleNo}  ${e.soldNo}")
                    statusTextView.background =
                        AppUtils.createStrokeDrawable(
                            context,
                            R.color.color_whitesmoke_2_dark,
                            R.color.color_whitesmoke_2,
                            R.color.color_whitesmoke_2_border,
                            2
                        )
                }

                "SOLD" -> {
                    roomPrice.text = e.soldRange
                    AppUtils.setTextOrHide(roomTypeWord2, "${e.forSaleNo}  ${e.soldNo}")
                    statusTextView.background =
                        AppUtils.createStrokeDrawable(
                            context,
                            R.color.color_linen_dark,
                            R.color.color_linen,
                            R.color.color_linen_border,
                            2
                        )
                }

                else -> {
                    roomPrice.text = e.priceRange
                    AppUtils.setTextOrHide(roomTypeWord2, "${e.forSaleNo}  ${e.soldNo}")
                    statusTextView.background =
                        AppUtils.createStrokeDrawable(
                            context,
                            R.color.color_whitesmoke_2_dark,
                            R.color.color_whitesmoke_2,
                            R.color.color_whitesmoke_2_border,
                            2
                        )
                }
            }
            // Photo thumbnail
            val image = layout.findViewById<ImageView>(R.id.img_item_photo)
            if (image != null) {
                // A thumbnail is loaded only when a URL exists, otherwise the layout's default
                // image stays. The placeholder and the error image are the same drawable.
                e.coverPic?.thumbnail?.url?.let {
                    Glide.with(ll_room_list.context)
                        .load(AppUtils.getImageUrlWithCookies(it))
                        .apply(com.bumptech.glide.request.RequestOptions().centerCrop())
                        .placeholder(R.drawable.process_chi_2)
                        .error(R.drawable.process_chi_2)
                        .dontAnimate()
                        .into(image)
                }
            }

            //Click to block detail page
            layout.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    Log.i(logTag, "detailRequestCode: ${e.detailRequestCode}")

                    // Get schemeId and bonusIDs
                    val schemeId = paymentBonusSelected["paymentSchemes"] ?: ""
                    val bonusIDs = paymentBonusSelected
                        .filterKeys { it != "paymentSchemes" }
                        .values
                        .toList()
                    Log.i(
                        logTag,
                        "schemeId:$schemeId bonusIDList:${bonusIDs.joinToString(",")} detailRequestCode: ${e.blockId} newpropertyId:$f"
                    )
                    // The request goes out before the detail fragment is created. f is the
                    // listing's newPropId, and newPropertyId is the value stored from the event's
                    // detailName.
                    GlobalBus.post(
                        RoomTypeDetailRequest(
                            f ?: "",
                            e.detailRequestCode,
                            g,
                            schemeId,
                            ArrayList(bonusIDs),
                            this@RoomTypeFullListViewController.newPropertyId ?: "",
                            priceFilter
                        )
                    )

                    val fragment = RoomTypeDetailViewController()
                    // Registering as delegate lets the detail screen return its payment selection
                    // to didSelectedPaymentMethonNDiscount.
                    fragment.setDelegate(this@RoomTypeFullListViewController)
                    // The detail screen is shown in the shared rl_fragment_container through the
                    // parent manager, which raises the back stack count watched in onViewCreated.
                    AppUtils.showFragment(
                        R.id.rl_fragment_container,
                        fragment,
                        this@RoomTypeFullListViewController.parentFragmentManager,
                        RoomTypeDetailViewController.getTag()
                    )
                }
            })
            // Rows are appended in list order.
            ll_room_list?.addView(layout)
        }
    }

    /**
     * @param items the items to be filtered
     * @param maxItemShown the maximum number of items to be shown
     * @param newPropId the newproperty id
     */
    private fun applyFilter(items: List<Item2>, maxItemShown: Int, newPropId: String) {
        // Reads the checked button of each group as the new filters, then redraws the list.
        try {
            // Both groups must be bound; before bindViews nothing happens.
            if (layoutTypeGroup != null && blockGroup != null) {
                // Get the selected RadioButton for layout type
                layoutType = layoutTypeGroup?.let {
                    // A group with no checked button, or a button without a tag, gives an empty
                    // string, so both filters end up non-null.
                    it.findViewById<RadioButton>(it.checkedRadioButtonId)?.tag?.toString() ?: ""
                }
                blockId =
                    blockGroup?.let { it.findViewById<RadioButton>(it.checkedRadioButtonId)?.tag?.toString() }
                        ?: ""
                Log.d(logTag, "block :$blockId layout_type :$layoutType")
                // The same rules as filterByBlockAndLayout: both set must both match, one set
                // filters on that one, and neither keeps everything.
                val filteredRoomList = items?.filter { item ->
                    if (!blockId.isNullOrEmpty() && !layoutType.isNullOrEmpty())
                        item.blockId == blockId && item.roomTypeCode == layoutType
                    else if (!blockId.isNullOrEmpty() && layoutType?.isEmpty() == true)
                        item.blockId == blockId
                    else if (blockId?.isEmpty() == true && !layoutType.isNullOrEmpty())
                        item.roomTypeCode == layoutType
                    else true
                }
                if (filteredRoomList != null) {
                    roomMoreButton?.visibility =
                        AppUtils.booleanToVisibleOrGone(filteredRoomList.size > maxItemShown)
                }
                // newPropId is passed on so rows built here post the same property id as the first
                // render.
                roomListContainer?.let { renderRoomList(it, filteredRoomList, maxItemShown, f = newPropId) }
            }
        } catch (e: Exception) {
            // Any exception is only printed, so the list keeps what was last rendered.
            e.printStackTrace()
        }
    }

    /**
     * Shows the error message
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Open dialogs are dismissed before the error is shown, and only while attached, because
        // both need the fragment's host.
        if (this.isAdded) {
            AppUtils.dismissFragmentDialogs(this)
            super.showError(
                errorMsg = errorMsg,
                errorCode = errorCode,
                errorData = null
            )
        }
    }

    /**
     * Empty function for implementing interface
     */
    override fun didGetpaymentBonusScheme(paymentBonusScheme: PaymentBonusScheme?) {}

    /**
     * Empty function for implementing interface
     */
    override fun didIncrementCounter() {}

    /**
     * Empty function for implementing interface
     */
    override fun didRegisterNewProp(
        newproperty_id: String?,
        mode: NewPropertiesDetailActionDataModel.FOLLOWMODE?,
        msg: String,
        success: Boolean
    ) {
    }

    /**
     * Stores the selected payment options and re-renders the listing
     */
    override fun didSelectedPaymentMethonNDiscount(
        paymentBonusSelectedMap: Map<String, String>,
        priceLists: PriceLists?,
        detail_min_price_unit: DetailPriceUnit?,
        detail_max_price_unit: DetailPriceUnit?,
        layoutListing: LayoutListing?,
        detail_max_discount_desc: String?
    ) {
        // The map is always replaced. Each other value is kept unless the callback supplies a
        // non-null one.
        this.paymentBonusSelected = paymentBonusSelectedMap
        priceLists?.let { this.priceLists = it }
        detail_max_price_unit?.let { this.maxPriceUnit = it }
        detail_min_price_unit?.let { this.minPriceUnit = it }
        detail_max_discount_desc?.let { this.discountDesc = it }
        // Only a new listing starts a re-render; the current blockId and layoutType still apply
        // through renderListing.
        layoutListing?.let {
            this.layoutListing = it
            renderListing(it)
        }
    }

    /**
     * Empty function for implementing interface
     */
    override fun didUnitInfoByUnitId(html: String) {}

    /**
     * Empty function for implementing interface
     */
    override fun didUnsubscribeAll() {}

    /**
     * Empty function for implementing interface
     */
    override fun didUpdateDealData(dealDataRoomType: DealDataRoomType?) {}

    /**
     * Empty function for implementing interface
     */
    override fun didUpdateDiscount(priceList: List<PriceListValue>?, deal_data: DealData?) {}

    /**
     * Empty function for implementing interface
     */
    override fun didUpdateDiscount(
        priceLists: PriceLists?,
        detail_min_price_unit: DetailPriceUnit?,
        detail_max_price_unit: DetailPriceUnit?,
        layoutListing: LayoutListing?,
        detail_max_discount_desc: String?
    ) {
    }

    /**
     * Empty function for implementing interface
     */
    override fun didUpdateFloorPlan(floorPlanGeneratorApp: FloorPlan2?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so the dispatcher runs it only while
        // the fragment is at least started and removes it on destroy.
        val activity: ComponentActivity? = this.activity
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // System back goes through the same path as the toolbar, so the delegate still
                    // gets the selection.
                    this@RoomTypeFullListViewController.createPopAction().invoke()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(
            R.layout.fragment_room_type_full_list_view_controller,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.removeFragmentById(this, this.id)
    }

    override fun onDestroyView() {
        // Removed before the view goes away, so back stack changes can no longer trigger the pop
        // action on this instance.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        if (this.isAdded) {
            // Page tracking runs only when the "baiduAnalytics" preference is on; pages are ended
            // and started under the same logTag.
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageEnd(
                    this.requireContext(),
                    logTag
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The "_onResume" suffix sets this screen view apart from the one logged in onViewCreated.
        AppUtils.logFragmentScreenView(this, logTag + "_onResume")
        if (this.isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(
                    this.requireContext(),
                    logTag
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)

        //Make sure pop at the button
        ActionRunner().run(createPopAction())
        // Make sure the back button pop view controller back
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (this.isAdded && this.parentFragmentManager.backStackEntryCount == stateCode)
                ActionRunner().run(createPopAction())
        }.also { this.parentFragmentManager.addOnBackStackChangedListener(it) }
        this.stateCode = this.parentFragmentManager.backStackEntryCount

        // Set before the bus subscription, so callbacks that come during binding reach this
        // fragment.
        dataModel.delegate = this

        // Observe the full list data event
        bus.bindLifecycle(this)
            .subscribeTo(RoomTypeFullListData::class.java, false) { request ->
                if (!loaded) {
                    this.layoutListing = request.layoutListing
                    this.unitItems = request.blocks
                    this.paymentBonusSelected = request.paymentBonusSelectedMap
                    this.titleText = request.roomTypeFullListHeader
                    // The event's detailName is stored as newPropertyId and its newpropertyId as
                    // filterKeyword, and they are used under those names below.
                    this.newPropertyId = request.detailName
                    // The event's roomTypeCode and block become the starting filters, which
                    // renderListing applies on the first render.
                    this.layoutType = request.roomTypeCode
                    this.blockId = request.block
                    this.filterKeyword = request.newpropertyId
                    this.priceFilter = request.shareMsgs
                    this.bindViews()
                    loaded = true
                }
            }
    }

    companion object
}
