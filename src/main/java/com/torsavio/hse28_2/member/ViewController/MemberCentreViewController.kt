/*
 * Runs the member centre screen: a fragment that binds dozens of menu rows, loads member info
 * through Member_DataModel, and shows or hides rows based on the returned fields and the app
 * config. On view creation it sets itself as delegate on four data models, records the parent back
 * stack depth in stateCode, binds views and click listeners, and resolves a DNS host on an IO
 * coroutine before the first getInfo call. didGetMemberInfo rebuilds the info table and messages
 * and then calls requestStatus, whose GetStatus reply in didSubmitMember chooses the logout action
 * and applies config-driven rows. Logout runs through pendingLogoutAction, which clears Google,
 * Facebook and CredentialManager state before memberDataModel.logout leads to didLogout and
 * backAction. Failures reported by the models store the error, set the dialog state and call
 * showError.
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
import androidx.fragment.app.FragmentManager
import api.model.MemberStatus
import app.login.LoginStatus
import app.member.DetailLink
import app.member.MemberInfo
import com.baidu.mobstat.StatService
import com.facebook.AccessToken
import com.facebook.login.LoginManager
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
import com.torsavio.hse28_2.member.listingAuthorization.controller.EnquirySignViewController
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
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.torsavio.hse28_2.basic.model.NetworkResolver
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.property.viewController.MemberDorleVikListViewController
import com.torsavio.hse28_2.member.property.viewController.MemeberPlanInfoViewController

/**
 * Acts as delegate for the member, settings, webadmin message and navigation models, and for the
 * property, furniture, login and profile screens it opens. Most callbacks that report a change
 * elsewhere simply call memberDataModel.getInfo again, so counts and sections refresh when the
 * user comes back.
 */
class MemberCentreViewController : ErrorHandlingFragment(), Member_DataModelDelegate,
    Settings_DataModelDelegate, PropertyViewControllerDelegate, FurnitureViewControllerDelegate,
    MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate,
    WebadminMessageDataModelDelegate, AppNavigationDataModelDelegate {

    /**
     * Lazy, so requireContext is only called on first use. That first use is in onViewCreated,
     * where the delegate is set, and by then the fragment is attached.
     */
    private val memberDataModel: Member_DataModel by lazy { Member_DataModel(requireContext()) }
    private val settingsDataModel by lazy { Settings_DataModel(requireContext()) }

    /**
     * Assigned in onViewCreated. clearCredentialsAndLogout only calls signOut on it after
     * isGoogleSignedIn returns true, and that check requires the fragment to be added.
     */
    lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Evaluated once when the fragment object is constructed, so a later change to the CNorHKmode
     * preference does not affect this instance. It gates the real-name row and the member messages
     * in didGetMemberInfo.
     */
    private val isHongKong: Boolean = AppPreferences.getString("CNorHKmode") == "HK"

    /**
     * Taken from the param1 argument in onCreate. bindViews writes it into the order count text
     * and shows "0" as empty text.
     */
    private var orderCountValue: String? = null

    private var tableLayout: android.widget.LinearLayout? = null
    private var toolbar: Toolbar? = null
    private var memberContentLayout: android.widget.LinearLayout? = null
    private var propertyDoNewLayout: android.widget.LinearLayout? = null
    private var propertyMyListingLayout: android.widget.LinearLayout? = null
    private var propertySelfContactLayout: android.widget.LinearLayout? = null
    private var companyFormLayout: android.widget.LinearLayout? = null
    private var contactFormLayout: android.widget.LinearLayout? = null
    private var subscribeLayout: android.widget.LinearLayout? = null
    private var furnitureLayout: android.view.View? = null
    private var furnitureDoNewLayout: android.widget.LinearLayout? = null
    private var furnitureMyItemLayout: android.widget.LinearLayout? = null
    private var furnitureLineView: android.view.View? = null
    private var purchaseGarvinexView: android.view.View? = null
    private var simpleListView: android.view.View? = null
    private var shoppingCartView: android.view.View? = null
    private var paymentLayout: android.widget.LinearLayout? = null
    private var purchaseGarvinexLayout: android.widget.LinearLayout? = null
    private var propertyLayout: android.widget.LinearLayout? = null
    private var placeholderLayout: android.widget.LinearLayout? = null
    private var agreementView: android.view.View? = null
    private var priceInfoLayout: android.widget.LinearLayout? = null
    private var shoppingCartLayout: android.widget.LinearLayout? = null
    private var paymentHistoryLayout: android.widget.LinearLayout? = null
    private var logoutLayout: android.widget.LinearLayout? = null
    private var propertyChangeLogLayout: android.widget.LinearLayout? = null
    private var agreementDoNewLayout: android.widget.LinearLayout? = null
    private var agreementMyItemLayout: android.widget.LinearLayout? = null
    private var laDoNewLayout: android.widget.LinearLayout? = null
    private var laMyItemLayout: android.widget.LinearLayout? = null
    private var laDoNewForSubLayout: android.widget.LinearLayout? = null
    private var laMyItemForSubLayout: android.widget.LinearLayout? = null
    private var garvinexLogLayout: android.widget.LinearLayout? = null
    private var garvinexLogRowLayout: android.widget.LinearLayout? = null
    private var planLayout: android.widget.LinearLayout? = null
    private var planStatisticLayout: android.widget.LinearLayout? = null
    private var planRowLayout: android.widget.LinearLayout? = null
    private var simpleListLayout: android.widget.LinearLayout? = null
    private var simpleSliderCardLayout: android.widget.LinearLayout? = null
    private var simpleLayout: android.widget.LinearLayout? = null
    private var cashCouponLayout: android.widget.LinearLayout? = null
    private var cashCouponPurchaserLayout: android.widget.LinearLayout? = null
    private var cashCouponLogsLayout: android.widget.LinearLayout? = null
    private var cashCouponTransferLayout: android.widget.LinearLayout? = null
    private var cashCouponUsageRecordLayout: android.widget.LinearLayout? = null
    private var cashCouponRemainRecordLayout: android.widget.LinearLayout? = null
    private var provideTransNewsLayout: android.widget.LinearLayout? = null
    private var transNewsAddLayout: android.widget.LinearLayout? = null
    private var provideTransNewsSubmittedLayout: android.widget.LinearLayout? = null
    private var transNewsSubmittedLayout: android.widget.LinearLayout? = null
    private var commentOwnerLayout: android.widget.LinearLayout? = null
    private var commentOtherLayout: android.widget.LinearLayout? = null
    private var scammerPhoneListLayout: android.widget.LinearLayout? = null
    private var realNameRegisLayout: RelativeLayout? = null
    private var realNameRegisText: TextView? = null
    private var toolBarBackLayout: RelativeLayout? = null
    private var toolBarSubmitView: TextView? = null
    private var toolBarTitleView: TextView? = null
    private var toolBarSimpleLayout: RelativeLayout? = null
    private var connectToPlanLayout: android.widget.LinearLayout? = null
    private var connectToPlanReminderText: TextView ? = null
    private var connectToPlanConfirmLayout: RelativeLayout? = null
    private var connectToPlanConfirmText: TextView? = null
    private var propertyCountText: TextView? = null
    private var propertyCountSelfContactText: TextView? = null
    private var furnitureCountText: TextView? = null
    private var agreementCountText: TextView? = null
    private var orderCountText: TextView? = null
    private var provideTransNewsAddText: TextView? = null

    private var backIcon: ImageView? = null
    private var backWhiteIcon: ImageView? = null
    private var memberCenterEditText: TextView? = null

    /**
     * lastErrorMessage and lastErrorCode hold the values from the most recent didFailWithError.
     * didLoginWithMemberStatus shows them when a login result is not "1", falling back to empty
     * strings when no error has been stored.
     */
    private var lastErrorMessage:String ?=null
    private var lastErrorCode: String? = null

    /**
     * Stays false until the first back stack change. That first change only arms the flag, so a
     * refresh can only come from a later change that brings the depth back to stateCode.
     */
    private var backStackListenerArmed = false
    /**
     * Kept in a field so that onDestroyView can remove exactly the instance that onViewCreated
     * added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChangeCallback() }

    private var shoppingCartIsEmpty = true
    private var isForceAndroidPayment = true
    /**
     * The action run by the confirm button of both logout dialogs. It is debugLogoutAction when
     * DefaultsKeys has a mockup user ID, otherwise logoutAction, and null when the config says the
     * user is not logged in or after onDestroy. The listeners read it when tapped, so the value
     * current at that moment is used.
     */
    private var pendingLogoutAction: (()->Unit)?=null

    private var memberMessagesLayout: android.widget.LinearLayout? = null

    /**
     * Set by didDeleteMember. The next GetStatus reply in didSubmitMember then runs logoutAction.
     */
    private var memberDeleted = false

    private var alertDialog: AlertDialog? = null

    private var appNavigationDataModel: AppNavigationDataModel? = null

    private var webadminMessageDataModel: WebadminMessageDataModel?=null


    private var param1: String? = null
    private var param2: String? = null

    /**
     * Receives didLogout when logout finishes and didMemberCentre when this fragment is destroyed.
     */
    var delegate: MemberCentreViewControllerDelegate? = null

    /**
     * The getter builds a fresh lambda on every read. When run, the lambda clears the appEntry and
     * appSubEntry preferences that the menu listeners set and pops the parent back stack. It does
     * nothing once the fragment is detached.
     */
    private val backAction: () -> Unit
        get() = {
            if (isAdded) {
                AppPreferences.setString("appEntry", "")
                AppPreferences.setString("appSubEntry", "")
                parentFragmentManager.popBackStack()
            }
        }

    /**
     * Passed as the cancel callback of the logout dialogs, so backing out of logout also hides the
     * loading overlay.
     */
    private val hideLoadingAction: () -> Unit
        get() = {
            loadingLayout?.setVisibleOrGone(false)
        }

    /**
     * Returns true only when write permission is already granted. Otherwise it starts a permission
     * request with request code 28 and returns false, so the caller skips the write on this
     * attempt.
     */
    private fun ensureStoragePermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            true
        } else {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 28)
            false
        }
    }

    /**
     * Asks the user to confirm before downloading the remaining cash coupon record. The file name
     * is the localized record label, an underscore, fourteen digits of the current local time in
     * yyyyMMddHHmmss form, and .xlsx, so every tap proposes a new name unless two taps fall within
     * the same second.
     */
    private fun didDownloadExcel() {
        if (isAdded) {
            var simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            var fileName = resources.getString(R.string.member_cash_coupon_remain_record) + "_" + simpleDateFormat.format(Date()) + ".xlsx"
            var builder = AlertDialog.Builder(requireContext())
            val dialog = builder.create()
            dialog.setTitle(getString(R.string.payment_history_download) + getString(R.string.member_cash_coupon_remain_record)+"?")
            dialog.setMessage(fileName)

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_confirm)) { dialog, which ->
                var downloadUrl: String? = null
                // Reads the URL from member.apiUrls.cashcoupon_usagerecord_assigned_member_only in
                // the loaded settings JSON. When either JSON object is missing, downloadUrl stays
                // null and confirming does nothing.
                val settings = AppConfig.loadSettings()
                val memberJson = settings.optJSONObject("member")
                if (memberJson != null) {
                    val apiUrlsJson = memberJson.optJSONObject("apiUrls")
                    if (apiUrlsJson != null) {
                        downloadUrl = apiUrlsJson.optString("cashcoupon_usagerecord_assigned_member_only")
                    }
                }
                downloadUrl?.let {
                    // Builds the download lambda for this URL and name and runs it immediately on
                    // the confirm tap.
                    val downloadFileCallback = getDownloadAction(it, fileName)
                    downloadFileCallback()
                }

            }
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel) ) { dialog, which ->
            }
            dialog.show()
        }
    }

    /**
     * A curried function: given a URL and a file name, it returns a lambda that performs the
     * download, so DownloadOrNavigateClickListener can reuse it for message links. If a file of
     * that name already exists under the fixed Downloads path, it only reports success. Otherwise
     * it fetches the bytes and writes them through MediaStore on Android Q and later, or directly
     * to the public Downloads folder on older versions.
     */
    private val getDownloadAction: (downloadUrl: String, fileName:String) -> () -> Unit = { downloadUrl, fileName ->
        {
            Log.i("MemberCentreVC", "downloadUrl:$downloadUrl")
            // The existence check uses this hard-coded primary storage path joined with the
            // Downloads directory name. Any file already saved there under the same name causes
            // the fetch to be skipped.
            val file = File("/storage/emulated/0/"+Environment.DIRECTORY_DOWNLOADS,fileName)
            Log.i("MemberCentreVC", "file exists:${file.exists()}")
            if (!file.exists()) {
                val ser = ServerRequest()
                ser.fetchBytes(downloadUrl) { res ->
                    if (!isAdded || view == null) return@fetchBytes
                    // A null response is the fetch failure case and only shows the failure
                    // snackbar for three seconds.
                    if (res == null) {
                        if (isAdded) {
                            Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                        }
                    } else {
                        // Android Q and above write through MediaStore; older versions need the storage permission
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Becomes true only after the write and flush finish without an
                            // IOException. It decides whether the success snackbar is shown.
                            var isSuccess = false
                            val contentResolver = requireContext().contentResolver
                            val contentValues = ContentValues()
                            // The display name and RELATIVE_PATH together place the new entry in
                            // the Downloads collection under the same name that the existence
                            // check used.
                            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, file.name)
                            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                            // insert can return null. In that case isSuccess stays false and the
                            // failure message is shown.
                            val newUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                            Log.i("MemberCentreVC", "uri:$newUri")
                            if (newUri == null) {
                                Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                            }
                            newUri?.let {
                                try {
                                    contentResolver.openOutputStream(newUri)?.use { outputStream ->
                                        outputStream.write(res)
                                        outputStream.flush()
                                    }
                                    isSuccess = true
                                } catch (e: IOException) {
                                    isSuccess = false
                                    // Deletes the half-created MediaStore entry, so a failed write
                                    // does not leave an empty file in Downloads.
                                    contentResolver.delete(newUri, null, null)
                                    Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                                }
                            }

                            // A failed MediaStore write shows the failure snackbar above instead.
                            if (isSuccess) {
                                if (isAdded) {
                                    // The success string takes one format argument, filled here
                                    // with a colon, a slash and the localized download folder
                                    // label.
                                    val snackMessage = resources.getString(R.string.common_download_success)
                                    Snackbar.make(
                                            requireView(),
                                            java.lang.String.format(snackMessage, ": /" + resources.getString(R.string.common_download)),
                                            5000,
                                    ).show()
                                }
                            }
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            // Before Q, the file is written only when storage permission is
                            // already granted. Otherwise ensureStoragePermission starts the
                            // permission request and this download's bytes are discarded.
                            if (ensureStoragePermission()) {
                                val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                if (!path.exists()) {
                                    // mkdir creates only this one directory level, and its result
                                    // is not checked before the write.
                                    path.mkdir()
                                }
                                // Shadows the outer file but keeps its name, so only the parent
                                // directory comes from the platform call instead of the fixed
                                // path.
                                val file = File(path, file.name)

                                try {
                                    FileOutputStream(file).use { outputStream ->
                                        outputStream.write(res)
                                        outputStream.flush()
                                    }
                                    if (isAdded) {
                                        val snackMessage = resources.getString(R.string.common_download_success)
                                        Snackbar.make(
                                            requireView(),
                                            java.lang.String.format(snackMessage, ": /" + resources.getString(R.string.common_download)),
                                            5000,
                                        ).show()
                                    }
                                    Log.d("MemberCentreVC", "INVOICE saved successful.")
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    Log.e("MemberCentreVC", "Error to save image.")
                                }
                            }
                        }
                    }
                }
            } else {
                // Reached when the file already exists at the checked path. The success message is
                // shown without any network request.
                if (isAdded) {
                    val snackMessage = resources.getString(R.string.common_download_success)
                    Snackbar.make(
                        requireView(),
                        java.lang.String.format(snackMessage, ": /" + resources.getString(R.string.common_download)),
                        5000,
                    ).show()
                }
            }
            // Runs right after the branch above. In the fetch case, that means after fetchBytes is
            // called, whether or not its callback has run yet.
            loadingLayout?.setVisibleOrGone(false)
        }
    }

    /**
     * Installed as retryAction in onViewCreated, so a retry from the error screen shows the
     * overlay and reloads member info.
     */
    private val refreshAction: () -> Unit
        get() {
            return {
                loadingLayout?.setVisibleOrGone(true)
                memberDataModel.getInfo()
            }
        }


    /**
     * Runs on every change to the parent back stack while the view exists. When the depth equals
     * stateCode recorded in onViewCreated and the listener is already armed, it reloads member
     * info and shows the bottom navigation. In every case it posts backAction through
     * ActionRunner.
     */
    private val onBackStackChangeCallback: () -> Unit
        get() = {
            Log.i("MemberCentreVC", "addOnBackStackChangedListener")
            if (isAdded) {
                // For example, with stateCode 2 and the flag armed, returning to depth 2 triggers
                // the refresh. Any other depth, or the very first change, takes the else branch
                // and arms the flag.
                if (parentFragmentManager.backStackEntryCount == stateCode && backStackListenerArmed) {
                    memberDataModel.getInfo()
                    activity?.let { activity ->
                        val navView = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
                        navView?.visibility =View.VISIBLE
                    }
                    ActionRunner().post(backAction)
                } else {
                    backStackListenerArmed = true
                    ActionRunner().post(backAction)
                }
            }
        }

    /**
     * Clears third-party sign-in state first, then shows the overlay and asks the model to log
     * out. The model's reply arrives in didLogout, which hides the overlay, tells the delegate and
     * leaves the screen.
     */
    private val logoutAction: () -> Unit
        get() = {
            clearCredentialsAndLogout()
            loadingLayout?.setVisibleOrGone(true)
            memberDataModel.logout()
        }


    /**
     * Used when DefaultsKeys has a mockup user ID. It asks the settings model to log that user
     * out, and the SetDebugLogoutUser reply in didSubmitSettings hides the overlay and runs
     * backAction. Google, Facebook and CredentialManager state are not cleared on this path.
     */
    private val debugLogoutAction: () -> Unit
        get() {
            return {
                loadingLayout?.setVisibleOrGone(true)
                val defaultsKeys = DefaultsKeys()
                settingsDataModel.setDebugLogoutUser(defaultsKeys.mockupUserID, true)
            }
        }


    /**
     * Signs out of Google and Facebook when a session is present, and asks CredentialManager to
     * clear its state. The CredentialManager call runs in a new main-thread coroutine, so this
     * method returns before that call completes.
     */
    fun clearCredentialsAndLogout() {
        if (isGoogleSignedIn()) {
            googleSignInClient.signOut()
        }

        // The coroutine is not bound to the fragment lifecycle. If requireContext or the clear
        // call throws, the catch prints the stack trace and logout continues.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // CredentialManager에 상태 제거 요청
                val credentialManager = CredentialManager.create(requireContext())
                credentialManager.clearCredentialState(ClearCredentialStateRequest())
            } catch (e: Exception) {
                // 오류 처리
                e.printStackTrace()
            }
        }
        if (isFacebookLoggedIn()) {
            LoginManager.getInstance().logOut()
        }
    }

    /**
     * True while the Facebook SDK holds a current access token.
     */
    fun isFacebookLoggedIn(): Boolean {
        return AccessToken.getCurrentAccessToken() != null
    }

    /**
     * Checks isAdded first so that requireContext cannot throw. GoogleSignIn returns null when no
     * account is cached on the device.
     */
    fun isGoogleSignedIn(): Boolean {
        return isAdded && GoogleSignIn.getLastSignedInAccount(requireContext()) != null
    }

    /**
     * End of the logout flow started by logoutAction. It hides the overlay and notifies the
     * delegate before popping the screen, and does nothing if the fragment is already detached.
     */
    override fun didLogout() {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)

            delegate?.didLogout()

            backAction()
        }
    }

    /**
     * Only a result of exactly "1" counts as a successful login and reloads member info. Any other
     * value, including null, shows the error stored by the last didFailWithError, or empty strings
     * if none has been stored.
     */
    override fun didLoginWithMemberStatus(
        memberStatus: MemberStatus?,
       result: String?
    ) {
        Log.i("MemberCentreVC", "didLogin - Comp")
        if (result.equals("1")) {
            memberDataModel.getInfo()
        } else {
            showError(
                lastErrorMessage ?: "", lastErrorCode ?: ""
            )
        }
    }

    override fun didLogin(msg: String?, result: String?) {
    }


    /**
     * Rebuilds the screen from a fresh MemberInfo. It resets retryCount and requests status, whose
     * reply comes back as GetStatus in didSubmitMember. Then, only while the fragment is added, it
     * sets each section's visibility and listeners from the info fields and finally hides the
     * loading overlay. A null memberInfo hides the fraud list, real-name row, messages, purchase
     * sections, plan and transaction rows and cash coupons, and clears the info table.
     */
    override fun didGetMemberInfo(memberInfo: MemberInfo?) {
        Log.i("MemberCentreVC", "memberInfo: ${memberInfo?.tablePairArr?.size}")
        retryCount = 0
        memberDataModel.requestStatus()

        // Runs before the isAdded check, but it only touches the nullable view fields.
        scammerPhoneListLayout?.visibility = if (memberInfo?.showFraudPhoneList == true) View.VISIBLE else View.GONE

        if (isAdded) {

            // The real-name row appears only when the server asks for it and the app is in HK
            // mode. Its background is gray for an approved member and yellow for one not yet
            // approved.
            if (memberInfo?.showRealNameAuthn == true) {
                realNameRegisLayout?.let { realNameRegisLayout ->
                    if (memberInfo.isRealNameApproved) {
                        realNameRegisLayout.setBackgroundColor(realNameRegisLayout.context.getColor(R.color.color_Gray))
                    } else {
                        realNameRegisLayout.setBackgroundColor(realNameRegisLayout.context.getColor(R.color.color_yellow))
                    }
                }
                realNameRegisLayout?.visibility = if (isHongKong) View.VISIBLE else View.GONE
            } else {
                realNameRegisLayout?.visibility = View.GONE
            }

            // The change-log row is shown when the flag equals "1". Any other value leaves its
            // current visibility unchanged.
            if (memberInfo?.isShowPropertyChangeLog.equals("1")) {
                propertyChangeLogLayout?.visibility = View.VISIBLE
            }

            // Member messages appear only in HK mode. For each message, the code adds a bold
            // golden title, a detail text, one pressable text per link and, between messages, a
            // divider line.
            if ((memberInfo?.memberMessage?.size ?: 0) > 0 && isHongKong) {
                memberMessagesLayout?.visibility = View.VISIBLE

                // Clearing first keeps repeated loads from stacking duplicate message views.
                memberMessagesLayout?.removeAllViews()

                memberMessagesLayout?.let { memberMessagesLayout ->

                    memberInfo?.memberMessage?.forEachIndexed { index, detailMsg ->
                        val linearLayout = LinearLayout(memberMessagesLayout.context)
                        val layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        linearLayout.layoutParams = layoutParams
                        linearLayout.orientation = LinearLayout.VERTICAL

                        val titleTextView = TextView(memberMessagesLayout.context)
                        titleTextView.gravity = Gravity.START
                        titleTextView.setTextColor(
                            ContextCompat.getColor(titleTextView.context, R.color.color_golden2)
                        )
                        titleTextView.setTypeface(null, Typeface.BOLD)
                        titleTextView.textSize = 15f
                        titleTextView.text = detailMsg?.detailTitle ?: ""
                        titleTextView.setPadding(
                            AppUtils.dpToPx(12, titleTextView.context),
                            0,
                            AppUtils.dpToPx(12, titleTextView.context),
                            0
                        )

                        val detailTextView = TextView(memberMessagesLayout.context)
                        detailTextView.gravity = Gravity.START
                        detailTextView.setTextColor(
                            ContextCompat.getColor(detailTextView.context, R.color.color_golden2)
                        )
                        detailTextView.textSize = 14f
                        detailTextView.text = detailMsg?.detailMessage ?: ""
                        detailTextView.setPadding(
                            AppUtils.dpToPx(12, detailTextView.context),
                            0,
                            AppUtils.dpToPx(12, detailTextView.context),
                            0,
                        )

                        memberMessagesLayout.addView(titleTextView)
                        memberMessagesLayout.addView(detailTextView)

                        if ((detailMsg?.detailLinks?.size ?: 0) > 0) {
                            detailMsg?.detailLinks?.forEach { detailLink ->
                                val detailLinkTextView = TextView(memberMessagesLayout.context)
                                detailLinkTextView.gravity = Gravity.START
                                detailLinkTextView.textSize = 14f
                                detailLinkTextView.text = detailLink?.showWord ?: ""
                                detailLinkTextView.setPadding(
                                    AppUtils.dpToPx(12, detailLinkTextView.context),
                                    0,
                                    AppUtils.dpToPx(12, detailLinkTextView.context),
                                    0
                                )
                                // Link text is gray while pressed and blue otherwise.
                                detailLinkTextView.setTextColor(AppUtils.createColorStateListFromResources(detailLinkTextView.context, R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))

                                // The listener keeps the link and this fragment, and decides
                                // between downloading and in-app navigation when tapped.
                                detailLinkTextView.setOnClickListener( DownloadOrNavigateClickListener(detailLink, this) )
                                memberMessagesLayout.addView(detailLinkTextView)
                            }
                        }

                        // A divider follows every message except the last. With three messages,
                        // only indices 0 and 1 get one.
                        if (index < (memberInfo.memberMessage?.size?:0)-1) {
                            val lineView = View(memberMessagesLayout.context)
                            // The divider is 2 raw pixels tall, not dp, with 6 dp of margin above
                            // and below.
                            val lineLayoutParams = ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                2
                            )
                            lineLayoutParams.setMargins(
                                0, AppUtils.dpToPx(6, lineView.context),
                                0,
                                AppUtils.dpToPx(6, lineView.context),
                            )
                            lineView.layoutParams = lineLayoutParams
                            lineView.setBackgroundColor(lineView.context.getColor(R.color.color_LineBottomGray))
                            memberMessagesLayout.addView(lineView)
                        }

                    }
                }

            } else {
                memberMessagesLayout?.visibility = View.GONE
            }

            // A showPurchase value of "1" shows the payment and property sections, while furniture
            // stays hidden either way. The same flag also decides which table rows are added and
            // whether the cash coupon section can appear.
            val showPurchase = memberInfo?.showPurchase == "1"
            showPurchase.let {  showPurchase ->
                if (showPurchase) {
                    paymentLayout?.visibility = View.VISIBLE
                    furnitureLayout?.visibility = View.GONE
                    propertyLayout?.visibility = View.VISIBLE
                }
                else {
                    paymentLayout?.visibility = View.GONE
                    furnitureLayout?.visibility = View.GONE
                    propertyLayout?.visibility = View.GONE
                }
            }

            // The info table is rebuilt on every load. Without purchase rights, only the userId,
            // memberName and userEmail rows are added; with them, every row is added.
            tableLayout?.removeAllViews()
            memberInfo?.tablePairArr?.forEachIndexed { _, tableInfo ->
                if (memberInfo?.showPurchase == "1" || tableInfo?.key == "userId" || tableInfo?.key == "memberName" || tableInfo?.key == "userEmail") {
                    // The content area is made visible only when at least one row qualifies, so an
                    // empty table leaves it as it was.
                    memberContentLayout?.visibility = View.VISIBLE
                    val view = LayoutInflater.from(requireContext()).inflate(R.layout.member_info_row, tableLayout, false)
                    val nameTextView = view.findViewById<TextView>(R.id.tv_member_info_name)
                    val valueTextView = view.findViewById<TextView>(R.id.tv_member_info_value)
                    val subValueLayout = view.findViewById<LinearLayout>(R.id.ll_member_info_sub_value)
                    nameTextView?.text =  tableInfo?.name
                    valueTextView?.text = AppUtils.substringBetween(tableInfo?.value)
                    // subValues may hold any list. Each element's toString becomes its own 16sp
                    // line under the main value.
                    if (tableInfo?.subValues is List<*>) {
                        (tableInfo?.subValues as List<*>).forEach { subValue ->
                            val subValueTextView = TextView(requireContext())
                            subValueTextView.textSize = 16f
                            subValueTextView.text = AppUtils.substringBetween(subValue.toString())
                            subValueTextView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            subValueLayout?.addView(subValueTextView)
                        }

                        // Any row with a non-empty subValues list recolours the toolbar green with
                        // white text and a white back icon, and prefixes the title with the plans
                        // label.
                        if ((tableInfo?.subValues as List<*>).size > 0) {
                            if (isAdded) {
                                toolBarSimpleLayout?.setBackgroundColor(requireContext().getColor(R.color.color_hse28green))
                                toolBarSubmitView?.setTextColor(requireContext().getColor(R.color.color_white))
                                toolBarTitleView?.setTextColor(requireContext().getColor(R.color.color_white))
                                backIcon?.setColorFilter(requireContext().getColor(R.color.color_white))
                                toolBarTitleView?.text = getString(R.string.property_owner_menu_plans) + " " +getString(R.string.member_center)
                            }
                        }
                    }
                    tableLayout?.addView(view)
                }
            }

            // Counts are written only when present, so a missing count keeps the text from the
            // previous load.
            memberInfo?.totalPropertyCount?.let { propertyCountText?.text = AppUtils.substringBetween(it) }
            memberInfo?.totalFurnitureCount?.let { furnitureCountText?.text = AppUtils.substringBetween(it) }
            memberInfo?.totalPropertyAgreementCount?.let { agreementCountText?.text = AppUtils.substringBetween(it) }


            // Any waitingForPlanConnectionId other than "0" shows the connect-to-plan banner with
            // the ID in its reminder text. Its button calls linkToPlan, whose reply arrives as
            // LinkToPlan in didSubmitMember.
            if (!memberInfo?.waitingForPlanConnectionId.equals("0")) {
                connectToPlanLayout?.visibility = View.VISIBLE
                connectToPlanReminderText?.text = getString(R.string.member_center_waiting_plan_connect, memberInfo?.waitingForPlanConnectionId)
                // The listener captures this memberInfo. A later load replaces the listener with
                // one bound to the newer ID.
                connectToPlanConfirmLayout?.setOnClickListener( object: ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                    loadingLayout?.setVisibleOrGone(true)
                    memberDataModel.linkToPlan(memberInfo?.waitingForPlanConnectionId ?: "")
                    } })
            }


            // The price row opens a WebViewFragment with the price HTML only when that HTML is
            // non-empty. Otherwise the row keeps any listener set by an earlier load.
            if (!memberInfo?.priceTableHtml.isNullOrEmpty())  {
                priceInfoLayout?.setOnClickListener( object: ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                    val fragment = WebViewFragment()
                    fragment.title = getString(R.string.member_center_payment_price_info)
                    fragment.content = memberInfo?.priceTableHtml
                    AppUtils.showFragment(R.id.fragmentContainer, fragment, parentFragmentManager, "WebVC")
                    } })
            }


            // Members with an admin role in at least one plan see the plan row. Its two entries
            // open the plan info and plan statistics screens.
            if (memberInfo?.planIdsWithAdminRole?.size?:0 > 0) {
                planRowLayout?.visibility = View.VISIBLE
                planLayout?.setOnClickListener( PlanInfoClickListener(memberInfo, this) )
                planStatisticLayout?.setOnClickListener( PlanStatisticClickListener(memberInfo, this) )

            }
            else {
                planRowLayout?.visibility = View.GONE
            }

            if (memberInfo?.canAddTrans == true) {
                provideTransNewsLayout?.visibility = View.VISIBLE
                provideTransNewsSubmittedLayout?.visibility = View.VISIBLE
                // The add button's label is replaced only when the server sends a non-empty word;
                // otherwise the layout text stays.
                if (memberInfo?.canAddTransWord?.length ?: 0 > 0) {
                    provideTransNewsAddText?.text = memberInfo?.canAddTransWord
                }
            } else {
                provideTransNewsLayout?.visibility = View.GONE
                provideTransNewsSubmittedLayout?.visibility = View.GONE
            }

            // Plan sub-users get the log row, and its listener opens the list for
            // memberInfo.planId.
            if (memberInfo?.isPlanSubUser == true) {
                garvinexLogRowLayout?.visibility = View.VISIBLE
                garvinexLogLayout?.setOnClickListener( PropertyDetailClickListener(memberInfo, this) )
            }
            else {
                garvinexLogRowLayout?.visibility = View.GONE
            }

            // A missing count is treated as "", which is not "0", so the self-contact row shows in
            // every case except an exact "0".
            propertySelfContactLayout?.visibility = if ((memberInfo?.totalPropertySelfContactCount ?: "") != "0") View.VISIBLE else View.GONE

            // Each missing cash coupon permission counts as false.
            val canPurchase = memberInfo?.canPurchaseCashCoupon ?: false
            val canTransfer = memberInfo?.canTranserCashCoupon ?: false
            val canView = memberInfo?.canViewCashCouponUsage ?: false
            // The cash coupon section needs showPurchase plus at least one permission; each of its
            // three rows then follows its own flag. For example, with only canView true, the
            // section shows just the usage record row.
            if (showPurchase && (canPurchase || canTransfer || canView)) {
                cashCouponLayout?.visibility = View.VISIBLE
                if (canPurchase) {
                    cashCouponPurchaserLayout?.visibility = View.VISIBLE
                } else {
                    cashCouponPurchaserLayout?.visibility = View.GONE
                }
                if (canTransfer) {
                    cashCouponTransferLayout?.visibility = View.VISIBLE
                } else {
                    cashCouponTransferLayout?.visibility = View.GONE
                }
                if (canView) {
                    cashCouponUsageRecordLayout?.visibility = View.VISIBLE
                } else{
                    cashCouponUsageRecordLayout?.visibility = View.GONE
                }
            } else {
                cashCouponLayout?.visibility = View.GONE
            }

            loadingLayout?.setVisibleOrGone(false)
        }
    }

    /**
     * Opens the plan info screen, but only when memberInfo has a planId. The screen is created
     * without arguments and shown with its own logTag.
     */
    private class PlanInfoClickListener(
        private val memberInfo: MemberInfo?,
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            memberInfo?.planId?.let {
                val vc = MemeberPlanInfoViewController()
                showFragment(R.id.fragmentContainer, vc, fragment.parentFragmentManager, vc.logTag)
            }
        }
    }

    /**
     * Opens MemberDorleVikListViewController for the member's planId, with false as the second
     * argument. Without a planId the tap does nothing.
     */
    private class PropertyDetailClickListener(
        private val memberInfo: MemberInfo?,
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            memberInfo?.planId?.let { planId ->
                val vc = MemberDorleVikListViewController.newInstance(planId, false)
                showFragment(R.id.fragmentContainer, vc, fragment.parentFragmentManager, vc.logTag)
            }
        }
    }

    /**
     * Opens the plan statistics screen when a planId exists, tagged with its logTag22 value.
     */
    private class PlanStatisticClickListener(
        private val memberInfo: MemberInfo?,
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            memberInfo?.planId?.let {
                val vc = MemberPlanStatisticViewController()
                showFragment(R.id.fragmentContainer, vc, fragment.parentFragmentManager, vc.logTag22)
            }
        }
    }

    /**
     * Links whose open type is DOWNLOAD_FILE are saved through getDownloadAction. The file name is
     * the scam phone list label, a dot and the link's downloadFiletype; for example, with type pdf
     * the name ends in .pdf. Every other link is passed to the fragment's AppNavigationDataModel,
     * whose delegate is this fragment.
     */
    private class DownloadOrNavigateClickListener(
        private val link: DetailLink?,
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            // A link without a URL does nothing.
            val url = link?.url ?: return
            if (link.linkOpentype == "DOWNLOAD_FILE") {
                val filename = v.context.getString(R.string.scam_phone_list) + "." + link.downloadFiletype
                link.url?.let { fileUrl -> fragment.getDownloadAction(fileUrl, filename)() }
            } else {
                val appNav = fragment.appNavigationDataModel
                // No navigation happens while appNavigationDataModel is still unset.
                appNav?.checkAppUrl(url)
            }
        }
    }

    /**
     * Installed by showCenterButtons for safe-IP users. It marks the entry as the member centre
     * before opening SimpleViewController.
     */
    private class CenterSimpleClickListener(
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            AppPreferences.putString("appEntry", "member")
            AppPreferences.putString("appSubEntry", "center")
            showFragment(R.id.fragmentContainer, SimpleViewController(), fragment.parentFragmentManager, "SimpleVC")
        }
    }

    /**
     * Same as the listener above, but opens SimpleSliderCardViewController.
     */
    private class CenterSliderCardClickListener(
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            AppPreferences.putString("appEntry", "member")
            AppPreferences.putString("appSubEntry", "center")
            showFragment(R.id.fragmentContainer, SimpleSliderCardViewController(), fragment.parentFragmentManager, "SimpleSliderCardVC")
        }
    }

    /**
     * The furniture screen reports back here, and member info is reloaded so its counts stay
     * current.
     */
    override fun didFurnitureView() {
        memberDataModel.getInfo()
    }

    /**
     * Receives a captcha text from the webadmin model and resolves the host saved as
     * appStartDnsSer on an IO coroutine. It then reads the saved DNS, IP, user and domain values
     * and sends a region report from the main thread. A failed lookup leaves inetAddresses null,
     * which the report treats as an empty array.
     */
    override fun didGetTokenRemoteWebadminMessage(captchaText: String) {
        if (isAdded) {
            CoroutineScope(Dispatchers.IO).launch {
                var inetAddresses: Array<InetAddress>? = null
                try {
                    // Perform the blocking DNS lookup on an IO thread
                    inetAddresses = withContext(Dispatchers.IO) {
                        InetAddress.getAllByName(AppPreferences.getString("appStartDnsSer"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // getStringOr supplies "" for missing keys, while the domain is read with
                // getString.
                val dnsSer = AppPreferences.getStringOr("appStartDnsSer", "")
                val ip = AppPreferences.getStringOr("appStartIP", "")
                val userId = AppPreferences.getStringOr("userId", "")
                val domain = AppPreferences.getString("domainName")

                // Switch to Main thread
                withContext(Dispatchers.Main) {

                    hostResolveReport(inetAddresses,dnsSer,ip,domain,userId,captchaText)
                }
            }
        }
    }

    private fun resolveHostAddressesForSubnet(): Array<InetAddress> {
        return InetAddress.getAllByName(AppConfig.host)
    }

    private fun resolveHostAddresses(): Array<InetAddress> {
        return InetAddress.getAllByName(AppConfig.host)
    }

    // Sends the resolved host and DNS details to the webadmin message service.
    private suspend fun hostResolveReport(
        inetAddresses: Array<InetAddress>?,
        dnsSer: String?,
        ip: String?,
        domain: String?,
        userId: String?,
        captchaText: String
    ) {
        // checkAddresses returns the subnet flag and an address. The address only goes into the
        // message, while the flag is also stored under isWithinSubnet.
        val (isWithinSubnet, address) = NetworkResolver.checkAddresses(inetAddresses ?: emptyArray())
        AppPreferences.putBoolean("isWithinSubnet", isWithinSubnet)
        // Returns before building or sending the report when the fragment no longer has a context.
        val dnsServers = NetworkResolver.getDnsServers(context ?: return)
        // Joins every collected value with pipe separators, tagged with the member centre entry,
        // so the report carries the full network picture in one string.
        val message = "dnsServers: $dnsServers | address: $address | appStartDnsSer: $dnsSer " +
                "| appStartIP: $ip | isWithinSubnet: $isWithinSubnet | domain: $domain | userId: $userId | entry: member centre | app version: 9.11.0"
        Log.d("resolveHostName", "message: $message")
        // Form pairs for sendRemoteMessage: captcha, category, a fixed title, the built message
        // and the error type.
        val params = listOf(
            "captcha_text" to captchaText,
            "cat_name" to "android_app",
            "title" to "App 地區判斷有誤",
            "message" to message,
            "type" to "exceptional_error_app"
        )
        // The report is dropped silently while webadminMessageDataModel is unset.
        webadminMessageDataModel?.sendRemoteMessage(params)
    }

    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {

    }

    /**
     * Shows a dialog titled with the region-not-supported text, using the server's result as the
     * message and a single button built by AppUtils.restartActionProvider.
     */
    override fun didSetRemoteWebadminMessage(result: String?) {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            val textMessage =
                resources.getString(R.string.member_login_region_notSupport)
            val positiveButtonTitle =
                getString(R.string.error_app_restart)
            val restartActionCallback = AppUtils.restartActionProvider(requireActivity())
            val positiveButtonActionCallback =  restartActionCallback
            val containerViewController = this
            AppUtils.showAlertDialog(containerViewController, requireContext(), title = textMessage, message = result, buttonTitle1 = positiveButtonTitle, buttonActionCallback1 = positiveButtonActionCallback)
        }
    }

    /**
     * Shows navigation results inside this fragment's child fragment manager, tagged as the member
     * application.
     */
    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (isAdded) {
            appNavigation?.let {  appNavigation ->
                AppUtils.navigateToPage(
                    appNavigation,
                    R.id.fragmentContainer,
                    childFragmentManager,
                    activity = requireActivity(),
                    application = AppNavigationDataModel.APPLICATION.member,
                )
            }
        }
    }

    override fun didPopBackStackImmediate() {

    }

    override fun didPropertyView() {
        memberDataModel.getInfo()
    }

    /**
     * Unlike didFailWithError, this callback does not store the error or change the logout dialog
     * state; it only hides the overlay and shows the error.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            showError(
                errorMsg , errorCode
            )
        }
    }

    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?)  {
        when (tag) {
            // After linking to a plan, reloads info, hides the banner and shows the server's
            // result text in a one-button alert.
            Member_DataModel.TAG.LinkToPlan -> {
                memberDataModel.getInfo()
                if (isAdded) {
                    loadingLayout?.setVisibleOrGone(false)
                    connectToPlanLayout?.visibility = View.GONE
                    AppUtils.showAlertDialog(
                        this,
                        requireContext(),
                        message = result,
                        buttonTitle1 = getString(R.string.common_confirm),
                    )
                }
            }

            // The status reply chooses the logout action for the tap-time dialogs and applies the
            // rows that depend on AppConfig.config.
            Member_DataModel.TAG.GetStatus -> {
                val jwtTokenState = DefaultsKeys()
                val mockId = jwtTokenState.mockupUserID
                if (mockId != "") {
                    pendingLogoutAction = debugLogoutAction
                } else {
                    pendingLogoutAction = logoutAction
                }

                val userInfoJson: JSONObject = AppConfig.config
                // The simple screens are allowed only for two specific user_id values in the
                // config.
                val allow = userInfoJson.optString("user_id") == "1104" || userInfoJson.optString("user_id") == "611622"
                simpleLayout?.visibility = AppUtils.toVisibility(allow)
                simpleListView?.visibility = AppUtils.toVisibility(allow)
                // These anonymous listeners replace any listener set by showCenterButtons. The
                // visibility set just above can also override that method's result, depending on
                // which of the two runs last.
                if (allow) {
                    simpleListLayout?.setOnClickListener( object: ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                        val fragment = SimpleViewController()
                        AppUtils.showFragment(
                            R.id.fragmentContainer,
                            fragment,
                            parentFragmentManager,
                            "SimpleVC"
                        )
                    } })
                    simpleSliderCardLayout?.setOnClickListener( object: ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                        val fragment = SimpleSliderCardViewController()
                        AppUtils.showFragment(
                            R.id.fragmentContainer,
                            fragment,
                            parentFragmentManager,
                            "SimpleSliderCardVC"
                        )
                    } })
                }

                val isShowPurchaseGarvinexBtn =
                    userInfoJson.optBoolean("showPurchaseGarvinexBtn")
                val isShowProvideTransactionBtn =
                    userInfoJson.optBoolean("showTransactionSubmitBtn")

                // Stores both flags as booleans that are true only when the config string is
                // exactly "1".
                val showMembCentRes = userInfoJson.optString("show_membercenter")
                AppPreferences.setBoolean("show_membercenter", showMembCentRes == "1")

                val showPurchaseRes = userInfoJson.optString("show_purchase")
                AppPreferences.setBoolean("show_purchase", showPurchaseRes == "1")

                isForceAndroidPayment = userInfoJson.optBoolean("isForceAndroidPayment")

                // The purchase row and its divider are shown or hidden together from the config
                // boolean.
                if (isShowPurchaseGarvinexBtn == true) {
                    purchaseGarvinexLayout?.visibility = View.VISIBLE
                    purchaseGarvinexView?.visibility = View.VISIBLE
                } else {
                    purchaseGarvinexLayout?.visibility = View.GONE
                    purchaseGarvinexView?.visibility = View.GONE

                }

                shoppingCartIsEmpty = userInfoJson.optBoolean("shoppingCartIsEmpty")

                // A member deleted from the profile screen is logged out once this status arrives,
                // using logoutAction even when a mockup user ID is set.
                if (memberDeleted) {
                    logoutAction()
                }
            }
            else -> {}
        }
    }

    /**
     * Matches on the enum's name string. Both logout replies end the same way: hide the overlay
     * and leave the screen.
     */
    override fun didSubmitSettings(tag: Settings_DataModel.TAG) {
        when(tag.name) {
            "SetDebugLogoutUser" -> {
                loadingLayout?.setVisibleOrGone(false)
                backAction()
            }

            "SetMockLogoutUser" -> {
                loadingLayout?.setVisibleOrGone(false)
                backAction()
            }
        }
    }

    /**
     * Edits on the profile screen reload member info.
     */
    override fun didMemberProfile() {
        memberDataModel.getInfo()
    }

    /**
     * Only sets the flag; the actual logout waits for the next GetStatus reply.
     */
    override fun didDeleteMember() {
        memberDeleted = true
    }

    /**
     * Stores the error for a later failed login, then sets up the logout action, dismissAction and
     * dialog title before calling showError. When login_status is "1", these get the mockup or
     * normal logout and a logout title; otherwise all three are cleared.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?, dismissVCOnCancel: Boolean?
    ) {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            lastErrorMessage = errorMsg
            lastErrorCode = errorCode
            if (AppConfig.config.optString("login_status") == "1") {
                val jwtTokenState = DefaultsKeys()
                val mockId = jwtTokenState.mockupUserID
                if (mockId != "") {
                    pendingLogoutAction = debugLogoutAction
                    dismissAction = debugLogoutAction
                    dialogTitle = resources.getString(R.string.member_logout)
                } else {
                    pendingLogoutAction = logoutAction
                    dismissAction = logoutAction
                    dialogTitle = resources.getString(R.string.member_logout)
                }
            } else {
                pendingLogoutAction = null
                dismissAction = null
                dialogTitle = null
            }
            showError(
                errorMsg, errorCode, redirectTo
            )
        }
    }

    override fun simpleCompanyInfo(isDownwards: Boolean) {
    }

    /**
     * Reads the arguments and registers a back-press callback owned by this fragment, so the
     * system back button runs backAction while the fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
            // orderCountValue reads the same key as param1.
            orderCountValue = it.getString(ARG_PARAM1)
        }

        // OnBackPressedCallback 등록
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backAction()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.fragment_member_centre_view_controller,
            container, false
        )
        return  view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The overlay stays until showCenterButtons or didGetMemberInfo hides it.
        loadingLayout?.setVisibleOrGone(true)

        AppUtils.logFragmentScreenView(this, "MemberCentreVC")

        // The Google client requests an ID token for the client ID in a string resource, plus the
        // email scope.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.requestIdToken))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)

        memberDataModel.delegate = this
        settingsDataModel.delegate = this

        webadminMessageDataModel = WebadminMessageDataModel(requireContext())
        webadminMessageDataModel?.delegate = this

        appNavigationDataModel = AppNavigationDataModel(requireContext())
        appNavigationDataModel?.delegate = this

        // Retry taps on the error screen will run refreshAction.
        retryAction = refreshAction

        // Sets up the same logout choices that didFailWithError uses for a logged-in user. When
        // not logged in, the fields keep their earlier values.
        if (AppConfig.config.optString("login_status") == "1") {
            val jwtTokenState = DefaultsKeys()
            val mockId = jwtTokenState.mockupUserID
            if (mockId != "") {
                pendingLogoutAction = debugLogoutAction
                dismissAction = debugLogoutAction
                dialogTitle = resources.getString(R.string.member_logout)
            } else {
                pendingLogoutAction = logoutAction
                dismissAction = logoutAction
                dialogTitle = resources.getString(R.string.member_logout)
            }
        }

        // The listener is added before stateCode is recorded, so stateCode is the depth while this
        // screen is showing, which onBackStackChangeCallback compares against.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        stateCode = parentFragmentManager.backStackEntryCount

        // bindViews calls requireView, so it can only run once onCreateView has returned the view.
        bindViews()

        // Hides the activity's navigation loading container while this screen is set up.
        activity?.let { activity ->
            val navView = activity.findViewById<FrameLayout>(R.id.fl_nav_container_loading)
            navView?.visibility = View.GONE
        }
        // The first getInfo waits for this lookup. subnetCheck runs on the main thread with the
        // result, or with null if the lookup threw.
        CoroutineScope(Dispatchers.IO).launch {
            var inetAddresses: Array<InetAddress>? = null
            try {
                inetAddresses = withContext(Dispatchers.IO) {
                    InetAddress.getAllByName(AppPreferences.getString("appStartDnsSer"))
                }
            } catch (e: Exception) {
                // Handle exceptions and print stack trace
                e.printStackTrace()
            }

            withContext(Dispatchers.Main) {

                subnetCheck(inetAddresses)
            }
        }

    }

    /**
     * Stores the subnet result only when the lookup succeeded, and then loads member info if the
     * fragment is still added. A failed lookup skips the preference writes but still loads.
     */
    private suspend fun subnetCheck(inetAddresses: Array<InetAddress>?) {
        inetAddresses?.let {
            val (isWithinSubnet, _) = NetworkResolver.checkAddresses(it)
            // Both preference keys take the same subnet result here, while hostResolveReport
            // updates only "isWithinSubnet".
            AppPreferences.putBoolean("returnSuccessTo28hseDotCom", isWithinSubnet)
            AppPreferences.putBoolean("isWithinSubnet", isWithinSubnet)
        }
        if (isAdded) {
            memberDataModel.getInfo()
        }
    }


    /**
     * Looks up every view, sets the toolbar title and the red logout text, and hides the payment,
     * purchase, furniture and property sections until member info arrives. It also attaches the
     * menu listeners. Most menu listeners set appEntry to member and appSubEntry to center before
     * opening their screen, and backAction clears both again.
     */
    private fun bindViews() {
        toolBarBackLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        backIcon = requireView().findViewById(R.id.iv_back)
        backWhiteIcon = requireView().findViewById(R.id.iv_back_white)
        toolBarSubmitView = requireView().findViewById(R.id.tv_tool_bar_submit)
        toolBarTitleView = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarSimpleLayout = requireView().findViewById(R.id.rl_tool_bar_simple)
        provideTransNewsAddText = requireView().findViewById(R.id.tv_provide_trans_news_add)
        toolBarSubmitView?.visibility = View.VISIBLE
        toolBarTitleView?.setText(getString(R.string.member_center))
        toolBarSubmitView?.setText(getString(R.string.member_center_logout))
        toolBarSubmitView?.setTextColor(requireContext().getColor(R.color.color_red))
        toolBarBackLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            backAction()
        } })
        toolBarSubmitView?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            // Reads pendingLogoutAction at tap time, so it reflects the latest GetStatus or error
            // callback.
            AppUtils.showAlertDialog( this@MemberCentreViewController,
                requireContext(),
                message = getString(R.string.common_confirmation, getString(R.string.member_logout)),
                buttonTitle1 = getString(R.string.common_confirm),
                buttonActionCallback1 = pendingLogoutAction,
                buttonActionCallback2 = hideLoadingAction,
                buttonTitle2 = getString(R.string.common_cancel),
            )
        } })
        tableLayout = requireView().findViewById(R.id.ll_table_pair)
        memberContentLayout = requireView().findViewById(R.id.ll_member_centre_content)

        propertyDoNewLayout = requireView().findViewById(R.id.ll_Member_Property_DoNew)
        propertyMyListingLayout = requireView().findViewById(R.id.ll_Member_Property_MyListing)
        propertySelfContactLayout = requireView().findViewById(R.id.ll_Member_Property_self_contact)
        companyFormLayout = requireView().findViewById(R.id.ll_Member_Property_CompanyForm)
        contactFormLayout = requireView().findViewById(R.id.ll_Member_Property_ContactForm)
        subscribeLayout = requireView().findViewById(R.id.ll_Member_Property_Subscribe)
        furnitureDoNewLayout = requireView().findViewById(R.id.ll_Member_Furniture_DoNew)
        furnitureMyItemLayout = requireView().findViewById(R.id.ll_Member_Furniture_MyItem)
        furnitureLineView = requireView().findViewById(R.id.v_furniture_line)
        simpleListLayout = requireView().findViewById(R.id.ll_Member_simple_list)
        simpleSliderCardLayout = requireView().findViewById(R.id.ll_Member_simple_slider_card)
        simpleLayout = requireView().findViewById(R.id.ll_Member_simple)
        simpleListView = requireView().findViewById(R.id.v_Member_simple_list)
        agreementDoNewLayout = requireView().findViewById(R.id.ll_Member_agreement_DoNew)
        agreementMyItemLayout = requireView().findViewById(R.id.ll_Member_agreement_MyItem)

        laDoNewLayout = requireView().findViewById(R.id.ll_Member_LA_DoNew)
        laMyItemLayout = requireView().findViewById(R.id.ll_Member_LA_MyItem)
        laDoNewForSubLayout = requireView().findViewById(R.id.ll_Member_LA_DoNew_for_sub)
        laMyItemForSubLayout = requireView().findViewById(R.id.ll_Member_LA_MyItem_for_sub)


        furnitureLayout = requireView().findViewById(R.id.ll_Member_Furniture)
        propertyLayout = requireView().findViewById(R.id.ll_Member_Property)
        agreementView = requireView().findViewById(R.id.ll_Member_agreement)
        propertyLayout = requireView().findViewById(R.id.ll_Member_Property)
        paymentLayout = requireView().findViewById(R.id.ll_payment)
        priceInfoLayout = requireView().findViewById(R.id.ll_Member_Price_Info)
        shoppingCartLayout = requireView().findViewById(R.id.ll_Member_ShoppingCart)
        shoppingCartView = requireView().findViewById(R.id.v_Member_ShoppingCart)
        paymentHistoryLayout = requireView().findViewById(R.id.ll_Member_PaymentHistory)
        purchaseGarvinexLayout = requireView().findViewById(R.id.ll_Member_PurchaseGarvinex)
        purchaseGarvinexView = requireView().findViewById(R.id.v_Member_PurchaseGarvinex)
        connectToPlanLayout = requireView().findViewById(R.id.ll_Member_connect_to_plan)
        logoutLayout = requireView().findViewById(R.id.ll_Member_Logout)
        propertyChangeLogLayout = requireView().findViewById(R.id.ll_Member_Property_change_log)
        garvinexLogLayout = requireView().findViewById(R.id.ll_Member_garvinex_log)
        planLayout = requireView().findViewById(R.id.ll_Member_plan)

        planStatisticLayout = requireView().findViewById(R.id.ll_Member_plan_statistic)
        planRowLayout = requireView().findViewById(R.id.ll_plan_row)
        garvinexLogRowLayout = requireView().findViewById(R.id.ll_garvinex_log_row)
        cashCouponLayout = requireView().findViewById(R.id.ll_member_cash_coupon)
        cashCouponPurchaserLayout = requireView().findViewById(R.id.ll_member_cash_coupon_purchaser)
        cashCouponLogsLayout = requireView().findViewById(R.id.ll_member_cash_coupon_logs)
        cashCouponTransferLayout = requireView().findViewById(R.id.ll_member_cash_coupon_transfer)
        cashCouponUsageRecordLayout = requireView().findViewById(R.id.ll_member_cash_coupon_usage_record)
        cashCouponRemainRecordLayout = requireView().findViewById(R.id.ll_member_cash_coupon_remain_record)
        provideTransNewsLayout = requireView().findViewById(R.id.ll_provide_trans_news)
        transNewsAddLayout = requireView().findViewById(R.id.ll_Member_trans_news_add)
        provideTransNewsSubmittedLayout = requireView().findViewById(R.id.ll_provide_trans_news_submitted_record)
        transNewsSubmittedLayout = requireView().findViewById(R.id.ll_Member_trans_news_submitted_record)
        commentOwnerLayout = requireView().findViewById(R.id.ll_Member_comment_owner)
        commentOtherLayout = requireView().findViewById(R.id.ll_Member_comment_other)
        scammerPhoneListLayout = requireView().findViewById(R.id.ll_Member_scammer_phone_list)
        realNameRegisLayout = requireView().findViewById(R.id.rl_Member_real_name_regis)
        realNameRegisText = requireView().findViewById(R.id.tv_Member_real_name_regis)
        connectToPlanConfirmLayout = requireView().findViewById(R.id.rl_connect_to_plan_confirm)
        connectToPlanConfirmText = requireView().findViewById(R.id.tv_connect_to_plan_confirm)
        purchaseGarvinexLayout = requireView().findViewById(R.id.ll_Member_PurchaseGarvinex)
        connectToPlanReminderText = requireView().findViewById(R.id.tv_connect_to_plan_reminder)
        propertyCountText = requireView().findViewById(R.id.tv_property_count)
        propertyCountSelfContactText = requireView().findViewById(R.id.tv_property_count_self_contact)
        furnitureCountText = requireView().findViewById(R.id.tv_furniture_count)
        agreementCountText = requireView().findViewById(R.id.tv_agreement_count)
        orderCountText = requireView().findViewById(R.id.tv_order_count)
        memberMessagesLayout = requireView().findViewById(R.id.ll_member_centre_messages)


        paymentLayout?.visibility = View.GONE
        purchaseGarvinexLayout?.visibility = View.GONE
        furnitureLayout?.visibility = View.GONE
        propertyLayout?.visibility = View.GONE
        // An order count of "0" is shown as empty text.
        orderCountValue?.let { it -> orderCountText?.text = if (it == "0") "" else it }
        memberCenterEditText = requireView().findViewById(R.id.tv_member_center_edit)

        connectToPlanConfirmLayout?.background = AppUtils.createRoundedButtonDrawable(requireContext(), R.color.color_LightRed, R.color.color_red)

        memberCenterEditText?.setTextColor(AppUtils.createColorStateListFromResources(requireContext(), R.color.color_acticePressGary, R.color.color_acticeNormalBlue,
            android.R.attr.state_pressed))

        propertyDoNewLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            // Rows that lead to forms or agreement screens open only when
            // AppUtils.ensurePhotoPermission reports the permission as granted.
            val photoPermissionGranted = AppUtils.ensurePhotoPermission(requireActivity())
            if (photoPermissionGranted) {
                AppPreferences.setString("appEntry", "member")
                AppPreferences.setString("appSubEntry", "center")
                var propertyFormTypeVC = PropertyFormTypeViewController()
                propertyFormTypeVC.setAction(PropertyFormDataModel.ACTION.New)
                propertyFormTypeVC.setSourceIndex(R.id.fragmentContainer)
                AppUtils.showFragment(R.id.fragmentContainer, propertyFormTypeVC, parentFragmentManager, propertyFormTypeVC.pageTag)
            }
        } })

        propertyMyListingLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            // Opens the buy list for all channels, limited to the member's own listings; this
            // fragment is registered as its delegate.
            var propertyVC = PropertyViewController.factory.createDefault(
                Property_Key.BuyRent.BUY,
                Property_Key.MobilePageChannel.ALL,
                isForMemberViewOnly = true,
                memberOwnPageData = true,
                isFromMemberCentre = true
            )
            propertyVC.setDelegate5( this@MemberCentreViewController )
            AppUtils.showFragment(R.id.fragmentContainer, propertyVC, parentFragmentManager, "PropertyVC")
        } })

        propertySelfContactLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            // Same list as above, restricted to self-contact listings by the extra flag.
            var propertyVC = PropertyViewController.factory.createDefault(
                Property_Key.BuyRent.BUY,
                Property_Key.MobilePageChannel.ALL,
                isForMemberViewOnly = true,
                memberOwnPageData = true,
                isFromMemberCentre = true,
                isForSelfContact = true
            )
            propertyVC.setDelegate5( this@MemberCentreViewController )
            AppUtils.showFragment(R.id.fragmentContainer, propertyVC, parentFragmentManager, "PropertyVC")
        } })

        companyFormLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            var companyFormVC = PropertyCompanyFormViewController.newInstance("companys_list")
            AppUtils.showFragment(R.id.fragmentContainer, companyFormVC, parentFragmentManager, companyFormVC.logTag)
        } })

        contactFormLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            var contactsFormVC = PropertyContactFormViewController.newInstance("contacts_list")
            AppUtils.showFragment(R.id.fragmentContainer, contactsFormVC, parentFragmentManager, contactsFormVC.pageName)
        } })

        subscribeLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {

            // A failure to start the subscription activity is logged through AppUtils.logException
            // when a context is still available.
            try {
                AppPreferences.setString("appEntry", "member")
                AppPreferences.setString("appSubEntry", "center")
                val intent = Intent(requireContext(), PropertySubscribeActivity::class.java)

                // The subscription screen starts on buy and residential, passed as intent extras
                // by tag.
                intent.putExtra("buyRent", Property_Key.BuyRent.BUY.tag)
                intent.putExtra("mobilePageChannel", Property_Key.MobilePageChannel.RESIDENTIAL.tag)
                startActivity(intent)

            } catch (e: Exception) {
                AppUtils.safeContext(this@MemberCentreViewController)?.let { context -> AppUtils.logException(context, e) }
            }
        } })


        scammerPhoneListLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val fragment = CysaViaListFragment()
            fragment.let { fragment ->
                AppUtils.showFragment(R.id.fragmentContainer, fragment, parentFragmentManager, fragment.logTag)
            }
        } })

        furnitureLayout?.visibility = View.GONE
        furnitureLineView?.visibility = View.GONE

        agreementMyItemLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            val photoPermissionGranted = AppUtils.ensurePhotoPermission(requireActivity())
            if (photoPermissionGranted) {
                AppPreferences.setString("appEntry", "member")
                AppPreferences.setString("appSubEntry", "center")
                var agreementVC = PropertyAgreementViewController.newInstance("")
                AppUtils.showFragment(R.id.fragmentContainer, agreementVC, parentFragmentManager, "PropertyAgreementVC")
            }
        } })

        agreementDoNewLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            val photoPermissionGranted = AppUtils.ensurePhotoPermission(requireActivity())
            if (photoPermissionGranted) {
                AppPreferences.setString("appEntry", "member")
                AppPreferences.setString("appSubEntry", "center")
                var agreementVC = AgreementFormViewController.createWithDefaults("new")
                AppUtils.showFragment(R.id.fragmentContainer, agreementVC, parentFragmentManager, agreementVC.pageTag)
            }
        } })

        laMyItemLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            val photoPermissionGranted = AppUtils.ensurePhotoPermission(requireActivity())
            if (photoPermissionGranted) {
                AppPreferences.setString("appEntry", "member")
                AppPreferences.setString("appSubEntry", "center")
                val laVC = EnquirySignViewController()
                AppUtils.showFragment(R.id.fragmentContainer, laVC, parentFragmentManager, "LAVC")
            }
        } })

        // The sub-user LA rows below open the same screens as these two.
        laDoNewLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            val photoPermissionGranted = AppUtils.ensurePhotoPermission(requireActivity())
            if (photoPermissionGranted) {
                AppPreferences.setString("appEntry", "member")
                AppPreferences.setString("appSubEntry", "center")
                var laFormVC = LAFormViewController.createWithDefaults("new_enquiry_sign")
                AppUtils.showFragment(R.id.fragmentContainer, laFormVC, parentFragmentManager, laFormVC.pageTag)
            }
        } })

        laMyItemForSubLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            val photoPermissionGranted = AppUtils.ensurePhotoPermission(requireActivity())
            if (photoPermissionGranted) {
                AppPreferences.setString("appEntry", "member")
                AppPreferences.setString("appSubEntry", "center")
                val laVC = EnquirySignViewController()
                AppUtils.showFragment(R.id.fragmentContainer, laVC, parentFragmentManager, "LAVC")
            }
        } })

        laDoNewForSubLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            val photoPermissionGranted = AppUtils.ensurePhotoPermission(requireActivity())
            if (photoPermissionGranted) {
                AppPreferences.setString("appEntry", "member")
                AppPreferences.setString("appSubEntry", "center")
                var laFormVC = LAFormViewController.createWithDefaults("new_enquiry_sign")
                AppUtils.showFragment(R.id.fragmentContainer, laFormVC, parentFragmentManager, laFormVC.pageTag)
            }
        } })

        shoppingCartLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val cartVC = ShoppingCartViewController()
            AppUtils.showFragment(R.id.fragmentContainer, cartVC, parentFragmentManager, "ShoppingCartVC")
        } })

        realNameRegisLayout?.visibility = View.GONE
        realNameRegisLayout?.setOnClickListener( object:  ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            AppUtils.showFragment(R.id.fragmentContainer, RealNameRegisFormViewController(), parentFragmentManager, "RealNameRegisFormVC")
        } })

        paymentHistoryLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val paymentVC = PaymentHistoryViewController()
            AppUtils.showFragment(R.id.fragmentContainer, paymentVC, parentFragmentManager, "PaymentHistoryVC")
        } })

        purchaseGarvinexLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            val purchaseGarvinexView = PurchaseGarvinexViewController()
            AppUtils.showFragment(R.id.fragmentContainer, purchaseGarvinexView, parentFragmentManager, purchaseGarvinexView.pageTag)
        } })

        // The logout row behaves exactly like the toolbar logout button.
        logoutLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppUtils.showAlertDialog( this@MemberCentreViewController,
                requireContext(),
                message = getString(R.string.common_confirmation, getString(R.string.member_logout)),
                buttonTitle1 = getString(R.string.common_confirm),
                buttonActionCallback1 = pendingLogoutAction,
                buttonActionCallback2 = hideLoadingAction,
                buttonTitle2 = getString(R.string.common_cancel),
            )
        } })

        propertyChangeLogLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val changeLogVC = PropertyChangeLogViewController()
            AppUtils.showFragment(R.id.fragmentContainer, changeLogVC, parentFragmentManager, changeLogVC.logTag)
        } })

        memberCenterEditText?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val profileVC = MemberProfileViewController()
            profileVC.setDelegate( this@MemberCentreViewController )
            AppUtils.showFragment(R.id.fragmentContainer, profileVC, parentFragmentManager, "PropertyVC")
        } })

        // Reads isInSafeIP off the main thread and applies it on the main thread. This coroutine
        // is not cancelled when the view goes away.
        val ioScope = CoroutineScope(Dispatchers.IO)
        ioScope.launch {


            val isInSafeIP = AppPreferences.getBoolean("isInSafeIP", false)

            withContext(Dispatchers.Main) {
                showCenterButtons(isInSafeIP)
            }
        }

        cashCouponPurchaserLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val cashCouponVC2 = MemberCashCouponPurchaseViewController()

            AppUtils.showFragment(R.id.fragmentContainer, cashCouponVC2, parentFragmentManager, "MemberCashCouponPurchaserVC")
        } })

        cashCouponLogsLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val cashCouponVC = CashCouponFragment()

            AppUtils.showFragment(R.id.fragmentContainer, cashCouponVC, parentFragmentManager, "CashCouponVC")
        } })

        cashCouponTransferLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val cashCouponVC = CashCouponTransferFragment()
            AppUtils.showFragment(R.id.fragmentContainer, cashCouponVC, parentFragmentManager, "CashCouponVC")
        } })

        cashCouponUsageRecordLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val memberCashCouponUsageRecordVC = CashCouponUsageRecordController()

            AppUtils.showFragment(R.id.fragmentContainer, memberCashCouponUsageRecordVC, parentFragmentManager, "CashCouponUsageRecordVC")
        } })

        // The remaining record row downloads an Excel file through didDownloadExcel instead of
        // opening a screen.
        cashCouponRemainRecordLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            didDownloadExcel()
        } })

        // Here the entry keys are set before the permission check, so they change even when the
        // form does not open.
        transNewsAddLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val photoPermissionGranted = AppUtils.ensurePhotoPermission(requireActivity())
            if (photoPermissionGranted) {
                val addDradaLioVC = AddDradaLioFormViewController()
                AppUtils.showFragment(R.id.fragmentContainer, addDradaLioVC, parentFragmentManager, addDradaLioVC.logTag)
            }
        } })

        transNewsSubmittedLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val transactionnewSubmittedListFragment = DradaLioSubmittedListFragment()
            transactionnewSubmittedListFragment.let { fragment ->
                AppUtils.showFragment(R.id.fragmentContainer, fragment, parentFragmentManager, fragment.logTag)
            }
        } })

        commentOwnerLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            // Both comment rows open CommentListFragment and differ only in the list type string
            // passed to newInstance.
            val commentListFragment: CommentListFragment = CommentListFragment.newInstance("get_comment_owner")
            commentListFragment.let { fragment ->
                AppUtils.showFragment(R.id.fragmentContainer, fragment, parentFragmentManager, fragment.logTag)
            }
        } })

        commentOtherLayout?.setOnClickListener( object: ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
            AppPreferences.setString("appEntry", "member")
            AppPreferences.setString("appSubEntry", "center")
            val commentListFragment: CommentListFragment = CommentListFragment.newInstance("get_comment_by_others")
            commentListFragment.let { fragment ->
                AppUtils.showFragment(R.id.fragmentContainer, fragment, parentFragmentManager, fragment.logTag)
            }
        } })
    }

    /**
     * Hides the loading overlay even when the fragment is not added, then shows the simple rows
     * and installs their listeners only for safe-IP users. Because it runs from a coroutine, the
     * overlay can be hidden before member info arrives.
     */
    private fun showCenterButtons(isInSafeIP: Boolean) {
        loadingLayout?.let {
            it.setVisibleOrGone(false)
        }
        if (isAdded && isInSafeIP) {
            simpleLayout?.visibility = View.VISIBLE
            simpleListView?.visibility = View.VISIBLE

            simpleListLayout?.setOnClickListener(CenterSimpleClickListener(this))
            simpleSliderCardLayout?.setOnClickListener(CenterSliderCardClickListener(this))
        }
    }

    /**
     * Notifies the delegate and drops the view references, the error state, pendingLogoutAction
     * and the webadmin model. It then asks AppUtils to remove the fragment tagged
     * SupportLifecycleFragmentImpl and the one at this fragment's ID before calling
     * super.onDestroy.
     */
    override fun onDestroy() {
        delegate?.didMemberCentre()
        param1 = null
        param2 = null
        orderCountValue = null
        tableLayout = null
        memberContentLayout = null
        placeholderLayout = null
        companyFormLayout = null
        propertyDoNewLayout = null
        propertyMyListingLayout = null
        contactFormLayout = null
        subscribeLayout = null
        furnitureLayout = null
        furnitureDoNewLayout = null
        furnitureMyItemLayout = null
        furnitureLineView = null
        purchaseGarvinexView = null
        simpleListView = null
        priceInfoLayout = null
        shoppingCartLayout = null
        paymentHistoryLayout = null
        purchaseGarvinexLayout = null
        logoutLayout = null
        connectToPlanLayout = null
        propertyChangeLogLayout = null
        agreementDoNewLayout = null
        agreementMyItemLayout = null
        garvinexLogLayout = null
        garvinexLogRowLayout = null
        planLayout = null
        planRowLayout = null
        simpleListLayout = null
        simpleLayout = null
        cashCouponLayout = null
        cashCouponPurchaserLayout = null
        cashCouponLogsLayout = null
        cashCouponTransferLayout = null
        cashCouponUsageRecordLayout = null
        connectToPlanConfirmLayout = null
        connectToPlanConfirmText = null
        connectToPlanReminderText = null
        propertyCountText = null
        furnitureCountText = null
        agreementCountText = null
        orderCountText = null
        memberCenterEditText = null

        toolBarBackLayout = null
        toolBarTitleView = null
        toolBarSubmitView = null
        toolBarSimpleLayout = null
        backIcon = null
        backWhiteIcon = null
        toolbar = null
        pendingLogoutAction = null
        lastErrorMessage = null
        lastErrorCode = null
        alertDialog = null

        webadminMessageDataModel = null

        AppUtils.removeFragmentByTag(this, "SupportLifecycleFragmentImpl")
        AppUtils.removeFragmentById(this, id)
        super.onDestroy()
    }

    /**
     * Removes the back stack listener along with the view, pairing with its registration in
     * onViewCreated.
     */
    override fun onDestroyView() {
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    /**
     * StatService page timing starts only when the baiduAnalytics preference is on. onPause ends
     * it under the same check.
     */
    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "MemberCentreVC_onResume")
        if (isAdded) {
                if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                    StatService.onPageStart(requireContext(), "MemberCentreVC")
                }
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAdded) {
                if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                    StatService.onPageEnd(requireContext(), "MemberCentreVC")
                }
        }
    }

    /**
     * Argument keys read in onCreate.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
