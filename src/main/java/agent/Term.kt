/*
 * Maps one named term with its percentage.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * percentage is kept as a string, so callers must parse it before doing arithmetic.
 */
data class Term(
    @SerializedName("name")
    val name: String,
    @SerializedName("percentage")
    val percentage: String
)
