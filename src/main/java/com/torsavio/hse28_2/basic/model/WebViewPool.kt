/*
 * Keeps a small shared pool of WebViews that already hold the stored HTML container, so a screen
 * can get one without waiting for a fresh load. initPool must run first with a Context, and
 * configureWebView builds views that load the container; PoolWebViewClient adds each to
 * availableWebViews when its first page finishes. obtainWebView hands out a pooled view or builds
 * one on the spot, and releaseWebView or discardWebView either recycle a view back into the pool
 * or destroy it. The lists, settings and context live in the companion object, and one JavaScript
 * bridge routes page messages to fragments or to the delegate.
 */
package com.torsavio.hse28_2.basic.model

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import com.torsavio.hse28_2.Mortgage.Controller.MortgageTabFragment
import com.torsavio.hse28_2.home.controller.HomeViewController
import hk.com.squarefoot.app.R
import org.json.JSONObject
import pdf.PdfViewFragment
import prefs.AppPreferences

/**
 * WebView池管理器，用于复用WebView实例
 */
class WebViewPool {

    /**
     * Receives the parsed JSON of the turnstile_ready, turnstile_failed and open_news_pic bridge
     * messages; the bridge reads it from the singleton, so only the delegate set on the shared
     * instance is told.
     */
    var delegate: WebViewPoolDelegate? = null

    /**
     * Goes up by one on each handout and down by one on each release or discard of a non-null
     * view, whether or not that view was in use.
     */
    private var usedCount = 0

    /**
     * Called by PoolWebViewClient when a configured view finishes its first load; myTag is not
     * used.
     */
    fun addAvailableWebView(myWebView: WebView, myTag: String) {
        availableWebViews.add(myWebView)
        Log.i("webViewPool", "Add available WebView:" + availableWebViews.size)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun obtainWebView(): WebView? {
        synchronized(lock) {
            // 如果池中没有可用的WebView，创建一个新的
            val webView: WebView
            if (availableWebViews.size > 0) {
                // Takes the oldest available view, the one added first.
                webView = availableWebViews[0]
                availableWebViews.removeAt(0)
                usedCount += 1
                inUseWebViews.add(webView)

                Log.i("webViewPool", "Used Store")
            } else {
                if (appContext == null) {
                    return null
                }
                // createWebView starts loading the container right away, but that view is never
                // added to the pool later.
                webView = createWebView()
                inUseWebViews.add(webView)
                usedCount += 1

                // Blocks the caller, and any thread waiting on lock, for 150 ms before the view is
                // returned.
                Thread.sleep(150)
                Log.i("webViewPool", "Used Immediate")

            }
            // With poolSize 1, each handout starts building a replacement that joins
            // availableWebViews only after its page finishes, so a second call made before then
            // takes the createWebView branch. The inner synchronized re-enters the same lock and
            // does not block.
            if (poolSize >= 1) {
                synchronized(lock) {
                    configureWebView("newWeb", null)
                }
            }
            // 重置WebView状态以供复用
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Pool views carry 0x0 layout params; these give full width and content height inside
            // a LinearLayout parent.
            webView.layoutParams = layoutParams

            return webView
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun releaseWebView(view: ViewGroup, webView: WebView?) {
        view.removeView(webView)
        if (webView == null) return
        synchronized(lock) {
            // 如果池中没有足够的WebView，将其放回池中，否则销毁
            inUseWebViews.remove(webView)
            // Removing the view first means a view that is already idle is neither listed twice
            // nor counted against the size limit.
            availableWebViews.remove(webView)
            // Example with poolSize 1: if no view is idle, this view is reset and reloaded and
            // rejoins the pool when its page finishes; if one view is already idle, this one is
            // destroyed.
            if (poolSize >= 1 && (availableWebViews.size < poolSize)) {
                configureWebView("newWeb", webView)
            } else {
                webView.removeAllViews()
                webView.destroy()
            }
            usedCount -= 1
            Log.i("webViewPool", "InUse:" + inUseWebViews.size)
            Log.i("webViewPool", "available:" + availableWebViews.size)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun discardWebView(webView: WebView?) {
        val webViewparent = webView?.parent
        if (webViewparent != null) {
            (webViewparent as ViewGroup).removeView(webView)
        }
        if (webView == null) return
        webView.stopLoading()
        synchronized(lock) {
            // 如果池中没有足够的WebView，将其放回池中，否则销毁
            inUseWebViews.remove(webView)
            availableWebViews.remove(webView)
            if (poolSize >= 1 && (availableWebViews.size < poolSize)) {
                configureWebView("newWeb", webView)
            } else {
                webView.removeAllViews()
                webView.destroy()
            }
            usedCount -= 1
            Log.i("webViewPool", "InUse:" + inUseWebViews.size)
            Log.i("webViewPool", "available:" + availableWebViews.size)
        }
    }

    // 单例模式实现
    companion object {
        /**
         * Zero-length array used only as the monitor for pool changes.
         */
        private val lock = ByteArray(0)

        /**
         * Target number of idle views; at 0, obtainWebView never builds a replacement and release
         * or discard always destroys.
         */
        private var poolSize = 1
        /**
         * Used instead of poolSize by initPool and resetPool when AppConfig.isLoggedIn is true;
         * both values are 1 here.
         */
        private var fallbackPoolSize = 1
        /**
         * Companion-level lists, so every instance and the bridge share the same pool.
         */
        private val availableWebViews = mutableListOf<WebView>()
        private val inUseWebViews = mutableListOf<WebView>()
        /**
         * Set by initPool or resetPool; until then obtainWebView returns null on an empty pool and
         * configureWebView builds nothing unless it is given an existing view.
         */
        private var appContext: Context? = null
        val TAG = "WebViewPool"

        @Volatile
        private var instance: WebViewPool? = null
        /**
         * Double-checked locking on the class with a volatile field, so at most one instance is
         * made even if threads race on first use.
         */
        fun getOrCreateInstance(): WebViewPool? {
            if (instance == null) {
                synchronized(WebViewPool::class.java) {
                    if (instance == null)
                        instance = WebViewPool()
                }
            }
            return instance
        }

        /** The shared pool, made on first use. */
        fun getInstance(): WebViewPool? = getOrCreateInstance()

        /**
         * Exposed to page script as window.androids, so pages call androids.jsAndroid with a JSON
         * string whose functionName picks the action; WebView runs such calls on its own bridge
         * thread, not the main thread.
         */
        private val jsInterface = object {
            @JavascriptInterface
            @RequiresApi(Build.VERSION_CODES.KITKAT)
            fun jsAndroid(json: String) {
                // Text that AppUtils.isJson rejects is ignored.
                if (AppUtils.isJson(json)) {
                    val jsonObj = JSONObject(json)
                    // optString gives an empty string for a missing key, and an empty name matches
                    // no branch below.
                    val functionName = jsonObj.optString("functionName")
                    if (functionName != null) {
                        // container_ready, EditItem and FavClick only log, and seller_other_items
                        // does nothing.
                        when (functionName) {
                            "container_ready" -> {
                                Log.i("loadBanner", "container_ready")
                                return
                            }

                            "EditItem" -> {
                                println("EditItem")
                                return
                            }

                            "FavClick" -> {
                                println("FavClick")
                                return
                            }

                            "seller_other_items" -> {
                                return
                            }

                            "show_mortgage_detail" -> {
                                // Builds the mortgage fragment from four string fields; a missing
                                // field becomes an empty string.
                                val fragment = MortgageTabFragment().apply {
                                    setParams(params = hashMapOf(
                                        "mortgage_year" to jsonObj.optString("mortgage_year"),
                                        "mortgage_rate" to jsonObj.optString("mortgage_rate"),
                                        "mortgage_ratio" to jsonObj.optString("mortgage_ratio"),
                                        "mortgage_price" to jsonObj.optString("mortgage_price"),
                                    ))
                                }
                                // Uses the parent fragment manager of the working home controller;
                                // if there is no working controller, a null manager is passed to
                                // AppUtils.showFragment.
                                val fragment_manager = HomeViewController.getWorkingVC()?.getParentFragmentManager()
                                AppUtils.showFragment(
                                    R.id.web_view_fragment_container,
                                    fragment,
                                    fragment_manager,
                                    fragment.getLogTag()
                                )
                                return
                            }

                            "turnstile_ready" -> {
                                Log.i(TAG, "----------------json-----------$json")
                                val webViewPool = getOrCreateInstance()
                                // The turnstile and open_news_pic messages pass the whole parsed
                                // object to the delegate; with no delegate set, the message is
                                // dropped.
                                webViewPool?.delegate?.didFromJsAndroid(jsonObj)
                            }

                            "turnstile_failed" -> {
                                Log.i(TAG, "----------------json-----------$json")
                                val webViewPool = getOrCreateInstance()
                                webViewPool?.delegate?.didFromJsAndroid(jsonObj)
                            }

                            "download_pdf_file" -> {
                                // The title comes from the pdfTitle preference, defaulting to
                                // "PDF", and is set to an empty string after reading; spaces
                                // become underscores for the third argument, for example "Sales
                                // Brochure" becomes "Sales_Brochure".
                                val pdf_title = AppPreferences.getString("pdfTitle", "PDF")
                                val filename = jsonObj.optString("pdf_filename_path")
                                val newFragment = PdfViewFragment.newInstance(filename, pdf_title, pdf_title.replace(" ", "_"))
                                AppPreferences.putString("pdfTitle", "")
                                val fragment_manager = HomeViewController.getWorkingVC()?.getParentFragmentManager()
                                AppUtils.showFragment(
                                    R.id.web_view_fragment_container,
                                    newFragment,
                                    fragment_manager,
                                    "PDFVC"
                                )
                            }

                            "open_news_pic" -> {
                                val webViewPool = getOrCreateInstance()
                                webViewPool?.delegate?.didFromJsAndroid(jsonObj)
                            }
                        }
                    }
                }
            }
        }

        // 初始化方法
        @SuppressLint("SetJavaScriptEnabled")
        fun initPool(context: Context) {
            // Stores the context used to build every later view.
            appContext = context
            try {
                // Turns off remote debugging for all WebViews in the app, and any failure is
                // ignored.
                WebView.setWebContentsDebuggingEnabled(false)
            } catch (e: Exception) {
            }
            // 初始创建指定数量的WebView
            val count = if (!AppConfig.isLoggedIn) poolSize else fallbackPoolSize
            // Views count as available only after their page finishes, so a second call made
            // before then builds another set.
            if (availableWebViews.size == 0) {
                for (i in 0 until count) {
                    synchronized(lock) {
                        configureWebView("", null)
                    }
                }
            }

        }

        @SuppressLint("SetJavaScriptEnabled")
        fun resetPool(context: Context) {
            // Destroys every idle view and builds a fresh set with the new context, while views in
            // use stay listed in inUseWebViews. Any exception is swallowed, which can leave the
            // pool only partly rebuilt.
            appContext = context

            try {
                // 初始创建指定数量的WebView
                availableWebViews.forEach { it.removeAllViews(); it.destroy() }
                availableWebViews.clear()
                val count = if (!AppConfig.isLoggedIn) poolSize else fallbackPoolSize
                if (availableWebViews.size == 0) {
                    for (i in 0 until count) {
                        synchronized(lock) {
                            configureWebView("", null)
                        }
                    }
                }
            } catch (e: Exception) {

            }

        }

        // 创建新的WebView实例并进行基本配置
        @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
        private fun createWebView(): WebView {
            // A zero-size view until obtainWebView replaces the params.
            val layoutParams = LinearLayout.LayoutParams(0, 0)
            val webView = WebView(appContext!!)
            webView.layoutParams = layoutParams

            webView.settings.userAgentString = "Listing App Android API Client / 9.11.0"
            webView.settings.javaScriptEnabled = true
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            webView.settings.setSupportZoom(false)
            webView.settings.useWideViewPort = true
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            webView.settings.domStorageEnabled = true
            webView.settings.builtInZoomControls = false
            webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            webView.settings.loadWithOverviewMode = false
            webView.settings.defaultTextEncodingName = "UTF-8"
            webView.settings.defaultFontSize = 12

            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false

            webView.overScrollMode = View.OVER_SCROLL_NEVER

            webView.addJavascriptInterface(jsInterface, "androids")

            webView.webViewClient = PoolWebViewClient("", appContext)
            var baseUrl = ""
            // The domainName preference picks the base URL: each of the three listed hosts is used
            // as both base and history URL, and any other value falls back to the info host with
            // no history URL.
            val base_url = AppPreferences.getString("domainName", "https://www.listing-main.example")
            val json_str = AppPreferences.readString("app_html_viewcontainner");
            if (base_url == "https://www.listing-main.example") {
                baseUrl = "https://www.listing-main.example"
                webView.loadDataWithBaseURL(baseUrl, json_str, "text/html", "utf-8", baseUrl);
            } else if (base_url == "https://www.listing-second.example") {
                baseUrl = "https://www.listing-second.example";
                webView.loadDataWithBaseURL(baseUrl, json_str, "text/html", "utf-8", baseUrl);
            } else if (base_url == "https://www.listing-cn.example") {
                baseUrl = "https://www.listing-cn.example";
                webView.loadDataWithBaseURL(baseUrl, json_str, "text/html", "utf-8", baseUrl);
            } else {
                baseUrl = "https://www.listing-info.example"
                webView.loadDataWithBaseURL(baseUrl, json_str, "text/html", "utf-8", null);
            }
            return webView
        }

        @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
        private fun configureWebView(tagName: String, oldWebView: WebView?) {
            var newWebView: WebView? = oldWebView
            if (newWebView == null)
                newWebView = if (appContext != null) appContext?.let { WebView(it) } else null

            val layoutParams = LinearLayout.LayoutParams(0, 0)
            if (newWebView != null) {
                newWebView.layoutParams = layoutParams
                newWebView.stopLoading()
                newWebView.settings.userAgentString = "Listing App Android API Client / 9.11.0"
                newWebView.settings.javaScriptEnabled = true
                newWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
                newWebView.settings.setSupportZoom(false)
                newWebView.settings.useWideViewPort = true
                newWebView.settings.javaScriptCanOpenWindowsAutomatically = true
                newWebView.settings.domStorageEnabled = true
                newWebView.settings.builtInZoomControls = false
                newWebView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                newWebView.settings.loadWithOverviewMode = false
                newWebView.settings.defaultTextEncodingName = "UTF-8"
                newWebView.settings.defaultFontSize = 12

                newWebView.isVerticalScrollBarEnabled = false
                newWebView.isHorizontalScrollBarEnabled = false

                // Consuming long clicks stops WebView from showing its text-selection and context
                // menu.
                newWebView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        return true
                    }
                })

                newWebView.isLongClickable = false
                newWebView.overScrollMode = View.OVER_SCROLL_NEVER

                newWebView.addJavascriptInterface(jsInterface, "androids")
                // The client and the view both tagged "newWeb" make PoolWebViewClient add this
                // view to availableWebViews once, after the load below finishes.
                newWebView.webViewClient = PoolWebViewClient("newWeb", newWebView.getContext())
                newWebView.setTag("newWeb")
                AppPreferences.getString("app_html_viewcontainner", "")
                // Unlike createWebView, this takes the base and history URL from AppConfig.baseUrl
                // instead of the domainName preference.
                newWebView.loadDataWithBaseURL(AppConfig.baseUrl, AppPreferences.getString("app_html_viewcontainner",""), "text/html", "utf-8", AppConfig.baseUrl);
            }
        }
    }
}
