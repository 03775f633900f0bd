/*
 * Gson builds this from a member status JSON object, nesting Debug, Furniture and UserInfo under
 * their keys.
 */
package api.model

import com.google.gson.annotations.SerializedName

/**
 * isForceiOSPayment is the only Boolean field; other flags such as encrypt and loginStatus are
 * Int.
 */
data class MemberStatus(
    @SerializedName("can_do_savefavs_request")
    val canDoSavefavsRequest: Int,
    @SerializedName("debug")
    val debug: Debug,
    @SerializedName("encrypt")
    val encrypt: Int,
    @SerializedName("furniture")
    val furniture: Furniture,
    @SerializedName("isForceiOSPayment")
    val isForceiOSPayment: Boolean,
    @SerializedName("login_status")
    val loginStatus: Int,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("user_info")
    val userInfo: UserInfo
)
