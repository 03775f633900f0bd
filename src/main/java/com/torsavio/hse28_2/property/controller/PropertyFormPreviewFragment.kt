/*
 * Shows a preview of a property listing form and lets the user submit it. The caller sets the
 * public fields (formToken, payInfo, reminder, detailRender, pictures, containerId,
 * onFinishCallback) before the view is created, and onViewCreated reads them once to fill the
 * toolbar, the cost and reminder rows, an embedded detail preview and a dialog that is shown
 * straight away. Submitting goes from showConfirmDialog, which picks a dialog by action and
 * payment method, to createSubmitAction, which calls PropertyFormDataModel.submitForm with the
 * preview step. The fragment is the model's delegate, and only the failure and finish callbacks
 * act: a failure shows an error with a possible redirect as the retry, and a finish pops the
 * form's back stack and opens the finish page.
 */
package com.torsavio.hse28_2.property.controller

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.addFragmentToBackStack
import com.torsavio.hse28_2.basic.model.createBackgroundDrawable
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.hideFragmentKeyboard
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyPayInfo
import com.torsavio.hse28_2.property.model.UserCoupon
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import app.swipe.ActionRunner
import app.listing.form.FormInputs
import app.search.AppNavigation
import payment.RenewPayInfo
import model.status.FormStatus
import prefs.AppPreferences
import hk.com.squarefoot.app.R

class PropertyFormPreviewFragment : ErrorHandlingFragment(), PropertyDataModelDelegate {

  /**
   * Used both as the log tag and as the page name passed to StatService.
   */
  val logTag: String = "PropertyFormPreviewVC"

  /**
   * Stays New unless onCreate finds an action name in the arguments.
   */
  private var action: PropertyFormDataModel.ACTION = PropertyFormDataModel.ACTION.New
  private var propertyId: String? = null
  /**
   * These public fields are not written to the arguments bundle, so a recreated instance would not
   * have them; onViewCreated pops back when state is restored.
   */
  var formToken: String? = null
  var payInfo: PropertyPayInfo? = null
  var reminder: String? = null
  var detailRender: DetailRender? = null
  var pictures: MutableList<String> = mutableListOf()
  var onFinishCallback: (() -> Unit)? = null
  var containerId: Int? = null
  private var errorMsg: String? = null
  private var errorCode: String? = null

  private var costLayout: LinearLayout? = null
  private var reminderLayout: LinearLayout? = null
  private var contentFrame: FrameLayout? = null

  private var costView: TextView? = null
  private var reminderView: TextView? = null

  private var toolbarBack: RelativeLayout? = null
  private var toolBarTitle: TextView? = null
  private var toolBarSubTitle: TextView? = null
  private var toolBarSubmit: TextView? = null

  /**
   * Lazy, so the value is cached on first access; if no context were attached at that moment, null
   * would be cached for good. The first access is normally in onViewCreated, when the context
   * exists.
   */
  private val formModel: PropertyFormDataModel? by lazy { createFormDataModel() }

  /**
   * Builds a new lambda on each call; it is shared by the toolbar back button, the system back
   * callback and ActionRunner registration.
   */
  private fun createPopAction(): () -> Unit {
    return { popBackStack() }
  }

  /**
   * The isAdded guard matters because parentFragmentManager throws IllegalStateException once the
   * fragment is detached.
   */
  private fun popBackStack() {
    if (isAdded) {
      parentFragmentManager.popBackStack()
    }
  }

  /**
   * Create View Model from context
   * @return View Model described above
   */
  private fun createFormDataModel(): PropertyFormDataModel? {
    return context?.let { PropertyFormDataModel(it) }
  }

  /**
   * Create action to submit the form
   * @return Submit Action described above
   */
  fun createSubmitAction(formToken: String?, editAdId: String? = null): () -> Unit {
    return { submitForm(formToken, editAdId) }
  }

  /**
   * The keyboard is hidden first; with a null token nothing is sent and the model gets no call.
   * editAdId is non-null only on the Edit path of showConfirmDialog.
   */
  private fun submitForm(formToken: String?, editAdId: String?) {
    hideFragmentKeyboard()
    if (formToken != null) {
      formModel?.submitForm(this.action, PropertyFormDataModel.STEP.preview, mutableListOf(), formToken, editAdId)
    }
  }

  override fun didRequestData(
    form_info: PropertyFormInfo?,
    form_input: FormInputs?,
    form_status: FormStatus?
  ) {
    // Empty
  }

  /**
   * Enum valueOf needs an exact constant name such as "Edit" and throws IllegalArgumentException
   * otherwise, including the empty-name fallback used in onCreate.
   */
  fun parseAction(tag: String): PropertyFormDataModel.ACTION {
    return PropertyFormDataModel.ACTION.valueOf(tag)
  }

  /**
   * Each branch puts an action word into the R.string.property template; for example, Edit formats
   * it with owner_edit. Any other ACTION value gives an empty title.
   */
  private fun buildTitle(): String {
    return when(this.action) {
      PropertyFormDataModel.ACTION.New -> String.format(
        resources.getString(R.string.property),
        resources.getString(R.string.owner_create)
      )
      PropertyFormDataModel.ACTION.Edit -> String.format(
        resources.getString(R.string.property),
        resources.getString(R.string.owner_edit)
      )
      PropertyFormDataModel.ACTION.Renew -> String.format(
        resources.getString(R.string.property),
        resources.getString(R.string.owner_renew)
      )
      PropertyFormDataModel.ACTION.Copy -> String.format(
        resources.getString(R.string.property),
        resources.getString(R.string.owner_copy)
      )
      PropertyFormDataModel.ACTION.Preview -> String.format(
        resources.getString(R.string.property),
        resources.getString(R.string.property_list_preview)
      )
      else -> ""
    }
  }

  /**
   * Kept in a field so that onDestroyView removes the same listener instance that onViewCreated
   * added.
   */
  private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }

  /**
   * stateCode holds the back stack depth recorded in onViewCreated. When fragments pushed above
   * this one are popped and the depth returns to that value, the pop action is registered again
   * with ActionRunner.
   */
  private fun onBackStackChanged() {
    if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
      ActionRunner().register(this.createPopAction())
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing "action" argument becomes an empty name, which parseAction rejects; propertyId may
    // be null.
    arguments?.let {
      this.action = this.parseAction(it.getString("action") ?: "")
      this.propertyId = it.getString("propertyId")
    }
    // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
    // destroyed. While it is active, system back pops the back stack instead of running the
    // default handling.
    activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        createPopAction().invoke()
      }
    })
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_property_form_preview_view_controller, container, false)
  }

  override fun onDestroy() {
    // Runs before super.onDestroy so that this fragment is removed by its own id while its state
    // is still in place.
    removeFragmentById(this, this.id)

    super.onDestroy()
  }

  override fun onDestroyView() {
    // onViewCreated adds the listener each time a view is created, so removing it here keeps
    // duplicates from building up after view recreation.
    parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
    super.onDestroyView()
  }

  override fun onPause() {
    super.onPause()

    // Page tracking runs only when the stored preference flag is true; the page end here pairs
    // with the page start in onResume.
    if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
      StatService.onPageEnd(requireContext(), logTag)
    }
  }

  override fun onResume() {
    super.onResume()

    logFragmentScreenView(this, "${logTag}_onResume")

    if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
      StatService.onPageStart(requireContext(), logTag)
    }
  }

  /**
   * The positive button of the preview dialog opens the confirm dialog and does not submit
   * directly.
   */
  private fun onSubmitClicked(di: DialogInterface, i: Int) {
    createConfirmAction().invoke()
  }

  /**
   * The negative button does nothing else, so the dialog just closes and the user stays on the
   * preview.
   */
  private fun ignoreDialogClick(di: DialogInterface, i: Int) {
  }

  /**
   * The order of steps matters: the pop action, the back stack listener and the recorded depth are
   * set up first, and retryAction defaults to reopening the confirm dialog. All of this happens
   * before the restore check, so it also runs on a restored instance.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    logFragmentScreenView(this, logTag)

    if (isAdded) {
      ActionRunner().register(this.createPopAction())
      parentFragmentManager.addOnBackStackChangedListener(backStackListener)
      stateCode = parentFragmentManager.backStackEntryCount
    }
    retryAction = this.createConfirmAction()

    Log.i(logTag, "formToken: $formToken")

    // If restored, pop back
    if (savedInstanceState != null) {
      // A restored instance has lost the caller-set fields and the detail render, so it leaves
      // instead of showing an empty preview.
      parentFragmentManager.popBackStack()
      return
    }

    // The delegate is set only after the restore check, so model callbacks reach only a fully
    // built preview.
    formModel?.delegate = this

    toolbarBack = requireView().findViewById(R.id.rl_tool_bar_back)
    toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
    toolBarSubmit = requireView().findViewById(R.id.tv_tool_bar_submit)
    toolBarSubTitle  = requireView().findViewById(R.id.tv_tool_bar_sub_title)

    toolBarSubmit?.visibility = View.VISIBLE

    // The property number subtitle appears only for an existing listing (non-empty id and an
    // action other than New); the id is passed as the ": id" format argument.
    if(!propertyId.isNullOrEmpty() && action != PropertyFormDataModel.ACTION.New){
      toolBarSubTitle?.visibility = View.VISIBLE
      toolBarSubTitle?.text = getString(R.string.property_propertyno, ": $propertyId")
    }else{
      toolBarSubTitle?.visibility = View.GONE
    }

    toolBarTitle?.text = this.buildTitle()

    // Throttled listeners ignore rapid repeat taps, which keeps the pop or the confirm dialog from
    // firing twice.
    toolbarBack?.setOnClickListener(object : ThrottledClickListener() {
      override fun onThrottledClick(v: View) {
        createPopAction().invoke()
      }
    }
    )
    toolBarSubmit?.setOnClickListener(object : ThrottledClickListener() {
      override fun onThrottledClick(v: View) {
        createConfirmAction().invoke()
      }
    }
    )

    costLayout = view.findViewById<LinearLayout>(R.id.ll_preview_cost)
    reminderLayout = view.findViewById<LinearLayout>(R.id.ll_preview_reminder)
    costView = view.findViewById<TextView>(R.id.cost)
    reminderView = view.findViewById<TextView>(R.id.reminder)
    contentFrame = view.findViewById<FrameLayout>(R.id.fl_preview_content)

    // update content

    if (this.payInfo?.costStr != null && !this.payInfo?.costStr.equals("")) {
      costView?.text = this.payInfo?.costStr
    } else {
      costLayout?.visibility = View.GONE
    }

    // A null reminder leaves the text view empty, but the reminder row stays visible.
    reminderView?.text = this.reminder

    // Inside run, this is the DetailRender, so detailUrl and controller.detailRender refer to the
    // render, while logTag is qualified to reach the fragment. Nothing is embedded when
    // detailRender is null.
    this.detailRender?.run {
      var previewContent = FrameLayout(requireContext())

      previewContent.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
      // A generated id gives the transaction a unique container to target.
      previewContent.id = View.generateViewId()

      val controller = PropertyDetailViewController.newInstance(this.detailUrl, false, true)

      controller.detailRender = this
      controller.pictures = pictures

      // Removes any earlier detail preview with the same tag so that repeated view creation does
      // not stack controllers.
      removeFragmentByTag(this@PropertyFormPreviewFragment, controller.logTag)
      val transaction = parentFragmentManager.beginTransaction()
      // commit() is asynchronous, so adding previewContent to the layout on the next line still
      // happens before the transaction runs and needs the container.
      transaction.add(previewContent.id, controller, controller.logTag).commit()
      view.findViewById<FrameLayout>(R.id.fl_preview_content).addView(previewContent)
    }

    // Shown on every fresh view creation. The cost text is repeated in a framed box, and the
    // dialog can only be closed with its buttons, not by touching outside it.
    val dialogLayout = LayoutInflater.from(requireContext()).inflate(R.layout.reminder_alert_dialog, null)
    val payInfoMsg = dialogLayout.findViewById<TextView>(R.id.tv_payInfo_msg)
    payInfoMsg.text = this.payInfo?.costStr
    // A null or empty costStr hides the box, because null?.isNotEmpty() == true is false.
    payInfoMsg.visibility = if (this.payInfo?.costStr?.isNotEmpty() == true) View.VISIBLE else View.GONE
    payInfoMsg.background = view.context.createBackgroundDrawable(
      R.color.color_superLightLightGreen_blue, R.color.color_superLightLightGreen_blue, R.color.color_powderblue, 2
    )
    val msgView = dialogLayout.findViewById<TextView>(R.id.tv_msg)
    msgView.text = getString(R.string.property_form_view_preview_submit)

    val builder = AlertDialog.Builder(dialogLayout.context).setView(dialogLayout)
    val alertDialog = builder.create()

    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialogLayout.context.getString(R.string.property_form_view_preview)) { dia, wid  -> this.ignoreDialogClick(dia, wid) }
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, dialogLayout.context.getString(R.string.property_form_view_submit)) { dia, wid  -> this.onSubmitClicked(dia, wid) }

    alertDialog.setCanceledOnTouchOutside(false)
    alertDialog.show()

    requireContext().dismissDialogs()
  }

  /**
   * Create action to redirect to another page
   * @return Redirect Action described above
   */
  private fun createRedirectAction(redirectTo: AppNavigation): () -> Unit {
    return { navigateTo(redirectTo) }
  }

  /**
   * Redirect to other pages
   * @param target page to navigate to
   */
  private fun navigateTo(target: AppNavigation) {
    // preCloseAction receives this fragment, so navigateToPage has the preview that is being left.
    target.navigateToPage(R.id.fragmentContainer, parentFragmentManager,
      preCloseAction = this)
  }

  private fun createConfirmAction(): () -> Unit {
    return { showConfirmDialog() }
  }

  /**
   * There are three branches. Edit asks to confirm the edit and passes detailRender's detailAdid
   * as the edit id. For other actions, a fixedPaymentMethod equal to "cart" gives a plain submit
   * confirmation. Anything else, including a null payInfo (null.equals gives false), adds a second
   * message from form_confirm_deduct_garvinex_msg.
   */
  private fun showConfirmDialog() {
    Log.i(logTag, "nextAction :")
    if (isAdded) {
      val context = requireContext()

      if (this.action == PropertyFormDataModel.ACTION.Edit) {
        var tempMsg = resources.getString(R.string.common_confirm)
        // Uses the same R.string.property template as buildTitle, so the message reads as the
        // confirm word, then the edit title, then "?".
        tempMsg += " " + getString(R.string.property, getString(R.string.owner_edit))
        tempMsg += "?"

        val message = tempMsg
        val cancel = resources.getString(R.string.common_cancel)
        val confirm = resources.getString(R.string.common_confirm)

        showAlertDialog(
          context = context,
          msgStr = message,
          confirmStr = confirm,
          cancelStr = cancel,
          confirmAction = this.createSubmitAction(this.formToken, this.detailRender?.detailAdid)
        )
      } else {
        if(this.payInfo?.fixedPaymentMethod.equals("cart")){

          var tempMsg = getString(R.string.common_confirm)
          tempMsg += " " + resources.getString(R.string.common_submit)
          tempMsg += "?"

          val message = tempMsg
          val cancel = getString(R.string.common_cancel)
          showAlertDialog(
            context = context,
            msgStr = message,
            confirmStr = getString(R.string.common_confirm),
            cancelStr = cancel,
            confirmAction = this.createSubmitAction(this.formToken)
          )
        }else{

          var tempMsg = getString(R.string.common_confirm)
          tempMsg += " " + resources.getString(R.string.common_submit)
          tempMsg += "?"

          val message = tempMsg
          val messageNotice = getString(R.string.form_confirm_deduct_garvinex_msg) + "?"
          val cancel = getString(R.string.common_cancel)
          showAlertDialog(
            context = context,
            msgStr = message,
            secondMsgStr = messageNotice,
            confirmStr = getString(R.string.common_confirm),
            cancelStr = cancel,
            confirmAction = this.createSubmitAction(this.formToken)
          )
        }
      }
    }
  }

  override fun didSubmitPropertyForm(
    result: String?,
    form_info: PropertyFormInfo?,
    form_input: FormInputs?,
    form_status: FormStatus?
  ) {
    // Do nothing
  }

  override fun didFailWithError(
    errorCode: String?,
    errorMsg: String,
    fatal: Boolean,
    redirectTo: AppNavigation?,
    dismissVCOnCancel: Boolean?,
    tag: PropertyFormDataModel.TAG?
  ) {
    // The isAdded check drops callbacks that arrive after the fragment is detached. Open dialogs
    // are dismissed before the error is shown.
    if (isAdded) {
      dismissFragmentDialogs(this)

      this.errorMsg = errorMsg
      this.errorCode = errorCode

      // Without a redirect, retryAction keeps its earlier value: the confirm dialog from
      // onViewCreated, or a redirect set by an earlier failure.
      if (redirectTo != null) {
        retryAction = createRedirectAction(redirectTo)
      }

      showError(errorMsg, errorCode)
    }
  }

  override fun didRequestPackage(
    packages: List<PropertyPackage>,
    homeadsPackages: List<PropertyPackage>,
    packagesUserCoupon: UserCoupon?,
    packagesReminder: String?,
    isForceAndroidPayment: Boolean
  ) {
    // Do nothing
  }

  override fun didFinishSubmitPropertyForm(
    payInfo: PropertyPayInfo?,
    propertyId: String?,
    finishMsg: Map<String, String>
  ) {
    // Pops every entry down to and including the one named "PropertyFormTypeVC". Exceptions are
    // swallowed so that the finish flow continues even when that pop fails.
    try {
      parentFragmentManager.popBackStack("PropertyFormTypeVC", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    } catch (_: Throwable){}

    // Clears the stored form token so that a later form starts without the token of this
    // submission.
    AppPreferences.putString("form_token", "")

    dismissFragmentDialogs(this)

    try {
      removeFragmentByTag(this, "PropertyDetailVC")
    } catch (_: Throwable){}

    // The back stack pop above is only enqueued, so isAdded is still true here in the normal case.
    if (isAdded) {
      // If a finish page already exists, no second one is built; onFinishCallback runs instead.
      if (parentFragmentManager.findFragmentByTag("PropertyFormFinishVC") == null) {
        val pageFragment = PropertyFormFinishViewController()
        pageFragment.sourceModel = payInfo
        pageFragment.propertyNo = propertyId
        pageFragment.finishParams = finishMsg
        pageFragment.finishCallback = onFinishCallback
        pageFragment.action = this.action

        // isActivated is false unless it was set, and a missing view also gives false. As a
        // result, the page may be shown in neither detail container, in one of them, and also
        // added through containerId.
        val  isDetailPage = view?.findViewById<View>(R.id.PropertyDetail)?.isActivated ?: false
        if(isDetailPage) {
          showFragment( R.id.PropertyDetail, pageFragment, parentFragmentManager, pageFragment.logTag)
        }else {
          if(view?.findViewById<View>(R.id.property_detail_fragment_container)?.isActivated ?: false){
            showFragment( R.id.property_detail_fragment_container, pageFragment, parentFragmentManager, pageFragment.logTag)
          }
        }

        // When containerId is set, the finish page is also added with a back stack entry in that
        // container, on top of any showFragment call above.
        containerId?.let {
          addFragmentToBackStack( it, pageFragment, parentFragmentManager, pageFragment.logTag)
        }
      } else {
        onFinishCallback?.invoke()
      }
    }
  }

  override fun didFinalSubmitPropertyForm(
    detailRender: DetailRender?,
    pics: List<String>,
    form_token: String?,
    payInfo: PropertyPayInfo?,
    reminder: String?
  ) {
    // Do nothing
  }

  override fun didResetPropertyForm() {
    // Do nothing
  }

  override fun didRequestRenewPaymentInfo(payInfo: RenewPayInfo?) {
    // Do nothing
  }

    companion object {
        @JvmStatic
        fun newInstance(action: String, propertyId: String):  PropertyFormPreviewFragment {
            val fragment = PropertyFormPreviewFragment()
            val args = Bundle()
            args.putString("action", action)
            args.putString("propertyId", propertyId)
            fragment.arguments = args
            return fragment
        }
    }
}
