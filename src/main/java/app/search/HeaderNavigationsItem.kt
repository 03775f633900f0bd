/*
 * One header navigation entry read from JSON: its key, name, link and active flag, plus the
 * AppNavigation under "AppPoiner", which is parceled along with it.
 */
package app.search

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class HeaderNavigationsItem(
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("AppPoiner")
    val appPoiner: AppNavigation,
    @SerializedName("key")
    val key: String,
    @SerializedName("link")
    val link: String,
    @SerializedName("name")
    val name: String
) : Parcelable
