/*
 * Holds one contract's listing fields, which Gson fills from JSON keys named by @SerializedName,
 * most of them snake_case. Address, dates, id, price, rent, status and type stay raw strings with
 * no parsing or validation here. Only price and rent are declared nullable. The remaining fields
 * are boolean flags.
 */
package app.contract

import com.google.gson.annotations.SerializedName

/**
 * The JSON names must match exactly, including the mixed-case landlordSign_status,
 * agentSign_status and the two isFirst/isSecond term keys.
 */
data class SearchRender(
    @SerializedName("contract_address")
    val contractAddress: String,
    @SerializedName("contract_end")
    val contractEnd: String,
    @SerializedName("contract_id")
    val contractId: String,
    @SerializedName("contract_price")
    val contractPrice: String?,
    @SerializedName("contract_rent")
    val contractRent: String?,
    @SerializedName("contract_start")
    val contractStart: String,
    @SerializedName("contract_status")
    val contractStatus: String,
    @SerializedName("contract_type")
    val contractType: String,
    @SerializedName("copy_status")
    val copyStatus: Boolean,
    @SerializedName("edit_status")
    val editStatus: Boolean,
    @SerializedName("landlordSign_status")
    val landlordSignStatus: Boolean,
    @SerializedName("agentSign_status")
    val agentSignStatus: Boolean,
    @SerializedName("delete_status")
    val deleteStatus: Boolean,
    @SerializedName("isFirstTermTenancyAgreement")
    val isFirstTermTenancyAgreement: Boolean,
    @SerializedName("isSecondTermTenancyAgreement")
    val isSecondTermTenancyAgreement: Boolean
) {
    /**
     * Spells out all fifteen properties in declaration order, so a missing price or rent prints as
     * null.
     */
    override fun toString(): String {
        return "SearchRender(contractAddress=$contractAddress, contractEnd=$contractEnd, contractId=$contractId, contractPrice=$contractPrice, contractRent=$contractRent, contractStart=$contractStart, contractStatus=$contractStatus, contractType=$contractType, copyStatus=$copyStatus, editStatus=$editStatus, landlordSignStatus=$landlordSignStatus, agentSignStatus=$agentSignStatus, deleteStatus=$deleteStatus, isFirstTermTenancyAgreement=$isFirstTermTenancyAgreement, isSecondTermTenancyAgreement=$isSecondTermTenancyAgreement)"
    }
}
