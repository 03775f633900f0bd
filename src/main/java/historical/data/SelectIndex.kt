/*
 * Holds the selected index option from the response.
 */
package historical.data

import com.google.gson.annotations.SerializedName

/**
 * Selected is a string here, not a Boolean.
 */
data class SelectIndex (

    @SerializedName("name"     ) var name        : String?     = null,
    @SerializedName("selected" ) var selected       : String?     = null,
    @SerializedName("value"    ) var value           : String?     = null

)
