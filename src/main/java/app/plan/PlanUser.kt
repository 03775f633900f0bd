/*
 * Describes one plan user parsed from JSON that can be passed between Android components as a
 * Parcelable; each property reads the key named in its @SerializedName, and amounts and limits
 * stay strings, so callers must parse them before any arithmetic.
 */
package app.plan

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PlanUser(
    @SerializedName("Contacts")
    val contacts: List<Contact>,
    @SerializedName("coupons")
    val coupons: List<Coupon>,
    @SerializedName("email")
    val email: String,
    @SerializedName("garvinex_amount")
    val garvinexAmount: String,
    @SerializedName("garvinex_amount_reserved")
    val garvinexAmountReserved: String,
    @SerializedName("garvinex_id")
    val garvinexId: String,
    @SerializedName("garvinex_plan_id")
    val garvinexPlanId: String,
    @SerializedName("garvinex_userid")
    val garvinexUserid: String,
    @SerializedName("match_confirm_code")
    val matchConfirmCode: String,
    @SerializedName("match_id")
    val matchId: String,
    @SerializedName("match_identity")
    val matchIdentity: String,
    @SerializedName("match_keyplan")
    val matchKeyplan: String,
    @SerializedName("match_plan_id")
    val matchPlanId: String,
    @SerializedName("match_primary_user")
    val matchPrimaryUser: String,
    @SerializedName("match_status")
    val matchStatus: String,
    @SerializedName("match_userid")
    val matchUserid: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("totalAdsCount")
    val totalAdsCount: Int,
    @SerializedName("user_contact_limit")
    val userContactLimit: String
) : Parcelable
