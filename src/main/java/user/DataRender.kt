/*
 * Holds one user record as read from JSON with Gson: each constructor property is bound to a
 * snake_case key through its SerializedName annotation, so a Kotlin name can change freely while
 * the key string must match the payload exactly. Every property is a String, including flags,
 * counts, ids and timestamps, so callers convert those values themselves. Only userEmailRemoved,
 * userLoginname and userPasswordMan are declared nullable. As a data class with var properties,
 * instances are mutable, and equals, hashCode, toString and copy cover every property.
 */
package user

import com.google.gson.annotations.SerializedName

/**
 * This class has no no-argument constructor, so Gson allocates it without running the constructor
 * and sets fields by reflection. A key absent from the JSON therefore leaves its property null
 * even when the Kotlin type is non-nullable. For example, a payload lacking user_status parses
 * without error, and the null userStatus only surfaces as a NullPointerException where it is later
 * used. Adding a property needs a matching SerializedName key. Renaming a key string silently
 * stops that value from being filled, because Gson ignores JSON keys that match no field.
 */
data class DataRender(
    @SerializedName("user_agentstatus")
    var userAgentstatus: String,
    @SerializedName("user_android_enable_braintree_payment")
    var userAndroidEnableBraintreePayment: String,
    @SerializedName("user_anytime_subscribe")
    var userAnytimeSubscribe: String,
    @SerializedName("user_avatar")
    var userAvatar: String,
    @SerializedName("user_banmessage")
    var userBanmessage: String,
    @SerializedName("user_braintree_creditcard_save_web")
    var userBraintreeCreditcardSaveWeb: String,
    @SerializedName("user_braintree_customer_id")
    var userBraintreeCustomerId: String,
    @SerializedName("user_braintree_customer_id_debug")
    var userBraintreeCustomerIdDebug: String,
    @SerializedName("user_cannot_buy_garvinex")
    var userCannotBuyGarvinex: String,
    @SerializedName("user_cash_coupon")
    var userCashCoupon: String,
    @SerializedName("user_chairmoney")
    var userChairmoney: String,
    @SerializedName("user_chairmoney_render")
    var userChairmoneyRender: String,
    @SerializedName("user_company_limit")
    var userCompanyLimit: String,
    @SerializedName("user_contact_limit")
    var userContactLimit: String,
    @SerializedName("user_created")
    var userCreated: String,
    @SerializedName("user_email")
    var userEmail: String,
    @SerializedName("user_email_proxy")
    var userEmailProxy: String,
    @SerializedName("user_email_removed")
    var userEmailRemoved: String?,
    @SerializedName("user_email_verified")
    var userEmailVerified: String,
    @SerializedName("user_email_verify_code")
    var userEmailVerifyCode: String,
    @SerializedName("user_email_verify_log")
    var userEmailVerifyLog: String,
    @SerializedName("user_facebook_deletion_id")
    var userFacebookDeletionId: String,
    @SerializedName("user_facebook_id")
    var userFacebookId: String,
    @SerializedName("user_garvinex")
    var userGarvinex: String,
    @SerializedName("user_garvinex_plan")
    var userGarvinexPlan: String,
    @SerializedName("user_garvinex_reserved")
    var userGarvinexReserved: String,
    @SerializedName("user_id")
    var userId: String,
    @SerializedName("user_ios_can_clear_unused_payment")
    var userIosCanClearUnusedPayment: String,
    @SerializedName("user_ios_enable_braintree_payment")
    var userIosEnableBraintreePayment: String,
    @SerializedName("user_land_credit")
    var userLandCredit: String,
    @SerializedName("user_lang")
    var userLang: String,
    @SerializedName("user_lastlogin")
    var userLastlogin: String,
    @SerializedName("user_lastlogin_ip")
    var userLastloginIp: String,
    @SerializedName("user_loginname")
    var userLoginname: String?,
    @SerializedName("user_mailchimp_id")
    var userMailchimpId: String,
    @SerializedName("user_mobile")
    var userMobile: String,
    @SerializedName("user_mobile_verified")
    var userMobileVerified: String,
    @SerializedName("user_modified")
    var userModified: String,
    @SerializedName("user_name")
    var userName: String,
    @SerializedName("user_news_letter")
    var userNewsLetter: String,
    @SerializedName("user_password")
    var userPassword: String,
    @SerializedName("user_password_man")
    var userPasswordMan: String?,
    @SerializedName("user_password_md5")
    var userPasswordMd5: String,
    @SerializedName("user_reg_ip")
    var userRegIp: String,
    @SerializedName("user_reg_platform")
    var userRegPlatform: String,
    @SerializedName("user_reg_thru")
    var userRegThru: String,
    @SerializedName("user_registered_source")
    var userRegisteredSource: String,
    @SerializedName("user_require_landlord_approval")
    var userRequireLandlordApproval: String,
    @SerializedName("user_send_near_expire_ad_email")
    var userSendNearExpireAdEmail: String,
    @SerializedName("user_show_purchase_garvinex_btn")
    var userShowPurchaseGarvinexBtn: String,
    @SerializedName("user_soft_deleted")
    var userSoftDeleted: String,
    @SerializedName("user_status")
    var userStatus: String,
    @SerializedName("user_storedvisit")
    var userStoredvisit: String
)
