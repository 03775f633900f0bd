/*
 * Wraps the JSON "Items" array of AdItem entries as a Parcelable value.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AgentLists(
    @SerializedName("Items")
    val Items: List<AdItem>
) : Parcelable
