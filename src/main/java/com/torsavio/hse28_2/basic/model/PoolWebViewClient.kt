/*
 * WebViewClient for pooled WebViews that returns a view to WebViewPool after its first page
 * finishes. It also keeps every link navigation out of the WebView and sends the link as a VIEW
 * intent to another app instead.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import java.net.URLDecoder

class PoolWebViewClient(@JvmField var tag: String, var context: Context?) : WebViewClient() {

    override fun onPageFinished(myWebView: WebView, url: String) {
        // 页面加载完成后的逻辑
        if (tag.isNotEmpty() && tag == "newWeb" && myWebView.tag == "newWeb") {
            myWebView.tag = "oldWeb"
            val webViewPool = WebViewPool.getOrCreateInstance()
            webViewPool?.addAvailableWebView(myWebView, tag)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (context != null) {
            var browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            // The selector intent with an empty http URI limits which apps can resolve the intent
            // to those handling browsable http links, while the main intent still carries the real
            // url.
            browserIntent.setData(Uri.fromParts("http", "", null))
            // this intercept all urls
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.setData(Uri.parse(url))
            intent.setSelector(browserIntent)
            ContextCompat.startActivity(context!!, intent, null)
        }
        // If you return true, the WebView will not load the URL.
        // If you return false, the WebView will load the URL.
        return true
    }
}
