/*
 * Describes one user as a flat set of snake_case JSON keys that Gson maps onto camelCase
 * properties, and UserAccount reaches it through its dataRender property. Every value except one
 * Int is kept as raw text, so a caller that treats a value as a number or boolean must parse it
 * itself. The toString output is embedded whole in UserAccount's printed form.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class UserRenderData(
    @SerializedName("user_agentstatus")
    val userAgentstatus: String,
    @SerializedName("user_anytime_subscribe")
    val userAnytimeSubscribe: String,
    @SerializedName("user_avatar")
    val userAvatar: String,
    @SerializedName("user_banmessage")
    val userBanmessage: String,
    @SerializedName("user_braintree_creditcard_save_web")
    val userBraintreeCreditcardSaveWeb: String,
    @SerializedName("user_braintree_customer_id")
    val userBraintreeCustomerId: String,
    @SerializedName("user_braintree_customer_id_debug")
    val userBraintreeCustomerIdDebug: String,
    @SerializedName("user_cannot_buy_garvinex")
    val userCannotBuyGarvinex: String,
    @SerializedName("user_cash_coupon")
    val userCashCoupon: String,
    @SerializedName("user_chairmoney")
    val userChairmoney: String,
    @SerializedName("user_chairmoney_render")
    val userChairmoneyRender: Int,
    @SerializedName("user_company_limit")
    val userCompanyLimit: String,
    @SerializedName("user_contact_limit")
    val userContactLimit: String,
    @SerializedName("user_created")
    val userCreated: String,
    @SerializedName("user_email")
    val userEmail: String,
    @SerializedName("user_email_proxy")
    val userEmailProxy: String,
    @SerializedName("user_email_removed")
    val userEmailRemoved: String,
    @SerializedName("user_email_verified")
    val userEmailVerified: String,
    @SerializedName("user_email_verify_code")
    val userEmailVerifyCode: String,
    @SerializedName("user_email_verify_log")
    val userEmailVerifyLog: String,
    @SerializedName("user_facebook_deletion_id")
    val userFacebookDeletionId: String,
    @SerializedName("user_facebook_id")
    val userFacebookId: String,
    @SerializedName("user_garvinex")
    val userGarvinex: String,
    @SerializedName("user_garvinex_plan")
    val userGarvinexPlan: String,
    @SerializedName("user_garvinex_reserved")
    val userGarvinexReserved: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("user_ios_can_clear_unused_payment")
    val userIosCanClearUnusedPayment: String,
    @SerializedName("user_ios_enable_braintree_payment")
    val userIosEnableBraintreePayment: String,
    @SerializedName("user_land_credit")
    val userLandCredit: String,
    @SerializedName("user_lang")
    val userLang: String,
    @SerializedName("user_lastlogin")
    val userLastlogin: String,
    @SerializedName("user_lastlogin_ip")
    val userLastloginIp: String,
    @SerializedName("user_loginname")
    val userLoginname: String,
    @SerializedName("user_mailchimp_id")
    val userMailchimpId: String,
    @SerializedName("user_mobile")
    val userMobile: String,
    @SerializedName("user_mobile_verified")
    val userMobileVerified: String,
    @SerializedName("user_modified")
    val userModified: String,
    @SerializedName("user_name")
    val userName: String,
    @SerializedName("user_news_letter")
    val userNewsLetter: String,
    @SerializedName("user_password")
    val userPassword: String,
    @SerializedName("user_password_man")
    val userPasswordMan: String,
    @SerializedName("user_password_md5")
    val userPasswordMd5: String,
    @SerializedName("user_reg_ip")
    val userRegIp: String,
    @SerializedName("user_reg_platform")
    val userRegPlatform: String,
    @SerializedName("user_reg_thru")
    val userRegThru: String,
    @SerializedName("user_registered_source")
    val userRegisteredSource: String,
    @SerializedName("user_require_landlord_approval")
    val userRequireLandlordApproval: String,
    @SerializedName("user_send_near_expire_ad_email")
    val userSendNearExpireAdEmail: String,
    @SerializedName("user_show_purchase_garvinex_btn")
    val userShowPurchaseGarvinexBtn: String,
    @SerializedName("user_status")
    val userStatus: String,
    @SerializedName("user_storedvisit")
    val userStoredvisit: String
) {
    // Joins every property in declaration order under the prefix DataRender( instead of the class
    // name, so logs show this type under a different label than its declaration. A null that Gson
    // left in a non-null String property prints as null rather than throwing, because Kotlin's
    // String plus accepts a nullable operand. Property values are inserted without quoting or
    // escaping, so a value containing ", " or ")" cannot be told apart from the separators when
    // the line is read back. UserAccount.toString embeds this whole string, so every field listed
    // here also appears wherever an account is printed.
    override fun toString(): String =
        "DataRender(userAgentstatus=" + userAgentstatus + ", userAnytimeSubscribe=" + userAnytimeSubscribe +
            ", userAvatar=" + userAvatar + ", userBanmessage=" + userBanmessage +
            ", userBraintreeCreditcardSaveWeb=" + userBraintreeCreditcardSaveWeb +
            ", userBraintreeCustomerId=" + userBraintreeCustomerId +
            ", userBraintreeCustomerIdDebug=" + userBraintreeCustomerIdDebug +
            ", userCannotBuyGarvinex=" + userCannotBuyGarvinex + ", userCashCoupon=" + userCashCoupon +
            ", userChairmoney=" + userChairmoney + ", userChairmoneyRender=" + userChairmoneyRender +
            ", userCompanyLimit=" + userCompanyLimit + ", userContactLimit=" + userContactLimit +
            ", userCreated=" + userCreated + ", userEmail=" + userEmail + ", userEmailProxy=" + userEmailProxy +
            ", userEmailRemoved=" + userEmailRemoved + ", userEmailVerified=" + userEmailVerified +
            ", userEmailVerifyCode=" + userEmailVerifyCode + ", userEmailVerifyLog=" + userEmailVerifyLog +
            ", userFacebookDeletionId=" + userFacebookDeletionId + ", userFacebookId=" + userFacebookId +
            ", userGarvinex=" + userGarvinex + ", userGarvinexPlan=" + userGarvinexPlan +
            ", userGarvinexReserved=" + userGarvinexReserved + ", userId=" + userId +
            ", userIosCanClearUnusedPayment=" + userIosCanClearUnusedPayment +
            ", userIosEnableBraintreePayment=" + userIosEnableBraintreePayment +
            ", userLandCredit=" + userLandCredit + ", userLang=" + userLang + ", userLastlogin=" + userLastlogin +
            ", userLastloginIp=" + userLastloginIp + ", userLoginname=" + userLoginname +
            ", userMailchimpId=" + userMailchimpId + ", userMobile=" + userMobile +
            ", userMobileVerified=" + userMobileVerified + ", userModified=" + userModified +
            ", userName=" + userName + ", userNewsLetter=" + userNewsLetter + ", userPassword=" + userPassword +
            ", userPasswordMan=" + userPasswordMan + ", userPasswordMd5=" + userPasswordMd5 +
            ", userRegIp=" + userRegIp + ", userRegPlatform=" + userRegPlatform + ", userRegThru=" + userRegThru +
            ", userRegisteredSource=" + userRegisteredSource +
            ", userRequireLandlordApproval=" + userRequireLandlordApproval +
            ", userSendNearExpireAdEmail=" + userSendNearExpireAdEmail +
            ", userShowPurchaseGarvinexBtn=" + userShowPurchaseGarvinexBtn + ", userStatus=" + userStatus +
            ", userStoredvisit=" + userStoredvisit + ")"
}
