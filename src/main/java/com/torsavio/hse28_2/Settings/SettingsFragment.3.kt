package com.torsavio.hse28_2.Settings

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.SERVER_NAME
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class SettingsFragment : ErrorHandlingFragment(),
  Settings_DataModelDelegate,
  switch_serverDelegate, Splash_DataModelDelegate, Language_Delegate,
  AboutUsDataModelDelegate, Member_DataModelDelegate, View.OnClickListener {

  var settingsDataModel: Settings_DataModel? = null
  var serverName: String? = null
  var relativeLayout: RelativeLayout? = null
  var debugLoginText: TextView? = null
  var debugUserIdText: TextView? = null
  var mockUserIdText: TextView? = null
  var mockLoginText: TextView? = null
  var sessionIdText: TextView? = null
  var currentServerText: TextView? = null

  // MARK = Delegate members
  override fun didSelectedServer() {
    // Falls back to the default server's description when no server name has been stored yet.
    serverName =
      AppPreferences.getString("serverName", SERVER_NAME.Default.description())
    // The chosen server is applied locally only while the domain matches this URL; any other
    // domain triggers a fresh splash request instead.
    if (DefaultsKeys().domainName == "https://www.listings.example") {
      this.settingsDataModel?.setServer(serverName ?: "")
      currentServerText?.text = serverName ?: ""

      sessionIdText?.text = DefaultsKeys().sessionID
    } else {
      // When splashDataModel is null no request is made, but the session and domain labels below
      // are still refreshed.
      splashDataModel?.requestSplashData()

      sessionIdText?.text = DefaultsKeys().sessionIDInfo
      currentServerText?.text = DefaultsKeys().domainName
    }

  }

  // MARK = Member_DataModelDelegate
  override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
    // requireContext() throws once the fragment is detached, so the labels are only updated while
    // it is added.
    if (this.isAdded) {
      if (DefaultsKeys().debugUserID !== "") {
        debugLoginText?.setText(R.string.pref_logout)
        debugLoginText?.setTextColor(
          ContextCompat.getColor(
            requireContext(),
            R.color.color_green
          )
        )
        // The label shows the debug user ID alongside the logout caption; the other branch clears
        // it and shows login.
        debugUserIdText?.text = DefaultsKeys().debugUserID
      } else {
        debugLoginText?.setText(R.string.pref_login)
        debugLoginText?.setTextColor(
          ContextCompat.getColor(
            requireContext(),
            R.color.color_black
          )
        )
        debugUserIdText?.text = ""

      }

      if (DefaultsKeys().mockupUserID !== "") {
        mockLoginText?.setText(R.string.pref_logout)
        mockLoginText?.setTextColor(
          ContextCompat.getColor(
            requireContext(),
            R.color.color_green
          )
        )
        mockUserIdText?.text = DefaultsKeys().mockupUserID
      } else {
        mockLoginText?.setText(R.string.pref_login)
        mockLoginText?.setTextColor(
          ContextCompat.getColor(
            requireContext(),
            R.color.color_black
          )
        )
        mockUserIdText?.text = ""
      }

      // The loading overlay is hidden only here, after both login rows reflect the stored IDs; if
      // the fragment is detached it stays untouched.
      loadingLayout?.setVisibleOrGone(false)
    }
  }
}
