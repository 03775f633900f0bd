/*
 * Once a tab's WebView finishes loading, injects that tab's HTML from the controller, shows the
 * view, turns off its layer type and dismisses the open dialogs.
 */
package com.torsavio.hse28_2.member.ViewController

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torsavio.hse28_2.basic.model.AppUtils

class InfoPageWebViewClient(private val tab: String, private val controller: PurchaseGarvinexViewController,
                            private val webView: WebView) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Tabs other than IntroDesc and PriceTable get no injected HTML but are still made visible
        // and still dismiss the dialogs.
        when (tab) {
            "IntroDesc" -> controller.loadHtml(webView, controller.introHtml)
            "PriceTable" -> controller.loadHtml(webView, controller.priceHtml)
        }
        webView.visibility = View.VISIBLE
        webView.setLayerType(View.LAYER_TYPE_NONE, null)
        AppUtils.dismissDialogs(controller.requireContext())
    }
}
