/*
 * Runs a mortgage screen that shows child pages in a ViewPager2 under a TabLayout, with a toolbar
 * back button, a per-page reset icon and a WebView banner. In onViewCreated it wires back-stack
 * listeners, asks the banner data model for a banner and builds the page adapter. It then attaches
 * the tabs in a main-thread coroutine and, after a delay, selects the starting tab. Back presses
 * from the system dispatcher, the toolbar and the ActionRunner all go through handleBackPress,
 * which pops this fragment off the parent back stack. The banner arrives later through the
 * delegate callback didGetBanner, which loads it into a pooled WebView.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.BANNER_TYPE
import com.torsavio.hse28_2.basic.model.BannerWebViewDataModel
import com.torsavio.hse28_2.basic.model.BannerWebViewDataModelDelegate
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.schoolnet.controller.SchoolnetFragment
import com.mikepenz.iconics.view.IconicsTextView

import hk.com.squarefoot.app.R

import prefs.AppPreferences
import mortgage.MortgageCalResult
import app.swipe.ActionRunner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the banner data model's delegate, so the banner request made in onViewCreated reports
 * back through didGetBanner or didFailWithError.
 */
class MortgageTabFragment :
    ErrorHandlingFragment(),
    BannerWebViewDataModelDelegate {
    companion object {
        @JvmStatic
        fun newInstance(tabIndex: Int) = MortgageTabFragment().apply {
            arguments = Bundle().apply {
                putInt("tabIndex", tabIndex)
            }
        }
    }

    private lateinit var collectionAdapter: TabPagerAdapter
    private lateinit var viewPager: ViewPager2
    /**
     * Copied into the calculator page only when TabPagerAdapter is constructed, so it must be set
     * before onViewCreated runs to have any effect.
     */
    var bannerConfig: MortgageCalResult? = null
    /**
     * Handed to the calculator page as mortgageCalMap when the adapter is built; a null value
     * leaves that page's own map untouched.
     */
    private var params: HashMap<String, String>? = null
    private val logTag: String = "MortgageController"
    /**
     * The same listener instance is added to both the parent and child fragment managers, so every
     * removal has to target both managers.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var bannerContainer: LinearLayout? = null
    private var bannerWebView: WebView? = null
    /**
     * Starting tab read from the arguments; 0 skips the delayed tab selection, and a value of 1
     * tells the bank offers page that it is the first page shown.
     */
    private var tabIndex: Int = 0

    private var tabLayout: TabLayout? = null
    /**
     * Kept current by the page change callback; handleBackPress uses it to give the calculator
     * page the first chance to consume a back press when page 0 is showing.
     */
    private var selectedPosition: Int = 0
    private var lastBannerHtml: String? = null
    private var backButtonLayout: RelativeLayout? = null
    private var titleView: TextView? = null
    private var simpleToolbar: RelativeLayout? = null
    private var rightIcon: ImageView? = null

    /**
     * Started in onViewCreated and stopped and cleared in onDestroy.
     */
    private var actionRunner: ActionRunner? = null
    private var tabPairs: List<Pair<String, String>>? = null

    /** The loan terms (mortgage_price, _ratio, _rate, _year) that the calculator page starts with. */
    fun setParams(params: HashMap<String, String>) {
        this.params = params
    }

    /**
     * onBackStackChanged compares the top fragment's tag against this value, so that check only
     * matches if the fragment was added with this tag.
     */
    fun getLogTag(): String = logTag

    /**
     * Built on first access, which happens in onViewCreated when the context and delegate are
     * assigned.
     */
    private val dataModelLazy: Lazy<BannerWebViewDataModel> = lazy { createDataModel() }

    private val dataModel: BannerWebViewDataModel
        get() = dataModelLazy.value

    private fun createDataModel(): BannerWebViewDataModel {
        return BannerWebViewDataModel()
    }

    private fun createPopAction(): () -> Unit {
        return { handleBackPress() }
    }

    /**
     * Reapplies the stored app language first, with APP_LANG.Unknow as the default when nothing is
     * saved. On page 0 it pops only if scrollToTopIfNeeded returns false, so a first press can
     * just scroll the calculator back to the top. On any other page it pops right away.
     */
    private fun handleBackPress() {
        if (isAdded) {
            val appLang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
            AppUtils.applyAppLanguage(this@MortgageTabFragment, appLang)

            if (selectedPosition == 0) {
                val fragment = collectionAdapter.getFragment(0)
                // Only leave when the calculator does not consume the back press itself
                if (fragment is MortgageCalculatorController && !fragment.scrollToTopIfNeeded()) {
                    AppUtils.hideKeyboardForFragment(this@MortgageTabFragment)
                    parentFragmentManager.popBackStack()
                    // Removing the listener after the pop keeps onBackStackChanged from firing
                    // again for the transaction this fragment just started.
                    backStackListener?.takeIf { isAdded }?.let {
                        parentFragmentManager.removeOnBackStackChangedListener(it)
                        childFragmentManager.removeOnBackStackChangedListener(it)
                    }
                }
            } else {
                AppUtils.hideKeyboardForFragment(this@MortgageTabFragment)
                parentFragmentManager.popBackStack()
                backStackListener?.takeIf { isAdded }?.let {
                    parentFragmentManager.removeOnBackStackChangedListener(it)
                    childFragmentManager.removeOnBackStackChangedListener(it)
                }
            }
        }
    }

    /**
     * Maps positions 0 to 3 to title strings and gives "" for any other position or when the
     * fragment is detached, because resources cannot be read while detached.
     */
    private fun getTabTitle(position: Int): String {
        return if (isAdded) {
            when (position) {
                0 -> resources.getString(R.string.mortgage_calculator)
                1 -> resources.getString(R.string.mortgage_calculator_bank_offers)
                2 -> resources.getString(R.string.schoolnet)
                3 -> resources.getString(R.string.mortgage_calculator_QnA)
                else -> ""
            }
        } else ""
    }

    /**
     * Skips Glide's headless manager fragment and looks at the last remaining fragment in the
     * parent manager. If that fragment's tag is logTag, this screen is back on top, and a new
     * ActionRunner is started with the pop action.
     */
    private fun onBackStackChanged() {
        if (isAdded) {
            val fragList = parentFragmentManager.fragments.filter { it.tag != "com.bumptech.glide.manager" }
            val fragmentIndex = fragList.last().tag
            if (fragmentIndex == logTag) {
                Log.i(logTag, "$logTag addOnBackStackChangedListener - fragmentIndex isLast:$fragmentIndex")
                ActionRunner().start(createPopAction())
            }
        }
    }

    /**
     * Builds the custom view for one tab, with a 12sp title and an Iconics "{faw_...}" glyph.
     * Position 0 starts green because the tab selection listener is added only after the mediator
     * has created the tabs. When the fragment is detached it returns null, and the tab keeps its
     * default look.
     */
    fun createTabView(position: Int, width: Int): View? {
        val tabTitle =
            if (isAdded) {
                when (position) {
                    0 -> resources.getString(R.string.mortgage_calculator)
                    1 -> resources.getString(R.string.mortgage_calculator_bank_offers)
                    2 -> resources.getString(R.string.schoolnet)
                    3 -> resources.getString(R.string.mortgage_calculator_QnA)
                    else -> ""
                }
            } else {
                ""
            }
        val iconString =
            when (position) {
                0 -> "{faw_calculator}"
                1 -> "{faw_university}"
                2 -> "{faw_book}"
                3 -> "{faw_university}"
                else -> ""
            }
        if (isAdded) {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.tab_view, null)
            val title = view.findViewById<TextView>(R.id.tab_title)
            title.let { tab ->
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                tab.typeface = Typeface.DEFAULT
                tab.text = tabTitle
                if (position == 0) tab.setTextColor(tab.context.getColor(R.color.color_hse28green))
            }

            val titleIcon = view.findViewById<IconicsTextView>(R.id.itv_icon)
            titleIcon.let { icon ->
                icon.visibility = View.VISIBLE
                icon.text = iconString
                if (position == 0) icon.setTextColor(icon.context.getColor(R.color.color_hse28green))
            }

            return view
        } else {
            return null
        }
    }

    /**
     * Banner failures are ignored, so the banner container stays empty.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
    }

    /**
     * A null html is ignored. Otherwise the previous WebView goes back to the pool before a new
     * one is obtained, so only the newest banner is added to the container. setInitialScale(100)
     * shows the content at 100 percent.
     */
    override fun didGetBanner(html: String?, width: Int, height: Int, clickUrl: String?) {
        Log.i(logTag, "html $html width $width height $height clickUrl $clickUrl")
        html?.let { htmlString ->
            lastBannerHtml = htmlString
            WebViewPool.getInstance()?.discardWebView(bannerWebView)
            bannerWebView = WebViewPool.getInstance()?.obtainWebView()
            bannerWebView?.setInitialScale(100)
            bannerWebView?.loadDataWithBaseURL(
                "https://www.listings.example",
                htmlString,
                "text/html",
                "utf-8",
                null,
            )
            bannerContainer?.addView(bannerWebView)
        }
    }

    /**
     * The back callback is tied to this fragment's lifecycle, so it is removed when the fragment
     * is destroyed. It is created enabled, so it takes every system back press while the fragment
     * is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tabIndex = it.getInt("tabIndex")
        }
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createPopAction().invoke()
                }
            },
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_mortgage_controller, container, false)
    }

    /**
     * Hands the banner WebView back to the pool together with its container. Any exception is only
     * printed, so the runner and listener cleanup after super.onDestroy still runs. The listener
     * is removed only from the parent manager at this point.
     */
    override fun onDestroy() {
        try {
            bannerContainer?.let { container ->
                bannerWebView?.let { webView ->
                    WebViewPool.getInstance()?.releaseWebView(container, webView)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
        actionRunner?.stop()
        actionRunner = null
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null
        tabPairs = null
    }

    /**
     * The language is applied before super.onResume, so it is set before the resume work done by
     * the base class and lifecycle observers.
     */
    override fun onResume() {
        AppUtils.applyAppLanguage(this@MortgageTabFragment, DefaultsKeys().appLang)
        super.onResume()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Starts a runner with the pop action as soon as the view exists, and keeps it so
        // onDestroy can stop it.
        val runner = ActionRunner()
        runner.start(createPopAction())
        actionRunner = runner

        // onViewCreated can run again for the same instance after its view is destroyed, so any
        // earlier listener is removed before a new one is made to avoid registering it twice.
        backStackListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
            childFragmentManager.removeOnBackStackChangedListener(it)
        }
        backStackListener =
            FragmentManager.OnBackStackChangedListener {
                onBackStackChanged()
            }

        backStackListener?.takeIf { isAdded }?.let {
            parentFragmentManager.addOnBackStackChangedListener(it)
            childFragmentManager.addOnBackStackChangedListener(it)
        }

        // Records the parent and child back stack depths at the moment the view is created.
        stateCode = parentFragmentManager.backStackEntryCount
        statusCode = childFragmentManager.backStackEntryCount
        backButtonLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        titleView = requireView().findViewById(R.id.tv_tool_bar_title)
        simpleToolbar = requireView().findViewById(R.id.rl_tool_bar_simple)
        rightIcon =
            requireView().findViewById<ImageView>(R.id.iv_tool_bar_right_icon).apply {
                this.setImageResource(R.drawable.reset)
            }
        backButtonLayout?.setOnClickListener(
            object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createPopAction().invoke()
                }
            },
        )

        bannerContainer = view.findViewById(R.id.web_view_container_banner)
        // The context and delegate are set before requestBanner, so the banner callback reaches
        // this fragment.
        dataModel.run {
            context = requireContext()
            delegate = this@MortgageTabFragment
        }
        dataModel.requestBanner(BANNER_TYPE.APP_ANDROID_MORTGAGE)

        viewPager = view.findViewById(R.id.pager)
        // The first child of a ViewPager2 is its internal RecyclerView; turning off item prefetch
        // stops pages from being built ahead of time during layout.
        val recyclerView = viewPager.getChildAt(0)
        (recyclerView as RecyclerView).layoutManager!!.isItemPrefetchEnabled = false

// Set up the TabPagerAdapter
        collectionAdapter = TabPagerAdapter(this@MortgageTabFragment)
        // Keeps one neighbouring page alive on each side of the current page.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = collectionAdapter

        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                // Stores the position, shows its title in the toolbar, and gets the live page from
                // the adapter. Schoolnet and bank offers pages are told they are shown and get the
                // reset icon wired to their reset method; for any other page the icon is hidden
                // and its click handler cleared.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    selectedPosition = position
                    titleView?.run {
                        text = getTabTitle(position)
                    }
                    val fragment =
                        collectionAdapter.getFragment(position)
                    when (fragment) {
                        is com.torsavio.hse28_2.schoolnet.controller.SchoolnetFragment -> {
                            fragment.onTabShown()
// Set up right icon for SchoolnetFragment
                            rightIcon?.let { icon ->
                                icon.setOnClickListener(
                                    object : ThrottledClickListener() {
                                        override fun onThrottledClick(v: View) {
                                            fragment.reset()
                                        }
                                    },
                                )
                                icon.visibility = View.VISIBLE
                            }
                        }
                        is com.torsavio.hse28_2.Mortgage.Controller.BankOffersFragment -> {
                            fragment.onTabShown()
// Set up right icon for BankOffersFragment
                            rightIcon?.let { icon ->
                                icon.setOnClickListener(
                                    object : ThrottledClickListener() {
                                        override fun onThrottledClick(v: View) {
                                            fragment.reset()
                                        }
                                    },
                                )
                                icon.visibility = View.VISIBLE
                            }
                        }
                        else -> {
// Clear right icon for other fragments
                            rightIcon?.run {
                                setOnClickListener(null)
                                visibility = View.GONE
                            }
                        }
                    }
                }
            },
        )

        val screenWidth: Int = AppUtils.getScreenSize(requireContext()).first
        // Each tab gets a quarter of the screen width, so a 1080-pixel screen gives 270.
        val tabWidth: Int = screenWidth / 4
        // Dispatchers.Main runs this block in a later main-thread pass, not right away, so isAdded
        // is checked again before any views are touched.
        CoroutineScope(Dispatchers.Main).launch {
            if (isAdded) {
                tabLayout = view.findViewById(R.id.tab_layout)
                // Swiping is turned off, so pages change only through the tabs or code.
                viewPager.isUserInputEnabled = false
                tabLayout?.let { tabLayout ->
                    TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                        // Create a custom layout for each tab
                        val customView = createTabView(position, tabWidth)
                        tab.setCustomView(customView)
                    }.attach()

                    tabLayout.addOnTabSelectedListener(
                        object : TabLayout.OnTabSelectedListener {
                            // Turns the selected tab's title and icon green and turns unselected
                            // ones black, matching the colour createTabView gave position 0.
                            override fun onTabSelected(tab: TabLayout.Tab?) {
                                // Handle tab selection
                                tab?.customView?.findViewById<TextView>(R.id.tab_title)?.let { it.setTextColor(it.context.getColor(R.color.color_hse28green)) }
                                tab?.customView?.findViewById<IconicsTextView>(R.id.itv_icon)?.let { it.setTextColor(it.context.getColor(R.color.color_hse28green)) }
                            }

                            override fun onTabUnselected(tab: TabLayout.Tab?) {
                                // Handle tab unselection
                                tab?.customView?.findViewById<TextView>(R.id.tab_title)?.let { it.setTextColor(it.context.getColor(R.color.color_black)) }
                                tab?.customView?.findViewById<IconicsTextView>(R.id.itv_icon)?.let { it.setTextColor(it.context.getColor(R.color.color_black)) }
                            }

                            override fun onTabReselected(tab: TabLayout.Tab?) {
                            }
                        },
                    )
                }
            }
            // Runs on the main thread after the tab setup above.
            withContext(Dispatchers.Main) {
                if (tabIndex > 0) {
                    // Select the initial tab after a short delay
                    Handler(Looper.getMainLooper()).postDelayed({
                        tabLayout?.getTabAt(tabIndex)?.select()
                    }, 500)
                }
            }
        }
    }

    /**
     * Builds the page fragments once and stores them in a SparseArray keyed by position.
     * createFragment and getFragment return those same stored instances, which lets the page
     * change callback reach a live page.
     */
    inner class TabPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        val fragments = SparseArray<Fragment>()

        init {
            // Initialize fragments at position 0 and 1
            fragments.put(0, createCalculatorFragment())
            fragments.put(1, BankOffersFragment.newInstance(tabIndex == 1))
        }

        /**
         * A fresh calculator gets bannerConfig and params copied in only when they are non-null.
         */
        fun createCalculatorFragment(): Fragment {
            val fragment = MortgageCalculatorController.newInstance()
            bannerConfig?.let {
                fragment.mortgageCalResult = it
            }
            params?.let {
                fragment.mortgageCalMap = it
            }
            return fragment
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * The count is the number of stored pages, which is two as built in init, so the mediator
         * creates two tabs.
         */
        override fun getItemCount(): Int {
            return fragments.size()
        }

        fun getFragment(position: Int): Fragment {
            return fragments[position]
        }
    }

    /**
     * Adds only a log entry when the menu becomes visible.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (menuVisible) {
            Log.i("Here", "I am here")
        }
    }
}
