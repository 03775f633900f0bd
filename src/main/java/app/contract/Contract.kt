/*
 * Holds an optional search render record that Gson fills from the "search_render" JSON key.
 */
package app.contract

import com.google.gson.annotations.SerializedName

data class Contract(
    @SerializedName("search_render")
    val searchRender: SearchRender? = null
) {
    override fun toString(): String {
        return "Contract(searchRender=$searchRender)"
    }
}
