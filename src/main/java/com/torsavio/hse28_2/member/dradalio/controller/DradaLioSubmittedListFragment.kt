/*
 * Shows a paged list of submitted items with pull-to-refresh, a footer, a scroll-to-top button and
 * a contact-us bottom sheet, on top of the inherited table controller. onCreateView wires the data
 * model, adapter and listItems into the inherited fields. onViewCreated then sets up the header,
 * list and scroll handling, in that order. Requests go through dataModel.requestData, and the
 * reloading flag chooses between replacing the list and appending a page. Results return in
 * didBaseTableViewSuccess, which updates the footer and may request one extra page. The toolbar
 * back button, system back and back-stack changes all lead to the same leave action.
 */
package com.torsavio.hse28_2.member.dradalio.controller

import app.dradalio.ListFooterAdapter
import app.swipe.ActionRunner
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import changelog.ChangeLogItem
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.dradalio.model.DradaLioSubmittedListDataModel
import com.mikepenz.iconics.view.IconicsTextView
import contact.ContactInfo
import app.binding.DradaLioSubmittedListBinding
import hk.com.squarefoot.app.R
import app.listing2.BaseTableViewController
import prefs.AppPreferences

class DradaLioSubmittedListFragment : BaseTableViewController(),
    Base_DataModelDelegate,
    BaseTableViewControllerDelegate
{
    // Builds the leave action without running it; callers either invoke it at once
    // (createPopAction()()) or hand it on. It checks isAdded when it runs, so it does nothing once
    // the fragment is detached. It blanks the appEntry and appSubEntry preferences. It unregisters
    // the back-stack listener before popping, so the pop does not reach onBackStackChanged.
    private fun createPopAction(): () -> Unit = {
        if (isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")

            backStackListener?.let {
                parentFragmentManager.removeOnBackStackChangedListener(it)
            }
            parentFragmentManager.popBackStack()
        }
    }

    // Filled from the ARG_PARAM1 and ARG_PARAM2 arguments in onCreate and set back to null in
    // onDestroy.
    var firstArg: String? = null
    var secondArg: String? = null
    // Same view as binding.rvTransNewsSubmittedList, kept so didBaseTableViewSuccess can scroll
    // it. It is nulled in onDestroyView, so a late callback scrolls nothing.
    private var recyclerView: RecyclerView? = null

    // Created in onCreateView and also assigned to the inherited dataModel, through which every
    // request in this class is made.
    private var listDataModel: DradaLioSubmittedListDataModel? = null
    private var listAdapter: ListFooterAdapter? = null
    private var _binding: DradaLioSubmittedListBinding? = null

    // Valid only between onCreateView and onDestroyView; outside that window the !! throws
    // NullPointerException.
    val binding: DradaLioSubmittedListBinding
        get() = _binding!!

    // Used as the log tag, the Baidu page name and the fragment tag that onBackStackChanged
    // compares against, so changing it affects all three.
    val logTag: String = "DradaLioSubmittedListVC"

    // Registered in setupHeader only while the fragment is added. It is removed both by the leave
    // action and in onDestroyView, and set to null in onDestroy.
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    // Dial phone with permission check
    private fun dialPhone(
        phone: String?,
        permissionNeeded: String,
        smsBody: String?
    ) {
        // When permission is missing, this only requests it with request code 42 and returns
        // without dialing, so the user has to tap again after granting. With permission granted,
        // only CALL_PHONE plus a non-null phone leads to ACTION_DIAL, which opens the dialer with
        // the number filled in rather than placing the call.
        if (ContextCompat.checkSelfPermission(requireContext(), permissionNeeded)
            != PackageManager.PERMISSION_GRANTED) {
            Log.i(logTag, "Permission is not granted")
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(permissionNeeded), 42)
            Log.i(logTag, "requestPermissions")
        } else {
            if (permissionNeeded == Manifest.permission.CALL_PHONE && phone != null) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                startActivity(intent)
            }
            Log.i(logTag, "Permission has already been granted")
        }
    }

    // Send email via mail client
    private fun sendEmailTo(
        address: Array<String>,
        subject: String,
        body: String
    ) {
        // SENDTO with a bare mailto: URI limits the handlers to mail apps; recipients go in
        // EXTRA_EMAIL as an array.
        val sendIntent = Intent(Intent.ACTION_SENDTO)
        sendIntent.data = Uri.parse("mailto:")
        sendIntent.putExtra(Intent.EXTRA_EMAIL, address)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        sendIntent.putExtra(Intent.EXTRA_TEXT, body)
        // If no installed app handles the intent, nothing is started and no message is shown.
        if (sendIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(sendIntent)
        }
    }
    // Allows one automatic follow-up page request when the loaded list is short. It is set in
    // didBaseTableViewSuccess and reset on pull-to-refresh.
    private var autoLoadRequested: Boolean = false
    // Backing list for the inherited items. onCreateView assigns this same object, so
    // items.clear() and listItems.clear() empty one list.
    val listItems: MutableList<ChangeLogItem> = mutableListOf()

    private fun setupRecyclerScroll() {
        binding.btnTop.setOnClickListener { scrollToTopOnClick(it) }

        binding.rvTransNewsSubmittedList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Each scroll event falls into one of three cases: already at the top, scrolling
                // up near the top, or scrolling down. Only scrolling down can load the next page.
                if (!recyclerView.canScrollVertically(-1)) {
                    if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy < 0 && ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() < 2)) {
                    binding.btnTop.visibility = View.GONE
                } else if (dy > 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = recyclerView.layoutManager!!.childCount
                    val totalItemCount = recyclerView.layoutManager!!.itemCount
                    // Despite its name, this holds the last visible position, which is what the
                    // near-end test below uses.
                    val firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    val firstItemPosition = layoutManager.findFirstVisibleItemPosition()

                    // nextPage is compared with both an empty string and the text "null", and
                    // either value stops paging.
                    if (hasMore && (dataModel.nextPage != "" && dataModel.nextPage != "null")) {
                        // Loads when the last visible position plus the visible child count
                        // reaches the final eighth of the list. With 40 items the threshold is 40
                        // - 40/8 = 35, so a last visible position of 28 with 8 children (36)
                        // triggers a load.
                        if ((firstVisibleItemPosition + visibleItemCount) >= (totalItemCount - totalItemCount / 8)) {
                            footerView?.findViewById<TextView>(R.id.footerNoMoreData)?.visibility = View.GONE
                            footerView?.findViewById<ProgressBar>(R.id.footerProgressBar)?.visibility = View.VISIBLE
                            // hasMore is cleared before the request so that further scroll events
                            // cannot send duplicate requests while this page loads. reloading
                            // false asks for an appended page rather than a replacement.
                            hasMore = false
                            reloading = false
                            dataModel.requestData(reloading, criteria, paginated, history)
                        }
                    }

                    // Shows the top button once the first visible item is past position 1.
                    if (firstItemPosition > 1) {
                        binding.btnTop.visibility = View.VISIBLE
                    }
                }
            }
        })

        // refreshLayout is assigned in onViewCreated before this runs; if it were null,
        // pull-to-refresh would get no listener or styling.
        refreshLayout?.apply {
            AppUtils.setSwipeRefreshDistance(this)
            setColorSchemeResources(R.color.color_green)
            setOnRefreshListener { onRefreshTriggered(this) }
        }
    }


    private fun scrollToTopOnClick(view: View) {
        binding.rvTransNewsSubmittedList.scrollToPosition(0)
    }

    private fun onRefreshTriggered(layout: SwipeRefreshLayout) {
        // Acts only during a real refresh gesture. It resets the auto-load guard, empties the list
        // and redraws it at once, then posts the reload to the main looper so the request starts
        // after this listener returns.
        if (layout.isRefreshing) {
            autoLoadRequested = false
            items.clear()
            binding.rvTransNewsSubmittedList.adapter?.notifyDataSetChanged()

            Handler(Looper.getMainLooper()).postDelayed({
                reloadData()
            }, 0)
        }
    }

    private fun reloadData() {
        // reloading true marks the request as a full replacement, and didBaseTableViewSuccess then
        // scrolls back to the top.
        reloading = true
        dataModel.requestData(reloading, criteria, paginated, history)
    }

    private fun setupRecyclerView() {
        // Needs listAdapter from onCreateView, so it must run after that. The footer is inflated
        // with the list as parent but not attached, which gives it the parent's layout params, and
        // it is handed to the adapter before the adapter is set. A null itemAnimator turns off
        // change animations.
        recyclerView = binding.rvTransNewsSubmittedList
        val f1: RecyclerView = binding.rvTransNewsSubmittedList
        f1.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        footerView = LayoutInflater.from(requireContext())
            .inflate(R.layout.list_footer, binding.rvTransNewsSubmittedList, false)
        f1.setHasFixedSize(true)
        f1.adapter = listAdapter?.apply {
            footerView?.let { setFooterView(it) }
        }
        f1.itemAnimator = null
    }
    private fun setupHeader() {
        // Header title
        binding.dradaLioSubmittedToolbar.tvToolBarTitle.text =
            AppUtils.getStringWithFallback(this, R.string.member_transaction_submit_list)
        // Back button
        binding.dradaLioSubmittedToolbar.rlToolBarBack.setOnClickListener(
            object : ThrottledClickListener() {
                // Creates the leave action and runs it at once, the same path as system back.
                override fun onThrottledClick(v: View) {
                    createPopAction()()
                }
            })

        binding.dradaLioSubmittedToolbar.ivToolBarRightIcon.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.info)
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    if (isAdded) {
                        // The positive button opens the contact sheet; the negative button only
                        // closes the dialog.
                        AlertDialog.Builder(v.context)
                            .setMessage(v.context.resources.getString(R.string.trans_news_list_contactUs))
                            .setPositiveButton(v.context.resources.getString(R.string.home_contact_us)) { _, _ ->
                                showContactSheet(v.context)
                            }
                            .setNegativeButton(v.context.resources.getString(R.string.common_confirm)) { _, _ -> }
                            .create()
                            .show()
                    }
                }
            })
        }

        ActionRunner().run(createPopAction())

        // Back stack listener
        backStackListener = FragmentManager.OnBackStackChangedListener {
            onBackStackChanged()
        }
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        }
    }

    fun showContactSheet(context: Context) {
        // contact may be null. In that case WhatsApp gets an empty number, email an empty address,
        // the call button does nothing, and the three labels show the text null after their
        // captions.
        val contact: ContactInfo? = DefaultsKeys().contact28Hse_general
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the layout params are set by hand right after.
        val contactSheet = inflater.inflate(R.layout.fragment_contact_us, null)
        contactSheet.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // WhatsApp button
        contactSheet.findViewById<RelativeLayout>(R.id.rl_whatsapp_btn).apply {
            background = AppUtils.createRoundedButtonDrawable(
                context, R.color.color_whatsapp_Lightgreen, R.color.color_whatsapp_green
            )
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    val phone = contact?.getWhatsapp() ?: ""
                    // The number is inserted into the URL as given, with no formatting.
                    val url = "https://api.whatsapp.com/send?phone=$phone"
                    AppUtils.openUrlPreferWhatsApp(v.context, url)
                }
            })
        }
        // Email button
        contactSheet.findViewById<RelativeLayout>(R.id.rl_email_btn).apply {
            background = AppUtils.createRoundedButtonDrawable(
                context, R.color.color_LightTealBlue, R.color.color_tealBlue
            )
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    Log.i(logTag, "rl_email_btn:")
                    val email = contact?.getEmail() ?: ""
                    // Opens the mail app with only the recipient filled; subject and body are
                    // empty.
                    sendEmailTo(arrayOf(email), "", "")
                }
            })
        }
        // Call button
        contactSheet.findViewById<RelativeLayout>(R.id.rl_call_btn).apply {
            background = AppUtils.createRoundedButtonDrawable(
                context, R.color.color_LightOrange, R.color.color_orange
            )
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    Log.i(logTag, "rl_call_btn:")
                    contact?.getTel()?.let { tel ->
                        dialPhone(
                            phone = tel,
                            permissionNeeded = Manifest.permission.CALL_PHONE,
                            smsBody = ""
                        )
                    }
                }
            })
        }
        // Set icons and texts
        contactSheet.findViewById<IconicsTextView>(R.id.tv_whatsapp).setIconText(
            "{cmd_whatsapp}",
            "Whatsapp ${contact?.getWhatsapp()}"
        )
        contactSheet.findViewById<IconicsTextView>(R.id.tv_email).setIconText(
            "{cmd_email}",
            context.resources.getString(R.string.shopping_cart_email) +
                    " ${contact?.getEmail()}"
        )
        contactSheet.findViewById<IconicsTextView>(R.id.tv_call).setIconText(
            "{cmd_phone}",
            context.resources.getString(R.string.shopping_cart_call) +
                    " ${contact?.getTel()}"
        )
        // A view keeps only one click listener, so this one is replaced by the listener set after
        // show() below, and the close icon ends up only dismissing the sheet.
        contactSheet.findViewById<IconicsTextView>(R.id.itv_close).setOnClickListener(
            object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    Log.i(logTag, "rl_call_btn:")
                    contact?.getTel()?.let { tel ->
                        dialPhone(
                            phone = tel,
                            permissionNeeded = Manifest.permission.CALL_PHONE,
                            smsBody = ""
                        )
                    }
                }
            }
        )
        // Show bottom sheet
        val mBottomSheetDialog = BottomSheetDialog(
            context, R.style.BottomSheetDialog
        )
        // Dragging is turned off, so the sheet is closed through its close icon rather than a
        // swipe down.
        mBottomSheetDialog.behavior.isDraggable = false
        mBottomSheetDialog.setContentView(contactSheet)
        mBottomSheetDialog.show()
        // Close button (again, after show)
        contactSheet.findViewById<IconicsTextView>(R.id.itv_close)
            .setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    mBottomSheetDialog.dismiss()
                }
            })
    }

    // Builds the text as icon token, a space, then the label, aligned to the start. An empty icon
    // falls back to AppUtils.setTextOrHide with the label alone.
    fun IconicsTextView.setIconText(icon: String, str: String) {
        gravity = Gravity.START
        if (icon.isEmpty()) {
            AppUtils.setTextOrHide(this, str)
        } else {
            val fullText = icon + " " + str
            val spannable = SpannableString(fullText)
            // Both spans cover only index 0 to 1, the first character. For "{cmd_email} Email x"
            // that is the opening brace of the icon token.
            spannable.setSpan(
                ForegroundColorSpan(this.context.getColor(R.color.color_white)),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                RelativeSizeSpan(0.9f),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text = spannable
        }
    }

    fun onBackStackChanged() {
        if (!isAdded) return

        // Glide's fragment, tagged com.bumptech.glide.manager, is filtered out so it cannot count
        // as the top fragment. last() needs at least one fragment to remain after filtering.
        val fragments = parentFragmentManager.fragments
            .filter { it.tag != "com.bumptech.glide.manager" }
        val fragmentIndex = fragments.last().tag
        // Matches only when the topmost remaining fragment was added with a tag equal to logTag;
        // the leave action is then handed to ActionRunner.
        if (fragmentIndex == logTag) {
            Log.i(logTag, "$logTag addOnBackStackChangedListener - fragmentIndex isLast:$fragmentIndex")
            ActionRunner().run(createPopAction())
        }
    }

    // Delegate implementation
    override fun didBaseTableViewSuccess(done: Boolean) {
        // Called after a successful load. With items present, the footer shows the formatted
        // no-more-data text with dataName as its argument and hides its spinner. With an empty
        // list, the text is hidden. The scroll listener swaps these back when the next page
        // starts.
        if (isAdded) {
            footerView?.let {
                if (items.size > 0) {
                    val noMoreData = it.findViewById<TextView>(R.id.footerNoMoreData)
                    noMoreData.text = String.format(
                        noMoreData.resources.getString(R.string.list_no_more_data),
                        noMoreData.resources.getString(dataName),
                    )
                    noMoreData.visibility = View.VISIBLE
                    it.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
                } else {
                    it.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                }
            }
            // Only a full reload jumps to the top; appended pages keep the current scroll
            // position.
            if (reloading) {
                recyclerView?.scrollToPosition(0)
            }

            // When the list holds at most 10 items, one more page is requested automatically. For
            // example, 8 items lead to one extra request, after which the guard blocks further
            // ones until the next refresh.
            if (!autoLoadRequested && items.size <= 10) {
                autoLoadRequested = true
                dataModel.requestData(false, criteria, paginated, history)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstArg = it.getString(ARG_PARAM1)
            secondArg = it.getString(ARG_PARAM2)
        }
        // Registered with this fragment as the lifecycle owner, so it is active only while the
        // fragment is at least started. System back runs the same leave action as the toolbar.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction()()
            }
        })
        // Hides the activity's bottom navigation, if it has one, while this screen is created.
        activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Wires the model, adapter and list into the inherited table-controller fields.
        // dataModel.delegate makes this fragment receive the model's results, and delegate routes
        // table callbacks here.
        listDataModel = DradaLioSubmittedListDataModel(requireContext())
        listAdapter = ListFooterAdapter(requireContext(), this)
        adapter = listAdapter
        dataModel = listDataModel!!
        dataModel.delegate = this
        delegate = this
        // The unchecked cast lets the inherited MutableList<Any> point at this same typed list
        // object.
        @Suppress("UNCHECKED_CAST")
        items = listItems as MutableList<Any>
        dataQuantifier = R.string.list_dataQuantifier
        dataName = R.string.list_dataName
        // The binding is made last; binding throws after onDestroyView sets _binding to null.
        _binding = DradaLioSubmittedListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Also removed here so that a view destroyed without the leave action does not leave the
        // listener registered.
        backStackListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
        }
        recyclerView = null
        // After this, binding throws until onCreateView runs again.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        firstArg = null
        secondArg = null
        // Clearing listItems also clears the inherited items, which is the same list.
        listItems.clear()
        listDataModel = null
        listAdapter = null
        backStackListener = null
    }

    override fun onPause() {
        super.onPause()
        // Baidu page start and end are sent under logTag only when the baiduAnalytics preference
        // is true; the preference is read fresh on each call.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${logTag}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)
        // These inherited views must be assigned before setupRecyclerScroll, which reads
        // refreshLayout.
        refreshLayout = binding.swipeRefreshLayout
        emptyLabel = binding.tvDataNotFound
        progressBar = binding.progressBar

        // The spinner is shown as soon as the view exists.
        progressBar?.visibility = View.VISIBLE

        // The order matters: setupHeader registers the back-stack listener, and setupRecyclerView
        // installs the adapter and footer that the scroll handling uses.
        setupHeader()
        setupRecyclerView()
        setupRecyclerScroll()

        // A restored instance requests a full reload here; a fresh instance makes no request at
        // this point.
        if (savedInstanceState != null) {
            reloading = true
            dataModel.requestData(reloading, criteria, paginated, history)
        }
    }

    // Keys for the two string arguments read in onCreate.
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

    }
}
