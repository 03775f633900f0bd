package com.torsavio.hse28_2.propertySubscribe.model.subscribe

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.Forms
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem

/**
 * Gson maps the capitalised keys "Forms" and "Form" onto same-named fields.
 * maxPropertySubscribeAllow caps how many subscriptions a user may hold.
 */
data class Subscribe(
    @SerializedName("maxPropertySubscribeAllow")
    val maxPropertySubscribeAllow: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("Forms")
    val Forms: Forms,
    @SerializedName("Form")
    val Form: FormsItem
) {
    // The lists' names in the screens that read them; null when the answer has none.
    @get:JvmName("formsList") val forms: Forms? get() = Forms
    @get:JvmName("formItem") val form: FormsItem? get() = Form
}
