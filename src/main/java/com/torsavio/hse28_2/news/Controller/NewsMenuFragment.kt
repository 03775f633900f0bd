/*
 * Shows the news categories as two horizontal lists: top-level items in the main list and the
 * children of the clicked main item in the sub list. onCreateView reads the optional "cat_ids"
 * argument. onViewCreated builds both lists and asks NewsMenuDataModel for the menu. The model
 * answers through didRecieveDataUpdate, which turns the CatId tree into FilterItem rows, marks
 * preselected ids and scrolls to them. Clicks restyle the tapped label, replace the sub list and
 * pass a "cat_ids" pair to the delegate. A back stack listener redraws both lists when the
 * fragment tagged "NewsListTableVC" is on top again.
 */
package com.torsavio.hse28_2.news.Controller

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import news.category.CatId
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.news.Adapter.NewsMenuAdapter
import com.torsavio.hse28_2.news.Adapter.RecyclerviewCallbacks
import com.torsavio.hse28_2.news.Model.NewsMenuDataModel
import com.torsavio.hse28_2.news.Model.NewsMenuDataModelDataModelDelegate
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * Acts as the data model's delegate, so the model must be given this fragment before loadMenu
 * runs, as done in onViewCreated.
 */
class NewsMenuFragment : Fragment(), NewsMenuDataModelDataModelDelegate {

    /**
     * Holds the "cat_ids" argument, or null when no arguments or no such key were given; it is
     * nulled in onDestroyView and read again in the next onCreateView.
     */
    private var selectedCatIds: ArrayList<String>? = null

    private val TAG = "NewsMenuViewController"
    private var selectedIds=ArrayList<String>()

    private var mainMenuView: RecyclerView? = null
    private var subMenuView: RecyclerView? = null
    private var subMenuBottomLine: View? = null

    /**
     * Built in onCreateView and exposed through getBackHandler; calling it reloads the menu, which
     * ends in another didRecieveDataUpdate.
     */
    private var backHandler: (() -> Unit)? = null

    /**
     * These lazy values call requireContext on first use, so nothing may touch them before the
     * fragment is attached. Once built, the same instances are reused when the view is recreated.
     */
    private val model by lazy { createModel() }
    private val mainAdapter by lazy { createMainAdapter() }
    private val subAdapter by lazy { createSubAdapter() }

    private var initialized: Boolean = false

    /**
     * Positions of the last clicked rows, written by the click callbacks.
     */
    private var mainSelectedIndex = 0
    private var subSelectedIndex = 0

    private var delegate: NewsMenuViewControllerDelegate? = null

    private var appLang: String? = null


    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * The label of the last clicked main row, put back to the plain black style on the next main
     * click.
     */
    private var mainLabel: TextView? = null
    private var subLabel: TextView? = null

    /**
     * Keys of the last clicked rows. Clicking the same main key again skips refilling the sub list
     * and skips reporting criteria, and the same goes for sub clicks. A main click resets
     * selectedSubId, so the next sub click always reports.
     */
    private var selectedMainId : String? = null
    private var selectedSubId : String? = null

    companion object

    /**
     * Calls requireView, so it can run only after onCreateView has returned a view. Each adapter
     * gets its item type and click callback before it is attached.
     */
    private fun setupRecyclerViews() {

        mainMenuView = requireView().findViewById(R.id.rv_news_main_menu)
        mainMenuView?.layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.HORIZONTAL,false)
        mainMenuView?.let {
            it.setHasFixedSize(true)
            mainAdapter.itemType = NewsMenuAdapter.ITEMTYPE.TEXTVIEW
            mainAdapter.clickCallback = getMainCallbacks()
            it.adapter = mainAdapter
            it.itemAnimator = null
        }


        subMenuView = requireView().findViewById(R.id.rv_news_sub_menu)
        subMenuView?.layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.HORIZONTAL,false)
        subMenuView?.let {
            it.setHasFixedSize(true)
            subAdapter.itemType = NewsMenuAdapter.ITEMTYPE.TEXTVIEW
            subAdapter.clickCallback = getSubCallbacks()
            it.adapter = subAdapter
            it.itemAnimator = null
        }

        // Each argument id is marked in both adapters because it may belong to either level;
        // didRecieveDataUpdate later narrows a single id to its real level.
        for (id in selectedCatIds.orEmpty()) {
            (mainMenuView?.adapter as? NewsMenuAdapter)?.addSelectedId( id)
            (subMenuView?.adapter as? NewsMenuAdapter)?.addSelectedId( id)
        }


        subMenuBottomLine = requireView().findViewById(R.id.v_sub_menu_bottom_line)
    }

    /**
     * Hides the sub-menu divider, drops every selection and empties the sub list. Only the main
     * adapter is told to redraw here.
     */
    fun clearMenus() {
        subMenuBottomLine?.visibility = View.GONE
        (mainMenuView?.adapter as? NewsMenuAdapter)?.clearSelectedIds()
        (subMenuView?.adapter as? NewsMenuAdapter)?.clearSelectedIds()
        (subMenuView?.adapter as? NewsMenuAdapter)?.filters = arrayListOf()
        mainMenuView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Returns a closure rather than calling loadMenu at once, so the reload happens only when the
     * holder of getBackHandler invokes it.
     */
    private fun createBackHandler(): () -> Unit {
        return fun() {
            model.loadMenu()
        }
    }

    private fun createModel(): NewsMenuDataModel {
        return NewsMenuDataModel(requireContext())
    }

    private fun createMainAdapter(): NewsMenuAdapter {
        return NewsMenuAdapter(requireContext())
    }

    private fun createSubAdapter(): NewsMenuAdapter {
        return NewsMenuAdapter(requireContext())
    }


    /**
     * Errors from the model are ignored, so the menus keep whatever they showed before.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel : Boolean?) {

    }

    /**
     * Takes the model's CatId tree plus any selected ids the model reports and rebuilds the main
     * list from them. The ids passed as arguments take precedence over the model's ids.
     */
    override fun didRecieveDataUpdate(
        catIds: List<CatId>?,
        incomingSelectedIds: List<String>?
    ) {
        Log.i(TAG, "<didSvrReqSuccess Completed>")


        val map = mutableMapOf<String, FilterItem>()
        val news = FilterItem("news", "news")

        // Converts the whole tree recursively through toMenuItem; a null list gives a root with no
        // children.
        news.children = catIds.orEmpty().map { it.toMenuItem() }

        var mainIndex: String? = null
        var subIndex: String? = null

        when {
            selectedCatIds != null -> {
                when {
                    // Several ids are not resolved to a level: every id is marked in both adapters
                    // again, as setupRecyclerViews already did.
                    selectedCatIds!!.size > 1 -> selectedCatIds!!.forEach { id ->
                        (mainMenuView?.adapter as? NewsMenuAdapter)?.addSelectedId( id)
                        (subMenuView?.adapter as? NewsMenuAdapter)?.addSelectedId( id)
                    }
                    // A single id is resolved to a level. For example, with tree A(A1), B(B1, B2)
                    // and id "B2", no top-level key matches, so the nested search sets mainIndex
                    // "B" and subIndex "B2". With id "A", mainIndex becomes "A" and subIndex stays
                    // null unless a child of A also has key "A".
                    selectedCatIds!!.size == 1 -> {
                        val id = selectedCatIds!![0]
                        val target =news.children?.find { it.key == id }
                        when {
                            target != null -> {
                                mainIndex = target.key
                                for (item in  target.children.orEmpty()) {
                                    if (item.key == id)
                                        subIndex = item.key }
                            }
                            else -> {

                                // The nested search does not stop at a match, so if the id occurs
                                // under two parents, the last parent wins.
                                for (level1 in news.children.orEmpty()) {
                                    for (level2 in level1.children.orEmpty())
                                        if (level2.key == id){
                                            mainIndex = level1.key
                                            subIndex = level2.key}
                                }
                            }
                        }


                        // mainIndex and subIndex hold item keys, not positions, and are marked in
                        // the matching adapter only.
                        mainIndex?.apply { (mainMenuView?.adapter as? NewsMenuAdapter)?.addSelectedId( this) }
                        subIndex?.apply { (subMenuView?.adapter as? NewsMenuAdapter)?.addSelectedId( this) }
                        Log.i(TAG, "<mainId :$mainIndex subId:$subIndex>")

                    }
                    else -> {}
                }

            }
        }
        // Add also menu items for mainMenu
        map["news"] = news

        val mainAdaptor: NewsMenuAdapter? =mainMenuView?.adapter as? NewsMenuAdapter
        mainAdaptor?.apply{
            // The model's incoming ids are applied only when no argument ids exist (null or empty
            // list).
            if (selectedCatIds?.size ?: 0 == 0 &&  incomingSelectedIds != null) {
                incomingSelectedIds.forEach {
                    this.addSelectedId(it)
                }
            }

            // Replaces the main list with the top-level items. The sub list is not filled here; it
            // fills on a click or a scrollTo.
            filters = map["news"]?.children.orEmpty()
        }

        //Set focus main to selected id
        if (mainIndex == null) {
            if ((selectedCatIds?.size ?: 0) > 0) {
                for (id in selectedCatIds.orEmpty()) {
                    val target = map["news"]?.children?.let{items -> items.find{it.key == id} }
                    val targetIndex = map["news"]?.children?.indexOf(target)
                    if ((targetIndex ?: 0) > 0) {
                        targetIndex?.let { mainMenuView?.scrollToPosition(it)}
                        break
                    }
                }
            }
        } else {
            // Every pass looks up the same mainIndex, so the first pass decides: it scrolls and
            // breaks when the position is above 0, and otherwise repeats the same lookup once per
            // argument id.
            for (id in selectedCatIds.orEmpty()) {
                val target = map["news"]?.children?.let{items -> items.find{it.key == mainIndex} }
                val targetIndex = map["news"]?.children?.indexOf(target)
                if ((targetIndex ?: 0) > 0) {
                    targetIndex?.let { mainMenuView?.scrollToPosition(it)}
                    break

                }
            }
        }

        Log.i(TAG, "<didSvrReqSuccess Completed>")
    }

    /**
     * Maps searchCatId to the key and searchCatName to the name, recursing into childItems; a
     * CatId without children becomes a FilterItem with an empty child list.
     */
    fun CatId.toMenuItem(): FilterItem {
        return FilterItem(this.searchCatId, this.searchCatName, null, this.childItems.orEmpty().map { it.toMenuItem() })
    }

    fun getBackHandler(): (() -> Unit)? {
        return backHandler
    }

    fun getLogTag() : String {
        return TAG
    }

    fun getDelegate(): NewsMenuViewControllerDelegate? {
        return delegate
    }

    fun setDelegate(delegate: NewsMenuViewControllerDelegate?) {
        this.delegate = delegate
    }

    @JvmName("getMainAdapterFn") fun getMainAdapter(): NewsMenuAdapter {
        return mainAdapter
    }

    @JvmName("getSubAdapterFn") fun getSubAdapter(): NewsMenuAdapter {
        return subAdapter
    }

    @JvmName("getModelFn") fun getModel(): NewsMenuDataModel {
        return model
    }

    /**
     * The arguments are read here, before onViewCreated, so setupRecyclerViews and the first
     * didRecieveDataUpdate can see them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        backHandler = createBackHandler()
        arguments?.let {
            selectedCatIds=it.getStringArrayList("cat_ids")
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news_menu_view_controller,container, false)
    }


    /**
     * Detaches the adapters from the RecyclerViews and clears per-view state. delegate is nulled
     * as well, so after the view is recreated, setDelegate must be called again or clicks report
     * nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Without this removal, the listener would keep a reference to this fragment after its
        // view is destroyed, and a recreated view would add a second one.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        selectedCatIds = null
        initialized = false
        mainMenuView?.adapter = null
        subMenuView?.adapter = null
        subMenuBottomLine = null

        selectedIds.clear()
        delegate =null
        appLang=null

    }
    /**
     * Removes this fragment from AppUtils by its container id before the base teardown.
     */
    override fun onDestroy() {
        AppUtils.removeFragmentById(this,id  )
        super.onDestroy()
    }

    /**
     * setupRecyclerViews must come before loadMenu, because didRecieveDataUpdate reaches the
     * adapters through mainMenuView and subMenuView. With a null view, a synchronous answer would
     * mark nothing.
     */
    override fun onViewCreated(view:View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
        initialized = false
        model.delegate = this
        model.loadMenu()
        initialized = true
        // Reads the stored app language on the IO dispatcher, in a scope that is not tied to this
        // fragment's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            appLang = DefaultsKeys().appLang
        }

        backStackListener =
            FragmentManager.OnBackStackChangedListener {
                // Reactivate the menu when the news list is on top again
                if (isAdded) {
                    // Takes the topmost fragment in the parent manager, skipping Glide's manager
                    // fragment, and compares its tag.
                    val fragment = parentFragmentManager.fragments
                        .filter { it.tag != "com.bumptech.glide.manager" }.last()
                    when {
                        fragment.tag == "NewsListTableVC" -> reActivateMenu()
                        else -> {}
                    }
                }

            }
        // parentFragmentManager throws when the fragment is not attached, so registration checks
        // isAdded.
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        }

    }

    /**
     * Rebinds every row of both lists so the highlights follow the adapters' current selected ids.
     */
    fun reActivateMenu() {
        Log.i(TAG, "<reActiveMenu Completed>")

        mainMenuView?.adapter?.notifyDataSetChanged()
        subMenuView?.adapter?.notifyDataSetChanged()
    }

    /**
     * On a main click, the previous highlight is restyled, the tapped label is highlighted, all
     * selections are reset to just this key, and on a new key the sub list is rebuilt and criteria
     * are reported.
     */
    fun getMainCallbacks(): RecyclerviewCallbacks<FilterItem> {
        return object : RecyclerviewCallbacks<FilterItem> {
            override fun onItemClick(view: View, position: Int, item: FilterItem,itemSize: Int) {
                Log.i(TAG, "<getOnItemClick main> itemSize:"+(item.children?.size).toString())
                mainMenuView?.smoothScrollToPosition(position)
                mainSelectedIndex = position

                // reset main menu
                mainLabel?.apply {
                    typeface = Typeface.DEFAULT
                    setTextColor(requireContext().getColor(R.color.color_black))
                }
                // reset previous selected view typeface & color
                (mainMenuView?.adapter as? NewsMenuAdapter)?.selectedView?.apply {
                    typeface = Typeface.DEFAULT
                    setTextColor(requireContext().getColor(R.color.color_black))
                }
                val nameLabel = view.findViewById<TextView>(R.id.filter_name)
                nameLabel.setTextColor(requireContext().getColor(R.color.color_green_dark))
                nameLabel.typeface = Typeface.DEFAULT_BOLD
                // add new selected view
                mainLabel = nameLabel

                (mainMenuView?.adapter as? NewsMenuAdapter)?.clearSelectedIds()
                (subMenuView?.adapter as? NewsMenuAdapter)?.clearSelectedIds()
                selectedSubId = null
                (mainMenuView?.adapter as? NewsMenuAdapter)?.addSelectedId(  item.key)

                //refine condition when select the same item again
                if (item.key != selectedMainId) {
                    // show the sub menu
                    if ((item.children?.size ?:0) > 1) {
                        (subMenuView?.adapter as? NewsMenuAdapter)?.filters = item.children.orEmpty()
                        subMenuBottomLine?.visibility = View.VISIBLE

                    } else {
                        (subMenuView?.adapter as? NewsMenuAdapter)?.filters = arrayListOf()
                        subMenuBottomLine?.visibility = View.GONE

                    }

                    // setRefinementCriteria
                    val mainIdSelected: List<String>? = (mainMenuView?.adapter as? NewsMenuAdapter)?.selectedIds
                    val subIdSelected: List<String>? = (subMenuView?.adapter as? NewsMenuAdapter)?.selectedIds
                    if ((mainIdSelected?.size ?: 0 ) > 0 && (subIdSelected?.size ?:0 )>0) {

                            if (mainIdSelected?.firstOrNull()?.equals(item.key) != true) {
                                delegate?.didSelectMenuCriteria(
                                    "cat_ids" to (item.key?:""))
                            }

                    } else {
                        delegate?.didSelectMenuCriteria(
                            "cat_ids" to (item.key?:""))
                    }

                }
                selectedMainId = item.key
            }

            /**
             * Shows the sub list under the same rule as a click, then scrolls it to the first
             * child whose key is selected in the main adapter.
             */
            override fun scrollTo(position: Int, item: FilterItem) {
                mainMenuView?.scrollToPosition(position)

                // show the sub menu if it has more than one item
                when {
                    ( item.children?.size ?: 0 > 1) -> {
                        (subMenuView?.adapter as? NewsMenuAdapter)?.filters = item.children.orEmpty()
                        subMenuBottomLine?.visibility = View.VISIBLE

                    }
                    else -> {
                        (subMenuView?.adapter as? NewsMenuAdapter)?.filters = arrayListOf()
                        subMenuBottomLine?.visibility =View.GONE
                    }
                }

                val keys = (mainMenuView?.adapter as? NewsMenuAdapter)?.selectedIds
                item.children?.forEachIndexed { index, filterItem ->
                    if (keys?.contains(filterItem.key) == true) {
                        subMenuView?.scrollToPosition(index)
                        // forEachIndexed is inline, so this return leaves scrollTo itself after
                        // the first match.
                        return
                    }
                }
            }
        }
    }

    /**
     * The sub selection is cleared and then toggled with the tapped key, so earlier sub ids never
     * accumulate across clicks.
     */
    fun getSubCallbacks(): RecyclerviewCallbacks<FilterItem> {
        return object : RecyclerviewCallbacks<FilterItem> {
            override fun onItemClick(view: View, position: Int, item: FilterItem, itemSize:Int) {
                Log.i(TAG, "<getOnItemClick Sub> itemSize:"+(item.children?.size).toString())
                subSelectedIndex = position
                subMenuView?.smoothScrollToPosition(position)


                // reset sub menu
                subLabel?.apply {
                    typeface = Typeface.DEFAULT
                    setTextColor(requireContext().getColor(R.color.color_black))
                }
                // reset previous selected view typeface & color
                (subMenuView?.adapter as? NewsMenuAdapter)?.selectedView?.apply {
                    typeface = Typeface.DEFAULT
                    setTextColor(requireContext().getColor(R.color.color_black))
                }
                (subMenuView?.adapter as? NewsMenuAdapter)?.clearSelectedIds()
                (subMenuView?.adapter as? NewsMenuAdapter)?.toggleSelectedId( item.key)
                val nameLabel = view.findViewById<TextView>(R.id.filter_name)
                nameLabel.typeface = Typeface.DEFAULT_BOLD
                nameLabel.setTextColor(requireContext().getColor(R.color.color_green_dark))
                // add new selected view
                subLabel = nameLabel
                Log.i(TAG, "<rv_news_sub_menu Sub> :"+(subMenuView?.adapter as? NewsMenuAdapter)?.selectedIds?.joinToString(","))

                // setRefinementCriteria
                // refine condition when select the same item again
                if (item.key != selectedSubId) {
                    // Reports the sub ids joined with commas, for example ["B2"] gives ("cat_ids",
                    // "B2"). When no sub id is selected, it falls back to the first main id, and
                    // with neither nothing is sent.
                    if (((subMenuView?.adapter as? NewsMenuAdapter)?.selectedIds?.size ?: 0) > 0) {
                        delegate?.didSelectMenuCriteria(
                            "cat_ids" to ((subMenuView?.adapter as? NewsMenuAdapter)?.selectedIds?.joinToString(",") ?: "")
                        )
                    } else {
                        val mainIdSelected = (mainMenuView?.adapter as? NewsMenuAdapter)?.selectedIds
                        if ((mainIdSelected?.size ?: 0) > 0) {
                            mainIdSelected?.firstOrNull()?.let {
                                delegate?.didSelectMenuCriteria(
                                    "cat_ids" to it
                                )
                            }
                        }
                    }
                }

                selectedSubId = item.key
            }

            /**
             * Left empty, so the adapter's scroll requests do not move the sub list.
             */
            override fun scrollTo(position: Int, item: FilterItem) {

            }
        }
    }


}
