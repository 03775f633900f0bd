/*
 * Gson fills four private String fields, which outside code can reach only through toString,
 * equals and hashCode.
 */
package ui

import com.google.gson.annotations.SerializedName

data class EstatePic(
    @SerializedName("catid")
    private val catid: String,
    @SerializedName("catname")
    private val catname: String,
    @SerializedName("photocat")
    private val photocat: String,
    @SerializedName("piccatsum")
    private val piccatsum: String
)
