/*
 * Routes taps in the member centre to the next screen. Four private click listeners each hold a
 * MemberInfo or DetailLink, plus the owning controller, and read the owner's fragment managers,
 * context, isHongKong flag and appNavigationDataModel when clicked. Three plan listeners share one
 * branching rule: more than one admin plan id opens a PlanListFragment, and otherwise a
 * single-plan screen opens with the first id or "". The link listener picks one of three routes:
 * the login screen, the web client, or app navigation.
 */
package com.torsavio.hse28_2.member.ViewController

import android.Manifest
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import api.model.MemberStatus
import app.login.LoginStatus
import app.member.DetailLink
import app.member.MemberInfo
import com.baidu.mobstat.StatService
import com.facebook.AccessToken
import com.facebook.login.z_2
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.Settings.Settings_DataModel
import com.torsavio.hse28_2.Settings.Settings_DataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.AppUtils.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.WebadminMessageDataModel
import com.torsavio.hse28_2.basic.model.WebadminMessageDataModelDelegate
import com.torsavio.hse28_2.furniture.Controller.FurnitureViewControllerDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.cashcoupon.controller.CashCouponFragment
import com.torsavio.hse28_2.member.cashcoupon.controller.CashCouponTransferFragment
import com.torsavio.hse28_2.member.cashcoupon.controller.CashCouponUsageRecordController
import com.torsavio.hse28_2.member.listingAuthorization.controller.LAFormViewController
import com.torsavio.hse28_2.member.listingAuthorization.controller.ListingAuthorizationFragment
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewController
import com.torsavio.hse28_2.member.dradalio.controller.AddDradaLioFormViewController
import com.torsavio.hse28_2.member.dradalio.controller.DradaLioSubmittedListFragment
import com.torsavio.hse28_2.property.controller.PropertyChangeLogViewController
import com.torsavio.hse28_2.property.controller.PropertyCompanyFormViewController
import com.torsavio.hse28_2.property.controller.PropertyContactFormViewController
import com.torsavio.hse28_2.property.controller.PropertyFormTypeViewController
import com.torsavio.hse28_2.property.controller.PropertyViewController
import com.torsavio.hse28_2.property.controller.PropertyViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.controller.PropertySubscribeActivity
import com.torsavio.hse28_2.propertyagreement.controller.AgreementFormViewController
import com.torsavio.hse28_2.propertyagreement.controller.PropertyAgreementViewController
import com.torsavio.hse28_2.simple.controller.SimpleSliderCardViewController
import com.torsavio.hse28_2.simple.controller.SimpleViewController
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.commentlist.CommentListFragment
import app.swipe.ActionRunner
import app.search.AppNavigation
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fragment that acts as delegate for the member, settings, property, furniture, login, profile,
 * webadmin message and app navigation models. The nested listeners below hold a reference to it as
 * owner, so they act on its current state at click time rather than when they were built.
 */
class MemberCentreViewController : ErrorHandlingFragment(), Member_DataModelDelegate,
    Settings_DataModelDelegate, PropertyViewControllerDelegate, FurnitureViewControllerDelegate,
    MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate,
    WebadminMessageDataModelDelegate, AppNavigationDataModelDelegate {
    /**
     * Keeps the MemberInfo reference passed in at construction, so a MemberInfo later assigned on
     * the owner is not seen by an existing listener; a fresh listener is needed to pick it up.
     */
    private class PlanInfoClickListener(
        private val memberInfo: MemberInfo?,
        private val owner: MemberCentreViewController)
        : View.OnClickListener {
        override fun onClick(v: View?) {
            // With exactly one admin plan, firstOrNull() is used. An empty or null list falls back
            // to "".
            if (memberInfo?.planIdsWithAdminRole?.size?:0 > 1) {
                // The list is shown through the parent's fragment manager in
                // R.id.fragmentContainer, under the fragment's own logTag, and is told its origin
                // is "member_plan_check".
                val fragment = PlanListFragment(memberInfo?.planIdsWithAdminRole,"member_plan_check")
                AppUtils.showFragment(R.id.fragmentContainer, fragment, owner.parentFragmentManager, fragment.logTag)

            } else {
                // Unlike the list branch, the detail is shown through this fragment's
                // childFragmentManager, and it gets the owner's isHongKong flag as read at click
                // time.
                PlanDetailFragment.show(owner.childFragmentManager, memberInfo?.planIdsWithAdminRole?.firstOrNull() ?: "", owner.isHongKong)
            }

        }
    }

    /**
     * Shares the plan-count rule and the "member_plan_check" origin with PlanInfoClickListener;
     * only the single-plan screen differs.
     */
    private class PropertyDetailClickListener(
        private val memberInfo: MemberInfo?,
        private val owner: MemberCentreViewController)
        : View.OnClickListener {
        override fun onClick(v: View?) {
            if (memberInfo?.planIdsWithAdminRole?.size ?: 0 > 1) {
                val fragment = PlanListFragment(memberInfo?.planIdsWithAdminRole,"member_plan_check")
                AppUtils.showFragment(R.id.fragmentContainer, fragment, owner.parentFragmentManager, fragment.logTag)

            } else {
                // With zero or one admin plan the log screen opens directly; an absent list yields
                // an empty planId rather than skipping the screen.
                val garvinexLogFragment = GarvinexLogFragment(isHongKong = true, planId = memberInfo?.planIdsWithAdminRole?.firstOrNull() ?: "")
                AppUtils.showFragment(R.id.fragmentContainer, garvinexLogFragment, owner.parentFragmentManager, garvinexLogFragment.pageTag)

            }

        }
    }

    /**
     * Same branching as the other plan listeners, but the list's from value is
     * "statistic_plan_check", which sets this flow apart from the two that pass
     * "member_plan_check".
     */
    private class PlanStatisticClickListener(
        private val memberInfo: MemberInfo?,
        private val owner: MemberCentreViewController)
        : View.OnClickListener {
        override fun onClick(v: View?) {
            if (memberInfo?.planIdsWithAdminRole?.size ?: 0 > 1) {
                val fragment = PlanListFragment(ids = memberInfo?.planIdsWithAdminRole, from = "statistic_plan_check")
                AppUtils.showFragment(R.id.fragmentContainer, fragment, owner.parentFragmentManager, fragment.logTag)

            } else {
                // The statistics screen gets owner.isHongKong and the first admin plan id, or ""
                // when there is none, and is shown under its pageTag.
                val planStatisticsFragment = MemberPlanStatisticsFragment(isHongKong = owner.isHongKong, planId = memberInfo?.planIdsWithAdminRole?.firstOrNull() ?: "")
                AppUtils.showFragment(R.id.fragmentContainer, planStatisticsFragment, owner.parentFragmentManager, planStatisticsFragment.pageTag)

            }

        }
    }

    private class DownloadOrNavigateClickListener(
        private val detailLink: DetailLink?,
        private val owner: MemberCentreViewController
        )
        : View.OnClickListener {
        override fun onClick(v: View?) {
            // A file (a fileType and a link) opens after a login when it is member-only, else in the
            // web client. Every other case, including a null detailLink, goes through app
            // navigation with the link or "".
            if (!detailLink?.fileType.isNullOrEmpty() && !detailLink?.link.isNullOrEmpty()) {
                // contains() tests for a substring, so any memberOnly text holding "1" counts as
                // member-only; a null memberOnly makes the comparison with true fail and the link
                // goes to the web client.
                if (detailLink?.memberOnly?.contains("1") == true) {
                    // Puts a new MemberLoginViewController into R.id.fragmentContainer under the
                    // tag "MemberLoginVC" through the parent's manager; neither the link nor the
                    // file type is handed to it.
                    owner.parentFragmentManager.u()
                        .replace(
                            R.id.fragmentContainer,
                            MemberLoginViewController(),
                            "MemberLoginVC"
                        ).j()
                }
                else {
                    // The full URL is the domain_name_hse28 string resource followed by the link,
                    // e.g. a link "/a.pdf" gives that domain plus "/a.pdf"; the outer check has
                    // already made the link non-empty, so the empty fallback is not reached here.
                    AppUtils.openURLInWebClient(
                        owner.getString(R.string.domain_name_hse28) + (detailLink?.link
                            ?: String()), owner, owner.requireContext()
                    )
                }
            } else {
                // Used when either fileType or link is null or empty; if the owner's
                // appNavigationDataModel is null the safe call skips the request and the tap does
                // nothing.
                owner.appNavigationDataModel?.requestDataUpdate(detailLink?.link ?: String())
            }
        }
    }
}
