/*
 * Shows the detail screen for one new property development as a RecyclerView of typed rows, with
 * favourite, follow, contact, share and video controls around it. The item arrives through the
 * event bus as a URL, an id and an optional detail, or from saved state as a URL and an id.
 * NewPropertiesDetailDataModel fetches the detail, and didRecieveDataUpdate stores it in
 * propertyItem and then runs onCreateLoadAction or buildDetailItems, which turn it into (TAG
 * ordinal, payload) pairs for NewPropertiesDetailAdapter. Favourite and follow taps disable or
 * pre-set their buttons, and the Favourite store or action data model callbacks then settle the
 * final state. An ExoPlayer is built in onDetailViewCreated and released on pause and stop, with
 * its position kept in fields so the next player resumes from the same point.
 */
package com.torsavio.hse28_2.newproperties.Controller

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.OptIn
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.baidu.mobstat.StatService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.Visited
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.View.getFirstVisiblePosition
import com.torsavio.hse28_2.basic.View.getLastVisiblePosition
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppContextProvider
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Adapter.NewPropertiesDetailAdapter
import com.torsavio.hse28_2.newproperties.Adapter.NewPropertiesDetailAdapterDelegate
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapterDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModelDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.newproperties.viewmodel.NewPropertiesCellVM
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R
import app.model3.ContentItem
import app.model3.DetailPriceUnit
import app.model3.EstateDetail
import app.model3.PriceListMaxMinUnit
import app.model3.PriceLists
import prefs.AppPreferences
import app.listing.LayoutListing
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.kosert.flowbus.EventsReceiver
import me.kosert.flowbus.bindLifecycle
import app.picture.SliderPictures
import app.recyclerview.attachDirectionLock
import com.torsavio.hse28_2.UserDefaults.loadHistory
import app.swipe.ActionRunner

/**
 * Acts as the delegate for three data models, the adapter, the favourite store and the fullscreen
 * video fragment, so most results come back here as callbacks rather than as return values. The
 * callbacks write into shared fields such as propertyItem, detailId, paymentMap and the button
 * references, which onDestroyView sets back to null.
 */
class NewHomesDetailViewController: ErrorHandlingFragment(),
    NewPropertiesDetailDataModelDelegate,
    NewPropertiesDetailActionDataModelDelegate,
    NewHomesDetailAdapterDelegate,
    NewPropertiesDetailAdapterDelegate,
    FavouriteDelegate,
    VideoViewControllerDelegate,
    Member_DataModelDelegate{

    companion object

    val logTag = "NewPropertiesDetailVC"
    private var needsInit = true

    /**
     * Each constant's ordinal is the row type stored in the pairs that buildDetailItems produces
     * and that findItemPosition looks up, so inserting or reordering constants shifts every later
     * value. For example, Intro is currently 4, PriceListN is 9 and AgentContact is 24.
     */
    enum class TAG { HeaderNavigations, Picture, PictureSlider, SliderPictureCats, Intro, AddressNDeveloper, WhatsappToFreePrice, DiscountOptions, OtherDiscount, PriceListN, SoldTotalUnits, PriceList, PaymentBonuses, PaymentBonusesGroup, PaymentSchemes, DetailInfos, LayoutListing, Mp4movie, FloorPlanPrice, FloorPlan, FloorPlanCardSlider, Map, Nearby, Chart,
        AgentContact, DealData, DealHistory, RoomType, RoomLists, Mortgage, News,
        Logo, Title, TitleNSub, TitleNNoteDesc, Separate, Reminder, EstatePage }

    private val gson = Gson()

    /**
     * Receives didClickFav with favIndex when the screen is left after a favourite tap, so the
     * calling list can refresh that row.
     */
    var delegate: NewHomesDetailViewControllerDelegate? = null
    private var cellViewModel: NewPropertiesCellVM? = null
    var detailUrl: String? = null
    //estate
    private var propertyItem: EstateDetail? = null
    private var detailId: String? = null
    /**
     * Position of this item in the calling list, taken from the event; it is only echoed back
     * through delegate.didClickFav.
     */
    private var favIndex: Int? = null

    //estate card view
    private var favButton: ToggleButton ?= null
    private var favLayout: LinearLayout ?= null
    internal var followButton: ToggleButton ?= null
    private var followLayout: LinearLayout ?= null
    /**
     * Guards against loading twice: the event handler processes only the first event, and
     * onCreateLoadAction requests data only while this is false.
     */
    private var contentLoaded: Boolean = false
    private var toolbarBack: RelativeLayout ?= null
    private var toolbarTitle: TextView ?= null

    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var toolbar: Toolbar? = null
    /**
     * Default payment choices gathered by buildDetailItems and handed to the adapter through
     * setDetailInfo; entries stay across rebuilds until onDestroyView clears the map.
     */
    private var paymentMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Set by every favourite tap, including addFavourite; when the screen is left it makes the
     * delegate get didClickFav.
     */
    var favPending: Boolean = false
    private val member_DataModel by lazy {
        Member_DataModel(requireContext())
    }

    val newPropertiesDetailDataModel by lazy {
        NewPropertiesDetailDataModel(requireContext())
    }
    val newPropertiesDetailActionDataModel by lazy {
        NewPropertiesDetailActionDataModel(requireContext())
    }
    // follow list
    private var favourite: Favourite? = null
    private var pushId: String? = null
    /**
     * Loaded from preferences in onViewCreated; when true, didRegisterNewProp skips its
     * confirmation dialog.
     */
    private var hideFollowReminder = false

    // video player
    private var needsFirstUpdate = true
    /**
     * Playback state kept between players: releasePlayer writes it and onDetailViewCreated seeks
     * the new player to it.
     */
    private var playWhenReady: Boolean = true
    private var mediaItemIndex: Int = 0
    private var playbackPosition: Long = 0
    private var videoContainer: LinearLayout ?= null
    private var playerView: PlayerView ?= null
    private var previewFrame: FrameLayout ?= null
    private var flagView: View ?= null
    private var flagTailView: View ?= null
    private var contactSellerView: IconicsTextView ?= null
    private var shareLayout: LinearLayout ?= null

    private var player: ExoPlayer ?= null
    private var videoUrl: String? = null

    /**
     * One listener instance shared by every player this screen builds; releasePlayer removes it
     * before each player is released.
     */
    private val playerListener by lazy {
        createPlaybackListener()
    }

    /**
     * Holds leaveVC as its action; the back stack listener sets it again whenever this fragment's
     * tag is on top.
     */
    private var subscription: ActionRunner ?= null
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var currentFragmentTag: String? = null
    private var fragmentList: List<Fragment>? = null

    private var loadingBar: ProgressBar? = null

    private var isFavourite = false
    /**
     * Follow button state to go back to when notification permission is refused or a request
     * fails.
     */
    internal var followInitial = false
    // favourite list (estate or office)
    private var historyFavourite: Favourite? = null
    private var sliderPictures: SliderPictures? = null
    private var favAnimationView: LottieAnimationView? = null
    private var officeMode = false
    private val eventBus = EventsReceiver()
    /**
     * Registered as a field initializer so that it exists before the fragment starts, which the
     * Activity Result API requires. A grant goes on to register for push through
     * submitNotificationSettings instead of toggling follow directly; a refusal puts the follow
     * button back and shows the settings guide.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            submitNotificationSettings()
        } else {
            followButton?.isChecked = followInitial
            permissionGuideAction.invoke()
        }
    }

    /**
     * Set when the user is sent to system notification settings, so onResume knows to submit the
     * settings again on return.
     */
    private var returnFromLogin = false

    /**
     * Each call returns a fresh lambda that runs the toggle; click listeners invoke it straight
     * away.
     */
    private fun buildFavouriteAction(): () -> Unit = {
        runFavouriteToggle()
    }

    fun buildFollowAction(): () -> Unit = {
        runFollowToggle()
    }

    /**
     * Registers this device for push with the member model, and the result comes back through
     * didSubmitMember or didFailWithError. It returns early when the fragment is detached because
     * requireContext would throw.
     */
    private fun submitNotificationSettings() {
        if (!isAdded) {
            return
        }
        val m = NotificationManagerCompat.from(requireContext())
        val notificationsIsEnabled = AppUtils.areNotificationChannelsEnabled(m)
        Log.i("didSubmitSettings", "notificationsIsEnabled:$notificationsIsEnabled")
        // The stored client id is always sent as the third argument, on both the token path and
        // the fallback path.
        val token = AppPreferences.get("getuiCID", "")
        if (AppPreferences.get("CNorHKmode") == "HK" &&
            AppUtils.isGooglePlayAvailable(requireContext())) {
            // HK mode with Play services sends the Firebase token as both of the first two
            // arguments and also stores it as deviceID. A failed token fetch only logs, so nothing
            // is submitted in that case.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(logTag, "Fetching FCM registration token failed", task.exception)
                    return@addOnCompleteListener
                }
                // The token arrives asynchronously, so the fragment may have been detached by
                // then; the submit is skipped, but the token is still saved.
                if (isAdded) {
                    member_DataModel.fetchPushFieldStatus(
                        task.result,
                        task.result,
                        token
                    )
                }
                AppPreferences.set("deviceID", task.result)
                Log.d(logTag, "firebase token received")
            }
            return
        }
        // Other modes, or devices without Play services, submit empty token strings.
        if (isAdded) {
            member_DataModel.fetchPushFieldStatus("", "", token)
        }
    }

    /**
     * A getter that builds a new lambda on each access. The lambda shows a 5000 ms snackbar whose
     * action opens the app's notification settings.
     */
    private val permissionGuideAction: () -> Unit
        get() = {
            if (isAdded) {
                Snackbar.make(requireView(), R.string.common_permission_guide, 5000)
                    .setAction(getString(R.string.common_confirm)) {
                        openAppSettings()
                    }
                    .setActionTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_green_2
                        )
                    )
                    .show()
            }
        }

    /**
     * Opens the dialer with the number filled in rather than placing the call, but it still asks
     * for CALL_PHONE first. When the permission is missing, it asks for it with request code 42
     * and returns without dialing.
     */
    private fun callPhone(phoneNum: String) {

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Log.i(logTag, "Permission is not granted")
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CALL_PHONE), 42)
            Log.i(logTag, "requestPermissions")
            return
        } else {
            // With number "21234567" this builds the URI tel:21234567 for ACTION_DIAL.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNum))
            startActivity(callIntent)
            Log.i(logTag, "Permission has already been granted")
        }

    }

    /**
     * The attachment URI is the SENDTO target and the message is URL-decoded as UTF-8 first, so
     * "Hi%20there+now" becomes "Hi there now". A malformed percent sequence makes URLDecoder throw
     * IllegalArgumentException.
     */
    fun sendSms(message: String, attachment: Uri) {
        Intent(Intent.ACTION_SENDTO, attachment).apply {
            putExtra("sms_body", URLDecoder.decode(message, "UTF-8"))
            requireActivity().startActivity(this)
        }
    }

    /**
     * A getter that returns a new lambda on each access. The back button, the toolbar back
     * control, the error dialog and ActionRunner all use it to leave the screen.
     */
    private val leaveVC: () -> Unit
        get() = {
            if (isAdded) {
                if (favPending) {
                    favIndex?.let {
                        delegate?.didClickFav(it)
                    }
                }
                // Clears the entry markers that didIncrementCounter sets when this screen is
                // counted.
                AppPreferences.set("appEntry", "")
                AppPreferences.set("appSubEntry", "")
                parentFragmentManager.popBackStack()
            }
        }

    /**
     * The enquiry button and the adapter's enquiry callback both come here. With agent groups and
     * hasAgents "1", it reads the defaultIcon of the first group only. It opens WhatsApp or WeChat
     * for the first pair that has a usable contact, logs that contact, and then always scrolls to
     * the agent block. Otherwise it offers to dial the enquiry phone, or shows a toast when there
     * is none.
     */
    private fun contactAgent() {
        if (!isAdded) return
        val context = requireContext()
        val groupCount = propertyItem?.agentLists?.Items?.size ?: 0
        if (groupCount > 0 && propertyItem?.hasAgents.equals("1")) {
            val agentGroup = propertyItem?.agentLists?.Items?.get(0)
            if (agentGroup != null) {
                // Any icon other than "whatsapp" or "wechat" falls back to the phone dialog or the
                // toast. The scroll to the agent block below still runs afterwards.
                when (agentGroup.defaultIcon) {
                    "whatsapp" -> {
                        // Picks the first pair with a non-empty WhatsApp URL; if no pair has one,
                        // nothing opens, but the scroll still happens.
                        val agentItem = agentGroup.adPair?.firstOrNull {
                            it.callInfo?.whatsapp?.url?.isNotEmpty() == true
                        }
                        if (agentItem != null) {
                            val agentId = agentGroup.adGroup?.newpropertyId ?: ""
                            val params = listOf(
                                Pair("newproperty_id", agentId),
                                Pair("pair_id", agentItem.id)
                            )
                            agentItem.callInfo?.whatsapp?.url?.let {
                                // The app is opened after 400 ms on the main looper, while the
                                // contact-info request is sent at once.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    openWhatsapp(it)
                                }, 400)
                                newPropertiesDetailActionDataModel.requestAgentContactInfo(NewPropertiesDetailActionDataModel.FIELD.whatsapp,
                                    params)
                            }
                        }
                    }
                    "wechat" -> {
                        val agentItem = agentGroup.adPair?.firstOrNull {
                            it.callInfo?.wechat?.word?.isNotEmpty() == true
                        }
                        if (agentItem != null) {
                            val agentId = agentGroup.adGroup?.newpropertyId ?: ""
                            val params = listOf(
                                Pair("newproperty_id", agentId),
                                Pair("pair_id", agentItem.id)
                            )
                            agentItem.callInfo?.wechat?.let {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    openWechat(it)
                                }, 400)
                                newPropertiesDetailActionDataModel.requestAgentContactInfo(NewPropertiesDetailActionDataModel.FIELD.wechat,
                                    params)
                            }
                        }
                    }
                    else -> {
                        if (propertyItem?.detailEnquiryPhone != "") {
                            AlertDialog.Builder(context).create().apply {
                                setMessage(resources.getString(R.string.new_property_detail_enquiry_to, propertyItem?.detailName))
                                setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm),
                                    DialogInterface.OnClickListener { _, _ ->
                                        propertyItem?.detailEnquiryPhone?.let {
                                            callPhone(it)
                                        }
                                    })
                                setButton(DialogInterface.BUTTON_NEGATIVE, resources.getText(R.string.common_cancel),
                                    DialogInterface.OnClickListener { _, _ -> })
                                setCanceledOnTouchOutside(false)
                            }.show()
                        } else {
                            // English uses detailName2 and every other language setting uses
                            // detailName for the agency shown in the toast.
                            val agencyName = if (AppPreferences.get("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang) { propertyItem?.detailName2 } else { propertyItem?.detailName }
                            Toast.makeText(
                                context,
                                resources.getString(R.string.new_Property_call_no_sale_phone, agencyName
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
            // The adapter cast is unchecked; this branch assumes setupRecyclerView has installed a
            // NewPropertiesDetailAdapter, otherwise the cast throws.
            val adapter = recyclerView?.adapter as NewPropertiesDetailAdapter
            // Scrolls so the row just before the agent contact row, which is its TitleNSub header
            // when adGroup exists, sits at the top. For example, if AgentContact is at position
            // 12, row 11 is placed at offset 0.
            val position = adapter.findItemPosition(TAG.AgentContact.ordinal)
            val firstItem = recyclerView?.getFirstVisiblePosition()
            val lastItem = recyclerView?.getLastVisiblePosition()
            (recyclerView?.layoutManager as CustomLinearLayoutManager).scrollToPositionWithOffset(position - 1, 0)
            // The visible range is read before the scroll. If the contact row was already on
            // screen, the highlight animation runs now; for first 8, last 14 and position 12, it
            // runs at once.
            if ((firstItem ?: 0) <= position && position <= (lastItem ?: 0)) {
                adapter.shinyAnimationAction()?.invoke()
                return
            }
            // The row was off screen, so the highlight is left to the adapter through this flag.
            adapter.shinyRunning = true
            return
        }
        // Reached only when there are no agent groups or hasAgents is not "1".
        if (propertyItem?.detailEnquiryPhone != "") {
            AlertDialog.Builder(context).create().apply {
                setMessage(resources.getString(R.string.new_property_detail_enquiry_to, propertyItem?.detailName))
                setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm),
                    DialogInterface.OnClickListener { _, _ ->
                        propertyItem?.detailEnquiryPhone?.let {
                            callPhone(it)
                        }
                    })
                setButton(DialogInterface.BUTTON_NEGATIVE, resources.getText(R.string.common_cancel),
                    DialogInterface.OnClickListener { _, _ -> })
                setCanceledOnTouchOutside(false)
            }.show()
            return
        }
        val agencyName = if (AppPreferences.get("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang) { propertyItem?.detailName2 } else { propertyItem?.detailName }
        Toast.makeText(
            context,
            resources.getString(R.string.new_Property_call_no_sale_phone, agencyName
            ),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Hands the URL to AppUtils, which prefers the WhatsApp app. The isAdded check covers the 400
     * ms delay, during which the user may have left.
     */
    private fun openWhatsapp(str:String) {
        if (!isAdded) return

        AppUtils.openUrlPreferWhatsApp(requireContext(), str)
    }

    /**
     * Shows a copy dialog with the WeChat word and its field name, since this path opens no link.
     */
    private fun openWechat(data: ContentItem) {
        if (!isAdded) return
        AppUtils.showCopyDialogDefaults(
            requireActivity(),
            Pair(data.word, data.fieldName)
        )
    }

    /**
     * Registering with this fragment as the lifecycle owner ties the callback to the fragment, so
     * it stops handling back presses once the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The delegate is notified here and favPending is cleared, so leaveVC does not
                // call didClickFav a second time for one back press.
                if (favPending) {
                    favIndex?.let {
                        delegate?.didClickFav(it)
                    }
                    favPending = false
                }
                leaveVC()
            }
        }
        activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The retry lambda reads detailUrl each time it runs, so a retry uses whatever URL is set
        // at that moment.
        retryAction = refreshAction()
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_properties_detail_view_controller, container, false)
    }

    private fun refreshAction(): () -> Unit = {
        newPropertiesDetailDataModel.requestData(detailUrl)
    }

    /**
     * Opens notification settings and marks the return, so onResume can submit the settings again.
     */
    private fun openAppSettings() {
        if (isAdded) {
            returnFromLogin = true
            startActivity(
                AppUtils.notificationSettingsIntentForFragment(this)
            )
        }
    }

    /**
     * Wires the data model delegates and the back stack handling first. Then it either waits for
     * the event that carries the item or, when restoring, rebuilds from the saved id and URL.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Follow needs Play services, so the follow block is hidden up front; onCreateLoadAction
        // decides its final visibility later.
        if (!AppUtils.isGooglePlayAvailable(requireContext())) {
            val followLayout = requireView().findViewById<LinearLayout>(R.id.linear_new_properties_detail_follow)
            followLayout?.visibility = View.GONE
        }

        // Preferences are read off the main thread. Until this finishes, pushId is null and
        // runFollowToggle returns without doing anything.
        CoroutineScope(Dispatchers.Default).launch {
            pushId = AppPreferences.get("push_id","0")
            hideFollowReminder = AppPreferences.getBoolean("follow_no_need_to_remind", false)
        }

        newPropertiesDetailDataModel.setDelegate(this)
        newPropertiesDetailActionDataModel.delegate = this
        member_DataModel.delegate = this
        subscription = ActionRunner()
        subscription?.setAction(leaveVC)
        // A snapshot of the parent's fragments, taken once here; the listener below reads this
        // list and not a fresh one.
        fragmentList = parentFragmentManager.fragments.toMutableList()
        // When this fragment's tag (logTag) is last in the list, leaveVC is set again as the
        // ActionRunner action. One listener serves both the parent and the child fragment
        // managers, and onDestroyView removes it from both.
        val backStackChangedListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded) {
                currentFragmentTag = fragmentList?.lastOrNull()?.tag
                if (currentFragmentTag == logTag) {
                    subscription?.setAction(leaveVC)
                }
            }
        }
        backStackListener = backStackChangedListener
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(backStackChangedListener)
            childFragmentManager.addOnBackStackChangedListener(backStackChangedListener)
        }
        // A fresh start waits for the NewPropertyItem event and returns; a restore skips the bus
        // and uses the saved state below.
        if (savedInstanceState == null) {
            eventBus.bindLifecycle(this).subscribeTo(NewPropertyItem::class.java, false) { event ->
                Log.d(logTag, "EventsReceiver : start")
                // Only the first event loads content. Later events still log a screen view but
                // change nothing.
                if (!contentLoaded) {
                    detailUrl = event.url
                    detailId = event.id
                    propertyItem = event.detail
                    favIndex = event.position
                    officeMode = event.isOffice
                    // With no detail in the event, a non-empty URL shows the loading overlay and
                    // fetches the data. An empty URL shows an error dialog whose confirm button
                    // leaves the screen.
                    if (propertyItem == null && isAdded) {
                        if (!detailUrl.isNullOrEmpty()) {
                            loadingLayout?.let {
                                AppUtils.setVisibleOrGone(
                                    it,
                                    true
                                )
                            }
                            newPropertiesDetailDataModel.requestData(detailUrl)
                        } else {
                            AppUtils.showConfirmDialog(
                                this@NewHomesDetailViewController,
                                context,
                                resources.getString(R.string.error),
                                resources.getString(R.string.common_data_exception),
                                R.drawable.error,
                                resources.getString(R.string.common_return),
                                iconTint = R.color.color_red,
                                confirmAction = leaveVC
                            )
                        }
                    } else {
                        // When the event already carries a detail, the rows are built at once.
                        // onCreateLoadAction still sees contentLoaded as false, so it also
                        // requests fresh data, and only afterwards is the flag set to true.
                        onCreateLoadAction()
                        onDetailViewCreated()
                    }
                    // Set after both branches. When the fetch started above returns to
                    // didRecieveDataUpdate, the onCreateLoadAction it calls therefore does not
                    // request the data again.
                    contentLoaded = true
                }

                // The screen-view name gets a suffix, for example "NewPropertiesDetailVC_office"
                // when the event marks an office.
                val tag = if (officeMode) {
                    "_office"
                } else {
                    "_estate"
                }

                AppUtils.logFragmentScreenView(
                    this@NewHomesDetailViewController,
                    "${logTag}${tag}"
                )
            }
            return
        }
        // Only these two values are restored. propertyItem is null and contentLoaded is false, so
        // onCreateLoadAction requests the detail again from detailUrl.
        detailId = savedInstanceState.getString("detailId")
        detailUrl = savedInstanceState.getString("detailUrl")
        onCreateLoadAction()
        onDetailViewCreated()
    }

    /**
     * Puts an icon token in front of the content, with a space between them; for example
     * "{cmd_phone}" and "Enquiry" become "{cmd_phone} Enquiry". An empty icon string goes through
     * setTextOrHide, which shows the plain content.
     */
    private fun setIconText(tv: IconicsTextView, text: String, content:String) {
        if (text.isEmpty()) {
            AppUtils.setTextOrHide(tv, content)
        } else {
            val iconText = text + " " + content
            val noSizeSpan = RelativeSizeSpan(0.9f)
            // shrink only the leading icon glyph
            val leftIconString = SpannableString(iconText).apply {
                setSpan(noSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tv.setText(leftIconString)
        }
    }

    /**
     * Adds to favourites from outside this screen, but only when the button is shown and not yet
     * checked, so it never removes a favourite.
     */
    fun addFavourite() {
        val button = favButton
        if (button != null && !button.isChecked) {
            favPending = true
            buildFavouriteAction().invoke()
        }
    }

    /**
     * Reads the stored state and sends an add or a remove. The button stays disabled until
     * didFavAdded, didFavRemoved or the exceed-limit dialog enables it again. A null detailId
     * returns before the button is touched.
     */
    private fun runFavouriteToggle() {
        val id = detailId ?: return
        val hasFaved = historyFavourite?.contains(id) ?: false
        // The button is first set to the stored state, so a tap on an unsynced button starts from
        // the real state and not from the toggle's own flip.
        favButton?.isChecked = hasFaved
        favButton?.isEnabled = false
        if (id.isEmpty()) {
            return
        } else {
            // The delegate is set before add or remove so that the store's result callbacks come
            // to this fragment.
            historyFavourite?.delegate = this
            if (!hasFaved) {
                println("Add favourite $id")
                historyFavourite?.add(id)
            }
            else {
                println("Remove favourite $id")
                historyFavourite?.remove(id)
            }
        }
    }

    /**
     * Follows when the id is not stored and unfollows when it is, after checking that
     * notifications are enabled and that a push id exists.
     */
    private fun runFollowToggle() {
        val estateId = detailId ?: return
        val pushIdValue = pushId ?: return
        val m = NotificationManagerCompat.from(requireContext())
        val notificationsIsEnabled = AppUtils.areNotificationChannelsEnabled(m)

        // With notifications turned off at the system level, or no id, the button is unchecked and
        // the settings snackbar is shown.
        if (!notificationsIsEnabled || estateId.isEmpty()) {
            followButton?.isChecked = false
            permissionGuideAction.invoke()
            return
        }
        // A push id of "0" means the device is not registered yet. It registers first, and
        // didSubmitMember then runs this toggle again with the new push_id.
        if (pushIdValue == "0") {
            followButton?.isChecked = false
            submitNotificationSettings()
        } else {
            // A fresh store is created here and kept in favourite, so didRegisterNewProp can add
            // or remove the id afterwards.
            favourite = Favourite(requireContext(), DefaultsKeys().new_properties_follow_fav,
                History.APPLICATION.newPropertiesFollow
            )
            val hasFaved = favourite?.contains(estateId) ?: false
            followButton?.isChecked = hasFaved
            loadingLayout?.let {
                AppUtils.setVisibleOrGone(
                    it,
                    true
                )
            }
            // The overlay stays up until didRegisterNewProp or didFailWithError hides it.
            newPropertiesDetailActionDataModel.requestRegisterProp(
                estateId,
                if (!hasFaved) {
                    NewPropertiesDetailActionDataModel.FOLLOWMODE.follow
                } else {
                    NewPropertiesDetailActionDataModel.FOLLOWMODE.unfollow
                },
                pushIdValue
            )
        }
    }

    /**
     * contactAgent casts the layout manager to CustomLinearLayoutManager, and the scroll listener
     * casts it to LinearLayoutManager, so the custom manager has to extend LinearLayoutManager for
     * both casts to work.
     */
    private fun setupRecyclerView() {
        recyclerView = view?.findViewById(R.id.rv_new_properties_detail)
        recyclerView?.let {
            it.attachDirectionLock()
        }
        recyclerView?.layoutManager = CustomLinearLayoutManager(requireContext())
        recyclerView?.let {
            it.setHasFixedSize(true)
            it.adapter =
                NewPropertiesDetailAdapter(this)
            (it.adapter as NewPropertiesDetailAdapter).delegate = this
            // Item animations are off, so replaceItems and updateItem redraw rows without
            // animating them.
            it.itemAnimator = null

            val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The header is shown when row 1 is the first visible row and hidden at row 2.
                    // Any other first position leaves it as it was, so a fast fling from row 0 to
                    // row 5 changes nothing.
                    if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 1) {
                        (recyclerView.adapter as NewPropertiesDetailAdapter).setHeaderVisible(true)
                    } else if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 2) {
                        (recyclerView.adapter as NewPropertiesDetailAdapter).setHeaderVisible(false)
                    }
                    // pause the video once it has scrolled out of sight
                    if (!getFlagVisible() && !getFlagTailVisible()) {
                        player?.pause()
                    }
                }
            }

            it.addOnScrollListener(scrollListener)
        }
    }

    /**
     * Builds the whole screen once propertyItem or at least detailId is known: the recycler, the
     * follow state, the video container, the favourite and follow buttons, the first set of rows
     * and the adapter header info. It ends by requesting fresh data if none has been requested
     * yet.
     */
    private fun onCreateLoadAction() {
        setupRecyclerView()

        // The context is taken on the main thread before the coroutine starts; the result is
        // written back on Main because it touches favourite and followButton.
        val followContext = requireContext()
        CoroutineScope(Dispatchers.Default).launch {
            val followFavourite = Favourite(followContext, DefaultsKeys().new_properties_follow_fav, History.APPLICATION.newPropertiesFollow)

            val hasFollowed = followFavourite.contains(detailId ?: "") ?: false
            withContext(Dispatchers.Main) {
                favourite = followFavourite
                applyFollowState(hasFollowed)
            }
        }

        // The video container is inflated with no parent because it is not placed here. It goes
        // into the Mp4movie row, and buildDetailItems looks up its preview views.
        val videoContainer = LayoutInflater.from(requireContext()).inflate(R.layout.detail_video, null) as? LinearLayout
        this.videoContainer = videoContainer
        this.playerView = videoContainer?.findViewById(R.id.video_view)
        this.loadingBar = this.videoContainer?.findViewById(R.id.exo_loading)
        this.favAnimationView = requireView().findViewById(R.id.lav_fav)
        // The player view gets a fixed height of 600 pixels, which fills the frame's width.
        this.playerView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 600)
        this.flagView = this.videoContainer?.findViewById(R.id.v_show_flag)
        this.flagTailView = this.videoContainer?.findViewById(R.id.v_show_flag_tail)

        val fullScreenBtn: ImageButton? = this.playerView?.findViewById(R.id.exo_fullscreen)

        this.favAnimationView?.let {
            it.progress = 0f
            it.pauseAnimation()
        }

        // Fullscreen saves the current position, opens VideoFragment at that point, and makes this
        // fragment its delegate, so didFullscreen can seek back when it returns.
        fullScreenBtn?.setOnClickListener(object: ThrottledClickListener() {

            override fun onThrottledClick(v: View) {
                Log.i(logTag, "------------------fullScreenBtn------------------done")
                if (!this@NewHomesDetailViewController.videoUrl.isNullOrEmpty()) {
                    player?.let { player ->

                        this@NewHomesDetailViewController.playbackPosition = player.currentPosition
                        this@NewHomesDetailViewController.mediaItemIndex = player.currentMediaItemIndex
                        player.playWhenReady = player.playWhenReady

                        val videoSources = this@NewHomesDetailViewController.videoUrl!!
                        VideoFragment.VideoPlayerFactory.create(
                            videoSources,
                            mediaItemIndex,
                            playbackPosition
                        ).apply {
                            setDelegate(this@NewHomesDetailViewController)
                        }.let {
                            AppUtils.replaceFragment(R.id.new_properties_detail_fragment_container, it, parentFragmentManager)
                        }
                    }
                }
            }
        })

        // The estate or office store depends on detailMaintype. If propertyItem is still null, the
        // estate list is used.
        val favouriteList = newFavouriteList()
        historyFavourite = favouriteList

        isFavourite = favouriteList.contains(detailId ?: "") ?: false

        this.swipeRefresh = view?.findViewById(R.id.swipeRefresh_new_properties_detail)
        // Pull-to-refresh is turned off; didRecieveDataUpdate still resets isRefreshing.
        swipeRefresh?.isEnabled = false
        swipeRefresh?.isRefreshing = false
        this.toolbarBack = requireView().findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        this.toolbarTitle = requireView().findViewById<TextView>(R.id.tv_tool_bar_title)
        toolbarBack?.setOnClickListener(object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                leaveVC()
            }})
        propertyItem?.detailName?.let {
            this.toolbarTitle?.text = it
        }
        val contactSeller = requireView().findViewById<IconicsTextView>(R.id.tv_new_properties_detail_contact_seller)
        setIconText(contactSeller, "{cmd_whatsapp}", contactSeller.resources.getString(R.string.property_detail_whatsapp_agency))
        this.contactSellerView = contactSeller

        favButton = requireView().findViewById(R.id.toggleButton_new_properties_detail_fav)
        favLayout = requireView().findViewById(R.id.linear_new_properties_detail_fav)
        followButton = requireView().findViewById(R.id.toggleButton_new_properties_detail_follow)
        followLayout = requireView().findViewById(R.id.linear_new_properties_detail_follow)
        // The branch below sets the visibility again in both of its arms, so what the user sees
        // follows Play services plus a RESIDENTIAL main type.
        followLayout?.visibility = if (AppPreferences.getBoolean("isWithinSubnet", false) &&
            AppUtils.isGooglePlayAvailable(requireContext())) {
            View.VISIBLE
        } else {
            View.GONE
        }
        shareLayout = requireView().findViewById(R.id.ll_new_properties_detail_share)
        favButton?.isChecked = isFavourite
        favLayout?.setOnClickListener(object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                favPending = true
                buildFavouriteAction().invoke()
            }})
        favButton?.setOnClickListener(object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                favPending = true
                buildFavouriteAction().invoke()
            }})
        // Follow is offered only for RESIDENTIAL items on devices with Play services; any other
        // case hides the block.
        if (AppUtils.isGooglePlayAvailable(requireContext()) && propertyItem?.detailMaintype == "RESIDENTIAL") {
            followLayout?.visibility = View.VISIBLE

            followButton?.setOnClickListener(object: ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // On API 33 and above, POST_NOTIFICATIONS must be granted at runtime. Without
                    // it the launcher asks, and its result continues through
                    // submitNotificationSettings rather than through the toggle.
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (!AppUtils.hasNotificationPermission(requireContext())) {
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            return
                        }
                        buildFollowAction().invoke()
                    } else {
                        buildFollowAction().invoke()
                    }
                }})
            followLayout?.setOnClickListener(object: ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (!AppUtils.hasNotificationPermission(requireContext())) {
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            return
                        }
                        buildFollowAction().invoke()
                    } else {
                        buildFollowAction().invoke()
                    }
                }})
        } else {
            followLayout?.visibility = View.GONE
        }

        val result = buildDetailItems(this.propertyItem)
        (this.recyclerView?.adapter as? NewPropertiesDetailAdapter)?.replaceItems(result.toMutableList())

        // The address falls back to the Google map label when detailAddress is empty or null, and
        // to "" when both are missing.
        val address = if (propertyItem?.detailAddress?.isNotEmpty() == true) {
            propertyItem?.detailAddress ?: ""
        } else {
            propertyItem?.map?.googleMap?.label ?: ""
        }
        (this.recyclerView?.adapter as? NewPropertiesDetailAdapter)?.setDetailInfo(
            propertyItem?.detailName ?: "",
            propertyItem?.detailDeveloper ?: "",
            propertyItem?.isFeatured ?: false,
            propertyItem?.detailMaintype == "OFFICE",
            address,
            propertyItem?.detailName ?: "",
            propertyItem?.floorPlanGenerator?.Floors,
            detailId ?: "",
            propertyItem?.shareMsgs,
            propertyItem?.catId,
            paymentMap,
            loadingLayout
        )

        // This request happens once. Coming from didRecieveDataUpdate, contentLoaded is already
        // true and no second request is made.
        if (!contentLoaded) {
            newPropertiesDetailDataModel.requestData(detailUrl)
            contentLoaded = true
        }
    }

    /**
     * Tells whether the marker at the top of the video block is on screen. Its global visible rect
     * must overlap the box from (0,0) to the screen width and height; on a 1080×2340 screen, a
     * rect whose top is at y=2400 misses the box and gives false.
     */
    fun getFlagVisible(): Boolean {
        val flag = flagView ?: return false
        if (!flag.isShown) {
            return false
        }
        val screenSize = flagView?.context?.let { AppUtils.getScreenSize(it) }
        val viewRect = Rect()
        flagView?.getGlobalVisibleRect(viewRect)
        // Rect.intersect returns whether the two rects overlap and also shrinks viewRect to the
        // overlap. Only the boolean is used.
        return viewRect.intersect(Rect(0, 0, screenSize?.first ?: 0, screenSize?.second ?: 0))
    }

    fun getFlagTailVisible(): Boolean {
        val flagTail = flagTailView ?: return false
        if (!flagTail.isShown) {
            return false
        }
        val screenSize = flagTailView?.context?.let { AppUtils.getScreenSize(it) }
        val viewRect = Rect()
        flagTailView?.getGlobalVisibleRect(viewRect)
        return viewRect.intersect(Rect(0, 0, screenSize?.first ?: 0, screenSize?.second ?: 0))
    }

    /**
     * Turns a detail into ordered (TAG ordinal, payload) rows, with Separate rows between
     * sections. It also records videoUrl, the payment defaults and the listeners for contact and
     * share. Intro, discount and price sections read the propertyItem field and not the parameter,
     * so callers set the field before they call this.
     */
    fun buildDetailItems(newPropertiesListItem: EstateDetail?): List<Pair<Int, Any?>> {
        val list = ArrayList<Pair<Int, Any?>>()
        // A null parameter or missing pictures keeps the previously cached pictures, so a rebuild
        // still shows the slider.
        newPropertiesListItem?.sliderPictures?.let {
            this.sliderPictures = it
        }
        this.sliderPictures?.let { pictures ->
            if ((pictures.sliderPictureCatGroups?.size ?: 0) > 0) {
                pictures.sliderPictureCatGroups?.let { categories ->
                    // number every picture across all categories
                    var index = 0
                    // For example, with categories of 3 and 2 pictures, the positions are 0, 1, 2
                    // and then 3, 4. Null pictures are skipped and use no number.
                    for (category in categories) {
                        category?.sliderPictureCats?.forEach { group ->
                            group?.pics?.forEach { picture ->
                                if (picture != null) {
                                    picture.position = index
                                    index++
                                }
                            }
                        }
                    }
                }
                list.add(Pair(TAG.SliderPictureCats.ordinal, pictures))
                list.add(Pair(TAG.Separate.ordinal, ""))
            }
        }
        propertyItem?.let {
            list.add(Pair(TAG.Intro.ordinal, it))
        }
        list.add(Pair(TAG.Separate.ordinal, ""))
        propertyItem?.let { item ->
            if ((item.schemeLists.items?.size ?: 0) > 0 ||
                (item.bonusLists?.items?.size ?: 0) > 0 ||
                (item.bonusExclusions?.size ?: 0) > 0) {
                // The discount row appears if any schemes, bonuses or exclusion groups exist, and
                // the defaults are then copied into paymentMap.
                list.add(Pair(TAG.DiscountOptions.ordinal, item))
                item.schemeLists.items?.forEach { scheme ->
                    if (scheme.detailDefaultSelected) {
                        // If several schemes are marked default, the last one wins, because there
                        // is a single "paymentSchemes" key.
                        paymentMap["paymentSchemes"] = scheme.id
                    }
                    scheme.detailBonus?.forEach { bonus ->
                        if (bonus.detailDefaultSelected) {
                            paymentMap["paymentSchemesBonus" + bonus.id] = bonus.id
                        }
                    }
                }
                item.bonusLists?.items?.forEach { bonus ->
                    if (bonus.detailDefaultSelected) {
                        paymentMap["paymentBonus" + bonus.id] = bonus.id
                    }
                }
                // One key per exclusion group. Group "7" with default bonus "12" stores
                // paymentBonusGroupValue7 = 12, and a later default in the same group overwrites
                // it.
                item.bonusExclusions?.forEach { group ->
                    group.bonus?.forEach { bonus ->
                        if (bonus.isDetailDefaultSelected()) {
                            paymentMap["paymentBonusGroupValue" + group.id] = bonus.id
                        }
                    }
                }
            }
        }
        // A price row needs price items or a minimum or maximum unit. The floor plan price row
        // needs hasFloorPlanPricelist equal to 1.
        propertyItem?.let { item ->
            if ((item.priceLists.items?.size ?: 0) > 0 || item.detail_min_price_unit != null || item.detail_max_price_unit != null) {
                list.add(Pair(TAG.PriceListN.ordinal,
                    PriceListMaxMinUnit(item.priceLists, item.detail_min_price_unit, item.detail_max_price_unit)))
            }
            if (newPropertiesListItem?.floorPlanPricelist?.hasFloorPlanPricelist == 1 && newPropertiesListItem != null) {
                newPropertiesListItem.floorPlanPricelist?.let {
                    list.add(Pair(TAG.FloorPlanPrice.ordinal, Pair(newPropertiesListItem.detailHeaderFloorplanPricelist, it)))
                }
            }
            if ((item.detailOtherDiscount?.cardsSlider?.cards?.size ?: 0) > 0) {
                item.detailOtherDiscount?.let {
                    list.add(Pair(TAG.OtherDiscount.ordinal, it))
                }
            }
            // One separator closes the price area. Another discount on its own adds no separator.
            if (newPropertiesListItem?.floorPlanPricelist?.hasFloorPlanPricelist == 1 ||
                (item.priceLists.items?.size ?: 0) > 0 || item.detail_min_price_unit != null || item.detail_max_price_unit != null) {
                list.add(Pair(TAG.Separate.ordinal, ""))
            }
        }
        if ((newPropertiesListItem?.layoutListing?.items?.size ?: 0) > 0 && newPropertiesListItem != null) {
            newPropertiesListItem.layoutListing?.let { layoutListing ->
                layoutListing.name = newPropertiesListItem.detailName
                list.add(Pair(TAG.LayoutListing.ordinal, layoutListing))
                list.add(Pair(TAG.Separate.ordinal, ""))
            }
        }
        newPropertiesListItem?.detailChart?.let { chart ->
            if (chart.hasdata) {
                list.add(Pair(TAG.Chart.ordinal, chart))
                list.add(Pair(TAG.Separate.ordinal, ""))
            }
        }
        // Only the first agent group is shown: its header row if adGroup exists, then its pairs
        // together with detailId.
        if ((newPropertiesListItem?.agentLists?.Items?.size ?: 0) > 0 && newPropertiesListItem != null) {
            newPropertiesListItem.agentLists?.Items?.get(0)?.let { agentGroup ->
                agentGroup.adGroup?.let {
                    list.add(Pair(TAG.TitleNSub.ordinal, it))
                }
                agentGroup.adPair?.let {
                    list.add(Pair(TAG.AgentContact.ordinal, Pair(detailId, it)))
                }
                list.add(Pair(TAG.Separate.ordinal, ""))
            }
        }
        // The video section needs both an MP4 URL and a thumbnail. Only then is videoUrl set, so
        // the player built in onDetailViewCreated has media to load.
        if (newPropertiesListItem?.MP4File?.detailMp4Url?.isNotEmpty() == true) {
            if (newPropertiesListItem.MP4File?.detailThumbnailUrl?.isNotEmpty() == true) {
                videoUrl = newPropertiesListItem.MP4File?.detailMp4Url
                val preview = this.videoContainer?.findViewById<ImageView>(R.id.img_preview)
                val previewPlay = this.videoContainer?.findViewById<ImageButton>(R.id.img_preview_play)
                this.previewFrame = this.videoContainer?.findViewById(R.id.fl_preview_content)
                val playClick = object: ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        previewFrame?.visibility = View.GONE
                        // Tapping the preview releases the earlier player and builds a new one
                        // before play.
                        releasePlayer()
                        onDetailViewCreated()
                        player?.play()
                    }
                }
                // The thumbnail uses the loading picture both as placeholder and on error, so a
                // failed load still fills the preview.
                if (preview != null) {
                    newPropertiesListItem.MP4File?.detailThumbnailUrl?.let {
                        Glide.with(requireContext())
                            .load(AppUtils.getImageUrl(it))
                            .apply(RequestOptions().centerCrop())
                            .placeholder(R.drawable.image_loading_photo)
                            .error(R.drawable.image_loading_photo)
                            .dontAnimate()
                            .into(preview)
                    }
                }
                previewPlay?.setOnClickListener(playClick)
                this.previewFrame?.setOnClickListener(playClick)
                this.videoContainer?.let { container ->
                    list.add(Pair(TAG.Title.ordinal, newPropertiesListItem.detailHeaderMp4 ?: ""))
                    list.add(Pair(TAG.Mp4movie.ordinal, container))
                    list.add(Pair(TAG.Separate.ordinal, ""))
                }
            }
        }
        if (newPropertiesListItem != null) {
            // The card slider takes priority. The floor plan generator is used only when there are
            // no cards and it has floors, blocks, a layout or parking.
            if (newPropertiesListItem.detailFloorplanCardsSlider == null) {
                newPropertiesListItem.floorPlanGenerator?.let { floorPlan ->
                    if ((floorPlan.Floors?.size ?: 0) > 0 ||
                        (floorPlan.Blocks?.size ?: 0) > 0 ||
                        floorPlan.Layout.exists == 1 ||
                        floorPlan.ParkingSpace.exists == 1) {
                        list.add(Pair(TAG.Title.ordinal, newPropertiesListItem.detailHeaderFloorplan))
                        list.add(Pair(TAG.FloorPlan.ordinal, Pair(detailId, floorPlan)))
                        list.add(Pair(TAG.Separate.ordinal, ""))
                    }
                }
            } else {
                list.add(Pair(TAG.Title.ordinal, newPropertiesListItem.detailHeaderFloorplan))
                list.add(Pair(TAG.FloorPlanCardSlider.ordinal, newPropertiesListItem))
                list.add(Pair(TAG.Separate.ordinal, ""))
            }
        }
        if (newPropertiesListItem?.detailTransactionsCombine != null) {
            list.add(Pair(TAG.DealHistory.ordinal, newPropertiesListItem))
            list.add(Pair(TAG.Separate.ordinal, ""))
        }
        // The map row needs a latitude. Its title falls back to a built-in string when
        // detailHeaderMap is empty.
        if (newPropertiesListItem?.map?.googleMap?.latitude?.isNotEmpty() == true) {
            newPropertiesListItem.map?.let { location ->
                if (newPropertiesListItem.detailHeaderMap?.isNotEmpty() == true) {
                    list.add(Pair(TAG.Title.ordinal, newPropertiesListItem.detailHeaderMap))
                } else {
                    list.add(Pair(TAG.Title.ordinal, resources.getString(R.string.new_property_detail_map)))
                }
                list.add(Pair(TAG.Map.ordinal, location))
            }
        }
        // The nearby menu brings its own separator; without it, a map still gets one. Either way
        // the map area ends with exactly one separator.
        if ((newPropertiesListItem?.detailNearbyMapMenu?.groups?.size ?: 0) > 0) {
            newPropertiesListItem?.detailNearbyMapMenu?.let {
                list.add(Pair(TAG.Nearby.ordinal, it))
            }
            list.add(Pair(TAG.Separate.ordinal, ""))
        } else if (newPropertiesListItem?.map?.googleMap?.latitude?.isNotEmpty() == true) {
            list.add(Pair(TAG.Separate.ordinal, ""))
        }
        newPropertiesListItem?.mortgage?.let {
            list.add(Pair(TAG.Title.ordinal, newPropertiesListItem.detailHeaderMortgage))
            list.add(Pair(TAG.Mortgage.ordinal, it))
            list.add(Pair(TAG.Separate.ordinal, ""))
        }
        // The estate page row carries its description and URL and appears only when the URL is not
        // empty.
        if (newPropertiesListItem != null &&
            newPropertiesListItem.detailEstatePageUrl.isNotEmpty()) {
            list.add(Pair(TAG.EstatePage.ordinal,
                Pair(newPropertiesListItem.detailEstatePageDesc, newPropertiesListItem.detailEstatePageUrl)))
            list.add(Pair(TAG.Separate.ordinal, ""))
        }
        if ((newPropertiesListItem?.newsMatchList?.size ?: 0) > 0 && newPropertiesListItem != null) {
            newPropertiesListItem.newsMatchList?.let { news ->
                list.add(Pair(TAG.Title.ordinal, newPropertiesListItem.detailHeaderNewsMatch))
                for (newsItem in news) {
                    list.add(Pair(TAG.News.ordinal, newsItem))
                }
                list.add(Pair(TAG.Separate.ordinal, ""))
            }
        }
        // A logo row is added when the path has at least one character.
        if ((newPropertiesListItem?.detailLogoPath?.length ?: 0) > 0) {
            list.add(Pair(TAG.Logo.ordinal, newPropertiesListItem?.detailLogoPath ?: ""))
            list.add(Pair(TAG.Separate.ordinal, ""))
        }
        // The reminder is always the last row and has no separator after it.
        list.add(Pair(TAG.Reminder.ordinal, getString(R.string.new_property_detail_reminder)))
        // The contact label depends on the data. With agents it shows WhatsApp in HK mode, which
        // is the default when the preference is unset, and WeChat otherwise. Without agents it
        // shows the phone enquiry.
        this.contactSellerView?.let { contactSeller ->
            if (newPropertiesListItem?.hasAgents == "1") {
                if (AppPreferences.get("CNorHKmode", "HK") == "HK") {
                    setIconText(contactSeller, "{cmd_whatsapp}",
                        contactSeller.resources.getString(R.string.property_detail_whatsapp_agency))
                } else {
                    setIconText(contactSeller, "{cmd_wechat}",
                        contactSeller.resources.getString(R.string.property_detail_wechat_agency))
                }
            } else {
                setIconText(contactSeller, "{cmd_phone}",
                    contactSeller.resources.getString(R.string.new_property_detail_free_equiry))
            }
        }
        this.contactSellerView?.setOnClickListener(object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                contactAgent()
            }})
        // The share action is wired only when the detail has share messages; otherwise any earlier
        // listener stays as it was.
        if (isAdded && newPropertiesListItem != null) {
            newPropertiesListItem.shareMsgs?.let { shareMsgs ->
                shareLayout?.setOnClickListener(object: ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        activity?.let {
                            AppUtils.shareText(it, shareMsgs.shareMsgTitleRaw, shareMsgs.shareMsgDescRaw)
                        }
                    }})
            }
        }
        Log.i(logTag, "------------------content------------------done:" + list.size)
        return list
    }

    /**
     * Builds a new player each time it is called, using the saved index and position and the
     * current videoUrl. onResume calls it whenever player is null, and the preview tap calls it
     * after releasePlayer.
     */
    @OptIn(markerClass = [UnstableApi::class])
    fun onDetailViewCreated() {
        val builder = ExoPlayer.Builder(requireContext())
        // Seek back and seek forward each move 10 seconds.
        builder.setSeekBackIncrementMs(10000L)
        builder.setSeekForwardIncrementMs(10000L)
        val player = builder.build()
        playerView?.player = player
        videoUrl?.let {
            player.setMediaItem(MediaItem.fromUri(it))
        }
        playerView?.controllerShowTimeoutMs = 2000
        player.playWhenReady = playWhenReady
        // Resumes from the last released point, for example media item 0 at 42,000 ms after a
        // pause.
        player.seekTo(mediaItemIndex, playbackPosition)
        player.addListener(playerListener)
        player.prepare()
        // pause() after prepare() keeps the video still, even when playWhenReady was true, until
        // the preview tap calls play().
        player.pause()
        this.player = player
    }

    /**
     * Saves the index and position for the next player, then drops the shared listener and frees
     * the player. Calling it again is harmless, because player is null after the first call.
     */
    private fun releasePlayer() {
        player?.let { player ->
            playbackPosition = player.currentPosition
            mediaItemIndex = player.currentMediaItemIndex
            player.playWhenReady = player.playWhenReady
            player.removeListener(playerListener)
            player.release()
        }
        player = null
    }

    /**
     * Only the loading spinner reacts to playback. Buffering shows it and READY hides it, while
     * IDLE and ENDED leave it as it is.
     */
    fun createPlaybackListener() = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            Log.d(logTag, "isPlaying : $isPlaying")
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState != Player.STATE_BUFFERING) {
                if (playbackState == Player.STATE_READY) {
                    loadingBar?.visibility = View.INVISIBLE
                }
            } else {
                loadingBar?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Undoes onViewCreated: removes the back stack listener from both managers, drops the view
     * references and the delegate, stops the event bus and hides the overlay.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        backStackListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
            childFragmentManager.removeOnBackStackChangedListener(it)
        }
        this.delegate = null
        this.cellViewModel = null
        this.detailUrl =  null
        this.propertyItem = null
        detailId = null
        favIndex = null
        favButton = null
        favLayout = null
        followButton = null
        followLayout = null
        toolbarBack = null
        toolbarTitle = null
        toolbar = null
        paymentMap.clear()
        favourite = null
        pushId = null
        videoContainer = null
        playerView = null
        previewFrame = null
        flagView = null
        flagTailView = null
        contactSellerView = null
        shareLayout = null
        // onPause and onStop run before this and have already released the player, so only the
        // reference is dropped here.
        player = null
        videoUrl = null
        loadingBar = null
        eventBus.unsubscribe()

        loadingLayout?.let {
            AppUtils.setVisibleOrGone(
                it,
                false
            )
        }

        (recyclerView?.adapter as? NewPropertiesDetailAdapter)?.releaseWebViews()
        // Web views in the rows are released before the adapter is detached. The later adapter
        // callbacks use safe casts and do nothing once it is gone.
        recyclerView?.adapter = null
    }

    /**
     * Rebuilds the player released in onPause, and starts the StatService page timing when that
     * analytics preference is on.
     */
    override fun onResume() {
        super.onResume()
        if (player == null) {
            onDetailViewCreated()
        }
        AppUtils.logFragmentScreenView(this,
            "${logTag}_onResume")
        if (isAdded &&
            AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
        // Back from the settings opened by openAppSettings, the device is registered again, so
        // follow can proceed if notifications are now on.
        if (returnFromLogin && isAdded) {
            returnFromLogin = false
            submitNotificationSettings()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // just save light weight data.
        outState.putString("detailUrl", detailUrl)
        outState.putString("detailId", detailId)
    }

    /**
     * Releasing here also stops playback when another screen covers this one; onStop releases
     * again, which does nothing once player is null.
     */
    override fun onPause() {
        super.onPause()
        releasePlayer()

        if (isAdded &&
            AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    override fun onDestroy() {
        AppUtils.unregisterFragment(this, id)
        super.onDestroy()
        subscription?.clear()
        subscription = null
        backStackListener = null
    }

    /**
     * Left empty: this screen does not act on member info, login or logout results.
     */
    override fun didGetMemberInfo(memberInfo: app.member.MemberInfo?) {
    }

    override fun didLogout() {
    }

    override fun didGetpaymentBonusScheme(paymentBonusScheme: image.PaymentBonusScheme?) {
    }

    override fun didGetLoginStatus(msg: String?, status: app.login.LoginStatus?) {
    }

    override fun didLogin(msg: String?, result: String?) {
    }

    /**
     * An empty list sends no discount request.
     */
    override fun didGetPercentage(data: List<Pair<String, String>>) {
        if (data.isNotEmpty()) {
            newPropertiesDetailActionDataModel.requestDiscountUpdate(data)
        }
    }

    /**
     * Both IncrementCounter overloads pass the adapter's request straight to the action data
     * model: one for contact-info logging and one for action counters.
     */
    override fun IncrementCounter(field: NewPropertiesDetailActionDataModel.FIELD, data: List<Pair<String, String>>) {
        newPropertiesDetailActionDataModel.requestAgentContactInfo(field, data)
    }

    override fun IncrementCounter(action: NewPropertiesDetailActionDataModel.ACTION, data: List<Pair<String, String>>) {
        newPropertiesDetailActionDataModel.incrementCounter(action, data)
    }

    /** The adapter's price-updating message: the screen's loading overlay, which didUpdateDiscount hides again. */
    fun showFragmentProgressDialog(message: String?) {
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, true) }
    }

    /**
     * Marks this screen as the entry point once the counter request succeeds; leaveVC clears both
     * keys.
     */
    override fun didIncrementCounter() {
        Log.i(logTag, "---didIncrementCounter---")
        AppPreferences.set("appEntry", "newProperty")
        AppPreferences.set("appSubEntry", "detail")
    }

    /**
     * Called after the push registration from submitNotificationSettings. It reads the fresh
     * push_id and runs the follow toggle again, which finishes a follow that was waiting for
     * registration.
     */
    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        loadingLayout?.let {
            AppUtils.setVisibleOrGone(
                it,
                false
            )
        }
        pushId = AppPreferences.get("push_id","0")
        buildFollowAction().invoke()
    }

    /**
     * Any data model failure hides the overlay and puts the follow button back before
     * ErrorHandlingFragment shows the error.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        loadingLayout?.let {
            AppUtils.setVisibleOrGone(
                it,
                false
            )
        }
        followButton?.isChecked = followInitial
        showError(errorMsg, errorCode, redirectTo)
    }

    /**
     * Completes an add: the button is checked and enabled again, and the heart animation plays.
     */
    override fun didFavAdded(id: String) {
        Log.i(logTag, "------------------didFavAdded------------------done:$id")
        favButton?.isChecked = true
        favButton?.isEnabled = true
        favAnimationView?.playAnimation()
    }

    override fun didFavClearOldFmSvr() {
    }

    override fun didFavFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        showError(errorMsg, errorCode)
    }

    /**
     * Office items keep their favourites under the office key, and all other main types, null
     * included, use the estate key.
     */
    private fun newFavouriteList(): Favourite = if (propertyItem?.detailMaintype == "OFFICE") {
        Favourite(requireContext(), DefaultsKeys().new_offices_fav, History.APPLICATION.newPropertiesOffice)
    } else {
        Favourite(requireContext(), DefaultsKeys().new_properties_fav, History.APPLICATION.newProperties)
    }

    /**
     * The store is full. The dialog offers to remove old entries, and the message includes
     * deleteCount. Confirming calls removeOld; cancelling only enables the button again.
     */
    override fun didFavFailWithExceedLimit(id: String) {
        Log.i(logTag, "------------------didFavFailWithExceedLimit------------------done:$id")
        // The exceed-limit path uses the same favourites list as the toggle, estate or office.
        val propertyFavourite = newFavouriteList()
        propertyFavourite.delegate = this
        val message = String.format(
            requireContext().getString(R.string.furniture_fav_remove_old_msg).toString(),
            propertyFavourite.deleteCount
        )
        AlertDialog.Builder(requireContext())
            .setTitle(requireContext().getString(R.string.furniture_fav_exceed_limit))
            .setMessage(message)
            .setPositiveButton(requireContext().getString(R.string.common_confirm)) { _, _ ->
                Log.i(logTag, "removeOld -> Add favourite $id")
                // removeOld reports back through didFavRemovedOld, which then adds this id again.
                propertyFavourite.removeOld(id)
            }
            .setNegativeButton(requireContext().getString(R.string.common_cancel)) { _, _ ->
                favButton?.isEnabled = true
            }
            .setOnCancelListener {
                favButton?.isEnabled = true
            }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun didFavRemoved(id: String) {
        Log.i(logTag, "------------------didFavRemoved------------------done:$id")
        favButton?.isChecked = false
        favButton?.isEnabled = true
    }

    override fun didFavRemovedAll() {
    }

    /**
     * Second step of the exceed-limit flow: once old entries are gone, the id is added, and
     * didFavAdded updates the button.
     */
    override fun didFavRemovedOld(id: String) {
        Log.i(logTag, "------------------didFavRemovedOld------------------done:$id")
        val propertyFavourite = newFavouriteList()
        propertyFavourite.delegate = this
        propertyFavourite.add(id)
    }

    override fun didFavSyncFromServer() {
    }

    /**
     * VideoFragment reports where fullscreen playback stopped, so the inline player continues from
     * there.
     */
    override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
        player?.seekTo(currentWindow, playbackPosition)
    }

    /**
     * Result of the follow request from runFollowToggle. The overlay is always hidden; a failure
     * or a missing id leaves the button as runFollowToggle set it.
     */
    override fun didRegisterNewProp(newproperty_id: String?, mode: NewPropertiesDetailActionDataModel.FOLLOWMODE?, msg: String, success: Boolean) {
        loadingLayout?.let {
            AppUtils.setVisibleOrGone(
                it,
                false
            )
        }
        if (!success || newproperty_id == null) {
            return
        }
        // The local follow store is updated only after the server confirms, so contains() matches
        // the last successful request.
        when (mode) {
            NewPropertiesDetailActionDataModel.FOLLOWMODE.follow -> {
                favourite?.add(newproperty_id)
                followButton?.isChecked = true
                if (isAdded) {
                    AppUtils.logAnalyticsEvent(
                        requireContext(),
                        "android_newproperty_follow_add",
                        listOf(
                            Pair("APPLICATION_ID", "com.example.app"),
                            Pair("VERSION_NAME", "9.11.0")
                        )
                    )
                }
            }
            NewPropertiesDetailActionDataModel.FOLLOWMODE.unfollow -> {
                if (isAdded) {
                    AppUtils.logAnalyticsEvent(
                        requireContext(),
                        "android_newproperty_follow_delete",
                        listOf(
                            Pair("APPLICATION_ID", "com.example.app"),
                            Pair("VERSION_NAME", "9.11.0")
                        )
                    )
                }
                favourite?.remove(newproperty_id)
                followButton?.isChecked = false
            }
            else -> {}
        }
        // After a successful follow or unfollow, the server message is shown in a dialog unless
        // the user has opted out. Ticking the checkbox before confirming saves that choice for
        // this screen and in preferences.
        if (isAdded && !hideFollowReminder) {
            context?.let {
                val dialogView = LayoutInflater.from(it)
                    .inflate(R.layout.custom_dialog_checkbox, null)
                val title = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
                val checkBox = dialogView.findViewById<CheckBox>(R.id.cb_follow_no_need_to_remind)
                title.text = msg
                AlertDialog.Builder(it).setView(dialogView).create().apply {
                    setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        dialogView.context.getString(R.string.common_confirm),
                        DialogInterface.OnClickListener { _, _ ->
                            if (checkBox.isChecked) {
                                hideFollowReminder = true
                                AppPreferences.setBoolean("follow_no_need_to_remind", true)
                            }
                        })

                    setCanceledOnTouchOutside(false)
                }.show()
            }
        }
    }

    /**
     * The adapter's enquiry row uses the same contact flow as the bottom contact button.
     */
    override fun didClickEquiry() {
        contactAgent()
    }

    /**
     * Scrolls smoothly to a position the adapter asks for, such as a section header.
     */
    override fun didScrollToPositionItem(position: Int) {
        recyclerView?.smoothScrollToPosition(position)
    }

    override fun didRefreshPositionItem(tag: Int) {
    }

    /**
     * Handles each detail fetch. It marks the item as visited, resets the retry counter, builds
     * the screen on the first load or rebuilds the rows later, counts the page view once,
     * refreshes the adapter header info and hides the loading indicators.
     */
    override fun didRecieveDataUpdate(_newPropertiesListItem: image.Item2?) {
        _newPropertiesListItem?.id?.let {
            Visited(loadHistory(History.APPLICATION.newProperties.name + "_visited"), History.APPLICATION.newProperties).add(it)
        }
        retryCount = 0
        detailId = _newPropertiesListItem?.id
        // A first load runs the full onCreateLoadAction because the views are not wired yet. After
        // that, only the rows are replaced.
        if (propertyItem == null) {
            propertyItem = _newPropertiesListItem?.detail
            if (isAdded) {
                onCreateLoadAction()
            }
        } else if (isAdded) {
            propertyItem = _newPropertiesListItem?.detail
            (recyclerView?.adapter as? NewPropertiesDetailAdapter)?.replaceItems(buildDetailItems(_newPropertiesListItem?.detail).toMutableList())
        }
        // The counter uses the first agent group's groupId, or "" when there are no groups. It is
        // sent only when both the id and catId are non-empty, and it is attempted on the first
        // update only.
        if (needsFirstUpdate) {
            val groupCount = propertyItem?.agentLists?.Items?.size ?: 0
            val agentName = if (groupCount > 0) {
                propertyItem?.agentLists?.Items?.get(0)?.groupId ?: ""
            } else {
                ""
            }
            if (!detailId.isNullOrEmpty() && propertyItem?.catId?.isNotEmpty() == true) {
                newPropertiesDetailActionDataModel.requestPageCounter(
                    detailId ?: "",
                    propertyItem?.timestamp ?: "",
                    agentName
                )
            }
            needsFirstUpdate = false
        }
        val address = if (propertyItem?.detailAddress?.isNotEmpty() == true) {
            propertyItem?.detailAddress ?: ""
        } else {
            propertyItem?.map?.googleMap?.label ?: ""
        }
        (recyclerView?.adapter as? NewPropertiesDetailAdapter)?.setDetailInfo(
            propertyItem?.detailName ?: "",
            propertyItem?.detailDeveloper ?: "",
            propertyItem?.isFeatured ?: false,
            propertyItem?.detailMaintype == "OFFICE",
            address,
            propertyItem?.detailName ?: "",
            propertyItem?.floorPlanGenerator?.Floors,
            _newPropertiesListItem?.id ?: "",
            _newPropertiesListItem?.detail?.shareMsgs,
            propertyItem?.catId ?: "",
            paymentMap,
            loadingLayout
        )
        Log.i(logTag, "---Updated---")
        loadingLayout?.let {
            AppUtils.setVisibleOrGone(
                it,
                false
            )
        }
        swipeRefresh?.isRefreshing = false
    }

    override fun didRecieveDataUpdate(_newPropertiesListItem: agent.NewPropertiesListItem?) {
    }

    override fun didUpdateFloorPlan(floorPlanGeneratorApp: app.floorplan.model.FloorPlan2?) {
    }

    /**
     * Result of a discount recalculation. It updates the price row and the layout listing row in
     * place by finding them through their TAG ordinals, then hides the overlay that
     * showFragmentProgressDialog showed.
     */
    override fun didUpdateDiscount(priceLists: PriceLists?, detail_min_price_unit: DetailPriceUnit?, detail_max_price_unit: DetailPriceUnit?, layoutListing: LayoutListing?, detail_max_discount_desc: String?) {
        Log.i(logTag, "---priceList---" + priceLists?.toString())
        if (priceLists != null) {
            // The update is skipped if the adapter was cleared in onDestroyView before this
            // callback arrives.
            (recyclerView?.adapter as? NewPropertiesDetailAdapter)?.let { adapter ->
                adapter.updateItem(
                    adapter.findItemPosition(TAG.PriceListN.ordinal),
                    PriceListMaxMinUnit(priceLists, detail_min_price_unit, detail_max_price_unit),
                    detail_max_discount_desc
                )
            }
        }
        // An empty or null layout listing leaves the existing row as it is.
        if (layoutListing != null && (layoutListing.items?.size ?: 0) > 0) {
            (recyclerView?.adapter as? NewPropertiesDetailAdapter)?.let { adapter ->
                adapter.updateItem(adapter.findItemPosition(TAG.LayoutListing.ordinal), layoutListing)
            }
        }
        loadingLayout?.let {
            AppUtils.setVisibleOrGone(
                it,
                false
            )
        }
    }

    /**
     * Only hides the overlay; the agent price list and deal data are logged but not shown.
     */
    override fun didUpdateDiscount(priceList: List<agent.PriceListValue>?, deal_data: agent.DealData?) {
        Log.i(logTag, "---priceList---" + priceList?.size.toString())
        loadingLayout?.let {
            AppUtils.setVisibleOrGone(
                it,
                false
            )
        }
    }

    override fun didUpdateDealData(dealDataRoomType: app.listing3.DealDataRoomType?) {
    }

    override fun didUnitInfoByUnitId(html: String) {
    }

    override fun didUnsubscribeAll() {
    }

}
