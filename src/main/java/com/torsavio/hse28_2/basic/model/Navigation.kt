package com.torsavio.hse28_2.basic.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.core.os.bundleOf
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.epi.controller.EPIFragment
import com.torsavio.hse28_2.epi.controller.HistoricalDataController
import com.torsavio.hse28_2.epi.controller.LatestTransViewController
import com.torsavio.hse28_2.epi.controller.LearnMoreDetailFragment
import com.torsavio.hse28_2.transactiondata.Controller.TransDataDetailViewController
import com.torsavio.hse28_2.member.ViewController.CysaViaListFragment
import com.torsavio.hse28_2.member.ViewController.MemberCentreViewController
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewController
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewController
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewController
import com.torsavio.hse28_2.member.ViewController.MemberEmailVerifyViewController
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberRegisterForgotPasswordFormViewController
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyDetailViewControllerDelegate
import com.torsavio.hse28_2.property.controller.PropertyViewController
import com.torsavio.hse28_2.property.controller.PropertyFormTypeViewController
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.news.Controller.NewsDetailViewController
import com.torsavio.hse28_2.news.Controller.NewsListViewController
import webview.WebViewActivity
import app.syrolio.view.SyroLioViewController
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioDetailViewController
import com.torsavio.hse28_2.agencycompany.controller.AgencyCompanyFragment
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.estate.controller.EstateDetailParams
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.controller.EstateViewController
import me.kosert.flowbus.GlobalBus
import com.torsavio.hse28_2.newproperties.Controller.NewPropertiesViewController
import com.torsavio.hse28_2.Settings.SettingsFragment
import com.torsavio.hse28_2.Mortgage.Controller.MortgageTabFragment
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureForm_ViewController
import com.torsavio.hse28_2.furniture.Controller.Furniture_ViewController
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewPropertyItem
import com.torsavio.hse28_2.propertyagreement.controller.PropertyAgreementViewController
import com.torsavio.hse28_2.propertyagreement.controller.AgreementDetailViewController
import com.torsavio.hse28_2.propertyagreement.controller.AgreementFormViewController
import com.torsavio.hse28_2.member.listingAuthorization.controller.EnquirySignViewController
import com.torsavio.hse28_2.member.listingAuthorization.controller.LAFormViewController
import com.torsavio.hse28_2.schoolnet.controller.SchoolnetDetailFragment
import com.torsavio.hse28_2.schoolnet.controller.SchoolnetFragment
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController

/*
 * Opens the page that an AppNavigation (the server's redirect / url_check answer) points at.
 * Screens that the server names by target_application open through a factory registered by that
 * part of the app; a target without a registered screen opens its target_url in the in-app browser
 * (WebViewActivity).
 */

private const val NAVIGATION_LOG_TAG = "Navigation"

/** Builds the screen for one target_application; [extras] are the caller's arguments, if any. */
typealias AppNavigationScreenFactory = (navigation: AppNavigation, extras: Bundle?) -> Fragment?

/**
 * The property map search: buy or rent and the channel from otherData (buy and all when absent); an
 * estate's link (cat_id) opens that estate's list on the map.
 */
private val mapSearchScreen: AppNavigationScreenFactory = { nav, _ ->
    PropertyMapSearchViewController.newInstance(nav.otherData?.buyRent?.takeIf { it.isNotEmpty() } ?: Property_Key.BuyRent.BUY.tag,
        nav.otherData?.mobilePageChannel?.takeIf { it.isNotEmpty() } ?: Property_Key.MobilePageChannel.ALL.tag, catId = nav.otherData?.catId)
}

/** Screens by target_application tag (AppNavigationDataModel.APPLICATION.tag). */
val appNavigationScreens: MutableMap<String, AppNavigationScreenFactory> = mutableMapOf<String, AppNavigationScreenFactory>(
    // a web page in the app: targetUrl in the pooled WebView, the header (if any) as the toolbar title
    AppNavigationDataModel.APPLICATION.webView.tag to { nav, _ ->
        if (nav.targetUrl.isNotEmpty()) WebViewFragment.create(vrLink = nav.targetUrl, title = nav.otherData?.mainHeader ?: "") else null
    },
    // the price index: "learn_more" (param1 = name, param2 = url), "historical_data" (param1 = title), "latest_transaction" (its deals,
    // searched with the menu and a keyword), otherwise the index's page
    AppNavigationDataModel.APPLICATION.epi.tag to { nav, _ ->
        if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.latest_transaction.tag) == true)
            LatestTransViewController.newInstance(Property_Key.BuyRent.BUY, Property_Key.MobilePageChannel.ALL, isOwner = false, isDisplayCount = true)
        else if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.learn_more.tag) == true)
            LearnMoreDetailFragment().apply { arguments = bundleOf("param1" to nav.promptMsg, "param2" to nav.targetUrl) }
        else if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.historical_data.tag) == true)
            HistoricalDataController().apply { arguments = bundleOf("param1" to nav.promptMsg.ifEmpty { null }) }
        else EPIFragment()
    },
    // a member link: the emailed verification or password-reset link is sent back as it is; "login" opens the login screen
    AppNavigationDataModel.APPLICATION.member.tag to { nav, _ ->
        val sub = nav.targetSubApplications.orEmpty()
        when {
            AppNavigationDataModel.SUBAPPLICATION.emailverify_with_code.tag in sub -> MemberEmailVerifyViewController.newInstance(nav.targetUrl, 0)
            AppNavigationDataModel.SUBAPPLICATION.forgetpassword_with_code.tag in sub ->
                MemberRegisterForgotPasswordFormViewController.newInstance(nav.targetUrl, MemberRegisterForgotPasswordFormViewController.MODE.WithCode.name)
            AppNavigationDataModel.SUBAPPLICATION.login.tag in sub -> MemberLoginViewController()
            // the member centre: the member's details and counts, and the rows that open the member's screens
            AppNavigationDataModel.SUBAPPLICATION.center.tag in sub -> MemberCentreViewController()
            // the member centre's scam phone list row: the reported numbers, searched by the typed digits
            AppNavigationDataModel.SUBAPPLICATION.fraud_phonelist.tag in sub -> CysaViaListFragment()
            // the member centre's shopping cart row: the member's unpaid orders, cash coupons and the pay step
            AppNavigationDataModel.SUBAPPLICATION.shoppingcart.tag in sub -> ShoppingCartViewController()
            // the member centre's profile row: the member's details, and their edit form
            AppNavigationDataModel.SUBAPPLICATION.profile.tag in sub -> MemberProfileViewController()
            // the member centre's real-name row: the names and proofs sent for review, and their status
            AppNavigationDataModel.SUBAPPLICATION.real_name_reg.tag in sub -> RealNameRegisFormViewController()
            // the member centre's "post" row: a new listing's first step (the later steps open in its container)
            AppNavigationDataModel.SUBAPPLICATION.propertyDoNew.tag in sub ->
                PropertyFormTypeViewController().apply { setAction(PropertyFormDataModel.ACTION.New) }
            // the member centre's "my listings" row: the member's own listings, each with its edit / copy / renew actions
            AppNavigationDataModel.SUBAPPLICATION.propertyMyList.tag in sub -> PropertyViewController.factory.createDefault(
                Property_Key.BuyRent.BUY, Property_Key.MobilePageChannel.ALL,
                isForMemberViewOnly = true, memberOwnPageData = true, isFromMemberCentre = true)
            else -> null
        }
    },
    // listings: the home sheet's buy/rent search (buy/rent and channel from otherData), or a listing's detail link
    AppNavigationDataModel.APPLICATION.property.tag to { nav, _ ->
        val sub = nav.targetSubApplications.orEmpty()
        when {
            AppNavigationDataModel.SUBAPPLICATION.search.tag in sub -> PropertyViewController.create2(
                AppUtils.findBuyRentByTag(nav.otherData?.buyRent) ?: Property_Key.BuyRent.BUY,
                AppUtils.findChannelByTag(nav.otherData?.mobilePageChannel) ?: Property_Key.MobilePageChannel.ALL,
                isOwner = false, isDisplayCount = true).apply {
                // the link's district, the home spinner's locations, search words, price range, type codes and rooms are the search's first selection
                listOf("district" to nav.otherData?.district, "locations" to nav.otherData?.locations?.toString(), "search_words" to nav.otherData?.searchWords,
                    "price" to nav.otherData?.price, "mainType" to nav.otherData?.mainType, "roomRange" to nav.otherData?.roomRange)
                    .mapNotNull { (k, v) -> v?.takeIf { it.isNotEmpty() }?.let { k to it } }.takeIf { it.isNotEmpty() }?.let { setActiveCriteria(it.toMutableList()) }
            }
            AppNavigationDataModel.SUBAPPLICATION.detail.tag in sub && nav.targetUrl.isNotEmpty() -> PropertyDetailViewController.newInstance(nav.targetUrl)
            else -> null
        }
    },
    // news: a detail link opens the article, otherwise the list of the link's categories
    AppNavigationDataModel.APPLICATION.news.tag to { nav, extras ->
        if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.detail.tag) == true && nav.targetUrl.isNotEmpty()) NewsDetailViewController.newInstance(nav.targetUrl)
        else NewsListViewController.newInstance(extras?.getStringArrayList("cat_ids")
            ?: nav.targetUrl.takeIf { it.isNotEmpty() }?.let { Uri.parse(it).getQueryParameter("cat_ids") }?.split(",")?.let { ArrayList(it) })
    },
    // serviced apartments: a detail link opens the apartment, otherwise the search screen (menu bar + list)
    AppNavigationDataModel.APPLICATION.syroLio.tag to { nav, _ ->
        if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.detail.tag) == true && nav.targetUrl.isNotEmpty())
            SyroLioDetailViewController.newInstance(nav.targetUrl)
        else SyroLioViewController()
    },
    // agency companies: the search screen (filter menu + paged list)
    AppNavigationDataModel.APPLICATION.agentcompany_search.tag to { _, _ -> AgencyCompanyFragment() },
    // valuation: the estate search and recent valuations; an estate opens its valuation form
    AppNavigationDataModel.APPLICATION.valuation.tag to { _, _ -> com.torsavio.hse28_2.property.controller.ValuationViewController() },
    // estates: a deal's link (estate_page/transaction/<id>) opens the transaction's detail, an estate's link its detail page,
    // otherwise the estate search (filter menu + list)
    AppNavigationDataModel.APPLICATION.estate.tag to { nav, _ ->
        if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.transaction.tag) == true && nav.targetUrl.isNotEmpty())
            TransactionDetailFragment.newInstance("", nav.targetUrl, AppNavigationDataModel.SUBAPPLICATION.transaction.tag)
        else if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.detail.tag) == true && nav.targetUrl.isNotEmpty()) {
            // an estate's link: its params go on GlobalBus first, as the estate list does before it shows the page
            GlobalBus.post(EstateDetailParams(url = nav.targetUrl, application = AppNavigationDataModel.APPLICATION.estate))
            EstateDetailViewController()
        } else EstateViewController()
    },
    // transaction data: an estate's or building's deal data (transaction_data/detail/<id>, its id as the link's cat_id), or
    // the whole market's (transaction_data)
    AppNavigationDataModel.APPLICATION.transaction_data.tag to { nav, _ ->
        TransDataDetailViewController.newInstance(nav.targetUrl, nav.otherData?.catId, nav.promptMsg.ifEmpty { null })
    },
    // new developments, residential or office: the search screen; a detail link opens the development's page, which
    // reads its item from GlobalBus (the list row that leads there posts it; a link posts its url and the page loads it)
    AppNavigationDataModel.APPLICATION.newProperty.tag to { nav, _ ->
        if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.detail.tag) == true) newHomesDetail(nav, false)
        else NewPropertiesViewController.newInstance(false)
    },
    AppNavigationDataModel.APPLICATION.newPropertyOffice.tag to { nav, _ ->
        if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.detail.tag) == true) newHomesDetail(nav, true)
        else NewPropertiesViewController.newInstance(true)
    },
    // tenancy agreements: "property_agreement_mylisting" opens the member's own agreements (toolbar + paged list),
    // "property_agreement_newform" the form of a new one, "property_agreement_token_sign_view" the one a signing link opens;
    // listing authorisations: "enquiry_sign_mylisting" the member's own, "enquiry_sign_newform" the form of a new one,
    // "enquiry_sign_token_sign_view" the one a signing link opens
    AppNavigationDataModel.APPLICATION.property_agreement.tag to { nav, _ ->
        val sub = nav.targetSubApplications.orEmpty()
        when {
            AppNavigationDataModel.SUBAPPLICATION.property_agreement_mylisting.tag in sub -> PropertyAgreementViewController.newInstance("")
            AppNavigationDataModel.SUBAPPLICATION.property_agreement_newform.tag in sub -> AgreementFormViewController.createWithDefaults("new")
            AppNavigationDataModel.SUBAPPLICATION.property_agreement_token_sign_view.tag in sub &&
                    !nav.otherData?.agreementId.isNullOrEmpty() && !nav.otherData?.token.isNullOrEmpty() ->
                AgreementDetailViewController.newInstance(nav.otherData!!.agreementId!!, nav.otherData!!.token)
            AppNavigationDataModel.SUBAPPLICATION.enquiry_sign_mylisting.tag in sub -> EnquirySignViewController()
            AppNavigationDataModel.SUBAPPLICATION.enquiry_sign_newform.tag in sub -> LAFormViewController.createWithDefaults("new_enquiry_sign")
            AppNavigationDataModel.SUBAPPLICATION.enquiry_sign_token_sign_view.tag in sub && nav.targetUrl.isNotEmpty() ->
                EnquirySignViewController.newInstance(nav.targetUrl)
            else -> null
        }
    },
    // school nets: a school's link (schoolnet/detail/<id>) opens its page, otherwise the school net search (menu bar + list)
    AppNavigationDataModel.APPLICATION.schoolnet.tag to { nav, _ ->
        if (nav.targetSubApplications?.contains(AppNavigationDataModel.SUBAPPLICATION.detail.tag) == true && nav.targetUrl.isNotEmpty())
            SchoolnetDetailFragment.newInstance("", nav.targetUrl)
        else SchoolnetFragment()
    },
    // second-hand furniture: a piece's link (furniture/detail/<id>) opens its detail, the post page (furniture/form) the
    // form for a new piece, otherwise the furniture search (toolbar, menu bar and list)
    AppNavigationDataModel.APPLICATION.furniture.tag to { nav, _ ->
        val sub = nav.targetSubApplications.orEmpty()
        when {
            AppNavigationDataModel.SUBAPPLICATION.detail.tag in sub && nav.targetUrl.isNotEmpty() -> FurnitureDetail_ViewController.newInstance(nav.targetUrl)
            AppNavigationDataModel.SUBAPPLICATION.form.tag in sub -> FurnitureForm_ViewController()
            else -> Furniture_ViewController()
        }
    },
    // mortgage: a /mortgage link opens the mortgage screen on its calculator page
    AppNavigationDataModel.APPLICATION.mortgage.tag to { _, _ -> MortgageTabFragment.newInstance(0) },
    AppNavigationDataModel.APPLICATION.propertyMapSearch.tag to mapSearchScreen,
    AppNavigationDataModel.APPLICATION.mapSearch.tag to mapSearchScreen,
    AppNavigationDataModel.APPLICATION.map.tag to mapSearchScreen,
    // settings: the header's back button and the system Back (its cancelAction) leave the top screen;
    // a language picked meanwhile is applied to the home below as its own language control does
    AppNavigationDataModel.APPLICATION.setting.tag to { _, _ ->
        val lang = prefs.AppPreferences.getString("appLang")
        SettingsFragment().also { f ->
            val back = { if (f.isAdded) {
                val home = f.parentFragmentManager.findFragmentByTag("HomeVC") as? com.torsavio.hse28_2.home.controller.HomeViewController
                f.parentFragmentManager.popBackStack()
                APP_LANG.values().firstOrNull { it.app_lang == prefs.AppPreferences.getString("appLang") && it.app_lang != lang }?.let { home?.switchLanguage(it) }
            } }
            f.setBackCallback(back)
            f.cancelAction = back
        }
    },
)

/** A development's page for a detail link; unless its list row has just posted the item, the link's own is posted. */
private fun newHomesDetail(nav: AppNavigation, isOffice: Boolean): Fragment? {
    if (nav.targetUrl.isEmpty()) return null
    if (GlobalBus.getLastEvent(NewPropertyItem::class.java)?.url != nav.targetUrl)
        GlobalBus.post(NewPropertyItem(Uri.parse(nav.targetUrl).lastPathSegment ?: "", nav.targetUrl, null, null, isOffice))
    return NewHomesDetailViewController()
}

/** The screen that [navigation] points at, or null when it points at nothing that can be shown. */
fun appNavigationScreen(navigation: AppNavigation, extras: Bundle? = null): Fragment? =
    appNavigationScreens[navigation.targetApplication]?.invoke(navigation, extras)

/**
 * Opens the target of this navigation in [containerId] of [fragmentManager]. A navigation with
 * only a prompt message shows the message. [isRemoveAll] first clears the manager's back stack;
 * [delay] waits before opening (milliseconds).
 */
fun AppNavigation.navigateToPage(
    containerId: Int = 0,
    fragmentManager: FragmentManager? = null,
    sourceFragment: Fragment? = null,
    activity: Activity? = null,
    delegate: Any? = null,
    addToBackStack: Boolean = true,
    fragMgr: FragmentManager? = null,
    containerViewId: Int = 0,
    context: Context? = null,
    arguments: Bundle? = null,
    fragManagerId: Int = 0,
    fragManager: FragmentManager? = null,
    isPush: Boolean = true,
    isRemoveAll: Boolean = false,
    vcId: Int = 0,
    animated: Boolean = false,
    extras: Bundle? = null,
    fragment: Fragment? = null,
    preCloseAction: Any? = null,
    owner: Any? = null,
    activityContext: Context? = null,
    ignoreMemberInStack: Boolean = false,
    isSrcRoot: Boolean = false,
    delay: Long = 0L,
    fragmentManagerId: Int = 0,
    fm: FragmentManager? = null,
    baseFragment: Fragment? = null,
    isReplace: Boolean = false,
    tag: String? = null
) {
    val id = listOf(containerId, containerViewId, fragManagerId, vcId, fragmentManagerId).firstOrNull { it != 0 } ?: 0
    val manager = fragmentManager ?: fragMgr ?: fragManager ?: fm
    val source = sourceFragment ?: fragment ?: baseFragment ?: delegate as? Fragment ?: preCloseAction as? Fragment ?: owner as? Fragment
    val uiContext = context ?: activityContext ?: activity ?: source?.context ?: owner as? Context
    Log.i(NAVIGATION_LOG_TAG, "navigate to $targetApplication $targetSubApplications $targetUrl root=$isSrcRoot animated=$animated member=$ignoreMemberInStack")
    val screen = appNavigationScreen(this, arguments ?: extras)
    // A listing's page opened from a list row reports back to the row (what it loads, its deletion).
    if (screen is PropertyDetailViewController && delegate is PropertyDetailViewControllerDelegate) screen.delegate = delegate
    // The login screen a "log in first" answer opens tells the screen that asked whether the member logged in (a list loads again).
    if (screen is MemberLoginViewController && delegate is MemberLoginViewControllerDelegate) screen.delegate = delegate
    if (screen == null) {
        if (targetUrl.isNotEmpty() && uiContext != null) {
            uiContext.startActivity(Intent(uiContext, WebViewActivity::class.java).putExtra("url", targetUrl))
        } else if (promptMsg.isNotEmpty()) uiContext.showMessageDialog(uiContext, null, promptMsg)
        return
    }
    // A member centre already on the stack is returned to (the screens over it close) rather than stacked again:
    // its rows look their container up by id, which would find the lower centre's.
    val centre = if (screen is MemberCentreViewController && !ignoreMemberInStack) manager?.fragments?.lastOrNull { it is MemberCentreViewController } else null
    val open = {
        if (centre != null && !manager!!.isStateSaved) {
            while (manager.backStackEntryCount > 0 && manager.fragments.let { f -> f.drop(f.indexOf(centre) + 1).any { it.view != null } }) manager.popBackStackImmediate()
        } else if (manager != null && !manager.isDestroyed && centre == null) {
            if (isRemoveAll && !manager.isStateSaved) {
                manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            val screenTag = tag ?: "AppNavigation_$targetApplication"
            if (isReplace) replaceFragment(id, screen, manager, screenTag)
            else showFragment(id, screen, manager, screenTag, addToBackStack = addToBackStack && isPush)
        }
    }
    if (delay > 0) Handler(Looper.getMainLooper()).postDelayed(open, delay) else open()
}

/** The form with the navigation first; the named ones are the same arguments under other names. */
fun navigateToPage(
    appNavigate: AppNavigation? = null,
    fragmentId: Int = 0,
    fragmentManager: Any? = null,
    activity: Any? = null,
    delay: Long? = null,
    sourceFragment: Fragment? = null,
    isPush: Boolean = true,
    isRemoveAll: Boolean = false,
    animated: Boolean = false,
    delegate: Any? = null,
    application: Any? = null,
    redirectTo: AppNavigation? = null,
    parentId: Int = 0,
    parentFragmentManager: FragmentManager? = null,
    parentFragment: Fragment? = null,
    navigation: AppNavigation? = null,
    containerViewId: Int = 0,
    context: Context? = null,
    englishBoldFontFamily: Any? = null
) {
    val target = appNavigate ?: redirectTo ?: navigation ?: return
    // The third argument is a fragment manager, or the activity or fragment whose manager is meant;
    // a text in the fourth place is the tag of the screen.
    val manager = fragmentManager as? FragmentManager ?: (fragmentManager as? FragmentActivity)?.supportFragmentManager
        ?: (fragmentManager as? Fragment)?.parentFragmentManager ?: parentFragmentManager
    if (application != null) Log.i(NAVIGATION_LOG_TAG, "navigate from $application")
    target.navigateToPage(
        listOf(fragmentId, parentId, containerViewId).firstOrNull { it != 0 } ?: 0, manager,
        sourceFragment = sourceFragment ?: parentFragment ?: delegate as? Fragment,
        activity = activity as? Activity ?: fragmentManager as? Activity ?: context as? Activity,
        context = context, addToBackStack = isPush, isRemoveAll = isRemoveAll, animated = animated,
        delay = delay ?: 0L, tag = activity as? String
    )
}

/** The form with the screen's container named vcId. */
fun AppNavigation.navigateToPage(vcId: Int, fragmentManager: FragmentManager?, activity: Activity?) =
    navigateToPage(containerId = vcId, fragmentManager = fragmentManager, activity = activity)

/** Follows a server redirect: the same as navigateToPage. */
fun AppNavigation.redirect(containerId: Int, fragmentManager: FragmentManager?, sourceFragment: Fragment? = null) =
    navigateToPage(containerId, fragmentManager, sourceFragment = sourceFragment)

fun AppNavigation.showNavigation(containerId: Int, fragmentManager: FragmentManager?, activity: Activity? = null) =
    navigateToPage(containerId, fragmentManager, activity = activity)
