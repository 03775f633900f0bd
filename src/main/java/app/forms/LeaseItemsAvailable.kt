/*
 * Maps one available lease item from JSON through Gson's SerializedName keys; every field,
 * including the order, is a mutable String.
 */
package app.forms

import com.google.gson.annotations.SerializedName

data class LeaseItemsAvailable (
    @SerializedName("additional_id"  ) var additionalId           : String,
    @SerializedName("additional_name"  ) var additionalName           : String,
    @SerializedName("additional_name_eng" ) var additionalNameEng        : String,
    @SerializedName("additional_name_rendered" ) var additionalNameRendered : String,
    @SerializedName("additional_order" ) var  additionalOrder : String
)
