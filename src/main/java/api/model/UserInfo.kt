/*
 * Gson maps the user_info JSON object onto these fields by their snake_case keys. Every field
 * except orderCount is a non-null String, so numeric-looking values such as userId, the limits and
 * the verified flags stay text.
 */
package api.model

import com.google.gson.annotations.SerializedName

/**
 * orderCount is the only nullable field and the only Int, and its key is camelCase, unlike the
 * others. userId here is a String, while MemberStatus carries its own user_id as an Int.
 */
data class UserInfo(
    @SerializedName("status_desc")
    val statusDesc: String,
    @SerializedName("user_banmessage")
    val userBanmessage: String,
    @SerializedName("user_chairmoney")
    val userChairmoney: String,
    @SerializedName("user_chairmoney_render")
    val userChairmoneyRender: String,
    @SerializedName("user_company_limit")
    val userCompanyLimit: String,
    @SerializedName("user_contact_limit")
    val userContactLimit: String,
    @SerializedName("user_email")
    val userEmail: String,
    @SerializedName("user_email_verified")
    val userEmailVerified: String,
    @SerializedName("user_garvinex")
    val userGarvinex: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("user_lang")
    val userLang: String,
    @SerializedName("user_mobile")
    val userMobile: String,
    @SerializedName("user_mobile_verified")
    val userMobileVerified: String,
    @SerializedName("user_name")
    val userName: String,
    @SerializedName("user_news_letter")
    val userNewsLetter: String,
    @SerializedName("user_anytime_subscribe")
    val userAnytimeSubscribe: String,
    @SerializedName("user_password")
    val userPassword: String,
    @SerializedName("user_status")
    val userStatus: String,
    @SerializedName("orderCount")
    val orderCount: Int?
)
