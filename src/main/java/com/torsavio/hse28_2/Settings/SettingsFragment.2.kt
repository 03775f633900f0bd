package com.torsavio.hse28_2.Settings

import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.createAlertDialog
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.logAnalyticsEvent
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.showToast
import com.torsavio.hse28_2.basic.model.reportException
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import app.member.MemberInfo
import app.login.LoginStatus
import hk.com.squarefoot.app.R
import io.blushine.android.ui.showcase.MaterialShowcaseView
import prefs.AppPreferences
import app.swipe.ActionRunner
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.r0_2

class SettingsFragment : ErrorHandlingFragment(),
	Settings_DataModelDelegate,
	switch_serverDelegate,
	Splash_DataModelDelegate,
	Language_Delegate,
	AboutUsDataModelDelegate,
	Member_DataModelDelegate,
	View.OnClickListener {

	private var shareText: String? = null

	private val aboutUsDataModelLazy = kotlin.lazy { AboutUsDataModel() }

	private var amapMode: Boolean = false
	private var websiteUrl: String? = null
	private var isSyncOn: Boolean = false

	private var govMapEnabled: Boolean = false

	private var aboutUsHtml: String? = null


	private lateinit var permissionLauncher: ActivityResultLauncher<String>
	private var isRefreshing = false

	private var historyEnabled = false
	private var encryptCrossEnabled = false


	private var isLocked = false
	private var isAdminUser: Boolean = false
	private var isLoggedIn: Boolean = false
	private var newSliderModeEnabled = false
	private var propertyDetailModeEnabled = false
	private var appListEditModeEnabled = false

	private var menuBallEnabled = false
	private var toolsModeEnabled = false
	private var sqCnModeEnabled = false
	private var analyticsEnabled = false
	private var transEnabled = false

	private var previousSearchEnabled = false
	private var startAppTimeLogEnabled = false
	private var safeIpEnabled = false
	private var sessionId:String = ""
	private var hasPendingSetting = false
	private var notificationsEnabled = true
	private var updateAvailable = false

	private lateinit var manager: ReviewManager
	private var appUpdateManager: AppUpdateManager? = null

	private val logTag: String = javaClass.simpleName

	private var cachedServerName: String? = null
	private var cachedVersion: String? = null
	private var selectedLanguage: String? = null

	private var containerLayout: RelativeLayout? = null
	private var titleText: TextView? = null
	private var cacheValue: SwitchCompat? = null
	private var cacheLabel: TextView? = null
	private var logoutText: TextView? = null
	private var squarefootModeSwitch: SwitchCompat? = null
	private var newSliderSwitch: SwitchCompat? = null
	private var propertyDetailSwitch: SwitchCompat? = null
	private var editFavouriteSwitch: SwitchCompat? = null
	private var newPropertiesSwitch: SwitchCompat? = null
	private var menuBallSwitch: SwitchCompat? = null
	private var toolsSwitch: SwitchCompat? = null
	private var sqCnModeSwitch: SwitchCompat? = null
	private var newsSwitch: SwitchCompat? = null
	private var baiduAnalyticsText: TextView? = null
	private var transSwitch: SwitchCompat? = null
	private var previousSearchSwitch: SwitchCompat? = null

	private var startAppTimeLogSwitch: SwitchCompat? = null
	private var safeIpSwitch: SwitchCompat? = null
	private var sortByNameSwitch: SwitchCompat? = null
	private var currentServerText: TextView? = null
	private var cacheRow2: RelativeLayout? = null
	private var sessionIdText: TextView? = null
	private var aboutRow: LinearLayout? = null
	private var encryptCrossSwitch: SwitchCompat? = null
	private var restartAppTimeText: TextView? = null
	private var headerTitle: TextView? = null
	private var mockUserIdText: TextView? = null
	private var aboutLayout3: LinearLayout? = null
	private var debugLoginText: TextView? = null
	private var helpRow: RelativeLayout? = null
	private var mockLoginText: TextView? = null
	private var aboutText: TextView? = null
	private var aboutUsRow: RelativeLayout? = null
	private var debugUserIdText: TextView? = null
	private var feedbackRow: RelativeLayout? = null
	private var appNameLabel: TextView? = null
	private var appVersion: String? = null
	private var accountRow: RelativeLayout? = null
	private var encryptCrossLayout: LinearLayout? = null
	private var delayText: TextView? = null
	private var accountLabel: TextView? = null

	private var clipboardManager: ClipboardManager? = null

	/**
	 * Scans all installed applications on each call; package visibility rules may hide packages,
	 * giving false.
	 */
	private fun isPackageInstalled(packageName: String): Boolean {
		val packageManager: PackageManager? = requireActivity().packageManager
		val applicationInfoList: List<ApplicationInfo> = packageManager?.getInstalledApplications(0) ?: ArrayList()
		return applicationInfoList.any { it.packageName == packageName }
	}

	private fun openUrl(url: String) {
		val browserIntent = Intent(Intent.ACTION_VIEW)

		// In "HK" mode each installed package from AppConfig.browsers is set in turn, so the last
		// installed one in list order wins; if none is installed the intent stays unrestricted.
		if (AppPreferences.get("CNorHKmode") == "HK") {
			AppConfig.browsers.forEach {
				if (isPackageInstalled(it)) {
					browserIntent.setPackage(it)
				}
			}
		}

		browserIntent.data = Uri.parse(url)
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

		try {
			val chooserIntent =
				Intent.createChooser(browserIntent, getString(R.string.common_open_with))
			// Falls back to the bare intent when the chooser resolves to nothing;
			// ActivityNotFoundException from either start is reported and logged rather than
			// thrown.
			if (chooserIntent.resolveActivity(requireActivity().packageManager) != null) {
				startActivity(chooserIntent)
			} else {
				startActivity(browserIntent)
			}
		} catch (e: ActivityNotFoundException) {
			getSafeContext(this)?.reportException(e)
			Log.e(logTag, "error : ${e.message}")
		}
	}

	private fun makeOpenUrlAction(url: String) = { openUrl(url) }

	/**
	 * The review manager is recreated on each request and kept in the field because
	 * onReviewFlowReady reads it to launch the flow.
	 */
	private fun requestInAppReview() {
		manager = ReviewManagerFactory.create(requireContext())
		val request = manager.requestReviewFlow()

		request.addOnCompleteListener { task -> onReviewFlowReady(this, task) }
	}

	/**
	 * Uses 1024-based units with two decimals; e.g. 1536 gives "1.50 KB", 1048576 gives "1.00 MB",
	 * and values under 1024 print as whole bytes such as "512 B".
	 */
	fun Long.formatFileSize(): String {
		val kb = 1024L
		val mb = kb * 1024
		val gb = mb * 1024
		val df: NumberFormat = DecimalFormat("#0.00")
		return when {
			this < kb -> "$this B"
			this < mb -> "${df.format(this / kb.toDouble())} KB"
			this < gb -> "${df.format(this / mb.toDouble())} MB"
			else -> "${df.format(this / gb.toDouble())} GB"
		}
	}

	/**
	 * Returns false at the first child that cannot be deleted, leaving later children and the
	 * directory itself in place; a path that is neither file nor directory also returns false.
	 */
	fun deleteRecursively(dir: File): Boolean {
		if (dir.isDirectory) {
			// File.list() can return null for an unreadable directory, which would throw here.
			dir.list().forEach { child ->
				if (!deleteRecursively(File(dir, child))) return false
			}
			return dir.delete()
		} else if (dir.isFile) {
			return dir.delete()
		}
		return false
	}

	fun getAboutUsModel(): AboutUsDataModel {
		return aboutUsDataModelLazy.value
	}

	/**
	 * Returns "0 KB" when detached; otherwise the size of the internal cache only, external cache
	 * excluded.
	 */
	fun getCacheSize(): String {
		val cacheDir = context?.cacheDir ?: return "0 KB"
		val size = cacheDir.calculateSize()
		return size.formatFileSize()
	}


	/**
	 * Missing paths and unreadable directories count as zero bytes, so the total is a lower bound.
	 */
	fun File.calculateSize(): Long {
		if (!exists()) return 0L
		if (isFile) return length()
		return listFiles()?.sumOf { it.calculateSize() } ?: 0L
	}

	override fun didFailWithError(
		errorCode: String?,
		errorMsg: String,
		fatal: Boolean,
		redirectTo: String?,
		dismissVCOnCancel: Boolean?
	) {
		println("didFailWithError----------------errorCode: $errorCode errorMsg:$errorMsg")
		// Hides the loading overlay before showing the error so it does not cover the message.
		loadingLayout?.setVisibleOrGone(false)
		showError(errorMsg, errorCode, redirectTo)
	}

	override fun didLogin(msg: String?, result: String?) {
	}

	override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {
	}

	override fun didLogout() {
	}

	override fun didGetMemberInfo(memberInfo: MemberInfo?) {
	}

	override fun didRecieveAboutUsData(html: String?, tag: String) {
		// Both tags open the same web view with the same title; any other tag is ignored.
		if (tag == "mediaHtml") {
			val webFragment = WebViewFragment().apply {
				setTitle(this@SettingsFragment.getString(R.string.settings_more_about_app_title))
				setContent(html)
			}
			showFragment(
				R.id.settingFragmentContainer,
				webFragment,
				childFragmentManager,
				"WebVC"
			)
		} else
			if (tag == "aboutusHtml") {
				val webFragment = WebViewFragment().apply {
					setTitle(this@SettingsFragment.getString(R.string.settings_more_about_app_title))
					setContent(html)
				}
				showFragment(
					R.id.settingFragmentContainer,
					webFragment,
					childFragmentManager,
					"WebVC"
				)
			}
	}

	companion object {

		// Runs the pop action only while this fragment is the current entry of its parent manager.
		fun dismissIfTopFragment(fragment: SettingsFragment) {
			// Pops only while attached and while the parent manager's current value matches this
			// fragment's stateCode, so a stale callback cannot pop another screen.
			if (fragment.isAdded && fragment.parentFragmentManager.u0() == fragment.stateCode) {
				ActionRunner().run(fragment.createPopAction())
			}
		}

		fun onClearCacheConfirmed(fragment: SettingsFragment, di: DialogInterface, which: Int) {
			// Deletion runs off the main thread; the context is read inside the coroutine, so a
			// fragment detached before it starts deletes nothing.
			CoroutineScope(r0_2.b()).launch {
				val context = fragment.context ?: return@launch
				// Internal and external cache directories are cleared independently; a failure in
				// one does not stop the other.
				context.cacheDir?.let { fragment.deleteRecursively(it) }
				context.externalCacheDir?.let { fragment.deleteRecursively(it) }
			}
		}

		fun createMemberDataModel(fragment: SettingsFragment): Member_DataModel? {
			return fragment.context?.let { Member_DataModel(it) }
		}

		fun onReviewFlowReady(fragment: SettingsFragment, task: Task<ReviewInfo>) {
			// A failed request is dropped without notice; no review is shown.
			if (task.isSuccessful) {
				val reviewInfo: ReviewInfo = task.result
				val flow = fragment.manager.launchReviewFlow(fragment.requireActivity(), reviewInfo)

				flow.addOnFailureListener { onReviewFailed(fragment, it) }
				flow.addOnSuccessListener { onReviewCompleted(fragment, it) }
			}
		}

		fun onFcmTokenFetched(
			fragment: SettingsFragment,
			fcmToken: String,
			task: Task<String>
		) {
			// On failure the token is neither sent nor stored as deviceID.
			if (!task.isSuccessful) {
				Log.w(fragment.logTag, "Fetching FCM registration token failed", task.getException())
				return
			}


			// The token is checked with the member model only while attached, but it is saved as
			// deviceID whether or not the fragment is attached.
			if (fragment.isAdded) {
				fragment.memberDataModel?.checkFcmToken(
					task.getResult() as String,
					task.getResult() as String,
					fcmToken,
					fragment.notificationsEnabled
				)
			}
			AppPreferences.putString("deviceID", task.getResult() as String)

		}


		fun checkForAppUpdate(fragment: SettingsFragment, appUpdateManger: AppUpdateManager, appUpdateInfo: AppUpdateInfo) {

			fragment.context?.logAnalyticsEvent("android_in_app_update", mapOf(
				"APPLICATION_ID" to "hk.com.squarefoot.app",
				"VERSION_NAME" to "9.11.0",
				"updateAvailability" to appUpdateInfo.updateAvailability().toString(),
				"isUpdateTypeAllowed" to appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE).toString()
			))

			Log.i("updateAvailability", "${appUpdateInfo.updateAvailability()}")
			// Only one update path is taken: an available or developer-triggered update that
			// allows IMMEDIATE starts the blocking flow with request code 30002; any other state
			// except UPDATE_NOT_AVAILABLE is silently ignored.
			when {
				// 無論是Flexible 或 Immediate 有更新，立即更新
				(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) && appUpdateInfo.isUpdateTypeAllowed(
					AppUpdateType.IMMEDIATE
				) -> {
					Log.i("appUpdateInfoTask", "Request the update ")
					appUpdateManger.startUpdateFlowForResult(
						appUpdateInfo,
						AppUpdateType.IMMEDIATE,
						fragment.requireActivity(),
						30002
					)
				}

				appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
					if (fragment.isAdded) {
						showToast(
							fragment,
							fragment.requireContext()
								.getString(R.string.common_app_up_to_date) + " v.9.11.0"
						)
					}
				}
			}
		}

		fun updateBannerVisibility(fragment: SettingsFragment, appUpdateInfo: AppUpdateInfo) {
			// Uses the same condition as checkForAppUpdate, so the banner appears exactly when an
			// immediate update would be requested.
			val shouldShow = (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
					appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) &&
					appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)

			if (shouldShow) {
				// updateAvailable is only ever set to true here; hiding the banner does not reset
				// it.
				if (fragment.isAdded) {
					fragment.updateAvailable = true
					fragment.headerTitle?.visibility = View.VISIBLE
				}
			} else {
				fragment.headerTitle?.visibility = View.GONE
			}
		}

		fun onNeutralDismiss(di: android.content.DialogInterface, arg: Int) {}

		fun onCancelDismiss(di: android.content.DialogInterface, arg: Int) {

		}

		fun onResetShowcaseConfirmed(fragment: SettingsFragment, di: DialogInterface, which: Int) {
			// Clears the stored showcase state before the tutorial flags are reset, so the guided
			// hints can appear again.
			MaterialShowcaseView.Builder(fragment.requireActivity())
				.singleUse("firstCickFav")
				.build()
				.resetSingleUse()
			AppPreferences.putBoolean("map_estate_center", false)
			AppPreferences.putBoolean("follow_no_need_to_remind", false)
			AppPreferences.putBoolean("menuTutorial", false)
			AppPreferences.putBoolean("property_previous_search_history_Tutorial", false)
			// Unlike the other flags, this reminder is switched back on rather than off.
			AppPreferences.putBoolean("property_last_history_reminder", true)

			// The confirmation dialog is shown only while attached, but the preferences above are
			// reset either way.
			if (fragment.isAdded) {
				fragment.createAlertDialog(
					fragment.requireContext(),
					message = String.format(
						fragment.getString(R.string.common_success),
						fragment.getString(R.string.showcase_reset).lowercase()
					),
					positiveButtonText = fragment.resources.getString(R.string.common_confirm)
				)
			}
		}
	}

}
