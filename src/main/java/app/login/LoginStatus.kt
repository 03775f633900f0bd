/*
 * Holds a login response read by Gson, with each property filled from the JSON key named in its
 * SerializedName annotation. BaseError and showHtml are typed Any?, so the JSON decides their
 * shape.
 */
package app.login

import com.google.gson.annotations.SerializedName

data class LoginStatus(
    @SerializedName("BaseError")
    val baseError: Any?,
    @SerializedName("baseErrorString")
    val baseErrorString: String,
    @SerializedName("captcha")
    val captcha: String,
    @SerializedName("facebookLoginUrl")
    val facebookLoginUrl: String,
    @SerializedName("googleLoginUrl")
    val googleLoginUrl: String,
    @SerializedName("isRequiredCaptcha")
    val isRequiredCaptcha: Boolean,
    @SerializedName("login")
    val login: List<Any>,
    @SerializedName("loginFailureCount")
    val loginFailureCount: Int,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("userId")
    val userId: Int
)
