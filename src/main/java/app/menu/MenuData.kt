/*
 * Wraps a Menu under the JSON key "menu" so Gson can decode it.
 */
package app.menu

import com.google.gson.annotations.SerializedName

data class MenuData(
    @SerializedName("menu")
    var menu: Menu
)
