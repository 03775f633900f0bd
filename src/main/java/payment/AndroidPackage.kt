/*
 * Gson fills this from one JSON object, mapping each field to the key named in its annotation.
 */
package payment

import com.google.gson.annotations.SerializedName

/**
 * This is nested under GarvinexPackage.AndroidPackage, which may be null; price and service_charge
 * stay strings, so callers must parse them before doing arithmetic.
 */
data class AndroidPackage (
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("name_eng")
    val name_eng: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("service_charge")
    val service_charge: String,
    @SerializedName("product_id")
    val product_id: String,
    @SerializedName("parent_id")
    val parent_id: String,
    @SerializedName("name_render")
    val name_render: String,
    @SerializedName("price_render")
    val price_render: String
)
