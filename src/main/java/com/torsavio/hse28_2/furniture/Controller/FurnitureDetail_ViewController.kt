/*
 * Shows one furniture listing as a fragment: it takes a FurnitureBundle from the caller, or
 * requests one from FurnitureDetailDataModel using the saved detail URL, then flattens it into a
 * list of (view-type ordinal, payload) pairs for the nested FurnitureDetailAdapter, which creates
 * one holder class per TAG ordinal. The flags set by updateFlags decide which rows
 * createNotesForDetailList emits, so updateFlags has to run for each new bundle before the list is
 * rebuilt. Data-model and favourite callbacks come back into the fragment, which then refreshes
 * the toolbar, the favourite checkbox and the rows. The adapter reaches back into the controller
 * for the current bundle, the owner flag and the contact-tap state, and sends calls, SMS, owner
 * actions and form results through it.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BulletSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.baidu.mobstat.StatService
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.controller.commentlist.CommentListFragment
import com.torsavio.hse28_2.basic.model.*
import com.torsavio.hse28_2.furniture.Model.DetailTable
import com.torsavio.hse28_2.furniture.Model.FurnitureBundle
import com.torsavio.hse28_2.furniture.Model.FurnitureDetailDataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureDetail_DataModelDelegate
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureNotes
import com.torsavio.hse28_2.furniture.Model.FurnitureOwnerAction_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureOwnerAction_DataModelDelegate
import com.torsavio.hse28_2.furniture.Model.Furniture_Detail
import com.torsavio.hse28_2.furniture.Model.FurnitureOwner
import app.menu2.PicturePagerAdapter
import hk.com.squarefoot.app.R
import java.net.URLDecoder
import prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.recyclerview.attachDirectionLock
import app.swipe.ActionRunner

/**
 * Fragment that owns the detail screen state and is the delegate for the detail data model, the
 * favourite store and permission results; it also reports favourite and data changes to the list
 * that opened it.
 */
class FurnitureDetail_ViewController: ErrorHandlingFragment(),
    FurnitureDetail_DataModelDelegate,
    FavouriteDelegate,
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The ordinals are the RecyclerView view types. createNotesForDetailList and
     * onCreateViewHolder both use ordinal, so reordering the entries keeps them matched, but any
     * type without a branch in onCreateViewHolder throws there.
     */
    enum class TAG {
        Picture, PictureSlider, Owner, DetailMaster, Detail,
        ContactMaster, Contact, MoreItems,
        MessageMaster, Message, CheckMessage, Reminder
    }

    companion object {
        /**
         * Puts the URL in the arguments under "detailUrl". onCreate reads it from there when there
         * is no saved state, and onSaveInstanceState writes it back under the same key.
         */
        fun newInstance(detailUrl: String): FurnitureDetail_ViewController {
            val fragment = FurnitureDetail_ViewController()

            val arg = Bundle()
            arg.putString("detailUrl", detailUrl)
            fragment.arguments = arg

            return fragment
        }
    }

    private var detailUrl: String? = null
    private val tag = "FurnitureDetailVC"
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null


    private var delegate: FurnitureDetail_ViewControllerDelegate? = null
    /**
     * Handed back to the delegate in closeScreen and didRecieveDataUpdate; while it is null,
     * neither delegate call happens.
     */
    var favPosition: Int? = null   //set by caller

    /**
     * When this is still null in onViewCreated, the detail is fetched from detailUrl and
     * setupViews waits for didRecieveDataUpdate.
     */
    private var furniture: FurnitureBundle? = null      //set by caller

    fun setDelegate(delegate: FurnitureDetail_ViewControllerDelegate?) { this.delegate = delegate }


    fun setFurniture(value: FurnitureBundle?) {
        this.furniture = value
    }

    /** Whether the list that opened this detail reloads itself when told of changes (set by the list). */
    private var refreshing = false

    fun setRefreshing(value: Boolean) {
        refreshing = value
    }

    /**
     * Recomputes the row flags from the current bundle. A missing bundle or detail counts as sold,
     * which hides contacts and the more-items row. Example: is_sold false with two contacts gives
     * showContact true and hasMoreItems true. showLeaveMessage is true unless the status is
     * Hidden, in which case it follows owner.isCommentview. companyHidden is true only for the
     * literal text "null"; a null companyname gives false, because String?.equals returns false
     * for a null receiver compared with a non-null string.
     */
    fun updateFlags() {
        pendingUpdate = false
        val isSold = furniture?.detail?.is_sold ?: true
        hasPictures = furniture?.pics != null
        showLeaveMessage = if (furniture?.detail?.is_leave_message == Furniture_Detail.LEAVE_MSG_STATUS.Hidden) {
            furniture?.owner?.isCommentview ?: false
        } else {
            true
        }
        companyHidden = furniture?.detail?.companyname.equals("null")
        showContact = !isSold
        hasMoreItems = !isSold && (furniture?.detail?.contacts?.size ?: 0) > 0
        isOwnerFlag = furniture?.owner?.isCommentview ?: false
        canCheckMessage = furniture?.user?.is_show_my_msg ?: false
    }



    /**
     * Builds the rows in a fixed order: slider, owner, title block, table rows, contact header,
     * contacts, more items, message rows, check-message button, reminder. It reads the flags from
     * updateFlags, so stale flags give stale rows. Rows whose content needs resources are added
     * only while the fragment is attached.
     */
    fun createNotesForDetailList(furniture: FurnitureBundle?): MutableList<Pair<Int, Any>> {
        val items: MutableList<Pair<Int, Any>> = mutableListOf()
        var message = ""
        //Picture List
        val pics: MutableList<Pair<String, String>> = mutableListOf()
        for (p in furniture?.pics ?: emptyList()) {
            // The second element is always empty. A null picId becomes "".
            pics.add(Pair(p.picId ?: "", ""))
        }
        // The slider row appears only when there is at least one picture, so PictureSliderHolder
        // never gets an empty list from here.
        if (pics.size > 0) items.add(Pair(TAG.PictureSlider.ordinal, pics))

        furniture?.owner?.also {
            // The payload pairs the listing fid with the owner data; OwnerHolder casts it to
            // Pair<String, FurnitureOwner>.
            items.add(Pair(TAG.Owner.ordinal, Pair(furniture.detail?.fid, it)))
        }


        // From here on the bundle is asserted non-null, so calling this with null throws, even
        // though the lines above accept null.
        items.add(Pair(TAG.DetailMaster.ordinal, furniture!!))

        for (n in furniture.detail?.detail_table ?: emptyList()) {
            items.add(Pair(TAG.Detail.ordinal, n))
        }

        //contacts
        val contactInfo: MutableMap<Int, String> = mutableMapOf()
        // Here a missing detail counts as not sold. Only the reminder text chosen below depends on
        // this value.
        val isSold = furniture.detail?.is_sold ?: false
        // Picks the contact reminder: sold uses the sold note; otherwise a non-empty contact list
        // uses the money note, and an empty or missing list uses the hidden note. The literals are
        // used when the notes are not loaded.
        val remind = if (isSold) {
            notesForDetail?.remindContactHiddenForSoldItem ?: "Sold"
        } else if (furniture.detail?.contacts != null && furniture.detail?.contacts?.size != 0) {
            notesForDetail?.remindCareMoney ?: "Care about money"
        } else {
            notesForDetail?.remindContactHiddenForSomeReasons ?: "Hidden"
        }

        // The contact header payload is a map keyed 0 = company name, 1 = reminder text, 2 =
        // "show" or "". ContactMasterHolder reads these keys and ignores maps with fewer than
        // three entries.
        if (isAdded) {
            contactInfo[0] = furniture.detail?.companyname ?: ""
            contactInfo[1] = remind
            contactInfo[2] = if (!companyHidden) "show" else ""
            items.add(Pair(TAG.ContactMaster.ordinal, contactInfo))
        }

        if (showContact) {
            for (c in furniture.detail?.contacts ?: emptyList()) {
                items.add(Pair(TAG.Contact.ordinal, c))
            }
        }

        Log.i(tag, "this.showMyItem $showMyItem")
        // The more-items row needs an unsold listing with contacts, an owner id, and showMyItem
        // false. Its payload is the click listener itself, which opens that owner's listings.
        if (hasMoreItems && !showMyItem) {
            furniture.detail?.ownerid?.let { ownerId ->
                items.add(Pair(TAG.MoreItems.ordinal, object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        openOwnerFragment(ownerId)
                    }
                }))
            }
        }

        //Message Board
        if (showLeaveMessage) {
            // A non-owner gets the comment-count header plus a leave-message row. That row carries
            // the first contact's default message, or "" when there is none. An owner gets only
            // the header.
            if (!isOwnerFlag) {
                furniture.detail?.noofcomment_text?.let {
                    items.add(Pair(TAG.MessageMaster.ordinal, it))
                }
                if (isAdded) {
                    if ((furniture.detail?.contacts?.size ?: 0) > 0) {
                        furniture.detail?.contacts?.get(0)?.default_message?.let {
                            message = it
                        }
                    }
                    items.add(Pair(TAG.Message.ordinal, message))
                }
            } else {
                furniture.detail?.noofcomment_text?.let {
                    items.add(Pair(TAG.MessageMaster.ordinal, it))
                }
            }

            // The check-message button shows for the owner, or for a user allowed to see their own
            // messages. The owner wording wins when both are true.
            if ((isOwnerFlag || canCheckMessage) && isAdded) {
                val buttonText = if (isOwnerFlag) {
                    resources.getString(R.string.furniture_check_message_owner_button)
                } else {
                    resources.getString(R.string.furniture_check_message_msg_owner_button)
                }
                items.add(Pair(TAG.CheckMessage.ordinal, buttonText))
            }
        }

        //reminder
        val reminders: MutableList<String> = mutableListOf()
        // Index 0 must be the title, because ReminderHolder shows element 0 as the heading and
        // turns the rest into bullet lines.
        reminders.add(0, notesForDetail?.remindNotesTitle ?: "Reminder")
        notesForDetail?.remindNotes?.forEachIndexed { _, note ->
            reminders.add(note)
        }
        items.add(Pair(TAG.Reminder.ordinal, reminders))

        return items
    }

    /**
     * Returns false until the favourites list has loaded in onViewCreated. It matches the listing
     * fid against each HistoryItem.value.
     */
    fun isFavourite(): Boolean {
        val user = furniture ?: return false
        val id = user.detail?.fid ?: return false
        val favourites = favourites ?: return false
        return favourites.any { it.value == id }
    }

    /**
     * Opens a Furniture_ViewController filtered by this owner inside this fragment's own
     * container, using the child fragment manager.
     */
    fun openOwnerFragment(ownerID: String) {
        val ownerFragment = Furniture_ViewController()
        ownerFragment.setOwnerId(ownerID)
        showFragment(R.id.furniture_detail_fragment_container, ownerFragment, childFragmentManager, "furnitureOwnerVC")
    }

    /**
     * Created on first use. If that first use happens while detached, the lazy value stays null
     * for this instance, and every call through dataModel?. does nothing.
     */
    private val dataModel: FurnitureDetailDataModel? by lazy {
        context?.let { FurnitureDetailDataModel(it) }
    }
    /**
     * Only didFavClearOldFmSvr uses this instance; add, remove and removeOld each build a fresh
     * Favourite with this fragment as delegate.
     */
    private val favourite: Favourite by lazy {
        Favourite(requireContext(), DefaultsKeys().furniture_fav, History.APPLICATION.furniture)
    }
    private val notesForDetail: FurnitureNotes? by lazy {
        DefaultsKeys().furnitureMenu_NotesForDetail
    }

    var favChanged = false
    /**
     * Cached copy of the saved favourites for isFavourite. It is reloaded on an IO coroutine after
     * each add or remove, so it can lag behind the checkbox for a moment.
     */
    private var favourites: List<HistoryItem>? = null  //local

    private var toolBarBack: RelativeLayout? = null
    private var toolBarTitle: TextView? = null
    private var favCheckBox: CheckBox? = null
    private var favLayout: LinearLayout? = null
    private var shareLayout: LinearLayout? = null
    var recyclerView: RecyclerView? = null
    private var contactSellerText: TextView? = null

    private var swipeRefresh: SwipeRefreshLayout? = null

    /**
     * Set when the contact-seller text is tapped through scrollToBottom. ContactMasterHolder then
     * highlights the contact header the first time it binds.
     */
    private var scrolledToBottom = false

    /**
     * True once ContactMasterHolder has taken over the contact-seller tap; setupViews then leaves
     * that listener alone. onDestroyView resets it.
     */
    private var contactClickBound = false
    /**
     * Stops setupViews from requesting the detail again when didRecieveDataUpdate calls it after
     * the request that onViewCreated started.
     */
    private var dataLoaded = false
    private var pendingUpdate = false
    var showMyItem = false
    private var hasPictures = false
    private var companyHidden = false
    private var hasMoreItems = false
    private var showContact = false
    private var showLeaveMessage = false
    private var isOwnerFlag = false
    private var canCheckMessage = false
    /**
     * Holds the most recent dial action. makePhoneCall runs it as soon as it is stored.
     */
    private var pendingCall: (() -> Unit)? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_furniture_detail_view_controller, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("detailUrl", detailUrl)
    }

    /**
     * Saved state wins over the arguments, so a recreated fragment keeps the URL it was showing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        detailUrl = if (savedInstanceState == null) {
            arguments?.getString("detailUrl")
        } else {
            savedInstanceState.getString("detailUrl")
        }

        // The callback is tied to this fragment's lifecycle. It runs the same close path as the
        // toolbar back button, including the favourite report.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction().invoke()
            }
        }
        this.activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }


    /**
     * The adapter is created only when the bundle is set. setupViews casts the adapter with a
     * plain cast, so it must only run after furniture is assigned; both callers make sure of this.
     */
    private fun setupRecyclerView() {
        recyclerView = view?.findViewById(R.id.rv_furniture_detail)
        recyclerView?.attachDirectionLock()
        recyclerView?.layoutManager = LinearLayoutManager(context)

        recyclerView?.apply {
            setHasFixedSize(true)
            furniture?.let {
                adapter = FurnitureDetailAdapter(it, parentFragmentManager, this@FurnitureDetail_ViewController)
            }
            // No item animator, so rebuilding the rows with notifyDataSetChanged swaps them in
            // place without change animations.
            itemAnimator = null
            addOnScrollListener(FurnitureDetailScrollListener())
        }
    }


    class FurnitureDetailScrollListener: RecyclerView.OnScrollListener() {


    }

    /**
     * Binds the toolbar, favourite and share controls and the swipe refresh, then fills the list.
     * It needs the view to exist and furniture to be set.
     */
    private fun setupViews() {

        setupRecyclerView()

        swipeRefresh = view?.findViewById(R.id.swipeRefresh_furniture_detail)
        swipeRefresh?.run {
            setSwipeRefreshDistance(this)
            setColorSchemeResources(R.color.color_green)
            // The refresh gesture goes through onSwipeRefresh, which skips the request while one
            // is already running.
            setOnRefreshListener { onSwipeRefresh(this, this@FurnitureDetail_ViewController)}
        }

        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        favCheckBox = requireView().findViewById(R.id.cb_detail_fav)
        favLayout = requireView().findViewById(R.id.linear_detail_fav)
        shareLayout = requireView().findViewById(R.id.ll_detail_share)
        contactSellerText = requireView().findViewById(R.id.tv_detail_contact_seller)


        furniture?.detail?.title?.let {
            toolBarTitle?.text = it
        }

        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        })

        // On the first call with a caller-supplied bundle, it shows that bundle at once and also
        // asks for fresh detail through search.detail_url. When onViewCreated already started the
        // request, dataLoaded is true and no second request is made.
        if (!dataLoaded) {
            updateFlags()
            recyclerView?.adapter?.notifyDataSetChanged()
            dataModel?.requestFurnitureDetail(furniture?.search?.detail_url)
            dataLoaded = true
        }
        (recyclerView?.adapter as FurnitureDetailAdapter).run {
            setItems(createNotesForDetailList(furniture))
        }

        // This can show unchecked at first; the favourites coroutine in onViewCreated sets the box
        // again once the list arrives.
        favCheckBox?.isChecked = isFavourite()

        favCheckBox?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Marks the change so that closeScreen tells the delegate about this favPosition.
                favChanged = true
                createFavAction().invoke()
            }
        })

        favLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                favChanged = true
                createFavAction().invoke()
            }
        })
        shareLayout?.setOnClickListener { v -> onShareClick(this, v) }

        // Skipped when a bound contact header has already replaced this listener with its own
        // scroll-and-highlight behaviour.
        if (!contactClickBound) {
            contactSellerText?.setOnClickListener { v -> scrollToBottom(this, v) }
        }
    }



    /**
     * Factories return lambdas so the same actions can be registered with ActionRunner or stored
     * as retry and cancel actions.
     */
    private fun createPopAction(): () -> Unit = { closeScreen(this) }
    private fun createFavAction(): () -> Unit = { toggleFavourite(this) }
    /**
     * ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
     */
    private fun createDialAction(phone: String): () -> Unit = {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }


    //Called by FurnitureDetailAdapter
    fun reloadDetail() {
        dataModel?.requestFurnitureDetail(furniture?.search?.detail_url)
    }

    fun refreshList() {
        delegate?.refreshList()
    }

    /**
     * Stores the dial action in pendingCall and runs it at once; the other two arguments are not
     * read here.
     */
    fun makePhoneCall(phone: String, permission: String, smsBody: String) {
        pendingCall = createDialAction(phone)
        pendingCall?.invoke()
    }

    /**
     * The message is URL-decoded as UTF-8 before it goes into sms_body. A malformed percent escape
     * makes URLDecoder throw IllegalArgumentException.
     */
    fun sendSms(message: String, attachment: Uri) {
        val intent = Intent(Intent.ACTION_SENDTO, attachment)
        intent.putExtra("sms_body", URLDecoder.decode(message, "UTF-8"))
        requireActivity().startActivity(intent)
    }


    /**
     * Sets things up in this order: load favourites, register the pop action, watch the back
     * stack, attach the data-model delegate, then either show the given bundle or fetch one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logFragmentScreenView(tag)

        // Loads the favourites off the main thread, then applies them and the checkbox state on
        // the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val loaded = DefaultsKeys().furniture_fav
            withContext(Dispatchers.Main) {
                favourites = loaded
                favCheckBox?.isChecked = isFavourite()
            }
        }

        ActionRunner().register(createPopAction())

        // When a screen pushed above this one is popped and the back stack depth is back to the
        // depth recorded in stateCode, the pop action is registered with ActionRunner again.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (this.isAdded && this.parentFragmentManager.backStackEntryCount == stateCode) {
                ActionRunner().register(createPopAction())
            }
        }.also { this.parentFragmentManager.addOnBackStackChangedListener(it) }
        // Records this screen's back stack depth; the listener above compares against it.
        stateCode = this.parentFragmentManager.backStackEntryCount

        dataModel?.delegate = this
        dataLoaded = false
        // With no bundle, it fetches by URL; with no URL either, it shows an error dialog. In both
        // cases setupViews is left for didRecieveDataUpdate.
        if (furniture == null) {
            val url = detailUrl
            if (!url.isNullOrEmpty()) {
                dataModel?.requestFurnitureDetail(url)
                dataLoaded = true
            } else if (isAdded) {
                val msg = "[$tag] Error: data is nil"
                showAlertDialog(context, resources.getString(R.string.error), msg, R.drawable.error,
                    iconColourId = R.color.color_red)
            }
            return
        }
        setupViews()
    }

    override fun onPause() {
        super.onPause()

        //<editor-fold desc="百度统计">
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics",false)) {
            StatService.onPageEnd(this.requireContext(),tag)
        }
        //</editor-fold>

    }

    override fun onDestroy() {
        removeFragmentById(this.id)
        super.onDestroy()
    }

    /**
     * Removes the back stack listener so it cannot fire for a destroyed view, and detaches the
     * adapter. It resets contactClickBound so a recreated view binds the contact tap again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        recyclerView?.adapter = null
        contactClickBound = false
    }

    /**
     * Handles a fetched bundle in three ways. If it equals the current one, only the rows and
     * reminder are rebuilt, with the old flags. If it is the first bundle, it is stored and the
     * views are set up. Otherwise it is stored, the rows are rebuilt, and the delegate is told
     * about favPosition. A changed bundle that arrives while detached is not stored. The spinner
     * and dialogs are always cleared.
     */
    override fun didRecieveDataUpdate(furniture: FurnitureBundle?) {

        Log.i(tag, "---didRecieveDataUpdate---")

        retryCount = 0
        AppPreferences.setString("appEntry", "furniture")
        AppPreferences.setString("appSubEntry", "detail")

        // With no current bundle the safe call gives null, which becomes false, so the new data
        // counts as different.
        val different = !(this.furniture?.deepEquals(furniture) ?: false)
        if (!different) {
            Log.i(tag, "---No need update - identical---")

            (recyclerView?.adapter as? FurnitureDetailAdapter)?.let {
                it.setItems(createNotesForDetailList(furniture))
                val remind = furniture?.detail?.whatsapp_reminder
                if (remind != null) {
                    it.setReminder(remind)
                }
            }
        } else {

            // The detail analytics keys set above are cleared again in closeScreen.
            if (isAdded) {
                if (this.furniture == null) {
                    this.furniture = furniture
                    updateFlags()
                    setupViews()

                } else {
                    this.furniture = furniture
                    updateFlags()
                    (recyclerView?.adapter as? FurnitureDetailAdapter)?.let {
                        it.setItems(createNotesForDetailList(furniture))
                        val remind = furniture?.detail?.whatsapp_reminder
                        if (remind != null) {
                            it.setReminder(remind)
                        }
                    }
                    furniture?.let { data ->
                        favPosition?.let {
                            delegate?.didDataUpdate(data, it)
                        }
                    }
                }
            }

            Log.i(tag, "---Updated---")
        }

        // Stops the spinner for both swipe-triggered and programmatic requests.
        swipeRefresh?.isRefreshing = false
        dismissFragmentDialogs()
    }


    /**
     * Opens this app's system settings page, where the user can grant a permission that was
     * denied.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context?.packageName, null))
        startActivity(intent)
    }


    private fun onPermissionSettingsClick(v: View) {
        openAppSettings()
    }

    /**
     * Handles only request code 42. After a denial, if the system will no longer show a rationale,
     * a five-second snackbar offers to open the app settings.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when(requestCode){
            42 -> {
                // A grant only logs; empty results, such as from a cancelled request, fall through
                // to the denial branch only when permissions is non-empty.
                if((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    println("permission was granted, yay!")
                }else if (permissions.isNotEmpty()){
                    println("permission denied, boo! Disable the")
                    val showRationale = shouldShowRequestPermissionRationale(permissions[0])
                    if (!showRationale) {
                        Snackbar.make(requireView(), R.string.common_permission_guide, 5000)
                            .setAction(R.string.common_confirm) { onPermissionSettingsClick(it) }
                            .setActionTextColor(ContextCompat.getColor(this.requireContext(), R.color.color_green_2))
                            .show()
                    }
                }
            }
        }
    }



    override fun onResume() {
        super.onResume()
        logFragmentScreenView("${tag}_onResume")

        //<editor-fold desc="百度统计">
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics",false)) {
            StatService.onPageStart(this.requireContext(),tag)
        }
        //</editor-fold>

    }

    /**
     * Does nothing if already detached. Otherwise it reports a favourite change, clears the entry
     * keys and pops this screen off the parent back stack.
     */
    private fun closeScreen(v: FurnitureDetail_ViewController) {
        if (!v.isAdded) return
        if (v.favChanged) {
            v.favPosition?.let {
                delegate?.didClickFav(it)
            }
        }
        AppPreferences.setString("appEntry", "")
        AppPreferences.setString("appSubEntry", "")
        v.parentFragmentManager.popBackStack()
    }


    /**
     * The click has already flipped the checkbox, so it is reset to the stored state here. It
     * changes only when didFavAdded or didFavRemoved confirms. Both controls stay disabled until a
     * callback re-enables them. With no fid, nothing is sent.
     */
    private fun toggleFavourite(v: FurnitureDetail_ViewController) {
        val isFav = v.isFavourite()
        val id = v.furniture?.detail?.fid
        v.favCheckBox?.isChecked = isFav

        if (id != null) {
            val fav = Favourite(v.requireContext(), DefaultsKeys().furniture_fav, History.APPLICATION.furniture)
            fav.delegate = v
            v.favLayout?.isEnabled = false
            v.favCheckBox?.isEnabled = false

            if (!isFav) {
                println("Add favourite $id")
                fav.add(id)
            } else {
                println("Remove favourite $id")
                fav.remove(id)
            }
        }
    }

    /**
     * Success path of add; fixes the checkbox and re-enables the controls while the cached list
     * reloads in the background.
     */
    override fun didFavAdded(id: String) {
        println("$tag ---------------------didFavAdded--------------------------- done:$id")
        CoroutineScope(Dispatchers.IO).launch {
            favourites = DefaultsKeys().furniture_fav
        }
        favCheckBox?.isChecked = true
        favLayout?.isEnabled = true
        favCheckBox?.isEnabled = true
    }

    override fun didFavClearOldFmSvr() {
        favourite.clearOldFmSvr()
    }

    /**
     * Re-enables the controls only while attached; a failure after detach leaves them disabled on
     * the dead view.
     */
    override fun didFavFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        if (isAdded) {
            showAlertDialog(requireContext(), null, errorMsg, positiveText = this.getString(R.string.common_confirm))
            favLayout?.isEnabled = true
            favCheckBox?.isEnabled = true
        }
    }

    /**
     * The add hit the limit. The dialog says how many old entries (deleteCount) will be removed.
     * Confirm removes them, and didFavRemovedOld then retries the add; cancel or dismiss re-enable
     * the controls.
     */
    override fun didFavFailWithExceedLimit(id: String) {
        println("$tag ---------------------didFavFailWithExceedLimit--------------------------- done:$id")
        val context = this.context ?: return
        val fav = Favourite(requireContext(), DefaultsKeys().furniture_fav, History.APPLICATION.furniture)
        fav.delegate = this
        val alert = AlertDialog.Builder(context)
        alert.setTitle(context.getString(R.string.furniture_fav_exceed_limit))
        val msg = context.getString(R.string.furniture_fav_remove_old_msg).format(fav.deleteCount)
        alert.setMessage(msg)
        alert.setPositiveButton(context.getString(R.string.common_confirm)) { _, _ -> removeOldFavourite(id, fav) }
        alert.setNegativeButton(context.getString(R.string.common_cancel)) { _, _ -> enableFavButtons() }
        alert.setOnDismissListener { onFavDialogDismissed() }
        alert.create().show()
    }

    override fun didFavRemoved(id: String) {
        println("$tag ---------------------didFavRemoved--------------------------- done:$id")
        CoroutineScope(Dispatchers.IO).launch {
            favourites = DefaultsKeys().furniture_fav
        }
        favCheckBox?.isChecked = false
        favLayout?.isEnabled = true
        favCheckBox?.isEnabled = true
    }

    override fun didFavRemovedAll() {
        CoroutineScope(Dispatchers.IO).launch {
            favourites = DefaultsKeys().furniture_fav
        }
        println("$tag ---------------------didFavRemovedAll--------------------------- done")
    }

    /**
     * After the old entries are removed, it adds the same id again with a new Favourite. The
     * result comes back through didFavAdded, or through the limit callback again.
     */
    override fun didFavRemovedOld(id: String) {
        println("$tag ---------------------didFavRemovedOld--------------------------- done")
        CoroutineScope(Dispatchers.IO).launch {
            favourites = DefaultsKeys().furniture_fav
        }
        val fav = Favourite(requireContext(), DefaultsKeys().furniture_fav, History.APPLICATION.furniture)
        fav.delegate = this
        fav.add(id)
    }

    override fun didFavSyncFromServer() {
        println("$tag ---------------------didFavSyncFromServer--------------------------- done")
    }

    /**
     * Stores refresh as the retry action and close as the cancel action before the inherited error
     * display shows the message.
     */
    override fun didFurnitureDetailFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        retryAction = createRefreshAction()
        cancelAction = createPopAction()
        showError(errorMsg, errorCode)
    }

    /**
     * Re-requests the current listing through refreshData, which does nothing when the data model
     * is null.
     */
    private fun createRefreshAction(): () -> Unit = { refreshData(this) }

    private fun removeOldFavourite(id: String, fav: Favourite) {
        println("removeOld -> Add favourite $id")
        fav.removeOld(id)
    }

    private fun enableFavButtons() {
        favLayout?.isEnabled = true
        favCheckBox?.isEnabled = true
    }

    /**
     * Runs on every dismissal, including after either dialog button, so the controls never stay
     * disabled once the dialog closes.
     */
    private fun onFavDialogDismissed() {
        favLayout?.isEnabled = true
        favCheckBox?.isEnabled = true
    }


    /**
     * Shares the listing's share title and description; both can be null. Nothing happens when
     * detached.
     */
    fun onShareClick(v: FurnitureDetail_ViewController, view: View) {

        val context = v.activity ?: return
        val title = v.furniture?.detail?.share_msg_title
        val text = v.furniture?.detail?.share_msg_desc
        context.shareText(title = title, text = text)
    }


    /**
     * Scrolls to the last row, which is the reminder, so the contact rows come into view. The flag
     * lets ContactMasterHolder highlight the header if it binds later.
     */
    fun scrollToBottom(v: FurnitureDetail_ViewController, view: View) {
        v.recyclerView?.also {
            val adapter = it.adapter as FurnitureDetailAdapter
            it.smoothScrollToPosition(adapter.itemCount - 1)
        }
        v.scrolledToBottom = true
    }


    fun refreshData(v: FurnitureDetail_ViewController) {
        val h = v.dataModel ?: return
        val id = v.furniture?.search?.detail_url
        h.requestFurnitureDetail(id)
    }

    /**
     * Requests only while the spinner is showing and no request is running. When the data model is
     * null the call is skipped, and the spinner stays on until a later update.
     */
    fun onSwipeRefresh(swipe: SwipeRefreshLayout, v: FurnitureDetail_ViewController){
        if (swipe.isRefreshing) {
            val h = v.dataModel
            if (h == null || !h.requesting) {
                v.dataModel?.requestFurnitureDetail(v.furniture?.search?.detail_url)
            }
        }
    }



    fun isScrolledToBottom(): Boolean {
        return this.scrolledToBottom
    }

    fun isContactClickBound(): Boolean {
        return this.contactClickBound
    }

    fun setContactClickBound(flag: Boolean) {
        this.contactClickBound = flag
    }

    /**
     * Holds the current rows and turns each (ordinal, payload) pair into a holder. It is also the
     * delegate for owner actions and form results, which lead to a detail reload or a list
     * refresh.
     */
    class FurnitureDetailAdapter(val furniture: FurnitureBundle,
                                 val fragmentManager: FragmentManager?,
                                 val controller: FurnitureDetail_ViewController) :
            RecyclerView.Adapter<FurnitureDetailAdapter.BaseHolder<*>>(), FurnitureOwnerAction_DataModelDelegate, FurnitureForm_ViewControllerDelegate {

        /**
         * T only records the payload type; binding happens through casts in onBindViewHolder.
         */
        abstract class BaseHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

        /* ==================== 图片切换的 Holder，作为头 ==================== */

        inner class PictureSliderHolder(val view: View): BaseHolder<List<Pair<String?, String?>>>(view),
            ImageListAdapterDelegate {

            /**
             * Picture index i is at pager position i + 2, because the looping order puts the first
             * picture at position 2.
             */
            override fun didSelectPic(select: Int) {
                vpPager.setCurrentItem(select + 2, true)
            }

            private val vpPager: ViewPager2 = view.findViewById(R.id.vp_cover_pager)
            private val tvPicPage: TextView = view.findViewById(R.id.tv_pic_page)

            /* ========== 实例参数 ========== */

            var pageCountWithPadding = 0  // 可滚动总数（含 padding）
            var realPageCount = 0         // 真实图片数
            var currentPage = 0           // 当前页
            var autoPlayDelay: Long = 5000
            var updating: Boolean = true  //Set while binding, so page changes do not update the adapter's current picture
            var pageOrder: List<Int>? = null  // 页面顺序映射

            /**
             * Main-thread handler for autoPlayTask; autoPlayNext moves one page forward with
             * animation.
             */
            private val handler = Handler(Looper.getMainLooper())
            private var pageCallback: ViewPager2.OnPageChangeCallback? = null

            // 自动滑动
            private val autoPlayTask = object: Runnable {
                override fun run() {
                    autoPlayNext()
                }
            }

            private fun autoPlayNext() {
                vpPager.setCurrentItem(vpPager.currentItem + 1, true)
            }

            /**
             * Maps each pager position to a picture index by shifting the list back by two, with
             * wraparound. Example, three pictures: positions 0..5 give 1,2,0,1,2,0, so position 2
             * is picture 0. It needs a non-empty list; bind calls it only then.
             */
            private fun buildPageOrder(itemList: List<Int>): List<Int> {
                val size = itemList.size
                val order = ArrayList<Int>(size + 2)
                for (index in 0..size + 2) {
                    order.add(itemList[(index + size - 2) % size])
                }
                return order
            }

            /**
             * Sets up the looping pager and the page label. The updating flag is set for the whole
             * bind, so selections made here do not overwrite currentPicture.
             */
            fun bind(pictures: List<Pair<String?, String?>>) {
                updating = true

                val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

                    // 滑动状态改变回调
                    override fun onPageScrollStateChanged(state: Int) {
                        super.onPageScrollStateChanged(state)

                        when (state) {
                            // When scrolling stops on a padding page, it jumps without animation
                            // to the matching real page. Example, three pictures (five positions):
                            // stopping on 0 jumps to 3, and stopping on 4 jumps to 1.
                            ViewPager2.SCROLL_STATE_IDLE -> {
                                if (currentPage == 0) {
                                    vpPager.setCurrentItem(pageCountWithPadding - 2, false)
                                } else if (currentPage == pageCountWithPadding -1) {
                                    vpPager.setCurrentItem(1, false)
                                }
                            }

                            // A drag starting from position pageCountWithPadding is moved to
                            // position 2 first.
                            ViewPager2.SCROLL_STATE_DRAGGING -> {
                                if (currentPage == pageCountWithPadding) {
                                    vpPager.setCurrentItem(2, false)
                                }
                            }
                        }
                    }

                    // 当前页面改变时回调
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // Only selections made outside bind are remembered, so rebinding restores
                        // the picture the user chose.
                        if (!updating) {
                            currentPicture = position
                        }
                        currentPage = position
                        // Example, three pictures: position 2 maps to index 0 and shows "1/3".
                        val pageNo = (pageOrder?.get(currentPage) ?: 0) + 1
                        tvPicPage.text = "$pageNo/${pictures.size}"
                    }
                }

                // 包装数据，包括 2 个为了实现轮播首尾产生的数据
                if (pictures.isNotEmpty()) {
                    tvPicPage.visibility = View.VISIBLE
                    realPageCount = pictures.size
                    // Two extra positions are counted for the looping order.
                    pageCountWithPadding = (realPageCount + 2)

                    val pageOrderList = mutableListOf<Int>()
                    for (i in pictures.indices) {
                        pageOrderList.add(i)
                    }
                    pageOrder = buildPageOrder(pageOrderList)

                    vpPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                    val pagerAdapter = PicturePagerAdapter(pictures, controller, R.id.furniture_detail_fragment_container)
                    pagerAdapter.listener = this
                    vpPager.adapter = pagerAdapter
                    (vpPager.getChildAt(0) as RecyclerView).layoutManager!!.isItemPrefetchEnabled = false
                    vpPager.offscreenPageLimit = 1
                    // Removes the previous callback first, so rebinding a recycled holder does not
                    // stack callbacks.
                    pageCallback?.let { vpPager.unregisterOnPageChangeCallback(it) }
                    pageCallback = onPageChangeCallback
                    vpPager.registerOnPageChangeCallback(onPageChangeCallback)

                    // Example, three pictures with currentPicture 3: pageOrder[3] is 1, so the
                    // pager moves to position 3. A currentPicture of 0 goes to position 2, the
                    // first picture.
                    if (currentPicture != 0) {
                        pageOrder?.let {
                            val moveTo = it[currentPicture]
                            vpPager.setCurrentItem(moveTo + 2, false)
                        }
                    } else {
                        vpPager.setCurrentItem(2, false)
                    }
                    // Swiping is turned off for a single picture.
                    vpPager.isUserInputEnabled = pictures.size > 1
                } else {
                    tvPicPage.visibility = View.GONE
                }
                updating = false
            }

        }


        /* ==================== Owner management ==================== */

        inner class OwnerHolder(val view: View): BaseHolder<Pair<String, FurnitureOwner>>(view) {
            val buttonContainer: FlexboxLayout = view.findViewById(R.id.fl_owner)
            val expiryText: TextView = view.findViewById(R.id.tv_ower_expiry)
            val messageText: TextView = view.findViewById(R.id.tv_ower_view_message)
            val chairIdText: TextView = view.findViewById(R.id.tv_ower_view_chair_id)

            /**
             * All seven buttons are rebuilt on each bind; removeAllViews keeps a recycled holder
             * from collecting duplicates.
             */
            fun bind(item: Pair<String, FurnitureOwner>) {
                chairIdText.text = view.context.getString(R.string.furniture_id_s,item.first)
                val context = view.context
                // The expiry line shows only when the owner data marks the listing hidden.
                expiryText.visibility = booleanToVisibleOrGone(item.second.isHidden ?: false)
                messageText.text = view.context.getString(R.string.owner_date_start) + ": " + item.second.dateStart + " // " + view.context.getString(R.string.owner_date_end) + ": " + item.second.dateEnd
                buttonContainer.apply {
                    removeAllViews()
                    createOwnerButton(R.id.owner_edit, context, item).also { addView(it) }
                    createOwnerButton(R.id.owner_toogleSold, context, item).also { addView(it) }
                    createOwnerButton(R.id.owner_toogleHidden, context, item).also { addView(it) }
                    createOwnerButton(R.id.owner_push, context, item).also { addView(it) }
                    createOwnerButton(R.id.owner_copy, context, item).also { addView(it) }
                    createOwnerButton(R.id.owner_renew, context, item).also { addView(it) }
                    createOwnerButton(R.id.owner_delete, context, item).also { addView(it) }
                }
            }


            /**
             * Sets a button's label, enabled state and listener from the owner's permissions. Edit
             * needs allowEdit true and not hidden; the sold and hidden toggles need not hidden;
             * the others follow their allow flag, with null meaning disabled. An id outside the
             * list gets no text and no listener.
             */
            private fun createOwnerButton(id: Int, context: Context,owner: Pair<String, FurnitureOwner>): Button {
                var text: String? = null
                var isEnable = true
                var listener: View.OnClickListener? = null

                when (id) {
                    R.id.owner_edit -> {
                        text = context.getString(R.string.owner_edit)
                        isEnable = owner.second.allowEdit == true && owner.second.isHidden != true
                        listener = EditFormClickListener(this@FurnitureDetailAdapter, owner)
                    }
                    R.id.owner_toogleSold -> {
                        isEnable = owner.second.isHidden != true
                        text = if(owner.second.isSold == true) context.getString(R.string.owner_sold_to_unset) else context.getString(R.string.owner_sold_to_set)
                        listener = ToggleSoldClickListener(owner, this@FurnitureDetailAdapter)
                    }
                    R.id.owner_toogleHidden -> {
                        isEnable = owner.second.isHidden != true
                        text = if(owner.second.isView == true) context.getString(R.string.owner_hidden_to_unset)
                        else context.getString(R.string.owner_hidden_to_set)

                        listener = ToggleHiddenClickListener(owner, this@FurnitureDetailAdapter)
                    }
                    R.id.owner_copy -> {
                        isEnable = owner.second.allowCopy ?: false
                        text = context.getString(R.string.owner_copy)
                        listener = CopyFormClickListener(this@FurnitureDetailAdapter,owner)
                    }
                    R.id.owner_push -> {
                        isEnable = owner.second.allowPush ?: false
                        // Shows the remaining push count, or 0 when none is given.
                        text = context.getString(R.string.owner_push) + " (${owner.second.remainingPushCount ?: 0})"
                        listener = PushClickListener(this@FurnitureDetailAdapter,owner)
                    }
                    R.id.owner_renew -> {
                        isEnable = owner.second.allowRenew ?: false
                        text = context.getString(R.string.owner_renew)
                        listener = RenewFormClickListener(owner, this@FurnitureDetailAdapter)
                    }
                    R.id.owner_delete -> {
                        isEnable = owner.second.allowDelete ?: false
                        text = context.getString(R.string.owner_delete)
                        listener = DeleteClickListener(owner, this@FurnitureDetailAdapter)
                    }
                }

                return Button(context).apply {
                    // The height is 25 dp; the padding values are raw pixels.
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        context.dpToPxInt(25)
                    )
                    this.id = id
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    this.text = text
                    gravity = Gravity.CENTER
                    setPadding(30, 5, 30, 5)
                    // Disabled buttons also get grey text, so state shows even if the background
                    // drawable ignores it.
                    if (isEnable) {
                        this.isEnabled = true
                        setTextColor(ContextCompat.getColor(context, R.color.color_black))
                    } else {
                        this.isEnabled = false
                        setTextColor(ContextCompat.getColor(context, R.color.color_LightGray))
                    }
                    setBackgroundResource(R.drawable.shape_owner_view)
                    setOnClickListener(listener)
                }
            }
        }



        /* ==================== Title, price and tags ==================== */

        inner class DetailMasterHolder(val view: View): BaseHolder<FurnitureBundle>(view) {

            private val tvTitle: TextView = view.findViewById(R.id.detail_master_tv_title)
            private val tvDescription: TextView = view.findViewById(R.id.detail_master_tv_desc)
            private val tvSold: TextView = view.findViewById(R.id.detail_master_tv_sold)
            private val tvSignType: TextView = view.findViewById(R.id.detail_master_tv_kind)
            private val tvVipDeal: TextView = view.findViewById(R.id.detail_master_tv_vip)
            private val tvPrice: TextView = view.findViewById(R.id.detail_master_tv_price)
            private val flTag: FlexboxLayout = view.findViewById(R.id.detail_master_tags_list)
            private val tvHidden:TextView = view.findViewById(R.id.tv_hidden)

            /**
             * The !! operators require detail.vip, search and search.vip to be non-null; any of
             * them null throws here.
             */
            fun bind(item: FurnitureBundle) {
                item.detail?.also { detail ->
                    tvPrice.text = detail.priceMsg
                    tvTitle.text = detail.title
                    tvDescription.text = detail.desc
                    tvVipDeal.visibility = if (detail.vip!!) View.VISIBLE else View.GONE
                    tvSignType.visibility = if (item.search?.vip!!) View.VISIBLE else View.GONE
                    tvSold.visibility = if (item.detail?.is_sold == true) View.VISIBLE else View.GONE
                    // The kind label replaces the layout text unless it is exactly empty; a null
                    // kindMsg also passes this check.
                    if (!detail.kindMsg.equals(""))
                        tvSignType.text = detail.kindMsg
                    // Old tags are cleared first so a rebind does not add them again.
                    flTag.removeAllViews()

                    detail.tags?.forEach {
                        val tag = TextView(view.context).apply {
                            textSize = 14f
                            text = it
                            setPadding(15, 8, 15, 8)
                            setTextColor(ContextCompat.getColor(view.context, R.color.color_black))
                            setBackgroundResource(R.drawable.tag_label_shape)
                        }
                        flTag.addView(tag)
                    }

                    tvHidden.visibility = booleanToVisibleOrGone(detail.is_hidden ?: false)
                }
            }
        }

        /* ==================== 联系信息的抬头，作为头 ==================== */


        inner class ContactMasterHolder(val view: View): BaseHolder<Map<Int, String>>(view) {
            private val tvRemind: TextView = view.findViewById(R.id.detail_contact_tv_remind)
            val tvCompanyName: TextView = view.findViewById(R.id.detail_contact_tv_company)
            private val contactArea: LinearLayout? = view.findViewById(R.id.furniture_detail_contact_master)

            /**
             * Uses the three-key map from createNotesForDetailList, then takes over the
             * contact-seller tap for this screen.
             */
            fun bind(item: Map<Int, String>) {
                if (item.size > 2) {
                    tvCompanyName.visibility = if (!item[2].equals("show")) View.GONE else View.VISIBLE
                    tvCompanyName.text = view.resources.getString(R.string.contactInfo_companyName) + ": " + item[0].toString()
                    // When key 2 allows the row, its visibility then follows whether the name is
                    // empty.
                    if (item[2].equals("show")) tvCompanyName.visibility = emptyToGoneVisibility(item[0].toString())
                    tvRemind.text = item[1]

                    val controller = this@FurnitureDetailAdapter.controller
                    // Highlight the contact section when the seller contact was tapped before this row was bound
                    if (!controller.isContactClickBound() && controller.isScrolledToBottom()) {
                        scheduleHighlight()
                        // Clears the pending-scroll listener before setting the new one, so the
                        // highlight does not repeat through the old handler.
                        controller.contactSellerText?.setOnClickListener(null)
                    }
                    // From now on the contact-seller tap uses this header's scroll handler, and
                    // the flag stops setupViews from putting its own back.
                    controller.contactSellerText?.setOnClickListener(ScrollToEndClickListener(this@FurnitureDetailAdapter, this))
                    controller.setContactClickBound(true)
                }
            }

            /**
             * Turns the header light yellow after 300 ms and back to the section-line drawable at
             * 800 ms. Each step checks that the fragment is still attached.
             */
            fun scheduleHighlight() {
                val controller = this@FurnitureDetailAdapter.controller
                //highlight effect
                Handler(Looper.getMainLooper()).postDelayed({
                    if (controller.isAdded) {
                        contactArea?.setBackgroundColor(
                            ContextCompat.getColor(controller.context!!, R.color.color_superSuperLightYellow))
                    }
                }, 300)
                Handler(Looper.getMainLooper()).postDelayed({
                    if (controller.isAdded) {
                        contactArea?.background = ContextCompat.getDrawable(controller.context!!, R.drawable.section_line_top)
                    }
                }, 800)
            }

        }
        /* ==================== Contact row ==================== */

        inner class ContactHolder(val view: View, val controller: FurnitureDetail_ViewController): BaseHolder<Furniture_Detail.Contact2>(view) {

            private val nameText: TextView = view.findViewById(R.id.detail_contact_tel)
            private val whatsappText: TextView = view.findViewById(R.id.detail_contact_whatsapp)
            private val callText: TextView = view.findViewById(R.id.detail_contact_call)
            private val smsText: TextView = view.findViewById(R.id.detail_contact_sms)

            /**
             * When the phone is not hidden, each action turns active on its own flag: WhatsApp on
             * whatsapp == true, call unless the phone is exactly "--", SMS on sms == true. A
             * hidden phone greys out all three.
             */
            fun bind(item: Furniture_Detail.Contact2) {

                // A name stored as the literal "null" shows as blank; the phone number is always
                // added.
                nameText.text = ((if (item.name.equals("null")) "" else item.name) + " (" +
                        view.resources.getString(R.string.contactInfo_phone) + ": ${item.phone})")

                whatsappText.text = String.format(view.resources.getString(R.string.contactInfo_action_whatsapp), "")

                callText.text = String.format(view.resources.getString(R.string.contactInfo_action_call), "")

                smsText.text = String.format(view.resources.getString(R.string.contactInfo_action_sms), "")

                val context = view.context
                if (item.phone_hidden != true) {
                    if (item.whatsapp != true) {
                        context.setTextViewIcon(R.drawable.whatsapp_filled_left, R.color.color_LightGray, whatsappText)
                    } else {
                        // The chat link is a fixed prefix followed by the phone number;
                        // ShareClickListener receives it with the contact.
                        val url = "https://api.whatsapp.com/send?phone=852" + item.phone
                        context.setTextViewActiveIcon(R.drawable.whatsapp_filled_left, whatsappText)
                        whatsappText.setOnClickListener(ShareClickListener(this@FurnitureDetailAdapter, url, item))
                    }

                    if (item.phone_hidden != true && !item.phone.equals("--")) {
                        context.setTextViewActiveIcon(R.drawable.call_left, callText)
                        callText.setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                println("detail_contact_call")
                                controller.makePhoneCall(item.phone ?: "", "android.permission.CALL_PHONE", "")
                            }
                        })
                    } else {
                        context.setTextViewIcon(R.drawable.call_left, R.color.color_LightGray, callText)
                    }

                    // Returns early, so the SMS button stays grey with no listener.
                    if (item.sms != true) {
                        context.setTextViewIcon(R.drawable.sms_left, R.color.color_LightGray, smsText)
                        return
                    }
                    context.setTextViewActiveIcon(R.drawable.sms_left, smsText)
                    smsText.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            println("detail_contact_sms")
                            // The sms: URI carries the number; sendSms decodes the default message
                            // into the body.
                            val uri = Uri.parse("sms:" + (item.phone ?: ""))
                            controller.sendSms(item.default_message ?: "", uri)
                        }
                    })
                    return
                }

                context.setTextViewIcon(R.drawable.whatsapp_filled_left, R.color.color_LightGray, whatsappText)
                context.setTextViewIcon(R.drawable.call_left, R.color.color_LightGray, callText)
                context.setTextViewIcon(R.drawable.sms_left, R.color.color_LightGray, smsText)

            }

        }

        /* ==================== More items from the same seller ==================== */
        inner class MoreItemsHolder(val view: View): BaseHolder<View.OnClickListener>(view) {
            private val moreLayout: LinearLayout = view.findViewById(R.id.detail_contact_more)

            fun bind(item: View.OnClickListener) {
                moreLayout.setOnClickListener(item)
            }
        }

        inner class DetailHolder(val view: View): BaseHolder<DetailTable>(view) {

            private val leftText: TextView = view.findViewById(R.id.detail_contact_left)
            private val rightText: TextView = view.findViewById(R.id.detail_contact_right)

            fun bind(item: DetailTable) {
                leftText.text = item.name
                rightText.text = item.value
            }

        }


        /* ==================== 展示“留有留言”的 Holder ==================== */
        inner class MessageMasterHolder(val view: View, val furniture: FurnitureBundle): BaseHolder<String>(view) {

            private val tvMessage: TextView = view.findViewById(R.id.detail_message_tv_message)
            private val tvPostTime: TextView = view.findViewById(R.id.detail_contact_tv_message_at)

            /**
             * Non-owners see the post time when leave_msg_at is set and is neither "0" nor "null".
             * Owners always have it hidden. controller.furniture is preferred over the bundle the
             * adapter was built with.
             */
            fun bind(item: String) {

                tvMessage.text = item
                val furniture = controller.furniture ?: furniture

                if (!controller.isOwnerFlag) {
                    furniture.user?.leave_msg_at?.let { leaveMsgAt ->
                        if (!furniture.user?.leave_msg_at.equals("0")
                            && !furniture.user?.leave_msg_at.equals("null")) {
                            tvPostTime.text = leaveMsgAt
                            tvPostTime.visibility = View.VISIBLE
                        }
                    }
                    return
                }
                tvPostTime.visibility = View.GONE
            }

        }

        inner class MessageHolder(val view: View, val furniture: FurnitureBundle): BaseHolder<String>(view) {

            private val tvLeaveMessage: TextView = view.findViewById(R.id.detail_message_tv_leave_message)
            private val containerLL: LinearLayout = view.findViewById(R.id.linear_leave_message)

            fun bind(item: String) {
                containerLL.setOnClickListener { onLeaveMessageClick(item) }
            }

            /**
             * The action depends on the leave-message status: Enable opens the message form filled
             * with the row's default text; Disable shows the server's error text; Hidden shows a
             * toast; any other value does nothing.
             */
            private fun onLeaveMessageClick(item: String) {
                val furniture = controller.furniture ?: furniture
                when (furniture.detail?.is_leave_message) {
                    Furniture_Detail.LEAVE_MSG_STATUS.Enable -> {
                        val form = InputForm_ViewController()
                        form.action = InputForm_DataModel.ACTION.Message
                        form.application = InputForm_DataModel.APPLICATION.Furniture
                        form.defaultMessage = item
                        form.furniture = furniture
                        form.adId = furniture.detail?.fid ?: ""
                        form.formTitle = DefaultsKeys().furnitureMenu_NotesForDetail?.commentFormTitle
                        showFragment(R.id.furniture_detail_fragment_container, form, fragmentManager, form.fragmentTag())
                    }
                    Furniture_Detail.LEAVE_MSG_STATUS.Disable -> {
                        AlertDialog.Builder(view.context)
                            .setMessage(furniture.detail?.is_leave_message_err_msg)
                            .setPositiveButton(view.context.getString(R.string.common_confirm)) { _, _ ->
                                println("is_leave_message_err_msg ->")
                            }
                            .create().show()
                    }
                    Furniture_Detail.LEAVE_MSG_STATUS.Hidden -> {
                        Toast.makeText(view.context,
                            "Furniture_Detail.LEAVE_MSG_STATUS.Hidden:" + Furniture_Detail.LEAVE_MSG_STATUS.Hidden,
                            Toast.LENGTH_SHORT).show()
                    }
                    else -> {}
                }
            }

        }

        inner class CheckMessageHolder(val view: View): BaseHolder<String>(view) {

            private val tvCheckMessage: TextView = view.findViewById(R.id.detail_message_tv_check_msg)
            private val containerLL: LinearLayout = view.findViewById(R.id.linear_owner_check_msg)

            fun bind(item: String) {
                tvCheckMessage.text = item
                containerLL.setOnClickListener { openCommentList(item) }
            }

            /**
             * Owners open the list with action "checkmessage" and the owner note; others use
             * "checkbuyermessage" and the buyer note. Both send adid and mark the list as cached
             * only for owners.
             */
            private fun openCommentList(item: String) {
                val furniture = controller.furniture ?: furniture
                val params: MutableList<Pair<String, String>> = mutableListOf()
                val commentList = CommentListFragment(History.APPLICATION.furniture)
                if (controller.isOwnerFlag) {
                    params.add(Pair("action", "checkmessage"))
                    val notes = DefaultsKeys().furnitureMenu_NotesForDetail
                    commentList.setMessage(notes?.remindOwnerHismsgNote)
                } else {
                    params.add(Pair("action", "checkbuyermessage"))
                    val notes = DefaultsKeys().furnitureMenu_NotesForDetail
                    commentList.setMessage(notes?.remindBuyerHismsgNote)
                }
                params.add(Pair("adid", furniture.detail?.fid ?: ""))
                commentList.setCachedFlag(controller.isOwnerFlag)
                commentList.setTitle(item)
                commentList.setFurnitureId(furniture.detail?.fid)
                commentList.criteria = params
                showFragment(R.id.furniture_detail_fragment_container, commentList, fragmentManager, commentList.logTag)
            }

        }

        /* ======================= 显示协助提醒的 Holder ================== */

        inner class ReminderHolder(val view: View, val furniture: FurnitureBundle): BaseHolder<List<String>>(view) {

            private val tvTitle: TextView = view.findViewById(R.id.detail_reminder_tv_title)
            private val containerLL: LinearLayout = view.findViewById(R.id.detail_reminder_list)
            private val complainBtn: LinearLayout = view.findViewById(R.id.detail_reminder_complain)

            /**
             * Element 0 becomes the heading and every later element becomes a bulleted line. The
             * container is cleared first so rebinding does not duplicate lines.
             */
            fun bind(item: List<String>) {
                containerLL.removeAllViews()
                item.forEachIndexed() { i, value ->
                    if (i == 0) {
                        tvTitle.text = value
                    } else {
                        val spanString = SpannableString(value).apply {
                            // The bullet uses a 10 px gap and is black.
                            setSpan(BulletSpan(10, Color.BLACK), 0, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        val tvContent = TextView(view.context).apply {
                            textSize = 14f
                            setPadding(15, 8, 15, 8)
                            text = spanString
                        }
                        containerLL.addView(tvContent)
                    }
                }

                complainBtn.setOnClickListener { openComplaintForm() }
            }

            /**
             * Opens the complaint form for the current bundle, using the complaint title from the
             * saved notes.
             */
            private fun openComplaintForm() {
                val furniture = controller.furniture ?: furniture
                val form = InputForm_ViewController()
                form.application = InputForm_DataModel.APPLICATION.Furniture
                form.action = InputForm_DataModel.ACTION.Complaint
                form.furniture = furniture
                form.adId = furniture.detail?.fid ?: ""
                form.formTitle = DefaultsKeys().furnitureMenu_NotesForDetail?.complaintFormTitle
                showFragment(R.id.furniture_detail_fragment_container, form, fragmentManager, form.fragmentTag())
            }

        }


        /* ======================= DataDelegate ================== */

        override fun didFurnitureOwnerActionFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            // Shown only while the fragment is attached, since the dialog needs its resources and
            // context.
            if(controller.isAdded){
                controller.showAlertDialog(controller.context, controller.resources.getString(R.string.error), errorMsg,
                    R.drawable.error, iconColourId = R.color.color_red)
            }
        }


        /**
         * Sold, push and hidden changes reload this detail. Delete refreshes the opening list and
         * pops this screen.
         */
        override fun didFurnitureOwnerActionSubmit(tag: FurnitureOwnerAction_DataModel.TAG, chair_id: String) {
            when(tag) {
                FurnitureOwnerAction_DataModel.TAG.SetSold, FurnitureOwnerAction_DataModel.TAG.SetPush, FurnitureOwnerAction_DataModel.TAG.SetHidden ->{
                    createReloadAction().invoke()
                }

                FurnitureOwnerAction_DataModel.TAG.SetDelete -> {
                    createRefreshAction().invoke()
                    controller.parentFragmentManager.popBackStack()
                }
            }
        }


        /**
         * A new listing refreshes the opening list; edit and renew reload this detail; other
         * actions do nothing.
         */
        override fun didUpdateFurniture(result: String?, action: FurnitureForm_DataModel.ACTION?) {
            Log.i("FurnitureDetailTableVC", "didUpdateFurniture - $result")
            when (action) {
                FurnitureForm_DataModel.ACTION.New -> { createRefreshAction().invoke() }
                FurnitureForm_DataModel.ACTION.Edit -> { createReloadAction().invoke() }
                FurnitureForm_DataModel.ACTION.Renew -> { createReloadAction().invoke() }
                else -> {}
            }
        }


        /* ======================= 通用方法 ================== */

        private val ownerActionDataModel: FurnitureOwnerAction_DataModel by lazy {
            // requireContext throws when the controller is detached. init forces creation while
            // the adapter is built in setupRecyclerView, when the view exists.
            FurnitureOwnerAction_DataModel(controller.requireContext())
        }

        var ready = true

        fun getDataModel() = ownerActionDataModel

        init {
            // Runs at construction, so owner action results reach this adapter from the start.
            ownerActionDataModel.delegate = this
        }

        private var items: MutableList<Pair<Int, Any>> = mutableListOf()

        /**
         * Pager position of the picture the user last moved to. It lasts across slider rebinds and
         * goes back to 0 on setItems.
         */
        private var currentPicture = 0

        var reminder: String? = null

        @JvmName("applyReminder")
        fun setReminder(value: String){
            this.reminder = value
        }

        /**
         * Same clash avoidance for the setter generated for the ready property.
         */
        @JvmName("applyReady")
        fun setReady(value: Boolean) {
            this.ready = value
        }

        /**
         * Takes ownership of newData, so the caller must not reuse it. It resets the slider to its
         * first picture. Example: the user is on the third picture and an update arrives, so the
         * slider returns to position 2.
         */
        fun setItems(newData: MutableList<Pair<Int, Any>>) {

            currentPicture = 0
            items.clear()
            items = newData
            notifyDataSetChanged()

        }


        /**
         * Refresh goes to the opening list through the controller's delegate; reload asks the data
         * model for this detail again.
         */
        fun createRefreshAction(): () -> Unit = { controller.refreshList() }
        fun createReloadAction(): () -> Unit = { controller.reloadDetail() }


        /**
         * Picks the layout and holder from the TAG ordinal; any unmapped type, including Picture,
         * throws IllegalArgumentException.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {

            fun inflate(layout: Int): View {
                return LayoutInflater.from(parent.context).inflate(layout, parent, false)
            }

            return when(viewType) {
                TAG.PictureSlider.ordinal -> PictureSliderHolder(inflate(R.layout.detail_picture_slider))
                TAG.Owner.ordinal -> OwnerHolder(inflate(R.layout.furniture_detail_owner_manage))
                TAG.DetailMaster.ordinal -> DetailMasterHolder(inflate(R.layout.furniture_detail_detail_master))
                TAG.Detail.ordinal -> DetailHolder(inflate(R.layout.furniture_detail_detail))
                TAG.ContactMaster.ordinal -> ContactMasterHolder(inflate(R.layout.furniture_detail_contact_master))
                TAG.Contact.ordinal -> ContactHolder(inflate(R.layout.furniture_detail_contact), controller)
                TAG.MoreItems.ordinal -> MoreItemsHolder(inflate(R.layout.furniture_detail_contact_more))
                TAG.MessageMaster.ordinal -> MessageMasterHolder(inflate(R.layout.furniture_detail_message_master), furniture)
                TAG.Message.ordinal -> MessageHolder(inflate(R.layout.furniture_detail_message), furniture)
                TAG.CheckMessage.ordinal -> CheckMessageHolder(inflate(R.layout.furniture_detail_check_msg))
                TAG.Reminder.ordinal -> ReminderHolder(inflate(R.layout.furniture_detail_reminder), furniture)
                else -> throw IllegalArgumentException("Invalid view type")
            }
        }


        /**
         * The unchecked casts rely on createNotesForDetailList pairing each ordinal with the
         * payload type its holder expects. An empty picture list is left unbound.
         */
        override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
            val data = items[position].second

            when (holder) {
                is PictureSliderHolder -> {
                    val pList = data as List<Pair<String?, String?>>

                    if (pList.isNotEmpty()) {
                        holder.bind(pList)
                    }
                }

                is OwnerHolder -> holder.bind(data as Pair<String, FurnitureOwner>)

                is DetailMasterHolder -> holder.bind(data as FurnitureBundle)

                is DetailHolder -> {
                    holder.bind(data as DetailTable)
                }

                is ContactMasterHolder -> holder.bind(data as MutableMap<Int, String>)

                is ContactHolder -> holder.bind(data as Furniture_Detail.Contact2)

                is MoreItemsHolder -> holder.bind(data as View.OnClickListener)

                is MessageMasterHolder -> holder.bind(data as String)

                is MessageHolder -> {
                    holder.bind(data as String)

                }
                is CheckMessageHolder -> {
                    holder.bind(data as String)

                }
                is ReminderHolder -> holder.bind(data as MutableList<String>)

                else -> throw IllegalArgumentException()
            }
        }

        override fun getItemCount(): Int = items.size


        /**
         * The view type is the TAG ordinal stored as the first element of the row pair.
         */
        override fun getItemViewType(position: Int): Int {
            return items[position].first
        }


    }
}
