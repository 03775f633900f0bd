package com.torsavio.hse28_2.Mortgage.Controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.MortgageBankOffersBinding
import app.menu.Menu
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import hk.com.squarefoot.app.R

/**
 * The bank offers page of the mortgage screen: the offers menu above the offers list. The list
 * loads when the page is first shown; a menu choice reloads it with the chosen criteria.
 */
class BankOffersFragment : ErrorHandlingFragment(), MortgageBankOffersMenuViewControllerDelegate,
    MortgageBankOffersListViewControllerDelegate {

    companion object {
        /** isFirstPage: the mortgage screen was opened on this page, so it loads at once. */
        @JvmStatic
        fun newInstance(isFirstPage: Boolean) = BankOffersFragment().apply {
            arguments = Bundle().apply { putBoolean("isFirstPage", isFirstPage) }
        }
    }

    private var binding: MortgageBankOffersBinding? = null
    private val menuController = MortgageBankOffersMenuViewController()
    private val listController = MortgageBankOffersListFragment()
    private var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MortgageBankOffersBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        menuController.viewControllerDelegate = this
        menuController.contentContainer = binding?.flMenuPopUp
        menuController.headerContainer = binding?.flBlockAreaList
        listController.setDelegate(this)
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_menu, menuController)
            .replace(R.id.fl_list, listController)
            .commitNow()
        if (arguments?.getBoolean("isFirstPage") == true) onTabShown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** The page became visible: the list loads the first time. */
    fun onTabShown() {
        if (loaded || !isAdded) return
        loaded = true
        listController.applyCriteria(menuController.selectedCriteria)
    }

    /** Clears the menu's choices and reloads the list without criteria. */
    fun reset() {
        if (!isAdded) return
        menuController.resetFilters()
        menuController.applyMenuCriteria(mutableListOf())
        listController.applyCriteria(emptyList())
    }

    override fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean) {
        listController.applyCriteria(menuCriteria.filter { it.second.isNotEmpty() })
    }

    override fun didLoadMenuData(menuCriteria: List<Pair<String, String>>?, menuKeyList: List<String>?) {
    }

    override fun isShowPopupWindow(isShow: Boolean) {
    }

    override fun didLoadMenu(menu: Menu?) {
        menuController.loadMenuData(menu)
    }
}
