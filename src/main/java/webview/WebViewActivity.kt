package webview

import android.app.Activity
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.hse28_2.basic.model.AppConfig
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Shows the page of the "url" extra in a web view; the site's challenge page is passed here. Once a
 * page has loaded that is no challenge page, its cookies go to the app's cookie jar (so the app's
 * own requests pass too) and the result is RESULT_OK; leaving earlier gives RESULT_CANCELED.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url").orEmpty()
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, pageUrl: String) {
                val title = view.title.orEmpty()
                if (challengeMarkers.none { title.contains(it, ignoreCase = true) }) {
                    copyCookies(pageUrl)
                    setResult(Activity.RESULT_OK)
                }
            }
        }
        setContentView(webView)
        if (url.isEmpty()) finish() else webView.loadUrl(url)
    }

    private fun copyCookies(pageUrl: String) {
        val httpUrl = pageUrl.toHttpUrlOrNull() ?: return
        val header = CookieManager.getInstance().getCookie(pageUrl) ?: return
        val cookies = header.split(";").mapNotNull { Cookie.parse(httpUrl, it.trim()) }
        AppConfig.cookieJar?.saveFromResponse(httpUrl, cookies)
    }

    companion object {
        private val challengeMarkers = listOf("challenge page", "Please Wait...")
    }
}
