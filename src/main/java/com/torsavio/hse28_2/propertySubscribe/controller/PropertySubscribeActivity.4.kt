package com.torsavio.hse28_2.propertySubscribe.controller

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonParser
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import formbuilder.FormBuilder
import app.search.AppNavigation

class PropertySubscribeActivity : AppCompatActivity(),
        PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate,
        Member_DataModelDelegate, MemberLoginViewControllerDelegate {
    var buyRent: Property_Key.BuyRent? = null

    // endregion

    // region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras bundle is read here and again below; a "mobilePageChannel" key of any value,
        // even null, marks the screen as opened from a mobile channel.
        Log.d(logTag, "onCreate:" + intent.extras!!.getString("mobilePageChannel"))
        intent.extras?.let{
            if (it.containsKey("mobilePageChannel")) fromMobileChannel = true
        }
        setContentView(R.layout.activity_subscribe)

        // These views are nullable and used with safe calls, so a layout without one of these ids
        // is tolerated.
        rootLayout = findViewById(R.id.actionsheet_fullscreen)
        titleView = findViewById(R.id.formBuilder_AlertTitle)
        subtitleView = findViewById(R.id.formBuilder_AlertSubTitle)
        contentLayout = findViewById(R.id.content_layout)
        applyCloseButton = findViewById(R.id.restrictVerticalLayoutWrapper)
        bottomContainer = findViewById(R.id.bottom_container)

        rootLayout?.let {
            // Bounds outline with elevation gives the sheet its shadow.
            it.elevation = 8f
            it.outlineProvider = ViewOutlineProvider.BOUNDS
        }

        initViews()
        // The device id has to be loaded before loadPage, since it is sent as "subscribeId".
        loadDeviceId()
        // The delegate is read once and then emptied, so a later opening falls back to
        // SUBS_SETTING unless it is set again.
        val appNavigationDelegate = AppPreferences.getString("AppNavigationDelegate", AppNavigation.SUBS_SETTING)
        AppPreferences.putString("AppNavigationDelegate", "")
        propertySubscribeDataModel.loadPage(mapOf("subscribeId" to subscribeId, "platform" to "hk", "a" to appNavigationDelegate))
    }
}
