/*
 * Shows a list of notification categories, each with an on/off switch, and sends each switch
 * change to the server through Member_DataModel. When the view is created, the stored push id,
 * device id and getui cid are read on an IO thread. Back on the main thread, the fragment either
 * registers a push token first or asks for the category list. Results come back through the
 * Member_DataModelDelegate callbacks: a GetPushFieldStatus result rebuilds the rows, and errors go
 * to the ErrorHandlingFragment error UI. Back navigation runs through popAction, which is
 * registered with ActionRunner and registered again whenever this fragment returns to the top of
 * the back stack.
 */
package com.torsavio.hse28_2.Settings

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentManager

import app.login.LoginStatus
import app.member.MemberInfo
import com.baidu.mobstat.StatService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.areNotificationChannelsEnabled
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.toJsonArrayOrNull
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.swipe.ActionRunner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException

class NotificationSettingViewController : ErrorHandlingFragment(), Member_DataModelDelegate {

    private var fragmentParam1: String? = null
    private var fragmentParam2: String? = null
    /**
     * Kept as a field so that the same listener instance can be removed in onDestroyView,
     * popAction and popBackStack.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Read from preferences with "0" as the default; in HK mode the value "0" sends onViewCreated
     * down the token-registration path instead of the list fetch.
     */
    private var pushId: String? = null
    /**
     * Holds the stored FCM token, which onFcmTokenComplete writes under "deviceID"; it is passed
     * as both id arguments when fetching the category list.
     */
    private var deviceId: String? = null
    private var getuiCid: String? = null
    private var settingsContainer: LinearLayout? = null
    private var toolbarBackView: RelativeLayout? = null
    /**
     * Also used as the analytics page name and compared with the top fragment's tag in
     * onBackStackChanged, so re-registering the back action only works if the fragment was added
     * with this tag.
     */
    val logTag = "NotificationSettingVC"
    /**
     * Lazy because requireContext() only succeeds once the fragment is attached, so the model is
     * first built in onViewCreated.
     */
    private val memberModel by lazy {
        Member_DataModel(requireContext())
    }
    private val inflater by lazy {
        requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fragmentParam1 = it.getString("param1")
            fragmentParam2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification_setting_view_controller, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        removeFragmentById(id)
    }

    override fun onDestroyView() {
        // Removed before super so the listener cannot reach onBackStackChanged after the view is
        // gone.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Ends the analytics page opened in onResume; both calls check the same preference, so
        // start and end stay paired.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(logTag + "_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {
    }

    @Throws(JSONException::class)
    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        // Every tag, including ones that are not handled, falls through to hiding the loading
        // layout at the end.
        when (tag) {
            Member_DataModel.TAG.CheckFcmToken -> {
                // Reads the stored push id again so that switch taps after the token check use
                // whatever value is stored at that point.
                pushId = AppPreferences.getString("push_id", "0")
            }

            Member_DataModel.TAG.GetPushFieldStatus -> {
                // A null result leaves jsonArray null, so the container is cleared and stays
                // empty.
                val jsonArray: JSONArray? = if (result != null) result.toJsonArrayOrNull() else null
                Log.i(logTag, "jsonArray:" + jsonArray)
                // Cleared first so that a repeated response replaces the rows instead of adding
                // duplicates.
                settingsContainer?.removeAllViews()
                if (jsonArray != null) {
                    // Counts i from 1 up to the length and reads index i - 1; for a length of 3 it
                    // reads 0, 1, 2 and then breaks, and a length of 0 skips the loop.
                    var i = 1
                    val arrayLength = jsonArray.length()
                    if (0 < arrayLength) {
                        while (true) {
                            val obj = jsonArray.optJSONObject(i - 1)
                            settingsContainer?.let {
                                val view = LayoutInflater.from(it.context).inflate(R.layout.notification_setting_row, it, false)
                                val nameTextView = view.findViewById<TextView>(R.id.tv_name)
                                val switchView = view.findViewById<SwitchCompat>(R.id.switch_on_off)
                                // Runs after the switch has toggled, so isChecked is the new
                                // state; the row's "key" is sent with it, and if pushId is null
                                // nothing is sent while the switch stays flipped.
                                switchView.setOnClickListener { view ->

                                    val isChecked = (view as SwitchCompat).isChecked
                                    Log.d(logTag, "isChecked:" + isChecked)

                                    pushId?.let {
                                        memberModel.changePushFieldStatus2(obj.optString("key"), it, isChecked)
                                    }
                                }

                                nameTextView.text = obj.optString("name")
                                // Only the string "1" turns the switch on; any other value, or a
                                // missing one, shows it off.
                                switchView.isChecked = obj.optString("value") == "1"

                                it.addView(view)
                            }
                            if (i == arrayLength) {
                                break
                            }
                            i++
                        }
                    }
                }
            }
            else -> {
            }
        }
        loadingLayout?.setVisibleOrGone(false)
    }

    override fun didGetMemberInfo(memberInfo: MemberInfo?) {
    }

    override fun didLogin(msg: String?, result: String?) {
    }

    override fun didLogout() {
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // The loader is hidden before the error is shown; retrying runs submitAction and
        // cancelling pops this fragment.
        loadingLayout?.setVisibleOrGone(false)
        showError(errorMsg, errorCode, redirectTo)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag)
        memberModel.delegate = this

        // Retry only calls the list fetch again, so if deviceId is null a retry does nothing.
        retryAction = submitAction
        cancelAction = {
            popBackStack()

        }

        // Preferences are read off the main thread, and the loader and model calls are switched
        // back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            pushId = AppPreferences.getString("push_id", "0")
            deviceId = AppPreferences.getString("deviceID", "")
            getuiCid = AppPreferences.getString("getuiCID", "")
            Log.i("didSubmitSettings", "notificationsIsEnabled:")
            withContext(Dispatchers.Main) {
                // An HK-mode user with no push id ("0") registers a token first. Otherwise the
                // list is fetched with deviceId as both ids, or with only the cid if there is no
                // deviceId. With neither, there is nothing to fetch, so the loader is hidden.
                if (AppPreferences.getStringValue("CNorHKmode") == "HK" && pushId == "0") {
                    loadingLayout?.setVisibleOrGone(true)
                    submitSettings()
                } else {
                    loadingLayout?.setVisibleOrGone(true)
                    if (deviceId?.isNotEmpty() == true) {
                        deviceId?.let { memberModel.fetchPushFieldStatus(it, it, getuiCid) }
                    } else if (getuiCid?.isNotEmpty() == true) {
                        memberModel.fetchPushFieldStatus("", "", getuiCid)
                    } else {
                        loadingLayout?.setVisibleOrGone(false)
                    }

                }

            }

        }

        // Registers the back action for the system back handling that ActionRunner provides.
        ActionRunner().register(popAction)
        backStackListener = FragmentManager.OnBackStackChangedListener {
            onBackStackChanged()
        }
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        }
        setupToolBar()
    }

    private fun setupToolBar() {
        toolbarBackView = requireView().findViewById(R.id.rl_tool_bar_back)
        val toolbarTitle = requireView().findViewById<TextView>(R.id.tv_tool_bar_title)

        toolbarTitle.text = toolbarTitle.context.resources.getString(R.string.settings_push_notification_setting)
        settingsContainer = requireView().findViewById(R.id.ll_notification_setting)



        // Throttled so that rapid taps on back do not pop more than one entry.
        toolbarBackView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                backAction.invoke()
            }
        })
    }

    /**
     * Removes the back-stack listener before popping so that its own pop does not call
     * onBackStackChanged.
     */
    private val popAction: () -> Unit = {
        if (isAdded) {
            backStackListener?.let { it ->
                parentFragmentManager.removeOnBackStackChangedListener(it)
            }
            parentFragmentManager.popBackStack()
        }
    }

    private fun onBackStackChanged() {
        // when this fragment is on top again, register the back action once more
        if (isAdded) {


            // Glide's request-manager fragment is left out so that the last remaining fragment is
            // the visible one; its tag must equal logTag.
            if ((parentFragmentManager.fragments.filter { it.tag != "com.bumptech.glide.manager" }
                    .last().tag) == logTag) {
                ActionRunner().register(popAction)
            }
        }
    }

    private val backAction: () -> Unit = popAction

    /**
     * Repeats the deviceId branch of the first load, passing deviceId as both ids plus the cid.
     */
    private val submitAction: () -> Unit = {
        deviceId?.let { memberModel.fetchPushFieldStatus(it, it, getuiCid) }
    }

    private fun submitSettings() {
        submitNotificationSettings()
    }

    /**
     * On failure it only logs and returns. On success the token is sent to checkFcmToken as both
     * ids, but only while the fragment is added, and it is saved as "deviceID" either way so that
     * later fetches can use it.
     */
    private fun onFcmTokenComplete(token: Task<String>, cid: String, notificationsIsEnabled: Boolean) {
        if (!token.isSuccessful) {
            Log.w(logTag, "Fetching FCM registration token failed", token.exception)
            return
        }

        if (isAdded) memberModel.checkFcmToken(token.result, token.result, cid, notificationsIsEnabled)
        val msg = "firebase token:" + token.result
        AppPreferences.putString("deviceID", token.result)
        Log.d(logTag, msg)
    }


    private fun submitNotificationSettings() {
        if (isAdded) {
            // The channel-enabled state is sent with the token check so the server gets the
            // current permission state.
            val notificationsIsEnabled =
                NotificationManagerCompat.from(requireContext()).areNotificationChannelsEnabled();
            Log.i("didSubmitSettings", "notificationsIsEnabled:" + notificationsIsEnabled)

            val cid = AppPreferences.getString("getuiCID", "")

            // Firebase is used only in HK mode on devices where Google Play is available; the
            // token arrives later through onFcmTokenComplete.
            if (AppPreferences.getStringValue("CNorHKmode") == "HK" && requireContext().isGooglePlayAvailable()) {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(OnCompleteListener<String> { task ->
                        onFcmTokenComplete(task, cid = cid, notificationsIsEnabled)
                    })
                    .addOnFailureListener {
                        Log.w(logTag, "Fetching FCM registration token failed")
                    }
                // Returns so the empty-token check below is not also sent on the Firebase path.
                return
            }
            // Without Firebase, the check is sent with empty token strings and only the getui cid.
            if (isAdded) memberModel.checkFcmToken("", "", cid, notificationsIsEnabled)
        }
    }

    /**
     * Used by cancelAction, and does the same as popAction: it removes the listener and then pops,
     * but only while the fragment is added.
     */
    private fun popBackStack() {
        if (!isAdded) return
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        parentFragmentManager.popBackStack()
    }

    companion object
}
