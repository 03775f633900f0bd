/*
 * Holds one parsed plan payload; @SerializedName ties each property to its exact JSON key, so
 * renaming a property is harmless but the key string must match.
 */
package app.plan

import com.google.gson.annotations.SerializedName

/**
 * Any? fields keep raw Gson values, for example 3 becomes the Double 3.0.
 */
data class PlanInfo(
    @SerializedName("GarvinexLog")
    var garvinexLog: GarvinexLog,
    @SerializedName("Plan")
    var plan: Plan,
    @SerializedName("planContractRenewalForm")
    var planContractRenewalForm: PlanContractRenewalForm,
    @SerializedName("planContracts")
    var planContracts: List<PlanContract>,
    @SerializedName("plan_expiry_date")
    var planExpiryDate: String,
    @SerializedName("PlanUserPicked")
    var planUserPicked: Any?,
    @SerializedName("PlanUserSelf")
    var planUserSelf: PlanUser,
    @SerializedName("PropertyPlanUsers")
    var propertyPlanUsers: List<PropertyPlanUser>,
    @SerializedName("sales_follow")
    var salesFollow: String,
    @SerializedName("showHtml")
    var showHtml: Any?,
    @SerializedName("userId")
    var userId: String
)
