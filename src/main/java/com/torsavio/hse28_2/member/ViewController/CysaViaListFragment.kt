package com.torsavio.hse28_2.member.ViewController

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.CysaViaListViewBinding
import app.listing2.BaseTableViewController
import app.phonelist.CysaViaAdapter
import app.swipe.ActionRunner
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.member.Adapter.CysaViaAdapterDelegate
import com.torsavio.hse28_2.member.Model.CysaViaDataModel
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * The scam phone list: a search box over the reported numbers (each with the date it was added),
 * paged as the list scrolls. Typing in the box searches the list again for that number.
 */
class CysaViaListFragment : BaseTableViewController(), BaseTableViewControllerDelegate, CysaViaAdapterDelegate {

    val logTag = "CysaViaListVC"

    private var binding: CysaViaListViewBinding? = null
    private var phoneAdapter: CysaViaAdapter? = null
    private val cysaViaDataModel: CysaViaDataModel by lazy { CysaViaDataModel(requireContext()) }

    private val backAction: () -> Unit
        get() = {
            if (isAdded) {
                AppPreferences.put("appEntry", "")
                AppPreferences.put("appSubEntry", "")
                parentFragmentManager.popBackStack()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayCount = false
        criteria = listOf("phone" to "")
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = backAction()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = CysaViaListViewBinding.inflate(inflater, container, false)
        binding = b
        dataModel = cysaViaDataModel
        delegate = this
        dataName = R.string.scam_phone_list
        phoneAdapter = CysaViaAdapter(this, b.recyclerView).also { it.delegate = this }
        adapter = phoneAdapter
        super.onCreateView(inflater, container, savedInstanceState)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding ?: return
        logFragmentScreenView(logTag)
        refreshLayout = b.swipeRefreshLayout
        emptyLabel = b.tvDataNotFound
        progressBar = b.progressBar
        progressBar?.visibility = View.VISIBLE

        b.toolbarTitle.titleText.text = getString(R.string.scam_phone_list)
        b.toolbarTitle.backLayout.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = backAction()
        })
        ActionRunner().register(backAction)

        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        footerView = LayoutInflater.from(requireContext()).inflate(R.layout.list_footer, b.recyclerView, false)
        b.recyclerView.adapter = phoneAdapter
        phoneAdapter?.setFooterView(footerView)
        b.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as LinearLayoutManager
                // The next page is asked for when the last row comes into view.
                if (dy > 0 && hasMore && lm.findLastVisibleItemPosition() >= lm.itemCount - 2) {
                    hasMore = false
                    reloading = false
                    footerView?.findViewById<ProgressBar>(R.id.footerProgressBar)?.visibility = View.VISIBLE
                    dataModel.requestData(false, criteria, paginated, history)
                }
            }
        })
        b.button.setOnClickListener { b.recyclerView.scrollToPosition(0) }
        refreshLayout?.setOnRefreshListener {
            items.clear()
            reloading = true
            dataModel.requestData(true, criteria, paginated, history)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
        phoneAdapter = null
    }

    /** The search box's text: the list is searched again for it. */
    override fun searchPhone(phone: String) {
        applyCriteria(listOf("phone" to phone))
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        if (!isAdded) return
        footerView?.findViewById<ProgressBar>(R.id.footerProgressBar)?.visibility = View.GONE
        footerView?.findViewById<TextView>(R.id.footerNoMoreData)?.let {
            it.text = getString(R.string.list_no_more_data, getString(dataName))
            it.visibility = if (items.isNotEmpty() && !hasMore) View.VISIBLE else View.GONE
        }
    }
}
