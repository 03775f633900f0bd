/*
 * Gson maps each snake_case JSON key below onto its camelCase property, nesting OtherData under
 * other_data.
 */
package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName

/**
 * All six properties are non-nullable without defaults, so Kotlin callers must supply every value.
 */
data class AppPoiner(
    @SerializedName("other_data")
    val otherData: OtherData,
    @SerializedName("prompt_msg")
    val promptMsg: String,
    @SerializedName("target_application")
    val targetApplication: String,
    @SerializedName("target_sub_applications")
    val targetSubApplications: List<String>,

    @SerializedName("is_disable_splash_ads")
    val isDisableSplashAds: Boolean,
    @SerializedName("target_url")
    val targetUrl: String


)
