/*
 * Pairs a key and a name with one NewsMatchValue decoded by Gson.
 */
package agent

import com.google.gson.annotations.SerializedName

data class NewsMatch(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: NewsMatchValue
)
