/*
 * Holds one subscription record as parsed by Gson, keyed by the exact JSON names in each
 * SerializedName, which mix snake_case and camelCase. Nested objects map to Menu, MenuInputs and
 * PushNotificationItem, and untyped values stay as Any?.
 */
package com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms

import com.google.gson.annotations.SerializedName
import app.menu.Menu

/**
 * Gson fills these properties by reflection, so a key absent from the JSON can leave even a
 * non-null property null, and the null defaults are not applied then. The Any? properties get
 * Gson's generic forms: maps, lists, strings, numbers as Double, booleans or null. Only menuInputs
 * is a var, so it can be replaced after parsing.
 */
data class FormsItem(
    @SerializedName("allowTodoEmailOption")
    val allowTodoEmailOption: Boolean,
    @SerializedName("allowTodoEmailOptionEmail")
    val allowTodoEmailOptionEmail: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("GeneralMenu")
    val generalMenu: Menu? = null,
    @SerializedName("isEmail")
    val isEmail: Boolean,
    @SerializedName("latest_fire_date")
    val latestFireDate: String,
    @SerializedName("MenuInputs")
    var menuInputs: MenuInputs,
    @SerializedName("PropertyListingInputsAdapter")
    val propertyListingInputsAdapter: Any?,
    @SerializedName("PushNotificationItem")
    val pushNotificationItem: PushNotificationItem? = null,
    @SerializedName("search_form_data")
    val searchFormData: Any?,
    @SerializedName("standardMenuMode")
    val standardMenuMode: Boolean,
    @SerializedName("status")
    val status: String,
    @SerializedName("sub_code")
    val subCode: String,
    @SerializedName("sub_create")
    val subCreate: String,
    @SerializedName("sub_customname")
    val subCustomname: String,
    @SerializedName("sub_device_id")
    val subDeviceId: String,
    @SerializedName("sub_email")
    val subEmail: String,
    @SerializedName("sub_id")
    val subId: String,
    @SerializedName("sub_last_fire")
    val subLastFire: String,
    @SerializedName("sub_modify")
    val subModify: String,
    @SerializedName("sub_search_form")
    val subSearchForm: String,
    @SerializedName("sub_search_form_std")
    val subSearchFormStd: String,
    @SerializedName("sub_status")
    val subStatus: String,
    @SerializedName("sub_target_window")
    val subTargetWindow: String,
    @SerializedName("sub_userid")
    val subUserid: String,
    @SerializedName("subscribe_id")
    val subscribeId: String,
    @SerializedName("targetWindow")
    val targetWindow: String,
    @SerializedName("temp_status")
    val tempStatus: Any?,
    @SerializedName("user_id")
    val userId: String
)
