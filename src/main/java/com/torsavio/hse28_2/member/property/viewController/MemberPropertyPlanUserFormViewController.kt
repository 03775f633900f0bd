/*
 * Shows the members of one plan in a list and routes the list's actions to other screens. The plan
 * id arrives in the fragment arguments and is read in onCreate; onViewCreated then builds the
 * toolbar and list and asks the data model for the plan. The model answers through didRequestData,
 * which fills the adapter, or through didFailWithError, which shows an error. The adapter calls
 * openOtherView to open the add-user, edit or contact screens. The add and edit screens report
 * back through didAddUser and didEditGarviNexOrCoupon, which reload the plan.
 */
package com.torsavio.hse28_2.member.property.viewController

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.property.adapter.MemberPropertyPlanUserAdapterDelegate
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanUserFormDataModel
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanUserFormDataModelDelegate
import usage.MenuClickListener
import app.plan.PlanInfo
import app.plan.PlanUser
import app.search.AppNavigation
import prefs.AppPreferences
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the delegate for the data model, the list adapter and both child forms, so every
 * callback from them lands in this one fragment.
 */
class MemberPropertyPlanUserFormViewController : ErrorHandlingFragment(), MemberPropertyPlanUserFormDataModelDelegate, MemberPropertyPlanUserAdapterDelegate, MemberPropertyPlanUserAddFormViewControllerDelegate, MemberPropertyPlanEditGarviNexOrCouponFormViewControllerDelegate {

    enum class GENDER { WOMAN, MAN, CUSTOM }
    /**
     * Screens the adapter can ask openOtherView to open; every case is handled there.
     */
    enum class VIEW_TYPE { addUser, contactUs, editGarviNex }

    companion object {
        /**
         * The id is stored under the "planId" key that onCreate reads back. A null id is stored
         * as-is.
         */
        @JvmStatic
        fun newInstance(planId: String?): MemberPropertyPlanUserFormViewController {
            val fragment = MemberPropertyPlanUserFormViewController()
            val args = Bundle()
            args.putString("planId", planId)
            fragment.arguments = args
            return fragment
        }
    }

    // MARK: Error
    var errorCode: String? = null
    /**
     * Both error fields are set by didFailWithError just before showError is called.
     */
    var errorMessage: String? = null

    // MARK: UI
    var toolbarTitle: TextView? = null
    var toolbarBackLayout: RelativeLayout? = null
    var toolbarRightIcon: ImageView? = null
    /**
     * Loading overlay: made visible by the reload action and hidden again by either data-model
     * callback.
     */
    var rlLoadingLayout: RelativeLayout? = null

    // MARK: Variables
    val logTag = "MemberPropertyPlanUserFormVC"
    /**
     * Read from the arguments in onCreate and reused for every plan request, including reloads.
     */
    var planId: String? = null
    /**
     * Latest plan returned by the data model, or null. openOtherView reads the plan id and
     * planUserSelf from it, so those actions do nothing until a plan has loaded.
     */
    var planInfo: PlanInfo? = null

    var planUserRecyclerView: RecyclerView? = null

    /**
     * Both lazy values call requireContext on first use, so they must not be touched before the
     * fragment is attached. Their first use is in onViewCreated.
     */
    val dataModel : MemberPropertyPlanUserFormDataModel by lazy { MemberPropertyPlanUserFormDataModel(requireContext()) }
    val adapter : MenuClickListener by lazy { MenuClickListener(requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member_property_plan_user_form_view_controller, container, false)
    }

    /**
     * Takes this fragment out of its manager by its own id before the normal destroy steps run.
     */
    override fun onDestroy() {
        AppUtils.removeFragmentById(this, this.id)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Page timing is only reported when the analytics preference is on. It pairs with
        // onPageStart in onResume under the same logTag.
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext() , logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${logTag}_onResume")

        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext() , logTag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, planId stays null and later requests fall back to an empty id.
        arguments?.let {
            val bundle = it
            planId = bundle.getString("planId")
        }

        // Add callback to onBackPressed at activity
        activity?.onBackPressedDispatcher?.addCallback(this , object : OnBackPressedCallback(true) {
            // The callback is registered with this fragment as its lifecycle owner, so it is
            // removed when the fragment is destroyed. System back then behaves the same as the
            // toolbar back button.
            override fun handleOnBackPressed() {
                createPopAction()()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.logFragmentScreenView(this, logTag)

        setupToolbar()

        // Setup dataModel
        dataModel.setDelegate(this)
        // This runs after setupToolbar so the list, adapter and loading view already exist when
        // the delegate is called back.
        dataModel.requestPlanData(planId ?: "")
    }

    /**
     * Returns a closure rather than acting directly; callers invoke it at once with ()(). The
     * isAdded check makes a late back press or click do nothing once the fragment is detached.
     */
    private fun createPopAction(): () -> Unit {
        return {
            if (isAdded) {
                AppUtils.hideKeyboardForFragment(this)
                parentFragmentManager.popBackStack()
            }
        }
    }

    // MARK: Private functions
    private fun createRedirectAction(redirectTo : AppNavigation): () -> Unit {
        // Used as the retry action for errors that carry a destination. Navigation targets the
        // plan info container from this fragment's parent manager.
        return {
            if (isAdded) {
                AppUtils.navigateToPage(
                    redirectTo = redirectTo,
                    parentId = R.id.plan_info_fragment_container,
                    parentFragmentManager = parentFragmentManager,
                    parentFragment = this
                )
            }
        }
    }

    /**
     * Shows the overlay and requests the plan again. The overlay is hidden by didRequestData or
     * didFailWithError, whichever answers.
     */
    private fun createReloadAction(): () -> Unit {
        return {
            if (isAdded) {
                rlLoadingLayout?.visibility = View.VISIBLE
                dataModel.requestPlanData(planId ?: "")
            }
        }
    }

    /**
     * Needs the inflated view because of requireView, so it may only run from onViewCreated or
     * later.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupToolbar() {
        toolbarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolbarBackLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        toolbarRightIcon = requireView().findViewById(R.id.iv_tool_bar_right_icon)
        rlLoadingLayout = requireView().findViewById(R.id.rl_loading)

        toolbarTitle?.text = resources.getString(R.string.member_property_plan_member)
        toolbarRightIcon?.visibility = View.VISIBLE
        toolbarRightIcon?.setImageResource(R.drawable.refresh)

        // The list is set up here, so the adapter gets its delegate before the first data
        // callback.
        setupRecyclerView()

        // Both toolbar buttons use throttled listeners so that a quick double tap cannot pop twice
        // or fire two reloads.
        toolbarBackLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction()()
            }
        })

        toolbarRightIcon?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createReloadAction()()
            }
        })
    }

    private fun setupRecyclerView() {
        planUserRecyclerView = requireView().findViewById(R.id.rv_plan_user)
        planUserRecyclerView?.setHasFixedSize(true)
        // Prefetches four items ahead when scrolling.
        planUserRecyclerView?.layoutManager = LinearLayoutManager(requireContext()).apply {
            isItemPrefetchEnabled = true
            initialPrefetchItemCount = 4
        }
        // Sets this fragment as the adapter's delegate, which is how the adapter reaches
        // openOtherView.
        planUserRecyclerView?.adapter = adapter.apply { delegate = this@MemberPropertyPlanUserFormViewController }
        // Removing the item animator means adapter updates redraw rows without change animations.
        planUserRecyclerView?.itemAnimator = null

        //Hide keyboard when scroll
        planUserRecyclerView?.addOnScrollListener(object
 : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // RecyclerView also calls onScrolled with dx and dy both 0 after a layout pass.
                // This check limits the keyboard hiding to real vertical scrolls.
                if (dy != 0) {
                    this@MemberPropertyPlanUserFormViewController.requireView().clearFocus()
                    AppUtils.hideKeyboardForFragment(this@MemberPropertyPlanUserFormViewController)
                }
            }
        })
    }

    // MARK: Data Model Delegate
    override fun didRequestData(planInfo : PlanInfo?) {
        // Stored even when null, which disables the add and edit actions until a later load
        // succeeds.
        this.planInfo = planInfo

        val plan = planInfo?.plan
        val arrayOfUsers  = plan?.planUsers

        // The adapter is only updated when the plan and its user list are both present; otherwise
        // it keeps its old contents. The same user array is passed as both the full list and the
        // displayed list.
        if (planInfo != null && plan != null && arrayOfUsers != null) {
            if (planUserRecyclerView?.adapter is MenuClickListener) {
                (planUserRecyclerView?.adapter as? MenuClickListener)?.updateMaxUsers(plan.planMaxUsers)
                (planUserRecyclerView?.adapter as? MenuClickListener)?.updateUserId(planInfo.userId)
                (planUserRecyclerView?.adapter as? MenuClickListener)?.updatePlanUsers(arrayOfUsers)
                (planUserRecyclerView?.adapter as? MenuClickListener)?.updateDisplayedPlanUsers(arrayOfUsers)
                // The waiting list is only passed on when the plan has one.
                plan.planUsersWaiting?.let {
                    (planUserRecyclerView?.adapter as? MenuClickListener)?.updateWaitingPlanUsers(it)
                }
            }
        }

        // Hidden whether or not the adapter was updated.
        rlLoadingLayout?.visibility = View.GONE
    }

    /**
     * Ignored once the fragment is detached, because showError and the redirect closure need it
     * attached.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: MemberPropertyPlanUserFormDataModel.TAG?) {
        if (isAdded) {
            rlLoadingLayout?.visibility = View.GONE
            this.errorMessage = errorMsg
            this.errorCode = errorCode
            // retryAction is only replaced when a destination is given; otherwise the value
            // already held by the base class stays.
            if (redirectTo != null) {
                retryAction = createRedirectAction(redirectTo)
            }
            showError(errorMsg, errorCode)
        }
    }

    override fun openOtherView(view: VIEW_TYPE, selectedPlanUser: PlanUser?) {
        AppUtils.hideKeyboardForFragment(this)

        when (view) {
            VIEW_TYPE.contactUs -> {
                // A fresh IO scope not tied to the view lifecycle; the Main block can still run
                // after the fragment is detached, so it checks isAdded before using the fragment.
                val scope = CoroutineScope(Dispatchers.IO)

                scope.launch  {
                    // The value is only checked for null; the web page shows
                    // AppConfig.contactUsContent.
                    val data = DefaultsKeys().contactUs
                    withContext(Dispatchers.Main) {
                        if (data != null && isAdded) {
                            val vc = WebViewFragment().apply {
                                title = this@MemberPropertyPlanUserFormViewController.getString(R.string.settings_more_contact_us)
                                content = AppConfig.contactUsContent
                            }
                            AppUtils.showFragment(id = R.id.plan_user_fragment_container,
                                supportFragment = vc,
                                parentFragmentManager = parentFragmentManager,
                                fragmentTag = "WebVC")
                        }
                    }
                }
            }

            VIEW_TYPE.addUser -> {
                // Skipped when no plan has loaded or the plan has no id. The child form reports
                // back through didAddUser.
                planInfo?.plan?.planId?.let {
                    MemberPropertyPlanUserAddFormViewController.newInstance(it)?.apply {
                        delegate = this@MemberPropertyPlanUserFormViewController
                        AppUtils.showFragment(id =  R.id.plan_user_fragment_container,
                            supportFragment =  this,
                            parentFragmentManager =  this@MemberPropertyPlanUserFormViewController.parentFragmentManager,
                            fragmentTag =  "MemberPropertyPlanUserAddFormVC"
                        )
                    }
                }
            }

            VIEW_TYPE.editGarviNex -> {
                val planId = planInfo?.plan?.planId
                // These returns leave openOtherView without opening anything when the plan id is
                // null or empty, or when either user is missing.
                if (planId == null || planId.isEmpty()) return

                val userSelf = planInfo?.planUserSelf
                if (userSelf == null || selectedPlanUser == null) return

                MemberPropertyPlanEditGarviNexOrCouponFormViewController
                    .newInstance(planId, userSelf, selectedPlanUser)?.apply {
                        delegate = this@MemberPropertyPlanUserFormViewController
                        AppUtils.showFragment(id =  R.id.plan_user_fragment_container,
                            supportFragment =  this,
                            parentFragmentManager =  this@MemberPropertyPlanUserFormViewController.parentFragmentManager,
                            fragmentTag =  "MemberPropertyPlanEditGarviNexOrCouponFormVC"
                        )
                    }
            }
        }
    }

    // MARK: MemberPropertyPlanUserAddFormViewControllerDelegate
    override fun didAddUser(isAdded : Boolean ){
        // Here isAdded is the callback's parameter and shadows the fragment property of the same
        // name. The reload closure still checks the fragment's own attached state.
        if (isAdded) {
            createReloadAction()()
        }
    }
    // MARK: MemberPropertyPlanEditGarviNexOrCouponFormViewControllerDelegate
    override fun didEditGarviNexOrCoupon(isAdded : Boolean ){
        if (isAdded) {
            createReloadAction()()
        }
    }
}
