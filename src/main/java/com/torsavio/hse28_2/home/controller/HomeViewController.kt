package com.torsavio.hse28_2.home.controller

import com.torsavio.hse28_2.member.dradalio.controller.AddDradaLioFormViewController
import com.torsavio.hse28_2.basic.model.AppUtils
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.InnovationMobileCardSlider
import app.home.HomeData
import app.home.SliderMenu
import app.menu3.MainMenuItem
import app.property.list.HomePropertyListAdapter
import app.search.AppNavigation
import app.search.OtherData
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setAppLanguage
import com.torsavio.hse28_2.home.adapter.HOME_SLIDER_TYPE
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.home.adapter.HomePropertySliderCardAdapter
import com.torsavio.hse28_2.home.adapter.HomePropertySliderCardAdapterDelegate
import com.torsavio.hse28_2.home.model.HomeDataModel
import com.torsavio.hse28_2.home.model.HomeDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.BuyRent
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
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
 * fragment result, and wires the handlers of home/controller (buy/rent sheet, location spinner,
 * investment buttons, tools menu, popular districts, popular-estate carousel, card sliders, home
 * listings, transaction-record button, news shortcut, language sheet).
 */
class HomeViewController : ErrorHandlingFragment(), HomeDataModelDelegate, AppNavigationDataModelDelegate,
    HomePropertySliderCardAdapterDelegate, HomePropertyListAdapterDelegate {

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

    /** The kind the home listings show: the first of the home data's buyRentOrder. */
    private var listingsBuyRent: BuyRent = BuyRent.BUY
    private var listingsAdapter: HomePropertyListAdapter? = null
    private var listingsDataModel: PropertyDataModel? = null

    /** Page 1 of the listings of listingsBuyRent (property.apiUrls.search) fills the home listings. */
    private val listingsDelegate = object : Base_DataModelDelegate {
        override fun didRecieveDataUpdate(data: List<Any>?, grantTotalCount: String?, vipTotalCount: String?) {
            // Null data is the data model's "no more pages" signal: the shown rows stay.
            if (data != null && view != null) listingsAdapter?.updateItems(data.filterIsInstance<SearchRender>().toMutableList())
        }

        override fun didRecieveDataUpdateWithNote(data: List<Any>?, grantTotalCount: String?, otherData: Map<String, String>?) {
            didRecieveDataUpdate(data, grantTotalCount, null)
        }

        override fun didRecieveDataUpdateWithOther(data: List<Any>?, grantTotalCount: String?, otherData: Any?) {
            didRecieveDataUpdate(data, grantTotalCount, null)
        }

        override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
            showError(errorMsg, errorCode, null)
        }
    }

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
        // The location the home's spinner holds (category id, then the option's id) goes with the search.
        OtherData(catLevel = "", buyRent = buyRent, locations = selectedLocations?.joinToString(","), price = null,
            highlightPropertyId = null, mobilePageChannel = channel.tag, isSqHomeSearch = true),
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
        view.findViewById<TextView>(R.id.tv_home_location_buy).apply {
            text = buyLabelText
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) = showChannelSheet(BuyRent.BUY)
            })
        }
        view.findViewById<TextView>(R.id.tv_home_location_rent).apply {
            text = rentLabelText
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) = showChannelSheet(BuyRent.RENT)
            })
        }
        view.findViewById<ImageCarousel>(R.id.carousel_home_tools).registerLifecycle(viewLifecycleOwner.lifecycle)
        view.findViewById<RecyclerView>(R.id.rv_home_listings).apply {
            layoutManager = LinearLayoutManager(requireContext())
            isNestedScrollingEnabled = false
            listingsAdapter?.let { adapter = it }
        }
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

    /** A kind's search sheet: one row a channel, each opening the property search of that kind and channel. */
    private fun showChannelSheet(buyRent: BuyRent) {
        val sheetView = LayoutInflater.from(requireContext()).inflate(R.layout.bottom_sheet_dialog, null)
        val sheet = BottomSheetDialog(requireContext())
        sheet.setContentView(sheetView)
        listOf(
            Triple(R.id.tv_buy, MobilePageChannel.RESIDENTIAL, R.string.home_residential),
            Triple(R.id.tv_rent, MobilePageChannel.OFFICE, R.string.home_office),
            Triple(R.id.tv_shop, MobilePageChannel.SHOP, R.string.home_shop),
            Triple(R.id.tv_carpark, MobilePageChannel.CARPARK, R.string.home_car_park)
        ).forEach { (id, channel, label) ->
            sheetView.findViewById<TextView>(id).apply {
                text = getString(label)
                visibility = View.VISIBLE
                setOnClickListener(
                    if (buyRent == BuyRent.BUY) BuyOptionClickListener(this@HomeViewController, channel, sheet)
                    else RentOptionClickListener(this@HomeViewController, channel, sheet)
                )
            }
        }
        sheet.show()
    }

    private fun showHome(data: HomeData, withListings: Boolean = true) {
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
                setPadding((16 * resources.displayMetrics.density).toInt(), 0, 0, 0)
                setTextColor(requireContext().getColor(R.color.color_royal_blue))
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

        showLocations(root, data)
        showInvestmentButtons(root, data)
        showToolsMenu(root, data.sliderMenu)
        showCardSliders(root, data)
        showTransactionButton(root, data)
        // After SetLabelTextHelperCoroutine has set the slogan: its terms that name a home link become links.
        root.post {
            applyTermSpans(titleView)
            applyTermSpans(subtitleView)
        }
        if (withListings) loadListings(root, data)
    }

    /** The location spinner: the options of the first field of the listings kind's property menu. */
    private fun showLocations(root: View, data: HomeData) {
        listingsBuyRent = findBuyRentByTag(data.buyRentOrder?.split(",")?.firstOrNull()) ?: BuyRent.BUY
        val menu = if (listingsBuyRent == BuyRent.BUY) data.PropertyMenuBuy ?: data.PropertyMenuRent else data.PropertyMenuRent ?: data.PropertyMenuBuy
        val field = menu?.menuFields?.firstOrNull()
        val options = field?.menuItems.orEmpty().map { CategoryItem2(id = it.value, name = it.name) }.toMutableList()
        locationOptions = options
        selectedLocations = null
        root.findViewById<View>(R.id.ll_home_location).visibility = if (options.isEmpty()) View.GONE else View.VISIBLE
        root.findViewById<Spinner>(R.id.sp_home_location).apply {
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, options)
            onItemSelectedListener = LocationSpinnerListener(this@HomeViewController, CategoryItem2(id = field?.field, name = field?.fieldName, subCat = options))
        }
    }

    /** The investment buttons of buy and of rent: each opens its price range's search link. */
    private fun showInvestmentButtons(root: View, data: HomeData) {
        val layout = root.findViewById<LinearLayout>(R.id.ll_home_investment)
        layout.removeAllViews()
        listOf(R.string.home_investment_buy to data.investmentBtnsBuy, R.string.home_investment_rent to data.investmentBtnsRent).forEach { (title, buttons) ->
            if (buttons.isNullOrEmpty()) return@forEach
            layout.addView(TextView(requireContext()).apply {
                text = getString(title)
                setTextColor(requireContext().getColor(R.color.color_black))
            })
            val row = FlexboxLayout(requireContext()).apply { flexWrap = FlexWrap.WRAP }
            buttons.forEach { button ->
                linkActions[button.showWord] = { navigationDelegate.search(button.url) }
                row.addView(TextView(requireContext()).apply {
                    text = button.showWord
                    setTextColor(requireContext().getColor(R.color.color_black))
                    setBackgroundColor(requireContext().getColor(R.color.home_button_background))
                    val pad = (8 * resources.displayMetrics.density).toInt()
                    setPadding(pad, pad, pad, pad)
                    layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .apply { setMargins(0, pad / 2, pad, pad / 2) }
                    setOnClickListener(ActionClickListener(this@HomeViewController, button.showWord))
                })
            }
            layout.addView(row)
        }
    }

    /** The tools menu: the home data's sliderMenu as pages of menu cells, each opening its link. */
    private fun showToolsMenu(root: View, sliderMenu: List<SliderMenu>?) {
        val items = sliderMenu.orEmpty().mapIndexed { index, entry ->
            entry.itemPressed = {
                shouldRefreshHome = false
                navigationDelegate.openUrl(entry.link)
            }
            linkActions[entry.name] = entry.itemPressed!!
            MainMenuItem(
                name = entry.name,
                icon = menuIcon(entry.key),
                color = requireContext().getColor(MENU_COLORS[index % MENU_COLORS.size]),
                itemPressed = entry.itemPressed
            )
        }
        val pages = items.chunked(MENU_COLUMNS * MENU_ROWS).withIndex().associate { it.index to it.value }
        val itemWidth = (resources.displayMetrics.widthPixels - (16 * resources.displayMetrics.density).toInt()) / MENU_COLUMNS
        root.findViewById<ImageCarousel>(R.id.carousel_home_tools).apply {
            visibility = if (pages.isEmpty()) View.GONE else View.VISIBLE
            carouselListener = CarouselMenuBinder(pages, this@HomeViewController, itemWidth)
            setData(pages.keys.map { CarouselItem() })
        }
    }

    private fun menuIcon(key: String?): Int = when (key) {
        "buy", "rent" -> R.drawable.apartment
        "new-properties" -> R.drawable.city_buildings
        "estate" -> R.drawable.building
        "transaction_data", "epi" -> R.drawable.exchange
        "schoolnet" -> R.drawable.documents
        "agentcompany_search", "member" -> R.drawable.user
        "service-apartment" -> R.drawable.business_building
        "mortgage" -> R.drawable.money_bag
        "furniture" -> R.drawable.stack
        "news" -> R.drawable.info
        "setting" -> R.drawable.refresh
        else -> R.drawable.place_marker
    }

    /** The card sliders, each under its heading, with the slider's "more" link below it when it has one. */
    private fun showCardSliders(root: View, data: HomeData) {
        val layout = root.findViewById<LinearLayout>(R.id.ll_home_card_sliders)
        for (i in 0 until layout.childCount) (layout.getChildAt(i) as? ImageCarousel)?.let { viewLifecycleOwner.lifecycle.removeObserver(it) }
        layout.removeAllViews()
        listOf<Triple<InnovationMobileCardSlider?, HOME_SLIDER_TYPE, Int>>(
            Triple(data.innovationMobileCardSlider, HOME_SLIDER_TYPE.PROPERTY_TOP, R.string.home_slider_innovation),
            Triple(data.propertyListingSellCardsSlider, HOME_SLIDER_TYPE.PROPERTY_TOP, R.string.home_slider_sell),
            Triple(data.propertyListingRentCardsSlider, HOME_SLIDER_TYPE.PROPERTY_BOTTOM, R.string.home_slider_rent),
            Triple(data.newPropertiesCardsSlider, HOME_SLIDER_TYPE.NEW_PROPERTY, R.string.home_slider_new_properties),
            Triple(data.dataNewsNew, HOME_SLIDER_TYPE.NEWS, R.string.home_slider_news),
            Triple(data.movieCardSlider, HOME_SLIDER_TYPE.NEWS, R.string.home_slider_movie)
        ).forEach { (slider, type, title) ->
            val cards = slider?.cards?.filterNotNull().orEmpty()
            if (cards.isEmpty()) return@forEach
            layout.addView(TextView(requireContext()).apply {
                text = getString(title)
                setTextColor(requireContext().getColor(R.color.color_black))
                setBackgroundColor(requireContext().getColor(R.color.home_section_background))
                val pad = (8 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad, pad, pad)
            })
            val cardAdapter = HomePropertySliderCardAdapter(this, type, cards, this)
            layout.addView(ImageCarousel(requireContext(), null).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (300 * resources.displayMetrics.density).toInt())
                registerLifecycle(viewLifecycleOwner.lifecycle)
                carouselListener = cardAdapter
                setData(cardAdapter.carouselItems())
            })
            val more = slider?.moreBtn
            if (slider?.isShowMoreBtn == true && !more?.url.isNullOrEmpty()) {
                layout.addView(TextView(requireContext()).apply {
                    text = more?.show_word
                    setTextColor(requireContext().getColor(R.color.color_royal_blue))
                    val pad = (8 * resources.displayMetrics.density).toInt()
                    setPadding(pad, pad, pad, pad)
                    setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) = didSelectItem(type, more?.url.orEmpty())
                    })
                })
            }
        }
    }

    /** The transaction-record button, for the members the home data says may submit one. */
    private fun showTransactionButton(root: View, data: HomeData) {
        val word: String? = data.showTransactionSubmitBtnWord
        // It opens the transaction-record form, as the member centre's "provide transaction news" row does.
        if (data.showTransactionSubmitBtn && !word.isNullOrEmpty()) linkActions[word] = {
            shouldRefreshHome = false
            val form = AddDradaLioFormViewController()
            AppUtils.showFragment(R.id.mainFragmentContainer, form, parentFragmentManager, form.logTag)
        }
        root.findViewById<TextView>(R.id.tv_home_transaction).apply {
            visibility = if (data.showTransactionSubmitBtn && !word.isNullOrEmpty()) View.VISIBLE else View.GONE
            text = word
            setOnClickListener(word?.let { ActionClickListener(this@HomeViewController, it) })
        }
    }

    /** Makes each term of the text that names a home link (linkActions) a link to it. */
    private fun applyTermSpans(textView: TextView?) {
        val text = textView?.text?.toString().orEmpty()
        if (text.isEmpty()) return
        val spannable = SpannableString(text)
        linkActions.keys.filter { it.isNotEmpty() }.forEach { term ->
            val start = text.indexOf(term, ignoreCase = true)
            if (start >= 0) spannable.setSpan(SearchTermLinkSpan(this, term), start, start + term.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (spannable.getSpans(0, text.length, SearchTermLinkSpan::class.java).isNotEmpty()) {
            textView?.text = spannable
            textView?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /** The home listings: a new list for the listings kind, filled by page 1 of its search. */
    private fun loadListings(root: View, data: HomeData) {
        val list = root.findViewById<RecyclerView>(R.id.rv_home_listings)
        if (listingsAdapter?.buyRent != listingsBuyRent) {
            listingsAdapter = HomePropertyListAdapter(parentFragmentManager, listingsBuyRent, true, R.id.mainFragmentContainer)
                .also { it.delegate = this }
            listingsDataModel = PropertyDataModel(requireContext(), listingsBuyRent, MobilePageChannel.ALL, false)
                .also { it.delegate = listingsDelegate }
        }
        if (list.adapter !== listingsAdapter) list.adapter = listingsAdapter
        listingsDataModel?.requestData(true, listOf("buyRent" to listingsBuyRent.tag), false, null)
    }

    override fun didSelectItem(type: HOME_SLIDER_TYPE, url: String) {
        Log.i(logTag, "slider $type: $url")
        shouldRefreshHome = false
        navigationDelegate.openUrl(url)
    }

    override fun didSelectItemNavigateToView(type: HOME_SLIDER_TYPE, appNavigation: AppNavigation?) {
        Log.i(logTag, "slider $type: ${appNavigation?.targetApplication}")
        if (isAdded && appNavigation != null) {
            shouldRefreshHome = false
            appNavigation.navigateToPage(R.id.mainFragmentContainer, parentFragmentManager, sourceFragment = this)
        }
    }

    /** A home listing's row opened its detail page: coming back keeps the home as it is. */
    override fun didSelectPrem(buyRent: BuyRent) {
        shouldRefreshHome = false
    }

    /** Back from a listing's detail: the home data again, the listings where they are. */
    override fun didPropertyDetailBack() {
        homeDataModel.requestData(HomeDataModel.ACTION.refreshWithoutPropertyList.tag)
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
        home?.let { showHome(it, withListings = false) }
    }

    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (isAdded) appNavigation?.navigateToPage(R.id.mainFragmentContainer, parentFragmentManager, sourceFragment = this)
    }

    companion object {
        private const val MENU_COLUMNS = 4
        private const val MENU_ROWS = 2
        private val MENU_COLORS = intArrayOf(
            R.color.color_LightOrange, R.color.color_powderblue, R.color.color_superLightLightgreen, R.color.color_LightRed,
            R.color.color_cornsilk, R.color.color_LightTealBlue, R.color.color_linen, R.color.color_honeydew
        )

        private var workingVC: WeakReference<HomeViewController>? = null

        /** The home screen currently created, if any. */
        fun getWorkingVC(): HomeViewController? = workingVC?.get()

        fun createController(checkUrl: String, redirectTo: String? = null, errorMsg: String? = null): HomeViewController =
            HomeViewController().apply {
                arguments = bundleOf("check_url" to checkUrl, "redirect_to" to redirectTo, "error_msg" to errorMsg)
            }
    }
}
