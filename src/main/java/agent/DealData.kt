/*
 * Gson-mapped deal entry; its JSON "value" object fills the dealDataValue property.
 */
package agent

import com.google.gson.annotations.SerializedName

data class DealData(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val dealDataValue: DealDataValue
)
