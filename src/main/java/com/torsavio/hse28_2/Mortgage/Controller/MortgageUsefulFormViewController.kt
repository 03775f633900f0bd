/*
 * Shows downloadable files grouped under section titles, fetched through
 * MortgageUsefulFormDataModel. onViewCreated shows the loading layout, wires the toolbar back
 * button and a back-stack listener, builds the RecyclerView with a MortgageUsefulFormAdapter, and
 * then requests the data. The model answers through the delegate callbacks: a data update turns
 * the form into rows with buildFormItems and hides the loading layout, and a failure hides the
 * loading layout and shows an error. The delegate is assigned in onCreateView, before that request
 * is made. When the view is torn down, the adapter is detached but kept, so onDestroy can cancel
 * its downloads on API 29 and above.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.Mortgage.Model.MortgageUsefulFormDataModel
import com.torsavio.hse28_2.Mortgage.Model.MortgageUsefulFormDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import reporting.ErrorReporter
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.swipe.ActionRunner
import mortgage.MortgageUsefulForm

class MortgageUsefulFormViewController: ErrorHandlingFragment(), MortgageUsefulFormDataModelDelegate {
    /**
     * Row kinds for the adapter. Each item's first value is the ordinal, so reordering these
     * constants changes the numbers the adapter receives.
     */
    enum class TAG {
        File,
        Title,
        Separate
    }

    companion object

    private var toolBarBack: RelativeLayout? = null
    private var toolBarTitle: TextView? = null
    private var usefulFormRecyclerView: RecyclerView? = null
    private val logTag4: String = "MortgageUsefulFormVC"
    /**
     * Stays null until onDestroyView runs. It is read only in onDestroy.
     */
    private var detachedAdapter: MortgageUsefulFormAdapter? = null
    /**
     * Holds the exact instance added in onViewCreated, so onDestroyView can remove that same
     * listener.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Built on first access. Building calls requireContext, so the model must not be touched
     * before the fragment is attached.
     */
    private val modelLazy = lazy {
        MortgageUsefulFormDataModel(requireContext())
    }

    /**
     * Returns a new lambda on each call. The isAdded guard makes it a no-op once the fragment is
     * detached, where parentFragmentManager would throw.
     */
    private fun createPopAction(): () -> Unit {
        return {
            if (isAdded) {
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Re-requests the data under the same attachment guard as the pop action.
     */
    private fun createRefreshAction(): () -> Unit {
        return {
            if (isAdded) {
                getFormModel().requestUsefulForm()
            }
        }
    }

    /**
     * Hides the spinner before showing the message. Only errorMsg and errorCode are used.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (isAdded) {
            val layout = loadingLayout
            if (layout != null) {
                setVisibleOrGone(layout, false)
            }
            showError(errorMsg, errorCode)
        }
    }

    /**
     * Replaces the adapter's rows with the rebuilt list. A null form still produces the single
     * trailing empty title row. If the adapter has already been detached, the safe cast yields
     * null and no rows are set.
     */
    override fun didRecieveDataUpdate(usefulForm: MortgageUsefulForm?) {
        Log.i(logTag4, "------didRecieveDataUpdate-------done")
        if (isAdded) {
            val adapter = usefulFormRecyclerView?.adapter as? MortgageUsefulFormAdapter
            adapter?.updateItems(buildFormItems(usefulForm))
            val layout = loadingLayout
            if (layout != null) {
                setVisibleOrGone(layout, false)
            }
        }
    }

    /**
     * Flattens the form into rows: one title row per section, followed by one file row per file,
     * whose payload nests as (name, (url, path)). An empty title row is always appended at the
     * end. Example: two sections with 1 and 3 files give 2 + 4 + 1 = 7 items, and a null form
     * gives 1.
     */
    fun buildFormItems(usefulForm: MortgageUsefulForm?): MutableList<Pair<Int, Any>> {
        val items = ArrayList<Pair<Int, Any>>()
        usefulForm?.sections?.forEach { section ->
            items.add(Pair(TAG.Title.ordinal, section.title))
            section.files.forEach { file ->
                items.add(Pair(TAG.File.ordinal, Pair(file.name, Pair(file.url, file.path))))
            }
        }
        items.add(Pair(TAG.Title.ordinal, ""))
        Log.i(logTag4, "------------------content------------------done:" + items.size)
        return items
    }

    fun getFormModel(): MortgageUsefulFormDataModel {
        return modelLazy.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as its lifecycle owner, so the callback is active only
        // while the fragment is at least started and is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction().invoke()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assigned here, before onViewCreated issues its request, so the model's callbacks already
        // reach this fragment.
        getFormModel().delegate = this
        return inflater.inflate(R.layout.fragment_mortgage_useful_form_view_controller, container, false)
    }

    override fun onDestroy() {
        // Cancellation runs only on API 29 and above. Any exception is reported instead of
        // interrupting the teardown.
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // onDestroyView has run and kept the adapter that it detached.
                detachedAdapter?.cancelDownload()
            } catch (e: Exception) {
                ErrorReporter.getInstance().report(e)
            }
        }
        removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration made in onViewCreated, so a recreated view does not add a second
        // listener.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null
        // Detaching the adapter lets the destroyed view be freed. The adapter is kept so that
        // onDestroy can still cancel its downloads.
        detachedAdapter = usefulFormRecyclerView?.adapter as? MortgageUsefulFormAdapter ?: detachedAdapter
        // If the cast yields null, the elvis keeps the adapter saved earlier instead of
        // overwriting it with null.
        usefulFormRecyclerView?.adapter = null
    }

    override fun onPause() {
        super.onPause()
        // Page timing is sent only while the baiduAnalytics preference is on. This call and
        // onResume's onPageStart use the same tag, so the two pair up.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag4)
        }
    }

    override fun onResume() {
        super.onResume()
        // The _onResume suffix keeps this log apart from the one sent in onViewCreated.
        logFragmentScreenView(this, logTag4 + "_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag4)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag4)
        val layout = loadingLayout
        if (layout != null) {
            setVisibleOrGone(layout, true)
        }
        ActionRunner().run(createPopAction())
        val listener = FragmentManager.OnBackStackChangedListener {
            // Fires the pop when the back stack returns to the depth recorded below. Example: if
            // the depth is 3 when the view is created, a later change that brings the count back
            // to 3 pops this screen.
            if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
                ActionRunner().run(createPopAction())
            }
        }
        backStackListener = listener
        parentFragmentManager.addOnBackStackChangedListener(listener)
        // The depth at view creation, which the listener above compares against.
        stateCode = parentFragmentManager.backStackEntryCount
        // Retry re-requests the data, and cancel leaves the screen.
        retryAction = createRefreshAction()
        cancelAction = createPopAction()
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarTitle?.text = getString(R.string.useful_form)
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        })
        setupRecyclerView()
        // Issued last, after the adapter exists, so didRecieveDataUpdate has rows to replace.
        getFormModel().requestUsefulForm()
    }

    private fun setupRecyclerView() {
        usefulFormRecyclerView = view?.findViewById(R.id.usefulForm_rv)
        usefulFormRecyclerView?.layoutManager = LinearLayoutManager(context)
        val recyclerView = usefulFormRecyclerView
        if (recyclerView != null) {
            // The list is replaced wholesale by updateItems. With itemAnimator set to null, those
            // replacements are not animated.
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = MortgageUsefulFormAdapter(this)
            recyclerView.itemAnimator = null
            recyclerView.addOnScrollListener(UsefulFormScrollListener())
        }
    }
}
