/*
 * Shows one furniture item's detail page in a WebView, sends the links that page opens to outside
 * apps, and keeps the page's favourite markers in step with stored favourites. Once the activity
 * is created, it registers JsAndroidBridge under "androids", installs PageWebViewClient and loads
 * a local loading page. Each page start stamps a start time and posts a synthetic tap at the
 * WebView's centre. Each page finish lifts the network-image block, logs the load time and pushes
 * the stored favourites into the page as JSON. Calls from the page land in jsAndroid, which either
 * asks the delegate to search the seller's other items or toggles a favourite and reports back
 * through this controller.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.beust.klaxon.Klaxon
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import com.torsavio.hse28_2.basic.model.AppUtils.jsonValueAsString
import org.json.JSONObject

import java.io.StringReader
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class FurnitureDetailHtmlViewController : HtmlViewController() {

    var delegate : FurnitureDetailHtml_ViewControllerDelegate? = null
    /**
     * Set by onPageStarted or setLoadTime and read in onPageFinished to log seconds: a start of
     * 1000 ms and a finish of 3500 ms logs "onPageFinished 2.5s".
     */
    private var startTime: Long? = null
    /** The activity's container that shows this detail over the list (the list hides it after each load). */
    var containerView: android.widget.RelativeLayout? = null
    fun setHtmlContainer(container: android.widget.RelativeLayout?) { containerView = container }
    /**
     * Returns the container set through setHtmlContainer, not the WebView itself; it is null until
     * that setter runs.
     */
    fun getHtmlView(): View? = containerView
    fun setLoadTime(time: Long) { startTime = time }
    companion object {
        private val TAG = "FurnitureDetailHtmlVC"

        fun getTag(): String {
            return TAG
        }

        fun createController(): FurnitureDetailHtmlViewController {
            return FurnitureDetailHtmlViewController()
        }

        /**
         * Static entry points such as this one only forward to the matching instance method on the
         * given controller.
         */
        fun tapAtPoint(controller: FurnitureDetailHtmlViewController, it: View, x: Float, y: Float) {
            controller.dispatchTouch(it, x, y)
        }

        fun syncFavourites(controller: FurnitureDetailHtmlViewController) {
            controller.sendFavouritesToWeb()
        }

        fun handleFavClick(controller: FurnitureDetailHtmlViewController, chairId:String?) {
            controller.toggleFavourite(chairId)
        }
        /**
         * The string s goes into the script as a quoted string literal, so a quote or backslash in
         * the JSON stays inside it.
         */
        fun updateFavouriteInWeb(it:WebView, s:String) {
            // JSONObject.quote escapes the favourites JSON into one script string for the page's
            // __fromNativeApp handler, and the second script then asks the page to reapply its
            // favourite markers.
            it.evaluateJavascript("javascript:__fromNativeApp('furniture', 'updateFavs' , " + JSONObject.quote(s) + ")", null)
            it.evaluateJavascript("javascript:restoreFav()", null)
        }
    }

    inner class PageWebViewClient : WebViewClient() {
        fun tapViewCenter(controller: FurnitureDetailHtmlViewController) {
            webView?.let {
                // The tap lands at the view's centre, so a 1080 by 1920 WebView is tapped at (540,
                // 960).
                tapAtPoint(controller, it, it.width / 2f, it.height / 2f)
            }

        }
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)

        }
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            webView?.let { view->
                view.settings?.let {
                    // Image loading over the network is unblocked only here, once the page has
                    // finished, so the page's layout comes before its remote images.
                    it.blockNetworkImage = false
                }
            }
            startTime?.let {
                val t = it.toLong()
                val dur = (System.currentTimeMillis() - t).toDouble() / 1000
                System.out.println("onPageFinished ${dur}s");
            }
            // Favourites are resent on every finished page, so a freshly loaded detail always
            // shows the stored state.
            FurnitureDetailHtmlViewController.syncFavourites(this@FurnitureDetailHtmlViewController)
        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            startTime = System.currentTimeMillis()
            // Posting defers the tap until the current callback has returned, running it later on
            // the WebView's thread.
            webView?.post {
                tapViewCenter(this@FurnitureDetailHtmlViewController)
            }
            super.onPageStarted(view, url, favicon)
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            System.out.println("shouldOverrideUrlLoading - " + url);
            if (url != null && url.startsWith("mailto:", true)) {
                System.out.println("shouldOverrideUrlLoading - mailto");

                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_SENDTO, uri)
                startIfHandled(intent)
            } else if (url != null && url.startsWith("tel:", true)) {
                System.out.println("shouldOverrideUrlLoading - tel");

                // The dialer opens without CALL_PHONE, as ACTION_DIAL needs no permission.
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_DIAL, uri)
                startIfHandled(intent)
            } else if (url != null && (url.startsWith("https://api.whatsapp.com",true) || url.startsWith("https://www.facebook.com",true) || url.startsWith("https://wa.me/",true))) {
                System.out.println("shouldOverrideUrlLoading - " + URLDecoder.decode(url,"UTF-8"));

                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startIfHandled(intent)
            } else if (url != null && url.startsWith("sms:", true)) {
                System.out.println("shouldOverrideUrlLoading - sms " + URLDecoder.decode(url,"UTF-8"));
                // Example URL: sms:<number>?body=<message>
                val decodeUrl = URLDecoder.decode(url,"UTF-8")
                // Splits once on the literal "?body=": "sms:123?body=hi" gives ["sms:123", "hi"].
                // A URL without that marker yields one element, and the message is then empty.
                val components = decodeUrl.split("?body=")
                val message = components.getOrElse(1) { "" };
                val uri = Uri.parse(components[0]);
                sendSms(message,uri);
            }
            return true
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun sendSms(message: String,attachment: Uri) {
        // ACTION_SENDTO with an sms: URI targets messaging apps, and the body travels in the
        // "sms_body" extra.
        val intent = Intent(Intent.ACTION_SENDTO, attachment).apply {
            // The message was decoded with the whole URL; a second decode would break a % or a +.
            putExtra("sms_body", message);
        }
        startIfHandled(intent)
    }

    /** Starts the intent; without an app that handles it, nothing opens. */
    private fun startIfHandled(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            System.out.println("No activity for " + intent.data)
        }
    }
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun sendFavouritesToWeb() {
        // Each stored favourite becomes a map, so a null or empty list serializes to "[]".
        val fav = DefaultsKeys().furniture_fav
        val jsonArray: MutableList<Any?> = ArrayList()
        fav?.forEach {
            jsonArray.add(it.toMap())
        }

        val dataStr = Klaxon().toJsonString(jsonArray)
        webView?.let { view ->
            view.post {
                FurnitureDetailHtmlViewController.updateFavouriteInWeb(view, dataStr)
            }
        }
    }

    /**
     * Left empty, so the callback has no effect on this screen.
     */
    override fun didFavClearOldFmSvr() {
    }
    inner class JsAndroidBridge {
        /**
         * WebView calls this from a background thread rather than the UI thread; the page is
         * expected to send an object such as {"functionName": "FavClick", "param1": "<id>"}.
         */
        @JavascriptInterface
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        fun jsAndroid(json:String) {
            System.out.println("----------------jsAndroid-----------" + json)
            val parser = Klaxon()
            // The parsed object shadows the raw string parameter from here on.
            val json = parser.parseJsonObject(StringReader(json))
            val functionName = jsonValueAsString(json,"functionName")
            when(functionName) {
                "seller_other_items" -> {
                    this@FurnitureDetailHtmlViewController.viewModel?.furniture?.let { returnItem ->
                        val ownerid = returnItem.detail?.ownerid
                        ownerid?.let {
                            // The owner id gets a "u" prefix before it goes to the delegate as
                            // keywords: an owner id of 42 becomes "u42".
                            val sellerCriteriaString = "u$it"
                            System.out.println("seller_other_items")
                            this@FurnitureDetailHtmlViewController.delegate?.didEnterKeywordsCriteria(sellerCriteriaString )
                        }
                    }
                }
                "FavClick" -> {
                    System.out.println("FavClick")
                    val param1 = jsonValueAsString(json,"param1")
                    // A missing param1 arrives as null, and toggleFavourite then changes nothing.
                    handleFavClick(this@FurnitureDetailHtmlViewController, param1)
                }
                "EditItem" -> {
                    // This branch only logs, and any other function name is ignored.
                    System.out.println("EditItem")
                }
                else -> {}
            }
        }
    }

    /**
     * Both objects are made once per controller, so the bridge and client installed in
     * onActivityCreated stay the same across page loads.
     */
    val detailJsBridge = JsAndroidBridge()
    val webClient = PageWebViewClient()
    @Deprecated("Deprecated in Java")
    @SuppressLint("AddJavascriptInterface")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        System.out.println("------------------FurnitureDetailHtml_ViewController-------------------")

        webView?.let { view ->
            view.addJavascriptInterface(detailJsBridge ,"androids")
            view.webViewClient = webClient
            view.loadUrl("file:///android_asset/furniture_details_loading.html")
        }
    }
    fun dispatchTouch(view:View, x:Float, y:Float,) {
        val downTime = SystemClock.uptimeMillis()
        // The down event is stamped 100 ms after its down time, and the up event comes 1000 ms
        // later: a down time of 5000 gives events at 5100 and 6100.
        val eventTime = SystemClock.uptimeMillis() + 100
        val metaState = 0

        var motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                x,
                y,
                metaState
        )

// Dispatch touch event to view
        view.dispatchTouchEvent(motionEvent)
        // The 1000 ms gap makes the synthetic tap read as a press held for one second.
        val deltaTouch = 1000L
        motionEvent = MotionEvent.obtain(
                downTime + deltaTouch,
                eventTime + deltaTouch,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        )
        view.dispatchTouchEvent(motionEvent)
    }
    fun toggleFavourite(chairID:String?) {
        val fav = Favourite(this.requireContext(),DefaultsKeys().furniture_fav,History.APPLICATION.furniture)
        // A null id is looked up as an empty string, so the lookup still runs.
        val isFav = fav.contains(chairID ?: "")

        // Nothing changes when contains returns null or the id is null, so only a known answer for
        // a real id toggles.
        isFav?.let { isFav ->
            chairID?.let {
                // The controller becomes the Favourite's delegate before the change, so any
                // callback from add or remove reaches this screen.
                fav.delegate = this@FurnitureDetailHtmlViewController;

                if (isFav == false) {
                    System.out.println("Add favourite " + chairID)
                    fav.add(it)
                } else {
                    System.out.println("Remove favourite " + chairID)
                    fav.remove(chairID)
                }
            }
        }

    }
}
