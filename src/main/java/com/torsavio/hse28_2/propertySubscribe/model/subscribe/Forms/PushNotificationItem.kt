/*
 * Holds one JSON record for Gson: each @SerializedName maps a snake_case key to a camelCase Kotlin
 * property, so properties can be renamed without changing the JSON key names. The class has no
 * logic of its own.
 */
package com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equals, hashCode, toString and copy cover all fifteen properties. So two
 * items with the same id but different modifiedDatetime compare unequal.
 */
data class PushNotificationItem(
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("condition")
    val condition: String,
    @SerializedName("created_datetime")
    val createdDatetime: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("modified_datetime")
    val modifiedDatetime: String,
    @SerializedName("property_comment")
    val propertyComment: String,
    @SerializedName("property_subscription")
    val propertySubscription: String,
    @SerializedName("push_newproperty")
    val pushNewproperty: Int,
    @SerializedName("push_news")
    val pushNews: Int,
    @SerializedName("push_property_subscribe")
    val pushPropertySubscribe: Int,
    @SerializedName("push_wed_focus")
    val pushWedFocus: Int,
    @SerializedName("send_language")
    val sendLanguage: String,
    @SerializedName("source")
    val source: String,
    @SerializedName("user_id")
    val userId: String
)
