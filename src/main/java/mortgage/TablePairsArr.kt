/*
 * Holds one named row of a result table. The Any-typed sub-value fields hold whatever JSON shape
 * Gson parses, such as maps or lists.
 */
package mortgage

import com.google.gson.annotations.SerializedName

data class TablePairsArr(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("subValue")
    val subValue: Any?,
    @SerializedName("subValues")
    val subValues: Any?,
    @SerializedName("value")
    val value: String
)
