/*
 * Holds one user record read from JSON by Gson. Each @SerializedName key binds a snake_case JSON
 * field to the property beside it, so renaming a property keeps the mapping but editing a key
 * string breaks it. Most values arrive as Strings, including flags, counts and timestamps, so
 * callers must parse them themselves.
 */
package forms

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without calling its constructor, because it has no no-arg constructor. As
 * a result, a key that is missing or null in the JSON leaves that property null despite its
 * non-null type, and Kotlin runs no check. The three Any? properties take whatever JSON shape
 * appears: a String, a Double for any number by default, a map, a list or null.
 * userChairmoneyRender is the only Int, so its value must be a number or a numeric string, or
 * parsing throws. Data class equality, hashing and copy cover every property.
 */
data class DataRender(
    @SerializedName("user_agentstatus") val userAgentstatus: String,
    @SerializedName("user_anytime_subscribe") val userAnytimeSubscribe: String,
    @SerializedName("user_avatar") val userAvatar: String,
    @SerializedName("user_banmessage") val userBanmessage: String,
    @SerializedName("user_braintree_customer_id") val userBraintreeCustomerId: String,
    @SerializedName("user_braintree_customer_id_debug") val userBraintreeCustomerIdDebug: String,
    @SerializedName("user_cannot_buy_garvinex") val userCannotBuyGarvinex: String,
    @SerializedName("user_chairmoney") val userChairmoney: String,
    @SerializedName("user_chairmoney_render") val userChairmoneyRender: Int,
    @SerializedName("user_company_limit") val userCompanyLimit: String,
    @SerializedName("user_contact_limit") val userContactLimit: String,
    @SerializedName("user_created") val userCreated: String,
    @SerializedName("user_email") val userEmail: String,
    @SerializedName("user_email_proxy") val userEmailProxy: String,
    @SerializedName("user_email_removed") val userEmailRemoved: String,
    @SerializedName("user_email_verified") val userEmailVerified: String,
    @SerializedName("user_email_verify_code") val userEmailVerifyCode: String,
    @SerializedName("user_email_verify_log") val userEmailVerifyLog: String,
    @SerializedName("user_garvinex") val userGarvinex: String,
    @SerializedName("user_garvinex_plan") val userGarvinexPlan: String,
    @SerializedName("user_garvinex_reserved") val userGarvinexReserved: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("user_ios_can_clear_unused_payment") val userIosCanClearUnusedPayment: String,
    @SerializedName("user_land_credit") val userLandCredit: String,
    @SerializedName("user_lang") val userLang: String,
    @SerializedName("user_lastlogin") val userLastlogin: String,
    @SerializedName("user_lastlogin_ip") val userLastloginIp: String,
    @SerializedName("user_loginname") val userLoginname: Any?,
    @SerializedName("user_mailchimp_id") val userMailchimpId: String,
    @SerializedName("user_mobile") val userMobile: String,
    @SerializedName("user_mobile_verified") val userMobileVerified: String,
    @SerializedName("user_modified") val userModified: Any?,
    @SerializedName("user_name") val userName: String,
    @SerializedName("user_news_letter") val userNewsLetter: String,
    @SerializedName("user_password") val userPassword: String,
    @SerializedName("user_password_man") val userPasswordMan: Any?,
    @SerializedName("user_password_md5") val userPasswordMd5: String,
    @SerializedName("user_reg_ip") val userRegIp: String,
    @SerializedName("user_reg_platform") val userRegPlatform: String,
    @SerializedName("user_reg_thru") val userRegThru: String,
    @SerializedName("user_registered_source") val userRegisteredSource: String,
    @SerializedName("user_require_landlord_approval") val userRequireLandlordApproval: String,
    @SerializedName("user_show_purchase_garvinex_btn") val userShowPurchaseGarvinexBtn: String,
    @SerializedName("user_status") val userStatus: String,
    @SerializedName("user_storedvisit") val userStoredvisit: String
)
