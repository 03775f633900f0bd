/*
 * Holds an advertiser's contact card as it is read from JSON by Gson and passed between Android
 * components as a Parcelable: avatar and name-card URLs, name, licence, phone list and visibility,
 * WeChat id, language order and preferred contact channels.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the parcel code from the constructor properties, so DisplayPhone and NameValue
 * must be types it can write. Only the last three JSON keys are snake_case and differ from their
 * property names.
 */
@Parcelize
data class DetailContact(
    @SerializedName("displayAvatarUrl")
    val displayAvatarUrl: String,
    @SerializedName("displayLargeAvatarUrl")
    val displayLargeAvatarUrl: String,
    @SerializedName("showLargeAvatarPopUp")
    val showLargeAvatarPopUp: Boolean = false,
    @SerializedName("displayNameCardUrl")
    val displayNameCardUrl: String,
    @SerializedName("displayDefaultMessage")
    val displayDefaultMessage: String,
    @SerializedName("displayEAAPersonalLicence")
    val displayEAAPersonalLicence: String,
    @SerializedName("displayIsAgency")
    val displayIsAgency: Boolean,
    @SerializedName("displayIsPhoneHidden")
    val displayIsPhoneHidden: Boolean,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("displayPersonalProfileDesc")
    val displayPersonalProfileDesc: String,
    @SerializedName("displayPhoneHiddenMessage")
    val displayPhoneHiddenMessage: String,
    @SerializedName("displayPhones")
    val displayPhones: List<DisplayPhone>? = null,
    @SerializedName("displayWeChatId")
    val displayWeChatId: String,
    @SerializedName("displayLangSkillField")
    val displayLangSkillField: Boolean = false,
    @SerializedName("displayShowLangOrder")
    val displayShowLangOrder: List<NameValue>? = null,
    @SerializedName("use_wechat_by_default")
    val useWechatByDefault: Boolean = false,
    @SerializedName("use_sms_by_default")
    val useSmsByDefault: Boolean = false,
    @SerializedName("use_whatsapp_by_default")
    val useWhatsappByDefault: Boolean = false
) : Parcelable
