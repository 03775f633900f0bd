/*
 * Wraps a whole response: the change-log page, a description string and form data.
 */
package changelog

import com.google.gson.annotations.SerializedName

data class ChangeLogResults(
    @SerializedName("change_log")
    val changeLog: ChangeLog,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("form_data")
    val formData: FormData
)
