/*
 * Hosts an LAListViewController inside a FrameLayout that it creates and adds to the
 * laListFragment view. It hands the list controller the tokenUrl argument as its data key and sets
 * itself as the list delegate. The list controller then reports token data through didTokenData,
 * which rewrites the toolbar title and subtitle by role. Both the system back button and the
 * toolbar back area run exitFlow, which resets two preferences and pops the back stack. onCreate
 * must read the argument before onViewCreated passes it on.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.setTextOrHide
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class EnquirySignViewController : ErrorHandlingFragment(), LAListViewControllerDelegate {

    /**
     * Created once per fragment instance and reused if the view is recreated, so the same child
     * instance is added again under the same tag.
     */
    private val listViewController: LAListViewController by lazy {
        createListViewController()
    }

    /**
     * Built on first access with requireContext, so it may only be touched once the fragment is
     * attached; onViewCreated is its first user. It outlives any single view, which is why
     * onViewCreated detaches it from an old parent before adding it again.
     */
    private val containerLayout: FrameLayout by lazy {
        createContainerLayout(this)
    }
    /**
     * Set from the "tokenUrl" argument in onCreate, and stays null when no arguments were given.
     */
    private var tokenUrl: String? = null
    private var toolbarBackLayout: RelativeLayout? = null
    private var titleView:TextView? = null
    private var subTitleView:TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            tokenUrl = bundle.getString("tokenUrl")
        }
        // Registered with this fragment as lifecycle owner, so the callback is dropped when the
        // fragment is destroyed. It is enabled from the start, so it takes back presses away from
        // the activity.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                getBackAction(this@EnquirySignViewController).invoke()
            }
        })

        // Nullable because the hosting activity may have no view with this id, and then nothing is
        // hidden.
        val bottomNavigation: BottomNavigationView? = requireActivity().findViewById(R.id.bottom_navigation)
        bottomNavigation?.visibility = View.GONE
    }

    /**
     * Only the LANDLORD and AGENT roles change the toolbar. For example, role "AGENT" with
     * pass_agreement_id "A12" sets the title to agreement_detail followed by the agent label in
     * brackets, and the subtitle to agreement_id plus ":A12". Any other role, a missing role or a
     * null map keeps the form title set in onViewCreated, and before the view exists the null
     * views make this a no-op.
     */
    override fun didTokenData(otherData: Map<String, String>?) {
        if (otherData!=null){

            otherData["pass_role"]?.let {
                if (it=="LANDLORD"){
                    titleView?.text = resources.getString(R.string.agreement_detail)+"["+resources.getString(R.string.agreement_landlord)+"]"
                    subTitleView?.setTextOrHide(resources.getString(R.string.agreement_id)+":"+otherData["pass_agreement_id"])
                }else if(it=="AGENT"){
                    titleView?.text = resources.getString(R.string.agreement_detail)+"["+resources.getString(R.string.agreement_agent)+"]"
                    subTitleView?.setTextOrHide(resources.getString(R.string.agreement_id)+":"+otherData["pass_agreement_id"])
                }
            }


        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
): View? {
        return inflater.inflate(R.layout.fragment_l_a_view_controller, container, false)
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String?) = EnquirySignViewController().apply {
            arguments = Bundle().apply {
                putString("tokenUrl",url)
            }
        }

        private fun getBackAction(fragment: EnquirySignViewController): () -> Unit {
            return { exitFlow(fragment) }
        }

        private fun createListViewController(): LAListViewController {
            return LAListViewController()
        }

        private fun createContainerLayout(fragment:EnquirySignViewController):FrameLayout{
            return FrameLayout(fragment.requireContext())
        }

        private fun exitFlow(fragment: EnquirySignViewController) {
            if (fragment.isAdded) { // Only leave if the Fragment is currently added

                AppPreferences.putString("appEntry","")
                AppPreferences.putString("appSubEntry","")

                // Handle exit
                hideKeyboardForFragment(fragment)
                // The isAdded check above matters because parentFragmentManager throws when the
                // fragment is not attached.
                fragment.parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Removes the child registered under "LAListVC" and this fragment's own id before super runs.
     */
    override fun onDestroy() {
        removeFragmentByTag("LAListVC")
        removeFragmentById(id)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView("LAVC")

        toolbarBackLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        titleView = requireView().findViewById(R.id.tv_tool_bar_title)
        subTitleView = requireView().findViewById(R.id.tv_tool_bar_sub_title)
        titleView?.text = getString(R.string.listing_authorization_form)
        toolbarBackLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getBackAction(this@EnquirySignViewController).invoke()
            }
        })


        // Set a unique ID for the layout
        containerLayout.id = View.generateViewId()
        containerLayout.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

// Ensure the container is removed from any parent


        containerLayout.parent?.let {
            (it as ViewGroup).removeView(containerLayout)
        }

        // Copied into a local val so the smart cast to non-null holds. With a null or empty url
        // the list controller is still added, but it gets no data key and this fragment is not set
        // as its delegate.
        val url = tokenUrl
        if (!url.isNullOrEmpty()) {
            listViewController.setDataKey(url)
            listViewController.setListDelegate(this)
        }

        // Uses the same tag as onDestroy. commit runs asynchronously, so adding containerLayout to
        // the laListFragment view right after still happens before the transaction looks up the
        // generated container id.
        removeFragmentByTag("LAListVC")
        parentFragmentManager.beginTransaction()
            .add(containerLayout.id, listViewController,"LAListVC" ) // Use the container ID
            .commit()
        (view.findViewById<FrameLayout>(R.id.laListFragment)).addView(containerLayout)


    }


}
