/*
 * Shows web content in a fragment by building a WebView at runtime, first loading a bundled
 * loading page, and links the page's JavaScript to local favourite storage. onViewCreated wires
 * the toolbar and close buttons, then calls initAndSetupView once per instance, guarded by
 * initialized; that method attaches the key listener, the page client and the JavaScript bridge. A
 * "FavClick" message from the page toggles an id in Favourite, and the delegate callbacks then set
 * the view model's isFavourite on the main thread. The close button, the toolbar back button and
 * the back key all reload the loading page and hide webOverlay, and onDestroy detaches and
 * destroys the WebView.
 */
package com.torsavio.hse28_2.basic.controller.Html

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.isJson
import com.torsavio.hse28_2.basic.model.setupToolbar
import com.torsavio.hse28_2.furniture.viewmodel.FurnitureList_CellViewModel
import hk.com.squarefoot.app.R
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Implements FavouriteDelegate so that the Favourite object built in setFavourite reports back
 * here, and handles permission results for request code 42.
 */
open class HtmlViewController : Fragment(), FavouriteDelegate, ActivityCompat.OnRequestPermissionsResultCallback {
    var currentId: String? = null
    /**
     * Written only by didFavAdded and didFavRemoved; while it is null those callbacks change
     * nothing.
     */
    var viewModel: FurnitureList_CellViewModel? = null
    
    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    fun initAndSetupView() {
        println("------------------initAndSetupView-------------------")
        // The container is looked up in the activity's views, not this fragment's; if it is
        // missing, the WebView is still created but never attached.
        val container = activity?.findViewById<RelativeLayout>(R.id.web_view_container)
        val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        // requireContext means this must run while the fragment is attached.
        webView = WebView(requireContext())
        container?.addView(webView!!, lp)
        webView?.settings?.let {
            it.javaScriptEnabled = true // 設置支持javascript腳本
            it.javaScriptCanOpenWindowsAutomatically = true
            it.cacheMode = WebSettings.LOAD_NO_CACHE
            // Network images stay blocked, since nothing here turns this setting back off.
            it.blockNetworkImage = true
            it.domStorageEnabled = true
        }
        webView?.apply {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            setOnKeyListener(onKeyListener)
            webViewClient = pageClient
            // Page scripts reach jsBridge through the global name "androids", as in
            // androids.jsAndroid(jsonString).
            addJavascriptInterface(jsBridge, "androids")
            
            // The same asset is the reset target for the close button, the toolbar back button and
            // the back key.
            loadUrl("file:///android_asset/furniture_details_loading.html")
            
        }
    }
    
    companion object
    {
        fun create(): HtmlViewController = HtmlViewController()
    }
    
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_html_view_controller, container, false)
    }
    
    /**
     * Returns true only when the permission is already granted and is CALL_PHONE, so any other
     * granted permission gives false. If the permission is not granted, it starts a request with
     * code 42 and returns false at once, and the caller has to try again after the user answers.
     */
    fun checkCallPermission(permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(requireContext(), permission) !=
                PackageManager.PERMISSION_GRANTED) {
            println("Permission is not granted")
            requestPermissions(arrayOf(permission), 42)
            println("requestPermissions")
            return false
        }
        return when {
            permission == android.Manifest.permission.CALL_PHONE -> {
                true
            }
            else -> {
                false
            }
        }
    }
    
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray) {
        // Only request code 42 is handled, and only the first permission's result is checked.
        when (requestCode) {
            42 -> {
                if ((grantResults.isNotEmpty() &&
                                grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    println("permission was granted")
                } else if (permissions.isNotEmpty()) {
                    // When the rationale check is false after a denial, a 5000 ms snackbar offers
                    // to open this app's settings page.
                    val showRationale =
                            shouldShowRequestPermissionRationale(permissions[0])
                    if (!showRationale) Snackbar.make(
                            requireView(),
                            R.string.common_permission_guide,
                            5000
                    ).setAction(
                            getString(R.string.common_confirm),
                            { _ ->
                                openAppSettings()
                            }
                    ).setActionTextColor(
                            ContextCompat.getColor(
                                    requireContext(),
                                    R.color.color_green_2)
                    ).show()
                }
            }
        }
    }
    
    private fun openAppSettings() {
        // The "package" URI built from this app's package name opens the details screen for this
        // app.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context?.packageName, null)))
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This only takes effect if closeButton was assigned before onViewCreated runs.
        closeButton?.setOnClickListener(object : ThrottledClickListener() {
            @RequiresApi(Build.VERSION_CODES.KITKAT)
            override fun onThrottledClick(v: View) {
                webView?.loadUrl("file:///android_asset/furniture_details_loading.html")
                webOverlay?.visibility = View.GONE
            }
        })
        // If setupToolbar returns null, the toolbar fields and titleView stay null.
        setupToolbar(R.id.html_view_toolbar, activity)?.let {
            toolbarTitle = it.findViewById(R.id.tool_bar_title)
            titleBarLayout = it.findViewById(R.id.rl_bar_title)
            toolbarBack = it.findViewById(R.id.tool_bar_back)
            toolbarTitle?.visibility = View.VISIBLE
            titleBarLayout?.visibility = View.VISIBLE
            titleView = toolbarTitle
            toolbarBack?.setOnClickListener(object : ThrottledClickListener() {
                @RequiresApi(Build.VERSION_CODES.KITKAT)
                override fun onThrottledClick(v: View) {
                    webView?.loadUrl("file:///android_asset/furniture_details_loading.html")
                    webOverlay?.visibility = View.GONE
                }
            })
        }
        println("------------------onViewCreated-------------------")
        // The flag lives on the instance, so the WebView is built only once even if the view is
        // created again.
        if (!initialized) {
            initAndSetupView()
            initialized = true
        }
        context?.let { setAppLanguage(it, DefaultsKeys().appLang) }
    }
    
    /**
     * Maps the app language to a locale. Traditional Chinese gives zh-HK and Simplified Chinese
     * gives zh-CN. English keeps lang as the language code with region "EN", and any other value
     * keeps its own code with region "HK". The shared Resources configuration is changed in place,
     * which affects later resource lookups.
     */
    fun setAppLanguage(context: Context, lang: String) {
        val region: String =
                when (lang) {
                    APP_LANG.Traditional_Chi.app_lang -> "HK"
                    APP_LANG.Simplified_Chi.app_lang -> "CN"
                    APP_LANG.English.app_lang -> "EN"
                    else -> "HK"
                }
        val lan =
                if (lang == APP_LANG.Traditional_Chi.app_lang ||
                        lang == APP_LANG.Simplified_Chi.app_lang) "zh" else lang
        val locale = Locale(lan, region)
        val resources = context.resources
        val dm = resources.displayMetrics
        val conf = resources.configuration
        conf.locale = locale
        resources.updateConfiguration(conf, dm)
    }
    
    @SuppressLint("NewApi")
    override fun onDestroy() {
        // The WebView is removed from its parent before it is destroyed. The cast requires that
        // parent to be a RelativeLayout, as it is when initAndSetupView attached it.
        webView?.let {
            it.clearCache(true)
            val parent = it.parent as RelativeLayout
            parent.removeView(it)
            it.stopLoading()
            it.webChromeClient = null
            it.removeAllViews()
            it.destroy()
        }
        // Set to null so that posted runnables and listeners that run later do nothing.
        webView = null
        super.onDestroy()
    }
    
    /**
     * Consumes the back key on key-up only when the page has history and the overlay is visible;
     * in that case it resets to the loading page. When the overlay is GONE, or webOverlay is null,
     * it returns false so the activity handles back.
     */
    val onKeyListener: View.OnKeyListener = View.OnKeyListener { v, keyCode, event ->
        val action = event.action
        // The cast holds because this listener is set only on the WebView in initAndSetupView.
        val webView = v as WebView
        if (KeyEvent.ACTION_UP == action) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (webView.canGoBack() && webOverlay?.visibility == View.VISIBLE) {
                    this@HtmlViewController.webView?.loadUrl("file:///android_asset/furniture_details_loading.html")
                    webOverlay?.visibility = View.GONE
                    return@OnKeyListener true
                } else if (webOverlay?.visibility == View.GONE) {
                    println("----------------Html_ViewController GONE----------------------")
                    return@OnKeyListener false
                }
            }
        }
        false
    }
    // Simulates a tap at the centre of the page whenever a page starts loading
    val pageClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Posting delays the tap until the WebView has finished its current work. The tap uses
            // the webView field rather than the view parameter. On a 1080x1920 view it lands at
            // (540.0, 960.0).
            webView?.post(Runnable {
                webView?.let {
                    simulateTap(it, it.width / 2.0f, it.height / 2.0f)
                }
            })
            super.onPageStarted(view, url, favicon)
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
        }
    }
    /**
     * Down has downTime t and eventTime t+100; up has t+1000 and t+1100. Both events are sent
     * straight to the view with metaState 0.
     */
    private fun simulateTap(webView: View, xpos: Float, ypos: Float) {
        val time = SystemClock.uptimeMillis()
        val eventTime = SystemClock.uptimeMillis() + 100
        webView.dispatchTouchEvent(
                MotionEvent.obtain(time, eventTime, MotionEvent.ACTION_DOWN, xpos, ypos, 0))
        webView.dispatchTouchEvent(
                MotionEvent.obtain(time + 1000, eventTime + 1000, MotionEvent.ACTION_UP, xpos, ypos, 0))
    }
    // Receives calls made by the page's JavaScript
    @SuppressLint("JavascriptInterface")
    val jsBridge = object {
        @JavascriptInterface
        fun jsAndroid(json: String) {
            println("----------------jsAndroid-----------${json}")
            if (json.isJson()) {
                val jsonObj = JSONObject(json)
                when (jsonObj.optString("functionName")) {
                    "FavClick" -> {
                        println("FavClick")
                        val param1 = jsonObj.optString("param1")
                        setFavourite(param1)
                    }
                    "seller_other_items" -> {
                        println("seller_other_items")
                       
                    }
                }
            }
        }
    }
    var timestamp: Long? = null
    /**
     * Toggles the favourite: the result of contains decides whether to add or remove. A null
     * result or a null id leaves storage untouched. The delegate is set before add or remove so
     * that the result callbacks come back to this fragment.
     */
    private fun setFavourite(chairID: String?) {
        val favourite = Favourite(requireContext(), DefaultsKeys().furniture_fav, History.APPLICATION.furniture)
        val isAdded = favourite.contains(chairID ?: "")
        if (isAdded != null && chairID != null) {
            favourite.delegate = this
            if (!isAdded) {
                println("Add favourite $chairID")
                favourite.add(chairID)
            } else {
                println("Remove favourite $chairID")
                favourite.remove(chairID)
            }
        }
    }
    
    override fun didFavSyncFromServer() { /* 後台同步網上收葫改動 */
        // Builds a fresh Favourite only while a context exists, so nothing is cleared when the
        // fragment is detached.
        val favourite = context?.let { Favourite(it, DefaultsKeys().furniture_fav, History.APPLICATION.furniture) }
        favourite?.clearOldFmSvr()
    }
    
    override fun didFavRemovedOld(id: String) {
    }
    
    override fun didFavRemovedAll() {
    }
    
    override fun didFavRemoved(id: String) {
        println(id)
        // Switches to the main thread for the view-model update, whatever thread the callback
        // arrived on.
        CoroutineScope(Dispatchers.Default).launch {
            withContext(Dispatchers.Main) {
                // UI running in  UI thread
                viewModel?.isFavourite?.setValue(false)
            }
        }
    
    }
    
    override fun didFavClearOldFmSvr() {
    }
    
    override fun didFavAdded(id: String) {
        println(id)
        // Same main-thread hand-off as didFavRemoved, but it sets true.
        CoroutineScope(Dispatchers.Default).launch {
            withContext(Dispatchers.Main) {
                // UI running in  UI thread
                viewModel?.isFavourite?.setValue(true)
            }
        }
    }
    
    override fun didFavFailWithExceedLimit(id: String) {
    }
    
    override fun didFavFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
    }
    
    override fun onPause() {
        println("----------------onPause----------------------")
        super.onPause()
    }
    
    override fun onResume() {
        println("----------------onResume----------------------")
        super.onResume()
    }
    
    private var toolbarTitle: TextView? = null
    private var titleBarLayout: RelativeLayout? = null
    private var toolbarBack: RelativeLayout? = null
    var webView: WebView? = null
    var titleView: TextView? = null
    var closeButton: RelativeLayout? = null
    /**
     * Never assigned in this class; while it is null, the key listener's visibility checks match
     * neither VISIBLE nor GONE.
     */
    var webOverlay: RelativeLayout? = null
    var extraLayout: RelativeLayout? = null
    var footerLayout: RelativeLayout? = null
    /**
     * Set by onViewCreated after the first initAndSetupView.
     */
    var initialized: Boolean = false
}
