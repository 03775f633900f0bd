/*
 * Describes one listing entry as Gson reads it from JSON, with SerializedName fixing each property
 * to its JSON key so a Kotlin rename keeps the mapping. Its contact data nests DisplayPhone and
 * NameValue lists, both nullable, so readers must handle an absent list. Being Parcelable, an Item
 * travels with its nested objects between Android components.
 */
package ve

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class Item(
    @SerializedName("displayAvatarUrl")
    val displayAvatarUrl: String,
    @SerializedName("displayLargeAvatarUrl")
    val displayLargeAvatarUrl: String,
    @SerializedName("showLargeAvatarPopUp")
    val showLargeAvatarPopUp: Boolean,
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
    @SerializedName("displayNameCardUrl")
    val displayNameCardUrl: String,
    @SerializedName("displayPersonalProfileDesc")
    val displayPersonalProfileDesc: String,
    @SerializedName("displayPhoneHiddenMessage")
    val displayPhoneHiddenMessage: String,
    @SerializedName("displayPhones")
    val displayPhones: List<DisplayPhone>?,
    @SerializedName("displayWeChatId")
    val displayWeChatId: String,
    @SerializedName("displayLangSkillField")
    val displayLangSkillField: Boolean,
    @SerializedName("displayShowLangOrder")
    val displayShowLangOrder: List<NameValue>?,
    @SerializedName("use_wechat_by_default")
    val useWechatByDefault: Boolean,
    @SerializedName("use_sms_by_default")
    val useSmsByDefault: Boolean,
    @SerializedName("use_whatsapp_by_default")
    val useWhatsappByDefault: Boolean
): Parcelable
