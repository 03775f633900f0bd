/*
 * Shows a two-tab screen that renders HTML fetched by AboutUsDataModel inside a WebView taken from
 * WebViewPool. onViewCreated registers the fragment as the model's delegate, builds the views and
 * requests the about-us page. When that HTML arrives through didRecieveAboutUsData, it is pushed
 * into the page and the media page is requested next. Switching tabs replays whichever cached HTML
 * exists through loadContent, which encodes it and passes it to a JavaScript function in the
 * loaded page. The WebView goes back to the pool when the views are rebuilt and in onDestroy.
 */
package aboutus

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import com.beust.klaxon.Klaxon
import com.google.android.material.tabs.TabLayout
import com.torsavio.hse28_2.Settings.AboutUsDataModel
import com.torsavio.hse28_2.Settings.AboutUsDataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.applyAppLanguage
import com.torsavio.hse28_2.basic.model.hideFrameLayout
import com.torsavio.hse28_2.basic.model.showAlertDialog
import hk.com.squarefoot.app.R
import java.net.URLEncoder

class AboutUsFragment : ErrorHandlingFragment(), AboutUsDataModelDelegate {
    companion object {
        /**
         * param1 is read back in onCreate as the toolbar title.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                AboutUsFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    /**
     * Lazy, so requireContext is first called in onViewCreated, when the fragment is attached.
     */
    private val dataModel: AboutUsDataModel by lazy {
        AboutUsDataModel(requireContext())
    }

    private var title: String? = null
    private var extra: String? = null

    private var webView: WebView? = null

    private var tabLayout: TabLayout? = null

    private var toolBarBack: RelativeLayout? = null
    private var toolBarTitle: TextView? = null
    private var webViewContainer: RelativeLayout? = null

    private val webViewClient: WebViewClient =
        object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, icon: Bitmap?) {
                super.onPageStarted(view, url, icon)
                println("onPageStarted - $url")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                println("onPageFinished - $url")

                // loadingLayout is assigned in setupViews, so before that the overlay is simply
                // not touched.
                loadingLayout?.let { hideFrameLayout(it) }
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                AppUtils.openUrl(context, url)
                return true
            }
        }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        showError(errorMsg, errorCode)
    }

    /**
     * Returns a lambda, so callers invoke it with a second pair of parentheses. The isAdded check
     * stops a pop after the fragment has been detached, where parentFragmentManager would throw.
     */
    private fun createPopAction(): () -> Unit = {
        if (isAdded) {
            this.parentFragmentManager.popBackStack()
        }
    }

    private fun createTabView(name: Int): View {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.tab_view, null)
        view.findViewById<TextView>(R.id.tab_title).text = getString(name)
        return view
    }

    private fun setupViews() {

        // On a repeated call, the previous WebView is released to the pool before a new one is
        // obtained, so the pool gets back the instance it lent.
        if (webView != null && webViewContainer != null) {
            WebViewPool.getInstance()?.releaseWebView(webViewContainer as ViewGroup, webView)
        }
        webView = WebViewPool.getInstance()?.obtainWebView()
        webView?.webViewClient = this.webViewClient


        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        webView?.layoutParams = lp

        webViewContainer = requireView().findViewById(R.id.web_view_container)
        webViewContainer?.addView(webView)

        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        loadingLayout = requireView().findViewById(R.id.fl_loading)
        tabLayout = requireView().findViewById(R.id.tl_about_28hse)

        toolBarTitle?.text = this.title

        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction()()
            }
        })

        // Guards against adding the two tabs a second time.
        if ((tabLayout?.tabCount ?: 0) == 0) {
            tabLayout?.run {
                addTab(newTab().setCustomView(createTabView(R.string.settings_more_about_us)))
                addTab(newTab().setCustomView(createTabView(R.string.settings_more_about_us_media)))
            }
        }
        // Reselection also reloads, so tapping the current tab sends its HTML to the page again.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                showContentForTab(tab?.position)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                showContentForTab(tab?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    @RequiresApi(19)
    fun loadContent(webView: WebView?, contentHtml: String?) {
        // Null content shows an error dialog whose confirm button pops this fragment off the back
        // stack.
        if (contentHtml == null) {
            if (isAdded) {
                showAlertDialog(
                        this.requireContext(),
                        null,
                        message = resources.getString(R.string.error),
                        positiveLabel = getString(R.string.common_confirm),
                        needsCancelButton = false,
                        onPositiveTapped = createPopAction()
                )
            }
        } else {
            // URLEncoder writes spaces as "+", so they are turned into "%20"; "<p>Hi there</p>"
            // becomes "%3Cp%3EHi%20there%3C%2Fp%3E". Quotes are percent-encoded as well, so the
            // resulting JSON can sit inside the single-quoted JavaScript literal below.
            val urlEncodeHtml = URLEncoder.encode(contentHtml, "utf-8").replace("+", "%20")
            val params = mapOf("content" to urlEncodeHtml)
            val jsonString = Klaxon().toJsonString(params)
            // post runs the script on the WebView's own thread once it is ready.
            webView?.post {
                webView.evaluateJavascript("javascript:__fromNativeApp('property', 'updateHtmlBodyContent' , '$jsonString')") {
                    Log.d("LogName", it)
                    // Reveal the container once the page has had time to render the new content
                    Handler().postDelayed({
                        // The delayed callback can fire after the fragment is gone, hence the
                        // isAdded check.
                        if (this.isAdded) webViewContainer?.visibility = View.VISIBLE
                    }, 500)
                }
            }
        }
    }

    /**
     * Both caches stay null until the model responds, so a tab picked before then shows nothing
     * new.
     */
    private var aboutUsHtml: String? = null
    private var mediaHtml: String? = null

    fun showContentForTab(position: Int?) {

        // Positions follow the order the tabs were added: 0 for about us, 1 for media. Null and
        // any other value are ignored.
        when (position) {
            0 -> {
                if (aboutUsHtml !== null) {
                    loadContent(webView, aboutUsHtml)
                }
            }
            1 -> {
                if (mediaHtml !== null) {
                    loadContent(webView, mediaHtml)
                }
            }
        }
    }

    /**
     * The tag decides which cache is filled, and any other tag is ignored. A null about-us body
     * still reaches loadContent, which then shows the error dialog.
     */
    override fun didRecieveAboutUsData(html: String?, tag: String) {
        when (tag) {
            "aboutusHtml" -> {

                this.aboutUsHtml = html
                if (isAdded) {
                    loadContent(webView, html)
                }
                // The media request starts only after the about-us response, so the two requests
                // run one after the other. Media HTML is only cached and is shown when tab 1 is
                // selected.
                dataModel.requestMediaPage()
            }
            "mediaHtml" -> {
                this.mediaHtml = html
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, title stays null and the toolbar title is set to null.
        arguments?.let {
            title = it.getString("param1")
            extra = it.getString("param2")
        }

        // Tied to this fragment's lifecycle, so the callback only intercepts back presses while
        // the fragment is started.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction()()
            }
        })
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about_28hse, container, false)

    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onDestroy() {

        // Uses the container found in the last setupViews call.
        if (webView != null && webViewContainer != null) {
            WebViewPool.getInstance()?.releaseWebView(webViewContainer as ViewGroup, webView)
        }

        // Reapplies the stored app language before the fragment is torn down.
        applyAppLanguage(this, DefaultsKeys().appLang)

        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The delegate is set before any request, so the response reaches this fragment.
        dataModel.setDelegate(this)

        // Runs before the request so that webView exists when the HTML arrives.
        setupViews()

        dataModel.requestAboutUsPage()
    }
}
