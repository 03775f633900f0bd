/*
 * Runs the new-properties (or new-offices) listing screen. It embeds a horizontal menu fragment
 * and a list fragment, keeps the menu criteria and a search keyword, and turns them into the query
 * the list applies. A three-way mode (plain, favourites, follow) decides which extra criteria
 * refreshUi adds and what the toolbar reset icon does. Menu selections come in through delegate
 * callbacks, are stored by setMenuCriteria and applied by refreshUi, and the favourite and follow
 * toggles take the same path. Following first needs notification permission and a registered push
 * id, and didSubmitMember carries on with a follow that is waiting.
 */
package com.torsavio.hse28_2.newproperties.Controller

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.baidu.mobstat.StatService
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.addFragment
import com.torsavio.hse28_2.basic.model.appSettingsIntent
import com.torsavio.hse28_2.basic.model.hasNotificationPermission
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.hideKeyboardFor
import com.torsavio.hse28_2.basic.model.hideLoading
import com.torsavio.hse28_2.basic.model.isGooglePlayServicesAvailable
import com.torsavio.hse28_2.basic.model.isNotificationEnabled
import com.torsavio.hse28_2.basic.model.listenForResult
import com.torsavio.hse28_2.basic.model.logEvent
import com.torsavio.hse28_2.basic.model.logScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.showDialog
import com.torsavio.hse28_2.basic.model.visibilityOf
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Adapter.NewPropertiesListAdapter
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModelDelegate
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController

import hk.com.squarefoot.app.R

import io.blushine.android.ui.showcase.MaterialShowcaseView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.menu2.BaseItemAdapter
import agent.DealData
import agent.PriceListValue
import app.listing.LayoutListing
import app.model3.DetailPriceUnit
import app.model3.PriceLists
import app.listing3.DealDataRoomType
import app.floorplan.model.FloorPlan2
import image.PaymentBonusScheme
import app.login.LoginStatus
import app.member.MemberInfo
import reporting.ErrorReporter
import app.swipe.ActionRunner
import prefs.AppPreferences

/**
 * Fragment that acts as delegate for the menu, the list, the favourites store, the detail-action
 * model and the member model, so most of its overrides are callbacks; the ones with empty bodies
 * ignore that event.
 */
class NewPropertiesViewController : ErrorHandlingFragment(),
    NewPropertiesMenuViewControllerDelegate, FavouriteDelegate,
    NewPropertiesHorizMenuViewControllerDelegate,
    NewPropertiesListTableViewControllerDelegate,
    NewPropertiesDetailActionDataModelDelegate, Member_DataModelDelegate {

    /**
     * Used as the log tag, as the base of the logged screen names and as the analytics page name,
     * so renaming it renames those screens.
     */
    private val logTag: String = "NewPropertiesVC"

    private val gson by lazy {
        Gson()
    }
    /**
     * Created on first use in onViewCreated; requireContext makes access before the fragment is
     * attached throw. The menu fragment is added into it by its generated id.
     */
    private val menuFrame by lazy {
        FrameLayout(requireContext())
    }
    /**
     * Same scheme as menuFrame, but it hosts the list fragment and is visible outside the class.
     */
    val listFrame by lazy {
        FrameLayout(requireContext())
    }
    /**
     * Child fragments are created anew in onViewCreated and set to null in onDestroy; every use
     * goes through ?., so calls after destroy do nothing.
     */
    private var menuFragment: NewPropertiesHorizMenuViewController? = null
    private var listFragment: NewPropertiesListViewController? = null
    private val memberDataModel by lazy {
        Member_DataModel(requireContext())
    }
    /**
     * Sends the unsubscribe-all request; its answer comes back through didUnsubscribeAll or
     * didFailWithError.
     */
    private var detailActionDataModel: NewPropertiesDetailActionDataModel? = null

    /**
     * Favourites store for the current office or residential mode; this fragment is its delegate,
     * so didFavRemovedAll triggers a refresh.
     */
    private var favourite: Favourite? = null
    private var resetIcon: ImageView? = null
    private var exchangeIcon: ImageView? = null
    private var followIcon: ImageView? = null
    private var toolbarBack: RelativeLayout? = null
    private var searchEdit: EditText? = null
    private var clearSearchButton: FrameLayout? = null
    /**
     * Filled in onCreate from saved state or arguments. It picks the office or residential
     * favourites, the logged screen names and whether the follow button is offered.
     */
    private var isOffice: Boolean = false
    /**
     * Default shows the listing filtered by the menu and keyword, Favourite limits it to saved
     * ids, Follow limits it to the subscription of pushId.
     */
    enum class FAV_VISITED_STATUS {
        Default,
        Favourite,
        Follow
    }
    /**
     * Changed only by toggleFavourite and toggleFollow. Each switches between its own mode and
     * Default, so from Follow a favourite click goes straight to Favourite.
     */
    private var visitedStatus: FAV_VISITED_STATUS = FAV_VISITED_STATUS.Default
    private var showcaseView: MaterialShowcaseView? = null
    /**
     * Keeps the favourite tooltip to one showing per fragment instance, even if the result
     * listener fires again.
     */
    private var showcaseShown = false
    /**
     * Kept so the same listener can be removed before a pop in createPopAction and in
     * onDestroyView.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Read from preferences with default "0". That value means no push id is stored, so a follow
     * first submits notification settings. Otherwise it is sent as subscribe_id and to
     * unsubscribe-all.
     */
    private var pushId: String? = null
    private var settingsPending = false
    /**
     * Set when a follow is attempted. didSubmitMember uses it to finish the follow after
     * registration; denial, errors and that use clear it.
     */
    private var permissionRequested = false
    private var menuPopUpFrame: FrameLayout? = null
    private var blockAreaToolbarFrame: FrameLayout? = null
    private var blockAreaListFrame: FrameLayout? = null

    private var popupWindowShown = false

    companion object {
        @JvmStatic
        fun newInstance(isOffice: Boolean): NewPropertiesViewController {
            return NewPropertiesViewController().apply {
                this.arguments = Bundle().apply {
                    putBoolean("isOffice", isOffice)
                }
            }
        }
    }

    /**
     * Handed to the menu fragment through setCriteriaKeys; cleared in onDestroy.
     */
    private val criteriaKeys = mutableListOf("district_id", "developer_id", "price_min", "price_max", "permit_year")
    /**
     * Menu criteria only; setMenuCriteria replaces the whole list. The keyword and the mode extras
     * are kept out, so the JSON sent to map search holds just these pairs.
     */
    private var criteria: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * Null when there is no keyword; setKeywordsCriteria never stores a pair whose value is empty.
     */
    private var keywordsCriteria: Pair<String, String>? = null

    /**
     * Builds the back action used by the toolbar back button, the system back callback and the
     * pop-action registrations. A visible tooltip is only hidden and nothing is popped. Otherwise
     * the back-stack listener is removed before popBackStack, so this pop does not trigger it.
     */
    private fun createPopAction() = {
        if (isAdded) {
            hideKeyboard()
            if (showcaseView != null && showcaseView!!.isShown) {
                showcaseView!!.hide()
            } else {
                backStackListener?.let {
                    if (isAdded) {
                        parentFragmentManager.removeOnBackStackChangedListener(it)
                    }
                }
                parentFragmentManager.popBackStack()
            }
        }
    }

    private var connectGoogleSuccess: Boolean = true

    private var withinSubnet = true
    private var notificationsEnabled: Boolean = true

    @SuppressLint("ClickableViewAccessibility")
    override fun isShowPopupWindow(isShow: Boolean) {
        Log.i(logTag,"isShowPopupWindow com ----------------------------- $isShow")
        popupWindowShown = isShow
    }

    private fun setupShowcase() {
        val mc = MaterialShowcaseView.Builder(requireActivity())
            .setTarget(requireView().findViewById<View>(R.id.iv_tool_bar_exchange))
            .setContentText(resources.getString(R.string.showcase_fav))
            .setBackgroundColor(requireContext().getColor(R.color.color_DarkGray))
            .setDismissOnTouch(true)
            .singleUse("firstCickFav")
            .setDelay(0)
            .build()
        mc.setAlpha(0.9f)
        showcaseView = mc
    }

    /**
     * Builds the query from the menu criteria, the keyword and the extras of the current mode. It
     * then either applies it to the list (vcLoaded true) or only stores it in the list's criteria
     * without loading. The favourite and follow icons stay disabled until didListUpdated enables
     * them again, which blocks mode switches while results load. Example: criteria [(district_id,
     * x)], keyword (searchText, "abc"), Favourite mode gives [district_id, searchText, myfav=1,
     * ids=...].
     */
    private fun refreshUi(vcLoaded: Boolean = true) {
        if (isAdded) {
            exchangeIcon?.isEnabled = false
            followIcon?.isEnabled = false
        }

        // Works on a copy so the mode extras never end up in criteria, which the menu and map
        // search use.
        var newCriteria: MutableList<Pair<String, String>> = mutableListOf()
        newCriteria.addAll(criteria)
        keywordsCriteria?.let {
            newCriteria.add(it)
        }

        when (visitedStatus) {
            FAV_VISITED_STATUS.Default -> {
                // In Default mode the reset icon becomes the map marker again and opens map search
                // with the menu criteria as JSON; the keyword is not passed on.
                resetIcon?.let { imageView ->
                    imageView.setImageResource(R.drawable.map_marker_black)
                    imageView.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            // Open the map search
                            if (!AppPreferences.getBoolean("AMapMode", true)) {
                                val criteriaJson = gson.toJson(criteria)
                                val mapSearchFragment = PropertyMapSearchViewController.newInstance("", "", criteriaJson, null)
                                addFragment(R.id.NewPropertiesDetail, mapSearchFragment, parentFragmentManager, mapSearchFragment.getSearchTag())
                            }
                            else {
                                val criteriaJson = gson.toJson(criteria)
                                val mapSearchGovFragment = PropertyMapSearchViewController.newInstance("", "", criteriaJson, null)
                                addFragment(R.id.NewPropertiesDetail, mapSearchGovFragment, parentFragmentManager, mapSearchGovFragment.getSearchTag())
                            }
                        }
                    })
                }
                // back to normal mode
                listFragment?.let { listFragment ->
                    listFragment.setFollowMode(false)
                    // An empty label removes the bracketed mode name shown by the list.
                    listFragment.setDataNameLabel("")
                }
            }
            FAV_VISITED_STATUS.Favourite -> {
                // A fresh store is read so the count matches the favourites saved right now.
                val history = createFavourite()
                // The delete-all icon works only when there is something to delete; with zero
                // favourites it is disabled and shows the outline icon.
                if (history.count() > 0) {
                    resetIcon?.isEnabled = true
                    resetIcon?.setImageResource(R.drawable.icons_filled_delete)
                } else {
                    resetIcon?.isEnabled = false
                    resetIcon?.setImageResource(R.drawable.icon_delete)
                }
                resetIcon?.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        resetCriteria()
                    }
                })
                // myfav and ids tell the list to return only the saved favourites.
                newCriteria.add(Pair("myfav", "1"))
                newCriteria.add(Pair("ids", history.toRevString()))
                listFragment?.let { listFragment ->
                    listFragment.setFollowMode(false)
                    if (listFragment.isOfficeMode()) {
                        val str = "[" + listFragment.getResources().getString(R.string.new_offices_fav_dataName) + "]"
                        listFragment.setDataNameLabel(str)
                    } else {
                        val str = "[" + listFragment.getResources().getString(R.string.new_properties_fav_dataName) + "]"
                        listFragment.setDataNameLabel(str)
                    }
                }
            }
            FAV_VISITED_STATUS.Follow -> {
                // prepare subscribe_id as criteria
                newCriteria.add(Pair("subscribe_id", pushId ?: ""))
                listFragment?.let { listFragment ->
                    listFragment.setFollowMode(true)
                    val str = "[" + listFragment.getResources().getString(R.string.new_properties_follow_follow) + "]"
                    listFragment.setDataNameLabel(str)
                }
            }
        }

        Log.i(logTag, "Criteria: $newCriteria")
        // Results are replaced, so the list goes back to the top.
        listFragment?.getRecyclerView()?.scrollToPosition(0)
        (listFragment?.getRecyclerView()?.adapter as? NewPropertiesListAdapter)?.setHasCriteria(criteria.size > 0)
        if (vcLoaded) {
            (listFragment?.getRecyclerView()?.adapter as? BaseItemAdapter)?.setItems(mutableListOf())
            listFragment?.applyCriteria(newCriteria)
        }
        else {
            listFragment?.criteria = newCriteria
        }
    }
    /**
     * Asks for confirmation before any reset, and the action depends on the mode. Default clears
     * the search text and the menu criteria, Favourite removes all favourites, Follow unsubscribes
     * from all. Cancel does nothing. It is reached from the reset icon and from the menu's
     * reset().
     */
    fun resetCriteria() {
        when (visitedStatus) {
            FAV_VISITED_STATUS.Default -> {
                // back to default results
                if (isAdded) {
                    val context = context
                    val message = resources.getString(R.string.menu_reset_criteria_msg)
                    val positiveButtonTitle = resources.getString(R.string.common_confirm)
                    val positiveButtonCall = resetConfirmAction()
                    val negativeButtonTitle = resources.getString(R.string.common_cancel)
                    showDialog(
                        context,
                        message = message,
                        positiveButtonTitle = positiveButtonTitle,
                        positiveButtonCall = positiveButtonCall,
                        negativeButtonTitle = negativeButtonTitle
                    )
                }
            }
            FAV_VISITED_STATUS.Favourite -> {
                if (isAdded) {
                    val context = context
                    val removeAllMessage =
                        resources.getString(R.string.fav_remove_all_msg, resources.getString(R.string.new_properties), "")
                    val positiveButtonTitle = resources.getString(R.string.common_confirm)
                    val positiveButtonCall = getRemoveAllFavAction()
                    val negativeButtonTitle = resources.getString(R.string.common_cancel)
                    showDialog(
                        context,
                        message = removeAllMessage,
                        positiveButtonTitle = positiveButtonTitle,
                        positiveButtonCall = positiveButtonCall,
                        negativeButtonTitle = negativeButtonTitle,
                    )
                }
            }
            FAV_VISITED_STATUS.Follow -> {
                if (isAdded) {
                    val context = context
                    val removeAllMessage =
                        resources.getString(R.string.fav_remove_all_msg, resources.getString(R.string.new_properties), "")
                    val positiveButtonTitle = resources.getString(R.string.common_confirm)
                    val positiveButtonCall = getUnsubscribeAction()
                    val negativeButtonTitle = resources.getString(R.string.common_cancel)
                    showDialog(
                        context,
                        message = removeAllMessage,
                        positiveButtonTitle = positiveButtonTitle,
                        positiveButtonCall = positiveButtonCall,
                        negativeButtonTitle = negativeButtonTitle,
                    )
                }
            }
        }
    }
    /**
     * Clears the search text and keyword and empties the menu criteria with skipRefreshUI false,
     * so the menu also drops its selections, then reloads.
     */
    private fun resetConfirmAction() = {
        searchEdit?.text?.clear()
        hideKeyboardFor(searchEdit)
        setMenuCriteria(mutableListOf(), false)
        setKeywordsCriteria(null)
        refreshUi()
    }
    /**
     * removeAll reports back through didFavRemovedAll, which does the refresh.
     */
    private fun getRemoveAllFavAction() = {
        removeAllFavourites()
    }
    /**
     * Does nothing when pushId is null; otherwise the outcome arrives in didUnsubscribeAll or
     * didFailWithError.
     */
    fun getUnsubscribeAction(): () -> Unit = {
        pushId?.let {
            detailActionDataModel?.requestUnsubscribeAll(it)
        }
    }
    /**
     * Tints the favourite icon yellow in Favourite mode and the follow icon green in Follow mode,
     * leaves the other one black, and gives the list the data name for the mode.
     */
    fun updateFilterIcons() {
        val fav = visitedStatus == FAV_VISITED_STATUS.Favourite
        val follow = visitedStatus == FAV_VISITED_STATUS.Follow
        // update icons
        exchangeIcon?.setColorFilter(requireContext().getColor(if (fav) R.color.color_fav_yellow else R.color.color_black))
        followIcon?.setColorFilter(requireContext().getColor(if (follow) R.color.color_hse28green else R.color.color_black))
        if (fav) {
            createFavourite().count()
            listFragment?.setDataNameRes(R.string.new_properties_fav_dataName)
        }
        else if (follow) {
            listFragment?.setDataNameRes(R.string.new_properties_follow_dataName)
        }
        else {
            listFragment?.setDataNameRes(R.string.new_properties)
        }
    }
    /**
     * Normalizes the keyword: null, or a pair whose value is exactly "", clears it. Example:
     * ("searchText", "") gives null, so refreshUi sends no empty search. It does not refresh by
     * itself.
     */
    fun setKeywordsCriteria(keywordsCriteria: Pair<String, String>?) {
        if (keywordsCriteria != null) {
            if (keywordsCriteria.second != "") {
                this.keywordsCriteria = keywordsCriteria
            }
            else {
                this.keywordsCriteria = null
            }
        }
        else {
            this.keywordsCriteria = null
        }
    }
    /**
     * Replaces criteria with the given list itself. The flag never triggers refreshUi; when it is
     * false the menu fragment receives the new criteria so its display matches, as reset needs.
     * Menu selections pass true because the menu already holds them.
     */
    fun setMenuCriteria(menuCriteria: MutableList<Pair<String, String>>, skipRefreshUI: Boolean = true) {
        criteria = menuCriteria
        if (!skipRefreshUI) {
            menuFragment?.updateCriteria(menuCriteria)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout provides the stub frames that menuFrame and listFrame are added to in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_new_properties_view_controller, container, false)
    }

    /**
     * Runs in this order: reads notification and push settings, creates the children and models,
     * adds the children into frames with generated ids in one transaction, attaches those frames,
     * then binds the toolbar, search and back handling.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isOffice) {
            logScreenView(this, "${logTag}_office")
        }
        else {
            logScreenView(this, "${logTag}_estate")
        }

        // Cached so the follow click can check it without another query; onResume refreshes it.
        notificationsEnabled = isNotificationEnabled(NotificationManagerCompat.from(requireContext()))
        pushId = AppPreferences.getString("push_id", "0")
        connectGoogleSuccess = AppPreferences.getBoolean("connectGoogleSuccess", true)
        withinSubnet = isGooglePlayServicesAvailable(requireContext())
        memberDataModel.delegate = this
        // Created on every view creation; setDelegate is called again further down along with the
        // frame setup.
        menuFragment = NewPropertiesHorizMenuViewController().apply {
            setOfficeMode(this@NewPropertiesViewController.isOffice)
            setDelegate(this@NewPropertiesViewController)
        }
        listFragment = NewPropertiesListViewController().apply {
            setOfficeMode(this@NewPropertiesViewController.isOffice)
            setDelegate(this@NewPropertiesViewController)
        }
        detailActionDataModel = NewPropertiesDetailActionDataModel(requireContext())
        detailActionDataModel?.delegate = this
        // Prepare the favourite tooltip
        setupShowcase()
        favourite = createFavourite()
        listFrame.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // The frames are not in the layout file, so they get runtime ids; the fragment transaction
        // finds its containers by these ids.
        listFrame.id = View.generateViewId()
        menuFrame.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        menuFrame.id = View.generateViewId()
        // The children go into the parent manager, not a child manager, so they are siblings of
        // this fragment. This is why the back-stack listener compares the parent's fragment tags
        // with theirs.
        val ft = parentFragmentManager.beginTransaction()
        menuFragment?.let {
            // An earlier fragment with the same tag, for example one restored after re-creation,
            // is removed first so the tag is not added twice.
            removeFragmentByTag(this, it.getFragmentTag())
            ft.add(menuFrame.id, it, it.getFragmentTag())
        }
        listFragment?.let {
            removeFragmentByTag(this, it.getFragmentTag())
            ft.add(listFrame.id, it, it.getFragmentTag())
        }
        // commit only schedules the transaction, so the frames attached below are in the hierarchy
        // when it runs.
        if (isAdded) {
            ft.commit()
        }
        val view = requireView()
        val menuFragmentStub = view.findViewById<FrameLayout>(R.id.NewPropertiesMenuFragment)
        menuFragmentStub.addView(menuFrame)

        val listFragmentStub = view.findViewById<FrameLayout>(R.id.NewPropertiesListFragment)
        listFragmentStub.addView(listFrame)
        resetIcon = view.findViewById(R.id.iv_tool_bar_reset)
        exchangeIcon = view.findViewById(R.id.iv_tool_bar_exchange)
        toolbarBack = view.findViewById(R.id.tool_bar_back)
        searchEdit = view.findViewById(R.id.edtSearch)
        clearSearchButton = view.findViewById(R.id.btn_clear_edtSearch)
        exchangeIcon?.setImageResource(R.drawable.icons8_filled_like)
        toolbarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        })
        // Initial reset action: logs an office or residential map event, then opens map search
        // with the menu criteria.
        resetIcon?.let { imageView ->
            imageView.setImageResource(R.drawable.map_marker_black)
            imageView.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {

                    if (isAdded) {
                        logEvent(requireContext(), if (isOffice) {"propMap_fm_newProp_office_list"} else {"propMap_fm_newProp_res_list"})
                    }

                    // Open the map search
                    val criteriaJson = gson.toJson(criteria)
                    // Both branches open the same map search fragment with the same arguments.
                    if (AppPreferences.getBoolean("AMapMode", true)) {
                        val mapSearchGovFragment = PropertyMapSearchViewController.newInstance("", "", criteriaJson, null)
                        addFragment(R.id.NewPropertiesDetail, mapSearchGovFragment, parentFragmentManager, mapSearchGovFragment.getSearchTag())
                    }
                    else {
                        val mapSearchFragment = PropertyMapSearchViewController.newInstance("", "", criteriaJson, null)
                        addFragment(R.id.NewPropertiesDetail, mapSearchFragment, parentFragmentManager, mapSearchFragment.getSearchTag())
                    }

                }
            })
        }
        exchangeIcon?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                toggleFavourite()
            }
        })
        // The follow button is only offered for residential listings when within the subnet
        if (AppPreferences.getBoolean("isWithinSubnet", false) && isGooglePlayServicesAvailable(requireContext()) && !isOffice) {
            // Offered only when the isWithinSubnet preference is true, Play services are available
            // and the listing is residential; otherwise the icon is hidden.
            followIcon = view.findViewById(R.id.iv_tool_bar_follow)
            followIcon?.also { imageView ->
                imageView.visibility = View.VISIBLE
                imageView.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        // Remember that a follow was requested
                        permissionRequested = true

                        // Android 13 and later: if notifications are enabled or the runtime
                        // permission is held, the follow goes ahead; otherwise POST_NOTIFICATIONS
                        // is requested and onPermissionResult continues. Older versions have no
                        // runtime permission, so it registers when no push id is stored, toggles
                        // when notifications are on, or shows the settings snackbar.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                val isEnabled = notificationsEnabled
                                if (isEnabled) {
                                    permissionGrantedAction().invoke()
                                }
                                else {
                                    val isAllowAccess = hasNotificationPermission(requireContext())
                                    if (isAllowAccess) {
                                        permissionGrantedAction().invoke()
                                    }
                                    else {
                                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                    }
                                }
                            }
                            else {
                                if (pushId == "0") {
                                    submitNotificationSettings()
                                }
                                else {
                                    if (notificationsEnabled) {
                                        toggleFollow()
                                    }
                                    else {
                                        val permissionDeniedAction = getPermissionDeniedAction()
                                        permissionDeniedAction.invoke()
                                    }
                                }
                            }
                        } catch (error: Exception) {
                            // Failures are recorded and the click ends without a change of mode.
                            ErrorReporter.getInstance().recordException(error)
                        }
                    }
                })
            }
        }
        else {
            // Still looked up when hidden, so the enable and disable calls elsewhere have a view
            // to act on.
            followIcon = view.findViewById(R.id.iv_tool_bar_follow)
            followIcon?.visibility = View.GONE
        }
        clearSearchButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                searchEdit?.text?.clear()
                // Clears the keyword without reloading; the current results stay until the next
                // search or refresh.
                setKeywordsCriteria(Pair("searchText", ""))
            }
        })
        searchEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Visibility of the clear button follows the current text through visibilityOf.
                clearSearchButton?.visibility =
                    visibilityOf(p0.toString())
            }
            override fun afterTextChanged(p0: Editable?) {}
        })
        searchEdit?.setOnEditorActionListener { textView, id, event ->
            try {
                // Handles the IME search action or an Enter key press (ACTION_DOWN); other actions
                // return false. Example: Enter on key-up returns false. Any exception is recorded
                // and the action reported unhandled.
                if (id != EditorInfo.IME_ACTION_SEARCH &&
                    (event.keyCode != KeyEvent.KEYCODE_ENTER || event.action != KeyEvent.ACTION_DOWN)) {
                    false
                } else {
                    // Trimmed first, so text of only spaces becomes "" and clears the keyword
                    // instead of searching.
                    setKeywordsCriteria(
                        Pair(
                            "searchText",
                            textView.text.toString().trim()
                        )
                    )
                    hideKeyboardFor(textView)
                    refreshUi()
                    // Returning true consumes the action so the editor does nothing further with
                    // it.
                    true
                }
            } catch (error: Exception) {
                ErrorReporter.getInstance().recordException(error)
                false
            }
        }
        // Initialize Views
        menuPopUpFrame = view.findViewById(R.id.fl_menu_pop_up)
        blockAreaListFrame = view.findViewById(R.id.fl_block_area_list)
        blockAreaToolbarFrame = view.findViewById(R.id.fl_block_area_toolbar)
        // The menu gets these frames for its pop-up and for blocking the toolbar and list areas.
        menuFragment?.setMenuPopUpFrame(menuPopUpFrame)
        menuFragment?.setBlockAreaListFrame(blockAreaListFrame)
        menuFragment?.setBlockAreaToolbarFrame(blockAreaToolbarFrame)
        menuFragment?.setCriteriaKeys(criteriaKeys)
        menuFragment?.setDelegate(this)
        favourite?.delegate = this
        // The first "newPropertiesClickFav" result, whatever its status, shows the favourite
        // tooltip set up earlier; later results do nothing.
        listenForResult(this, "newPropertiesClickFav") { _, result ->
            result.getBoolean("status")
            if (!showcaseShown) {
                showcaseShown = true
                // The tooltip is presented only once
                if (isAdded) {
                    showcaseView?.show()
                }
            }
        }
        // The pop action is registered again whenever the back-stack listener sees this screen's
        // children on top.
        ActionRunner().register(createPopAction())
        backStackListener = getBackStackListener()
        if (isAdded) {
            // The same listener instance is removed in onDestroyView and before popping.
            parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        }

    }
    /**
     * When the top fragment of the parent manager is the menu or the list child, an overlay such
     * as map search has just been popped. The menu is then told it is in front again and the pop
     * action is registered again.
     */
    private fun getBackStackListener() = FragmentManager.OnBackStackChangedListener {
        if (isAdded) {
            val fragmentManager = parentFragmentManager
            val fragmentIndex = fragmentManager.fragments
            // Tag of the most recently added fragment; it is null for a fragment added without a
            // tag, which matches neither child.
            val isLast =
                fragmentIndex.last().tag
            Log.i(
                logTag,
                "fragmentIndex addOnBackStackChangedListener - isLast:$isLast"
            )
            if (isLast == menuFragment?.getFragmentTag() || isLast == listFragment?.getFragmentTag()) {
                Log.i(
                    logTag,
                    "fragmentIndex addOnBackStackChangedListener - isLast:$isLast"
                )
                menuFragment?.onReturnedToFront()
                ActionRunner().register(createPopAction())
            }
        }
    }
    /**
     * Registered as a property initializer, which happens during construction, before the fragment
     * is created, as the activity-result API requires.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                onPermissionResult(isGranted)
            }
    /**
     * Sends notification settings to the member model. When the stored mode is "HK" and Play
     * services are available, the Firebase token is fetched first and passed as both token
     * arguments; otherwise empty tokens are sent. The reply comes through didSubmitMember.
     */
    private fun submitNotificationSettings() {
        if (isAdded) {
            val notificationsIsEnabled = isNotificationEnabled(NotificationManagerCompat.from(requireContext()))
            Log.i("didSubmitSettings", "notificationsIsEnabled:" + notificationsIsEnabled)
            val getuiCID = AppPreferences.getString("getuiCID", "")
            if (AppPreferences.getStringOrNull("CNorHKmode") == "HK" &&
                isGooglePlayServicesAvailable(requireContext())) {
                // The token arrives asynchronously, so the fragment may be gone by then; the model
                // is called only if still added, but the token is saved as deviceID either way.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(logTag, "Fetching FCM registration token failed", task.exception)
                        return@addOnCompleteListener
                    }
                    if (isAdded) {
                        memberDataModel.checkFcmToken(
                            task.result, task.result,
                            getuiCID,
                            notificationsIsEnabled
                        )
                    }
                    // Store and log the token
                    val msg = "firebase token:" + task.result
                    AppPreferences.putString("deviceID", task.result)
                    Log.d(logTag, msg)
                }
            } else {
                if (isAdded) {
                    memberDataModel.checkFcmToken("", "", getuiCID, notificationsIsEnabled)
                }
            }
        }
    }
    /**
     * A grant takes the same path as permission already held. A denial cancels the pending follow
     * and offers app settings.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            permissionGrantedAction().invoke()
        } else {
            // Handle permission denial
            permissionRequested = false
            val permissionDeniedAction = getPermissionDeniedAction()
            permissionDeniedAction.invoke()
        }
    }
    /**
     * Marks a follow as pending. With no push id it registers first and didSubmitMember finishes
     * the follow; otherwise it toggles now.
     */
    private fun permissionGrantedAction() = {
        permissionRequested = true
        if (pushId == "0") {
            submitNotificationSettings()
        } else {
            toggleFollow()
        }
    }
    private fun getPermissionDeniedAction() = {
        showPermissionSnackbar()
    }
    /**
     * Shown for 5000 ms; its action opens the app's settings page, and onResume picks up any
     * change made there.
     */
    private fun showPermissionSnackbar() {
        if (isAdded) {
            Snackbar.make(requireView(), R.string.common_permission_guide, 5000)
                .setAction(getString(R.string.common_confirm)) { openAppSettings() }
                .setActionTextColor(ContextCompat.getColor(requireContext(), R.color.color_green_2))
                .show()
        }
    }
    private fun openAppSettings() {
        if (isAdded) {
            val intent = appSettingsIntent(requireContext())
            startActivity(intent)
        }
    }
    private fun removeAllFavourites() {
        favourite?.removeAll()
    }
    /**
     * Returns a new store for the office or residential keys on every call, so these instances
     * have no delegate; only the one kept in favourite reports events.
     */
    fun createFavourite(): Favourite {
        return if (isOffice) {
            Favourite(requireContext(),
                DefaultsKeys().new_offices_fav,
                History.APPLICATION.newPropertiesOffice)
        }
        else {
            Favourite(requireContext(),
                DefaultsKeys().new_properties_fav,
                History.APPLICATION.newProperties)
        }
    }
    /**
     * The back callback is tied to this fragment's lifecycle, so it is dropped with it. isOffice
     * comes from saved state when there is any, otherwise from arguments; both use the same key.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handle back presses
        getActivity()?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction().invoke()
            }
        })
        savedInstanceState?.let {
            isOffice = it.getBoolean("isOffice")
        }?:run {
            arguments?.let {
                isOffice = it.getBoolean("isOffice")
            }
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key as the arguments so onCreate reads either one the same way.
        outState.putBoolean("isOffice", isOffice)
    }
    override fun onResume() {
        super.onResume()
        if (isOffice) {
            logScreenView(this, "${logTag}_office_onResume")
        }
        else {
            logScreenView(this, "${logTag}_estate_onResume")
        }
        if (isAdded) {
            // Re-read here so that returning from system settings updates the follow decision.
            notificationsEnabled = isNotificationEnabled(NotificationManagerCompat.from(requireContext()))
            if (settingsPending) {
                submitNotificationSettings()
            }
        }
        // Analytics page start and end are paired in onResume and onPause and sent only when the
        // baiduAnalytics preference is on.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }
    override fun onPause() {
        super.onPause()
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }
    override fun onDestroyView() {
        // Removed before the view goes away because the listener reads the child fragments and
        // registers actions for this screen.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }
    /**
     * Drops references to children, views and models and removes the child fragments from their
     * frames by id before the fragment is destroyed.
     */
    override fun onDestroy() {
        menuFragment = null
        listFragment = null
        detailActionDataModel = null
        criteria.clear()
        criteriaKeys.clear()
        keywordsCriteria = null
        exchangeIcon = null
        followIcon = null
        resetIcon = null
        toolbarBack = null
        searchEdit = null
        clearSearchButton = null
        showcaseView = null
        backStackListener = null
        pushId = null
        menuPopUpFrame = null
        blockAreaToolbarFrame = null
        blockAreaListFrame = null
        removeFragmentById(this, listFrame.id)
        removeFragmentById(this, menuFrame.id)
        super.onDestroy()
    }
    /**
     * Example: Default or Follow becomes Favourite, and Favourite becomes Default; the icons are
     * updated before reloading.
     */
    fun toggleFavourite() {
        visitedStatus = if (visitedStatus == FAV_VISITED_STATUS.Favourite) FAV_VISITED_STATUS.Default else FAV_VISITED_STATUS.Favourite
        updateFilterIcons()
        // refresh
        refreshUi()
    }
    /**
     * Same switching rule as toggleFavourite, with Follow as the mode.
     */
    fun toggleFollow() {
        visitedStatus = if (visitedStatus == FAV_VISITED_STATUS.Follow) FAV_VISITED_STATUS.Default else FAV_VISITED_STATUS.Follow
        updateFilterIcons()
        // refresh
        refreshUi()
    }
    /**
     * Called when the list has loaded; it enables the mode icons that refreshUi disabled. In
     * Follow mode the delete-all icon depends on listSize, because the number of follows is known
     * only from the results.
     */
    override fun didListUpdated(listSize: Int) {
        Log.i(logTag,"listSize:${listSize} ")
        followIcon?.isEnabled = true
        exchangeIcon?.isEnabled = true
        when (visitedStatus) {
            FAV_VISITED_STATUS.Default -> {
            }
            FAV_VISITED_STATUS.Favourite -> {
            }
            FAV_VISITED_STATUS.Follow -> {
                resetIcon?.let {
                    if (listSize > 0) {
                        it.isEnabled = true
                        it.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icons_filled_delete))

                        it.setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                resetCriteria()
                            }
                        })
                    } else {
                        it.isEnabled = false
                        it.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_delete))
                    }
                }
            }
        }
    }
    /**
     * Menu-triggered reset shares the mode-dependent confirmation of resetCriteria.
     */
    override fun reset() {
        resetCriteria()
    }
    /**
     * Any member submission, whatever its tag, reloads pushId from preferences off the main
     * thread. A pending follow is then finished on the main thread, so a follow waiting for
     * registration completes here.
     */
    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            // Update push_id
            pushId = AppPreferences.getString("push_id", "0")

            // Perform UI-related updates on the main thread
            withContext(Dispatchers.Main) {
                // Continue a follow that was requested
                if (permissionRequested) {
                    permissionRequested = false
                    toggleFollow()
                }
            }
        }
    }
    override fun didFavSyncFromServer() {
    }
    override fun didFavAdded(id: String) {
    }
    override fun didFavRemoved(id: String) {
    }
    override fun didFavClearOldFmSvr() {
    }
    override fun didFavRemovedOld(id: String) {
    }
    /**
     * After all favourites are removed the Favourite query returns nothing and the delete icon is
     * disabled by refreshUi.
     */
    override fun didFavRemovedAll() {
        Log.i(logTag,"didFavRemovedAll ")
        refreshUi()
    }
    override fun didFavFailWithExceedLimit(id: String) {
    }
    override fun didFavFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Hides any loading indicator and shows the server message with only a confirm button.
        if (isAdded) {
            val UIViewController = requireContext()
            UIViewController.hideLoading()
            showDialog(
                requireContext(),
                message = errorMsg,
                positiveButtonTitle = getString(R.string.common_confirm)
            )
        }
    }
    override fun didIncrementCounter() {
    }
    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {
    }
    override fun didLogin(msg: String?, result: String?) {
    }
    override fun didLogout() {
    }
    override fun didGetMemberInfo(memberInfo: MemberInfo?) {
    }
    /**
     * Passes true so the menu's own selection is not sent back to it, then reloads with the new
     * criteria.
     */
    override fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>) {
        setMenuCriteria(menuCriteria.toMutableList(), true)
        refreshUi()
    }
    override fun didGetpaymentBonusScheme(
        paymentBonusScheme: PaymentBonusScheme?
    ) {
    }
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Clears the pending follow so a later member submission does not switch modes
        // unexpectedly.
        permissionRequested = false
        showError(errorMsg, errorCode, redirectTo)
    }
    override fun didRegisterNewProp(
        newproperty_id: String?,
        mode: NewPropertiesDetailActionDataModel.FOLLOWMODE?,
        msg: String,
        success: Boolean
    ) {
    }
    override fun didUpdateDiscount(
        priceList: List<PriceListValue>?,
        deal_data: DealData?
    ) {
    }
    override fun didUpdateDiscount(
        priceLists: PriceLists?,
        detail_min_price_unit: DetailPriceUnit?,
        detail_max_price_unit: DetailPriceUnit?,
        layoutListing: LayoutListing?,
        detail_max_discount_desc: String?
    ) {
    }
    override fun didUpdateDealData(dealDataRoomType: DealDataRoomType?) {
    }
    override fun didUpdateFloorPlan(floorPlanGeneratorApp: FloorPlan2?) {
    }
    override fun didGetSortItem(sortItem: FilterItem) {
    }
    override fun didUnitInfoByUnitId(html: String) {
    }
    /**
     * The server has dropped all follows, so the local follow list is cleared too. The application
     * context is captured before the coroutine so the clearing does not depend on the fragment
     * staying attached; the refresh runs on the main thread only if the fragment is still added.
     */
    override fun didUnsubscribeAll() {
        val appContext = context?.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            val favList = Favourite(appContext,
                DefaultsKeys().new_properties_follow_fav,
                History.APPLICATION.newPropertiesFollow)
            favList.removeAll()
            withContext(Dispatchers.Main) {
                // total refresh
                if (isAdded) {
                    refreshUi()
                }
            }
        }
    }
}
