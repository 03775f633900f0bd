/*
 * Gson model of one form section: a field list, the distributionPermission field and a title.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class DistributionPermission(
    @SerializedName("FormField") val formField:List<FormField>?,
    @SerializedName("distributionPermission") val distributionPermission: FormField?,
    @SerializedName("title") val title:String?
)
