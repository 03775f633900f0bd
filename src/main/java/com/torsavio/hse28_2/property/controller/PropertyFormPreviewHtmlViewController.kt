/*
 * Hosts a preview page in the WebView provided by HtmlViewController, loading a bundled loading
 * page from the app assets. In onActivityCreated it attaches JsBridge under the JavaScript name
 * "androids" and installs webClient; onViewCreated binds the toolbar views and the reload button.
 * webClient blocks in-page navigation, turns network images back on when loading finishes, and
 * sends a synthetic tap to the centre of the WebView each time a page starts. JsBridge reads a
 * "functionName" from JSON strings sent by the page, and for each known name only logs it.
 */
package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import com.torsavio.hse28_2.basic.model.applyAppLanguage
import com.torsavio.hse28_2.basic.model.isJson
import hk.com.squarefoot.app.R
import org.json.JSONObject

class PropertyFormPreviewHtmlViewController : HtmlViewController() {

    companion object {
        val logTag = "PropertyFormPreviewHTMLVC"

        fun create() = PropertyFormPreviewHtmlViewController()
    }

    var costText: TextView? = null
    var reminderText: TextView? = null

    /*js调用*/
    val jsBridge = JsBridge()

    // 模拟点击事件
    private fun simulateTap(view: View, x: Float, y: Float) {
        val downTime = SystemClock.uptimeMillis()
        val eventTime = SystemClock.uptimeMillis() + 100
        val metaState = 0
        val motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState)
        view.dispatchTouchEvent(motionEvent);

        val motionEvent1 = MotionEvent.obtain(
            downTime + 1000, eventTime + 1000,
            MotionEvent.ACTION_UP, x, y, metaState);
        view.dispatchTouchEvent(motionEvent1);

    }

    class JsBridge {
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        @JavascriptInterface
        fun jsAndroid(json: String) {
            println("----------------jsAndroid-----------${json}")
            json.let {
                    if (it.isJson()) {
                        // optString returns an empty string when the key is missing, so such
                        // messages, names not listed here and strings that isJson rejects all do
                        // nothing.
                        when (JSONObject(it).optString("functionName")) {
                            "seller_other_items" -> {
                               println("seller_other_items")
                            }
                            "FavClick" -> {
                                println("FavClick")
                            }
                            "EditItem" -> {
                                println("EditItem")
                            }

                        }
                    }
                }
        }
    }

    val webClient = object : WebViewClient() {
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        override fun onPageFinished(view: WebView?, url: String?) {
            println("----------------onPageFinished----------------------")
            super.onPageFinished(view, url)
            // Turns network image loading back on once the page has finished.
            webView?.settings?.blockNetworkImage = false;
            // Logs elapsed seconds; for example, a start 2500 ms ago prints 2.5s.
            pageStartTime?.toLong()?.let {
                println("onPageFinished ${(System.currentTimeMillis() - it) / 1000.0}s")
            }
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            println("shouldOverrideUrlLoading - ${url}")
            // Returning true tells the WebView the URL was handled by the app, so link navigation
            // inside the page never loads anything.
            return true;
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            webView?.let { it ->
                it.post {
                    webView?.let { current ->
                        simulateTap(current, (current.width / 2f), (current.height / 2f));
                    }
                }
            }
            super.onPageStarted(view, url, favicon)
        }
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("AddJavascriptInterface")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        println("------------------PropertyFormPreviewHTMLViewController-------------------")
        webView?.also { it ->
            it.addJavascriptInterface(jsBridge, "androids")
            it.setWebViewClient(webClient)
            it.loadUrl("file:///android_asset/furniture_details_loading.html")

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_property_preview_html_controller,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        costText = view.findViewById(R.id.cost)
        reminderText = view.findViewById(R.id.reminder)
        setWebViewTitle(view.findViewById(R.id.web_view_title))
        setBackButton(view.findViewById(R.id.web_view_back))
        setToolbar(view.findViewById(R.id.web_view_toolbar))
        setNextButton(view.findViewById(R.id.web_view_next))
        reloadView?.also {
            it.setOnClickListener(object : ThrottledClickListener() {
                @RequiresApi(Build.VERSION_CODES.KITKAT)
                override fun onThrottledClick(v: View) {
                    // Reloads the same asset page and hides loadingView at once.
                    webView?.loadUrl("file:///android_asset/furniture_details_loading.html")
                    loadingView?.visibility = View.GONE

                }

            })
        }

        println("------------------onViewCreated-------------------")
        // isLoaded and loadPlaceholder belong to HtmlViewController; the placeholder and toolbar
        // are shown only until a page has loaded.
        if (!isLoaded) {
            loadPlaceholder()
            setToolbarVisible(true)
        }

        /*网页的语言*/
        applyAppLanguage(this, DefaultsKeys().appLang)
    }
}
