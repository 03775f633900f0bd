/*
 * Hosts the agreement list in a full-screen fragment: onCreate reads "param1", registers a back
 * handler and hides the bottom navigation, and onViewCreated sets the toolbar title, wires the
 * back button, then adds the list fragment into a FrameLayout with a generated id through the
 * parent fragment manager. The system back press and the toolbar button share backAction, which
 * clears the entry preferences and pops the parent back stack. When the "baiduAnalytics"
 * preference is on, onResume starts a page record that onPause ends.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.swipe.ActionRunner

class PropertyAgreementViewController : ErrorHandlingFragment() {
    /**
     * Filled from the "param1" argument in onCreate and stays null when the fragment has no
     * arguments.
     */
    var paramValue: String? = null

    /**
     * Does nothing while the fragment is not added, because accessing the parent fragment manager
     * of a detached fragment throws IllegalStateException.
     */
    private val backAction: () -> Unit = {
        if (!isAdded) {

        } else {
            // Both entry keys are overwritten on every exit path, since the system back press and
            // the toolbar button both run this lambda.
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            this.hideKeyboardForFragment()
            getParentFragmentManager().popBackStack()
        }
    }

    /**
     * Created on first access and reused on every view creation. It is always added under the tag
     * "AgreementListVC", which onDestroy and onViewCreated remove by.
     */
    private val listFragment by lazy {
        AgreementListFragment.newInstance("")
    }
    private var backButton: RelativeLayout? = null
    private var titleView: TextView? = null
    /**
     * Kept so that onDestroyView can unregister it; otherwise the parent manager would keep
     * calling it after the view is gone.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * Lazy, so one FrameLayout outlives view recreation; this is why onViewCreated detaches it
     * from any old parent before attaching it again.
     */
    private val containerLayout by lazy {
        FrameLayout(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paramValue = it.getString("param1")
        }
        var ref: PropertyAgreementViewController = this;
        requireActivity().onBackPressedDispatcher.run {
            // Registering with this fragment as lifecycle owner makes the callback active only
            // while the fragment is at least started, and it is removed when the fragment is
            // destroyed.
            addCallback(ref, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    ref.backAction()
                }
            })
        }
        // The safe call makes this a no-op when the activity has no view with this id.
        requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_agreement_view_controller, container, false)
    }

    override fun onDestroy() {
        removeFragmentByTag("AgreementListVC")
        removeFragmentById(id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        if (isAdded) {
            // The same preference gate as in onResume, so every page start recorded there gets a
            // matching end.
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageEnd(requireContext(), "PropertyAgreementVC");
            }
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView("PropertyAgreementVC_onResume")
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), "PropertyAgreementVC");
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView("PropertyAgreementVC")
        ActionRunner().execute(backAction)
        // Runs the back action again once the back stack is back at this fragment's depth
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (!isAdded) {

            } else {
                val fm = parentFragmentManager
                if (fm.backStackEntryCount != stateCode) {

                } else {
                    ActionRunner().execute(backAction)
                }
            }
        }.also { parentFragmentManager.addOnBackStackChangedListener(it) }
        // Back-stack depth at view creation; the listener above compares the current depth against
        // it.
        stateCode = this.getParentFragmentManager().backStackEntryCount
        backButton = requireView().findViewById(R.id.rl_tool_bar_back)
        titleView = requireView().findViewById(R.id.tv_tool_bar_title)
        titleView?.setText(getString(R.string.member_agreement))

        // Clicks go through the same backAction as the system back press.
        backButton?.setOnClickListener (object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                backAction.invoke()
            }
        })

        // A new id is assigned on each view creation so that the transaction below targets this
        // layout.
        containerLayout.id = View.generateViewId()
        containerLayout.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // A View that already has a parent cannot be added to another, and addView would throw
        // IllegalStateException, so the old attachment is dropped first.
        if (containerLayout.parent != null) {
            (containerLayout.parent as ViewGroup).removeView(containerLayout)
        }

        // Removes any list fragment left under the same tag before adding it again.
        removeFragmentByTag("AgreementListVC")

        // commit() runs later on the main thread, so containerLayout is attached below before the
        // manager looks up its id.
        parentFragmentManager.beginTransaction()
            .add(containerLayout.id, listFragment, "AgreementListVC")
            .commit()
        view.findViewById<FrameLayout>(R.id.AgreementListFragment).addView(containerLayout)

    }

    companion object {
        /**
         * @param param1 Parameter 1.
         * @return A new instance of fragment PropertyAgreementViewController.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            PropertyAgreementViewController().apply {
                // Stores the value under "param1", the key that onCreate reads back.
                arguments = Bundle().apply {
                    putString("param1", param1)
                }
            }
    }
}
