package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.HomeListRowBinding
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.ItemTypeInfo
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapNearItemAdapter
import com.torsavio.hse28_2.basic.model.channelCodeToTag
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModel
import com.torsavio.hse28_2.property.model.PropertyDataModel2
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import com.torsavio.hse28_2.propertySubscribe.controller.PropertySubscribeActivity
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import hk.com.squarefoot.app.R
import image.Item2
import nearby.MapItem
import newhomes.NewHomesItem
import prefs.AppPreferences
import java.io.Serializable

class PropertyListBottomSheetDialogFragment : ErrorHandlingFragment(),
PropertyListTableViewControllerDelegate, Base_DataModelDelegate, PropertySubscribeDataModelDelegate, HomePropertyListAdapterDelegate,
PropertyOtherPlatformDataModelDelegate, Member_DataModelDelegate, MapDataModelDelegate, NewPropertiesDetailDataModelDelegate, NewHomesDetailViewControllerDelegate, FavouriteDelegate {

private var emptyStateView: TextView? = null
/**
 * Empty until filters are applied; then createSubscribeCallback finds no "mainType" entry and uses
 * the ALL channel.
 */
private var filterParams: List<Pair<String, String>> = mutableListOf()
private val logTag = "PropertyListBottomSheetDialog"
private val gson by lazy { Gson() }

    // Views
    private var prevArrowView: ImageView? = null
    private var nextArrowView: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var titleTextView: TextView? = null
    private var nearbyRecyclerView: RecyclerView? = null
    private var newHomesRowBinding: HomeListRowBinding? = null
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    // Search state
    private var buyRent: Property_Key.BuyRent? = null
    private var isCompactLayout = false
    private var catId: String? = null
    private var catName: String? = null
    private var currentType: String? = null
    private var isDataLoaded = false
    private var subscribeId: String? = null
    private var memberId: String? = null
    private var searchRender: SearchRender? = null
    private var memberDataModel: Member_DataModel? = null
    private var subscribeDataModel: PropertySubscribeDataModel? = null

    // Data
    private var propertiesByKey = mutableMapOf<String, List<MapItem>>()
    private val itemsById = mutableMapOf<String, Item2>() // Store all items by ID for quick lookup
    private val countByKey = mutableMapOf<String, Int>()
    private val menuItems: MutableList<ItemTypeInfo> = mutableListOf()
    private var historyItems: List<HistoryItem>? = null

private val propertyDataModel by lazy { PropertyDataModel(requireContext()) }
private val lazyDataModel by lazy {
        // buyRent must be set before this is first read, or the non-null assertion throws.
        PropertyDataModel2(requireContext(), buyRent!!, Property_Key.MobilePageChannel.ALL, false)
    }
/**
 * Registration happens at construction, as the result API requires before the fragment is created;
 * the result itself is ignored.
 */
private val activityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
) { }

    /** Handles the FCM token lookup and passes the token on to the member data model. */
    private fun onFcmTokenResult(pushKey: String?, isEnabled: Boolean, task: Task<String>) {
        // On failure the token is neither sent nor stored, so an earlier "deviceID" value stays in
        // preferences.
        if (!task.isSuccessful) {
            Log.w(logTag, "Fetching FCM registration token failed", task.exception)
            return
        }
        // The device token goes to the member model only while attached, but the preference is
        // written either way. The same token is passed as both of the first two arguments.
        if (isAdded) {
            memberDataModel?.updateDeviceToken(task.result, task.result, pushKey, isEnabled)
        }
        val message = "firebase token received"
        AppPreferences.putString("deviceID", task.result)
        Log.d(logTag, message)
    }

    /** Shows the nearby items of the given type, or the empty state when there are none. */
    private fun showNearbyItems(type: String? = null) {
        // A missing key and an empty list both end in the empty state.
        if (type != null && propertiesByKey[type] != null) {
            val items = propertiesByKey[type] ?: ArrayList()
            if (items.size > 0) {
                emptyStateView?.visibility = View.GONE
                nearbyRecyclerView?.visibility = View.VISIBLE
                // Scrolls the list back to the start before new items are shown, so a switch of
                // type never keeps the old scroll position.
                nearbyRecyclerView?.v1(0)
                (nearbyRecyclerView?.adapter as? MapNearItemAdapter)?.updateItems(items, type)
            } else {
                nearbyRecyclerView?.visibility = View.GONE
                emptyStateView?.visibility = View.VISIBLE
            }
        } else {
            emptyStateView?.visibility = View.VISIBLE
            nearbyRecyclerView?.visibility = View.GONE
        }
    }

    private fun onReplaceOldFavourite(id: String, favourite: Favourite) {
        Log.i(logTag, "removeOld -> Add favourite $id")
        favourite.removeOld(id)
    }

    private fun onFavouriteDialogCancel(dialog: DialogInterface, which: Int) {
        // Cancel and dismiss both enable the favourite control again, so it is never left
        // disabled, however the dialog closes.
        newHomesRowBinding?.layoutFav?.isEnabled = true
    }

    private fun onFavouriteDialogDismiss(dialog: DialogInterface) {
        newHomesRowBinding?.layoutFav?.isEnabled = true
    }

        private fun addRadioOption(radioGroup: RadioGroup, option: Pair<String, String>, isChecked: Boolean = false) {
            val context = radioGroup.context
        val radioButton = createRadioButton(
            context = context,
            id = option.first,
            name = option.second,
            isChecked = isChecked,
            isClickable = true
        )

        // This map stores the generated view id of the radio button under the option key, not a
        // count, so an option key can later be turned back into its button id.
        countByKey[option.first] = radioButton.id

        // Check it if it starts selected
        if (isChecked) {
            radioGroup.check(radioButton.id)
        }

        // Set click listener
        radioButton.setOnClickListener {
            radioGroup.check(radioButton.id)
        }

        // Add to RadioGroup
        radioGroup.addView(radioButton)
    }

    /** Provides a lambda that shows a snackbar pointing to the app settings when permissions are denied. */
    private fun createPermissionCallback(): () -> Unit = {
        if (isAdded) {
            // Shown only while attached, since requireView and requireContext throw otherwise; the
            // confirm action opens the app settings page.
            Snackbar.make(requireView(), R.string.common_permission_guide, 5000)
                .setAction(getString(R.string.common_confirm)) { openAppSettings() }
                .setActionTextColor(ContextCompat.getColor(requireContext(), R.color.color_green_2))
                .show()
        }
    }

    /**
     * Opens the system app-details settings screen so the user can manually grant permissions.
     */
    private fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context?.packageName, null)
        )
        startActivity(intent)
    }

    private fun onNearbyItemsLoaded(type: String, items: List<MapItem>?) {
        addItems(items, type)

        // Store items in itemsById for quick lookup
        items?.forEach { item ->
            item?.detail?.let {
                // Items are keyed by their target URL; a later item with the same URL replaces the
                // earlier one, and items without detail are skipped.
                itemsById[it.targetUrl] = it
            }
        }

    }

    /** Shows the menu arrows once the menu item at [position] is in place. */
    private fun showMenuArrows(position: Int) {
        if (isAdded) {
            // The next arrow stays as it was on the last menu entry; the previous arrow is always
            // shown while attached.
            if (menuItems.size != position + 1) {
                nextArrowView?.visibility = View.VISIBLE
            }
            prevArrowView?.visibility = View.VISIBLE
        }
    }

    private fun logNearByMenuHeight(layout: LinearLayout?) {
        Log.d(logTag, "hardcode : ll_near_by_menu: " + layout?.height)
    }

    /** Provides a lambda that loads the subscribe form for the current category. */
    private fun createSubscribeFormCallback(): () -> Unit = {
        if (buyRent?.name != null && catId != null && memberId != null) {
            subscribeDataModel?.loadSubscribeFormByCat(buyRent?.tag ?: "", catId ?: "", memberId ?: "")
        }
    }

    private fun createFavouriteToggleCallback(item: NewHomesItem, binding: HomeListRowBinding): () -> Unit = {
        var history = historyItems.orEmpty().filter {
            it.value.equals(item.id())
        }.firstOrNull()

        var anyFavourite = false
        if (history != null) anyFavourite = true else anyFavourite = false

        val id = item.id()
        Log.i(logTag, "toggleButtonFav:" + binding.cbFav.isChecked)
        if (id.isNotEmpty() && isAdded) {
            var favourite = createFavourite()
            favourite.delegate = this
            // Handle favourite status
            if (!anyFavourite) {
                Log.i(logTag, "Add favourite $id")
                favourite.add(id)
            } else {
                Log.i(logTag, "Remove favourite $id")
                favourite.remove(id)
            }
        }
    }

    /**
     * The isDataLoaded flag chooses between the office and the property favourite store;
     * getFavouriteItems must follow the same rule so both read the same list.
     */
    private fun createFavourite(): Favourite {
        if (isDataLoaded)
            return  Favourite(requireContext(), DefaultsKeys().new_offices_fav, History.APPLICATION.newPropertiesOffice)
        else
            return  Favourite(requireContext(), DefaultsKeys().new_properties_fav, History.APPLICATION.newProperties)
    }

    private fun getFavouriteItems(): MutableList<HistoryItem>? {
        if (isDataLoaded)
            return  DefaultsKeys().new_offices_fav?.toMutableList()
        else
            return  DefaultsKeys().new_properties_fav?.toMutableList()
    }

    /** Launches the subscribe activity, forwarding search context or estate defaults as extras. */
    private fun createSubscribeCallback(): () -> Unit = {
        val memberId = memberId
        if (memberId != null) {
            // A member id of "0" is handled as not logged in and sends the user to the login page;
            // a null member id does nothing at all.
            if (memberId != "0") {
                val intent = Intent(requireContext(), PropertySubscribeActivity::class.java)
                val subscribeId = subscribeId
                // Without a subscribe id the activity opens in estate mode, seeded from the
                // current category; with one it edits that subscription and estate mode is off.
                if (subscribeId == null) {
                    intent.putExtra("followCatId", catId)
                    intent.putExtra("defaultBuyRent", buyRent?.name)
                    intent.putExtra("defaultCatName", catName)
                    intent.putExtra("defaultIsEstateMode", true)
                } else {
                    intent.putExtra("defaultSubscribeId", subscribeId)
                    intent.putExtra("defaultIsEstateMode", false)
                }
                // Only the first value of a comma-separated "mainType" filter picks the channel;
                // with no such filter, or an empty list, the channel falls back to ALL.
                val mainTypes = filterParams.firstOrNull { it.first == "mainType" }?.second?.split(",")
                // The two branches put different kinds into the same extra: a tag from
                // channelCodeToTag or ALL.tag in one, the ALL enum itself in the other, so the
                // reader must accept both.
                val channel: Serializable? = if ((mainTypes?.size ?: 0) > 0) {
                    mainTypes?.get(0)?.let { channelCodeToTag(it) } ?: Property_Key.MobilePageChannel.ALL.tag
                } else {
                    Property_Key.MobilePageChannel.ALL
                }
                intent.putExtra("buyRent", buyRent?.tag)
                intent.putExtra("mobilePageChannel", channel)
                activityLauncher.launch(intent)
            } else {
                showLoginPage()
            }
        }
    }

    private fun createRadioButton(
        context: Context,
        id: String,
        name: String,
        isChecked: Boolean,
        isClickable: Boolean
    ): RadioButton {
        val button = RadioButton(context)
        // A fresh generated id keeps each dynamically added button distinct inside the RadioGroup;
        // the option key lives in the tag instead.
        button.id = View.generateViewId()
        button.tag = id
        button.isChecked = isChecked
        button.isClickable = isClickable
        // Buttons that cannot be clicked are also disabled and drawn in light grey below.
        button.isEnabled = isClickable
        button.maxLines = 1
        // The compact layout uses dp for the vertical padding; the normal one uses sp, so its
        // padding grows with the user's font scale.
        if (isCompactLayout) {
            button.setPadding(dpToPx(12.0f, context), dpToPx(3.0f, context), dpToPx(12.0f, context), dpToPx(3.0f, context))
        } else {
            button.setPadding(dpToPx(12.0f, context), spToPx(3.0f, context), dpToPx(12.0f, context), spToPx(4.2f, context))
        }
        // The null selector hides the radio circle, so the background selector alone shows the
        // checked state.
        button.setButtonDrawable(R.drawable.null_selector)
        button.setBackgroundResource(R.drawable.extra_fee_selector)
        button.text = name
        // Bold marks the option checked when it is built; the weight is not changed later when the
        // check moves.
        button.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
        if (isClickable) {
            // The checked and unchecked colour lists each give a separate colour for the pressed
            // state.
            if (isChecked) {
                button.setTextColor(
                    createColorStateListFromResources(
                        context, R.color.color_light_light_grey, R.color.color_black, android.R.attr.state_pressed
                    )
                )
            } else {
                button.setTextColor(
                    createColorStateListFromResources(
                        context, R.color.color_acticePressGary, R.color.color_old_lavender_dark, android.R.attr.state_pressed
                    )
                )
            }
        } else {
            button.setTextColor(context.getColor(R.color.color_LightGray))
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        button.gravity = Gravity.CENTER
        // Zero width with weight 1 shares the row equally among all buttons in the group.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(5, 5, 5, 5)
        params.gravity = Gravity.CENTER
        params.weight = 1.0f
        button.layoutParams = params
        return button
    }

}
