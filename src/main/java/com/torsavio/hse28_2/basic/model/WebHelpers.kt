package com.torsavio.hse28_2.basic.model

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import hk.com.squarefoot.app.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/* Web views: the session cookies, HTML content, the splash banner, and image preloading. */

private const val WEB_LOG_TAG = "WebHelpers"
private const val BANNER_SECONDS = 5

/** Copies the app's session cookies for [url] (from AppConfig.cookieJar) into the web views' cookie store. */
fun syncCookiesToWebView(url: String) {
    val httpUrl = url.toHttpUrlOrNull() ?: return
    val cookies = AppConfig.cookieJar?.loadForRequest(httpUrl).orEmpty()
    runCatching {
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        cookies.forEach { manager.setCookie(url, it.toString()) }
        manager.flush()
    }.onFailure { Log.w(WEB_LOG_TAG, "cookies not copied for $url", it) }
}

/** Shows [html] (e.g. the Turnstile check) with scripts on, as a page of the app's site. */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.loadHtmlIntoWebView(html: String) {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    loadDataWithBaseURL(AppConfig.baseUrl, html, "text/html", "utf-8", null)
}

fun loadHtml(webView: WebView, html: String) = webView.loadHtmlIntoWebView(html)

/**
 * Shows the splash banner [html] in [webView] over the activity's content, [height] px tall (the
 * whole screen for 0), with a close button counting down [BANNER_SECONDS] seconds; it closes
 * itself then, on a tap of the button, or with [owner]'s end. [onShown] gets the button at once,
 * so the home page loads behind the banner.
 */
fun showBannerWebView(
    activity: Activity,
    html: String,
    height: Int,
    owner: androidx.lifecycle.LifecycleOwner,
    webView: WebView?,
    onShown: (TextView?) -> Unit
) {
    val content = activity.findViewById<ViewGroup>(android.R.id.content)
    if (webView == null || content == null) {
        onShown(null)
        return
    }
    (webView.parent as? ViewGroup)?.removeView(webView)
    val overlay = FrameLayout(activity).apply {
        setBackgroundColor(Color.WHITE)
        isClickable = true
    }
    overlay.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        if (height > 0) height else ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
    val close = TextView(activity).apply {
        setTextColor(Color.WHITE)
        setBackgroundColor(0x99000000.toInt())
        val padding = dpToPx(8, activity)
        setPadding(padding * 2, padding, padding * 2, padding)
    }
    overlay.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END).apply {
        val margin = dpToPx(16, activity)
        setMargins(margin, margin * 2, margin, margin)
    })
    webView.loadDataWithBaseURL(AppConfig.baseUrl, html, "text/html", "utf-8", null)
    content.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

    val handler = Handler(Looper.getMainLooper())
    val dismiss = Runnable {
        handler.removeCallbacksAndMessages(null)
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        overlay.removeView(webView)
    }
    var left = BANNER_SECONDS
    val tick = object : Runnable {
        override fun run() {
            close.text = "${activity.getString(R.string.common_close)} $left"
            if (left-- <= 0) dismiss.run() else handler.postDelayed(this, 1000)
        }
    }
    close.setOnClickListener { dismiss.run() }
    owner.lifecycle.addObserver(object : androidx.lifecycle.DefaultLifecycleObserver {
        override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) = dismiss.run()
    })
    tick.run()
    onShown(close)
}

/** Starts loading the image at [url] into the image cache (with the session cookies) when it is a web address. */
fun String?.loadImageIfValidUrl(context: Context?) {
    val url = this?.trim()
    if (context == null || url.isNullOrEmpty() || url.toHttpUrlOrNull() == null) return
    if (context is Activity && (context.isFinishing || context.isDestroyed)) return
    runCatching { Glide.with(context).load(getImageUrlWithCookies(url)).preload() }
        .onFailure { Log.w(WEB_LOG_TAG, "image not preloaded: $url", it) }
}

@JvmName("loadImageIfValidUrlOf")
fun loadImageIfValidUrl(url: String?, context: Context?) = url.loadImageIfValidUrl(context)
