package com.torsavio.hse28_2.property.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ValuationViewBinding
import app.listing2.BaseTableViewController2
import app.property.listing.ValuationAdapter
import app.search.AppNavigation
import app.valuation.Valuation
import com.torsavio.hse28_2.basic.model.AuthenticationDataModel
import com.torsavio.hse28_2.basic.model.AuthenticationDataModelDelegate
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.WebViewPoolDelegate
import com.torsavio.hse28_2.basic.model.loadHtmlIntoWebView
import com.torsavio.hse28_2.property.adapter.ValuationViewAdapterDelegate
import com.torsavio.hse28_2.property.model.ValuationDataModel
import com.torsavio.hse28_2.property.model.ValuationDataModelDelegate
import com.torsavio.hse28_2.property.model.ValuationEstateSearchDataModel
import hk.com.squarefoot.app.R
import org.json.JSONObject

/**
 * The valuation screen (the `valuation` application, which the mortgage calculator's valuation row
 * and app links open): [ValuationAdapter] shows the service's explanation and estate search as its
 * header, the estates found, and the recent valuations as its footer; an estate opens
 * [ValuationDetailViewController] in this screen's container, with the verification (Cloudflare
 * Turnstile) token that this screen's widget handed over; the form gives it back when it closes,
 * and a form that had none makes this screen ask for a new one.
 */
class ValuationViewController : BaseTableViewController2(), ValuationViewAdapterDelegate, ValuationDataModelDelegate,
    AuthenticationDataModelDelegate, WebViewPoolDelegate {
    val logTag = "ValuationVC"
    private var binding: ValuationViewBinding? = null
    private var adapter: ValuationAdapter? = null
    private var formatModel: ValuationDataModel? = null
    private var authenticationModel: AuthenticationDataModel? = null
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataModel = ValuationEstateSearchDataModel(requireContext())
        super.onCreateView(inflater, container, savedInstanceState)
        return ValuationViewBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        b.toolbar.tvToolBarTitle.text = getString(R.string.home_valuation)
        b.toolbar.rlToolBarBack.setOnClickListener { if (isAdded) parentFragmentManager.popBackStack() }
        progressBar = b.progressBar
        emptyMessageView = b.tvDataNotFound
        dataNameRes = R.string.home_valuation
        val listAdapter = ValuationAdapter(this).also { it.delegate = this }
        adapter = listAdapter
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The footer row is one view: a change animation would attach it to a second holder.
        b.recyclerView.itemAnimator = null
        b.recyclerView.adapter = listAdapter
        listAdapter.setFooterView(layoutInflater.inflate(R.layout.valuation_history_footer, b.recyclerView, false))
        viewModel.itemsLive.observe(viewLifecycleOwner) { listAdapter.onItemsChanged(it ?: emptyList()) }
        formatModel = ValuationDataModel(requireContext()).also { it.delegate = this; it.requestData() }
        authenticationModel = AuthenticationDataModel(requireContext()).also { it.delegate = this }
        webView = WebViewPool.getInstance()?.obtainWebView()
        refreshToken()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        WebViewPool.getInstance()?.discardWebView(webView)
        webView = null
        binding = null
    }

    override fun didCloudflareTurnstile(html: String?) {
        val container = binding?.webViewContainer ?: return
        val page = webView ?: return
        if (html.isNullOrEmpty()) return
        (page.parent as? ViewGroup)?.removeView(page)
        page.loadHtmlIntoWebView(html)
        container.addView(page)
    }

    override fun didFromJsAndroid(data: JSONObject) {
        val token = data.optString("token")
        val ready = data.optString("functionName") == "turnstile_ready" && token.isNotEmpty()
        binding?.turnstileLayout?.visibility = if (ready) View.GONE else View.VISIBLE
        if (ready) adapter?.setTurnsliteToken(true, token)
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?, tag: String?) {
        if (isAdded) showError(errorMsg, errorCode)
    }

    override fun didRecieveDataUpdate(valution: Valuation?) {
        adapter?.valuation = valution
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
        if (isAdded) showError(errorMsg, errorCode)
    }

    override fun searchEstate(keyword: String) {
        applyCriteria(listOf("keyword" to keyword))
    }

    override fun clickHistory() {
        binding?.loadingContainer?.visibility = View.VISIBLE
    }

    override fun refreshToken() {
        WebViewPool.getInstance()?.delegate = this
        authenticationModel?.requestCaptchaRefresh("valuation", "")
    }

    override fun stopLoading() {
        binding?.loadingContainer?.visibility = View.GONE
    }
}
