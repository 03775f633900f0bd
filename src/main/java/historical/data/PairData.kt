/*
 * Holds a name and value pair read from JSON.
 */
package historical.data

import com.google.gson.annotations.SerializedName

/**
 * Uses val properties, so a pair is fixed once it is built.
 */
data class PairData(
    @SerializedName("name" ) val name: String?      = null,
    @SerializedName("value" ) val value: String?     = null
)
