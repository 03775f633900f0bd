/*
 * Gson model of one package-usage record. It maps the snake_case and capitalised JSON keys onto
 * Kotlin properties and nests a PropertyPackage object parsed from the same payload. The state
 * fields done, lock_approval, lock_payment and reverse arrive as Strings, not Booleans.
 */
package app.purchase

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields by reflection rather than through this constructor, so a missing key can leave
 * a non-null property holding null. completedtime, reversedtime and the garvinexUsages elements
 * take whatever JSON type arrives, for example numbers as Double.
 */
data class PropertyPackageUsage(
    @SerializedName("ad_id")
    val adId: String,
    @SerializedName("completedtime")
    val completedtime: Any?,
    @SerializedName("createdtime")
    val createdtime: String,
    @SerializedName("done")
    val done: String,
    @SerializedName("garvinex_personal_reserved")
    val garvinexPersonalReserved: String,
    @SerializedName("garvinex_plan_reserved")
    val garvinexPlanReserved: String,
    @SerializedName("GarvinexUsages")
    val garvinexUsages: List<Any>,
    @SerializedName("lock_approval")
    val lockApproval: String,
    @SerializedName("lock_payment")
    val lockPayment: String,
    @SerializedName("package_id")
    val packageId: String,
    @SerializedName("package_usage_id")
    val packageUsageId: String,
    @SerializedName("plan_id")
    val planId: String,
    @SerializedName("pre_entity_status_json")
    val preEntityStatusJson: String,
    @SerializedName("PropertyPackage")
    val propertyPackage: PropertyPackage,
    @SerializedName("reverse")
    val reverse: String,
    @SerializedName("reversedtime")
    val reversedtime: Any?,
    @SerializedName("user_id")
    val userId: String
)
