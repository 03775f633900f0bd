/*
 * Describes the same user record as Data plus one extra key, user_chairmoney_render, which is read
 * as an Int beside the String user_chairmoney; both values are kept as sent. Gson fills the object
 * by key name, so each annotation string must match the payload exactly. Data-class equality,
 * hashing and copy() cover all of its properties.
 */
package app.billing

import com.google.gson.annotations.SerializedName

/**
 * Instances come from Gson without the constructor running. An absent user_chairmoney_render stays
 * 0, and an absent String stays null despite its non-null type. Gson reads the Int from a JSON
 * number or a quoted numeric string such as "12". A fractional value or one outside Int range
 * makes parsing throw.
 */
data class DataRender(
    @SerializedName("user_agentstatus")
    var userAgentstatus: String,
    @SerializedName("user_avatar")
    var userAvatar: String,
    @SerializedName("user_banmessage")
    var userBanmessage: String,
    @SerializedName("user_braintree_customer_id")
    var userBraintreeCustomerId: String,

    @SerializedName("user_chairmoney")
    var userChairmoney: String,
    @SerializedName("user_chairmoney_render")
    var userChairmoneyRender: Int,

    @SerializedName("user_company_limit")
    var userCompanyLimit: String,
    @SerializedName("user_contact_limit")
    var userContactLimit: String,
    @SerializedName("user_created")
    var userCreated: String,
    @SerializedName("user_email")
    var userEmail: String,
    @SerializedName("user_email_removed")
    var userEmailRemoved: Any?,
    @SerializedName("user_email_verified")
    var userEmailVerified: String,
    @SerializedName("user_email_verify_code")
    var userEmailVerifyCode: String,
    @SerializedName("user_email_verify_log")
    var userEmailVerifyLog: String,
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
    @SerializedName("user_lang")
    var userLang: String,
    @SerializedName("user_lastlogin")
    var userLastlogin: Any?,
    @SerializedName("user_lastlogin_ip")
    var userLastloginIp: String,
    @SerializedName("user_mobile")
    var userMobile: String,
    @SerializedName("user_mobile_verified")
    var userMobileVerified: String,
    @SerializedName("user_modified")
    var userModified: Any?,
    @SerializedName("user_name")
    var userName: Any?,
    @SerializedName("user_password")
    var userPassword: String,
    @SerializedName("user_password_md5")
    var userPasswordMd5: String,
    @SerializedName("user_reg_ip")
    var userRegIp: String,
    @SerializedName("user_reg_platform")
    var userRegPlatform: String,
    @SerializedName("user_reg_thru")
    var userRegThru: String,
    @SerializedName("user_status")
    var userStatus: String,
    @SerializedName("user_storedvisit")
    var userStoredvisit: String
)
