/*
 * Reads the same JSON keys as PlanUser but with mutable properties and no Parcelable support, so
 * an instance can be edited after parsing yet cannot go into a Bundle or Intent as it is.
 */
package app.plan

import com.google.gson.annotations.SerializedName

/**
 * coupons is List<Any>, so each coupon arrives as a Gson map rather than a Coupon; a missing
 * totalAdsCount key leaves 0, and a missing string key can leave a non-null property null.
 */
data class PlanUserSelected(
    @SerializedName("Contacts")
    var contacts: List<Contact>,
    @SerializedName("coupons")
    var coupons: List<Any>,
    @SerializedName("email")
    var email: String,
    @SerializedName("garvinex_amount")
    var garvinexAmount: String,
    @SerializedName("garvinex_amount_reserved")
    var garvinexAmountReserved: String,
    @SerializedName("garvinex_id")
    var garvinexId: String,
    @SerializedName("garvinex_plan_id")
    var garvinexPlanId: String,
    @SerializedName("garvinex_userid")
    var garvinexUserid: String,
    @SerializedName("match_confirm_code")
    var matchConfirmCode: String,
    @SerializedName("match_id")
    var matchId: String,
    @SerializedName("match_identity")
    var matchIdentity: String,
    @SerializedName("match_keyplan")
    var matchKeyplan: String,
    @SerializedName("match_plan_id")
    var matchPlanId: String,
    @SerializedName("match_primary_user")
    var matchPrimaryUser: String,
    @SerializedName("match_status")
    var matchStatus: String,
    @SerializedName("match_userid")
    var matchUserid: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("totalAdsCount")
    var totalAdsCount: Int,
    @SerializedName("user_contact_limit")
    var userContactLimit: String
)
