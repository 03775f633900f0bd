/*
 * Maps a JSON object with prompt, type and value keys to three strings.
 */
package app.contact

import com.google.gson.annotations.SerializedName

data class Rule(
    @SerializedName("prompt")
    val prompt: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("value")
    val value: String
)
