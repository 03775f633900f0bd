/*
 * Shows either a remote page given by vrLink or HTML content pushed into a page, inside a WebView
 * borrowed from WebViewPool, with a toolbar and the system back key both closing the screen.
 * create stores the arguments, onCreate and onCreateView read them back (saved state wins after
 * recreation), and onViewCreated attaches the pooled WebView, the link-routing client and the
 * script bridge before loading. Link taps are sent to mail, dial, external apps, an image slider,
 * or AppNavigationDataModel, which answers through the two delegate methods at the end.
 * onDestroyView returns the WebView to the pool and drops every view reference.
 */
package com.torsavio.hse28_2.basic.controller.Html

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.baidu.mobstat.StatService
import com.beust.klaxon.Klaxon
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.applyAppLanguage
import com.torsavio.hse28_2.basic.model.hideFrameLayout
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.showLayout
import com.torsavio.hse28_2.basic.model.showToast
import app.search.AppNavigation
import prefs.AppPreferences
import app.swipe.ActionRunner

import hk.com.squarefoot.app.R

import java.io.StringReader
import java.net.URLEncoder

class WebViewFragment : Fragment(), AppNavigationDataModelDelegate {

    companion object Factory {
        /**
         * Returns the companion object itself, so callers can write
         * WebViewFragment.factory.create(...).
         */
        val factory: Factory get() = this

        /**
         * Each value goes under a key with the same name as the parameter, and onCreate,
         * onCreateView and onSaveInstanceState rely on those exact keys. A null optional string is
         * not stored, so getString later returns null for it. isLandscape is always stored, false
         * by default.
         */
        fun create(vrLink: String? = null, title: String, reminder: String? = null, content: String? = null, isLandscape : Boolean = false): WebViewFragment {
            val fragment = WebViewFragment()
            val bundle = Bundle()
            vrLink?.let { bundle.putString("vrLink",  it) }
            bundle.putString("title", title)
            reminder?.let { bundle.putString("reminder",  it) }
            content?.let { bundle.putString("content",  it) }
            bundle.putBoolean("isLandscape", isLandscape)

            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Also compared with the top fragment's tag in the back-stack listener, so that branch only
     * fires when this fragment was added with the tag "WebVC".
     */
    val logTag = "WebVC"
    private var webView: WebView? = null
    var title: String? = null
    var content: String? = null
    private var reminder: String? = null
    private  var titleView: TextView? = null
    var isLandscape: Boolean = false
    private  var vrLink: String? = null
    private  var toolbarBack: RelativeLayout? = null
    private  var toolbarTitle: TextView? = null
    private  var webViewContainer: RelativeLayout? = null
    private var loadingLayout: FrameLayout? = null
    private  var backStackListener : FragmentManager.OnBackStackChangedListener? = null

    /**
     * Created on the first matching app link, and requireContext throws if that happens while the
     * fragment is detached.
     */
    private val navigationModel: AppNavigationDataModel by lazy {
        AppNavigationDataModel(requireContext())
    }


    // Javascript Interface ------------------------------------------------------------------------------
    private val jsInterface = object {
        // Exposed to page scripts under the name "androids" in onViewCreated. The page calls
        // jsAndroid with a JSON object string whose functionName field selects the branch. WebView
        // runs bridge methods on its own background thread, not the UI thread.
        @JavascriptInterface
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        fun jsAndroid(json: String) {
            Log.i(logTag, "----------------jsAndroid-----------"+json)

            val data = Klaxon().parseJsonObject(StringReader(json))
            val functionName = data.jsonValueAsString("functionName")

            when (functionName) {
                        "FavClick" -> {
                          println("FavClick")
                        }
                        "download_pdf_file" -> {

                            // The length test is on pdf_filename, but the opened address comes
                            // from pdf_filename_path. For example, a name of "report.pdf" has 10
                            // characters and is ignored, while "report-1.pdf" has 12 and opens the
                            // chooser.
                            if (data.jsonValueAsString("pdf_filename").count() > 10) {

                                val path = createPdfOpener(data.jsonValueAsString("pdf_filename_path"))
                                path.invoke()

                            }
                        }

                        "seller_other_items" -> {

                        }
                        "EditItem" -> {
                          println("EditItem")
                        }
                    }
            }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            println("onPageStarted - $url")
        }

        // Runs after every finished load. With no vrLink the stored content is pushed into the
        // page again. With a vrLink the reminder, if any, is shown as a toast with 4000 passed as
        // its duration. The loading overlay is hidden in both cases.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            println("onPageFinished - $url")
            if (vrLink == null){
                loadContentHtml(view,content)
            }else{
                this@WebViewFragment.reminder?.let { this@WebViewFragment.showToast(it, 4000) }
            }
            this@WebViewFragment.loadingLayout?.let{ hideFrameLayout(it)}

        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Checks run top-down with ignoreCase, so "MAILTO:x" matches here. A URL on one of the
            // app hosts that also contains ".jpg" goes to navigation, not to the image slider.
            if (url?.startsWith("mailto:",true) == true) {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                this@WebViewFragment.startActivity(intent)
            } else if (url?.startsWith("tel:",true) == true) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                this@WebViewFragment.startActivity(intent)
            } else if (url?.startsWith("https://api.whatsapp.com",true) == true || url?.startsWith("https://www.facebook.com",true) == true || url?.startsWith("https://wa.me/",true) == true) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                this@WebViewFragment.startActivity(intent)
            } else if (url?.startsWith("https://www.app-site.example",true) == true || url?.startsWith("https://www.info-site.example",true) == true) {
                // The URL is already known to be non-null here; the let only narrows its type for
                // checkAppUrl.
                url?.let {
                    // The delegate is set before each check so that didRecieveDataUpdate or
                    // didFailWithError on this fragment receives the result.
                    navigationModel.delegate = this@WebViewFragment
                    navigationModel.checkAppUrl(it)
                }

            } else if (url?.contains(".jpg",true) == true) {

                // parentFragmentManager throws when the fragment is not attached, so the slider is
                // only shown while it is added.
                if (this@WebViewFragment.isAdded && url != null) {
                    showFragment(
                        R.id.web_view_fragment_container,
                        ImageSliderFragment.newInstance(arrayListOf(url),
                            arrayListOf(""), 0, false, null, null), this@WebViewFragment.parentFragmentManager, "ImgeSliderVC")

                }
            } else {
                AppUtils.openUrl(this@WebViewFragment.context, url)
            }
            return true
        }

        // Overload used from API 24, where the URL comes from the request. A request without a URL
        // falls through and is still reported as handled.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                request?.url?.toString()?.let { url ->

                    if (url.startsWith("mailto:", true)) {
                        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                        startActivity(intent)
                    } else if (url.startsWith("tel:", true)) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        startActivity(intent)
                    } else if (url.startsWith("https://api.whatsapp.com", true)
                        || url.startsWith("https://www.facebook.com", true)
                        || url.startsWith("https://wa.me/", true)
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } else if (url.startsWith("https://www.app-site.example", true)
                        || url.startsWith("https://www.info-site.example", true)
                    ) {
                            navigationModel.delegate = this@WebViewFragment
                            navigationModel.checkAppUrl(url)
                    } else if (url.contains(".jpg", true)) {
                        if (isAdded) {
                            showFragment(
                                R.id.web_view_fragment_container,
                                ImageSliderFragment.newInstance(
                                    arrayListOf(url),
                                    arrayListOf(""),
                                    0,
                                    false,
                                    null,
                                    null
                                ),
                                this@WebViewFragment.parentFragmentManager,
                                "ImgeSliderVC"
                            )

                        }
                    } else {
                        // Every other link leaves the app. An ACTION_VIEW with no handler is only
                        // logged.
                        AppUtils.openUrl(this@WebViewFragment.context, url)
                    }
                }
            return true
        }
    }

    /**
     * Sends content to the page script __fromNativeApp as an 'updateHtmlBodyContent' call. Without
     * content it instead shows an error dialog whose confirm button closes this screen.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun loadContentHtml(webView: WebView?,  contentHtml: String?){
        if (contentHtml != null) {
            // spaces are sent as %20 instead of +
            val html = URLEncoder.encode(contentHtml, "utf-8")
                .replace("+", "%20")
            // After encoding, the text holds only letters, digits, '%' and a few marks, so it
            // cannot break the single-quoted script string. For example, "a b+c" becomes
            // "a+b%2Bc", then "a%20b%2Bc", then {"content":"a%20b%2Bc"}.
            val js = Klaxon().toJsonString(mapOf(
                "content" to html
            ))
            // evaluateJavascript must run on the UI thread, so the call is posted to the WebView.
            // The container is made visible 500 ms after the script returns, and only if the
            // fragment is still added by then.
            webView?.post {
                webView.evaluateJavascript("javascript:__fromNativeApp('property', 'updateHtmlBodyContent' , '$js')") {
                    Log.d("LogName", it)
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (this@WebViewFragment.isAdded) {
                            webViewContainer?.visibility = View.VISIBLE
                        }
                    }, (0.5 * 1000).toLong())

                }
            }

        } else if (isAdded){
            this@WebViewFragment.showAlertDialog(
                requireContext(),
                null,
                resources.getString(R.string.error),
                null,
                getString(R.string.common_confirm),
                null,
                null,
                null,
                null,
                null,
                createFinishAction(),
                null,
                null,
                false,
                false
            )
        }

    }

    /**
     * Returns a lambda, so nothing happens until it is invoked. When invoked, it puts the activity
     * back to portrait if landscape was requested, clears the page through __fromNativeApp in
     * content mode, and pops the back stack.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private  fun createFinishAction () : () -> Unit = {
        if (this.isAdded){
            if (isLandscape) {
                this.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // The try only covers posting the script. The posted block runs later on the UI
            // thread, while popBackStack below runs right away.
            try {
                if (this.vrLink == null) {
                    this.webView?.let { currentWebView ->
                        currentWebView.post {
                            currentWebView.evaluateJavascript("__fromNativeApp('property', '')") {
                                Log.d("LogName", it)
                                Handler(Looper.getMainLooper()).postDelayed({
                                    if (this@WebViewFragment.isAdded) {
                                        this@WebViewFragment.webViewContainer?.visibility = View.VISIBLE
                                    }
                                }, (0.5 * 1000).toLong())
                            }
                        }
                    }
                }
            }catch (e : java.lang.Exception){
                e.printStackTrace()
            }
            this.parentFragmentManager.popBackStack()
        }
    }

    /**
     * Used for back handling. It is handed to ActionRunner in onViewCreated and again from the
     * back-stack listener. It first unregisters the listener so it is not triggered again, then
     * finishes the whole activity in landscape mode or closes only this fragment otherwise.
     */
    private fun createBackCallback() : () -> Unit = {
        backStackListener?.let {
            if (this.isAdded){
                parentFragmentManager.removeOnBackStackChangedListener(it)
            }
        }
        if (isLandscape){
            this.activity?.finish()
        }else{
            createFinishAction().invoke()
        }
    }

     /**
      * The chooser wraps a view intent with the PDF MIME type and grants read permission on the
      * URI. FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the task history. If no app can
      * handle it, the ActivityNotFoundException is only logged.
      */
     private fun createPdfOpener ( pdfUrl : String) : () -> Unit = {
         val intent = Intent(Intent.ACTION_VIEW)
         intent.setDataAndType(Uri.parse(pdfUrl),"application/pdf")
         intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
         val intent4 = Intent.createChooser(intent, "Open File")
         try {

             startActivity(intent4)
         } catch (e: ActivityNotFoundException) {

             Log.e(logTag, "error : ${e.message}")

         }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // First read of the arguments. onCreateView reads them again and keeps these values when
        // they are already set.
        arguments?.let {
                vrLink = it.getString("vrLink")
                title = it.getString("title")
                reminder = it.getString("reminder")
                content = it.getString("content")
                isLandscape = it.getBoolean("isLandscape")
        }

        // The callback is tied to this fragment's lifecycle, so the dispatcher removes it when the
        // fragment is destroyed. While it exists, it is enabled and takes back presses ahead of
        // earlier-registered callbacks.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            /**
             * Callback for handling the [OnBackPressedDispatcher.onBackPressed] event.
             */
            override fun handleOnBackPressed() {
                if (isLandscape){

                    activity?.finish()
                }else{

                    createFinishAction().invoke()
                }
            }

        })
        // Hides the activity's bottom navigation while this screen is shown. Nothing in this class
        // makes it visible again.
        activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{

        // On a fresh start the fields set in onCreate are kept, and the ?: only fills gaps. After
        // recreation the saved bundle replaces every field, including with null when a value was
        // not saved.
        if (null == savedInstanceState){
            isLandscape = arguments?.getBoolean("isLandscape") ?: false
            content = content ?: arguments?.getString("content")
            title = title ?: arguments?.getString("title")
            reminder = reminder ?: arguments?.getString("reminder")
            vrLink = vrLink ?: arguments?.getString("vrLink")
            Log.i(logTag, "----------------isLandscape-----------"+isLandscape)
        }else{
            isLandscape = savedInstanceState.getBoolean("isLandscape")
            content = savedInstanceState.getString("content")
            title  = savedInstanceState.getString("title")
            reminder = savedInstanceState.getString("reminder")
            vrLink = savedInstanceState.getString("vrLink")

            Log.d(logTag, "content:${content.isNullOrEmpty()} title:$title vrLink:$vrLink isLandscape:$isLandscape reminder:${reminder}")
        }

        return inflater.inflate(R.layout.fragment_web_view_container, container, false)

    }


    @SuppressLint("SourceLockedOrientationActivity", "JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Screen views are logged under "WebVC-" followed by the title, for example "WebVC-Terms".
        this.logFragmentScreenView("$logTag-${title}")
        ActionRunner().run(createBackCallback())
        // Whenever the back stack changes and the top fragment carries the tag "WebVC", for
        // example after an image slider opened from here is popped, the back callback is handed to
        // ActionRunner again.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (this.isAdded){
                val fragments = parentFragmentManager.fragments
                val isLast = fragments.last()
                val targetTag = isLast.tag
                Log.i(logTag, "fragmentIndex addOnBackStackChangedListener - isLast:${targetTag}")
                if (targetTag == logTag){
                    ActionRunner().run(createBackCallback())
                }
            }
        }

        if (isAdded){
            parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        }

        this.loadingLayout = requireView().findViewById<FrameLayout>(R.id.fl_loading)
        // If the pool yields null, every webView call below is skipped and nothing loads.
        this.webView = WebViewPool.getInstance()?.obtainWebView()
        // The client and bridge are attached before the WebView is added to the container and
        // before any load, so the first navigation is already routed.
        webView?.setWebViewClient(webViewClient)
        // The page's bridge calls (a PDF download) reach this fragment; the pool puts its own
        // bridge back when the WebView is released.
        webView?.addJavascriptInterface(jsInterface, "androids")
        val webViewParams: ViewGroup.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.webView?.setLayoutParams(webViewParams)
        this.webViewContainer = view.findViewById<RelativeLayout>(R.id.web_view_container)
        this.webViewContainer?.addView(this.webView)
        // Landscape is only requested while the device is in portrait. The toolbar and content are
        // set up either way, and the method returns early.
        if (isLandscape) {
            // Landscape is only requested while the device is in portrait. The toolbar and
            // content are set up either way, and the method returns early.
            if (requireActivity().resources != null && requireActivity().resources.configuration != null && Configuration.ORIENTATION_PORTRAIT == requireActivity().resources.configuration.orientation){
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
                this.toolbarBack = view.findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
                this.toolbarTitle = view.findViewById<TextView>(R.id.tv_tool_bar_title)
                // Unlike the portrait branch below, the title is set without a leading space.
                this.toolbarTitle?.text = title
                this.toolbarBack?.setOnClickListener( View.OnClickListener {
                    if (this.isLandscape){
                        requireActivity().finish()
                    }else{
                        this.createFinishAction().invoke()
                    }

                })
                // Content mode pushes the HTML straight away. Link mode shows the loading overlay,
                // which onPageFinished or didFailWithError hides again.
                if (vrLink == null) {
                    loadContentHtml(this.webView,this.content)
                } else {
                    this.loadingLayout?.let{ showLayout(it)}
                    this.webView?.loadUrl( this.vrLink ?: "" )
                }
            return

        }
            this.toolbarBack = view.findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
            this.toolbarTitle = view.findViewById<TextView>(R.id.tv_tool_bar_title)
            this.toolbarTitle?.text = " ${title}"
            this.toolbarBack?.setOnClickListener( View.OnClickListener {
                if (this.isLandscape){
                    requireActivity().finish()
                }else{
                    this.createFinishAction().invoke()
                }

            })
                if (vrLink == null) {
                    loadContentHtml(this.webView,this.content)
                } else {
                    this.loadingLayout?.let{ showLayout(it)}
                     this.webView?.loadUrl( this.vrLink ?: "" )
                }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i(logTag, "onDestroyView")
        // The WebView goes back to the pool before the references are cleared. It is only released
        // when both it and its container exist.
        if (webView != null && this.webViewContainer != null){
            WebViewPool.getInstance()?.releaseWebView(this.webViewContainer!!,this.webView!!)
        }
        this.title = null
        this.content = null
        this.reminder = null
        this.titleView = null
        this.vrLink = null
        this.toolbarBack = null
        this.toolbarTitle = null
        this.loadingLayout = null
        this.webView = null
        this.webViewContainer = null
        // Also removed here, because createBackCallback only removes it when back is handled.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        this.backStackListener = null

    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onDestroy() {
        // Re-applies the stored app language before the fragment is removed by its container id.
        this.applyAppLanguage(DefaultsKeys().appLang)
        this.removeFragmentById(id)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        this.logFragmentScreenView("${this.logTag}_onResume-$title")
        if (this.isAdded) {
            // Analytics page timing only runs when the "baiduAnalytics" preference is true. It
            // pairs with onPageEnd in onPause, which uses the same tag.
            if (AppPreferences.bool("baiduAnalytics", false))  StatService.onPageStart(this.requireContext(),  this.logTag)
        }
    }

    override fun onPause() {
        super.onPause()
        if (this.isAdded) {
            if (AppPreferences.bool("baiduAnalytics", false)) StatService.onPageEnd(requireContext(),  logTag)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same keys as the arguments, which the savedInstanceState branch of onCreateView
        // reads back.
        outState.putString("content", this.content)
        outState.putString("title", this.title)
        outState.putString("vrLink", this.vrLink)
        outState.putString("reminder", this.reminder)
        outState.putBoolean("isLandscape", this.isLandscape)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Orientation changes are only logged here. The page and fields are left as they are.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                Log.d("onConfigurationChanged", "landscape")
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                Log.d("onConfigurationChanged", "portrait")
            }
        }

    }

    //AppNavigationDataModelDelegate -----------------------------------------------------------------------
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?

    ) {

        // Called when checkAppUrl cannot resolve a link. It only hides the loading overlay and
        // shows no message.
        this.loadingLayout?.let{ hideFrameLayout(it)}
    }

    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (this.isAdded){
            // Opens the resolved page in web_view_fragment_container through the parent fragment
            // manager. A null navigation, or a call while the fragment is detached, does nothing.
            appNavigation?.let { it.navigateToPage(vcId =  R.id.web_view_fragment_container, parentFragmentManager, activity = requireActivity())}
        }
    }
}
