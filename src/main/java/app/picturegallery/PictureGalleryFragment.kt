/*
 * Shows a property's pictures as a scrollable, tabbed gallery with toolbar actions for share,
 * favourite, view mode and contacting the advertiser. The fragment's arguments (or its saved
 * state, which takes priority) are unpacked in onCreate, where the adapter is also built.
 * onViewCreated then runs setupViews, which wires the toolbar and contact bar, and finally
 * setupTabs followed by setupRecyclerView. setupTabs flattens the slider categories into rows for
 * the adapter and links tabs to rows in both directions, with userScrolling deciding which side
 * leads. Closing goes through createPopAction, which reports the contact's counted state to the
 * delegate before popping the parent back stack.
 */
package app.picturegallery

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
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
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ui.picgallery.PicGalleryAdapter

import com.baidu.mobstat.StatService
import com.google.android.material.tabs.TabLayout
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.picturegallery.adapter.PicGalleryAdapterDelegate
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.stored.StoredKeys
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.ContactDataSet
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView

import app.binding.PictureGalleryViewControllerBinding
import app.picture.PicDetail2
import app.picture.SliderPictures

import hk.com.squarefoot.app.R

import prefs.AppPreferences
import app.swipe.ActionRunner

import java.net.URLDecoder

import kotlin.jvm.JvmStatic

/**
 * Acts as its own adapter delegate and as the delegate of any nested gallery it opens, so
 * callbacks from both arrive through didClickFav, isCounted and openPicGallery.
 */
class PictureGalleryFragment : ErrorHandlingFragment(), PictureGalleryViewControllerDelegate, PicGalleryAdapterDelegate {
    companion object {
        /**
         * Packs every parameter into the arguments bundle under the same keys that onCreate and
         * onSaveInstanceState use. Nullable strings are written only when non-null, so a missing
         * key later reads back as null. Booleans and position are always written.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            sliderPictures: SliderPictures?,
            subTitle: String = "",
            adid: String? = null,
            shareMsgTitleRaw: String? = null,
            shareMsgDescRaw: String? = null,
            whatsappUrl: String? = null,
            detailTimeStamp: String? = null,
            buyRent: String? = null,
            detailIsLandlord: Boolean = false,
            whatsappCounted: Boolean = true,
            highQuality: Boolean = true,
            showDesc: Boolean = false,
            position: Int = 0,
            contactDataSet: ContactDataSet? = null,
            wechatID: String? = null,
            wechatCounted: Boolean = true,
            isCommercial: Boolean = false
        ) = PictureGalleryFragment().also { fragment ->
            fragment.arguments = Bundle().also { bundle ->
                bundle.putString("title", title)
                // Written even when null, so this key is always present in the arguments.
                bundle.putParcelable("sliderPictures", sliderPictures)
                bundle.putString("subTitle", subTitle)
                // The lambda parameter shadows the function parameter of the same name, so the
                // non-null value is the one stored.
                adid?.let { adid ->
                    bundle.putString("adid", adid)
                }

                shareMsgTitleRaw?.let {
                    bundle.putString("shareMsgTitleRaw", it)
                }
                shareMsgDescRaw?.let {
                    bundle.putString("shareMsgDescRaw", it)
                }
                whatsappUrl?.let {
                    bundle.putString("whatsappUrl", it)
                }
                detailTimeStamp?.let {
                    bundle.putString("detailTimeStamp", it)
                }
                // Stored as a raw string and only resolved to a Property_Key.BuyRent in onCreate
                // through AppUtils.findBuyRentByTag.
                buyRent?.let {
                    bundle.putString("buyRent", it)
                }

                bundle.putBoolean("detailIsLandlord", detailIsLandlord)
                bundle.putBoolean("whatsappCounted", whatsappCounted)
                bundle.putBoolean("highQuality", highQuality)
                bundle.putBoolean("showDesc", showDesc)
                bundle.putInt("position", position)

                contactDataSet?.let {
                    // Stored under "contactDataMap" rather than a key matching the parameter name;
                    // every read and write in this class uses that key.
                    bundle.putParcelable("contactDataMap", it)
                }
                wechatID?.let {
                    bundle.putString("wechatID", it)
                }

                bundle.putBoolean("wechatCounted", wechatCounted)
                bundle.putBoolean("isCommercial", isCommercial)
            }
        }
    }

    /**
     * Renames the generated JVM setter so it does not clash with the explicit setDelegate function
     * below, which has the same JVM signature.
     */
    @set:JvmName("assignDelegate")
    var delegate: PictureGalleryViewControllerDelegate? = null

    fun setDelegate(delegate: PictureGalleryViewControllerDelegate?) { this.delegate = delegate }
    private var title: String? = null
    private var subTitle: String? = null
    private var shareMsgTitle: String? = null
    private var shareMsgDesc: String? = null
    private var adid: String? = null
    private var whatsappUrl: String? = null
    private var detailTimeStamp: String? = null
    private var detailIsLandlord: Boolean = false
    private var whatsappCounted: Boolean = false
    private var highQuality: Boolean = true
    private var showDesc: Boolean = false
    private var wechatId: String? = null
    private var wechatCounted: Boolean = false

    /**
     * Reads the "isInSafeIP" preference once, on first use, and caches it for the life of this
     * instance. A preference change made afterwards is not seen by isInSafeIp.
     */
    private val inSafeIpLazy = lazy {
        loadInSafeIp()
    }

    private var sliderPictures: SliderPictures? = null
    /**
     * Set only from saved state or through updateSliderPicturesOther. It is never read from the
     * arguments, and it feeds the nested gallery opened by openPicGallery.
     */
    private var sliderPicturesOther: SliderPictures? = null

    private var toolBarRightIcon: ImageView? = null
    private var binding: PictureGalleryViewControllerBinding? = null
    /**
     * Maps each picture's own position value to the picture, filled in while setupTabs builds
     * rows. The map is handed to the adapter through setSliderData.
     */
    private val itemsByPosition = mutableMapOf<Int, PicDetail2>()
    private var actionDataModel: PropertyDetailActionDataModel? = null

    private var rvPicGallery: RecyclerView? = null
    private var tabLayout: TabLayout? = null

    private var adapter: PicGalleryAdapter? = null

    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var pendingScroll = false
    private var scrollPosition = 0
    /**
     * True while the user drives the list, so scrolling moves the tab indicator. A tab selection
     * sets it to false, so the list can jump without the tab being moved back, and the next
     * touch-down sets it to true again.
     */
    private var userScrolling = true
    /**
     * Set only when a small category (one or two pictures) belongs to a group named
     * "floorPlanShortCut". It shifts the mapping from row group index to tab index in onScrolled.
     */
    private var hasFloorPlan = false
    private var position: Int? = null
    private var buyRent: Property_Key.BuyRent? = null
    private var isFavourite = false
    private var isCommercial = false
    private var picViewList = false

    private var contactData: ContactDataSet? = null
    /**
     * The flat row list last built by setupTabs, searched by row position in onScrolled and by
     * group index in the tab listener.
     */
    private var galleryItems: List<PicGalleryItem> = mutableListOf()
    private var historyItems: List<HistoryItem>? = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so back presses route through
        // createPopAction only while the fragment is alive.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(
            true // default to enabled
        ) {
            override fun handleOnBackPressed() {
                createPopAction().invoke()
            }
        })

        val context = requireContext()
        actionDataModel = PropertyDetailActionDataModel(context)

        // Saved state wins over the arguments, because fields such as sliderPicturesOther and
        // counted flags may have changed since the fragment was created.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title")
            subTitle = savedInstanceState.getString("subTitle")
            adid = savedInstanceState.getString("adid")
            shareMsgTitle = savedInstanceState.getString("shareMsgTitleRaw")
            shareMsgDesc = savedInstanceState.getString("shareMsgDescRaw")
            whatsappUrl = savedInstanceState.getString("whatsappUrl")
            detailTimeStamp = savedInstanceState.getString("detailTimeStamp")
            buyRent = savedInstanceState.getString("buyRent")?.let {
                AppUtils.findBuyRentByTag(it)
            }
            detailIsLandlord = savedInstanceState.getBoolean("detailIsLandlord")
            whatsappCounted = savedInstanceState.getBoolean("whatsappCounted")
            highQuality = savedInstanceState.getBoolean("highQuality")
            showDesc = savedInstanceState.getBoolean("showDesc")
            // Bundle.getInt returns 0 when the key is absent, so a missing position restores as 0
            // rather than null.
            position = savedInstanceState.getInt("position")
            // API 33 added the class-typed getParcelable overload; older versions need the untyped
            // call, which is deprecated from 33 on.
            if (Build.VERSION.SDK_INT >= 33) {
                sliderPictures = savedInstanceState.getParcelable("sliderPictures", SliderPictures::class.java)
                sliderPicturesOther = savedInstanceState.getParcelable("sliderPicturesOther", SliderPictures::class.java)
                contactData = savedInstanceState.getParcelable("contactDataMap", ContactDataSet::class.java)
            } else {
                sliderPictures = savedInstanceState.getParcelable("sliderPictures")
                // Only the saved state can carry sliderPicturesOther, because newInstance never
                // puts it in the arguments.
                sliderPicturesOther = savedInstanceState.getParcelable("sliderPicturesOther")
                contactData = savedInstanceState.getParcelable("contactDataMap")
            }
            wechatId = savedInstanceState.getString("wechatID")
            wechatCounted = savedInstanceState.getBoolean("wechatCounted")
            isCommercial = savedInstanceState.getBoolean("isCommercial")
        } else {
            val arguments = arguments
            if (arguments != null) {
                title = arguments.getString("title")
                subTitle = arguments.getString("subTitle")

                adid = arguments.getString("adid")
                shareMsgTitle = arguments.getString("shareMsgTitleRaw")
                shareMsgDesc = arguments.getString("shareMsgDescRaw")
                whatsappUrl = arguments.getString("whatsappUrl")
                detailTimeStamp = arguments.getString("detailTimeStamp")
                buyRent = arguments.getString("buyRent")?.let {
                    AppUtils.findBuyRentByTag(it)
                }
                detailIsLandlord = arguments.getBoolean("detailIsLandlord")
                whatsappCounted = arguments.getBoolean("whatsappCounted")
                highQuality = arguments.getBoolean("highQuality")
                showDesc = arguments.getBoolean("showDesc")
                position = arguments.getInt("position")
                if (Build.VERSION.SDK_INT >= 33) {
                    sliderPictures = arguments.getParcelable("sliderPictures", SliderPictures::class.java)
                    contactData = arguments.getParcelable("contactDataMap", ContactDataSet::class.java)
                } else {
                    sliderPictures = arguments.getParcelable("sliderPictures")
                    contactData = arguments.getParcelable("contactDataMap")
                }
                wechatId = arguments.getString("wechatID")
                wechatCounted = arguments.getBoolean("wechatCounted")
                isCommercial = arguments.getBoolean("isCommercial")
            }
        }

        // The list or crop view mode is a global preference, so it is shared across every gallery
        // instance rather than kept per fragment.
        picViewList = AppPreferences.getBoolean("picViewType", false)

        // Created here rather than in onCreateView, so the same adapter instance survives view
        // recreation and is attached to the list in setupRecyclerView.
        adapter = PicGalleryAdapter(this@PictureGalleryFragment).also {
            it.setPicGalleryDelegate(this@PictureGalleryFragment)
            it.headerEnabled = highQuality
            it.setShowFloorplan(showDesc)
            it.setPicViewType(picViewList)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PictureGalleryViewControllerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        // Removed before super.onDestroy while parentFragmentManager is still reachable.
        backStackListener?.also {
            parentFragmentManager.removeOnBackStackChangedListener(it)
        }
        super.onDestroy()
        AppUtils.removeFragmentById(this, this.id)
        sliderPictures = null
        adapter = null
        backStackListener = null
        title = null
        subTitle = null
        shareMsgTitle = null
        shareMsgDesc = null
        adid = null
        whatsappUrl = null
        detailTimeStamp = null
        itemsByPosition.clear()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Baidu page tracking is paired: onPageStart in onResume and onPageEnd here use the same
        // fragmentTag. Both are gated by the same "baiduAnalytics" preference.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), fragmentTag)
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${fragmentTag}_onResume")
        if (isAdded) {

            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), fragmentTag)
            }
        }
    }

    /**
     * Mirrors the keys used by newInstance, plus sliderPicturesOther, so onCreate can restore from
     * either source with the same key names.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        title?.let {
            outState.putString("title", it)
        }
        subTitle?.let {
            outState.putString("subTitle", it)
        }
        sliderPictures?.let {
            outState.putParcelable("sliderPictures", it)
        }
        sliderPicturesOther?.let {
            outState.putParcelable("sliderPicturesOther", it)
        }
        adid?.let {
            outState.putString("adid", it)
        }
        shareMsgTitle?.let {
            outState.putString("shareMsgTitleRaw", it)
        }
        shareMsgDesc?.let {
            outState.putString("shareMsgDescRaw", it)
        }
        whatsappUrl?.let {
            outState.putString("whatsappUrl", it)
        }
        detailTimeStamp?.let {
            outState.putString("detailTimeStamp", it)
        }
        // The enum is saved by its tag, and onCreate maps it back through
        // AppUtils.findBuyRentByTag.
        buyRent?.tag?.let {
            outState.putString("buyRent", it)
        }
        outState.putBoolean("detailIsLandlord", detailIsLandlord)
        outState.putBoolean("whatsappCounted", whatsappCounted)
        outState.putBoolean("highQuality", highQuality)
        outState.putBoolean("showDesc", showDesc)
        // Skipped when position is null. A later restore then reads 0 through getInt.
        position?.let {
            outState.putInt("position", it)
        }
        contactData?.let {
            outState.putParcelable("contactDataMap", it)
        }
        wechatId?.let {
            outState.putString("wechatID", it)
        }

        outState.putBoolean("wechatCounted", wechatCounted)
        outState.putBoolean("isCommercial", isCommercial)
    }

    val fragmentTag = "PictureGalleryVC"

    fun getLogTag() = fragmentTag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, fragmentTag)

        setupViews()
    }

    /**
     * Needs binding to be set, so it may only run after onCreateView. Each toolbar block shows its
     * views when its data is present and hides them with GONE otherwise.
     */
    private fun setupViews() {
        binding!!.toolBarTitle.titleText.text = title
        binding!!.toolBarTitle.subTitleText.also { t ->
            AppUtils.setTextOrHide(t, subTitle)
        }
        binding!!.toolBarTitle.backContainer.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        })

        when {
            // Without a share description the share buttons are hidden, since sharing would have
            // no text to send.
            shareMsgDesc.isNullOrEmpty() -> {
                binding!!.shareLayout.visibility = View.GONE
                binding!!.shareTmpLayout.visibility = View.GONE
            }
            else -> {
                binding!!.shareLayout.apply {
                    setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            if (isAdded) {
                                AppUtils.shareTextFromFragment(this@PictureGalleryFragment, shareMsgTitle, shareMsgDesc)
                            }
                        }
                    })
                    visibility = View.VISIBLE
                }
                binding!!.shareTmpLayout.visibility = View.VISIBLE
            }
        }

        when {
            adid.isNullOrEmpty() -> {
                binding!!.picGalleryFavLayout.visibility = View.GONE
                binding!!.favLayout.visibility = View.GONE
            }
            else -> {
                // Chooses where the favourite list comes from. With no buyRent, the estate
                // favourites are used (the office variant when isCommercial is set). Otherwise the
                // list comes from Favourite, built from the buy or rent favourites and the
                // matching history application.
                historyItems = when (buyRent) {
                    null -> {
                        when (isCommercial) {
                            true -> StoredKeys.newInstance().estateOfficeFav
                            else -> StoredKeys.newInstance().estateFav
                        }
                    }

                    else -> Favourite(requireContext(), getFavouriteList(), getHistoryApplication()).defaultsKey
                }
                // The ad counts as a favourite when any stored item's value equals adid exactly.
                isFavourite = historyItems?.find {
                    it.value == (adid ?: "")
                } != null

                binding!!.favCheckBox.isChecked = isFavourite
                // Resets the heart animation to its first frame, so the checkbox state alone shows
                // the initial favourite status.
                binding!!.favAnimation.let { animationView ->
                    animationView.progress = 0f
                    animationView.cancelAnimation()
                }

                binding!!.favCheckBox.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        toggleFavourite()
                    }
                })
                binding!!.favAnimation.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        toggleFavourite()
                    }
                })
                binding!!.picGalleryFavLayout.visibility = View.VISIBLE
                binding!!.favLayout.visibility = View.VISIBLE
            }
        }

        // The right-hand toolbar icon is looked up by id, not through the binding. When it is
        // missing, the view-mode toggle is simply not set up.
        toolBarRightIcon = requireView().findViewById<ImageView?>(R.id.iv_tool_bar_right_icon)?.also { icon ->
            icon.visibility = View.VISIBLE
            icon.setImageResource(getPicViewIcon())

            icon.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Flips and persists the view mode, then updates the icon, every row of the
                    // adapter and the delegate. getPicViewIcon reads the stored preference, so the
                    // icon matches the value just saved.
                    picViewList = !picViewList
                    AppPreferences.putBoolean("picViewType", picViewList)

                    toolBarRightIcon?.setImageResource(getPicViewIcon())
                    (getRecyclerView()?.adapter as? PicGalleryAdapter)?.setPicViewTypeAll(picViewList)
                    // Lets a parent gallery re-read the shared preference through its own
                    // isCounted and stay in the same view mode.
                    delegate?.isCounted(null, false)
                    Log.i(fragmentTag, "picViewType -$picViewList")
                }
            })
        }

        // The contact bar is shown only when contactData is present. Its text comes from
        // setIconText.
        if (isAdded) {
            when (contactData) {
                null -> {
                    binding!!.contactLayout.visibility = View.GONE
                    binding!!.contactSellerLayout.visibility = View.GONE
                }

                else -> {
                    val itv = binding!!.contactSellerText
                    contactData?.let {
                        setIconText(itv, it.textIcon ?: "", it.text)
                    }

                    itv.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            if (isAdded) {
                                // The action is counted at most once per ContactDataSet, because
                                // its counted flag is set after the first count. Counting also
                                // needs statistics enabled, a non-empty id and timestamp, and the
                                // safe-IP preference to be off.
                                contactData?.let { set ->
                                    if (set.detailIsStatisticCount && !set.counted &&
                                        set.id?.isNotEmpty() == true &&
                                        set.detailTimeStamp?.isNotEmpty() == true &&
                                        !isInSafeIp()
                                    ) {
                                        set.action?.let {
                                            // The id and timestamp are read from contactData again
                                            // rather than from set. These are the same object when
                                            // this lambda runs.
                                            actionDataModel?.incrementCounter(
                                                it, contactData?.id ?: "", contactData?.detailTimeStamp ?: ""
                                            )
                                        }

                                        set.logEventKey?.also {
                                            v.context?.let { context ->
                                                AppUtils.logAppEvent(context, it)
                                            }
                                        }

                                        // Set on the shared ContactDataSet, so createPopAction
                                        // later reports the action as counted to the delegate.
                                        set.counted = true
                                    }

                                    when (set.action) {
                                        PropertyDetailActionDataModel.ACTION.whatsapp -> {
                                            // Delayed 400 ms, and isAdded is checked again inside,
                                            // so nothing is launched if the fragment has gone in
                                            // the meantime.
                                            Handler(Looper.getMainLooper()).postDelayed({
                                                if (isAdded) {
                                                    set.message?.let {
                                                        AppUtils.sendWhatsappMessage(v.context, it)
                                                    }
                                                }
                                            }, 400)
                                        }

                                        PropertyDetailActionDataModel.ACTION.wechat -> {
                                            if (isAdded) {
                                                set.apply {
                                                    // The copy dialog opens only when both the WeChat id
                                                    // and the message are non-empty. It receives them as
                                                    // one pair.
                                                    if (wechatId?.isNotEmpty() == true && message?.isNotEmpty() == true) {
                                                        AppUtils.showCopyDialogDefaults(requireActivity(), (wechatId ?: "") to (message ?: ""))
                                                    }
                                                }
                                            }
                                        }

                                        PropertyDetailActionDataModel.ACTION.sms -> {
                                            with(set) {
                                                // An SMS is sent only when both the number and the
                                                // message are non-empty. The number goes into an
                                                // "sms:" URI and the message is passed to sendSms.
                                                if (phoneNume?.isNotEmpty() == true && message?.isNotEmpty() == true) {
                                                    val uri = Uri.parse("sms:${phoneNume}")
                                                    sendSms(message ?: "", uri)
                                                }
                                            }
                                        }

                                        PropertyDetailActionDataModel.ACTION.phone -> {
                                            // Uses the same 400 ms delay and isAdded recheck as
                                            // WhatsApp, then opens the dialer through callPhone.
                                            Handler(Looper.getMainLooper()).postDelayed({
                                                if (isAdded) {
                                                    set.phoneNume?.let { phone ->
                                                        callPhone(phone, Manifest.permission.CALL_PHONE, "")
                                                    }
                                                }
                                            }, 400)
                                        }

                                        else -> {
                                            set.logEventKey?.also { key ->
                                                v.context?.let { context ->
                                                    AppUtils.logAppEvent(context, key)
                                                }
                                            }

                                            // Any other action opens a message form for this ad
                                            // inside the gallery's own container, on the parent
                                            // fragment manager.
                                            val controller = InputForm_ViewController()
                                            controller.action = InputForm_DataModel.ACTION.Message
                                            controller.application = InputForm_DataModel.APPLICATION.property
                                            controller.adId = set.id.toString()
                                            controller.message = set.message
                                            controller.title = set.headMsg
                                            AppUtils.showFragment(R.id.pic_gallery_fragment_container,
                                                controller,
                                                parentFragmentManager,
                                                controller.fragmentTag()
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    })
                    binding!!.contactSellerLayout.visibility = View.VISIBLE
                    binding!!.contactLayout.visibility = View.VISIBLE
                }
            }
        }

        ActionRunner().run(createPopAction())

        // Any earlier listener is removed before a new one is added, so calling setupViews more
        // than once never leaves two listeners registered.
        backStackListener?.also {
            if (isAdded) {
                parentFragmentManager.removeOnBackStackChangedListener(it)
            }
        }
        backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }.also {
            if (isAdded) {
                parentFragmentManager.addOnBackStackChangedListener(it)
            }
        }

        // setupTabs runs first: it fills the adapter and posts the initial scroll. The posted
        // scroll can only work once setupRecyclerView has attached the LinearLayoutManager that
        // scrollToPosition casts to.
        setupTabs()
        setupRecyclerView()
    }

    fun getRecyclerView(): RecyclerView? {
        return rvPicGallery
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        // Kept separately from binding.picGalleryList. getRecyclerView and isCounted read this
        // reference.
        rvPicGallery = requireView().findViewById(R.id.rv_pic_gallery)
        binding!!.picGalleryList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@PictureGalleryFragment.adapter
            itemAnimator = null
            // Only watches for touch-down to mark user scrolling. onTouchUserScroll returns false,
            // so the list still receives the event.
            setOnTouchListener { v, event -> onTouchUserScroll(v, event) }
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (pendingScroll) {
                            pendingScroll = false
                            this@PictureGalleryFragment.scrollToPosition(binding!!.picGalleryList, scrollPosition)
                        }
                    }

                    // Maps the last visible row back to a tab. The row whose position equals the
                    // adapter position supplies the group index, which is shifted and passed to
                    // setScrollPosition.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (userScrolling) {
                            val lm = binding!!.picGalleryList.layoutManager as LinearLayoutManager
                            val position = lm.findLastVisibleItemPosition()
                            // Without a floor plan, group indexes are shifted down by one to give
                            // tab indexes. For example, a row from group 3 moves the indicator to
                            // tab 2. With a floor plan, group 3 moves it to tab 3.
                            val pos = if (!hasFloorPlan) 1 else 0
                            val picItem = galleryItems.find { item -> item.position == position }
                            picItem?.index?.also {
                                Log.i(fragmentTag, "addOnScrollListener isRecyclerScroll :$userScrolling position:$position")
                                tabLayout?.setScrollPosition((it - pos), 0f, true)
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Any new touch-down hands control back to the user, so later scrolls update the tabs again.
     */
    private fun onTouchUserScroll(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            userScrolling = true
        }
        return false
    }

    /**
     * Returns the close action as a lambda, so the back callback, the back button and
     * onBackStackChanged all share one path. The lambda does nothing once the fragment is
     * detached.
     */
    private fun createPopAction(): () -> Unit = {
        if (isAdded) {
            contactData?.apply {
                when (action) {
                    PropertyDetailActionDataModel.ACTION.whatsapp,
                    PropertyDetailActionDataModel.ACTION.wechat -> {
                        // For WhatsApp and WeChat, a click recorded by the adapter also counts.
                        // The Elvis operator binds tighter than ||, so this reads as
                        // (actionClicked, or false when there is no adapter) or counted.
                        delegate?.isCounted(this.action, adapter?.actionClicked ?: false || this.counted)
                    }

                    else -> {
                        delegate?.isCounted(this.action, this.counted)
                    }
                }
            }
            backStackListener?.also {
                parentFragmentManager.removeOnBackStackChangedListener(it)
            }
            // The listener is removed before popping, so the pop does not trigger
            // onBackStackChanged on this fragment again.
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Runs the close path when, among the parent's fragments, the last one carries this gallery's
     * tag.
     */
    private fun onBackStackChanged() {
        if (isAdded) {
            val fragmentIndex = parentFragmentManager.fragments.filter {
                // Glide adds a headless fragment with this tag to fragment managers. It is
                // filtered out so it is never mistaken for the topmost fragment.
                it.tag != "com.bumptech.glide.manager"
            }
            val isLast = fragmentIndex.last().tag
            if (isLast == this@PictureGalleryFragment.fragmentTag) {
                Log.i(fragmentTag, "$fragmentTag addOnBackStackChangedListener - fragmentIndex isLast:$isLast")
                ActionRunner().run(createPopAction())
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call, so
     * it needs no call permission.
     */
    private fun dialPhone(phoneNum: String) {
        val numString = "tel:$phoneNum"
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(numString)))
    }

    private fun createDialAction(phoneNum: String): () -> Unit = { dialPhone(phoneNum) }

    /**
     * Delegates to the lazy holder, so the preference is read at most once per fragment.
     */
    private fun isInSafeIp(): Boolean {
        return inSafeIpLazy.value
    }

    private fun loadInSafeIp(): Boolean {
        return AppPreferences.getBoolean("isInSafeIP", false)
    }

    /**
     * With an empty icon, only the text is shown, or the view is hidden through
     * AppUtils.setTextOrHide. Otherwise the icon and text are joined with a space.
     */
    private fun setIconText(itv: IconicsTextView, icon: String, str: String?) {
        if (icon.isEmpty()) {
            AppUtils.setTextOrHide(itv, str)
        } else {
            val com = "$icon $str"
            val iconFormatted = SpannableString(com)
            // Shrinks only the first character, the leading icon glyph, to 90% of the text size.
            iconFormatted.setSpan(RelativeSizeSpan(0.9f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itv.text = iconFormatted
        }
    }

    /**
     * Builds one tab per category group and flattens each category's pictures into numbered rows.
     * It then hands the rows to the adapter, schedules the jump to the requested picture and links
     * tab taps to rows.
     */
    private fun setupTabs() {
        binding!!.picTypeTabs.also { tab ->
            val t = sliderPictures?.sliderPictureCatGroups?.size ?: 0
            // Tabs are shown only with two or more groups. For example, 1 group gives GONE and 2
            // groups give VISIBLE.
            tab.visibility = AppUtils.booleanToVisibleOrGone(t > 1)
        }
        tabLayout = binding!!.picTypeTabs

        val picGalleryItemList = mutableListOf<PicGalleryItem>()
        val rowItems = mutableListOf<PicDetail2?>()
        var picRowIndex = 0

        sliderPictures?.sliderPictureCatGroups?.forEach { catGroup ->
            val tabs = binding!!.picTypeTabs
            // A floor-plan group's tab carries tag 0; other tabs carry the group index. The tab
            // listener matches these tags against row indexes.
            if (catGroup?.altName == "floorPlanShortCut") {
                tabs.addTab(tabs.newTab().setText(catGroup?.title).setTag(0))
            } else {
                tabs.addTab(tabs.newTab().setText(catGroup?.title).setTag(catGroup?.index))
            }
            catGroup?.altName

            if (catGroup != null) {
                // Each category starts with firstRow true, so its first row is the one the tab
                // listener jumps to.
                catGroup.sliderPictureCats?.forEach { cat ->
                    // Only the first row of a category is marked as its first row
                    var firstRow = true

                    // A category with more than two pictures is split into rows of two. One with
                    // one or two pictures becomes a single row, built with its own constructor
                    // call.
                    when {
                        (cat?.pics?.size ?: 0) > 2 -> {
                            cat?.pics?.toList()?.let { floorPlanRow ->
                                floorPlanRow.forEachIndexed { index, picDetail2 ->
                                    rowItems.add(picDetail2)
                                    // Closes a row after every second picture. With 5 pictures,
                                    // rows close at indexes 1 and 3, and index 4 closes a final
                                    // single-picture row, giving 3 rows.
                                    if ((index + 1) % 2 == 0 && index != 0) {
                                        picRowIndex.let {
                                            val rowItem = PicGalleryItem(firstRow, catGroup.index, catGroup.title, it, rowItems.toList())
                                            picGalleryItemList.add(rowItem) //A row with 2 pictures
                                            rowItems.clear()
                                        }
                                        picRowIndex += 1
                                        firstRow = false
                                    } else if ((index + 1) % 2 != 0 && index + 1 == floorPlanRow.size) {
                                        // Handles an odd-sized category: its last picture forms a
                                        // row alone. rowItems is cleared after every row, so
                                        // nothing leaks into the next category.
                                        picRowIndex.let {
                                            val rowItem = PicGalleryItem(firstRow, catGroup.index, catGroup.title, it, rowItems.toList())
                                            picGalleryItemList.add(rowItem) //Last row with a single picture
                                            rowItems.clear()
                                        }
                                        picRowIndex += 1
                                    }

                                    // Pictures without a position are still shown in rows but are
                                    // left out of the lookup map.
                                    if (picDetail2 != null) {
                                        picDetail2.position?.let {
                                            itemsByPosition[it] = picDetail2
                                        }
                                    }
                                }
                            }
                        }

                        (cat?.pics?.size ?: 0) > 0 -> {
                            // In the small-category branch, a floor-plan group uses 0 as its
                            // index, matching the 0 tag given to its tab. This branch also sets
                            // hasFloorPlan.
                            val aPic = if (catGroup.altName == "floorPlanShortCut") {
                                hasFloorPlan = true
                                0
                            } else {
                                catGroup.index
                            }
                            // picRowIndex++ passes the current counter and then advances it. Row
                            // numbers therefore keep running across categories and groups.
                            picGalleryItemList.add(PicGalleryItem(true, aPic, catGroup.title, picRowIndex++, cat?.pics?.toList(), hasFloorPlan)) //A row with all pictures of the category

                            cat?.pics?.toList()?.forEach { picDetail2 ->
                                if (picDetail2 != null) {
                                    picDetail2.position?.let {
                                        itemsByPosition[it] = picDetail2
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Log.i(fragmentTag, "$fragmentTag picGalleryItemList :${picGalleryItemList.size}")

        galleryItems = picGalleryItemList

        val context = requireContext()
        // Sets the cell width to half the screen width minus the pixel value of 14 dp. For
        // example, a 1080 px screen where 14 dp is 42 px gives 540 - 42 = 498.
        val w = (AppUtils.getScreenSize(context).first as Number).toInt() / 2 - AppUtils.dpToPixels(context, 14)
        adapter?.also { adapter ->
            adapter.setWidth(w)
            contactData?.apply {
                adapter.setAdInfo(this.id, this.message, this.detailTimeStamp)
                // With statistics enabled for a WhatsApp contact, whatsappCounted follows the
                // contact's counted flag. In every other case it is true.
                this@PictureGalleryFragment.whatsappCounted = if (this.detailIsStatisticCount) {
                    if (this.action == PropertyDetailActionDataModel.ACTION.whatsapp) {
                        this.counted
                    } else true
                } else true
                adapter.setContactData(this)
            }
            adapter.setItems(picGalleryItemList)
            // A null position is passed as 0, the first picture.
            adapter.setSliderData(sliderPictures, itemsByPosition, title, position ?: 0)
        }

        // Finds the row holding the requested picture and uses that row's position, falling back
        // to 0. For example, position 5 inside the row numbered 2 gives a scroll to row 2.
        val item = picGalleryItemList.find { item ->
            item.picDetailList?.find {
                it?.position == position
            } != null
        }
        val newPosition = item?.position ?: 0
        val findIndex = galleryItems.find { galleryItem ->
            galleryItem.position == newPosition
        }
        findIndex?.let {
            // Posted with zero delay so it runs after setupViews returns, when setupRecyclerView
            // has given the list its LinearLayoutManager.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) {
                    scrollToPosition(binding!!.picGalleryList, it.position ?: 0)
                }
            }, 0)
        }

        // Renumbers every non-null picture in sliderPicturesOther from 0 upward, across all groups
        // and categories in order. This gives the nested gallery one continuous sequence of
        // positions.
        sliderPicturesOther?.let { other ->
            if ((other.sliderPictureCatGroups?.size ?: 0) > 0) {
                other.sliderPictureCatGroups?.let { cat ->
                    var index = 0
                    cat.forEach { catGroup ->
                        catGroup?.sliderPictureCats?.forEach {
                            it?.pics?.forEach {
                                if (it != null) {
                                    it.position = index
                                    index += 1
                                }
                            }
                        }
                    }
                }
            }
        }

        // Selecting or reselecting a tab jumps to the first row of the matching group.
        // userScrolling is cleared first, so onScrolled does not move the indicator during the
        // jump.
        binding!!.picTypeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (galleryItems.size > 0) {
                    userScrolling = false
                    // Compared as strings, so the integer tab tag and the nullable row index match
                    // without casts. When no row matches, the list jumps to row 0.
                    val groupIndexStr = tab.tag.toString()
                    val ag = galleryItems.find { galleryItem ->
                        galleryItem.index?.toString() == groupIndexStr && galleryItem.firstIndex
                    }
                    scrollToPosition(binding!!.picGalleryList, ag?.position ?: 0)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            // Reselecting the current tab repeats the jump, so tapping it again returns to the
            // group's first row after the user has scrolled away.
            override fun onTabReselected(tab: TabLayout.Tab) {
                if (galleryItems.size > 0) {
                    userScrolling = false
                    val groupIndexStr = tab.tag.toString()
                    val ag = galleryItems.find { galleryItem ->
                        galleryItem.index?.toString() == groupIndexStr && galleryItem.firstIndex
                    }
                    scrollToPosition(binding!!.picGalleryList, ag?.position ?: 0)
                }
            }
        })
    }

    /**
     * Only the phone argument is used; permission and smsBody do not affect the result, which is
     * the dialer opened through createDialAction.
     */
    fun callPhone(phone: String, permission: String, smsBody: String) {
        createDialAction(phone).invoke()
    }

    override fun didClickFav() {
        toggleFavourite()
    }

    /**
     * Only flips the local state and the checkbox; storing the favourite is left to the delegate.
     * The animation plays only when the ad becomes a favourite.
     */
    private fun toggleFavourite() {
        isFavourite = !isFavourite
        binding!!.favCheckBox.isChecked = isFavourite
        isFavourite.also { fav ->
            if (fav) {
                binding!!.favAnimation.playAnimation()
            }
        }
        delegate?.didClickFav()
    }

    /**
     * ACTION_SENDTO with the "sms:" URI from the caller opens a messaging app; the message goes in
     * as "sms_body".
     */
    fun sendSms(message: String, attachment: Uri) {
        val intent = Intent(Intent.ACTION_SENDTO, attachment)
        // The message is URL-decoded as UTF-8 first. For example, "Hi%20there" becomes "Hi there".
        intent.putExtra("sms_body", URLDecoder.decode(message, "UTF-8"))
        requireActivity().startActivity(intent)
    }

    /**
     * Called by a nested gallery when it closes, or when its view mode changes. The arguments are
     * ignored; this gallery just re-reads the shared view-mode preference and refreshes its icon
     * and rows.
     */
    override fun isCounted(action: PropertyDetailActionDataModel.ACTION?, counted: Boolean) {
        picViewList = AppPreferences.getBoolean("picViewType")
        toolBarRightIcon?.setImageResource(getPicViewIcon())
        (rvPicGallery?.adapter as? PicGalleryAdapter)?.setPicViewTypeAll(picViewList)
    }

    fun getBinding(): PictureGalleryViewControllerBinding {
        return binding!!
    }

    /**
     * Buy and rent each have their own stored favourites list. Any other value, including null,
     * gives an empty list; a null stored list also becomes empty.
     */
    fun getFavouriteList(): List<HistoryItem> {

        return when (buyRent) {
            Property_Key.BuyRent.BUY -> {
                DefaultsKeys().propertyBuyFav ?: ArrayList()
            }

            Property_Key.BuyRent.RENT -> {
                DefaultsKeys().propertyRentFav ?: ArrayList()
            }
            else -> {
                ArrayList()
            }
        }
    }

    /**
     * Only BUY maps to propertyBuy; RENT, null and any other value map to propertyRent.
     */
    private fun getHistoryApplication(): History.APPLICATION {
        return when (buyRent) {
            Property_Key.BuyRent.BUY -> History.APPLICATION.propertyBuy
            else -> History.APPLICATION.propertyRent
        }
    }

    /**
     * Reads the preference rather than picViewList, so callers get the stored mode. True gives the
     * fit-centre icon and false the crop-centre icon.
     */
    fun getPicViewIcon(): Int {
        return if (AppPreferences.getBoolean("picViewType", false)) {
            R.mipmap.pic_fit_center
        } else {
            R.mipmap.pic_crop_center
        }
    }

    /**
     * Must be called before setupTabs runs for the renumbering there to apply; it only replaces
     * the reference.
     */
    fun updateSliderPicturesOther(sliderPictures: SliderPictures?) {
        sliderPicturesOther = sliderPictures
    }

    /**
     * Opens a second gallery for sliderPicturesOther inside this one's container, on the child
     * fragment manager. Its header is off and floor plans are shown. This fragment is set as its
     * delegate, so its close reaches isCounted here.
     */
    override fun openPicGallery() {
        PictureGalleryFragment.newInstance(
            title = title ?: "", sliderPictures = sliderPicturesOther, adid = adid,
            shareMsgTitleRaw = "", shareMsgDescRaw = "", whatsappUrl = "", detailTimeStamp = detailTimeStamp,
            buyRent = "", highQuality = false, showDesc = true
        ).also { fragment ->
            fragment.delegate = this@PictureGalleryFragment
            AppUtils.showFragment(R.id.pic_gallery_fragment_container, fragment, childFragmentManager, fragment.fragmentTag)
        }
    }

    /**
     * Puts the row at the top with no offset. The cast fails if the list has no
     * LinearLayoutManager yet, which is why setupTabs posts its first call.
     */
    fun scrollToPosition(mRecyclerView: RecyclerView, position: Int) {
        val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, 0)
    }
}
