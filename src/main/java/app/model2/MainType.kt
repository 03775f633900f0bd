/*
 * Models a tree of main types read by Gson, where each node lists its sub-types in children of the
 * same class, so the tree's depth follows the JSON nesting.
 */
package app.model2

import com.google.gson.annotations.SerializedName

/**
 * The Boolean flags map from snake_case keys, typeIds holds integer ids for the node, and a leaf
 * has an empty children list when the JSON sends an empty array.
 */
data class MainType(
    @SerializedName("children")
    val children: List<MainType>,
    @SerializedName("id")
    val id: Int,
    @SerializedName("is_must_newlots")
    val isMustNewlots: Boolean,
    @SerializedName("is_must_singlelots")
    val isMustSinglelots: Boolean,
    @SerializedName("is_app_add_shortcutinside_more")
    val isAppAddShortcutinsideMore: Boolean,
    @SerializedName("maintype")
    val maintype: Boolean,
    @SerializedName("name")
    val name: String,
    @SerializedName("slug")
    val slug: String,
    @SerializedName("typeIds")
    val typeIds: List<Int>,
    @SerializedName("url")
    val url: String
)
