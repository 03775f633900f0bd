/*
 * Gson-mapped company record; snake_case JSON keys such as original_name map to camelCase
 * properties.
 */
package agent

import com.google.gson.annotations.SerializedName

data class Company2(
    @SerializedName("license")
    val license: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("original_name")
    val originalName: String,
    @SerializedName("logo_path")
    val logoPath: String
) {
    /**
     * Output is labeled Company, not Company2, so log lines won't match the class name.
     */
    override fun toString(): String =
        "Company(license=$license, name=$name, originalName=$originalName, logoPath=$logoPath)"
}
