/*
 * Maps one user record from JSON onto a Kotlin data class through Gson. Each JSON key named in a
 * SerializedName annotation fills the matching constructor property, so the key "user_id" lands in
 * userId. Every field is held as a String, whatever the JSON value looks like. Only userId and
 * userName are public. The other properties are private and appear outside the class only through
 * the generated equals, hashCode and toString.
 */
package app.user2

import com.google.gson.annotations.SerializedName

/**
 * Renaming a Kotlin property does no harm as long as its SerializedName string stays the same.
 * Changing that string breaks the link to the JSON key, and Gson then leaves the field unset. Gson
 * builds instances without running Kotlin's null checks. So a key that is missing or null in the
 * JSON can leave one of these non-null String properties holding null, which can surface later as
 * a NullPointerException where the value is used. Two instances are equal only when every field
 * matches, private ones included.
 */
data class DataRender(
    @SerializedName("user_agentstatus")
    private val userAgentstatus: String,
    @SerializedName("user_anytime_subscribe")
    private val userAnytimeSubscribe: String,
    @SerializedName("user_avatar")
    private val userAvatar: String,
    @SerializedName("user_banmessage")
    private val userBanmessage: String,
    @SerializedName("user_braintree_customer_id")
    private val userBraintreeCustomerId: String,
    @SerializedName("user_braintree_customer_id_debug")
    private val userBraintreeCustomerIdDebug: String,
    @SerializedName("user_cannot_buy_garvinex")
    private val userCannotBuyGarvinex: String,
    @SerializedName("user_chairmoney")
    private val userChairmoney: String,
    @SerializedName("user_chairmoney_render")
    private val userChairmoneyRender: String,
    @SerializedName("user_company_limit")
    private val userCompanyLimit: String,
    @SerializedName("user_contact_limit")
    private val userContactLimit: String,
    @SerializedName("user_created")
    private val userCreated: String,
    @SerializedName("user_email")
    private val userEmail: String,
    @SerializedName("user_email_proxy")
    private val userEmailProxy: String,
    @SerializedName("user_email_removed")
    private val userEmailRemoved: String,
    @SerializedName("user_email_verified")
    private val userEmailVerified: String,
    @SerializedName("user_email_verify_code")
    private val userEmailVerifyCode: String,
    @SerializedName("user_email_verify_log")
    private val userEmailVerifyLog: String,
    @SerializedName("user_garvinex")
    private val userGarvinex: String,
    @SerializedName("user_garvinex_plan")
    private val userGarvinexPlan: String,
    @SerializedName("user_garvinex_reserved")
    private val userGarvinexReserved: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("user_ios_can_clear_unused_payment")
    private val userIosCanClearUnusedPayment: String,
    @SerializedName("user_ios_enable_braintree_payment")
    private val userIosEnableBraintreePayment: String,
    @SerializedName("user_land_credit")
    private val userLandCredit: String,
    @SerializedName("user_lang")
    private val userLang: String,
    @SerializedName("user_lastlogin")
    private val userLastlogin: String,
    @SerializedName("user_lastlogin_ip")
    private val userLastloginIp: String,
    @SerializedName("user_loginname")
    private val userLoginname: String,
    @SerializedName("user_mailchimp_id")
    private val userMailchimpId: String,
    @SerializedName("user_mobile")
    private val userMobile: String,
    @SerializedName("user_mobile_verified")
    private val userMobileVerified: String,
    @SerializedName("user_modified")
    private val userModified: String,
    @SerializedName("user_name")
    val userName: String,
    @SerializedName("user_news_letter")
    private val userNewsLetter: String,
    @SerializedName("user_password")
    private val userPassword: String,
    @SerializedName("user_password_man")
    private val userPasswordMan: String,
    @SerializedName("user_password_md5")
    private val userPasswordMd5: String,
    @SerializedName("user_reg_ip")
    private val userRegIp: String,
    @SerializedName("user_reg_platform")
    private val userRegPlatform: String,
    @SerializedName("user_reg_thru")
    private val userRegThru: String,
    @SerializedName("user_registered_source")
    private val userRegisteredSource: String,
    @SerializedName("user_require_landlord_approval")
    private val userRequireLandlordApproval: String,
    @SerializedName("user_send_near_expire_ad_email")
    private val userSendNearExpireAdEmail: String,
    @SerializedName("user_show_purchase_garvinex_btn")
    private val userShowPurchaseGarvinexBtn: String,
    @SerializedName("user_status")
    private val userStatus: String,
    @SerializedName("user_storedvisit")
    private val userStoredvisit: String
)
