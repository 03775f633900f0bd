/*
 * Gson-mapped advertising agreement form section: a title, the section's full FormField list, and
 * four fields pulled out under their own JSON keys, all nullable.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class AdvertisingAgree(
    @SerializedName("FormField")
    val formField: List<FormField>? = null,
    @SerializedName("advertisingAgree")
    val advertisingAgree: FormField? = null,
    @SerializedName("advertisePercentage")
    val advertisePercentage: FormField? = null,
    @SerializedName("percentageAgree")
    val percentageAgree: FormField? = null,
    @SerializedName("advertisePromote")
    val advertisePromote: FormField? = null,
    @SerializedName("title")
    val title: String? = null
)
