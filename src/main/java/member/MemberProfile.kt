/*
 * Describes a member account read from JSON: contact details and their verification flags, email
 * and password settings, plan status and real-name verification status. Gson matches each property
 * to its SerializedName key, such as email_verify for emailVerify.
 */
package member

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class by reflection rather than through the constructor, so a key missing from
 * the JSON leaves its property null or false even though most types here are non-null. showHtml is
 * typed Any?, so Gson turns a JSON object into a map, an array into a list and a number into a
 * Double.
 */
data class MemberProfile(@SerializedName("email") val email: String,
                         @SerializedName("email_verify") val emailVerify: Boolean,
                         @SerializedName("isPasswordEditable") val isPasswordEditable: Boolean,
                         @SerializedName("isPasswordSet") val isPasswordSet: Boolean,
                         @SerializedName("userLang") val userLang: String,

                         @SerializedName("isReceiveMembershipNewsLetter") val isReceiveMembershipNewsLetter: Boolean,
                         @SerializedName("isSendNearExpiredAdEmail") val isSendNearExpiredAdEmail: Boolean,
                         @SerializedName("isPlanUser") val isPlanUser: Boolean,
                         @SerializedName("mobile") val mobile: String,
                         @SerializedName("mobile_verify") val mobileVerify: Boolean,
                         @SerializedName("name") val name: String,
                         @SerializedName("showHtml") val showHtml: Any?,
                         @SerializedName("status_desc") val statusDesc: String,
                         @SerializedName("userId") val userId: String,
                         @SerializedName("verify_code") val verifyCode: String,
                         @SerializedName("isSavingCreditCardtoPaypal") val isSavingCreditCardtoPaypal: Boolean,
                         @SerializedName("real_name_verify") val realNameVerify: Boolean,
                         @SerializedName("real_name_verify_name") val realNameVerifyName: String,
                         @SerializedName("real_name_status_desc") val realNameStatusDesc: String,
                         @SerializedName("show_real_name_authn") val showRealNameAuthn: Boolean,
                         @SerializedName("isShowNearExpiredAdEmail") val isShowNearExpiredAdEmail: Boolean)
