/*
 * Top-level location entry read by Gson, holding a catname, url and value plus optional Children
 * groups and untyped district items.
 */
package app.model2

import com.google.gson.annotations.SerializedName

data class Location2(
    @SerializedName("catname")
    val catname: String,
    @SerializedName("children")
    val children: List<Children>?,
    @SerializedName("districts")
    val districts: List<Any>?,
    @SerializedName("url")
    val url: String,
    @SerializedName("value")
    val value: String
)
