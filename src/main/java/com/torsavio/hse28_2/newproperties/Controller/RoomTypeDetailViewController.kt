/*
 * Shows the detail page of one room type of a new property and lets the user pick a payment scheme
 * and discount bonuses for it. A RoomTypeDetailRequest from the event bus seeds the selection
 * state and starts a request on NewPropertiesDetailActionDataModel. The model answers through the
 * delegate callbacks: deal data fills the list adapter and then fetches the payment bonus scheme
 * in locked mode, which only recomputes the discount text. Tapping the discount row fetches the
 * same scheme unlocked, which builds a bottom sheet with local selection maps; confirming commits
 * schemeId and bonusIds, rebuilds ps and sends a new request. Back, from the toolbar or the
 * system, reports ps and the price values to cb and pops this fragment.
 */
package com.torsavio.hse28_2.newproperties.Controller

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.baidu.mobstat.StatService
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.newproperties.Adapter.RoomTypeDetailAdapter
import com.torsavio.hse28_2.newproperties.Adapter.RoomTypeDetailAdapterDelegate
import com.torsavio.hse28_2.newproperties.Adapter.SchemeAdapter
import com.torsavio.hse28_2.newproperties.Adapter.SchemeListCallbacks
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModelDelegate

import hk.com.squarefoot.app.R

import image.PaymentBonusScheme

import app.listing.LayoutListing
import app.picture.SliderPictures
import app.recyclerview.attachDirectionLock
import app.floorplan.model.FloorPlan2
import agent.PriceListValue
import agent.DealData
import app.model3.PriceLists
import app.model3.SchemeItem
import app.model3.ShareMsgs2
import app.model3.DetailPriceUnit
import app.listing3.DealDataRoomType
import app.listing3.RoomUnit
import app.listing3.UnitCounter

import java.text.DecimalFormat

import me.kosert.flowbus.EventsReceiver
import me.kosert.flowbus.bindLifecycle
import app.swipe.ActionRunner

import prefs.AppPreferences

/**
 * The fragment is both the list adapter's delegate and the data model's delegate, so adapter
 * events and network results all come back into this class and change its shared fields.
 */
class RoomTypeDetailViewController : ErrorHandlingFragment(), RoomTypeDetailAdapterDelegate, NewPropertiesDetailActionDataModelDelegate {

    /**
     * Only the ordinals are used, as the Int half of each adapter item pair built in
     * buildRoomUnitItems. Reordering the constants changes the numbers handed to the adapter.
     */
    enum class TAG {
        PictureSlider, SliderPictureCats, Desc, Room, Separate;
    }

    companion object {
        private const val tagName = "RoomTypeDetailVC"

        /**
         * logTag has the same value, and onBackStackChanged compares the top fragment's tag with
         * it. The pop action is armed again only if this fragment was added under this tag.
         */
        fun getTag(): String {
            return tagName
        }
    }

    val logTag = tagName
    /**
     * Bound to the view lifecycle in event(), so the request subscription ends with the lifecycle
     * it was bound to.
     */
    private val busScope = EventsReceiver()
    /**
     * Guards the bus handler so only the first request after each onViewCreated seeds the fields
     * and binds the views. onViewCreated sets it back to false.
     */
    var dataLoaded = false
    var toolBarBack: RelativeLayout? = null
    var toolBarTitle: TextView? = null
    var tvToolBarSubTitle: TextView? = null
    var mRecyclerView: RecyclerView? = null
    var tvDiscount: TextView? = null
    var llDiscount: LinearLayout? = null
    var detailShare: LinearLayout? = null
    /**
     * Receives the chosen payment values when the page pops. onDestroyView sets it to null, so it
     * must be set again through setDelegate for a recreated view to report.
     */
    var cb: RoomTypeDetailViewControllerDelegate? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    var roomUnit: RoomUnit? = null
    var mCounter: UnitCounter? = null
    /**
     * Exactly 1 shows the discount row; any other value hides it. It comes from the request first
     * and is later overwritten by deal data.
     */
    var showPaymentSchemeBonusBtn = 0
    /**
     * First is the committed scheme id and second the committed bonus ids. It goes into the
     * description item and into the request parameters.
     */
    var selectedPaymentScheme: Pair<String, List<String>>? = null
    /**
     * The committed scheme. It is taken from the request, defaulted to the first listed scheme
     * when a scheme response arrives with it still null, and replaced on confirm.
     */
    var schemeId: String? = null
    /**
     * Kept on the fragment, not on the dialog, so the expanded or collapsed state carries over to
     * the next time the sheet opens.
     */
    var isShowSchemeDetail0 = false
    var isShowDetail = false
    /**
     * The committed bonus ids, from the request or from confirmSelection. They preselect
     * checkboxes and radio buttons and decide which discounts updatePaymentDiscount adds.
     */
    var bonusIds: MutableList<String> = mutableListOf()
    var paymentBonusScheme: PaymentBonusScheme? = null
    /**
     * Holds the request's detailRequestCode. When it is non-null the page loads through
     * requestRoomTypeDetail, and didUpdateDiscount asks for the detail again with it.
     */
    var currentSchemeId: String? = null
    var currentPropertyId: String? = null
    /**
     * Parameter pairs for requestRoomtypeByBlock. event() appends to it and confirmSelection
     * replaces it. onDestroyView empties it, so a recreated view does not add to old pairs.
     */
    var params: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * Rebuilt by updatePaymentDiscount from the committed selection, with one key per scheme,
     * bonus or group value. A copy is handed to cb when the page pops.
     */
    var ps: MutableMap<String, String> = mutableMapOf()
    /**
     * When null the request parameters send "0" as block_no.
     */
    var block_id: String? = null
    var lastPosition: Int? = null
    var title: String? = null
    /**
     * When true, a payment bonus scheme response only refreshes the discount text. When false it
     * opens the selection sheet. getBottomSheetAction sets it just before each fetch.
     */
    var isLockBottomSheetDialog = false
    /**
     * This field and the four below are filled only with non-null values from didUpdateDiscount.
     * They are passed to cb on pop and reset by renew.
     */
    var priceList: PriceLists? = null
    var priceValueMin: DetailPriceUnit? = null
    var priceValueMax: DetailPriceUnit? = null
    var layout_listing: LayoutListing? = null
    var maxDiscount: String? = null
    var rankWord: String? = null
    var dealData: DealDataRoomType? = null
    var msgs: ShareMsgs2? = null
    var sliderPictures: SliderPictures? = null
    /**
     * Holds the current pop action. It is created in onViewCreated, armed again when this fragment
     * is back on top, and released in onDestroy.
     */
    private var actionHandler: ActionRunner? = null
    /**
     * Kept so the same listener instance can be removed from both fragment managers in
     * onDestroyView.
     */
    var mBackStackListener: FragmentManager.OnBackStackChangedListener? = null
    var topFragmentTag: String? = null
    var fragments: List<Fragment>? = null

    /**
     * The closure checks isAdded when it runs, not when it is created, so a stale copy does
     * nothing after detach. The same kind of closure serves the toolbar back, system back,
     * cancelAction and actionHandler.
     */
    private fun createPopAction(): (() -> Unit) {
        return {
            if (isAdded) {
                // ps.toMap() passes a copy, so the later clear in renew does not empty what cb
                // received.
                cb?.didSelectedPaymentMethonNDiscount(ps.toMap(), priceList, priceValueMin, priceValueMax, layout_listing, maxDiscount)
                parentFragmentManager.popBackStack()
            }
        }
    }
    /**
     * bonusGroupSelected holds both plain bonus ids (id to id) and exclusion group choices (group
     * id to record id), so only the value is collected. Empty values are skipped.
     */
    private fun logAndCollectBonusGroupIds(mutabeList: MutableList<String>, key: String, value: String) {
        Log.i(logTag, "group id " + key + ", group value:" + value)
        if (value.isNotEmpty()) {
            mutabeList.add(value)
        }
    }

    /**
     * Same as the logging variant, without the log line; confirmSelection uses it to build the
     * committed id list.
     */
    private fun collectBonusGroupIds(mutabeList: MutableList<String>, key: String, value: String) {
        if (value.isNotEmpty()) {
            mutabeList.add(value)
        }
    }

    /**
     * Scheme bonus maps store id to id, so the value is the bonus id. For example {"b7":"b7"} adds
     * "b7".
     */
    private fun logAndCollectSchemeBonusIds(mutabeList: MutableList<String>, key: String, value: String) {
        Log.i(logTag, "group id " + key + ", group value:" + value)
        if (value.isNotEmpty()) {
            mutabeList.add(value)
        }
    }

    /**
     * Used by confirmSelection together with collectBonusGroupIds, so both maps end up in one flat
     * id list.
     */
    private fun collectSchemeBonusIds(mutabeList: MutableList<String>, key: String, value: String) {
        if (value.isNotEmpty()) {
            mutabeList.add(value)
        }
    }

    /**
     * Read once per fragment instance. It decides whether the English or the other percentage
     * TextView is filled in each bonus row.
     */
    private val appLang: String by lazy {
        AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
    }

    /**
     * Needs a context, so it must not be touched before the fragment is attached. It is first used
     * in onViewCreated when its delegate is set.
     */
    private val dataModel : NewPropertiesDetailActionDataModel by lazy {
        NewPropertiesDetailActionDataModel(requireContext())
    }


    /**
     *
     * View
     *
     */
    private fun bindViews() {
        // Runs first so the adapter exists before any model callback calls setItems or
        // setDiscountText on it.
        setupRecyclerView()

        // The base fragment's cancelAction gets the same pop closure as the back buttons.
        cancelAction = createPopAction()

        // The swipe layout is used only as an indicator. Pulling is disabled, and
        // didUpdateDealData turns the spinner off.
        mSwipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_room_type_detail)
        mSwipeRefreshLayout?.let {
            it.isEnabled = false
            it.isRefreshing = false
        }
        toolBarBack = requireView().findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById<TextView>(R.id.tv_tool_bar_title)
        tvToolBarSubTitle = requireView().findViewById<TextView>(R.id.tv_tool_bar_sub_title)
        tvDiscount = requireView().findViewById(R.id.tv_room_detail_payment_discount)
        detailShare = requireView().findViewById<LinearLayout>(R.id.ll_detail_share)
        // event() sets showPaymentSchemeBonusBtn from the request before calling bindViews, so
        // this first visibility follows the request. updateRoomUnitViews sets it again from deal
        // data.
        val llDiscount = requireView().findViewById<LinearLayout>(R.id.ll_room_detail_payment_discount)
        llDiscount.visibility = AppUtils.booleanToVisibleOrGone(showPaymentSchemeBonusBtn == 1)
        this.llDiscount = llDiscount

        // Builds a fresh pop closure on each click instead of reusing one.
        val toolbarBackClickHandler = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        }

        toolBarBack?.setOnClickListener(toolbarBackClickHandler)

        // title comes from the request's detailName, which event() assigns before bindViews.
        toolBarTitle?.text = title
        if (isAdded) {
            // The share row gets a listener only when the request carried share messages.
            // Otherwise tapping it does nothing.
            msgs?.let {
                detailShare?.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        activity?.let { activity ->
                            AppUtils.shareText(activity, it.shareMsgTitleRaw, it.shareMsgDescRaw)
                        }
                    }
                })
            }
        }
    }

    private fun setupRecyclerView() {

        mRecyclerView = view?.findViewById(R.id.rv_room_type_detail)
        // attachDirectionLock is an extension applied before the layout manager and adapter are
        // set.
        mRecyclerView?.let { it.attachDirectionLock() }

        mRecyclerView?.layoutManager = CustomLinearLayoutManager(requireContext())
        mRecyclerView?.let {
            it.setHasFixedSize(true)
            // The adapter gets this fragment both through its constructor and as delegate.
            // Callbacks such as showBottomSheetDialog and didSelectedPaymentNDiscount arrive
            // through it.
            it.adapter = RoomTypeDetailAdapter(this@RoomTypeDetailViewController)
            (it.adapter as RoomTypeDetailAdapter).delegate = this@RoomTypeDetailViewController
            // No item animator, so the repeated setItems calls after each data update replace rows
            // without animation.
            it.itemAnimator = null
        }
    }

    /**
     * Picks the scroll style from the visible range: at or before the first visible row it
     * smooth-scrolls, inside the visible range it snaps the row to the start with zero offset, and
     * past the last visible row it smooth-scrolls again. For example, with rows 2 to 5 visible,
     * target 4 snaps and target 9 smooth-scrolls.
     */
    private fun scrollToPosition(layoutManager: LinearLayoutManager, mRecyclerView: RecyclerView, position: Int) {
        val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition: Int = layoutManager.findLastVisibleItemPosition()
        if (position <= firstVisibleItemPosition) {
            mRecyclerView.smoothScrollToPosition(position)
        } else if (position <= lastVisibleItemPosition) {
            (mRecyclerView.getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        } else {
            mRecyclerView.smoothScrollToPosition(position)
        }
    }

    // BackStack implementations
    fun onBackStackChanged() {
        // The listener can still fire during teardown, and parentFragmentManager throws once the
        // fragment is detached.
        if (!isAdded) return
        fragments = parentFragmentManager.fragments.toMutableList()
        // The last fragment in the parent manager's list is taken as the top one. For example,
        // after a fragment pushed above this one is popped, the top tag matches again.
        val fragment = fragments?.lastOrNull()
        topFragmentTag = fragment?.tag
        if (topFragmentTag == logTag) {
            // Arms the pop action again so the runner acts on this page once it is back on top.
            actionHandler?.setAction(createPopAction())
        }
    }

    /**
     * Shows or hides every collected description view at once and switches the label between show
     * less and show more. A null list only changes the label.
     */
    private fun updateShowDetailToggle(tvShowMoreLess: TextView, llCurrentDesc: List<TextView>?,  isShowDetail: Boolean) {
        if (llCurrentDesc != null) {
            for (d in llCurrentDesc) {
                d.visibility = AppUtils.booleanToVisibleOrGone(isShowDetail)
            }
        }
        if (isShowDetail) {
            tvShowMoreLess.text = resources.getString(R.string.room_type_detail_show_less)
        } else {
            tvShowMoreLess.text = resources.getString(R.string.room_type_detail_show_more)
        }
    }
    /**
     * The whole scheme description block is shown or hidden as one layout, with the same label
     * switch as the bonus toggle.
     */
    private fun updateSchemeDescToggle(tvShowMoreLess: TextView, llSchemeDesc: LinearLayout, v: Boolean) {
        llSchemeDesc.visibility = AppUtils.booleanToVisibleOrGone(v)
        if (v) {
            tvShowMoreLess.text = resources.getString(R.string.room_type_detail_show_less)
        } else {
            tvShowMoreLess.text = resources.getString(R.string.room_type_detail_show_more)
        }
    }

    /**
     * A positive total is a reduction, so it gets a leading minus: 5.5 gives "-5.5%" and 12.3456
     * gives "-12.35%". A zero total gives "0%". A negative total has its minus replaced by a plus:
     * -3 gives "+3%". The pattern keeps at most two decimals, and any exception gives an empty
     * string.
     */
    fun formatDiscount(discount: Double): String {
        return try {
            val df = DecimalFormat("#.##")
            if (discount > 0.0) {
                "-" + df.format(discount) + "%"
            } else {
                df.format(discount).replace("-", "+") + "%"
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Builds "price\n(rankWord)". The bold span starts at the opening parenthesis and the red span
     * one character later, and both stop before the closing parenthesis. For price "ABC" and
     * rankWord "X1" the text has 8 characters: bold covers 4 to 7 ("(X1") and red covers 5 to 7
     * ("X1").
     */
    fun buildDiscountText(price: String, discount: Double): SpannableString {

        val text = price + "\n(" + rankWord + ")"
        val ss = SpannableString(text)
        // If a span cannot be set, the exception is swallowed and the text comes back without
        // styling.
        try {
            ss.setSpan(
                ForegroundColorSpan(requireContext().getColor(R.color.color_ChartRed)),
                price.length + 2, text.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                StyleSpan(Typeface.BOLD),
                price.length + 1, text.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
        }
        return ss
    }

    /**
     * Sums the discounts of everything currently ticked in the open sheet, without touching
     * committed state. The selected scheme adds its own discount plus the discounts of its detail
     * bonuses that are ticked. Plain bonuses and exclusion group bonuses add theirs when their id
     * or recordId is in the collected list.
     */
    fun calculateDiscountText(
        schemeId: String,
        bonusGroupSelected: Map<String, String>,
        schemeBonusSelected: Map<String, String>,
        paymentBonusScheme: PaymentBonusScheme?
    ): String {
        // One flat list of selected ids from both maps. Membership is tested against it for scheme
        // bonuses, plain bonuses and group record ids alike.
        val mutabeList: MutableList<String> = mutableListOf()
        var total = 0.0
        bonusGroupSelected.forEach { (key, value) -> logAndCollectBonusGroupIds(mutabeList,key,value) }
        schemeBonusSelected.forEach { (key, value) -> logAndCollectSchemeBonusIds(mutabeList,key,value) }
        // Only the scheme whose id equals schemeId counts. Without a match, only plain bonuses and
        // group bonuses add to the total.
        paymentBonusScheme?.schemeLists?.items?.let { items ->
            val scheme = items.find { it.id == schemeId }
            scheme?.let { foundScheme ->
                total += foundScheme.discount?.let { AppUtils.parseDoubleOrNull(it) } ?: 0.0

                foundScheme.detailBonus?.forEach { bonus ->
                    if (bonus.id in mutabeList) {
                        total += bonus.discount?.let { AppUtils.parseDoubleOrNull(it) } ?: 0.0
                    }
                }
            }
        }

        // Plain bonuses are added whether or not a scheme matched.
        paymentBonusScheme?.bonusLists?.items?.forEach { bonus ->
            if (bonus.id in mutabeList) {
                total += bonus.discount?.let { AppUtils.parseDoubleOrNull(it) } ?: 0.0
            }
        }

        // Group bonuses match on recordId, because that is the value stored for each group in
        // bonusGroupSelected.
        paymentBonusScheme?.bonusExclusions?.forEach { exclusionList ->
            exclusionList.bonus?.forEach { exclusionBonus ->
                if (exclusionBonus.recordId in mutabeList) {
                    total += exclusionBonus.discount?.let { AppUtils.parseDoubleOrNull(it) } ?: 0.0
                }
            }
        }
        return try {
            formatDiscount(total)
        } catch (e: NumberFormatException) {
            "--"
        }
    }

    /**
     *
     * ViewModel
     *
     */
    override fun didUpdateDealData(dealData0: DealDataRoomType?) {

        // A null deal object leaves the earlier deal data, counter, flag and rank word unchanged.
        if (dealData0 != null) {
            dealData = dealData0
            mCounter = dealData0.sortByRoomType.counter
            showPaymentSchemeBonusBtn = dealData0.showPaymentSchemeBonusBtn
            rankWord = dealData0.detailDiscountWord
        }
        // Take the first room unit found
        val roomTypes = dealData0?.sortByRoomType?.roomTypes ?: emptyList()
        // Flattens room types to names to units in list order and keeps the first unit. For
        // example, types [A(names [n1(units [])]), B(names [n2(units [u1, u2])])] give u1. Null
        // lists count as empty.
        val firstUnit = roomTypes.flatMap { it.names ?: emptyList() }.flatMap { it.units ?: emptyList() }.firstOrNull()
        Log.i(logTag, "---roomUnit---" + firstUnit?.toString())
        // set Data
        firstUnit?.let {
            roomUnit = firstUnit
            // The views are rebuilt only when a unit was found. Otherwise only the refresh spinner
            // and the loading layout are cleared below.
            updateRoomUnitViews()

        }
        // UpdateData
        mSwipeRefreshLayout?.let { it.isRefreshing = false }
        // hide loading
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }

    }


    override fun didScrollToPositionItem(position: Int) {}
    /**
     * Always stores the response. In locked mode it only recomputes the committed discount. In
     * unlocked mode it builds and shows a new bottom sheet whose selections stay in local maps
     * until confirm. The loading layout is hidden on both paths.
     */
    override fun didGetpaymentBonusScheme(bonusScheme: PaymentBonusScheme?) {
        paymentBonusScheme = bonusScheme
        // Stays true until the first scheme click has built its bonus rows, so committed bonusIds
        // restore checkboxes only on that first build.
        var isFirstInitBottomSheet = true
        if (isAdded) {
            val context = requireContext()
            if (!isLockBottomSheetDialog) {
                // Holds the scheme picked in this sheet. It is null until onItemClick runs, and
                // confirm changes schemeId only when it is non-null.
                var selectedSchemeId: String? = null
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Maps each scheme id to its description view, so a scheme click can highlight the
                // matching block and clear the rest.
                val allStored = mutableMapOf<String, View>()
                // Collects the description and limitation TextViews that the bonus detail toggle
                // shows and hides together.
                val stickyBonus = mutableListOf<TextView>()
                // Keyed by bonus id for plain bonuses and by group id for exclusion groups.
                // Choosing another radio in a group overwrites the group's entry, which keeps one
                // choice per group.
                val bonusGroupSelected = mutableMapOf<String, String>()
                val schemeBonusSelected = mutableMapOf<String, String>()
                Log.i(logTag, "paymentBonusScheme:" + bonusScheme?.newpropertyId)

                //  Prevent first time no schemeId selected
                if (schemeId == null && (bonusScheme?.schemeLists?.items?.size ?: 0) > 0) {
                    schemeId = bonusScheme?.schemeLists?.items?.get(0)?.id
                }
                val screenSize = AppUtils.getScreenSize(context)
                // The sheet takes half the screen height, or two thirds when both a scheme list
                // and a bonus list exist. For a 1800 px tall screen that gives 900 or 1200.
                var divide = 2
                if ((bonusScheme?.bonusLists?.items?.size ?: 0) != 0 && (bonusScheme?.schemeLists?.items?.size ?: 0) != 0) {
                    divide = 3
                }

                // Inflated with no parent, so the layout params are set here explicitly.
                val contentView = inflater.inflate(R.layout.fragment_bottom_sheet_payment_method_discount, null)
                val layoutHeight : Int  = screenSize.second - (screenSize.second/ divide)
                val layoutWidth : Int = ViewGroup.LayoutParams.MATCH_PARENT
                contentView.layoutParams = LinearLayout.LayoutParams(layoutWidth,layoutHeight)
                contentView.background = AppCompatResources.getDrawable(context, R.drawable.shape_sheet_dialog_bg)

                val scrollView = contentView.findViewById<NestedScrollView>(R.id.nsv_payment_method_discount)
                // get schemeDesc layout
                val llSchemDesc = contentView.findViewById<LinearLayout>(R.id.ll_scheme_desc)
                // get scheme bonus layout
                val llHorSchem = contentView.findViewById<LinearLayout>(R.id.ll_scheme_bonus_items)
                // get Bonus layout
                val llBounsCheckBoxes = contentView.findViewById<LinearLayout>(R.id.ll_bonus_items)
                // get Bonus Group layout
                val llBounsGroups = contentView.findViewById<LinearLayout>(R.id.ll_bonus_group_items)
                val rlBonusGroups = contentView.findViewById<RelativeLayout>(R.id.rl_discount)
                val tvDiscount = contentView.findViewById<TextView>(R.id.tv_total_discount)
                val tvShowDetailScheme = contentView.findViewById<TextView>(R.id.tv_show_scheme_detail)
                val tvShowDetailBonus = contentView.findViewById<TextView>(R.id.tv_show_bonus_detail)
                val tvConfirm = contentView.findViewById<TextView>(R.id.tv_confirm)
                val tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)

                // Setting Confirm and cancel button
                tvConfirm.background = AppUtils.createButtonDrawable(context, R.color.color_Lighthse28green, R.color.color_hse28green, null, 0, 0.0f)
                tvCancel.background = AppUtils.createButtonDrawable(context, R.color.color_light_light_grey, R.color.color_superLightGray, null, 0, 0.0f)
                // 1. Scheme Desc
                updateSchemeDescToggle(tvShowDetailScheme, llSchemDesc, isShowSchemeDetail0)
                tvShowDetailScheme.setOnClickListener { v: View? ->
                    toggleSchemeDesc(tvShowDetailScheme, llSchemDesc, v)
                }
                // 2.Bonus Desc setup
                // set Horizontal linearLayout manager
                val rvHorizontal = contentView.findViewById<RecyclerView>(R.id.rv_horizontal_scheme)

                // The scheme chips scroll horizontally, with the same direction lock extension as
                // the main list.
                rvHorizontal.attachDirectionLock()
                rvHorizontal.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rvHorizontal.setHasFixedSize(true)
                val schemeListAdapter = SchemeAdapter(context)
                // The committed scheme is marked as selected before the items are set.
                schemeListAdapter.setSelectedId(schemeId)
                rvHorizontal.adapter = schemeListAdapter
                // set adapter and bind data
                bonusScheme?.schemeLists?.items?.let { items ->
                    val adapter = rvHorizontal.adapter as SchemeAdapter
                    // A scheme click rebuilds that scheme's bonus rows, scrolls the chip into
                    // view, scrolls the sheet to the top, highlights the scheme's description and
                    // recomputes the total.
                    adapter.setCallbacks(object : SchemeListCallbacks<SchemeItem> {
                        override fun onItemClick(view: View, position: Int, item: SchemeItem) {
                            Log.i(logTag, "position:$position")
                            selectedSchemeId = item.id

                            // reset selected scheme bonus
                            schemeBonusSelected.clear()

                            item.detailBonus?.let { bonusList ->

                                if (bonusList.size > 0) {

                                    // Old rows are removed before the new scheme's rows are added.
                                    llHorSchem.removeAllViews()
                                    llHorSchem.visibility = View.VISIBLE
                                    // Add schemeBonusCheckBox
                                    for (bonusDetail in bonusList) {
                                        // Every row inflates the same layout, so each checkbox
                                        // gets a generated id to keep ids unique inside the
                                        // container.
                                        val cbViewId = View.generateViewId()
                                        val cbView = LayoutInflater.from(context).inflate(R.layout.bonus_item, null, false) as LinearLayout
                                        cbView.setBackgroundColor(Color.TRANSPARENT)
                                        // find ids
                                        val bonusCheckBox = cbView.findViewById<CheckBox>(R.id.cb_paymentBonus)
                                        val bonusName = cbView.findViewById<TextView>(R.id.tv_bonus_name)
                                        val bonusDesc = cbView.findViewById<TextView>(R.id.tv_bonus_desc)
                                        val tv_percentage_word_only = cbView.findViewById<TextView>(R.id.tv_percentage_word_only)
                                        val tv_percentage_word_only_en = cbView.findViewById<TextView>(R.id.tv_percentage_word_only_en)
                                        val deatilLimitation = cbView.findViewById<TextView>(R.id.tv_bonus_limit)
                                        cbView.findViewById<View>(R.id.dividerLine).visibility = View.GONE
                                        // bind data
                                        bonusCheckBox.setId(cbViewId)
                                        bonusName.text = bonusDetail.detailTitle

                                        // The percentage word goes into one of two TextViews
                                        // depending on the app language read in appLang. The other
                                        // one keeps its layout visibility.
                                        if (appLang == APP_LANG.English.app_lang) {
                                            tv_percentage_word_only_en.text = bonusDetail.detailPercentageWordOnly
                                            tv_percentage_word_only_en.visibility = AppUtils.emptyToGoneVisibility(bonusDetail.detailPercentageWordOnly)
                                        } else {
                                            tv_percentage_word_only.text = bonusDetail.detailPercentageWordOnly
                                            tv_percentage_word_only.visibility = AppUtils.emptyToGoneVisibility(bonusDetail.detailPercentageWordOnly)
                                        }
                                        // New rows follow the current show-detail state, so a
                                        // sheet opened after expanding shows their descriptions at
                                        // once.
                                        bonusDesc.visibility = AppUtils.booleanToVisibleOrGone(isShowDetail)
                                        deatilLimitation.visibility = AppUtils.emptyToGoneVisibility(bonusDetail.detailLimitation)
                                        bonusDesc.text = bonusDetail.detailDesc
                                        deatilLimitation.text = "*" + bonusDetail.detailLimitation
                                        stickyBonus.add(bonusDesc)
                                        // set stickyBonus
                                        if (bonusDetail.detailLimitation.isNotEmpty()) {
                                            stickyBonus.add(deatilLimitation)
                                        }

                                        // init checked with bonusIds
                                        if (schemeId == selectedSchemeId && isFirstInitBottomSheet) {
                                            if (bonusIds.contains(bonusDetail.id)) {
                                                schemeBonusSelected.put(bonusDetail.id, bonusDetail.id)
                                                bonusCheckBox.setChecked(true)
                                            }
                                        } else if (bonusDetail.defaultSelected) {
                                            schemeBonusSelected.put(bonusDetail.id, bonusDetail.id)
                                            bonusCheckBox.setChecked(true)
                                        }

                                        // Set listener
                                        cbView.setOnClickListener {
                                            bonusCheckBox.isChecked = !bonusCheckBox.isChecked
                                            if (bonusCheckBox.isChecked) {
                                                schemeBonusSelected[bonusDetail.id] = bonusDetail.id
                                            } else {
                                                schemeBonusSelected.remove(bonusDetail.id)
                                            }
                                            tvDiscount.text = calculateDiscountText(selectedSchemeId ?: "", bonusGroupSelected, schemeBonusSelected, bonusScheme)
                                        }

                                        // add cb item
                                        llHorSchem.addView(cbView)

                                    }
                                    // Set only when the scheme has bonus rows, so a first click on
                                    // a scheme without bonuses keeps restoration available for a
                                    // later scheme.
                                    isFirstInitBottomSheet = false

                                } else {
                                    // A scheme with no detail bonuses hides the scheme bonus area.
                                    llHorSchem.visibility = View.GONE
                                }

                            }

                            // Scroll to Position
                            val width = AppUtils.getScreenSize(view.context).first / 4
                            (rvHorizontal?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, width)

                            // The sheet scrolls back to the top after a scheme change so the new
                            // bonus rows come into view.
                            scrollView.smoothScrollTo(0, 0)
                            // Highlight background
                            for (entry in allStored.entries) {
                                if (entry.key == item.id) {
                                    entry.value.setBackgroundColor(context.getColor(R.color.color_superLightLightGreen_blue))
                                } else {
                                    entry.value.setBackgroundColor(context.getColor(R.color.color_white))
                                }

                            }

                            // 3. Set Totals when scheme changed
                            tvDiscount.setText(calculateDiscountText(
                                schemeId = selectedSchemeId ?: "",
                                bonusGroupSelected = bonusGroupSelected,
                                schemeBonusSelected = schemeBonusSelected,
                                paymentBonusScheme = bonusScheme
                            ))
                        }

                    })
                    // Items are set after the callbacks, so a click can never reach an adapter
                    // without a handler.
                    adapter.setItems(items)


                    // If the committed id is not in the list, indexOf(null) gives -1. Index 0 is
                    // already at the start. Both cases skip the scroll below.
                    val schemeIdFounds = items.find { it.id == schemeId }
                    // find position
                    val findPosition = items.indexOf(schemeIdFounds)
                    Log.i(logTag, "find position:$findPosition")

                    // scroll to specific position
                    if (findPosition > 0) {
                        val layoutManager = LinearLayoutManager(context)
                        scrollToPosition(layoutManager,rvHorizontal, findPosition)
                    }
                    // generate the scheme descriptions
                    for (puDetail in items) {
                        val inflate = inflater.inflate(R.layout.scheme_item_desc, null)
                        val tvTitle = inflate.findViewById<TextView>(R.id.tv_scheme_item_title)
                        val tvLimit = inflate.findViewById<TextView>(R.id.tv_scheme_item_limitation)
                        val llDetailTerms = inflate.findViewById<LinearLayout>(R.id.ll_detail_terms)
                        tvTitle.setText(puDetail.detailTitle)
                        tvLimit.setText("*" + puDetail.detailLimitation)
                        tvLimit.visibility = AppUtils.emptyToGoneVisibility(puDetail.detailLimitation)
                        puDetail.detailTerms?.let {

                            for (terms in it) {
                                val spannable = SpannableString(terms.detailTitle)
                                // Each term is drawn as a bullet line with a 10 px gap in black
                                // over the whole title.
                                spannable.setSpan(BulletSpan(10, Color.BLACK), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                // Make TextView and Setup
                                val tv = TextView(context)
                                // Padding values are raw pixels, not dp.
                                tv.setPadding(15, 8, 15, 8)
                                tv.setText(spannable)
                                tv.setTextColor(context.getColor(R.color.color_black))
                                // add to list
                                llDetailTerms.addView(tv)

                            }
                        }
                        // Store  Views
                        allStored[puDetail.id] = inflate
                        // Add to list to display
                        llSchemDesc.addView(inflate)
                    }

                }


                // Add Bonus custom CheckBoxes
                val bonusItemSize = bonusScheme?.bonusLists?.items?.size ?: 0
                // The bonus area is shown only when plain bonuses exist. Their ticks restore from
                // bonusIds each time the sheet opens.
                if (bonusItemSize > 0) {
                    rlBonusGroups.visibility = View.VISIBLE
                    bonusScheme?.bonusLists?.items?.let {


                        for (puDetail in it) {
                            val cbViewId = View.generateViewId()
                            val ll = LayoutInflater.from(context).inflate(R.layout.bonus_item, null, false) as LinearLayout
                            ll.setBackgroundColor(Color.TRANSPARENT)
                            // init view
                            val cb = ll.findViewById<CheckBox>(R.id.cb_paymentBonus)
                            val bonusName = ll.findViewById<TextView>(R.id.tv_bonus_name)
                            val bonusDesc = ll.findViewById<TextView>(R.id.tv_bonus_desc)
                            val tv_percentage_word_only = ll.findViewById<TextView>(R.id.tv_percentage_word_only)
                            val tv_percentage_word_only_en = ll.findViewById<TextView>(R.id.tv_percentage_word_only_en)
                            val deatilLimitation = ll.findViewById<TextView>(R.id.tv_bonus_limit)
                            ll.findViewById<View>(R.id.dividerLine).visibility = View.GONE

                            cb.id = cbViewId
                            bonusName.text = puDetail.detailTitle

                            if (appLang == APP_LANG.English.app_lang) {
                                tv_percentage_word_only_en.text = puDetail.detailPercentageWordOnly
                                tv_percentage_word_only_en.visibility = AppUtils.emptyToGoneVisibility(puDetail.detailPercentageWordOnly)
                            } else {
                                tv_percentage_word_only.text = puDetail.detailPercentageWordOnly
                                tv_percentage_word_only.visibility = AppUtils.emptyToGoneVisibility(puDetail.detailPercentageWordOnly)
                            }
                            bonusDesc.visibility = AppUtils.emptyToGoneVisibility(puDetail.detailTitle)
                            deatilLimitation.visibility = AppUtils.emptyToGoneVisibility(puDetail.detailLimitation)
                            bonusDesc.setText(puDetail.detailDesc)
                            deatilLimitation.setText("*" + puDetail.detailLimitation)

                            stickyBonus.add(bonusDesc)
                            if (puDetail.detailLimitation.isNotEmpty()) {
                                stickyBonus.add(deatilLimitation)
                            }
                            // init data
                            if (bonusIds.contains(puDetail.id)) {
                                bonusGroupSelected[puDetail.id] = puDetail.id
                                cb.setChecked(true)
                            }
                            // setOnclick
                            ll.setOnClickListener {
                                cb.isChecked = !cb.isChecked
                                if (cb.isChecked) {
                                    bonusGroupSelected[puDetail.id] = puDetail.id
                                } else {
                                    bonusGroupSelected.remove(puDetail.id)
                                }
                                tvDiscount.text = calculateDiscountText(selectedSchemeId ?: "", bonusGroupSelected, schemeBonusSelected, bonusScheme)
                            }

                            llBounsCheckBoxes.addView(ll)
                        }
                    }

                } else {
                    rlBonusGroups.visibility = View.GONE
                }

                // add bonus group Items, one choice per group
                val bonusExclusions = bonusScheme?.bonusExclusions
                // Each exclusion group becomes one RadioGroup, so at most one bonus per group can
                // be chosen.
                if ((bonusExclusions?.size ?: 0) > 0 && bonusExclusions != null) {

                    for (puDetail in bonusExclusions) {
                        // Holds the view id of the radio checked in this group. Generated ids are
                        // non-zero, so 0 means nothing is checked.
                        var checkedGroupViewId = 0
                        val ll = LayoutInflater.from(context).inflate(R.layout.new_properties_detail_payment_bonus_group, null, false)
                        val rgGroup = ll.findViewById<RadioGroup>(R.id.rg_payment_bonus_group)
                        val tvTitle = ll.findViewById<TextView>(R.id.tv_group_title)
                        tvTitle.text = puDetail.detailName
                        // The group layout is emptied before its radio rows are added.
                        rgGroup.removeAllViews()
                        if ((puDetail.bonus?.size ?: 0) > 0) {
                            puDetail.bonus?.let { groupBonuses ->
                                for (bonusGroup in groupBonuses) {
                                    val rbViewId = View.generateViewId()
                                    // Inflated against rgGroup for its layout params but not
                                    // attached until addView below.
                                    val l = LayoutInflater.from(context).inflate(R.layout.bonus_group_item, rgGroup, false)
                                    val rb = l.findViewWithTag<RadioButton>("rg_button")
                                    val tvName = l.findViewById<TextView>(R.id.tv_group_name)
                                    val tvDesc = l.findViewById<TextView>(R.id.tv_group_desc)
                                    val tvLimit = l.findViewById<TextView>(R.id.tv_group_limit)
                                    val tv_percentage_word_only = l.findViewById<TextView>(R.id.tv_percentage_word_only)
                                    val tv_percentage_word_only_en = l.findViewById<TextView>(R.id.tv_percentage_word_only_en)
                                    rb.id = rbViewId
                                    tvName.text = bonusGroup.getDetailTitle()
                                    tvDesc.text = bonusGroup.detailDesc
                                    AppUtils.setTextOrHide(tvLimit, bonusGroup.getDetailLimitation())

                                    if (appLang == APP_LANG.English.app_lang) {
                                        tv_percentage_word_only_en.text = bonusGroup.detailPercentageWordOnly
                                        tv_percentage_word_only_en.visibility = AppUtils.emptyToGoneVisibility(bonusGroup.detailPercentageWordOnly)
                                    } else {
                                        tv_percentage_word_only.text = bonusGroup.detailPercentageWordOnly
                                        tv_percentage_word_only.visibility = AppUtils.emptyToGoneVisibility(bonusGroup.detailPercentageWordOnly)
                                    }

                                    // add bonusDesc to List
                                    if (bonusGroup.detailDesc.isNotEmpty()) {
                                        stickyBonus.add(tvDesc)
                                    }

                                    // set init after load data
                                    if (bonusIds.contains(bonusGroup.recordId)) {
                                        bonusGroupSelected[puDetail.id] = bonusGroup.recordId
                                        rb.isChecked = true
                                        rgGroup.check(rb.id)
                                        checkedGroupViewId = rbViewId
                                    }
                                    // clicking the selected choice again clears the group
                                    l.setOnClickListener {
                                        if (checkedGroupViewId == rbViewId) {
                                            rgGroup.clearCheck()
                                            bonusGroupSelected.remove(puDetail.id)
                                            checkedGroupViewId = 0
                                        } else {
                                            rb.isChecked = true
                                            rgGroup.check(rbViewId)
                                            bonusGroupSelected[puDetail.id] = bonusGroup.recordId
                                            checkedGroupViewId = rbViewId
                                        }
                                        tvDiscount.text = calculateDiscountText(selectedSchemeId ?: "", bonusGroupSelected, schemeBonusSelected, bonusScheme)
                                    }
                                    rgGroup.addView(l)
                                }
                            }
                            llBounsGroups.addView(ll)
                        }

                    }
                }
                // setting toggle
                updateShowDetailToggle(tvShowDetailBonus, stickyBonus, isShowDetail)
                tvShowDetailBonus.setOnClickListener { v: View? ->
                    toggleBonusDetail(tvShowDetailBonus, stickyBonus, scrollView, v)
                }

                // dropdown bottom sheet
                val dialog0 = BottomSheetDialog(context, R.style.BottomSheetDialog)
                // Dragging is turned off so the sheet is not pulled shut by a swipe.
                dialog0.behavior.isDraggable = false
                dialog0.setContentView(contentView)
                dialog0.show()


                // Cancel only closes the dialog. The local maps are dropped and the committed
                // schemeId and bonusIds stay unchanged.
                tvCancel.setOnClickListener { v: View? ->
                    dismissDialog(dialog0, v)
                }
                tvConfirm.setOnClickListener { v: View? ->
                    confirmSelection(selectedSchemeId, bonusGroupSelected, schemeBonusSelected, dialog0, v)
                }
            } else {
                // Locked mode, reached from the fetch started by updateRoomUnitViews: the discount
                // text is refreshed from the committed selection and no sheet is shown.
                updatePaymentDiscount()
            }
        }
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }

    }

    /**
     * Rebuilds ps from the committed schemeId and bonusIds, using the same matching rules as
     * calculateDiscountText, then updates the discount label and the adapter's discount text.
     */
    fun updatePaymentDiscount() {
        ps.clear()
        // The scheme key is always present and holds an empty string when no scheme is committed.
        ps.put("paymentSchemes", schemeId ?: "")
        var totalDiscount = 0.0
        paymentBonusScheme?.schemeLists?.items?.let { schemes ->
            schemes.find { it.id == schemeId }?.let { scheme ->
                totalDiscount += scheme.discount?.let { AppUtils.parseDoubleOrNull(it) } ?: 0.0
                // Each key joins a fixed prefix and the id: a scheme bonus b3 gives
                // "paymentSchemesBonusb3", a plain bonus b5 gives "paymentBonusb5", and a group
                // choice r9 gives "paymentBonusGroupValuer9".
                scheme.detailBonus?.forEach { bonus ->
                    if (bonus.id in bonusIds) {
                        ps.put("paymentSchemesBonus" + bonus.id, bonus.id)
                        totalDiscount += bonus.discount?.let { AppUtils.parseDoubleOrNull(it) } ?: 0.0
                    }
                }
            }
        }
        paymentBonusScheme?.bonusLists?.items?.forEach { bonus ->
            if (bonus.id in bonusIds) {
                ps.put("paymentBonus" + bonus.id, bonus.id)
                totalDiscount += bonus.discount?.let { AppUtils.parseDoubleOrNull(it) } ?: 0.0
            }
        }
        paymentBonusScheme?.bonusExclusions?.forEach { exclusionGroup ->
            exclusionGroup.bonus?.forEach { exclusionBonus ->
                if (exclusionBonus.recordId in bonusIds) {
                    ps.put("paymentBonusGroupValue" + exclusionBonus.recordId, exclusionBonus.recordId)
                    totalDiscount += exclusionBonus.discount?.let { AppUtils.parseDoubleOrNull(it) } ?: 0.0
                }
            }
        }

        try {
            val discountedPrice = requireContext().getString(R.string.room_type_detail_discounted_price)
            // The label joins a string resource with the rank word in parentheses.
            tvDiscount?.text = requireContext().getString(R.string.room_type_detail_scheme_bonus) + "(" + rankWord + ")"
            (mRecyclerView?.adapter as? RoomTypeDetailAdapter)?.setDiscountText(buildDiscountText(discountedPrice, totalDiscount))
        } catch (e: NumberFormatException) {
            Toast.makeText(requireContext(), "輸入錯誤", Toast.LENGTH_SHORT).show()
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Open dialogs of this fragment are dismissed before the error is shown. Errors that
        // arrive after detach are ignored.
        if (isAdded) {
            AppUtils.dismissFragmentDialogs(this)
            showError(errorMsg, errorCode)
        }
    }

    override fun didRefreshPositionItem(tag: Int) {}
    override fun didUnsubscribeAll() {}
    override fun didUnitInfoByUnitId(html: String) {}
    /**
     * Runs when the adapter reports a selection. The selection is stored and used to request the
     * room type by block, but the params field is not updated here.
     */
    override fun didSelectedPaymentNDiscount(selected: Pair<String, List<String>>) {
        selectedPaymentScheme = selected
        Log.i(logTag, selected.toString())

        val newParams = mutableListOf<Pair<String, String>>()
        newParams.add(Pair("scheme_id", selectedPaymentScheme?.first ?: ""))
        // The parameters go in a fixed order: scheme_id, block_no, bonus_ids as a comma-joined
        // list, then newproperty_id.
        newParams.add(Pair("block_no", block_id ?: "0"))
        newParams.add(Pair("bonus_ids", selectedPaymentScheme?.second?.joinToString(",") ?: ""))
        newParams.add(Pair("newproperty_id", roomUnit?.unitRoomType?.newpropertyId ?: ""))

        dataModel.requestRoomtypeByBlock(newParams)
    }

    override fun didRegisterNewProp(
        newproperty_id: String?,
        mode: NewPropertiesDetailActionDataModel.FOLLOWMODE?,
        msg: String,
        success: Boolean
    ) {
    }

    override fun didIncrementCounter() {}
    override fun didUpdateDiscount(priceList: List<PriceListValue>?, deal_data: DealData?) {}
    override fun didUpdateFloorPlan(floorPlanGeneratorApp: FloorPlan2?) {}

    /**
     * Each value is replaced only when the new one is non-null, so a partial response keeps the
     * earlier ones. The room type detail is then requested again when the page was opened with a
     * detail code.
     */
    override fun didUpdateDiscount(
        priceLists: PriceLists?,
        detail_min_price_unit: DetailPriceUnit?,
        detail_max_price_unit: DetailPriceUnit?,
        layoutListing: LayoutListing?,
        detail_max_discount_desc: String?
    ) {
        Log.i(logTag, "---roomType---" + dealData?.toString())
        if (priceLists != null) {
            priceList = priceLists
        }
        if (detail_max_price_unit != null) {
            priceValueMax = detail_max_price_unit
        }
        if (detail_min_price_unit != null) {
            priceValueMin = detail_min_price_unit
        }
        if (layoutListing != null) {
            layout_listing = layoutListing
        }
        if (detail_max_discount_desc != null) {
            maxDiscount = detail_max_discount_desc
        }
        currentSchemeId?.let { dataModel.requestRoomTypeDetail(it) }
    }

    /**
     * Must be called again after the view is recreated, since onDestroyView clears cb.
     */
    fun setDelegate(cb: RoomTypeDetailViewControllerDelegate?) {
        this.cb = cb
    }

    /**
     *
     * Function
     *
     */
    fun updateRoomUnitViews() {
        // This can be reached from a model callback after detach, when requireView would throw.
        if (!isAdded) return
        // get discount
        val llDiscount: LinearLayout = requireView().findViewById(R.id.ll_room_detail_payment_discount)
        llDiscount.visibility = AppUtils.booleanToVisibleOrGone(showPaymentSchemeBonusBtn == 1)
        this.llDiscount = llDiscount
        // for Current subtitle
        var tvtitle = roomUnit?.unitRoomType?.title
        // The subtitle is the room type title followed by the block and unit name in parentheses.
        // Without a title there is no subtitle, even when a unit name exists.
        tvtitle = if (tvtitle != null) tvtitle + (roomUnit?.unitInfo?.blockAndUnitName?.let { AppUtils.wrapInParentheses(it) } ?: "") else null
        if (tvtitle != null && tvtitle.isNotEmpty()) {
            tvToolBarSubTitle?.let {
                it.text = tvtitle
                it.visibility = View.VISIBLE
            }

        }

        // add to Adapter
        (mRecyclerView?.adapter as? RoomTypeDetailAdapter)?.setItems(buildRoomUnitItems(roomUnit))

        // Runs a locked fetch of the payment bonus scheme, so its response recomputes the discount
        // text instead of opening the sheet.
        getBottomSheetAction(true).invoke()

        // add title to RoomDetailTypeAdapter
        (mRecyclerView?.adapter as? RoomTypeDetailAdapter)?.setDetailNames(title ?: "", tvtitle ?: "")

        // Tapping the discount text opens the selection sheet through an unlocked fetch.
        tvDiscount?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                showBottomSheetDialog()
            }
        })
    }


    /**
     * The lock flag is set when the closure runs, not when it is built. A missing newpropertyId
     * skips the request but leaves the loading layout shown.
     */
    fun getBottomSheetAction(lockBoolean: Boolean): (() -> Unit) {
        return {
            isLockBottomSheetDialog = lockBoolean
            loadingLayout?.let { AppUtils.setVisibleOrGone(it, true) }
            roomUnit?.unitRoomType?.newpropertyId?.let { dataModel.requestPaymentBonusScheme(it) }
        }
    }

    /**
     * retryAction is set to an unlocked fetch, so retrying after an error reopens the sheet
     * instead of quietly refreshing.
     */
    override fun showBottomSheetDialog() {
        retryAction = getBottomSheetAction(false)
        getBottomSheetAction(false).invoke()
    }

    /**
     * Produces the adapter rows in a fixed order: slider pictures when any exist, then a
     * separator, then the description when the unit is non-null.
     */
    fun buildRoomUnitItems(data: RoomUnit?): MutableList<Pair<Int, Any>> {
        val items = mutableListOf<Pair<Int, Any>>()
        // New slider pictures replace the stored ones only when present. Otherwise the earlier set
        // is shown again.
        data?.unitRoomType?.sliderPictures?.let { sliderPictures = it }
        sliderPictures?.let { sliderData ->
            // number all pictures across groups and categories
            var globalPicIndex = 0
            // Gives every picture a running position across all groups and categories. For
            // example, one group with categories of 3 and 2 pictures, then a group of 4, gives 0
            // to 4 and then 5 to 8. Null entries are skipped and not counted.
            sliderData.sliderPictureCatGroups?.forEach { catGroup ->
                catGroup?.sliderPictureCats?.forEach { cat ->
                    cat?.pics?.forEach { pic ->
                        if (pic != null) {
                            pic.position = globalPicIndex
                            globalPicIndex++
                        }
                    }
                }
            }

            items.add(TAG.SliderPictureCats.ordinal to sliderData)
        }

        // Add Separate
        items.add(TAG.Separate.ordinal to "")

        // Add description item
        if (data != null) {
            // The description row carries the committed selection, the unit, the button flag, the
            // counter, and btnName only when the deal data has one.
            val descPairs = mutableMapOf<String, Any>()
            descPairs["schemeId"] = selectedPaymentScheme?.first as Any
            descPairs["bonusIds"] = selectedPaymentScheme?.second as Any
            descPairs["roomUnit"] = data
            descPairs["showPaymentSchemeBonusBtn"] = showPaymentSchemeBonusBtn
            descPairs["counter"] = mCounter as Any
            dealData?.btnName?.let { descPairs["btnName"] = it }
            items.add(TAG.Desc.ordinal to descPairs)
        }

        return items
    }


    /**
     * Flips the stored flag first, so the next sheet also opens in the new state. Both views must
     * be non-null.
     */
    fun toggleSchemeDesc(schemeDescToggle: TextView?, llSchemeDesc: LinearLayout?, view1: View?) {
        isShowSchemeDetail0 = !isShowSchemeDetail0
        updateSchemeDescToggle(schemeDescToggle!!, llSchemeDesc!!, isShowSchemeDetail0)
    }

    /**
     * Flips the shared flag and shows or hides every collected description view.
     */
    fun toggleBonusDetail(bonusDetailToggle: TextView, stickyBonus: MutableList<TextView>, view: NestedScrollView, v1: View?) {
        isShowDetail = !isShowDetail
        updateShowDetailToggle(bonusDetailToggle, stickyBonus, isShowDetail)
        // scroll to the bottom after expanding
        if (isShowDetail) {
            // The scroll is posted so it runs after the newly shown views are laid out. Run at
            // once, it would stop short of the new bottom.
            Handler(Looper.getMainLooper()).post { scrollDown(view) }
        }
    }

    private fun scrollDown(view: NestedScrollView) {
        view.fullScroll(View.FOCUS_DOWN)
    }

    /**
     * Only dismisses; nothing is committed.
     */
    fun dismissDialog(dialog: BottomSheetDialog, view: View?) {
        dialog.dismiss()
    }


    /**
     * Commits the sheet's choices, then requests the room type by block and rebuilds the discount
     * text from the newly committed values.
     */
    private fun confirmSelection(
        selectedSchemeId: String?,
        bonusGroupSelected: Map<String, String>,
        schemeBonusSelected: Map<String, String>,
        dialog: BottomSheetDialog,
        view: View?
    ) {
        // Without a scheme click in this sheet, the committed scheme stays as it was.
        selectedSchemeId?.let {
            schemeId = it
        }
        val currentBonusIds = mutableListOf<String>()
        bonusGroupSelected.forEach { (key, value) -> collectBonusGroupIds(currentBonusIds,key,value) }
        schemeBonusSelected.forEach { (key, value) -> collectSchemeBonusIds(currentBonusIds,key,value) }
        Log.i(logTag, "bonusIds : $currentBonusIds")

        // A new list object replaces the field rather than refilling the old one. For example,
        // group {g1:"r4"} plus scheme bonus {b2:"b2"} commit ["r4","b2"].
        this.bonusIds = currentBonusIds
        selectedPaymentScheme = Pair(schemeId ?: "", currentBonusIds)

        // Call discount API
        val newParams = mutableListOf(
            Pair("scheme_id", selectedPaymentScheme?.first ?: ""),
            Pair("block_no", block_id ?: "0"),
            Pair("bonus_ids", selectedPaymentScheme?.second?.joinToString(",") ?: ""),
            Pair("newproperty_id", roomUnit?.unitRoomType?.newpropertyId ?: "")
        )
        // The field is replaced, so later reads see only these four pairs.
        params = newParams
        dataModel.requestRoomtypeByBlock(newParams)

        // Runs after bonusIds and schemeId are assigned, since it reads only committed state.
        updatePaymentDiscount()
        // The loading layout is shown for the pending request before the dialog closes.
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, true) }
        dialog.dismiss()
    }

    /**
     *
     * Overriding Android Life Cycles
     *
     */
    private fun renew() {
        priceValueMin = null
        priceValueMax = null
        layout_listing = null
        maxDiscount = null
        priceList = null
        ps.clear()

    }

    //  onDestroy
    override fun onDestroy() {
        // State is reset and the fragment released before super.onDestroy. The action runner is
        // released afterwards.
        renew()
        AppUtils.releaseFragment(this, id)
        super.onDestroy()
        actionHandler?.release()
        actionHandler = null

        mBackStackListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as the lifecycle owner, so system back pops this page
        // while the fragment is started and stops when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createPopAction().invoke()
                }
            }
        )
    }
    //  onCreateView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_room_type_detail_view_controller, container, false)
    }
    //  onViewCreated
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)

        if (isAdded) {
            actionHandler = ActionRunner()
            actionHandler?.setAction(createPopAction())

            // A snapshot of the parent manager's fragments; onBackStackChanged replaces it.
            this.fragments = parentFragmentManager.fragments.toMutableList()

            val listener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }
            this.mBackStackListener = listener
            // - backStack listener
            if (isAdded) {
                parentFragmentManager.addOnBackStackChangedListener(listener)
                // The same listener goes on both managers, so changes in either one check which
                // fragment is on top.
                childFragmentManager.addOnBackStackChangedListener(listener)
            }
        }

        dataModel.delegate = this

        // A recreated view was cleared in onDestroyView, so the retained request binds it again.
        dataLoaded = false
        event()
    }

    fun event(){
        // Each matching request is handled only while dataLoaded is false, so repeated events do
        // not reset the page. All fields are assigned before bindViews, which reads title, msgs
        // and the discount flag.
        busScope.bindLifecycle(this).subscribeTo(RoomTypeDetailRequest::class.java, false) { request ->
            // Initialization data
            if (!dataLoaded) {
                showPaymentSchemeBonusBtn = request.showPaymentSchemeBonusBtn
                schemeId = request.schemeId
                bonusIds = request.bonusIds
                title = request.detailName
                msgs = request.shareMsgs
                currentSchemeId = request.detailRequestCode
                currentPropertyId = request.newpropertyId
                // With a detail code, the room type detail is requested and the by-block params
                // are only prepared. Without one, the by-block request is sent at once with the
                // same params.
                if (currentSchemeId != null) {
                    currentSchemeId?.let {
                        loadingLayout?.let { layout -> AppUtils.setVisibleOrGone(layout, true) }
                        dataModel.requestRoomTypeDetail(it)
                    }
                    params.add(Pair("scheme_id", schemeId ?: ""))
                    params.add(Pair("block_no", block_id ?: "0"))
                    params.add(Pair("bonus_ids", bonusIds.joinToString(",")))
                    params.add(Pair("newproperty_id", currentPropertyId ?: ""))
                    // render_not_simple is sent as "0" only with these first params; later
                    // by-block requests leave it out.
                    params.add(Pair("render_not_simple", "0"))
                    selectedPaymentScheme = Pair(schemeId ?: "", bonusIds)
                } else {
                    params.add(Pair("scheme_id", schemeId ?: ""))
                    params.add(Pair("block_no", block_id ?: "0"))
                    params.add(Pair("bonus_ids", bonusIds.joinToString(",")))
                    params.add(Pair("newproperty_id", currentPropertyId ?: ""))
                    params.add(Pair("render_not_simple", "0"))
                    selectedPaymentScheme = Pair(schemeId ?: "", bonusIds)
                    loadingLayout?.let { AppUtils.setVisibleOrGone(it, true) }
                    dataModel.requestRoomtypeByBlock(params)
                }
                bindViews()
                dataLoaded = true
            }
        }



    }
    //  onResume
    override fun onResume() {
        super.onResume()
        // A separate screen-view entry is logged on each resume, with a suffix, apart from the one
        // logged in onViewCreated.
        AppUtils.logFragmentScreenView(this, "${logTag}_onResume")
        // Page start and end analytics run only when the stored baiduAnalytics flag is true.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }
    //  onPause
    override fun onPause() {
        super.onPause()

        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }
    //  onDestroyView
    override fun onDestroyView() {
        super.onDestroyView()
        // The listener was added to both managers in onViewCreated, so it is removed from both
        // here.
        mBackStackListener?.let { listener ->
            parentFragmentManager.removeOnBackStackChangedListener(listener)
            childFragmentManager.removeOnBackStackChangedListener(listener)
        }
        // Detaching the adapter lets the list release its adapter before the view goes away.
        mRecyclerView?.adapter = null
        // Clear all UI references
        toolBarBack = null
        toolBarTitle = null
        tvToolBarSubTitle = null
        tvDiscount = null
        llDiscount = null
        detailShare = null
        // Clearing cb means pops of a recreated view report nothing until setDelegate is called
        // again.
        cb = null
        mSwipeRefreshLayout = null

        // Clear data references
        roomUnit = null
        mCounter = null
        selectedPaymentScheme = null
        schemeId = null
        // Emptied in place, while confirmSelection replaces the list with a new one.
        bonusIds.clear()
        paymentBonusScheme = null
        currentSchemeId = null
        currentPropertyId = null
        params.clear()
        block_id = null
        lastPosition = null
        title = null
        // The lock is reset so the first fetch after a recreated view follows whatever mode its
        // caller sets.
        isLockBottomSheetDialog = false
        dealData = null
        msgs = null
        sliderPictures = null
    }


}
