/*
 * Shows a page of four rows, favourite and viewed properties, each split into buy and rent, with a
 * count beside each row. Stored history ids go to MyPageActionDataModel, which answers through
 * didGetValidCount, and the reply's type name picks which label to fill. A tapped row opens
 * PropertyViewController in the detail container with a myfav or myvisited criterion, and that
 * controller reports back through didPropertyView, which refreshes the counts and hands the pop
 * action to ActionRunner. The toolbar back button, the system back key and the back-stack listener
 * all route to the same pop of the parent fragment manager.
 */
package mypage

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import app.binding.MyPageViewControllerBinding
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.UserDefaults.DefaultsKeysFavVisited
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.mypage.model.MyPageActionDataModel
import com.torsavio.hse28_2.mypage.model.MyPageActionDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyViewController
import com.torsavio.hse28_2.property.controller.PropertyViewControllerDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.swipe.ActionRunner

/**
 * Acts as delegate both for the property lists it opens and for the data model it creates, so
 * replies from either come back into this fragment.
 */
class MyPageViewController : ErrorHandlingFragment(), PropertyViewControllerDelegate , MyPageActionDataModelDelegate {

    /**
     * Filled from the "param1" and "param2" arguments in onCreate and cleared in onDestroy.
     */
    private var firstParam : String? = null
    private var secondParam : String? = null
    /**
     * Set in onCreateView and cleared in onDestroy; read only through getBinding.
     */
    private var binding: MyPageViewControllerBinding? = null
    private val logTag = "MyPageVC"

    /**
     * Added to the parent fragment manager in onViewCreated, and removed in onDestroyView and
     * before each pop.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Created in onViewCreated; while it is null, count requests are skipped without any error.
     */
    private var dataModel: MyPageActionDataModel? = null

    /**
     * Wraps popBackStack in a lambda so the same action can be handed to ActionRunner or invoked
     * directly by the back handlers.
     */
    private fun createPopAction(): () -> Unit {
        return {
            popBackStack()
        }
    }

    /**
     * Detaches the back-stack listener first, so the immediate pop started here does not call
     * onBackStackChanged again. Does nothing once the fragment is no longer added.
     */
    private fun popBackStack() {
        if (isAdded) {
            backStackListener?.let {
                if (isAdded) {
                    parentFragmentManager.removeOnBackStackChangedListener(it)
                }
            }
            parentFragmentManager.popBackStackImmediate()
        }
    }

    /**
     * Ignores fragments tagged "com.bumptech.glide.manager" and checks whether the last remaining
     * fragment carries the tag held in logTag, "MyPageVC"; only then is the pop action passed to
     * ActionRunner.
     */
    private fun onBackStackChanged() {
        if (isAdded) {
            val ipft = parentFragmentManager.fragments.filter { f -> f.tag != "com.bumptech.glide.manager" }
            val fragmentIndex = ipft.last().tag
            val isLast = fragmentIndex == logTag
            if (isLast) {
                Log.i(logTag, "$logTag addOnBackStackChangedListener - fragmentIndex isLast:${fragmentIndex}")
                ActionRunner().run(createPopAction())
            }
        }
    }
    /**
     * Required by PropertyViewControllerDelegate; this screen takes no action on it.
     */
    override fun didPopBackStackImmediate() {
    }

    /**
     * Throws NullPointerException if called before onCreateView or after onDestroy has cleared the
     * binding.
     */
    private fun getBinding(): MyPageViewControllerBinding {
        return binding!!
    }

    /**
     * A null list gives an empty result; otherwise each item's value is kept in order, duplicates
     * included.
     */
    private fun List<HistoryItem>?.toIdList(): List<String> {
        val ids = mutableListOf<String>()
        this?.forEach { ids.add(it.value) }
        return ids
    }

    /**
     * An empty id list shows "(0)" at once without asking the data model; with ids, the label
     * changes only when didGetValidCount replies.
     */
    private fun loadValidCount(ids: List<String>, type: MyPageActionDataModel.TYPE) {
        if (ids.count() > 0) {
            dataModel?.requestValidCount(ids, type)
        } else {
            updateCountLabel("0", type.name)
        }
    }

    /**
     * Matches type against the TYPE constant names; for example "viewedAptRentCount" with "5" puts
     * "(5)" into tvViewedRentCount. Any other name is ignored, and nothing changes once the
     * fragment is detached.
     */
    private fun updateCountLabel(validCount: String, type: String) {
        if (isAdded) {
            when (type) {
                MyPageActionDataModel.TYPE.favAptBuyCount.name -> {
                    getBinding().tvMyFavBuyCount.setTextOrHide("($validCount)")
                }
                MyPageActionDataModel.TYPE.favAptRentCount.name -> {
                    getBinding().tvMyFavRentCount.setTextOrHide("($validCount)")
                }
                MyPageActionDataModel.TYPE.viewedAptBuyCount.name -> {
                    getBinding().tvViewedBuyCount.setTextOrHide("($validCount)")
                }
                MyPageActionDataModel.TYPE.viewedAptRentCount.name -> {
                    getBinding().tvViewedRentCount.setTextOrHide("($validCount)")
                }
                else -> {

                }
            }
        }
    }

    /**
     * Sets the toolbar title and back button, starts the four count requests, then wires the four
     * rows. The rows differ only in BUY or RENT and in the "myfav" or "myvisited" criterion.
     */
    private fun bindNavigationClicks() {
        getBinding().toolbar.tvTitle.text = resources.getString(R.string.home_bottom_nav_menu_fav)
        getBinding().toolbar.btnBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        })

        loadFavVisitedCounts()

        getBinding().buyRow.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                AppPreferences.putBoolean("property_is_header_nav", true)
                val controller = PropertyViewController.factory.create(
                    buyRent = Property_Key.BuyRent.BUY,
                    pageChannel = Property_Key.MobilePageChannel.ALL,
                    isRootPage = false,
                    isWebEntry = true,
                    isIsolated = false
                )
                // Limits the opened list to favourites; the viewed rows use "myvisited" instead.
                controller.activeCriteria = hashMapOf("myfav" to "1")
                // Routes the list's didPropertyView call back to this fragment.
                controller.delegate = this@MyPageViewController
                showFragment(R.id.fl_detail_container, controller, parentFragmentManager, "PropertyVC")
            }
        })

        getBinding().rentRow.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                AppPreferences.putBoolean("property_is_header_nav", true)
                val controller = PropertyViewController.factory.create(
                    buyRent = Property_Key.BuyRent.RENT,
                    pageChannel = Property_Key.MobilePageChannel.ALL,
                    isRootPage = false,
                    isWebEntry = true,
                    isIsolated = false
                )
                controller.activeCriteria = hashMapOf("myfav" to "1")
                controller.delegate = this@MyPageViewController
                showFragment(R.id.fl_detail_container, controller, parentFragmentManager, "PropertyVC")
            }
        })

        getBinding().viewedBuyRow.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                AppPreferences.putBoolean("property_is_header_nav", true)
                val controller = PropertyViewController.factory.create(
                    buyRent = Property_Key.BuyRent.BUY,
                    pageChannel = Property_Key.MobilePageChannel.ALL,
                    isRootPage = false,
                    isWebEntry = true,
                    isIsolated = false
                )
                controller.activeCriteria = hashMapOf("myvisited" to "1")
                controller.delegate = this@MyPageViewController
                showFragment(R.id.fl_detail_container, controller, parentFragmentManager, "PropertyVC")
            }
        })

        getBinding().viewedRentRow.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                AppPreferences.putBoolean("property_is_header_nav", true)
                val controller = PropertyViewController.factory.create(
                    buyRent = Property_Key.BuyRent.RENT,
                    pageChannel = Property_Key.MobilePageChannel.ALL,
                    isRootPage = false,
                    isWebEntry = true,
                    isIsolated = false
                )
                controller.activeCriteria = hashMapOf("myvisited" to "1")
                controller.delegate = this@MyPageViewController
                showFragment(R.id.fl_detail_container, controller, parentFragmentManager, "PropertyVC")
            }
        })

    }

    /**
     * Reads the four stored history lists, each through a new DefaultsKeysFavVisited, and asks one
     * count for each; every reply is routed to its label by type name.
     */
    private fun loadFavVisitedCounts() {

        val buyFavIds = DefaultsKeysFavVisited().propertyBuyFav.toIdList()
        val rentFavIds = DefaultsKeysFavVisited().propertyRentFav.toIdList()
        val buyVisitedIds = DefaultsKeysFavVisited().propertyBuyVisited.toIdList()
        val rentVisitedIds = DefaultsKeysFavVisited().propertyRentVisited.toIdList()

        loadValidCount(buyFavIds, MyPageActionDataModel.TYPE.favAptBuyCount)
        loadValidCount(rentFavIds, MyPageActionDataModel.TYPE.favAptRentCount)
        loadValidCount(buyVisitedIds, MyPageActionDataModel.TYPE.viewedAptBuyCount)
        loadValidCount(rentVisitedIds, MyPageActionDataModel.TYPE.viewedAptRentCount)
    }
    /**
     * A null type is logged and dropped; otherwise the count string is shown as given, inside
     * parentheses.
     */
    override fun didGetValidCount(validCount: String, type: String?) {
        Log.i(logTag, "type - ${type}" + " validCount -  ${validCount}")
        type?.let { e ->

            updateCountLabel(validCount,e)
        }
    }

    /**
     * Shows the activity's bottom navigation again, reloads all four counts from stored ids, and
     * passes the pop action to ActionRunner.
     */
    override fun didPropertyView() {
        if (isAdded) {
            val bv = requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
            bv?.visibility = View.VISIBLE
        }
        loadFavVisitedCounts()
        ActionRunner().run(createPopAction())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstParam = it.getString("param1")
            secondParam = it.getString("param2")
        }
        // The callback is registered with this fragment as lifecycle owner, so it is enabled only
        // while the fragment is at least started and is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.let { dispatcher ->
            dispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createPopAction().invoke()
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MyPageViewControllerBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Drops every held reference before the base call, then calls removeFragmentById with this
     * fragment's id.
     */
    override fun onDestroy() {
        binding = null
        dataModel = null
        backStackListener = null
        firstParam = null
        secondParam = null
        removeFragmentById(this.id)
        super.onDestroy()
    }

    /**
     * Pairs with the listener added in onViewCreated, so a rebuilt view does not leave an older
     * listener attached.
     */
    override fun onDestroyView() {
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    /**
     * Ends the Baidu page record begun in onResume, under the same name and the same
     * "baiduAnalytics" switch, which defaults to off.
     */
    override fun onPause() {
        super.onPause()
        if (isAdded) {
            val baiduAnalyticsOn = AppPreferences.getBoolean("baiduAnalytics",false)
            if (baiduAnalyticsOn) {
                StatService.onPageEnd(requireContext(), logTag)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // The "_onResume" suffix separates this screen-view log from the one sent in
        // onViewCreated.
        logFragmentScreenView(logTag + "_onResume")
        if (isAdded) {
            val baiduAnalyticsOn = AppPreferences.getBoolean("baiduAnalytics",false)
            if (baiduAnalyticsOn) {
                StatService.onPageStart(requireContext(), logTag)
            }
        }
    }

    /**
     * Order matters: the data model must exist before bindNavigationClicks, which requests the
     * counts through dataModel and would skip them while it is null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag)
        ActionRunner().run(createPopAction())
        val listener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }
        backStackListener = listener
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(listener)
        }
        val context = requireContext()
        dataModel = MyPageActionDataModel(context).apply {
            delegate = this@MyPageViewController
        }
        bindNavigationClicks()
        // Hides the activity's loading frame once the page is wired.
        activity?.findViewById<FrameLayout>(R.id.fl_nav_container_loading)?.visibility = View.GONE
    }

    /**
     * Required by PropertyViewControllerDelegate; this screen takes no action on it.
     */
    override fun simpleCompanyInfo(isDownwards: Boolean) {
    }

    companion object

}
