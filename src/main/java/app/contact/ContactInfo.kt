/*
 * Gson model that groups country codes, items, notes and limit values, each read from the
 * snake_case or camelCase key its @SerializedName gives.
 */
package app.contact

import com.google.gson.annotations.SerializedName

/**
 * Missing Int keys read as zero and missing Booleans as false. showHtml accepts any JSON shape and
 * comes out as Gson's generic String, Double, list or map.
 */
data class ContactInfo(
    @SerializedName("countryCodes")
    val countryCodes: List<CountryCode>,
    @SerializedName("isAllowAddNew")
    val isAllowAddNew: Boolean,
    @SerializedName("is_wechat")
    private val isWechat: Boolean,
    @SerializedName("items")
    val items: List<Item>,
    @SerializedName("max_pic")
    private val maxPic: Int,
    @SerializedName("notes")
    val notes: Notes2,
    @SerializedName("showHtml")
    private val showHtml: Any?,
    @SerializedName("user_max_companycontact_limit")
    val userMaxCompanycontactLimit: Int,
    @SerializedName("wechat_image_desc_url")
    val wechatImageDescUrl: String
)
