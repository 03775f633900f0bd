/*
 * Describes one bonus group by id, name, type, limitation and description, plus its GroupValue
 * list.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Every scalar here is a String, so comparing or adding ids or limits needs an explicit
 * conversion.
 */
data class PaymentBonusGroupValue(
    @SerializedName("group_desc")
    val groupDesc: String,
    @SerializedName("group_id")
    val groupId: String,
    @SerializedName("group_limitation")
    val groupLimitation: String,
    @SerializedName("group_name")
    val groupName: String,
    @SerializedName("group_type")
    val groupType: String,
    @SerializedName("group_value")
    val groupValue: List<GroupValue>
)
