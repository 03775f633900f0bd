package com.torsavio.hse28_2.home.controller

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.home.HomeData
import app.search.AppNavigation
import app.search.OtherData
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setAppLanguage
import com.torsavio.hse28_2.home.model.HomeDataModel
import com.torsavio.hse28_2.home.model.HomeDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel
import hk.com.squarefoot.app.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import prefs.AppPreferences

/**
 * The home screen: shows the home data that SquarefootMainActivity hands over as the "homeData"
 * fragment result, and wires the handlers of home/controller (buy/rent sheet, popular districts,
 * popular-estate carousel, news shortcut, language sheet).
 */
class HomeViewController : ErrorHandlingFragment(), HomeDataModelDelegate, AppNavigationDataModelDelegate {

    @JvmField
    val logTag = "HomeViewController"

    var shouldRefreshHome = true
    var shouldRefreshEstates = true

    val homeDataModel by lazy { HomeDataModel(requireContext()).also { it.delegate = this } }
    val splashDataModel get() = splashModel
    private val appNavigationDataModel by lazy { AppNavigationDataModel(requireContext()).also { it.delegate = this } }

    val navigationDelegate = NavigationDelegate()

    var buyLabel: TextView? = null
    var rentLabel: TextView? = null
    val buyLabelText: String get() = getString(R.string.property_buy)
    val rentLabelText: String get() = getString(R.string.property_rent)

    val safeContext: Context? get() = context

    private var home: HomeData? = null
    private var homeBannerView: TextView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var paused = false
    private var locationOptions: List<CategoryItem2>? = null
    private var selectedLocations: MutableList<String>? = null
    private val linkActions = mutableMapOf<String, () -> Unit>()

    /** Opens a URL through the app's url_check navigation; search does so as a search. */
    inner class NavigationDelegate {
        fun openUrl(url: String?) {
            if (!url.isNullOrEmpty()) appNavigationDataModel.checkAppUrl(url)
        }

        fun search(url: String?) {
            shouldRefreshHome = false
            openUrl(url)
        }
    }

    fun getLogTag(): String = logTag

    fun getSearchHandler(): NavigationDelegate = navigationDelegate

    fun getInflater(): LayoutInflater = layoutInflater

    fun setHomeBannerView(view: TextView?) {
        homeBannerView = view
    }

    fun getTitleView(): TextView? = titleView
    fun getSubtitleView(): TextView? = subtitleView
    fun getTitleText(): String? = AppPreferences.getString("slogan_1", "").ifEmpty { home?.slogan }
    fun getSubtitleText(): String? = AppPreferences.getString("slogan_2", "")

    fun getLocationOptions(): List<CategoryItem2>? = locationOptions
    fun getSelectedLocations(): MutableList<String>? = selectedLocations
    fun setSelectedLocations(locations: MutableList<String>) {
        selectedLocations = locations
    }

    fun findLinkAction(term: String): (() -> Unit)? = linkActions[term]

    fun createIconBackground(color: Int, radius: Float): Drawable = GradientDrawable().apply {
        cornerRadius = radius
        setColor(color)
    }

    fun buildAppNavigation(
        application: String,
        subApplications: List<String>,
        buyRent: String,
        channel: MobilePageChannel
    ): AppNavigation = AppNavigation(
        OtherData(catLevel = "", buyRent = buyRent, price = null, highlightPropertyId = null, mobilePageChannel = channel.tag),
        "", application, "", subApplications, false
    )

    fun getNavigationAction(appNavigation: AppNavigation): (() -> Unit)? = {
        if (isAdded) {
            shouldRefreshHome = false
            appNavigation.navigateToPage(R.id.mainFragmentContainer, parentFragmentManager, sourceFragment = this)
        }
    }

    /** The property search for a buy/rent tag and a channel tag, or null for an unknown channel. */
    fun getPropertySearchAction(buyRent: String, channel: String): (() -> Unit)? {
        val mobilePageChannel = MobilePageChannel.values().firstOrNull { it.tag == channel } ?: return null
        return getNavigationAction(
            buildAppNavigation(
                AppNavigationDataModel.APPLICATION.property.tag,
                listOf(AppNavigationDataModel.SUBAPPLICATION.search.tag),
                buyRent,
                mobilePageChannel
            )
        )
    }

    /** Stores and applies the language, then reloads the start data in it. */
    fun switchLanguage(lang: APP_LANG) {
        AppPreferences.putString("appLang", lang.app_lang)
        AppPreferences.putString(if (AppPreferences.getString("CNorHKmode") == "HK") "appLangHK" else "appLangCN", lang.app_lang)
        setAppLanguage(lang.app_lang)
        lifecycleScope.launch {
            val addresses = try {
                withContext(Dispatchers.IO) { ResolveHostsCoroutine().resolve() }
            } catch (e: Exception) {
                null
            }
            ConnectionCheckCoroutine(addresses, this@HomeViewController).check()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        workingVC = WeakReference(this)
        // A re-init (after a language switch or an error) ends in didSubmitSplash, which runs this.
        retryAction = { homeDataModel.requestData() }
        parentFragmentManager.setFragmentResultListener("homeData", this) { _, bundle ->
            BundleCompat.getParcelable(bundle, "home", HomeData::class.java)?.let { showHome(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.home_view_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.tv_home_title)
        subtitleView = view.findViewById(R.id.tv_home_subtitle)
        buyLabel = view.findViewById(R.id.tv_home_buy)
        rentLabel = view.findViewById(R.id.tv_home_rent)
        view.findViewById<View>(R.id.ll_home_buy_rent).setOnClickListener { showBuyRentSheet() }
        view.findViewById<ImageCarousel>(R.id.carousel_home_popular_estates).registerLifecycle(viewLifecycleOwner.lifecycle)
        view.findViewById<TextView>(R.id.tv_home_language).setOnClickListener {
            LanguageSheetCoroutine(this, AppPreferences.getString("appLang", APP_LANG.Traditional_Chi.app_lang)).show()
        }
        home?.let { showHome(it) }

        val args = arguments
        val errorMsg = args?.getString("error_msg")
        if (!errorMsg.isNullOrEmpty()) {
            args.remove("error_msg")
            showError(errorMsg, "3", args.getString("redirect_to"))
        }
        // An app link or check_url extra is stored by the activity; a push payload comes as check_url.
        val link = AppPreferences.getString("appLinkData", "").ifEmpty { args?.getString("check_url").orEmpty() }
        if (link.isNotEmpty()) {
            AppPreferences.putString("appLinkData", "")
            args?.remove("check_url")
            navigationDelegate.openUrl(link)
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        workingVC = WeakReference(this)
        // Coming back from a page a home handler opened keeps the shown data; otherwise it is reloaded.
        if (paused && shouldRefreshHome && shouldRefreshEstates && !homeDataModel.isLoading) {
            homeDataModel.requestData(HomeDataModel.ACTION.refresh.tag)
        }
        paused = false
        shouldRefreshHome = true
        shouldRefreshEstates = true
    }

    override fun onDestroy() {
        if (workingVC?.get() === this) workingVC = null
        super.onDestroy()
    }

    private fun showBuyRentSheet() {
        val sheetView = LayoutInflater.from(requireContext()).inflate(R.layout.bottom_sheet_dialog, null)
        val sheet = BottomSheetDialog(requireContext())
        sheet.setContentView(sheetView)
        sheetView.findViewById<TextView>(R.id.tv_buy).apply {
            text = buyLabelText
            setOnClickListener(ShowBuyRentSheetListener(this@HomeViewController, sheet))
        }
        sheetView.findViewById<TextView>(R.id.tv_rent).apply {
            text = rentLabelText
            setOnClickListener(ShowBuyRentSheetClickListener(this@HomeViewController, sheet))
        }
        sheetView.findViewById<View>(R.id.tv_shop).visibility = View.GONE
        sheetView.findViewById<View>(R.id.tv_carpark).visibility = View.GONE
        sheet.show()
    }

    private fun showHome(data: HomeData) {
        home = data
        val root = view ?: return
        root.post(SetLabelTextHelperCoroutine(this))
        UpdateLabelsCoroutine(this).updateLabels()
        val appLang = AppPreferences.getString("appLang", APP_LANG.Traditional_Chi.app_lang)
        root.findViewById<TextView>(R.id.tv_home_language).text =
            APP_LANG.values().firstOrNull { it.app_lang == appLang }?.description()
        linkActions.clear()

        val districtsLayout = root.findViewById<LinearLayout>(R.id.ll_home_districts)
        districtsLayout.removeAllViews()
        data.popularDistricts.orEmpty().forEach { district ->
            val row = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL }
            row.addView(TextView(requireContext()).apply {
                text = district.name
                setOnClickListener(KeywordClickListener(district, this@HomeViewController))
            })
            row.addView(TextView(requireContext()).apply {
                text = getString(R.string.common_search)
                setOnClickListener(SearchButtonClickListener(district, this@HomeViewController))
            })
            districtsLayout.addView(row)
            district.name?.let { name -> linkActions[name] = { navigationDelegate.openUrl(district.url) } }
        }

        val districtsResult = data.dataTrans?.epiDistrictsResult
        root.findViewById<ImageCarousel>(R.id.carousel_home_popular_estates).apply {
            carouselListener = CarouselAdapterListener(districtsResult, this@HomeViewController)
            setData(districtsResult?.items.orEmpty().map { CarouselItem(caption = it.detailDistrictName) })
        }

        val coverNews = data.coverNews
        root.findViewById<TextView>(R.id.tv_home_news).apply {
            text = coverNews?.search_cat
            setOnClickListener(
                NewsClickListener(this@HomeViewController, CarouselItem(caption = coverNews?.searchTitle, headers = mapOf("searchUrl" to coverNews?.search_url.orEmpty())))
            )
        }
        root.findViewById<TextView>(R.id.tv_home_news_title).apply {
            val title = coverNews?.searchTitle.orEmpty()
            text = SpannableString(title).apply {
                if (title.isNotEmpty()) setSpan(NewsTermLinkSpan(this@HomeViewController, title), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            movementMethod = LinkMovementMethod.getInstance()
            if (title.isNotEmpty()) linkActions[title] = {
                shouldRefreshHome = false
                navigationDelegate.openUrl(coverNews?.search_url)
            }
        }
    }

    override fun didHomeDataModelFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        showError(errorMsg, errorCode, redirectTo)
    }

    override fun didRecieveDataUpdate(home: HomeData?) {
        home?.let { showHome(it) }
    }

    override fun didRecieveDataUpdateRefresh(home: HomeData?) {
        home?.let { showHome(it) }
    }

    override fun didRecieveDataUpdateRefreshWithoutPropertyList(home: HomeData?) {
        home?.let { showHome(it) }
    }

    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (isAdded) appNavigation?.navigateToPage(R.id.mainFragmentContainer, parentFragmentManager, sourceFragment = this)
    }

    companion object {
        private var workingVC: WeakReference<HomeViewController>? = null

        /** The home screen currently created, if any. */
        fun getWorkingVC(): HomeViewController? = workingVC?.get()

        fun createController(checkUrl: String, redirectTo: String? = null, errorMsg: String? = null): HomeViewController =
            HomeViewController().apply {
                arguments = bundleOf("check_url" to checkUrl, "redirect_to" to redirectTo, "error_msg" to errorMsg)
            }
    }
}
