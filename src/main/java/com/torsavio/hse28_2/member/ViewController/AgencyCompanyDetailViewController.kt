/*
 * Shows one agency company's detail page as a fragment with a toolbar, breadcrumb links, company
 * info, action icons and three tabs that swap an agent list or a buy or rent property list into a
 * child container. onCreate reads detailUrl, planID, buyRent and isFromAgencyList from the saved
 * state or from the arguments. onViewCreated then finds the views, sets the delegates, requests
 * data from AgentDataModel, builds the tabs and picks a starting tab. Company data returns through
 * didRecieveDataUpdate, which fills the page and can force tab 0. Tab changes flow through
 * selectTabAt into setTabView. Every back path runs createBackAction, which pops this page off the
 * parent fragment manager.
 */
package com.torsavio.hse28_2.member.ViewController

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import reporting.ErrorReporter

import com.baidu.mobstat.StatService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.agencycompany.controller.EntrustPropertyFormViewController
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.member.Model.AgentCompanyDataModelDelegate
import com.torsavio.hse28_2.member.Model.AgentDataModel
import com.torsavio.hse28_2.property.controller.PropertyViewController
import com.torsavio.hse28_2.property.controller.PropertyViewControllerDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.BuyRent
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel
import com.mikepenz.iconics.view.IconicsTextView

import hk.com.squarefoot.app.R

import app.swipe.ActionRunner
import property.DisplayPhone2
import property.PropertyCompanyDetail
import ve.Item
import app.search.AppNavigation
import app.search.HeaderNavigationsItem
import prefs.AppPreferences

/**
 * Acts as delegate for several models and for its child property list. Results arrive through
 * didRecieveDataUpdate and didFailWithError, and child list events arrive through didPropertyView
 * and didPopBackStackImmediate.
 */
class AgencyCompanyDetailViewController : Fragment(), AgentCompanyDataModelDelegate, ActivityCompat.OnRequestPermissionsResultCallback, PropertyViewControllerDelegate, AppNavigationDataModelDelegate {

    /**
     * Agents from the latest data update, handed to the agent list built for tab 0. It stays null
     * if that tab is built before any data has arrived.
     */
    private var agentList: ArrayList<Item>? = null
    /**
     * Holds the current back action. backStackListener replaces it whenever the snapshot's last
     * fragment carries this fragment's TAG.
     */
    private var backActionHolder: ActionRunner? = null
    /**
     * A snapshot of the parent manager's fragments, taken once in onViewCreated. backStackListener
     * reads its last entry, not the live list.
     */
    private var fragmentList: MutableList<Fragment>? = null
    private var currentTag: String? = null
    /**
     * Registered on both the parent and the child fragment manager. createBackAction and
     * onDestroyView both remove it from the two managers, so it stops firing after this page
     * leaves.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * When true, tabs 1 and 2 show hideAllPropertyLayout with hideAllPropertyText instead of a
     * property list. Only a data update whose company has hideAllProperty set makes it true.
     */
    private var hideAllProperty = false
    private var hideAllPropertyText: String? = null
    private var hideAllPropertyLayout: RelativeLayout? = null
    private var hideAllPropertyDescView: TextView? = null
    private var headerNavigationsLayout: LinearLayout? = null
    private var headerNavigationsFlex: FlexboxLayout? = null
    /**
     * Its delegate is this fragment, so a navigation it resolves comes back through
     * didRecieveDataUpdate(AppNavigation).
     */
    private var appNavigationModel: AppNavigationDataModel? = null
    /**
     * The child list most recently placed in the container by setTabView.
     */
    private var currentChildController: ErrorHandlingFragment? = null

    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires
     * before the fragment is created. The callback only logs whether the result was RESULT_OK.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "[myActivityLauncher RESULT_OK]")
            return@registerForActivityResult
        }
        Log.i(TAG, "[myActivityLauncher not RESULT_OK]")
    }

    private var toolBarBack: RelativeLayout? = null
    private var toolBarNext: RelativeLayout? = null
    private var toolBarTitle: TextView? = null
    private var toolBarSubTitle: TextView? = null
    private var propertyContainer: FrameLayout? = null
    private var agentContainer: FrameLayout? = null
    private var addressView: TextView? = null
    private var licenseView: TextView? = null
    private var phonesLayout: LinearLayout? = null
    private var phoneLayout: LinearLayout? = null
    private var companyInfoLayout: LinearLayout? = null
    private var phoneView: TextView? = null
    private var officeIcon: IconicsTextView? = null
    private var emailIcon: IconicsTextView? = null
    private var shareIcon: IconicsTextView? = null
    private var qrCodeIcon: IconicsTextView? = null
    private var companyLogo: ImageView? = null
    /**
     * Copied from the company's isBigLandLord. getPlanTitle uses it to title tab 0, and
     * onDestroyView resets it to false.
     */
    private var isAgencyCompany: Boolean = false
    /**
     * When true, the first breadcrumb, if inactive, pops this page instead of opening a
     * navigation.
     */
    private var fromAgencyList: Boolean = false
    private var planId: String? = null
    private var buyRent: BuyRent? = null
    /**
     * Lazy because AgentDataModel needs a Context, which exists only after attach. Its first use
     * is in onViewCreated.
     */
    private val dataModel: AgentDataModel by lazy { AgentDataModel(requireContext()) }
    private var tabLayout: TabLayout? = null
    private var detailUrl: String? = null
    /**
     * Used as the screen name for logging and analytics, and matched against fragment tags in
     * backStackListener.
     */
    var TAG: String = "AgencyCompanyDetailVC"
    /**
     * Makes the first simpleCompanyInfo call a no-op. onDestroyView sets it back to true, so a
     * recreated view also skips its first call.
     */
    private var skipFirstInfo = true

    // agents list filter passed to the child list
    private var agentFilter = ""

    companion object {
        @JvmStatic
        fun newInstance(detailUrl: String, planID: String, buyRent: String, isFromAgencyList: Boolean = false): AgencyCompanyDetailViewController {
            val fragment = AgencyCompanyDetailViewController()
            val bundle = Bundle()
            bundle.putString("detailUrl", detailUrl)
            bundle.putString("planID", planID)
            bundle.putString("buyRent", buyRent)
            bundle.putBoolean("isFromAgencyList", isFromAgencyList)

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns a new lambda on each call. isAdded is checked when the lambda runs, not when it is
     * built, so a stale action does nothing on a detached fragment. The entry preferences are
     * cleared first and the listener is removed from both managers before the parent pop, so the
     * listener is not called during this page's own removal.
     */
    private fun createBackAction(): Function0<Unit> {
        return {
            if (isAdded) {
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                backStackListener?.let {
                    parentFragmentManager.removeOnBackStackChangedListener(it)
                    childFragmentManager.removeOnBackStackChangedListener(it)
                }
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, for example "tel:12345678". The
     * user still has to place the call, and this intent needs no CALL_PHONE permission.
     */
    private fun createDialAction(phone: String): Function0<Unit> {
        return {
            // open the dial page
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            startActivity(intent)
        }
    }

    /**
     * A throttled click handler that opens the entrust form for the given category items. The form
     * goes into agent_fragment_container of the owner's parent fragment manager, under the form's
     * own tag.
     */
    class EntrustFormClickListener(private val items: ArrayList<CategoryItem>,private val owner:AgencyCompanyDetailViewController) : ThrottledClickListener()
    {
        override fun onThrottledClick(v: View) {
            val vc = EntrustPropertyFormViewController.newInstance(items)
            AppUtils.showFragment(R.id.agent_fragment_container, vc, owner.parentFragmentManager,vc.fragmentTag)
        }
    }

    /**
     * Returns without doing anything when either the navigation item or its appPoiner is null.
     * Otherwise it opens the pointer through this fragment's child fragment manager.
     */
    private fun openPropertyDetail(appNavigation: HeaderNavigationsItem?, activity: Activity?) {
        val appNavigationData = appNavigation ?: return
        val appPointer = appNavigationData.appPoiner ?: return
        AppUtils.openAppNavigation(appPointer,
            R.id.PropertyDetail,
            childFragmentManager,
            null,
            activity,
            null,
            true,
            true)
    }

    /**
     * Sets the property_is_header_nav flag before opening the target. requireActivity throws if
     * the fragment is no longer attached when the click arrives.
     */
    val onHeaderNavClick = { navigation: HeaderNavigationsItem, view: View ->
        AppPreferences.putBoolean("property_is_header_nav",true)

        openPropertyDetail(navigation,requireActivity())
    }


    /**
     * Passes the call number of the clicked phone. callPhone ignores the permission and SMS
     * arguments and opens the dialer.
     */
    private val onPhoneClick = { phone: DisplayPhone2, view: View ->
        callPhone(phone.call, Manifest.permission.CALL_PHONE, "")
    }

    /**
     * Tab titles follow tab order: 0 is contact or agency, 1 is buy, 2 is rent. Tab 0 reads
     * "contact" only for a big landlord, which sets isAgencyCompany. The tabs are built in
     * onViewCreated, before data arrives, so tab 0 first gets the agency title and is retitled when
     * data arrives. Any other position gives an empty string.
     */
    fun getPlanTitle(position: Int): String {
        return when (position) {
            0 -> {
                if (this.isAgencyCompany) getString(R.string.form_contact) else getString(R.string.plan_agency)
            }
            1 -> getString(R.string.plan_buy)
            2 -> getString(R.string.plan_rent)
            else -> {
                ""
            }
        }
    }

    /**
     * Inflating with a null parent drops the layout params of the XML root, so the tab supplies
     * its own. The title is fixed at 15sp in the default typeface.
     */
    fun createTabView(name: String): View {
        val inflater = LayoutInflater.from(requireContext())
        val tabView = inflater.inflate(R.layout.tab_view, null)
        val tv_title = tabView.findViewById<TextView>(R.id.tab_title)
        tv_title.text = name
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,15F)
        tv_title.typeface = Typeface.DEFAULT
        return tabView
    }

    /**
     * Clears the child back stack and then replaces the property container with the list for the
     * position. For a null position or any value other than 0, 1 or 2, only the back stack is
     * cleared.
     */
    fun setTabView(position: Int?) {
        val fm = this.childFragmentManager
        val transaction = fm.beginTransaction()

        // Clearing first keeps entries pushed by the previous child list from staying above the
        // new one.
        AppUtils.clearBackStack(fm)
        Log.d("backStackEntryCount",fm.backStackEntryCount.toString())

        when (position) {
            0 -> {
                Log.d("setTabView", "agent List")
                hideAllPropertyLayout?.visibility = View.GONE
                propertyContainer?.let { fl_container ->
                    val vc = AgentListTableViewController.newInstance(false,agentList,agentFilter)
                    currentChildController = vc
                    vc.criteria = listOf(
                        Pair("planId", planId!!))
                    // onDestroy removes this child by the same AgentListTableViewController.TAG.
                    transaction.replace(fl_container.id, vc, AgentListTableViewController.TAG)
                        .commit()
                    fl_container.visibility = View.VISIBLE
                }
            }
            1 -> {
                Log.d("setTabView", "property List buy")

                // A hidden-property company gets the message panel in place of the buy list, and
                // no child is added.
                if (hideAllProperty) {
                    propertyContainer?.visibility = View.GONE
                    hideAllPropertyLayout?.visibility = View.VISIBLE
                    hideAllPropertyDescView?.text = hideAllPropertyText
                } else {
                    propertyContainer?.let { fl_container ->
                        hideAllPropertyLayout?.visibility = View.GONE
                        // Set before the list is created, the same way onHeaderNavClick sets it.
                        AppPreferences.putBoolean("property_is_header_nav",true)

                        // A buy list across all channels, scoped to this company's planId.
                        val vc = PropertyViewController.factory.create2(BuyRent.BUY,
                            MobilePageChannel.ALL,
                            isHomepageRecommend = false,
                            pushEntry = true,
                            agencyArrOverride = false,
                            planId = planId,
                        )

                        this.currentChildController = vc
                        // Setting the delegate routes the child's didPropertyView and
                        // didPopBackStackImmediate calls to this fragment.
                        vc.delegate = this
                        vc.setFragmentManager(this.childFragmentManager)
                        // "PropertyVC" is the tag onDestroy uses to remove the buy or rent list.
                        transaction.replace(fl_container.id, vc, "PropertyVC").commit()
                        fl_container.visibility = View.VISIBLE
                    }
                }
            }
            2 -> {
                Log.d("setTabView", "property List rent")
                // Same as the buy branch: the message panel replaces the rent list while
                // hideAllProperty is true.
                if (hideAllProperty) {
                    propertyContainer?.visibility = View.GONE
                    hideAllPropertyLayout?.visibility = View.VISIBLE
                    hideAllPropertyDescView?.text = hideAllPropertyText
                } else {
                    propertyContainer?.let { fl_container ->
                        hideAllPropertyLayout?.visibility = View.GONE
                        AppPreferences.putBoolean("property_is_header_nav",true)

                        // The rent twin of the buy list, with the same planId scope.
                        val vc = PropertyViewController.factory.create2(BuyRent.RENT,
                            MobilePageChannel.ALL,
                            isHomepageRecommend = false,
                            pushEntry = true,
                            agencyArrOverride = false,
                            planId = planId,
                        )

                        this.currentChildController = vc
                        vc.delegate = this
                        // fm is this fragment's childFragmentManager, the same manager the buy
                        // branch passes.
                        vc.setFragmentManager(fm)
                        transaction.replace(fl_container.id, vc,  "PropertyVC")
                            .commit()
                        fl_container.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Action handler for the permission snackbar. It ignores the clicked view.
     */
    private fun onPermissionSettingsClick(view: View) {
        openAppSettings()
    }

    private fun openAppSettings() {
        // Opens the system App info screen for this app's package, where the user can grant a
        // permission by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context?.packageName, null))
        startActivity(intent)
    }

    /**
     * Dismisses the loading indicator and shows errorMsg with a confirm button, passing
     * createBackAction as the dialog's last argument. errorCode, fatal, redirectTo and
     * dismissVCOnCancel are not read, so every error goes to the same dialog. Nothing is shown
     * once the fragment is detached.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (isAdded) {
            AppUtils.dismissLoading(this@AgencyCompanyDetailViewController)
            AppUtils.showAlertDialog(this@AgencyCompanyDetailViewController,
                requireContext(),
                errorMsg,
                null,
                null,
                requireContext().getString(R.string.common_confirm),
                null,null,null,null,null,
                createBackAction())
        }
    }

    /**
     * Shows or hides the company info block depending on scroll direction: isDownwards hides it
     * and false shows it again. companyInfoLayout is found only when data arrives, so calls before
     * that change nothing.
     */
    override fun simpleCompanyInfo(isDownwards: Boolean) {
        if (skipFirstInfo) {
            skipFirstInfo = false
            return
        }
        if (isDownwards) {
            companyInfoLayout?.visibility = View.GONE
        } else {
            companyInfoLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Only a null phone is rejected. permission and smsBody are not used, and the number is
     * dialled through createDialAction.
     */
    fun callPhone(phone: String?, permission: String, smsBody: String): Unit {
        if (phone == null) {
            return
        }
        createDialAction(phone = phone).invoke()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 42 is handled. Results for any other code are ignored.
        if (requestCode == 42) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                println("permission was granted, yay!")
                return
            }
            println("permission denied, boo! Disable the")
            // permissions[0] is read only after grantResults was shown to be empty or denied, and
            // only when the request returned a permission.
            if (permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(permissions[0])) {
                // Uses a custom 5000 ms duration, and the confirm action opens the app settings
                // page.
                Snackbar.make(requireView(), R.string.common_permission_guide, 5000)
                    .setAction(R.string.common_confirm) { view -> onPermissionSettingsClick(view) }
                    .setActionTextColor(ContextCompat.getColor(requireContext(), R.color.color_green_2))
                    .show()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logScreen(this,this.TAG)

        // Starts with the plain back action. backStackListener may later set a fresh one.
        backActionHolder = ActionRunner().apply {
            setAction(createBackAction())
        }

        // fragments of the parent manager at creation, without Glide's helper fragment
        fragmentList = parentFragmentManager.fragments.filter {
            it.tag != "com.bumptech.glide.manager"
        }.toMutableList()

        // Runs on any back stack change in either manager. When the last fragment of the
        // creation-time snapshot has this fragment's TAG, the holder gets a new back action.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded) {
                currentTag = fragmentList?.lastOrNull()?.tag
                if (currentTag == TAG) {
                    backActionHolder?.setAction(backActionOf())
                }
            }
        }

        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(backStackListener as FragmentManager.OnBackStackChangedListener)
            childFragmentManager.addOnBackStackChangedListener(backStackListener as FragmentManager.OnBackStackChangedListener)
        }

        /*****************
         * view initializing
         */
        view?.let { self ->
            this.toolBarBack = self.findViewById(R.id.rl_tool_bar_back)
            this.toolBarNext = self.findViewById(R.id.rl_tool_bar_next)
            this.toolBarTitle = self.findViewById(R.id.tv_tool_bar_title)
            this.toolBarSubTitle = self.findViewById(R.id.tv_tool_bar_sub_title)
            this.propertyContainer = self.findViewById(R.id.fl_property_container)
            this.agentContainer = self.findViewById(R.id.fl_agent_container)

            this.hideAllPropertyDescView = self.findViewById(R.id.tv_hideAllProperty_desc)

            this.headerNavigationsLayout = self.findViewById(R.id.ll_header_navigations)
            this.headerNavigationsFlex = self.findViewById(R.id.fl_header_navigations)

            // An invisible placeholder crumb. INVISIBLE keeps its space, so the breadcrumb row has
            // height before any data arrives, and didRecieveDataUpdate removes it with
            // removeAllViews.
            headerNavigationsFlex?.addView(
                TextView(view.context).apply {
                    setPadding(0,5,0,5)
                    setTextSize(14F)
                    visibility = View.INVISIBLE
                    setText(view.context.resources.getString(R.string.agency_company))
                    setTextColor(AppUtils.createPressedColorList(
                        context,
                        R.color.color_acticePressGary,
                        R.color.color_acticeNormalBlue,
                        android.R.attr.state_pressed
                    ))
                }
            )

            this.hideAllPropertyLayout =
                view.findViewById<RelativeLayout>(R.id.rl_hideAllProperty).apply {
                    // Background for the hidden-property panel. Two of the three colours passed
                    // are the same.
                    background = AppUtils.createStateBackground(
                        context,
                        R.color.color_superLightLightGreen_blue,
                        R.color.color_superLightLightGreen_blue,
                        R.color.color_powderblue,
                        2
                    )
                }

            // This page has no next action, so that toolbar slot is hidden.
            this.toolBarNext?.visibility = View.GONE

            this.toolBarTitle?.text = this.getString(R.string.plan_agency_company)

            // The toolbar back button is throttled against repeated taps and pops this page.
            this@AgencyCompanyDetailViewController.toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    backActionOf().invoke()
                }
            })

            // Both delegates are set before the request below, so the reply can reach this
            // fragment.
            dataModel.delegate = this@AgencyCompanyDetailViewController
            this.appNavigationModel = AppNavigationDataModel(requireContext()).apply {
                delegate = this@AgencyCompanyDetailViewController
            }

            // With neither identifier set there is nothing to load, so an error dialog is shown
            // and given the back action.
            if (this.detailUrl == null && this.planId == null) {
                AppUtils.showAlertDialog(this@AgencyCompanyDetailViewController,
                    requireContext(),
                    null,
                    this.getString(R.string.error),
                    null,
                    this.getString(R.string.common_confirm),
                    null, null, null, null, null,
                    createBackAction())
            } else {
                // planId wins when both are set: with planId and detailUrl both present,
                // requestAgent is called and detailUrl is used only for sharing.
                if (this.planId != null) {
                    dataModel.requestAgent(planID = this.planId!!)
                } else {
                    // detailUrl is non-null here, because the first branch already handled the
                    // case where both values are null.
                    dataModel.requestDetail(detailUrl = this.detailUrl!!)
                }
            }

            val tabLayout = self.findViewById<TabLayout>(R.id.tab_layout)
            this.tabLayout = tabLayout

            tabLayout?.let { tabLayout ->

                if (tabLayout.tabCount == 0) {
                    tabLayout.newTab()?.let {
                        val v: View? = createTabView(getPlanTitle(0))
                        it.setCustomView(v)
                        tabLayout.addTab(it)
                    }
                    tabLayout.newTab()?.let {
                        val v: View? = createTabView(getPlanTitle(1))
                        it.setCustomView(v)
                        tabLayout.addTab(it)
                    }
                    tabLayout.newTab()?.let {
                        val v: View? = createTabView(getPlanTitle(2))
                        it.setCustomView(v)
                        tabLayout.addTab(it)
                    }
                }

                // Only onTabSelected loads a list. Reselecting the current tab or leaving one only
                // logs.
                tabLayout.addOnTabSelectedListener(object :
                    TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        val view: View? = tab?.customView
                        val title = view?.findViewById<TextView>(R.id.tab_title)?.text
                        val pos = tab?.position
                        Log.d(TAG, "onTabReselected: $title pos:$pos")
                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        val view: View? = tab?.customView
                        val title = view?.findViewById<TextView>(R.id.tab_title)?.text
                        val pos = tab?.position
                        Log.d(TAG, "onTabSelected: $title pos:$pos")
                        // A tab's position maps straight to the setTabView case.
                        tab?.let { selectTabAt(position = it.position) }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        val view: View? = tab?.customView
                        val title = view?.findViewById<TextView>(R.id.tab_title)?.text
                        val pos = tab?.position
                        Log.d(TAG, "onTabReselected: $title pos:$pos")
                    }
                })
            }
            // The tab is preselected from buyRent, which fires onTabSelected and loads that list.
            // When buyRent is null, the list of the already selected tab is loaded here.
            when(this.buyRent) {
                // BUY selects tab 1. That fires onTabSelected, which runs setTabView(1).
                BuyRent.BUY -> {
                    tabLayout?.getTabAt(1)?.select()
                }
                BuyRent.RENT -> {
                    (tabLayout?.getTabAt(2))?.select()
                }
                else -> {
                    // No buyRent means tab 0 is already selected from the first addTab, so
                    // selectedTabPosition is 0 and setTabView(0) shows the agent list.
                    selectTabAt(tabLayout?.selectedTabPosition)
                }
            }
        }
    }
    /**
     * Writes the same keys that newInstance uses, so onCreate can read either source the same way.
     * buyRent is stored by enum name, and null fields are skipped and come back as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.i(TAG, "onSaveInstanceState " + TAG)
        this.detailUrl?.let{outState.putString("detailUrl",it)}
        this.planId?.let{outState.putString("planID",it)}
        this.buyRent?.let { buyRent ->
            buyRent.name.let {outState.putString("buyRent",it)}}
        outState.putBoolean("isFromAgencyList", this.fromAgencyList)
    }

    /**
     * The back callback is tied to this fragment's lifecycle. It handles back presses only while
     * the fragment is at least STARTED, and it is removed when the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backActionOf().invoke()
            }
        })

        // Saved state takes priority over the arguments. A missing isFromAgencyList reads as false
        // from either source.
        savedInstanceState?.let { savedInstanceState ->
            this.detailUrl = savedInstanceState.getString("detailUrl")
            this.planId = savedInstanceState.getString("planID")
            this.buyRent = savedInstanceState.getString("buyRent")?.let {
                AppUtils.toBuyRent(it)
            }
            this.fromAgencyList = savedInstanceState.getBoolean("isFromAgencyList")
        } ?: run {
            this.detailUrl = arguments?.getString("detailUrl")
            this.planId = arguments?.getString("planID")
            this.buyRent =  arguments?.getString("buyRent")?.let {
                AppUtils.toBuyRent(it)
            }
            this.fromAgencyList = arguments?.getBoolean("isFromAgencyList") ?: false
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logScreen(this, "${TAG}_onResume")
        // The analytics page start and the page end in onPause both depend on the baiduAnalytics
        // preference and use the same TAG, so they stay paired.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), TAG)
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), TAG)
        }

    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_agency_company_detail_view_controller, container, false)
    }

    /**
     * This clears the view references so the old view hierarchy can be released. planId, detailUrl
     * and buyRent are kept, so a view recreated without onCreate running again can load from them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is removed from both managers here, and onViewCreated registers a new one
        // if the view is created again.
        backStackListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
            childFragmentManager.removeOnBackStackChangedListener(it)
        }
        toolBarBack = null
        toolBarNext = null
        toolBarTitle = null
        toolBarSubTitle = null
        propertyContainer = null
        agentContainer = null
        addressView = null
        licenseView = null
        phonesLayout = null
        phoneLayout = null
        companyInfoLayout = null
        phoneView = null
        officeIcon = null
        emailIcon = null
        shareIcon = null
        // Reset so a new view skips its first simpleCompanyInfo call again.
        skipFirstInfo = true
        companyLogo = null
        // Returns tab 0 to the agency title until fresh data says the company is a big landlord.
        isAgencyCompany = false
        tabLayout = null
    }

    /**
     * Removes the child lists by the tags setTabView gave them, then removes this fragment by its
     * own id, and only then calls super.
     */
    override fun onDestroy() {
        AppUtils.removeFragmentByTag(this, "PropertyVC")
        AppUtils.removeFragmentByTag(this, AgentListTableViewController.TAG)
        AppUtils.removeFragmentById(this, this.id)
        super.onDestroy()
    }

    /**
     * Each call builds a new back action, so isAdded is checked again whenever the action runs.
     */
    private fun backActionOf(): () -> Unit {
        return createBackAction()
    }

    /**
     * Handler for the Close button. AlertDialog dismisses itself on a button click, so nothing
     * else is needed.
     */
    private fun ignoreDialogClick(di: DialogInterface, i:Int) {}

    /**
     * msg starts as the failure text and changes to the success text only when the data is
     * non-null, decodes to a bitmap and saveImageToGallery returns a Uri. The toast shows in every
     * outcome. The success text is formatted with a fixed folder suffix.
     */
    private fun downloadQrCode(qrCodeUrl:String, view: View,di: DialogInterface, i:Int) {
        try {
            var msg = resources.getString(R.string.payment_history_download_fail)
            RequestSender().requestData(qrCodeUrl) {
                if (it != null) {
                    val bitmap: Bitmap? = AppUtils.decodeBitmap(it)
                    if (bitmap != null) {
                        val retUri = AppUtils.saveImageToGallery(view.context, bitmap)
                        if (retUri != null) {
                            msg = String.format(view.context.getString(R.string.common_download_success), ": external/DCIM/SampleHomes")
                        }
                    }
                }
                Toast.makeText(view.context, msg, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordError(e)
        }
    }

    /**
     * The single entry point for tab changes from the listener and from onViewCreated.
     */
    private fun selectTabAt(position: Int?) {
        this.setTabView(position)
    }

    private fun showQrCodeFor(qrCode: String) {
        this.showQrCode(qrCode)
    }

    /**
     * Builds a dialog with the QR image and Close and Download buttons, but only while the
     * fragment is attached. The title string holds an Iconics icon token that IconicsTextView
     * draws as an icon.
     */
    fun showQrCode(qrCode: String) {
        if (isAdded) {
            val mInflater = LayoutInflater.from(requireContext())
            val mView: View = mInflater.inflate(R.layout.custom_qr_code_dialog, null)

            mView.findViewById<IconicsTextView>(R.id.tv_custom_alert_dialog_title).let {
                it.text = String.format("%s QR code", "{gmd_qr_code_2}")
            }
            val qrcodeImgView = mView.findViewById<ImageView>(R.id.img_qr_code)

            // PREFER_RGB_565 decodes at 2 bytes per pixel instead of 4. Load failures fall back to
            // the loading placeholder.
            Glide.with(this.requireContext())
                .load(AppUtils.toImageUrl(qrCode))
                .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(qrcodeImgView)


            AlertDialog.Builder(requireContext())
                .setView(mView)
                .setNegativeButton(resources.getString(R.string.common_close)) { di, i -> ignoreDialogClick(di,i) }
                .setPositiveButton(resources.getString(R.string.common_download_QR_code)) { di, i -> downloadQrCode(qrCode, mView, di,i ) }
                .show()
        }
    }

    /**
     * Stores the agents and the agent filter even when the fragment is detached. View work runs
     * only while the fragment is added. A null propertyCompany still runs through, with fields
     * hidden or left empty.
     */
    override fun didRecieveDataUpdate(
        propertyCompany: PropertyCompanyDetail?,
        companyDetailSubsHtml: String?,
        companyDetailCount: Int?,
        agentList: ArrayList<Item>,
        headerNavigations: List<HeaderNavigationsItem>?
    ) {
        Log.i(TAG, "[didRecieveDataUpdate done]")
        this.agentList = agentList
        agentFilter = "2"

        if (isAdded) {
            headerNavigations?.let { navigationList ->
                this.headerNavigationsFlex?.removeAllViews()

                // Builds breadcrumbs with a ">" separator between neighbours. For 3 navigations A,
                // B and C the flex gets 5 views: A > B > C. Active crumbs keep the default colour
                // and get no click handler.
                if (navigationList.size > 0) {
                    headerNavigationsFlex?.let { flex ->
                        navigationList.forEachIndexed { index, navigation ->

                            val textView = TextView(flex.context).apply {
                                setTextSize(14F)
                                setText(navigation.name)
                                gravity = Gravity.CENTER
                                // Coming from the agency list, an inactive first crumb leads back,
                                // so it pops this page instead of opening a navigation.
                                if (index == 0 && fromAgencyList) {
                                    if (!navigation.active) {
                                        setTextColor(
                                            AppUtils.createPressedColorList(
                                                flex.context,
                                                R.color.color_acticePressGary,
                                                R.color.color_acticeNormalBlue,
                                                android.R.attr.state_pressed
                                            )
                                        )
                                        setOnClickListener(object : ThrottledClickListener() {
                                            override fun onThrottledClick(v: View) {
                                                backActionOf().invoke()
                                            }
                                        })
                                    }
                                }
                                else if (!navigation.active) {
                                    setTextColor(AppUtils.createPressedColorList(
                                        flex.context,
                                        R.color.color_acticePressGary,
                                        R.color.color_acticeNormalBlue,
                                        android.R.attr.state_pressed
                                    ))
                                    // Every other inactive crumb opens its target through
                                    // onHeaderNavClick.
                                    setOnClickListener { view -> onHeaderNavClick(navigation, view) }
                                }
                            }
                            flex.addView(textView)

                            if (index < navigationList.size - 1) {
                                flex.addView(
                                    TextView(flex.context).apply {
                                        setText(">")
                                        gravity = Gravity.CENTER
                                        textView.setPadding(0, 0, 0, 0)
                                    }
                                )
                            }
                        }
                    }
                }
            }

            // pre-init
            val llPropertyDetail = requireView().findViewById<LinearLayout>(R.id.ll_property_detail)
            val displayName: TextView? = requireView().findViewById(R.id.property_detail_displayName)
            val displayNameEng: TextView? = requireView().findViewById(R.id.property_detail_displayName_eng)
            this.addressView = requireView().findViewById(R.id.property_detail_displayAddress)
            this.licenseView = requireView().findViewById(R.id.property_detail_displayCompanyLicense)
            // The licence row is shown unless the company is a big landlord. A null company counts
            // as not a big landlord, so the row shows.
            licenseView?.visibility = AppUtils.toVisibility(!(propertyCompany?.isBigLandLord?:false))
            isAgencyCompany = propertyCompany?.isBigLandLord?:false
            // Must come after isAgencyCompany is set, so tab 0, built earlier with the agency
            // title, gets the right title. For a big landlord it changes to the contact title.
            tabLayout?.getTabAt(0)?.customView?.findViewById<TextView>(R.id.tab_title)?.text = getPlanTitle(0)
            this.phonesLayout = requireView().findViewById(R.id.ll_property_detail_displayPhones)
            this.companyLogo =
                requireView().findViewById(R.id.property_detail_displayCompanyLogoUrl)

            this.phoneLayout = requireView().findViewById(R.id.ll_property_detail_phone)
            this.companyInfoLayout = requireView().findViewById(R.id.ll_property_detail_company_info)
            this.phoneView = requireView().findViewById(R.id.tv_property_phone)
            this.officeIcon = requireView().findViewById(R.id.tv_tool_bar_icon1)
            this.emailIcon = requireView().findViewById(R.id.tv_tool_bar_icon2)
            this.shareIcon = requireView().findViewById(R.id.tv_tool_bar_icon3)
            this.qrCodeIcon = requireView().findViewById(R.id.itv_company_qr_code)
            val officeBranch = requireView().findViewById<RelativeLayout>(R.id.rl_property_detail_branch)

            this.phoneView?.text = this.getString(R.string.property_detail_company_phone)


            // header
            displayName?.text = propertyCompany?.displayName
            // show the English name
            if (DefaultsKeys().appLang != APP_LANG.English.app_lang) {
                displayNameEng?.text = propertyCompany?.displayNameEng
                displayNameEng?.visibility = View.VISIBLE
            }

            // hide text when empty
            val displayAddress = propertyCompany?.displayAddress?.length ?: 0
            // A null or empty address gives 0, and the whole address row is hidden.
            if (displayAddress > 0) {
                this.addressView?.text = view?.context?.getString(
                    R.string.property_detail_company_address,
                    propertyCompany?.displayAddress)
            } else {
                view?.findViewById<LinearLayout>(R.id.ll_detail_displayAddress)?.visibility = View.GONE
            }

            val licenseData = propertyCompany?.displayCompanyLicense?.length ?: 0
            // hide text when empty
            if (licenseData > 0) {
                this.licenseView?.text = view?.context?.getString(R.string.property_detail_company_license,
                    propertyCompany?.displayCompanyLicense)
            } else {
                // The licence row is also hidden for a company that is not a big landlord but has
                // an empty licence.
                licenseView?.visibility = View.GONE
            }

            // Phones are joined with " / " separators. Two phones A and B give A / B, and each
            // number dials on tap.
            val displayPhonesSize: Int = propertyCompany?.displayPhones?.size ?: 0

            if (displayPhonesSize > 0) {
                // Clearing first keeps a second data update from doubling the phone list.
                this.phonesLayout?.removeAllViews()
                propertyCompany?.displayPhones?.forEachIndexed { index, phone ->
                    phonesLayout?.addView(
                        TextView(requireContext()).also {
                            it.setTextSize(12F)
                            it.text = phone.show
                            it.setTextColor(AppUtils.createPressedColorList(
                                requireContext(), R.color.color_LightGray,
                                R.color.color_tealBlue, android.R.attr.state_pressed))
                            it.setOnClickListener { v ->
                                onPhoneClick(phone, v) }
                        }
                    )
                    // index+1 < size adds a separator after every phone except the last.
                    if (index+1 < (propertyCompany?.displayPhones?.size ?: 0)) {
                        phonesLayout?.addView(
                            TextView(requireContext()).also {
                                it.setTextSize(12F)
                                it.text = " / "
                            }
                        )
                    }
                }
            } else {
                phoneLayout?.visibility = View.GONE
            }

            // body
            if (propertyCompany?.displayCompanyLogoUrl?.length ?: 0 > 0) {
                // companyLogo was found earlier in this method, which is what the !! below relies
                // on.
                propertyCompany?.displayCompanyLogoUrl?.let {
                    Glide.with(this.requireContext())
                        .load(AppUtils.toImageUrl(it))
                        .apply(RequestOptions().centerCrop())
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(companyLogo!!)
                }
            } else {
                // INVISIBLE rather than GONE keeps the logo's space in the layout.
                companyLogo?.visibility = View.INVISIBLE
            }

            // The entrust form gets this company as its one category, with planId as the id.
            // planId is null when the page was opened by detailUrl.
            val itemsList = arrayListOf(
                CategoryItem(id = this.planId,
                    name = propertyCompany?.displayName
                )
            )

            // The email icon is always shown once data arrives, and it opens the entrust form.
            this@AgencyCompanyDetailViewController.emailIcon?.apply {
                visibility = View.VISIBLE
                text = "{cmd_email}"
                setTextColor(
                    AppUtils.createPressedColorList(
                        requireContext(), R.color.color_lightgray,
                        R.color.color_IconGray, android.R.attr.state_pressed))
                setOnClickListener(EntrustFormClickListener(itemsList, this@AgencyCompanyDetailViewController))
            }

            // The QR icon appears only when the share messages carry a QR code URL.
            propertyCompany?.shareMsgs?.qrcodeUrl?.let { qrCodeUrl ->
                qrCodeIcon?.apply {
                    visibility = View.VISIBLE
                    text = "{gmd_qr_code_2}"
                    setTextColor(AppUtils.createPressedColorList(
                        requireContext(), R.color.color_Lighthse28green,
                        R.color.color_hse28green, android.R.attr.state_pressed))
                    setOnClickListener(object: ThrottledClickListener(){
                        override fun onThrottledClick(view: View) {
                            showQrCodeFor(qrCodeUrl)
                        }
                    })
                }
            }

            // The branch icon appears only for a positive count. It adds, rather than replaces, a
            // web view of the branch HTML in the parent container.
            if ((companyDetailCount ?: 0) > 0) {
                officeIcon?.apply {
                    visibility = View.VISIBLE
                    text = "{cmd_office_building_marker}"
                    setTextColor(AppUtils.createPressedColorList(
                        requireContext(), R.color.color_lightgray,
                        R.color.color_IconGray, android.R.attr.state_pressed))
                    setOnClickListener(object: ThrottledClickListener(){
                        override fun onThrottledClick(v: View) {
                            /// open WebViewFragment
                            val vc = WebViewFragment()
                            vc.title = getString(R.string.plan_branch)
                            vc.content = companyDetailSubsHtml
                            AppUtils.addFragment(R.id.agent_fragment_container, vc, this@AgencyCompanyDetailViewController.parentFragmentManager, vc.logTag)
                        }
                    })
                }
            }

            // The share text is the raw share title plus detailUrl, and detailUrl may be null when
            // the page was opened by planId.
            propertyCompany?.shareMsgs?.let { shareMsgs ->
                shareIcon?.apply {
                    visibility = View.VISIBLE
                    text = "{cmd_share_variant}"
                    setTextColor(AppUtils.createPressedColorList(
                        requireContext(), R.color.color_lightgray,
                        R.color.color_IconGray, android.R.attr.state_pressed))
                    setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(view: View) {
                            AppUtils.shareText(
                                requireActivity(),
                                shareMsgs.shareMsgTitleRaw,
                                this@AgencyCompanyDetailViewController.detailUrl
                            )
                        }
                    })
                }
            }

            // Without a preset buy or rent mode, default listing settings are prepared.
            if (this.buyRent == null) {
                AppUtils.prepareDefaultListing(requireContext())
            }

            // When the company hides its properties, the message text is stored and tab 0 is
            // selected. If tab 0 is already selected, TabLayout fires onTabReselected instead,
            // which only logs.
            if (propertyCompany?.hideAllProperty ?: false) {
                val hideAllProperty = propertyCompany?.hideAllProperty ?: false
                this@AgencyCompanyDetailViewController.hideAllProperty = hideAllProperty
                this@AgencyCompanyDetailViewController.hideAllPropertyText = propertyCompany?.hideAllPropertyStr

                this@AgencyCompanyDetailViewController.tabLayout?.let { tabLayout ->
                    tabLayout?.getTabAt(0)?.select()
                }
            }
        }
    }

    /**
     * A resolved navigation opens in the parent's agent_fragment_container. A null navigation is
     * ignored.
     */
    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        appNavigation?.let { nav ->
            AppUtils.openAppNavigation(
                nav,
                R.id.agent_fragment_container,
                this@AgencyCompanyDetailViewController.parentFragmentManager
            )
        }
    }

    /**
     * The child property list reports its view here, and nothing is done with it.
     */
    override fun didPropertyView() {
    }

    /**
     * When the child list asks to pop, the whole detail page is popped from the parent manager.
     */
    override fun didPopBackStackImmediate() {
        backActionOf().invoke()
    }
}
