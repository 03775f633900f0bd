/*
 * Gson model of one form section: a field list, the addressChi field and a title.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class EflyingAddress(
    @SerializedName("FormField") val formField:List<FormField>?,
    @SerializedName("addressChi") val addressChi: FormField?,
    @SerializedName("title") val title:String?
)
