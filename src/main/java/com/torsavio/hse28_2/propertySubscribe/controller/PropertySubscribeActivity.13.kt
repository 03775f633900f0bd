package com.torsavio.hse28_2.propertySubscribe.controller

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.swipepanel.SwipePanel
import reporting.ErrorReporter
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.areNotificationChannelsEnabled
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.logScreenView
import com.torsavio.hse28_2.basic.model.setAppLanguage
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder

class PropertySubscribeActivity : AppCompatActivity(), PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate, Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {
    /*
     * from other activity
     */
    var flagR = false
    var defaultSubscribeId: String?=null
    var defaultCatName: String?=null
    var buyRentLocked: Boolean = false
    var followCatId: String? = null
    var defaultBuyRent: String? = null
    var criteriaJson: String? = null
    var titleView: TextView? = null
    var formVisibleView: TextView? = null
    var contentLayout: LinearLayout? = null
    var subtitleView: TextView? = null
    var bottomContainer: FrameLayout? = null
    lateinit var formBuilder: FormBuilder

    /*
     * push notification
     */
    var flagL = false
    var formReloadPending = false

    var isDataLoaded = false
    var formSubmitted = false
    var formsItem: FormsItem? = null
    lateinit var rv_propertySubscribe_form: RecyclerView
    var applyCloseButton: TextView? = null

    /*
     * menu model
     */
    var buyRentType: Property_Key.BuyRent? = null
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    var fromMobileChannel = false

    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setAppLanguage(this, DefaultsKeys().appLang)

        setContentView(R.layout.activity_property_subscribe)

        logScreenView(this, logTag)

        // Back presses go through the same default callback as a full swipe, so both exits behave
        // alike.
        onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                getDefaultCallback(this@PropertySubscribeActivity)?.invoke()

            }
        })

        // flagL records the notification state at creation, before any resume.
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        flagL = areNotificationChannelsEnabled(notificationManagerCompat)

        val buyRent = intent.getStringExtra("buyRent")
        buyRentType = buyRent?.findBuyRentByTag()
        val mobilePageChannel1 = intent.getStringExtra("mobilePageChannel")
        mobilePageChannel = mobilePageChannel1?.findChannelByTag()

        defaultSubscribeId = intent.extras?.getString("defaultSubscribeId")
        defaultCatName = intent.extras?.getString("defaultCatName")
        // This is false when the extra is missing.
        buyRentLocked = intent.extras?.getBoolean("defaultIsEstateMode") ?: false
        followCatId = intent.extras?.getString("followCatId")
        defaultBuyRent = intent.extras?.getString("defaultBuyRent")
        criteriaJson = intent.extras?.getString("criteriaJsonStr")

        // The menu model is disabled before the delegates are attached.
        menuDataModel.setEnabled(false)
        menuDataModel.setDelegate(this)
        subscribeDataModel.setDelegate(this)

        memberLoginViewController.setDelegate(this)
        memberDataModel.setDelegate(this)

        // A failure setting up the swipe panel is reported and does not stop the screen from
        // opening.
        try {
            val swipePanel = findViewById<SwipePanel>(R.id.swipePanel)
            swipePanel.setOnFullSwipeListener(object : SwipePanel.OnFullSwipeListener {
                override fun onFullSwipe(direction: Int) {
                    getDefaultCallback(this@PropertySubscribeActivity)?.invoke()

                    swipePanel.close(direction)
                }
            })
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }
        initViews()

    }


    override fun onDestroy() {

        super.onDestroy()
    }
    val logTag: String = "PropertySubscribeActivity"
    /**
     * Using LinkedHashMap keeps the criteria keys in insertion order.
     */
    val criteriaMap: MutableMap<String, String> = LinkedHashMap()
    val subscribeDataModel: PropertySubscribeDataModel by lazy { PropertySubscribeDataModel(this) }
    var busy = false

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(logTag, "onNewIntent")

    // Get deeplink data
    val appLinkAction = intent.action
    val appLinkData: Uri? = intent.data
    val url = intent.extras?.getString("check_url")
    Log.i(logTag, "onNewIntent check_url:$url")
    Log.i(logTag, "onNewIntent appLinkAction:$appLinkAction")
    Log.i(logTag, "onNewIntent appLinkData:$appLinkData")

}

    override fun onResume() {
        super.onResume()
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        // This re-checks on every resume, so the screen updates after the user changes
        // notification settings outside the app.
        busy = areNotificationChannelsEnabled(notificationManagerCompat)
        Log.i("didSubmitSettings", "notificationsIsEnabled:$busy")
        // The button offers apply when notifications are on and close otherwise.
        applyCloseButton?.text = this.getString(if (busy) R.string.common_apply else R.string.common_close)
        // Once data is loaded, the push token is registered again on each resume.
        if (isDataLoaded) {
            registerPushToken()
        }
        // The form is shown only while notifications are enabled. Otherwise the content and
        // subtitle views are shown instead.
        if(busy) {
            rv_propertySubscribe_form.visibility = View.VISIBLE
            formVisibleView?.visibility = View.VISIBLE

            contentLayout?.visibility = View.GONE
            subtitleView?.visibility = View.GONE

            // This only moves flagL from false to true and never clears it.
            if(!flagL) {
                flagL = busy
            }
            // This retries a form reload that was waiting for notifications to be enabled, as long
            // as data has not loaded yet.
            if (!isDataLoaded && formReloadPending) {
                registerPushToken()
            }

        }else {
            rv_propertySubscribe_form.visibility = View.GONE
            formVisibleView?.visibility = View.GONE

            contentLayout?.visibility = View.VISIBLE
            subtitleView?.visibility = View.VISIBLE
        }
    }

    // Whether the loaded subscription still equals the current form values and criteria.
    fun matchesCriteria(): Boolean {
        val menuInputs = formsItem?.menuInputs
        // The form elements are looked up by the ordinal of the FormTag, so the tag order must
        // match the element order.
        val customname = (formBuilder[FormTag.sub_customname.ordinal] as FormCustomEditTextElement).value
        val targetWindowOption = (formBuilder[FormTag.targetWindow.ordinal] as SingleSelectFormItem).value

        // These calls use Kotlin's nullable equals, so two nulls compare as equal. A missing
        // isEmail key is read as false, and only "1" counts as true.
        var isSameData = formsItem?.targetWindow.equals(targetWindowOption)
                && (formsItem?.isEmail == criteriaMap[FormTag.isEmail.value].equals("1"))
                && menuInputs?.buyRent.equals(criteriaMap["buyRent"])
                && formsItem?.subCustomname.equals(customname)

        if(isSameData) {
            if (menuInputs?.buyRent.equals(Property_Key.BuyRent.BUY.tag)) {
                    if ((menuInputs?.catIds?.length ?: 0) > 0) {
                        val header = menuInputs?.catIds?.split(",") ?: ArrayList()
                        val body = criteriaMap["cat_ids"]?.split(",") ?: ArrayList()
                        var convertedToTrue: Boolean
                        // Each criteria category id must appear among the loaded ids, but extra
                        // loaded ids are allowed. For example, loaded "1,2,3" against criteria
                        // "2,1" counts as the same. Only an empty list on one side alone is a
                        // mismatch.
                        if (header.isNotEmpty() && body.isEmpty() || header.isEmpty() && body.isNotEmpty()) {
                            convertedToTrue = false
                        } else {
                            convertedToTrue = true
                            for (entry in body.iterator()) {
                                val value = entry
                                if (!header.contains(value)) {
                                    convertedToTrue = false
                                }
                            }
                        }
                        isSameData = isSameData && convertedToTrue
                    } else {
                        // When no categories were loaded, the criteria must not select any
                        // categories either.
                        val defaultBody = criteriaMap["cat_ids"]
                        if (!defaultBody.isNullOrEmpty()) isSameData = false
                    }
                    if (isSameData && menuInputs?.mainType.equals(criteriaMap["mainType"])
                        && menuInputs?.roomRange.equals(criteriaMap["roomRange"])
                        && menuInputs?.areaOption.equals(criteriaMap["areaOption"])
                        && menuInputs?.areaRange.equals(criteriaMap["areaRange"])
                        && menuInputs?.yearRange.equals(criteriaMap["yearRange"])
                        && menuInputs?.floors.equals(criteriaMap["floors"])
                        && menuInputs?.direction.equals(criteriaMap["direction"])
                    ) {
                            val header = menuInputs?.price?.split(",") ?: ArrayList()
                            val body = criteriaMap["price"]?.split(",") ?: ArrayList()
                            // Prices are compared as sets of equal size, so order is ignored. For
                            // example, "100,200" matches "200,100", but "100" does not match
                            // "100,100".
                            isSameData = header.size == body.size
                                    && header.containsAll(body)
                                    && body.containsAll(header)
                    } else {
                        isSameData = false
                    }
            }else if(menuInputs?.buyRent.equals(Property_Key.BuyRent.RENT.tag)) {

                    if ((menuInputs?.catIds?.length ?: 0) > 0) {
                        // For rent, category ids are compared as raw strings, so "1,2" and "2,1"
                        // count as different, unlike the buy branch.
                        isSameData = isSameData
                                && menuInputs?.catIds.equals(criteriaMap["cat_ids"])
                    } else {
                        val defaultBody = criteriaMap["cat_ids"]
                        if (!defaultBody.isNullOrEmpty()) isSameData = false
                    }
                    if (isSameData && menuInputs?.mainType.equals(criteriaMap["mainType"])
                        && menuInputs?.roomRange.equals(criteriaMap["roomRange"])
                        && menuInputs?.areaOption.equals(criteriaMap["areaOption"])
                        && menuInputs?.areaRange.equals(criteriaMap["areaRange"])
                        && menuInputs?.yearRange.equals(criteriaMap["yearRange"])
                        && menuInputs?.floors.equals(criteriaMap["floors"])
                        && menuInputs?.direction.equals(criteriaMap["direction"])
                    ) {
                            val header = menuInputs?.price?.split(",") ?: ArrayList()
                            val body = criteriaMap["price"]?.split(",") ?: ArrayList()
                            isSameData = header.size == body.size
                                    && header.containsAll(body)
                                    && body.containsAll(header)
                    }else{
                        isSameData = false
                    }
            }

            // This check runs after the buy and rent branches. A buyRent value matching neither
            // branch skips the category, type and price checks.
            isSameData = isSameData
                    && menuInputs?.landlordAgency.equals(criteriaMap["landlordAgency"])

            //checkLocationDiff
            val bodyLocations = criteriaMap["locations"]?.split(",") ?: emptyList()
            val headerLocations = menuInputs?.locations?.split(",") ?: emptyList()
            isSameData = isSameData
                    && sameLocations(headerLocations, bodyLocations)
        }

        return isSameData
    }

    fun setMultiSelectValue(tag: Int, value: String?) {
        val mutliSelectFromItem =
            formBuilder[tag] as PickerFormItem
        // The option items are changed in place, and the same list is assigned back.
        mutliSelectFromItem.options = selectListValues(mutliSelectFromItem.options, value)

    }

    // Order-insensitive comparison of two location lists of the same size.
    fun sameLocations(
        leftLocs: List<String>,
        rightLocs: List<String>
    ): Boolean {
        // Sizes must match first. After that, each left entry only has to appear in the right
        // list. For example, ["a","b"] matches ["b","a"]. Duplicates are not counted.
        return if (leftLocs.size != rightLocs.size) false else when {
            rightLocs.size + leftLocs.size == 0 -> true
            rightLocs.size == 0 -> false
            else -> {
                var ret = true
                leftLocs.forEach {
                    if (!rightLocs.contains(it))
                        ret = false
                }
                ret
            }
        }
    }

    fun selectListValues(data: List<CategoryItem>, value: String?): List<CategoryItem> {
        if (value != null) {
            val array = value.split(",")
            var allSelected = true
            data.forEach {
                // Items whose id is in the comma list become clickable and all others are cleared.
                // If nothing matched, the "ALL" item is marked instead. A null value leaves the
                // options unchanged.
                if (array.contains(it.getId())) {
                    it.setClickable(true)
                    allSelected = false
                } else {
                    it.setClickable(false)
                }
            }
            if (allSelected) {
                val allFromItem = data.firstOrNull { item ->
                    item.getId() == "ALL"
                }

                allFromItem?.setClickable(true)
            }
        }
        return data
    }

    fun backAction(): () -> Unit = {
        deleteSelectedSubscribe(this)
    }

    fun selectRadioValue(tag: Int, value: String?) {
        // A null or empty value leaves the current choice. A value that matches no option sets the
        // active option to null.
        if (value != null && value.isNotEmpty()) {
            val radioFromItem =
                formBuilder[tag] as SingleSelectFormItem

            val selectedOption = radioFromItem.let {
                it.options.firstOrNull { option ->
                    option.getId().equals(value)
                }
            }

            radioFromItem.activeOption = selectedOption
        }
    }

    fun showDeleteConfirmation() {
        val builder = AlertDialog.Builder(this)
        builder.f(
            String.format(
                getString(R.string.common_confirmation),
                getString(R.string.common_delete) + getString(R.string.property_subscription)
            )
        )
            .m(getString(R.string.common_confirm)) { di, i1 -> resetFormOnConfirm(this, di, i1) }
            .h(getString(R.string.common_cancel)) { di, i1 -> onDialogCancel(di, i1) }
            .b(false)
        builder.create().show()
    }

    fun setRangeValues(tag: Int, value: String?) {
        // A null value gives an empty list, so the range element is cleared rather than skipped.
        val values =
            value?.split(",")?.toMutableList() ?: ArrayList()
        (formBuilder[tag] as FormCustomRangeEditTextElement).setValues(
            values
        )
    }

}
