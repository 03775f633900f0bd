/*
 * Shows the detail page of one serviced-apartment listing, built as a RecyclerView of (TAG
 * ordinal, payload) pairs that buildItems derives from an ApartmentDetail. onCreate restores
 * detailUrl; onViewCreated wires this fragment as delegate of both data models, then either
 * requests the detail or, when detail was preset, counts a visit and calls initView. Results
 * arrive in didRecieveDataUpdate: the first one runs initView, later ones only rebuild the item
 * list. The toolbar icon opens a currency sheet whose choice goes through actionModel to
 * didChangedCurrency, which saves the currency and fetches again. requestPending stops initView
 * from sending a second request when one is already running.
 */
package com.torsavio.hse28_2.serviceaptment.controller

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.menu.Btn2
import app.menu.ListModal
import app.picture.SliderPictures
import reporting.ErrorReporter
import com.baidu.mobstat.StatService
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.Visited
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.View.ScrollHelper
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.InputForm.CONTACTTYPE
import com.torsavio.hse28_2.basic.controller.InputForm.ContactFormData
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.UserHistory
import app.carousel.ListingFragment as SyroLioDetailAdapter
import com.torsavio.hse28_2.serviceaptment.model.SyroLioActionDataModel
import com.torsavio.hse28_2.serviceaptment.model.SyroLioActionDataModelDelegate
import com.torsavio.hse28_2.serviceaptment.model.SyroLioDetailDataModel
import com.torsavio.hse28_2.serviceaptment.model.SyroLioDetailDataModelDelegate
import com.torsavio.hse28_2.serviceaptment.model.syrolio.ApartmentDetail
import com.torsavio.hse28_2.serviceaptment.model.syrolio.FacSrvFee
import com.torsavio.hse28_2.serviceaptment.model.syrolio.deepCopy
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import kotlin.Pair
import app.recyclerview.attachDirectionLock
import app.swipe.ActionRunner

/**
 * Gets fetch results and errors through SyroLioDetailDataModelDelegate, currency and counter
 * results through SyroLioActionDataModelDelegate, and runtime permission results through the
 * permission callback.
 */
class SyroLioDetailViewController : ErrorHandlingFragment(), SyroLioDetailDataModelDelegate,
    SyroLioActionDataModelDelegate,
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Used as the log tag, as the analytics screen name, as the Baidu page name and inside the
     * error text shown when there is no URL.
     */
    private val logTag = "SyroLioDetailVC"

    /**
     * Set through setDelegate. Its only use is in onDestroy, which sends it the new currency if
     * the currency changed. It is cleared there.
     */
    private var delegate: SyroLioDetailViewControllerDelegate? = null

    /**
     * The detail shown now. A caller may set it before the view is created; onViewCreated then
     * draws it at once, and initView still asks the network for a fresh copy.
     */
    var detail: ApartmentDetail? = null
    /**
     * Fallback URL for requests when detail has no detailUrl of its own. It is kept across
     * recreation through the "detailUrl" key.
     */
    private var detailUrl: String? = null

    /**
     * Read once by the scroll listener: the next scroll event clears the flag and aligns item
     * pendingScrollPosition with the top of the list.
     */
    private var pendingScroll = false
    private var pendingScrollPosition = 0

    /**
     * True while a requestDetail call started here is still open. initView checks it so that it
     * does not send a duplicate.
     */
    private var requestPending = false
    /**
     * Kept so that onDestroyView can unregister the same listener instance it added.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)
        // Registers a pop action now, and again through the listener each time the back stack
        // returns to this fragment's depth. For example, at depth 3 the enquiry form pushes to 4,
        // and popping it back to 3 registers the pop again.
        ActionRunner().register(createPopAction())
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
                ActionRunner().register(createPopAction())
            }
        }.also { parentFragmentManager.addOnBackStackChangedListener(it) }
        // Recorded after the listener is added. No back stack change can happen between these
        // lines on the main thread, so the listener always compares against this depth.
        stateCode = parentFragmentManager.backStackEntryCount
        // Delegates must be set before requestDetail so that the reply comes back here. Both
        // models are null when there was no context at first access.
        contentDataModel?.also {
            it.delegate = this
        }
        actionModel?.also {
            it.delegate = this
        }
        requestPending = false
        if (detail == null) {
            // A non-empty URL starts the fetch. A null or "" URL with the fragment added shows an
            // error alert and leaves the page empty.
            if (((detailUrl?.length ?: 0) > 0) || !isAdded) {
                contentDataModel?.also {
                    it.requestDetail(detailUrl)
                }
                requestPending = true
            } else {
                val message = "[${logTag}] Error: data is nil"
                AppUtils.showAlertDialog(this, context, resources.getString(R.string.error), message,
                    R.drawable.error, applicationID = R.color.color_red)
            }
        } else {
            // The page-visit counter is only sent on this branch. A fetched detail does not call
            // incrementCounter. A missing id or timestamp is sent as "".
            actionModel?.incrementCounter(SyroLioActionDataModel.ACTION.add_apartment_counter,
                SyroLioActionDataModel.FIELD.page_visit, detail?.id ?: "", detail?.timestamp ?: "")
            initView()
        }
    }

    /**
     * isAdded is checked when the closure runs, not when it is created, so a pop action kept by a
     * listener or dialog does nothing after the fragment is detached. The keyboard is hidden
     * before the pop so it does not stay over the previous screen.
     */
    private fun createPopAction(): () -> Unit {
        return { if (isAdded) {
            AppUtils.hideKeyboardForFragment(this)
            parentFragmentManager.popBackStack()
        } }
    }

    private fun createCallPhoneAction(phone: String): () -> Unit {
        // ACTION_DIAL only opens the dialer with the number filled in. It needs no call
        // permission, and the user still has to press call.
        return { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))) }
    }

    /**
     * Only forwards the choice to actionModel. That model reports back through its delegate, which
     * this fragment set in onViewCreated.
     */
    private fun createCurrencyAction(url: String, currency: String): () -> Unit {
        return {
            actionModel?.setCurrency(url, currency)
        }
    }

    /**
     * Builds the currency bottom sheet in code: a bold header, then, for each button, a 3 px
     * separator above a full-width row. Any exception while building is printed and reported
     * instead of crashing the click.
     */
    private fun createCurrencyMenuAction(header: String?, btns: List<Btn2>?): () -> Unit {
        return {
            try {
                if (isAdded) {
                    val linearLayout = LinearLayout(requireContext())
                    linearLayout.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                    linearLayout.orientation = LinearLayout.VERTICAL

                    // Add header TextView
                    val headerTextView = TextView(requireContext())
                    headerTextView.gravity = Gravity.START
                    headerTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black))
                    headerTextView.setTypeface(null, Typeface.BOLD)
                    headerTextView.textSize = 18F
                    headerTextView.text = header
                    headerTextView.setPadding(AppUtils.dpToPx(12, requireContext()), AppUtils.dpToPx(12, requireContext()),
                        AppUtils.dpToPx(12, requireContext()), AppUtils.dpToPx(12, requireContext()))
                    linearLayout.addView(headerTextView)

                    // Create BottomSheetDialog
                    val bottomSheetDialog = BottomSheetDialog(requireContext())

                    // Add buttons
                    btns?.forEachIndexed { index, btn ->

                        // Add a separator line above each button
                        val separator = View(requireContext())
                        separator.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 3
                        )
                        separator.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_superLightGray))
                        linearLayout.addView(separator)

                        val btnTextView = TextView(requireContext())
                        // The saved currency, or "hkd" when none is saved, marks the current
                        // choice. That row gets a solid gray fill and the others get the theme's
                        // selectable ripple background.
                        if (AppPreferences.getString("syroLioCurrencyKey", "hkd") == btn.currency) {
                            btnTextView.setBackgroundColor(requireContext().getColor(R.color.color_gainsboro))
                        } else {
                            val typedValue = TypedValue()
                            btnTextView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                            btnTextView.setBackgroundResource(typedValue.resourceId)
                        }
                        btnTextView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                            gravity = Gravity.CENTER
                        }
                        btnTextView.gravity = Gravity.CENTER
                        btnTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black))
                        btnTextView.textSize = 18F
                        btnTextView.text = btn.showWord
                        btnTextView.setPadding(AppUtils.dpToPx(12, requireContext()), AppUtils.dpToPx(12, requireContext()),
                            AppUtils.dpToPx(12, requireContext()), AppUtils.dpToPx(12, requireContext()))
                        btnTextView.setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                // A null url or currency is passed on as "". The sheet closes
                                // after every choice.
                                createCurrencyAction(btn.url ?: "", btn.currency ?: "").invoke()
                                bottomSheetDialog.dismiss()
                            }
                        })
                        linearLayout.addView(btnTextView)
                    }

                    // Set the layout as the content of the BottomSheetDialog
                    bottomSheetDialog.setContentView(linearLayout)
                    bottomSheetDialog.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.getInstance().recordException(e)
            }
        }
    }

    /**
     * lazy keeps its first result even if it is null. If this is first read while there is no
     * context, the model stays null for the life of the fragment.
     */
    val contentDataModel: SyroLioDetailDataModel? by lazy {
        context?.let { SyroLioDetailDataModel(it) }
    }

    val actionModel: SyroLioActionDataModel? by lazy {
        context?.let { SyroLioActionDataModel(it) }
    }

    private var recyclerView: RecyclerView? = null

    private var swipeRefresh: SwipeRefreshLayout? = null

    private var toolbar: Toolbar? = null
    private var toolbarBack: RelativeLayout? = null
    private var toolbarTitle: TextView? = null
    private var toolbarRightIcon: ImageView? = null
    /**
     * The currency as it was when initView ran. onDestroy compares against it. It stays null if
     * initView never ran.
     */
    private var savedCurrency: String? = null
    private var shareLayout: LinearLayout? = null
    private var contactText: TextView? = null
    private var enquiryText: TextView? = null
    private var enquiryLayout: LinearLayout? = null

    private var introContent: TextView? = null
    private val scrollHelper = ScrollHelper()

    private var slider: SliderPictures? = null

    /**
     * The ordinals are the int keys in the item pairs, so the order of entries matters.
     * scrollToPosition is called with TAG.Information.ordinal + 3, which is 5 + 3 = 8 with this
     * order.
     */
    enum class TAG {
        Picture, PictureSlider, SliderPictureCats, Detail, Discount, Information, Title, Separate,
        Room,UpdateDate, Reminder, Intro, Map, DownloadInfo, IntroDetail, FacilitiesServicesExtrafee,
        FeaturesFacilities, Logo
    }
    /**
     * Pairs each entry with a key string.
     */
    enum class Information(val tag: String) {
        PhoneNo("phone"), Fax("fax_no"), Website("website"), Youtube("youtube_link"),
        Brochure("brochure"), Whatsapp("whatsapp"), MinDayStay("min_stay_day"), Wechat("wechat")
    }

    private val adapter : SyroLioDetailAdapter by lazy {
        SyroLioDetailAdapter(this)
    }

    /**
     * Rebuilt by every buildItems call. The same list instance is handed to the adapter and to the
     * enquiry form, so later rebuilds change what they hold.
     */
    private var contactList: MutableList<ContactFormData> = mutableListOf<ContactFormData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_service_apt_detail_view_controller, container, false)
    }

    /**
     * Opens the system settings page of this app, where a permission that was denied for good can
     * be turned back on.
     */
    private fun openAppSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context?.packageName, null)))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("detailUrl", detailUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are read only on a fresh start. After recreation the saved value is used, so
        // the URL is not lost.
        if (savedInstanceState == null) {
            detailUrl = arguments?.getString("detailUrl")
        } else {
            detailUrl = savedInstanceState.getString("detailUrl")
        }

        // Added with this fragment as lifecycle owner, so the callback only acts while the
        // fragment is started and is dropped when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                createPopAction().invoke()
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only results with request code 42 are handled. A denial with no rationale to show, as
        // after "don't ask again", shows a 5-second snackbar whose action opens the app settings.
        if (requestCode == 42) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                println("permission was granted, yay!")
            } else if (permissions.isNotEmpty()) {
                println("permission denied, boo! Disable the")
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    Snackbar.make(requireView(), R.string.common_permission_guide, 5000)
                        .setAction(R.string.common_confirm) { _ ->
                            openAppSettings()
                        }
                        .setActionTextColor(ContextCompat.getColor(requireContext(), R.color.color_green_2))
                        .show()
                }
            }
        }
    }

    /**
     * Sets up the list: a direction lock, a vertical layout, a fresh adapter bound to this
     * fragment, a scroll listener and the scroll helper.
     */
    private fun initRecyclerView() {
        recyclerView = view?.findViewById<RecyclerView>(R.id.rv_syroLio_detail)
        recyclerView?.attachDirectionLock()
        recyclerView?.layoutManager = LinearLayoutManager(context)

        recyclerView?.also {
            it.setHasFixedSize(true)
            it.adapter = SyroLioDetailAdapter(this)
            // With no item animator, updateItems swaps the rows in place without fade or move
            // animations.
            it.itemAnimator = null
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Position 1 shows the top section and position 2 hides it. Positions 0 and 3
                    // or more leave it as it is, so the state does not flicker while the list
                    // moves through those rows.
                    if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 1) {
                        (recyclerView.adapter as SyroLioDetailAdapter).setTopSectionVisible(true)
                    } else if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 2) {
                        (recyclerView.adapter as SyroLioDetailAdapter).setTopSectionVisible(false)
                    }
                    if (pendingScroll) {
                        pendingScroll = false
                        // The child index is measured from the first completely visible item. For
                        // example, a target of 7 with item 4 fully visible gives child 3, and
                        // scrolling by that child's top brings it to the top.
                        val targetIndex = pendingScrollPosition - (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                        if (targetIndex >= 0 && targetIndex < recyclerView.childCount) {
                            val targetView = recyclerView.getChildAt(targetIndex)
                            recyclerView.scrollBy(0, targetView.top)
                        }
                    }
                }
            })
        }
        this@SyroLioDetailViewController.recyclerView?.also { scrollHelper.attachRecyclerView(it) }
    }

    private fun initView() {
        Log.i(logTag, "---initView---")

        // Captured with "" as the default, so onDestroy can tell whether the user changed the
        // currency while on this page.
        savedCurrency = AppPreferences.getString("syroLioCurrencyKey", "")
        initRecyclerView()
        swipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_syroLio_detail)
        // Pull to refresh is turned off. The layout is only used so that the spinner can be
        // cleared after an update.
        swipeRefresh?.isEnabled = false
        swipeRefresh?.isRefreshing = false
        toolbarBack = view?.findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        toolbarTitle = view?.findViewById<TextView>(R.id.tv_tool_bar_title)
        toolbarRightIcon = view?.findViewById<ImageView>(R.id.iv_tool_bar_right_icon)
        shareLayout = view?.findViewById<LinearLayout>(R.id.tv_syroLio_share)
        contactText = view?.findViewById<TextView>(R.id.tv_syroLio_contact)
        enquiryText = view?.findViewById<TextView>(R.id.tv_syroLio_equiry)
        enquiryLayout = view?.findViewById<LinearLayout>(R.id.ll_syroLio_equiry)
        introContent = view?.findViewById<TextView>(R.id.tv_service_apt_detail_intro_content_tmp)

        toolbarRightIcon?.visibility = View.VISIBLE

        toolbarRightIcon?.setImageResource(R.drawable.exchange)

        toolbarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                createPopAction().invoke()
            }
        })

        detail?.detailName?.also { name ->
            toolbarTitle?.text = name
        }

        toolbarRightIcon?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                try {
                    // The menu comes as JSON saved in preferences. An empty string gives null, so
                    // no sheet opens, and parse errors are ignored.
                    val json = AppPreferences.getString("syroLioMenuCurrencyList", "")
                    gson.fromJson(json.toString(), ListModal::class.java)?.also {
                        createCurrencyMenuAction(it.header, it.listBtns).invoke()
                    }
                } catch (e: Exception) {
                }
            }
        })

        // Runs only when onViewCreated did not start a request, that is when detail was preset.
        // The preset data is shown now and refreshed when the reply arrives.
        if (!requestPending) {
            recyclerView?.adapter?.notifyDataSetChanged()
            contentDataModel?.also {
                it.requestDetail(detail?.detailUrl ?: detailUrl)
            }
            requestPending = true
        }

        // The list is built once here and handed over as a mutable copy. The contact list it fills
        // is passed to the adapter only if it has entries.
        val items = buildItems(detail)
        recyclerView?.adapter?.also { adapter ->
            val subviewHandler = adapter as SyroLioDetailAdapter
            subviewHandler.updateItems(items.toMutableList())
            detail?.also { detail ->
                detail.showWordIfNotShowEnquiryButton?.also {
                    subviewHandler.setShowWord(it)
                }
            }
            if (contactList.size > 0) {
                subviewHandler.setContactList(contactList)
            }
        }

        shareLayout?.setOnClickListener{
            AppUtils.shareText(requireActivity(), detail?.shareMessages?.shareMsgTitleRaw,
                detail?.shareMessages?.shareMsgDescRaw)
        }

        contactText?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                // Scrolls to the contact area, then after 500 ms runs the adapter's highlight
                // action, giving the scroll time to finish first.
                scrollToPosition(TAG.Information.ordinal + 3)
                Handler(Looper.getMainLooper()).postDelayed({
                    (recyclerView?.adapter as? SyroLioDetailAdapter)?.also {
                        it.getHighlightAction()?.invoke()
                    }
                }, 500)
            }
        })

        enquiryText?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                // Sets up the enquiry form with the listing id, name and room types. If the
                // adapter has a property name, it replaces detailName as the title. The form
                // replaces the content of the detail container.
                val vc = InputForm_ViewController()
                vc.action = InputForm_DataModel.ACTION.EnquiryServiceApartme
                vc.application = InputForm_DataModel.APPLICATION.SyroLio
                if (contactList.size > 0) {
                    vc.contactList = contactList
                }
                vc.adId = detail?.id ?: ""
                vc.title = detail?.detailName ?: ""
                vc.customLabelText = detail?.enquiryForm?.headerStr
                (recyclerView?.adapter as? SyroLioDetailAdapter)?.also {
                    it.getPropertyName()?.also { propertyName ->
                        vc.title = propertyName
                    }
                }
                vc.syroLioRoomTypes = detail?.roomTypeItems
                AppUtils.replaceFragment(R.id.syroLio_detail_fragment_container, vc, parentFragmentManager)
            }
        })

        Log.i(logTag, "---initView done---")
    }

    /**
     * Works on a deep copy so that renumbering pictures never changes this.detail. It returns an
     * empty list when the fragment is not added. Sections are added in a fixed order: slider,
     * detail, shown promotions, rooms, update date, reminder, intro, information rows, map,
     * brochure, fees, features title, facilities, logo. Separate rows go between groups.
     */
    fun buildItems(detail: ApartmentDetail?): List<Pair<Int, Any?>> {
        val buildItmes: MutableList<Pair<Int, Any?>> = mutableListOf<Pair<Int, Any?>>()
        if (isAdded) {
            val detailCopy = detail?.deepCopy()
            detailCopy?.sliderPictures?.also {
                slider = it.copy()
            }
            slider?.also {
                // Pictures are numbered across all groups and categories in one run. For example,
                // categories with 3 and 2 pictures give positions 0 to 4. Null pictures are
                // skipped and use no number.
                var index = 0
                it.sliderPictureCatGroups?.forEach { _cat_group ->
                    _cat_group?.sliderPictureCats?.forEach { _cat ->
                        _cat?.pics?.forEach { s ->
                            if (s != null) {
                                s.position = index
                                index++
                            }
                        }
                    }
                }
                buildItmes.addAll(listOf(Pair(TAG.SliderPictureCats.ordinal, it)))
            }
            buildItmes.add(Pair(TAG.Separate.ordinal, ""))
            detailCopy?.also {
                buildItmes.add(Pair(TAG.Detail.ordinal, it))
            }
            detailCopy?.promotions?.forEach { promotion ->
                if (promotion.detailShow == "1") {
                    buildItmes.add(Pair(TAG.Discount.ordinal, promotion))
                }
            }
            detailCopy?.also {
                buildItmes.add(Pair(TAG.Room.ordinal, it))
            }
            if (!detailCopy?.roomUpdateTime.isNullOrEmpty()) {
                buildItmes.add(Pair(TAG.UpdateDate.ordinal, detailCopy?.roomUpdateTime ?: ""))
            }
            // The reminder row is always added, using the app's default text when the detail has
            // none.
            buildItmes.add(Pair(TAG.Reminder.ordinal, detailCopy?.roomUpdateReminder
                ?: resources.getString(R.string.syroLio_reminder)))
            buildItmes.add(Pair(TAG.Separate.ordinal, ""))
            if (detailCopy?.description.isNullOrEmpty().not()) {
                // The description is placed in a text view outside the list so that its line count
                // can be measured. The layout listener removes itself on its first call and passes
                // the count to the adapter.
                introContent?.also { tv ->
                    tv.text = detailCopy?.description
                    tv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Remove the listener to avoid repeated calls
                            introContent?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            (recyclerView?.adapter as? SyroLioDetailAdapter)?.also {
                                it.setDetailDescriptionLineNum(introContent?.lineCount)
                            }
                        }
                    })
                }
                detailCopy?.description?.also {
                    buildItmes.add(Pair(TAG.IntroDetail.ordinal, it))
                }
            }
            // Emptied before the information rows are scanned, so repeated builds do not add
            // duplicate contacts.
            contactList.clear()
            detailCopy?.tablePair?.items?.forEach { item ->
                buildItmes.add(Pair(TAG.Information.ordinal, item))
                // An item becomes a contact only if its key equals a CONTACTTYPE tag. Only the
                // first element of its subValues is read, after turning the list into a Gson tree
                // and reading id, name, field and url as strings.
                val contactType = CONTACTTYPE.values().find { it.tag == item.key }
                Log.i(logTag, "tmp - Done ${contactType}")
                if (contactType != null) {
                    (item.subValues as? List<*>)?.let { Gson().toJsonTree(it) }?.asJsonArray?.also { jsonArray ->
                        if (jsonArray.size() > 0) {
                            jsonArray.get(0)?.run {
                                contactList.add(
                                    ContactFormData(
                                        contactType,
                                        asJsonObject.get("id").asString,
                                        asJsonObject.get("name").asString,
                                        asJsonObject.get("field").asString,
                                        asJsonObject.get("url").asString
                                    )
                                )
                            }
                        }
                    }
                    Log.i(logTag, "contactList - Done ${contactList.size}")
                }
            }
            detailCopy?.map?.also {
                buildItmes.add(Pair(TAG.Map.ordinal, it))
            }
            detailCopy?.brochure?.also {
                buildItmes.add(Pair(TAG.DownloadInfo.ordinal, Pair(it.detailBrochureDownloadStr ?: "", it.detailBrochureUrl)))
            }
            // The fee section is added only when detailShownField is true. The list always has
            // three places, for facilities, features and fees, and any of them may be null.
            detailCopy?.facilityServiceFee?.run {
                if (detailShownField == true) {
                    val lists: List<FacSrvFee?> = listOf(facilities, features, fees)
                    buildItmes.add(Pair(TAG.Separate.ordinal, ""))
                    buildItmes.add(Pair(TAG.FacilitiesServicesExtrafee.ordinal, lists))
                }
            }
            // The features title is added even when there are no facilities to show under it.
            buildItmes.add(Pair(TAG.Separate.ordinal, ""))
            buildItmes.add(Pair(TAG.Title.ordinal, context?.resources?.getString(R.string.syroLio_fea_fac) ?: ""))
            detailCopy?.facilities?.also {
                buildItmes.add(Pair(TAG.FeaturesFacilities.ordinal, it))
            }
            detailCopy?.logopath?.also {
                if (it.isNullOrEmpty().not()) {
                    buildItmes.add(Pair(TAG.Separate.ordinal, ""))
                    buildItmes.add(Pair(TAG.Logo.ordinal, it))
                }
            }
            // The enquiry bar follows showEnquiryButton, and null counts as false.
            enquiryLayout?.also {
                it.visibility = AppUtils.booleanToGoneOrVisible(detailCopy?.showEnquiryButton ?: false)
            }
        }
        return buildItmes
    }

    fun callPhone(phone: String, permission: String, smsBody: String) {
        // Opens the dialer with the given number.
        createCallPhoneAction(phone).invoke()
    }

    /**
     * Fetch errors show an alert whose leave button pops this page, because without a detail there
     * is nothing to show.
     */
    override fun didSyroLioDetailFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        if (isAdded) {
            val buttonTitle = resources.getString(R.string.common_leave)
            AppUtils.showAlertDialog(this, context, resources.getString(R.string.error), errorMsg,
                R.drawable.error, buttonTitle, applicationID = R.color.color_red, leftBtnCallBack = createPopAction())
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Other errors go to the base fragment's showError.
        showError(errorMsg, errorCode)
    }

    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * Compares two details by their Gson JSON after blanking the timestamp on deep copies, so
     * replies that differ only in timestamp count as the same. Two nulls both give "null" and
     * count as the same.
     */
    fun isSameDetail(curr: ApartmentDetail?, last: ApartmentDetail?): Boolean {
        val currCopy = (curr?.deepCopy())?.also { it.timestamp = "" }
        val lastCopy = (last?.deepCopy())?.also { it.timestamp = "" }
        gson.toJson(currCopy)
        gson.toJson(lastCopy)
        return gson.toJson(currCopy) == gson.toJson(lastCopy)
    }

    override fun didRecieveDataUpdate(detail: ApartmentDetail?) {
        // A successful reply resets the base fragment's retry counter. The visit is recorded in
        // the history, and any failure there is ignored.
        retryCount = 0
        Log.i(logTag, "didRecieveDataUpdate - Done ${detail?.detailName}")
        try {
            detail?.id?.also {
                Visited(UserHistory.getPriceHistory(), History.APPLICATION.syroLio).add(it)
            }
        } catch (e: Exception) {
        }

        // When nothing but the timestamp changed, the items are rebuilt from the stored detail,
        // which keeps its old timestamp. The first real data runs initView, which sets up the
        // views. Later changes only rebuild the items.
        if (isSameDetail(this.detail, detail)) {
            Log.i(logTag, "---No need update - identical---")
            recyclerView?.adapter?.also {
                (it as SyroLioDetailAdapter).updateItems(buildItems(this.detail).toMutableList())
            }
        } else {
            if (this.detail == null) {
                this.detail = detail
                initView()
            } else {
                this.detail = detail
                recyclerView?.adapter?.also {
                    (it as SyroLioDetailAdapter).updateItems(buildItems(detail).toMutableList())
                }
            }
            Log.i(logTag, "---Updated---")
        }
        swipeRefresh?.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${logTag}_onResume")
        // Page start and end are sent in pairs, and only while the Baidu analytics preference is
        // on.
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onPause() {
        super.onPause()
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onDestroyView() {
        // The listener is removed and the adapter dropped so that the destroyed view and its rows
        // are not kept alive. The fragment may still come back from the back stack with a new
        // view.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        recyclerView?.adapter = null
        swipeRefresh = null
        toolbarBack = null
        toolbarTitle = null
        toolbar = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        Log.i(logTag, "onDestroy")
        AppUtils.removeFragmentById(this, id)
        // The delegate is told only when initView ran and the saved currency now differs. For
        // example, "hkd" saved at start and "usd" now sends didUpdateCurrency("usd").
        if (savedCurrency != null) {
            if (!AppPreferences.getString("syroLioCurrencyKey").equals(savedCurrency)) {
                delegate?.also {
                    it.didUpdateCurrency(AppPreferences.getString("syroLioCurrencyKey"))
                }
            }
        }
        this.delegate = null
        super.onDestroy()
    }

    override fun onDetach() {
        Log.i(logTag, "onDetach")
        super.onDetach()
    }

    fun setDelegate(delegate: SyroLioDetailViewControllerDelegate?) {
        this.delegate = delegate
    }

    override fun didChangedCurrency(currency: String) {
        Log.i(
            logTag,
            "didChangedCurrency com ----------------------------- ${currency}"
        )
        // The currency is saved before the refetch so that the request and the sheet's highlight
        // both see the new one. The new data returns through didRecieveDataUpdate.
        AppPreferences.putString("syroLioCurrencyKey", currency)
        contentDataModel?.also {
            it.requestDetail(detail?.detailUrl ?: detailUrl)
        }
    }

    override fun didIncrementCounter(field: SyroLioActionDataModel.FIELD?) {
        // Do nothing
    }

    /**
     * tagPos is a position counted from 1. A target at or above the first fully visible item is
     * reached by a smooth scroll. A target within the visible range is jumped to with offset 0. A
     * target further down gets the information row count added: with tagPos 8 and 5 rows it
     * scrolls to 12.
     */
    fun scrollToPosition(tagPos: Int) {
        if (tagPos <=
            (recyclerView?.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()) {
            recyclerView?.smoothScrollToPosition(tagPos - 1)
        } else if (tagPos <=
            (recyclerView?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()) {
            (recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(tagPos - 1, 0)
        } else {
            recyclerView?.smoothScrollToPosition(tagPos + (detail?.tablePair?.items?.size ?: 0) - 1)
        }
    }

    companion object {
        /**
         * The arguments bundle is always set, even for a null URL. In that case onViewCreated
         * finds an empty URL and shows its error.
         */
        fun newInstance(detailUrl: String?): SyroLioDetailViewController {
            val fragment = SyroLioDetailViewController()
            fragment.arguments = Bundle()
            detailUrl?.let {
                fragment.arguments?.putString("detailUrl", it)
            }
            return fragment
        }
    }

}
