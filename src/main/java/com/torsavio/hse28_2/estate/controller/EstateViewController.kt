package com.torsavio.hse28_2.estate.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import app.binding.EstateViewBinding
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.applyAppLanguage
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import hk.com.squarefoot.app.R

/**
 * The estate search: the filter menu (EstateHorizMenuViewController) above the estate list
 * (EstateListFragment). The menu's criteria are the list's; a row opens the estate's detail in
 * fl_detail_container.
 */
class EstateViewController : ErrorHandlingFragment(), EstateHorizMenuViewControllerDelegate {

    val logTag = "EstateVC"

    private var _binding: EstateViewBinding? = null

    /** Only valid between onCreateView and the view's teardown. */
    val binding: EstateViewBinding get() = _binding!!

    var menuCriteria: List<Pair<String, String>> = emptyList()
        private set

    val menuViewModel: EstateHorizMenuViewController by lazy { EstateHorizMenuViewController() }

    val listViewModel: EstateListFragment by lazy { EstateListFragment() }

    private val menuContainer: FrameLayout by lazy { FrameLayout(requireContext()) }

    private val listContainer: FrameLayout by lazy { FrameLayout(requireContext()) }

    /** Back closes an open filter pop-up first; it is enabled only while one shows. */
    private val closePopupCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            menuViewModel.resetFilters()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyAppLanguage(this, DefaultsKeys().appLang)
        activity?.onBackPressedDispatcher?.addCallback(this, closePopupCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = EstateViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)

        menuViewModel.setTopContainer(binding.menuPopUp)
        menuViewModel.setBottomContainer(binding.blockAreaList)
        menuViewModel.setDelegate4(this)
        // The list loads once the menu has loaded (didLoadMenuData), with the menu's criteria.
        listViewModel.initialized = true

        listContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        listContainer.id = View.generateViewId()
        menuContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        menuContainer.id = View.generateViewId()
        (menuContainer.parent as? ViewGroup)?.removeView(menuContainer)
        (listContainer.parent as? ViewGroup)?.removeView(listContainer)
        binding.estateMenu.addView(menuContainer)
        binding.estateList.addView(listContainer)

        removeFragmentByTag(this, "EstateHorizMenuVC")
        removeFragmentByTag(this, "EstateListVC")
        parentFragmentManager.beginTransaction()
            .add(menuContainer.id, menuViewModel, "EstateHorizMenuVC")
            .add(listContainer.id, listViewModel, "EstateListVC")
            .commit()

        binding.toolbar.toolBarSearch.text = resources.getString(R.string.estate_title)
        binding.toolbar.toolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (isAdded) parentFragmentManager.popBackStack()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, "${logTag}_onResume")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        // The menu and the list sit in the activity's fragment manager: they leave with this screen.
        if (!requireActivity().isDestroyed) {
            removeFragmentById(this, listViewModel.id)
            removeFragmentById(this, menuViewModel.id)
        }
        super.onDestroy()
    }

    override fun didGetSortItem(sortItem: FilterItem) {}

    override fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean) {
        this.menuCriteria = menuCriteria.toList()
        if (isAdded) listViewModel.applyCriteria(this.menuCriteria)
    }

    override fun didLoadMenuData(menuCriteria: List<Pair<String, String>>?, sortItem: FilterItem?, menuKeyList: List<String>?) {
        menuCriteria?.let { this.menuCriteria = it.toList() }
        listViewModel.criteria = this.menuCriteria
        listViewModel.loadData()
    }

    override fun isShowPopupWindow(isShow: Boolean) {
        closePopupCallback.isEnabled = isShow
    }
}
