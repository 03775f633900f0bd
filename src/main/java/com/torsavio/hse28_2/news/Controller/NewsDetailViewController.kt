/*
 * Shows one news article in a RecyclerView. The fragment reads the article URL and its options
 * from the arguments or the saved state, then asks the detail data model to fetch the article.
 * Each result either builds the screen for the first time or replaces the adapter rows. buildItems
 * turns the fetched NewsItem into pairs keyed by TAG ordinals, and NewsDetailAdapter renders them;
 * the article body uses one pooled WebView and a separate banner uses a second one. Share, like
 * and view counters go through the action data model. Leaving the screen runs createPopAction,
 * which hands detailRender and adapterPosition to the delegate before popping the parent back
 * stack.
 */
package com.torsavio.hse28_2.news.Controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.Visited
import com.torsavio.hse28_2.basic.View.ScrollHelper
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.BANNER_TYPE
import com.torsavio.hse28_2.basic.model.BannerWebViewDataModel
import com.torsavio.hse28_2.basic.model.BannerWebViewDataModelDelegate
import com.torsavio.hse28_2.basic.model.WebViewPoolDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.UserHistory
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.PoolWebViewClient
import com.torsavio.hse28_2.basic.model.handleException
import com.torsavio.hse28_2.basic.model.openWhatsApp
import com.torsavio.hse28_2.basic.model.parseIntOrNull
import com.torsavio.hse28_2.basic.model.releaseFragment
import com.torsavio.hse28_2.basic.model.safeContext
import com.torsavio.hse28_2.basic.model.shareContent
import com.torsavio.hse28_2.basic.model.showNavigation
import com.torsavio.hse28_2.basic.model.trackScreen
import com.torsavio.hse28_2.news.Adapter.NewsDetailAdapterDelegate
import com.torsavio.hse28_2.news.Model.NewsDetailActionDataModel
import com.torsavio.hse28_2.news.Model.NewsDetailActionDataModelDelegate
import com.torsavio.hse28_2.news.Model.NewsDetailDataModel
import com.torsavio.hse28_2.news.Model.NewsDetailDataModelDelegate

import hk.com.squarefoot.app.R

import app.swipe.ActionRunner

import app.newsdetail.NewsDetailAdapter
import app.picture.SliderPictures
import app.picture2.PicItem2
import app.detail2.NewsItem
import app.recyclerview.attachDirectionLock
import app.search.AppNavigation
import prefs.AppPreferences

import org.json.JSONObject

/**
 * Implements each model's delegate interface, so the detail, banner, navigation and action models
 * and the WebView pool all call back into this fragment once their delegate is set in
 * onViewCreated.
 */
class NewsDetailViewController : ErrorHandlingFragment(),
    NewsDetailDataModelDelegate,
    BannerWebViewDataModelDelegate,
    AppNavigationDataModelDelegate,
    NewsDetailActionDataModelDelegate,
 NewsDetailAdapterDelegate, WebViewPoolDelegate {

    companion object {
        /**
         * The bundle keys written here are the ones onCreateView reads back. adapterPosition
         * defaults to -1 and is only passed unchanged to the delegate when the screen is popped.
         */
        fun newInstance(detailUrl: String, adapterPosition: Int = -1, isPopup: Boolean = false, delay: Long = 0): NewsDetailViewController {
            val f = NewsDetailViewController()
            val args = Bundle()
            args.putString("detailUrl", detailUrl)
            args.putInt("adapterPosition", adapterPosition)
            args.putBoolean("isPopup", isPopup)
            args.putLong("delay", delay)
            f.arguments = args
            return f
        }
    }

    /**
     * The ordinals are the row type ids that buildItems pairs with each row's data, so reordering
     * entries changes the ids that NewsDetailAdapter receives. updateWebViewStatus passes the
     * WebViewContent ordinal to updateItem.
     */
    enum class TAG {
        Picture,
        PictureSlider,
        SliderPictureCats,
        Title,
        Category,
        Date,
        Banner,
        Content,
        WebViewContent,
        YouTube,
        Divide,
        DisclaimerWord
    }

    /**
     * These names mirror the keys that buildItems writes into the Category row's map.
     */
    enum class STATUS_TAG {
        detailEditBy,
        detailTimesAgo,
        detailMatchCats,
        searchViews,
        searchEditBy,
        searchTimesAgo,
        detailShareTimes,
        detailLikeTimes
    }

    /**
     * Receives the final detailRender and adapterPosition from createPopAction just before the
     * fragment pops itself.
     */
    var newsDetailViewControllerDelegate: NewsDetailViewControllerDelegate? = null

    val logTag = "NewsDetailVC"
    /**
     * Makes sure the view counter is sent at most once per fragment instance, even if initView
     * runs again.
     */
    private var newsCounted: Boolean = false
    /**
     * Makes sure a tap on the like button sends the like counter at most once per fragment
     * instance.
     */
    private var likeCounted: Boolean = false

    private val gson = Gson()
    /**
     * Lazy because requireContext only works once the fragment is attached; the first access
     * happens in onViewCreated.
     */
    private val newsDetailDatamodel: NewsDetailDataModel by lazy {
        NewsDetailDataModel(requireContext())
    }

    private  val actionDataModel: NewsDetailActionDataModel by lazy {
        NewsDetailActionDataModel(requireContext())
    }
    /**
     * Taken from the arguments and copied to the adapter in initRecyclerView when that adapter is
     * created.
     */
    private var delay: Long? = null
    private var detailUrl: String? = null
    private var adapterPosition: Int = -1
    /**
     * When this is set through setDetailRender before the fragment is shown, onViewCreated builds
     * the screen at once. Otherwise it stays null until the first fetch returns.
     */
    var detailRender: NewsItem? = null
    private var relatedNews: List<PicItem2>? = null
    /**
     * Kept between buildItems calls, so a later NewsItem that has no sliderPictures still shows
     * the slider from an earlier one.
     */
    private var pictureSlider: SliderPictures? = null

    private val appNavigationModel: AppNavigationDataModel by lazy {
        AppNavigationDataModel(requireContext())
    }

    private val bannerWebViewDataModel: BannerWebViewDataModel by lazy {
        createBannerModel()
    }

    private fun createBannerModel(): BannerWebViewDataModel {
        return BannerWebViewDataModel()
    }


    /**
     * Article body WebView, obtained from the shared pool in onViewCreated and given back to it in
     * onDestroy.
     */
    private var webView: WebView? = null

    /**
     * Banner WebView from the same pool. It stays GONE until didGetBanner receives a non-empty
     * banner.
     */
    private var bannerWebView: WebView? = null

    private var toolBarBack: RelativeLayout? = null
    private var toolBarTitle: TextView? = null
    private var toolBarRightIcon: ImageView? = null
    private var shareButton: LinearLayout? = null
    private var whatsappButton: LinearLayout? = null
    private var likeButton: LinearLayout? = null
    private var likeIcon: ImageView? = null
    private var likeText: TextView? = null
    private var webViewPool: WebViewPool? = null
    private var bannerLoaded: Boolean = false
    private var isPopup: Boolean = false
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var appLang: String? = null
    private val scrollHelper = ScrollHelper()
    /**
     * The back stack sizes captured in onViewCreated. The listeners below compare the current size
     * against them.
     */
    private var parentBackStackCount = 0
    private var childBackStackCount = 0
    private val parentBackStackListener = FragmentManager.OnBackStackChangedListener { popIfDone() }
    private val childBackStackListener = FragmentManager.OnBackStackChangedListener { popChildIfDone() }

    /**
     * Runs when the parent back stack changes. Once its size is back to the count captured in
     * onViewCreated, a fresh pop action is registered with ActionRunner again.
     */
    private fun popIfDone() {
        if (isAdded && parentFragmentManager.backStackEntryCount == parentBackStackCount) {
            ActionRunner().register(createPopAction())
        }
    }

    /**
     * Does the same as popIfDone, but for the child back stack that holds the navigation fragments
     * shown by showNavigation.
     */
    private fun popChildIfDone() {
        if (isAdded && childFragmentManager.backStackEntryCount == childBackStackCount) {
            ActionRunner().register(createPopAction())
        }
    }

    /**
     * The back callback is bound to this fragment's lifecycle and is created enabled, so a system
     * back press runs the pop action, which notifies the delegate first. The bottom navigation bar
     * is hidden while this screen exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this@NewsDetailViewController.activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createPopAction().invoke()
                }
            }
        )
        this@NewsDetailViewController.activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility =
            View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):
            View? {
        // Saved state takes precedence over the arguments, so a recreated fragment keeps the URL
        // that a fetch may have changed in didRecieveDataUpdate.
        if (savedInstanceState != null) {
            detailUrl = savedInstanceState.getString("detailUrl")
            adapterPosition = savedInstanceState.getInt("adapterPosition")
            isPopup = savedInstanceState.getBoolean("isPopup")
            delay = savedInstanceState.getLong("delay")
        } else {
            detailUrl = arguments?.getString("detailUrl")
            // Falls back to -1 and false when the fragment has no arguments bundle.
            adapterPosition = arguments?.getInt("adapterPosition") ?: -1
            isPopup = arguments?.getBoolean("isPopup") ?: false
            delay = arguments?.getLong("delay")
        }
        return inflater.inflate(
            R.layout.fragment_news_detail_view_controller,
            container,
            false
        )
    }

    override fun onDestroy() {
        Log.i(logTag, "onDestroy")
        // Both WebViews go back to the pool here rather than in onDestroyView, so they outlive
        // this fragment's view while it waits on the back stack; a recreated view returns them
        // before it takes new ones.
        webViewPool?.discardWebView(webView)
        webViewPool?.discardWebView(bannerWebView)
        // After the WebViews are handed back, the pool reference is dropped.
        webViewPool = null

        releaseFragment(id)
        super.onDestroy()
    }

    /**
     * Removes the two back stack listeners added in onViewCreated. Clearing the adapter also drops
     * the adapter's reference to this fragment, which it was given as newsDetailVC.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        parentFragmentManager.removeOnBackStackChangedListener(parentBackStackListener)
        childFragmentManager.removeOnBackStackChangedListener(childBackStackListener)
        recyclerView?.let { rv ->
            rv.adapter = null
        }
    }


    override fun onDetach() {
        Log.i(logTag, "onDetach")

        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        // Page timing is reported only while the analytics preference is on. The page end here
        // pairs with the page start in onResume under the same logTag name.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        trackScreen("${logTag}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("detailUrl", detailUrl)
        outState.putInt("adapterPosition", adapterPosition)
        outState.putBoolean("isPopup", isPopup)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(logTag)

        // The language read here decides the font wrapper that buildItems and updateWebViewStatus
        // put around the article HTML.
        appLang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
        val self = this@NewsDetailViewController.createPopAction()

        // Registers the pop action with ActionRunner as soon as the view exists. popIfDone and
        // popChildIfDone register it again later.
        ActionRunner().register(self)
        parentFragmentManager.addOnBackStackChangedListener(parentBackStackListener)
        childFragmentManager.addOnBackStackChangedListener(childBackStackListener)
        // The counts are captured after the listeners are added, so the first return to these
        // sizes counts as being back on this screen.
        parentBackStackCount = parentFragmentManager.backStackEntryCount
        childBackStackCount = childFragmentManager.backStackEntryCount


        webViewPool = WebViewPool.getInstance()
        webViewPool?.delegate = this


        newsDetailDatamodel.delegate = this
        appNavigationModel.delegate = this
        // The context must be set before requestBanner, which calls back into didGetBanner.
        bannerWebViewDataModel.context = requireContext()
        bannerWebViewDataModel.delegate = this
        actionDataModel.delegate = this
        bannerWebViewDataModel.requestBanner(BANNER_TYPE.APP_ANDROID_NEWS_DETAIL)
        bannerLoaded = false

        // A recreated view first hands back the WebViews it still holds, so the pool does not give
        // out a pair it already counts as in use.
        webViewPool?.discardWebView(webView)
        webViewPool?.discardWebView(bannerWebView)
        webView = webViewPool?.obtainWebView()
        bannerWebView = webViewPool?.obtainWebView()
        bannerWebView?.visibility = View.GONE


        // With no preset article, the view is built in didRecieveDataUpdate once the fetch
        // returns. With a preset one, the screen is built at once and the fetch only refreshes it.
        // A null or empty URL pops the screen.
        if (detailRender == null) {
            if (detailUrl.isNullOrEmpty()) {
                Log.i(logTag, "Error: url is nil")
                parentFragmentManager.popBackStack()
                return
            } else {
                newsDetailDatamodel.requestData(detailUrl)
            }
        } else {
            newsDetailDatamodel.requestData(detailUrl)

            this@NewsDetailViewController.initView()
        }
    }

    // Cycles the content font size 4 -> 5 -> 6 -> 7 -> 4 and reloads the content row
    private fun updateWebViewStatus(){
        val getWebViewStatus = AppPreferences.getString("webView_string_status","5")
        var num = ""
        num = when(getWebViewStatus){
            "4"->{
                "5"
            }
            "5"->{
                "6"
            }
            "6"->{
                "7"
            }
            "7"->{
                "4"
            }
            else ->{
                "4"
            }
        }
        AppPreferences.putString("webView_string_status",num)

        // Builds the body with the same wrapper as buildItems, so the two must change together.
        // When the article has no desc, nothing is reloaded.
        detailRender?.let { detailRender ->
            val html = detailRender.detail?.desc ?: return
            val body = when (appLang) {
                APP_LANG.English.app_lang -> "<div style=\"font-family:Merriweather,Merriweather fallback,serif\"><font size=\"$num\">" + html + "</font></div>"
                else -> "<font size=\"$num\">" + html + "</font>"
            }
            this.recyclerView?.adapter?.let { adapter ->
                if (adapter is NewsDetailAdapter) {
                    val row = TAG.WebViewContent
                    adapter.updateItem(row.ordinal, Pair(row.ordinal, Pair(
                        body,
                        this.webView
                    ))
                    )
                }
            }
        }

    }

    /**
     * Adds the article id to the news view history and ignores any failure while doing so. It then
     * switches detailUrl to the item's searchUrl, so later refreshes fetch from that URL. The new
     * item is compared with the shown one, and the result picks one of three cases: same data,
     * first data, or changed data.
     */
    override fun didRecieveDataUpdate(d: NewsItem?) {
        Log.i(logTag, "didRecieveDataUpdate - Done ${d?.detail?.title}")
        if (isAdded) {
            try {
                d?.newsId?.let { t ->
                    Visited(
                        UserHistory.getViewHistory(),
                        History.APPLICATION.news
                    ).add(t)
                }
            } catch (e: Exception) {
            }

            this@NewsDetailViewController.detailUrl = d?.searchUrl
            // Even when the data is identical, the rows are rebuilt from the current detailRender.
            if (isSameDetail(detailRender, d)) {
                Log.i(logTag, "---No need update - identical---")
                this@NewsDetailViewController.recyclerView?.adapter?.let {
                    val adapter = it as? NewsDetailAdapter
                    adapter?.setItems(buildItems(detailRender = this@NewsDetailViewController.detailRender))
                }
            } else {
                // On the first result the fragment stores the item and builds the whole view
                // through initView.
                if (this@NewsDetailViewController.detailRender == null) {
                    this@NewsDetailViewController.detailRender = d
                    this@NewsDetailViewController.relatedNews = this@NewsDetailViewController.relatedNews?.toMutableList()
                    if (this@NewsDetailViewController.isAdded) {
                        this@NewsDetailViewController.initView()
                    }
                } else {
                    // On later results the old newsId is copied onto the new item before the rows
                    // are replaced. If the shown item has no newsId, the new data is dropped.
                    this@NewsDetailViewController.detailRender?.newsId?.let { oldNewsId ->
                        d?.newsId = oldNewsId

                        this@NewsDetailViewController.detailRender = d

                        this@NewsDetailViewController.recyclerView?.adapter?.let {
                            val adapter = it as? NewsDetailAdapter
                            adapter?.setItems(buildItems(d))
                        }
                    }
                }
                Log.i(logTag, "---Updated---")
            }
            // Ends the pull-to-refresh spinner that the refresh listener in initView may have
            // started.
            this@NewsDetailViewController.swipeRefresh?.isRefreshing = false

            // Marks the current section and sub-section in preferences; createPopAction clears
            // both values when the screen closes.
            AppPreferences.putString("appEntry", "news")
            AppPreferences.putString("appSubEntry", "detail")

        }
    }

    /**
     * Compares the two items through their Gson JSON, so any difference in a serialized field
     * counts. Two nulls are equal. A single null serializes as "null" and never matches an object.
     */
    fun isSameDetail(old: NewsItem?, new: NewsItem?): Boolean {
        val old_jsonString = gson.toJson(old)
        val new_jsonString = gson.toJson(new)
        if (old == null && new == null) {
            return true
        }
        return gson.toJson(old) == gson.toJson(new)
    }

    /**
     * Shows the navigation target inside this fragment's child container, so the child back stack
     * listener tracks it.
     */
    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (isAdded && appNavigation != null) {
            appNavigation.let {
                val childFM = childFragmentManager
                it.showNavigation(
                    R.id.news_detail_fragment_container,
                    childFM,
                    activity = requireActivity()
                )
            }
        }
    }

    /**
     * checkAppUrl reports its result through didRecieveDataUpdate(AppNavigation), which shows it
     * as a child fragment.
     */
    override fun navigationTo(url: String) {
        appNavigationModel.checkAppUrl(url)
    }

    /**
     * The Url argument is passed on to loadBanner as the HTML body. A null or empty value hides
     * the banner WebView.
     */
    override fun didGetBanner(
        Url: String?,
        width: Int,
        height: Int,
        clickURL: String?
    ) {
        if (Url != null && Url != "") {
            this@NewsDetailViewController.bannerWebView?.visibility = View.VISIBLE
            this@NewsDetailViewController.loadBanner(Url)
        } else {
            this@NewsDetailViewController.bannerWebView?.visibility = View.GONE
        }


    }

    /**
     * If the pool gave no banner WebView, a new one is created. It is then removed from any
     * earlier parent so the adapter can attach it to the banner row again. Loading the HTML
     * against the app's base URL is followed by a full adapter refresh, so the row rebinds.
     */
    private fun loadBanner(html: String) {
        if (html.length > 0) {

            if (this@NewsDetailViewController.bannerWebView == null) {
                this@NewsDetailViewController.bannerWebView = this@NewsDetailViewController.createWebView()

            }

            if (bannerWebView?.parent != null) {
                (bannerWebView?.parent as ViewGroup).removeView(bannerWebView)
            }


            bannerWebView?.settings?.useWideViewPort = true
            bannerWebView?.setInitialScale(100)
            bannerWebView?.loadDataWithBaseURL(
                AppConfig.baseUrl(),
                html,
                "text/html",
                "utf-8",
                null
            )
            var adapter = recyclerView?.adapter
            if (adapter is NewsDetailAdapter) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Stops the refresh spinner before showing the error, so a failed pull-to-refresh does not
     * stay stuck.
     */
    override fun didFailWithError(
        code: String?,
        message: String,
        isFatal: Boolean,
        redirectTo: String?,
        connection_error: Boolean?
    ) {
        swipeRefresh?.isRefreshing = false
        showError(message, code)
    }

    override fun didIncrementCounter() {
    }

    /**
     * The page sends openIndex counting from 1, and it is shifted down by one before reaching
     * didSelectPic. For example, "3" opens picture 2. Zero, negative or non-numeric values are
     * ignored.
     */
    override fun didFromJsAndroid(data: JSONObject) {
        val adapter = recyclerView?.adapter
        val adapter1 =  if(adapter is NewsDetailAdapter) adapter else null
        adapter1?.let {
            val openIndex = data.optString("openIndex")
            val url = data.optString("url")

            Log.i(it.logTag, "openIndex:$openIndex url:$url")
            val maxImageCount = openIndex.parseIntOrNull()

            val index = (maxImageCount ?: 0) - 1
            if (index >= 0) {
                val i = (openIndex.parseIntOrNull() ?: 0) - 1
                adapter1.didSelectPic(i)
            }
        }
    }

    /**
     * Called from onViewCreated or from the first data result, and it needs the view to exist
     * because it calls requireView. initRecyclerView must run first, because the steps that fill
     * the rows use the adapter it creates.
     */
    private fun initView() {
        Log.i(logTag, "---initView---")
        initRecyclerView()

        swipeRefresh = view?.findViewById(R.id.swipeRefresh_news_detail)
        swipeRefresh?.let { sr ->
            sr.setColorSchemeResources(R.color.color_green)

            // A pull starts a new fetch only when none is already running; the spinner is stopped
            // in didRecieveDataUpdate or didFailWithError.
            sr.setOnRefreshListener {
                if (sr.isRefreshing) {
                    if (this@NewsDetailViewController.newsDetailDatamodel?.requesting != true) {
                        this@NewsDetailViewController.newsDetailDatamodel?.requestData(this@NewsDetailViewController.detailUrl)
                    }
                }
            }
        }

        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarRightIcon = requireView().findViewById(R.id.iv_tool_bar_right_icon)
        shareButton = requireView().findViewById(R.id.ll_news_detail_share)
        whatsappButton = requireView().findViewById(R.id.ll_news_detail_whatsapp_share)
        likeButton = requireView().findViewById(R.id.ll_news_detail_like)
        likeIcon = requireView().findViewById(R.id.img_like)
        likeText = requireView().findViewById(R.id.tv_like)

        toolBarRightIcon?.visibility = View.VISIBLE
        toolBarRightIcon?.setImageResource(R.drawable.text_width)

        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = createPopAction().invoke()
        })

        detailRender?.detail?.let {
            it.title?.let {
                toolBarTitle?.text = it
            }
        }
        // Updates the adapter's text sizes and also steps the body font through
        // updateWebViewStatus, but only once a body WebView exists.
        toolBarRightIcon?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                this@NewsDetailViewController.recyclerView?.adapter?.let {
                    val adapter = it as? NewsDetailAdapter
                    adapter?.updateTextSizes()
                }
                if(this@NewsDetailViewController.webView!=null){
                    this@NewsDetailViewController.updateWebViewStatus()
                }
            }
        })

        // This client replaces the pool's client on the body WebView.
        webView?.let { wv ->
            wv.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    view?.let { v ->
                        v.evaluateJavascript("(function() {return document.getElementsByTagName('html')[0].outerHTML;})();") { s ->
                            Log.i(logTag, "---news webClient---:$s")
                            if (s.contains("platform")) {
                                s.contains("android")
                            }
                        }
                    }
                }

                // Links that start with the app's main site prefix go to in-app navigation through
                // checkAppUrl. Any other link loads in the same WebView. Both branches return
                // true, so the WebView's default handling never runs.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    if (request?.url?.toString()?.startsWith("https://www.site-one.example") == true) {
                        request?.url?.toString()
                            ?.let {
                                this@NewsDetailViewController.appNavigationModel.checkAppUrl(it)
                            }
                        return true
                    } else {
                        request?.url?.toString()
                            ?.let {
                                view?.loadUrl(it)
                            }
                    }
                    return true
                }
            }
            // Keeps the embedded WebView from taking focus away from the list.
            wv.isFocusable = false
        }

        // Fills the adapter that initRecyclerView just created; when detailRender was null, no
        // adapter exists and this step is skipped.
        recyclerView?.adapter?.let {
            val adapter = it as? NewsDetailAdapter
            adapter?.setItems(buildItems(detailRender))
        }

        // The share counter is sent only when both newsId and timestamp are non-empty. The share
        // sheet opens either way, even with null title or description.
        shareButton?.setOnClickListener {
            detailRender?.let { nn ->
                nn.newsId?.let { me: String ->
                    if ((me.length) > 0 && nn.detail.timestamp.length > 0) {
                        me.let { nn2 ->
                            this@NewsDetailViewController.actionDataModel.incrementCounter(NewsDetailActionDataModel.ACTION.addNewsShareCounter,nn2,nn.detail.timestamp
                                )
                        }
                    }
                }
            }
            activity?.let { it1 ->
                it1.shareContent(
                    detailRender?.detail?.shareMsgs?.shareMsgTitleRaw,
                    detailRender?.detail?.shareMsgs?.shareMsgDescRaw
                )
            }
        }

        // A like recorded on the server shows the button as disabled and green straight away, with
        // no click handler attached.
        var isPast = false
        detailRender?.let { detailRender ->
            detailRender.detail?.let {
                isPast = it.isClickLikeAlready
            }
        }

        if (isPast) {
            if (isAdded) {
                likeButton?.setEnabled(false)
                likeText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                likeIcon?.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_hse28green
                    )
                )
            }
        } else {
            // likeCounted and disabling the button stop a second count. The refetch afterwards
            // brings back the new like total for the Category row.
            likeButton?.setOnClickListener {
                detailRender?.let { nn ->
                    nn.newsId?.let { me: String ->
                        if ((me.length) > 0 && nn.detail.timestamp.length > 0 && likeCounted == false) {
                            likeCounted = true
                            likeButton?.setEnabled(false)
                            if (isAdded) {
                                likeText?.setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.color_hse28green
                                    )
                                )
                                likeIcon?.setColorFilter(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.color_hse28green
                                    )
                                )
                            }

                            me.let { newsId ->
                                this@NewsDetailViewController.actionDataModel.incrementCounter(NewsDetailActionDataModel.ACTION.addNewsLikeCounter,newsId,nn.detail.timestamp)
                                this@NewsDetailViewController.newsDetailDatamodel?.requestData(this@NewsDetailViewController.detailUrl)
                            }
                        }
                    }
                }
            }
        }

        // The link is opened first, with a triple slash after the scheme collapsed to two. The
        // share counter is then sent under the same non-empty checks as the share button. Any
        // exception is passed to handleException.
        whatsappButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                try {
                    detailRender?.let {
                        it.detail?.let {
                            it.shareMsgs?.let {
                                it.whatsapp?.let {
                                    val path = v.context
                                    path.openWhatsApp(it.replace("https:///", "https://"))
                                }
                            }
                        }
                    }

                    detailRender?.let { detailRender ->
                        detailRender.newsId?.let { e ->
                            if (e.length > 0 && detailRender.detail.timestamp.length > 0) {
                                val me = e
                                me.let { nn ->
                                    this@NewsDetailViewController.actionDataModel.incrementCounter(NewsDetailActionDataModel.ACTION.addNewsShareCounter,nn,detailRender.detail.timestamp)
                                }
                            }
                        }
                    }
                } catch (ex: Exception) {
                    this@NewsDetailViewController.safeContext()?.handleException(ex)
                }
            }
        })

        // The view counter is sent the first time initView sees a non-empty newsId and timestamp,
        // and never again for this instance.
        detailRender?.let { detailRender ->
            detailRender.newsId?.let { me ->
                if ((me).length > 0 && detailRender.detail.timestamp.length > 0 && !newsCounted) {
                    newsCounted = true
                    me.let {
                        this@NewsDetailViewController.actionDataModel.incrementCounter(
                            NewsDetailActionDataModel.ACTION.addNewsCounter,
                            it,
                            detailRender.detail.timestamp
                        )
                    }
                }
            }
        }
        Log.i(logTag, "---initView done---")
    }

    /**
     * Used only by loadBanner when the pool gave no banner WebView. It returns null once the
     * fragment is detached. The container HTML depends on the stored domain preference: the
     * default domain loads the DefaultsKeys template, and every other domain loads the stored
     * container string.
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun createWebView(): WebView? {
        if (isAdded) {
            val c = requireContext()
            var wv: WebView? = null
            wv = WebView(requireContext()).also { result ->
                val layoutParams = LinearLayout.LayoutParams(0, 0)
                result.settings.userAgentString =
                    "Property App Android API Client / 9.11.0"
                result.settings.javaScriptEnabled = true
                result.settings.cacheMode = WebSettings.LOAD_DEFAULT
                result.settings.setSupportZoom(false)
                result.settings.useWideViewPort = true
                result.settings.javaScriptCanOpenWindowsAutomatically = true
                result.settings.domStorageEnabled = true
                result.settings.builtInZoomControls = false
                result.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                result.settings.loadWithOverviewMode = false
                result.settings.defaultTextEncodingName = "UTF-8"
                result.settings.defaultFontSize = 12

                result.isVerticalScrollBarEnabled = false
                result.isHorizontalScrollBarEnabled = false
                result.overScrollMode = View.OVER_SCROLL_NEVER

                result.webViewClient = PoolWebViewClient("", c)

                val domain = AppPreferences.getString("domainName", "https://www.site-one.example")
                val cssFormatter = AppPreferences.readString("app_html_viewcontainner")
                if (domain == "https://www.site-one.example") {
                    result.loadDataWithBaseURL("https://www.site-one.example", DefaultsKeys().app_html_viewcontainner, "text/html", "utf-8", "https://www.site-one.example")
                }
                else if (domain == "https://www.site-two.example"){
                    result?.loadDataWithBaseURL("https://www.site-two.example", cssFormatter, "text/html", "utf-8", "https://www.site-two.example")
                }
                else if (domain == "https://www.site-three.example"){
                    result?.loadDataWithBaseURL("https://www.site-three.example", cssFormatter, "text/html", "utf-8", "https://www.site-three.example")
                }
                else {
                    result?.loadDataWithBaseURL("https://www.site-four.example", cssFormatter, "text/html", "utf-8", null)
                }
            }
            return wv
        }

        return null
    }

    /**
     * Each entry carries a string key in tag.
     */
    enum class Information(val tag: String) {
        PhoneNo("phone"),
        Fax("fax"),
        Website("website"),
        Youtube("youtube_link"),
        Brochure("brochure"),
        Whatsapp("whatsapp"),
        MinDayStay("min_day_stay");
    }

    /**
     * Rows come out in a fixed order: slider categories, title, category stats, banner, article
     * body, disclaimer. Each row is skipped when its source is missing. The first value of each
     * pair is a TAG ordinal, and the second is the data for that row type.
     */
    fun buildItems(detailRender: NewsItem?):List<Pair<Int,Any>>{
        val items = mutableListOf<Pair<Int, Any>>()

        var pictureIndex = 0
        detailRender?.detail?.sliderPictures?.let {
            this.pictureSlider = it
        }

        pictureSlider?.let {
            // Numbers every picture across all groups and categories in one running sequence. For
            // example, two categories with 3 and 2 pictures get positions 0 to 4. The slider row
            // is added only when at least one group exists.
            if ((it.sliderPictureCatGroups?.size ?: 0) > 0) {
                it.sliderPictureCatGroups?.let { spcs ->
                    spcs.forEach { spc ->
                        spc?.sliderPictureCats?.forEach {  spcr ->
                            spcr?.pics?.forEach {  spi ->
                                spi?.position = pictureIndex++
                            }
                        }
                    }
                }

                items.add(Pair(TAG.SliderPictureCats.ordinal, it))
            }
        }

        detailRender?.detail?.title?.let {
            items.add(Pair(TAG.Title.ordinal, it))
        }


        // The map keys match the STATUS_TAG names; detailMatchCats is added only when the article
        // has match categories.
        detailRender?.let { nn->
            var category = mutableMapOf<String, Any?>(
                "detailEditBy" to nn.detail.detailEditBy
            )

            nn.detail.matchCats?.let {
                category["detailMatchCats"] = it
            }

            category["detailTimesAgo"] = nn.detail.detailTimesAgo
            category["searchViews"] = nn.searchViews
            category["detailShareTimes"] = nn.detail.shareTimes
            category["detailLikeTimes"] = nn.detail.likeTimes

            items.add(Pair(TAG.Category.ordinal, category))
        }

        // The banner row is present whenever a banner WebView exists; whether it shows is set by
        // the visibility chosen in didGetBanner.
        bannerWebView?.let {
            items.add(Pair(TAG.Banner.ordinal, it))
        }

        detailRender?.let { detailRender ->
            detailRender.detail?.let { content ->
                content.desc?.let {

                    // The font size comes from the same preference that updateWebViewStatus
                    // cycles, with "5" as the default.
                    val getWebViewStatus = AppPreferences.getString("webView_string_status","5")
                    val body = when (appLang) {
                        APP_LANG.English.app_lang -> "<div style=\"font-family:Merriweather,Merriweather fallback,serif\"><font size=\"$getWebViewStatus\">" + it + "</font></div>"
                        else -> "<font size=\"$getWebViewStatus\">" + it + "</font>"
                    }

                    items.add(
                        Pair(
                            TAG.WebViewContent.ordinal, Pair(
                                body,
                                this.webView
                            )
                        )
                    )
                }
            }

            detailRender.detail?.let { content ->
                content.detailDisclaimerWord?.let {
                    items.add(Pair(TAG.DisclaimerWord.ordinal, it))
                }
            }

        }
        return items;
    }

    /**
     * An adapter is created only when detailRender is known. Item animations are turned off, and
     * ScrollListener then treats the adapter as a NewsDetailAdapter.
     */
    private fun initRecyclerView() {
        recyclerView = view?.findViewById(R.id.rv_news_detail)
        recyclerView?.let { rv ->
            rv.attachDirectionLock()
            rv.layoutManager =
                CustomLinearLayoutManager(requireContext())
            rv.setHasFixedSize(true)
            detailRender?.let {
                val adapter = NewsDetailAdapter(detailRender = it, newsDetailVC = this)
                adapter.delegate = this
                delay?.let { delay ->
                    adapter.delay = delay
                }
                rv.adapter = adapter
            }
            rv.itemAnimator = null
            rv.addOnScrollListener(ScrollListener())
        }
    }

    /**
     * Returns a new lambda on each call. The isAdded check makes a run after the fragment is
     * removed do nothing. It clears the entry markers, then hands the current data to the delegate
     * before popping the parent back stack.
     */
    private fun createPopAction(): () -> Unit = {
        if (isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            newsDetailViewControllerDelegate?.didDataUpdate(detailRender, adapterPosition)
            parentFragmentManager.popBackStack()
        }
    }

    fun setDelegate(d: NewsDetailViewControllerDelegate?) {
        this@NewsDetailViewController.newsDetailViewControllerDelegate = d
    }

    /**
     * The JVM name keeps this method from clashing with the setter that Kotlin generates for the
     * public detailRender property.
     */
    @JvmName("setDetailRenderFn") fun setDetailRender(d: NewsItem?) {
        this@NewsDetailViewController.detailRender = d
    }

    fun setRelatedNews(d: List<PicItem2>?) {
        this@NewsDetailViewController.relatedNews = d
    }
}
