/*
 * Gson-mapped detail entry; subValues and value are typed Any?, so Gson fills them with whatever
 * JSON arrives, such as maps, lists or primitives.
 */
package agent

import com.google.gson.annotations.SerializedName

data class DetailInfo(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("subValue")
    val subValue: List<SubValue>,
    @SerializedName("subValues")
    val subValues: Any?,
    @SerializedName("value")
    val value: Any?,
    @SerializedName("date")
    val date: String
)
