package mortgage

import com.google.gson.annotations.SerializedName

/**
 * Gson target of the useful-form answer: sections, each a title over its files. A file's path is
 * its format (pdf, doc, xls or online), which picks the row's icon and whether it opens or downloads.
 */
data class MortgageUsefulForm(
    @SerializedName("sections")
    val sections: List<Section>?
) {
    data class Section(
        @SerializedName("title")
        val title: String,
        @SerializedName("files")
        val files: List<File>
    )

    data class File(
        @SerializedName("name")
        val name: String,
        @SerializedName("url")
        val url: String,
        @SerializedName("path")
        val path: String
    )
}
