/*
 * Gson model for one agent record, with each property filled from the JSON key named in its
 * @SerializedName, including keys like "name_1" whose property names differ.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Only id and personalLicence are declared nullable, but Gson sets fields reflectively, so a
 * missing key can still leave a non-null property null; private properties still count in equals,
 * hashCode and copy.
 */
data class Agent(
    @SerializedName("avatar_filename")
    val avatarFilename: String,
    @SerializedName("avatar_is_custom")
    private val avatarIsCustom: Boolean,
    @SerializedName("company_name")
    private val companyName: String,
    @SerializedName("id")
    val id: String?,
    @SerializedName("is_hide_phone_no")
    val isHidePhoneNo: Boolean,
    @SerializedName("name_1")
    val name1: String,
    @SerializedName("name_2")
    val name2: String,
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("personal_licence")
    val personalLicence: String?,
    @SerializedName("phone_1")
    val phone1: String,
    @SerializedName("phone_url")
    private val phoneUrl: String,
    @SerializedName("share_msg_desc_raw")
    val shareMsgDescRaw: String,
    @SerializedName("whatsapp")
    val whatsapp: String,
    @SerializedName("whatsapp_url")
    private val whatsappUrl: String
)
