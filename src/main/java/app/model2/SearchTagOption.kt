package app.model2

import com.google.gson.annotations.SerializedName

/**
 * One search-tag group of the property filter with its selectable tags.
 */
data class SearchTagOption(
    @SerializedName("key")
    val key: String,
    @SerializedName("label")
    val label: String,
    @SerializedName("childOptions")
    val childOptions: ChildOptions?
) {
    data class ChildOptions(
        @SerializedName("children")
        val children: List<Child>?
    )

    data class Child(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String
    )
}
