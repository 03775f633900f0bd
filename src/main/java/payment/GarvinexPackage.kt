/*
 * Gson builds one of these for each entry in Garvinex.garvinexPackages, and each can link to an
 * optional AndroidPackage.
 */
package payment

import com.google.gson.annotations.SerializedName

/**
 * Only AndroidPackage is nullable here, so a package without that key still decodes, and callers
 * must check it.
 */
data class GarvinexPackage (
    @SerializedName("package_amount")
    val packageAmount: String,
    @SerializedName("package_garvinex_plan")
    val packageGarvinexPlan: String,
    @SerializedName("package_garvinex_user")
    val packageGarvinexUser: String,
    @SerializedName("package_id")
    val packageId: String,
    @SerializedName("package_mode")
    val packageMode: String,
    @SerializedName("AndroidPackage")
    val AndroidPackage: AndroidPackage?
)
