package com.torsavio.hse28_2.propertySubscribe.controller

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.CallbackFormField
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.createAlertDialog
import com.torsavio.hse28_2.basic.model.hasNotificationPermission
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemeberRegisterFormViewController
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.thejuki.kformmaster.model.FormButtonElement
import reporting.ErrorReporter
import api.model.MemberStatus
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PropertySubscribeActivity : AppCompatActivity(), PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate, Member_DataModelDelegate, MemberLoginViewControllerDelegate {
    private lateinit var formBuilder: FormBuilder

    private var buyRent: String? = null
    private var rootLayout: RelativeLayout? = null
    private var titleView: TextView? = null
    private var bottomContainer: FrameLayout? = null
    private lateinit var rv_propertySubscribe_form: RecyclerView
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    var fromMobileChannel: Boolean = false
    private var buyRentType: Property_Key.BuyRent? = null
    private var subscribeId: String? = null
    private var applyCloseButton: TextView? = null

    // Result of the notification permission request
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                // pendingRefresh is set before the reload so the reload sees it.
                pendingRefresh = true
                getReloadAction().invoke()
            } else {
                // A denied request runs the clear callback, if any, instead of reloading.
                getClearCallbackAction()?.invoke()
            }
        }
    private var formItems: List<CategoryItem> = emptyList()

    private var isDataLoaded: Boolean = false
    private var busy: Boolean = false
    private var formSubmitted: Boolean = false
    private var contentLayout: LinearLayout? = null
    private var formVisibleView: TextView? = null
    private var formController: MemberStatus? = null
    private var buyRentLocked: Boolean = false
    private var followCatId: String? = null
    private var defaultBuyRent: String? = null
    private val extraParams = mutableListOf<Pair<String, String>>()

    private var formsItem: FormsItem? = null
    private val logTag: String = javaClass.simpleName

    private var buyChecked = false
    private var rentChecked = false
    private var pendingRefresh = false
    private var districtsReady = false
    private var isEditMode = false

    private var subtitleView: TextView? = null
    private var flagL = false

    private val criteriaMap = mutableMapOf<String, String>()

    private val memberDataModel by lazy { Member_DataModel(this) }

    companion object

    private fun initViews() {
        rootLayout = findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        applyCloseButton = findViewById<TextView>(R.id.tv_tool_bar_submit).apply {
            visibility = View.GONE
        }
        titleView = findViewById<TextView>(R.id.tv_tool_bar_title)
        rv_propertySubscribe_form = findViewById(R.id.rv_propertySubscribe_form)
        bottomContainer = findViewById<FrameLayout>(R.id.fl_loading)
        rv_propertySubscribe_form.layoutManager = LinearLayoutManager(this)
        rv_propertySubscribe_form.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // onScrolled also runs with dy == 0 after layout passes. Only a real vertical
                // scroll drops focus and hides the keyboard.
                if (dy != 0) {
                    val rootView = findViewById<View>(android.R.id.content).rootView
                    rootView.clearFocus()
                    hideKeyboard()
                    // A layout manager that is not a LinearLayoutManager makes the cast throw. The
                    // error is reported instead of crashing the scroll callback.
                    try {
                        val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                        val visibleItemCount = layoutManager.itemCount
                        val lastItemPosition = layoutManager.U1()
                        val firstVisibleView = layoutManager.P1()
                        // True when the first visible position is 0 or the last position is the
                        // final item. For example, with 10 items and lastItemPosition 9, 9 + 1 ==
                        // 10. The haptic tick only fires at either end of the list.
                        val reachedBottom = firstVisibleView == 0 || (lastItemPosition + 1) == visibleItemCount
                        // No haptic feedback once the activity is finishing.
                        val notRefreshing = !isFinishing
                        if (reachedBottom && notRefreshing) {
                            rootView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        }
                    } catch (e: Exception) {
                        ErrorReporter.getInstance().report(e)
                    }
                }
            }
        })
        contentLayout = findViewById(R.id.ll_notification)
        formVisibleView = findViewById(R.id.tv_notification)
        // The app name is formatted into the description string.
        subtitleView = findViewById<TextView>(R.id.tv_property_sub_desc)?.apply { text =
            this@PropertySubscribeActivity.resources.getString(R.string.property_subscription_desc, getString(com.xiaomi.R.string.app_name)) }
        titleView?.text = getString(R.string.property_subscription)
        rootLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getDefaultCallback()?.invoke()
            }
        })
        contentLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                try {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33. Older devices
                    // skip the request and refresh directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val notiGranted = hasNotificationPermission(applicationContext)
                        if(notiGranted){
                            getReloadAction().invoke()
                        } else {
                            // The result arrives in permissionLauncher. Granted reloads, denied
                            // runs the clear callback.
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    } else {
                        // Set before refreshForms so the refresh is marked as pending for the rest
                        // of the flow.
                        pendingRefresh = true
                        refreshForms()
                    }
                } catch (e: Exception) {
                    ErrorReporter.getInstance().report(e)
                }
            }
        })
        applyCloseButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                Log.i(getTag(), "tv_tool_bar_submit")
                onSubmitClicked()
            }
        })
        // Runs on the main thread. reloadForm completes before the clear callback and the config
        // parse, and the loading view is hidden last.
        CoroutineScope(Dispatchers.Main).launch {
            reloadForm()
            getClearCallback().invoke()
            // status is read from this object in submitForm. Until this line runs, formController
            // is null and status becomes the string "null".
            formController = Gson().fromJson(AppConfig.config.toString(), MemberStatus::class.java)
            withContext(Dispatchers.Main) {
                setLoadingVisible(false)
            }
        }
    }

    private fun configureSubscribeButton(button: CallbackFormField) {
        // The button shares the activity's criteria map.
        button.callbacks = getCriteriaMap()
        button.e0(false)
        button.G0(false)
        button.displayMode = 1
        button.T().add { value, _ ->
            Log.i(logTag, "addSubscribe: $value")
        }
    }

    private fun isFormBuilderReady(): Boolean {
        // Guards reads of the lateinit formBuilder, which throws if touched before it is assigned.
        return this::formBuilder.isInitialized
    }

    private fun doNothing() {
    }

    private fun configureCriteriaMoreButton(button: FormButtonElement) {
        button.E0(getString(R.string.property_subscription_criteria_more))
        button.F0(getColor(R.color.color_hse28green))
        button.Y(getColor(R.color.color_white))
        button.e0(true)
        button.G0(false)
        button.T().add { _, _ ->
            setCriteriaVisible(true)
        }
    }

    private fun onBuyRentChangeConfirmed(dialog: DialogInterface, which: Int) {
        // All buy/rent and edit state is reset before the dropdown is cleared and the subscription
        // is requested again.
        buyChecked = false
        isEditMode = false
        districtsReady = false
        rentChecked = false
        (formBuilder.getElement(FormTag.buyRent.ordinal) as DropDownFormElement).clearSelection()
        // With no subscribeId, nothing is re-requested.
        subscribeId?.let {
            getSubscribeDataModel().requestSubscribe(it)
        }
    }

    private fun createMemberLoginController(): MemberLoginViewController {
        return MemberLoginViewController()
    }

    private fun configurePriceDropDown(builder: FormBuilder, dropDown: PickerFormItem) {
        dropDown.z0(getString(R.string.property_menu_price))
        dropDown.G0(false)
        dropDown.e0(true)
        dropDown.isMultiSelect = true
        dropDown.isExpandable = true
        dropDown.T().add { value, _ ->
            Log.i(logTag, "priceRanges: $value")
            // Both price dropdowns share one custom range element.
            val priceRangeElement = builder.getElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement
            // The range is reset before being toggled, so an old custom value does not survive a
            // new selection.
            priceRangeElement.onReset?.invoke()
            // The custom range is tied to whether the selection contains "CUSTOM". A null value
            // throws here.
            priceRangeElement.G0(value!!.contains("CUSTOM"))
        }
    }

    private fun onBuyRentChangeCancelled(dialog: DialogInterface, which: Int) {
    }

    private fun onSubmitConfirmed(dialog: DialogInterface, which: Int) {
        // Submission only proceeds when validation passes and a submit action exists.
        if (validateAndCollectParams()) {
            getSubmitAction()?.invoke()
        }
    }

    private fun configureRentPriceDropDown(builder: FormBuilder, dropDown: PickerFormItem) {
        dropDown.z0(getString(R.string.property_menu_rent_price))
        dropDown.G0(false)
        dropDown.e0(true)
        dropDown.isMultiSelect = true
        dropDown.isExpandable = true
        dropDown.T().add { value, _ ->
            Log.i(logTag, "rentPriceRanges: $value")
            val priceRangeElement = builder.getElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement
            priceRangeElement.onReset?.invoke()
            priceRangeElement.G0(value!!.contains("CUSTOM"))
        }
    }

    private fun onSubmitCancelled(dialog: DialogInterface, which: Int) {
    }

    private fun onLoginSelected(dialog: DialogInterface, which: Int) {
        // The login screen is shown in fragment_container under the register form's fragment tag.
        showFragment(R.id.fragment_container, getMemberLoginController(), supportFragmentManager,
            MemeberRegisterFormViewController.fragmentTag)
    }

    private fun configureCustomPriceRange(rangeElement: FormCustomRangeEditTextElement) {
        rangeElement.e0(false)
        rangeElement.Z(false)
        // Limits and type are set before the change listener is attached, so setup does not
        // trigger logging.
        rangeElement.w0(20)
        rangeElement.x0(1)
        rangeElement.G0(false)
        rangeElement.type = FormCustomRangeEditTextElement.TYPE.Price
        rangeElement.s0(2)
        rangeElement.q0(6)
        rangeElement.T().add { value, _ ->
            rangeElement.hasValue = (value?.length ?: 0) > 0
            Log.i(logTag, "cusPriceRange: $value")
        }
    }

    private fun submitForm() {
        // The loading view is shown before any branch. The invalid-name path does not hide it
        // here.
        setLoadingVisible(true)
        val isEmail = FormTag.isEmail
        // When the element check is false, the literal "0" is sent in place of an email.
        val email = if ((formBuilder.getElement(isEmail.ordinal) as TextFormElement2).U()) {
            (formBuilder.getElement(isEmail.ordinal) as TextFormElement2).S()
        } else {
            "0"
        }
        val customNameTag = FormTag.sub_customname
        val customName = (formBuilder.getElement(customNameTag.ordinal) as FormCustomEditTextElement).S()
        val targetWindow = (formBuilder.getElement(FormTag.targetWindow.ordinal) as DropDownFormElement).S()
        // Falls back to "0" when no form item is loaded.
        val formSubscribeId = (formsItem?.subscribeId ?: 0).toString()
        // Takes the status from formController, which is parsed from AppConfig once loading
        // finishes.
        val status = formController?.status.toString()
        // The channel tag is added as a parameter only when a channel with a tag is set.
        mobilePageChannel?.tag?.let {
            extraParams.add(Pair("mobilePageChannel", it))
        }
        // A custom name is required. Without one, nothing is sent, and the name field's position
        // is passed to the list before the alert shows.
        if (customName.isNotEmpty()) {
            // With no subscribeId, nothing is sent even when the name is filled in.
            subscribeId?.let {
                getSubscribeDataModel().addEdit(it, email, formSubscribeId, targetWindow, status, extraParams, customName)
            }
        } else {
            rv_propertySubscribe_form.v1(customNameTag.ordinal)
            createAlertDialog(getString(R.string.form_invalid_msg),
                positiveButtonText = getString(R.string.common_confirm))
        }
    }

    private fun onCloseConfirmed(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun loadAddSubscribeForm() {
        subscribeId?.let {
            getSubscribeDataModel().loadAddSubscribeForm(it)
        }
    }

    private fun configureLandlordAgencyDropDown(dropDown: DropDownFormElement) {
        dropDown.z0(getString(R.string.property_menu_landlordAgency))
        dropDown.G0(false)
        dropDown.e0(true)
        dropDown.T().add { value, element ->
            onLandlordAgencyChanged(value, element)
        }
    }
}
