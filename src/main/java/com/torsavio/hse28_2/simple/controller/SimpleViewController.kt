/*
 * Runs a new-properties search screen that hosts a horizontal filter menu fragment and a paging
 * list fragment, plus a toolbar with back, reset, favourite-toggle and keyword search controls.
 * Menu selections arrive through didSelectMenuCriteria and the search box sets the keyword; both
 * are stored in criteria and keywordCriteria, which refreshList merges into one list and sends to
 * the list controller. favStatus switches between a normal search and a favourites-only view,
 * which changes both the query and what the reset button does. onViewCreated must run first: it
 * creates the child containers, adds the child fragments and wires every listener and delegate
 * that the other methods rely on.
 */
package com.torsavio.hse28_2.simple.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.OnBackPressedCallback

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.listenFragmentResult
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.prepareToLeave
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.showAlertDialog

import hk.com.squarefoot.app.R

import io.blushine.android.ui.showcase.MaterialShowcaseView

import app.simplelist.NewPropertiesAdapter

import prefs.AppPreferences

class SimpleViewController : ErrorHandlingFragment(),SimpleHorizMenuViewControllerDelegate,
    FavouriteDelegate {
    /**
     * Default lets menu and keyword criteria drive the list; Favourite narrows the list to saved
     * ids and turns the reset button into delete-all-favourites.
     */
    enum class FAV_VISITED_STATUS {
        Default,Favourite
    }

    val TAG = "SimpleVC"

    var exchangeIcon: ImageView? = null
    var resetButton: ImageView? = null
    var toolBarBack: RelativeLayout? = null
    var searchEditText: EditText? = null
    var searchClearButton: FrameLayout? = null
    /**
     * Menu-selected key/value pairs, replaced as a whole by setCriteria. refreshList copies it
     * before adding extra pairs, so the favourite-only pairs never stay in this list.
     */
    var criteria: List<Pair<String, String>> = mutableListOf()
    /**
     * Holds a value only when its value part is non-empty; setKeywordCriteria turns an empty
     * keyword into null.
     */
    var keywordCriteria: Pair<String,String>? = null

    /**
     * Built in showFavShowcase, shown from the fragment-result listener, and hidden by back
     * presses while visible; showcaseShown stops a second show for this fragment instance.
     */
    var showcaseView: MaterialShowcaseView? = null
    var showcaseShown: Boolean = false

    /**
     * Criteria with these keys do not count toward enabling the reset button. The same list is
     * handed to the menu controller as filterKeys.
     */
    val ignoredKeys = listOf("district_id","developer_id","price_min","price_max","permit_year")
    /**
     * Returns a lambda rather than running at once, because it is invoked from click and back
     * callbacks. The isAdded check keeps it from touching parentFragmentManager after the fragment
     * is detached. It clears both entry preferences before prepareToLeave and popBackStack.
     */
    private fun createPopAction() = {
        if (isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            prepareToLeave()
            parentFragmentManager.popBackStack()
        }
    }
    var favStatus = FAV_VISITED_STATUS.Default

    private fun getFavourite() = favourite.value
    /**
     * Lazy because requireContext only works once the fragment is attached. The first access in
     * onViewCreated registers this screen as the delegate, and later deletes go through the same
     * instance.
     */
    private val favourite = lazy {
        Favourite(
            requireContext(),
            DefaultsKeys().new_properties_fav,
            History.APPLICATION.newProperties
        )
    }
    private fun getListContainer() = listContainer.value
    /**
     * The two containers get ids in onViewCreated; onDestroy uses those ids to remove the child
     * fragments placed in them.
     */
    private val listContainer = lazy {
        FrameLayout(requireContext())
    }
    private fun getMenuContainer() = menuContainer.value
    private val menuContainer = lazy {
        FrameLayout(requireContext())
    }
    fun getListController() = listController.value
    /**
     * One list controller and one menu controller are created per fragment instance and reused
     * across every call.
     */
    private val listController = lazy {
        PagingController()
    }
    fun getMenuController() = menuController.value
    private val menuController = lazy {
        SimpleHorizMenuViewController()
    }
    /**
     * Clears the search text, empties criteria with skipRefreshUI set to false so the menu
     * controller is reset too, drops the keyword, then reloads the list.
     */
    private fun createResetAction() = {
        searchEditText?.text?.clear()
        setCriteria(mutableListOf(),false)
        setKeywordCriteria(null)
        refreshList()
    }

    /**
     * Builds the tooltip that points at the favourite icon, but does not show it. singleUse with a
     * fixed id lets the showcase library skip it once it has been seen.
     */
    private fun showFavShowcase(){
        MaterialShowcaseView.Builder(requireActivity())

            .setTarget(requireView().findViewById<ImageView>(R.id.iv_tool_bar_exchange))
            .setContentText(resources.getString(R.string.showcase_fav))
            .setBackgroundColor(requireContext().getColor(R.color.color_hse28green))
            .setDismissOnTouch(true)
            .singleUse("firstCickFav")
            .setDelay(0).
            build().let {
                it.alpha = 0.9f
                showcaseView = it
        }

    }

    /**
     * Example: criteria [price_min=100] with no keyword leaves reset disabled, because price_min
     * is an ignored key. Adding the keyword ("keyword","tower") enables it, since "keyword" is not
     * in ignoredKeys.
     */
    private fun refreshList(vcLoaded:Boolean = true){
        val activeCriteria = mutableListOf<Pair<String,String>>()
        activeCriteria.addAll(criteria)
        keywordCriteria?.let {
            activeCriteria.add(it)
        }

        when (favStatus) {
            FAV_VISITED_STATUS.Default -> {
                resetButton?.isEnabled = false
                resetButton?.setImageResource(R.drawable.disable_reset)
                // Enable reset once any criterion falls outside the ignored keys
                activeCriteria.firstOrNull{ it.first !in ignoredKeys  }?.let {
                    resetButton?.isEnabled = true
                    resetButton?.setImageResource(R.drawable.icons8_recurring_appointment)
                }
            }
            // Reads a fresh Favourite so the count and id list match what is stored now. The reset
            // icon shows a filled delete when favourites exist, and the query gains myfav=1 plus
            // the ids from toRevString.
            FAV_VISITED_STATUS.Favourite -> {
                val fav = Favourite(
                    requireContext(),
                    DefaultsKeys().new_properties_fav,
                    History.APPLICATION.newProperties
                )
                    fav.let{
                        if(it.count() > 0){
                            resetButton?.isEnabled = true
                            resetButton?.setImageResource(R.drawable.icons_filled_delete)
                        } else {
                            resetButton?.isEnabled = false
                            resetButton?.setImageResource(R.drawable.icon_delete)
                        }
                    }
                activeCriteria.add(("myfav" to "1"))
                activeCriteria.add(("id" to fav.toRevString()))
            }
        }
        Log.i(TAG,"Criteria: $activeCriteria")
        // Jumps back to the top so a new result set does not open partway down the old scroll
        // position.
        getListController().recyclerView?.scrollToPosition(0)

        // When true, the adapter is emptied before applyCriteria so old rows are not shown with
        // new results. When false, the criteria are only stored on the list controller and no load
        // is started here.
        if( vcLoaded) {
            (getListController().recyclerView?.adapter as NewPropertiesAdapter).setItems(mutableListOf())
            getListController().applyCriteria(activeCriteria)
        } else {
            getListController().criteria = activeCriteria
        }
    }

    /**
     * Flips the mode, then updates the icon tint and data name before refreshList, which decides
     * the final reset-button state.
     */
    fun toggleFavourite(){
        favStatus = when (favStatus) {
            FAV_VISITED_STATUS.Default -> {
                FAV_VISITED_STATUS.Favourite
            }
            FAV_VISITED_STATUS.Favourite -> {
                FAV_VISITED_STATUS.Default
            }
        }
        updateFavouriteState()
        refreshList()
    }

    override fun didFavSyncFromServer() {
    }

    override fun didFavAdded(id: String) {
    }

    override fun didFavRemovedOld(id: String) {
    }

    /**
     * Returns early when detached, because requireContext and getString would throw. Open dialogs
     * are dismissed before the error alert is shown.
     */
    override fun didFavFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (!isAdded) return
        dismissDialogs(requireContext())
        requireContext().let { context ->
            showAlertDialog(
                context = context,
                title = null,
                message = errorMsg,
                yesBtnTxt  = getString(R.string.common_confirm)
            )
        }
    }

    override fun didFavClearOldFmSvr() {
    }

    override fun didFavFailWithExceedLimit(id: String) {
    }

    /**
     * Deleting all favourites lands here; the reload brings in the now-empty favourite list and
     * greys out the delete button.
     */
    override fun didFavRemovedAll() {
        Log.i(TAG,"didFavRemovedAll ")
        refreshList()
    }

    override fun didFavRemoved(id: String) {
    }

    override fun didGetSortItem(sortItem: FilterItem) {
    }

    /**
     * Always stores the criteria with the default skipRefreshUI of true, so the selection is not
     * pushed back into the menu that sent it. The incoming skipRefreshUI flag plays no part.
     */
    override fun didSelectMenuCriteria(menuCriteria: MutableList<Pair<String, String>>,skipRefreshUI:Boolean) {
        setCriteria(menuCriteria)
        refreshList()
    }

    override fun didLoadMenuData() {
    }
    /**
     * The touch listener returns isShow, so while the popup is open the list consumes every touch
     * and cannot scroll. Once it closes, touches pass through again.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun isShowPopupWindow(isShow: Boolean) {
        Log.i(TAG,"isShowPopupWindow com ----------------------------- "+isShow)
        getListController().recyclerView?.setOnTouchListener(
            { v, event -> // consume touches while the popup is shown
                isShow
            }
        )
        getListController().recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Both branches only build a dialog; nothing changes until the user confirms. Default confirms
     * a criteria reset, while Favourite confirms deleting every saved new-property favourite.
     */
    fun confirmReset(){
        when (favStatus) {
            FAV_VISITED_STATUS.Default -> {
                if( isAdded ) {
                    showAlertDialog(
                        context = context,
                        message = resources.getString( R.string.menu_reset_criteria_msg ),
                        yesBtnTxt = resources.getString( R.string.common_confirm ),
                        yesBtnAction = createResetAction(),
                        noBtnTxt = resources.getString( R.string.common_cancel )
                    )
                }
            }
            FAV_VISITED_STATUS.Favourite -> {
                if( isAdded ) {
                    showAlertDialog(
                        context = context,
                        message = resources.getString(
                            R.string.fav_remove_all_msg,
                            resources.getString( R.string.new_properties ),
                            ""
                        ),
                        yesBtnTxt = resources.getString( R.string.common_confirm ),
                        yesBtnAction = createClearFavAction(),
                        noBtnTxt = resources.getString( R.string.common_cancel )
                    )
                }
            }
        }
    }

    /**
     * Only removes the favourites. The list is reloaded later through the didFavRemovedAll
     * delegate callback.
     */
    private fun createClearFavAction() = {
        getFavourite().removeAll()
    }

    /**
     * Tints the icon yellow in Favourite mode and black otherwise, and selects the list's
     * data-name string for the mode.
     */
    fun updateFavouriteState(){
        exchangeIcon?.setColorFilter( requireContext().getColor( when(favStatus) {
            FAV_VISITED_STATUS.Favourite -> R.color.color_fav_yellow
            else ->  R.color.color_black
        }))
        val fav = Favourite(
            requireContext(),
            DefaultsKeys().new_properties_fav,
            History.APPLICATION.newProperties
        )
        // This only enables the button and never disables it; the refreshList that follows in
        // toggleFavourite sets the final state for both cases.
        if(fav.count() > 0) {
            resetButton?.isEnabled = true
            resetButton?.setImageResource(R.drawable.icons_filled_delete)
        }

        when (favStatus) {
            FAV_VISITED_STATUS.Favourite -> getListController().dataNameRes = R.string.new_properties_fav_dataName
            else -> getListController().dataNameRes = R.string.new_properties
        }
    }

    /**
     * JvmName avoids a JVM signature clash with the setter generated for the keywordCriteria
     * property. Example: ("keyword","") stores null, while ("keyword","tower") is stored as given.
     */
    @JvmName("setKeywordCriteriaFn") fun setKeywordCriteria(keywordsCriteria:Pair<String, String>?){
        if(keywordsCriteria != null &&  keywordsCriteria.second != "") {
            keywordCriteria = keywordsCriteria
        } else {
            keywordCriteria = null
        }
    }

    /**
     * With the default skipRefreshUI of true, only the local list changes. False also pushes a
     * mutable copy to the menu controller so its UI matches.
     */
    fun setCriteria(menuCriteria: List<Pair<String, String>>,skipRefreshUI:Boolean = true){
        criteria = menuCriteria
        if(!skipRefreshUI)
            getMenuController().setMenuCriteria(menuCriteria.toMutableList())
    }

    private var param1: String? = null
    private var param2: String? = null

    /**
     * The back callback is tied to this fragment's lifecycle. A visible showcase is closed first
     * and the screen stays; otherwise the pop action runs. The bottom navigation is hidden while
     * this screen is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        activity?.let {
            it.onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true /* enabled by default */) {
                    override fun handleOnBackPressed() {
                        showcaseView?.let {
                            if(it.isShown) {
                                it.hide()
                                return
                            }
                        }
                        createPopAction().invoke()
                    }
                }
            )
        }
        activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_simple_view_controller, container, false)
    }

    /**
     * Removes the child fragments by their container ids before the base class tears down.
     */
    override fun onDestroy() {
        removeFragmentById(getListContainer().id)
        removeFragmentById(getMenuContainer().id)
        super.onDestroy()
    }
    /**
     * Order matters here: the containers need ids before fragments are added to them, and the
     * delegates are set last, after the controllers exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(TAG)
        showFavShowcase()

        getListContainer().layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )

        // generateViewId gives each runtime container a unique id for the fragment transaction to
        // target.
        getListContainer().id = View.generateViewId()


        getMenuContainer().layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )

        getMenuContainer().id = View.generateViewId()

        // Fragments under the same logTag are handled by removeFragmentByTag before the add calls.
        // commit() runs the transaction later, so the containers attached just below are in the
        // hierarchy by the time the fragments are placed.
        parentFragmentManager.beginTransaction().apply{
            removeFragmentByTag( getMenuController().logTag )
            removeFragmentByTag( getListController().logTag )

            add(getMenuContainer().id, getMenuController(), getMenuController().logTag)
            add(getListContainer().id, getListController(), getListController().logTag)
            commit()
        }

        view.findViewById<FrameLayout>(R.id.simpleMenuFragment).apply {
            addView(getMenuContainer())
        }

        view.findViewById<FrameLayout>(R.id.simpleListFragment).apply {
            addView(getListContainer())
        }

        resetButton = requireView().findViewById<ImageView>(R.id.iv_tool_bar_reset)
        exchangeIcon = requireView().findViewById<ImageView>(R.id.iv_tool_bar_exchange)
        toolBarBack = requireView().findViewById<RelativeLayout>(R.id.tool_bar_back)
        searchEditText = requireView().findViewById<EditText>(R.id.edtSearch)
        searchClearButton = requireView().findViewById<FrameLayout>(R.id.btn_clear_edtSearch)


        exchangeIcon?.setImageResource(R.drawable.icons8_filled_like)


        // Starts disabled; the first refreshList decides whether criteria or favourites justify
        // enabling it.
        resetButton?.isEnabled = false

        toolBarBack?.apply{
            // Same behaviour as the system back button: hide a visible showcase, otherwise leave
            // the screen.
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                        showcaseView?.let {
                            if(it.isShown) {
                                it.hide()
                                return
                            }
                        }
                        createPopAction().invoke()

                }
            }
            )
        }
        resetButton?.apply{
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    confirmReset()
                }
        }
            )
        }

        exchangeIcon?.apply{

            // Scrolls to the top before switching mode; refreshList scrolls again after the
            // criteria are rebuilt.
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    getListController().recyclerView?.scrollToPosition(0)
                    toggleFavourite()
                }
            }
            )

        }
        // Clears the text and drops the keyword (an empty value becomes null) without reloading.
        // The shown results stay until the next refreshList.
        searchClearButton?.let{
            it.setOnClickListener(object: ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    searchEditText?.text?.clear()
                    setKeywordCriteria(Pair("keyword",""))
                }
            }
            )}


        searchEditText?.addTextChangedListener( object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // emptyToGoneVisibility is fed the current text on every edit, so the clear button's
            // visibility follows whether the box is empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                searchClearButton?.visibility = emptyToGoneVisibility( s.toString() )
            }
        }
        )
        searchEditText?.apply {
            // Reacts to the IME search action or a hardware Enter key-down only; returning true
            // consumes the event. The text is trimmed, so input made only of spaces clears the
            // keyword.
            setOnEditorActionListener { v, actionId, event ->
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                    ((event?.keyCode == KeyEvent.KEYCODE_ENTER) &&
                            (event?.action == KeyEvent.ACTION_DOWN))
                ) {

                    setKeywordCriteria(Pair("keyword",v.text.toString().trim() ))
                    clearFocusAndHideKeyboard(v)

                    refreshList()
                    return@setOnEditorActionListener true
                } else {
                    return@setOnEditorActionListener false
                }
            }


        }
        // The menu receives the same ignored keys, and both delegates route menu selections and
        // favourite events back into this screen.
        getMenuController().filterKeys = ignoredKeys
        getMenuController().setDelegate(this)
        getFavourite().delegate = this


        // The first "newPropertiesClickFav" result shows the favourite tooltip; showcaseShown
        // blocks any repeat for this instance, and isAdded avoids showing it after detach.
        listenFragmentResult("newPropertiesClickFav") { s: String, bundle: Bundle ->
            bundle.getBoolean("status")
            if(!showcaseShown) {

                showcaseShown = true
                if (isAdded)
                    showcaseView?.show()
            }
        }
    }

    companion object {
    }

}
