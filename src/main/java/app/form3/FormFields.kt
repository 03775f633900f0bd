/*
 * Groups eleven form sections under one Gson object, each mapped to its own model class and null
 * when its JSON key is missing. Keys mix camelCase and snake_case, so the annotation string, not
 * the property name, must match the JSON.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class FormFields(
    @SerializedName("advertisingAgree") val advertisingAgree: AdvertisingAgree?,
    @SerializedName("agentDisclose") val agentDisclose: AgentDisclose?,
    @SerializedName("distributionPermission") val distributionPermission: DistributionPermission?,
    @SerializedName("eflying_address") val eflyingAddress:EflyingAddress?,
    @SerializedName("priceSection") val priceSection: PriceSection?,
    @SerializedName("eflying_contract") val eflyingContract: EflyingContract?,
    @SerializedName("propertyInspection") val propertyInspection: PropertyInspection?,
    @SerializedName("schedule") val schedule: Schedule?,
    @SerializedName("sellerConfirm") val sellerConfirm: SellerConfirm?,
    @SerializedName("privacyPolicy") val privacyPolicy: PrivacyPolicy?,
    @SerializedName("period") val period: Period?
)
