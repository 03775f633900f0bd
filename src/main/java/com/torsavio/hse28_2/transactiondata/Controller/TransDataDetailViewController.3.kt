package com.torsavio.hse28_2.transactiondata.Controller

import agentdata.AgentAd
import agentdata.DetailData
import agentdata.ProfileInfo
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bindings.TransDataDetailBinding
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.news.Controller.NewsDetailViewController
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import hk.com.squarefoot.app.R
import java.net.URLDecoder
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import sectiondata.FragmentSource
import sectiondata.NewsItem
import sectiondata.TransItem
import tasks.TaskRunner
import utils.RecyclerViewUtils

/**
 * Detail screen for one transaction record. The views are inflated once and fed to a single list
 * adapter, and this fragment acts as delegate for the data models, chart, image slider and video
 * callbacks it drives.
 */
class TransDataDetailViewController : BaseFragment(), Base_DataModelDelegate, Base_TableViewControllerDelegate, TransDataActionDataModelDelegate, TransDataDetailActionDataModelDelegate,
        TransDataDetailDataModelDelegate, AppNavigationDataModelDelegate, OnChartValueSelectedListener, ImageListAdapterDelegate, VideoViewControllerDelegate,
        ImgeSliderViewControllerDelegate {

    companion object Factory {
        private const val REQUEST_CODE_ASK_PERMISSIONS = 42
        /**
         * Any of the three values may be null. They are stored under the keys "url", "catID" and
         * "catname", so whatever reads the arguments back must use the same keys.
         */
        fun newInstance(url: String?, catID: String?, catname: String?): TransDataDetailViewController {
            val args = Bundle().apply {
                putString("url", url)
                putString("catID", catID)
                putString("catname", catname)
            }
            return TransDataDetailViewController().apply {
                arguments = args
            }
        }
    }

    private var webView: WebView? = null
    private lateinit var binding: TransDataDetailBinding
    private var detailData: DetailData? = null
    private var categoryId: String? = null
    private var categoryName: String? = null
    private var recyclerView: RecyclerView? = null
    private var dataId: String? = null
    private var areaId: String? = null
    private var isLoading = false

    private val logTag = "TransDataDtailVC"
    private val viewModel: BasicViewModel by viewModels()

    private val actionDataModel: TransDataActionDataModel by lazy { TransDataActionDataModel(requireContext()) }

    private val navigationDataModel: AppNavigationDataModel by lazy { AppNavigationDataModel(requireContext()) }

    private var sectionViews: List<View> = mutableListOf()

    private lateinit var chartType: TransDataActionDataModel.DETAIL_CHART_TYPE
    private lateinit var chartYear: TransDataActionDataModel.CHART_YEAR
    private lateinit var spinnerItems: List<SpinnerItem>

    /**
     * Each inflate below passes the list as the parent only to get its layout params; it never
     * attaches the view. These views should be first used after setupRecyclerView has set the
     * list, or they are inflated with no parent.
     */
    private val mapView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_map, recyclerView, false)
    }

    private val navigationHeaderView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.detail_header_navigations, recyclerView, false)
    }

    private val loadingView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_section, recyclerView, false)
    }

    private val pictureSliderView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.picture_slider_slim, recyclerView, false)
    }

    private val detailPictureSliderView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.detail_picture_slider_slim, recyclerView, false)
    }

    private val secondSection: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_section, recyclerView, false)
    }

    private val tabBarView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_tab, recyclerView, false)
    }

    private val titleView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_title, recyclerView, false)
    }

    private val thirdSection: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_section, recyclerView, false)
    }

    private val footerView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.furniture_footer, recyclerView, false)
    }

    private val menuView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_menu, recyclerView, false)
    }

    private fun bindViewModel() {
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner
    }

    private fun setupRecyclerView() {
        recyclerView = requireView().findViewById(R.id.rv_transDataDetail)
        recyclerView?.let { RecyclerViewUtils.setup(it) }
        recyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        recyclerView?.let {
            // Turning item animations off stops the list from animating as sections are shown or
            // hidden.
            it.setHasFixedSize(true)
            it.itemAnimator = null
            val adapter = transDataAdapter
            adapter.addView(summaryView)
            it.adapter = adapter
        }
    }

    // Reloads only while this fragment is the top entry of the parent back stack.
    private fun reloadIfOnTop() {
        // The isAdded check comes first because parentFragmentManager throws when the fragment is
        // not attached.
        if (isAdded && parentFragmentManager.u0() == backStackIndex()) {
            TaskRunner().run(reloadAction())
        }
    }

    private fun logItems(items: List<*>) {
        Log.i(logTag, "itemsLive: ${items.size}")
    }

    private fun loadDetailDataAction(): () -> Unit = {
        detailDataModel.setDelegate(this)
        detailDataModel.loadData(dataId)
    }

    private fun closePage() {
        // Guarded for the same reason: a detached fragment has no fragment manager to pop from.
        if (isAdded) {
            AppUtils.hideKeyboard(this)
            parentFragmentManager.g1()
        }
    }

    /**
     * The flag sits in a shared reference, so the code that created it sees the change after the
     * views are revealed and the button is hidden.
     */
    private fun revealViews(views: List<View>, revealed: Ref.BooleanRef, button: View) {
        views.forEach { it.visibility = View.VISIBLE }
        button.visibility = View.GONE
        revealed.element = true
    }

    private fun showProfileDialog(inflater: LayoutInflater, profile: ProfileInfo) {
        val dialogView = inflater.inflate(R.layout.title_content_dialog, null)
        val contentText = TextView(requireContext())
        contentText.textSize = 18.0f
        contentText.text = profile.content()
        // 12 dp of padding on every side, converted to pixels for the current screen density.
        contentText.setPadding(
                AppUtils.dpToPx(12, requireContext()),
                AppUtils.dpToPx(12, requireContext()),
                AppUtils.dpToPx(12, requireContext()),
                AppUtils.dpToPx(12, requireContext()))
        val titleText: TextView = dialogView.findViewById(R.id.tv_custom_alert_dialog_title)
        val contentLayout: ViewGroup = dialogView.findViewById<RelativeLayout>(R.id.tv_custom_alert_dialog_content)
        titleText.text = getString(R.string.property_detail_profile)
        titleText.typeface = Typeface.DEFAULT_BOLD
        contentLayout.addView(contentText)
        AlertDialog.Builder(requireContext()).setView(dialogView).show()
    }

    private fun showTransLatest(textView: TextView, transLatest: TransItem?) {
        AlertDialog.Builder(textView.getContext()).create().run {
            // With no latest transaction, the dialog shows the default title and an empty message.
            setTitle(transLatest?.latestTitle() ?: getString(R.string.dealData_lastest_trans))
            setMessage(transLatest?.latestContent() ?: "")
            setButton(AlertDialog.BUTTON_POSITIVE, this.context.getText(R.string.common_confirm)) { _, _ -> }
            show()
        }
    }

    private fun requestCallPermission(phoneNum: String, permissionName: String) {

        val permission = permissionName
        // When the permission is missing, this only asks for it and returns, so nothing is dialled
        // on this call. The answer comes back tagged with REQUEST_CODE_ASK_PERMISSIONS.
        if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            Log.i(logTag, "Permission is not granted")
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), REQUEST_CODE_ASK_PERMISSIONS)
            Log.i(logTag, "requestPermissions")
            return
        }
        // Only the call permission leads to an action. ACTION_DIAL opens the dialler with the
        // number filled in and does not place the call itself.
        if (permissionName == Manifest.permission.CALL_PHONE) {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum")))
        }
        Log.i(logTag, "Permission has already been granted")
    }

    private fun sendSms(toSend: String, phoneNumber: Uri) {
        val smsIntent = Intent(Intent.ACTION_SENDTO, phoneNumber)
        // The text arrives URL-encoded and is decoded as UTF-8 before going into the message body.
        // For example, "a%20b+c" becomes "a b c".
        smsIntent.putExtra("sms_body", URLDecoder.decode(toSend, "UTF-8"))
        startActivity(smsIntent)
    }

    private fun showInfoDialog(textView: TextView, title: String, content: String) {
        val dialog = AlertDialog.Builder(textView.getContext()).create()
        dialog.setTitle(title)
        dialog.setMessage(content)
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, dialog.context.getText(R.string.common_confirm), DialogInterface.OnClickListener { dialogInterface, i -> onInfoDialogConfirm(dialogInterface, i) })
        dialog.show()
    }

    private fun onInfoDialogConfirm(dialogInterface: DialogInterface, i: Int) {
    }

    private fun updateHtmlBodyContent(webView: WebView, html: String) {
        // JSONObject.quote turns the HTML into a quoted, escaped JavaScript string literal.
        // Without it, quotes or newlines in the markup would end the argument early and break the
        // call.
        val js = "javascript:__fromNativeApp('transaction_data', 'updateHtmlBodyContent' , ${JSONObject.quote(html)})"
        webView.evaluateJavascript(js) { s -> logResult(s) }
    }

    private fun logResult(result: String) {
        Log.d("LogName", result)
    }

    private fun openSourceFragment(source: FragmentSource) {
        val fragment = source.fragment()
        // The fragment is opened in this screen's child container under the source's title, so it
        // lives inside this fragment rather than the parent's back stack.
        AppUtils.openFragment(fragment, R.id.trans_data_detail_fragment_container, childFragmentManager, source.title())
    }

    private fun logNothingClicked() {
        Log.i(logTag, "flNothing")
    }

    private fun openNewsDetail(news: NewsItem) {
        AppUtils.addFragment(R.id.trans_data_detail_fragment_container,
                NewsDetailViewController.newInstance(news.newsId()),
                childFragmentManager)
    }

    private fun setupTabs() {
        val tabLayout = tabBarView.findViewById<TabLayout>(R.id.tl_tab)
        tabLayout?.apply {
            // Old tabs are cleared first so calling this again does not add duplicate tabs.
            this.removeAllTabs()

            this.apply {
                addTab(this.newTab())
                addTab(this.newTab())
            }

            // The tab positions must match the position checks in the listener below: 0 is estate
            // info and 1 is related news.
            this.getTabAt(0)?.customView = createTabView(R.string.deal_data_estate_info)
            this.getTabAt(1)?.customView = createTabView(R.string.deal_data_related_news)
        }

        // The starting visibility matches tab 0 being selected, because no selection event fires
        // for the first tab.
        loadingView.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.VISIBLE
        secondSection.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.GONE

        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab matches neither position, so visibility is left unchanged.
                val position = tab?.position
                if (position == 0) {
                    loadingView.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.VISIBLE
                    secondSection.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.GONE
                    return
                }
                if (position == 1) {
                    loadingView.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.GONE
                    secondSection.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun requestHistory() {
        // Without an area id, no history request is made.
        areaId?.let { actionDataModel.request(TransDataActionDataModel.ACTION.get_transaction_history_by_room, it) }
    }

    private fun openWhatsApp(agentAd: AgentAd) {
        // The number is always prefixed with country code 852, so contact().phone() must be a
        // local number without a leading country code.
        val url = "https://api.whatsapp.com/send?phone=852" + agentAd.contact().phone() + "&text=" + agentAd.contact().message()
        if (isAdded) {
            AppUtils.openUrl(requireContext(), url)
        }
        // The WhatsApp tracking request is sent even when the fragment is detached and no URL was
        // opened.
        detailActionDataModel.request(TransDataDetailActionDataModel.ACTION.get_agentad_whatsapp,
                agentAd.adId().toString(), agentAd.agentId().toString())
    }

    // Briefly flashes each section view yellow, then restores the white background.
    private fun highlightSectionsAction(): () -> Unit = {
        for (view in sectionViews) {
            // Both delays count from the moment the loop runs, not from each other. Each section
            // turns yellow at 300 ms and back to white at 800 ms, so it stays highlighted for 500
            // ms. All sections flash together.
            Handler().postDelayed({
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_superSuperLightYellow))
            }, 300L)
            Handler().postDelayed({
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_white))
            }, 800L)
        }
    }
}
