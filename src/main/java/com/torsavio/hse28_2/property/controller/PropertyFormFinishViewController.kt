/*
 * Shows the confirmation screen at the end of the property form flow, and sends the user on from
 * there. The caller sets sourceModel, propertyNo, finishParams, finishCallback and action before
 * the view is created, because onViewCreated reads them all once to build the screen. Whether
 * fixedPaymentMethod contains "cart" picks the layout and the back behaviour: either a cart
 * button, or a close button plus a property button. The property button calls
 * PropertyDetailDataModel, which answers through didRecieveDataUpdate or didFailWithError. Every
 * exit path goes through buildGoToCartCallback, which always runs finishCallback first.
 */
package com.torsavio.hse28_2.property.controller

import app.swipe.ActionRunner
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.showErrorDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.ViewController.ProvideApprovalViewController
import com.torsavio.hse28_2.member.ViewController.ProvideApprovalViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewController
import com.torsavio.hse28_2.property.model.PropertyDetailDataModel
import com.torsavio.hse28_2.property.model.PropertyDetailDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyPayInfo
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class PropertyFormFinishViewController : Fragment(), PropertyDetailDataModelDelegate,
    ProvideApprovalViewControllerDelegate {
    /**
     * Read in onViewCreated and in the back handler; its fixedPaymentMethod decides between the
     * cart flow and the close flow.
     */
    var sourceModel: PropertyPayInfo? = null
    /**
     * Shown in the toolbar subtitle, and required (non-empty) before the approval upload entry
     * appears.
     */
    var propertyNo: String? = null;
    /**
     * Keys read from this map are "finish_msg" (description text), "ad_url" (detail request) and
     * "finish_approval_provide_url" (approval screen).
     */
    var finishParams: Map<String, String>? = null
    var finishCallback: (() -> Unit)? = null
    var toolbarBack: RelativeLayout? = null
    var toolbarClose: TextView? = null
    var toolbarTitle: TextView? = null
    var toolbarSubTitle: TextView? = null
    /**
     * Back stack depth recorded in onViewCreated; popIfStackChanged compares the current depth
     * against it.
     */
    var backStackCount = 0
    var descText: TextView? = null
    var propertyButton: TextView? = null
    var cartButton: TextView? = null
    var docUploadView: TextView? = null
    /**
     * Set to true when the user opens the approval upload screen.
     */
    var approvalProvided = false;
    /**
     * Used as the analytics page name, as the screen-view name and as the origin passed to the
     * shopping cart screen.
     */
    val logTag = "PropertyFormFinishVC";
    /**
     * Defaults to New; it only chooses the toolbar title verb in buildTitle.
     */
    var action = PropertyFormDataModel.ACTION.New
    /**
     * Lazy, because requireContext throws before the fragment is attached; the first access is in
     * onViewCreated.
     */
    private val dataModel: PropertyDetailDataModel by lazy {
        createDataModel()
    }

    /**
     * Fills the R.string.property format with a verb string for the action, so Edit inserts
     * owner_edit. Any action not listed gives an empty title.
     */
    private fun buildTitle(): String {
        return when (action) {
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

            else -> ""
        }
    }

    /**
     * Returns a closure instead of acting at once, so that it can be queued through ActionRunner
     * or run from click and back handlers. The isAdded check makes a late run after detach do
     * nothing. finishCallback always fires before navigating. Both action branches behave the
     * same: with goToCart the cart is shown in property_finish_container, otherwise
     * parentFragmentManager.popBackStack() is called.
     */
    fun buildGoToCartCallback(goToCart: Boolean = false): () -> Unit {
        return {
            if (isAdded) {
                finishCallback?.invoke()

                when (action) {
                    PropertyFormDataModel.ACTION.Renew, PropertyFormDataModel.ACTION.Copy, PropertyFormDataModel.ACTION.Edit -> {
                        if (goToCart) {
                            showFragment(
                                R.id.property_finish_container,
                                ShoppingCartViewController.newInstance(logTag),
                                parentFragmentManager,
                                "ShoppingCartVC"
                            )

                        } else {
                            parentFragmentManager.popBackStack()
                        }
                    }

                    else -> {
                        if (goToCart) {
                            showFragment(
                                R.id.property_finish_container,
                                ShoppingCartViewController.newInstance(logTag),
                                parentFragmentManager,
                                "ShoppingCartVC"
                            )
                        } else {
                            parentFragmentManager.popBackStack()
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onViewCreated and removed in onDestroyView, so it only fires while this
     * fragment has a view.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { popIfStackChanged() }

    /**
     * Acts only when the parent stack is back at the recorded depth. For example, if the depth was
     * 3 at creation, a screen pushed above it makes it 4, and popping that screen returns it to 3,
     * which queues the default callback and pops this screen.
     */
    private fun popIfStackChanged() {
        if (isAdded && parentFragmentManager.backStackEntryCount == backStackCount) {
            ActionRunner().submit(buildGoToCartCallback())
        }
    }

    /**
     * Passes the current context, so it must only be called while the fragment is attached.
     */
    private fun createDataModel(): PropertyDetailDataModel {
        return PropertyDetailDataModel(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handle system/physical back to perform custom navigation
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The callback is bound to this fragment's lifecycle. When the payment method
                    // is cart, back opens the cart; otherwise back pops the back stack.
                    buildGoToCartCallback(sourceModel?.fixedPaymentMethod?.contains("cart") ?: false)
                        .invoke()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_property_form_finish_view_controller,
            container,
            false
        )
    }

    override fun didDataUpdate(adid: String, isUploaded: Boolean) {
        // Hides the upload entry once the document is reported uploaded, and shows it again
        // otherwise.
        docUploadView?.visibility = if (isUploaded) View.GONE else View.VISIBLE;
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The isAdded check is needed because resources and context are unavailable after detach.
        // Only errorMsg reaches the dialog.
        if (isAdded) {
            showErrorDialog(
                context,
                resources.getString(R.string.error),
                errorMsg,
                R.drawable.error,
                resources.getString(R.string.common_confirm)
            )
        }
    }

    /**
     * Reply to the dataModel.requestData call made by the property button. A null render or a
     * missing detailUrl leaves the screen unchanged; otherwise the detail screen replaces the
     * content of the finish container.
     */
    override fun didRecieveDataUpdate(searchRender: SearchRender?) {
        if (searchRender != null) {
            searchRender.detail?.detailUrl?.let { it ->
                val controller = PropertyDetailViewController.newInstance(it)
                controller.detailRender = searchRender.detail
                if (isAdded) {
                    replaceFragment(
                        R.id.property_finish_container,
                        controller,
                        parentFragmentManager
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        removeFragmentById(this, this.id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated, so a stack change after the view is gone
        // does not reach popIfStackChanged.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onPageStart in onResume under the same preference flag and tag, so every page
        // start tracked gets a matching end.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)
        ActionRunner().submit(buildGoToCartCallback())
        // The listener is added before the depth is recorded; the depth read on the next line
        // becomes the baseline for popIfStackChanged.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        backStackCount = parentFragmentManager.backStackEntryCount
        // After recreation the caller-set fields are null, because this class saves nothing to the
        // bundle, so the screen pops itself instead of building an empty view.
        if (savedInstanceState != null) {
            parentFragmentManager.popBackStack()
            return
        }
        toolbarBack = requireView().findViewById(R.id.rl_tool_bar_back);
        toolbarClose = requireView().findViewById(R.id.tv_tool_bar_close)
        toolbarTitle = requireView().findViewById(R.id.tv_tool_bar_title);
        toolbarSubTitle = requireView().findViewById(R.id.tv_tool_bar_sub_title);
        val rightTitle = requireView().findViewById<TextView>(R.id.tv_tool_bar_submit);
        // The toolbar submit action is disabled on this screen.
        rightTitle.setEnabled(false)
        toolbarBack?.visibility = View.GONE
        toolbarClose?.visibility = View.VISIBLE
        toolbarSubTitle?.visibility = View.VISIBLE;
        toolbarTitle?.text = buildTitle();
        toolbarSubTitle?.text = getString(R.string.property_propertyno, ": $propertyNo");
        dataModel.delegate = this;

        descText = view.findViewById(R.id.tv_property_finish_view_Desc)
        propertyButton = view.findViewById(R.id.tv_property_finish_view_property)
        cartButton = view.findViewById(R.id.tv_property_finish_view_shopping_cart)
        docUploadView = view.findViewById(R.id.tv_property_finish_view_doc_upload)
        // All three action texts use the same colour state list, keyed on the pressed state.
        propertyButton?.setTextColor(
            context?.let {
                createColorStateListFromResources(
                    it,
                    R.color.color_acticePressGary,
                    R.color.color_hse28green,
                    android.R.attr.state_pressed
                )
            }
        )
        cartButton?.setTextColor(
            context?.let {
                createColorStateListFromResources(
                    it,
                    R.color.color_acticePressGary,
                    R.color.color_hse28green,
                    android.R.attr.state_pressed
                )
            }
        )
        docUploadView?.setTextColor(
            context?.let {
                createColorStateListFromResources(
                    it,
                    R.color.color_acticePressGary,
                    R.color.color_hse28green,
                    android.R.attr.state_pressed
                )
            }
        )
        // Cart flow: only the cart button is left as an exit, because the close and property
        // buttons are hidden. The throttled listener limits repeated taps.
        if (sourceModel?.fixedPaymentMethod?.contains("cart") == true) {
            descText?.text = finishParams?.get("finish_msg")
            cartButton?.visibility = View.VISIBLE
            propertyButton?.visibility = View.GONE
            toolbarClose?.visibility = View.GONE
            cartButton?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    buildGoToCartCallback(true).invoke()
                }

            });
        } else {
            // Close flow: the close button runs the default callback (pop), and the property
            // button fetches "ad_url" through the data model.
            toolbarClose?.visibility = View.VISIBLE
            toolbarClose?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    buildGoToCartCallback().invoke()
                }

            });
            descText?.text = finishParams?.get("finish_msg")
            cartButton?.visibility = View.GONE
            propertyButton?.visibility = View.VISIBLE
            propertyButton?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    finishParams?.let { it ->
                        it["ad_url"]?.let {
                            // The result arrives asynchronously in didRecieveDataUpdate, or in
                            // didFailWithError on failure.
                            dataModel.requestData(it);
                        }
                    }
                }

            });
        }

        // The upload entry appears only when the URL is non-empty and propertyNo is set. If the
        // key is absent, the view keeps its layout visibility.
        finishParams?.let { it ->
            it["finish_approval_provide_url"]?.let { url ->
                if (url.length > 0 && !propertyNo.isNullOrEmpty()) {
                    docUploadView?.also {
                        it.visibility = View.VISIBLE
                        it.setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                approvalProvided = true
                                val controller = ProvideApprovalViewController.newInstance(
                                    url,
                                    propertyNo ?: ""
                                )
                                // Registers this fragment as the delegate, so the approval screen
                                // can report back to this screen.
                                controller.setDelegate(this@PropertyFormFinishViewController)
                                showFragment(
                                    R.id.property_finish_container,
                                    controller,
                                    parentFragmentManager,
                                    "ProvideApprovalViewController",
                                )
                            }

                        })
                    }
                } else {
                    docUploadView?.also {
                        it.visibility = View.GONE
                    }
                }
            }
        }
    }
}
