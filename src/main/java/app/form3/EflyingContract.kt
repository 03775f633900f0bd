/*
 * Gson model of one form section holding a field list, three named FormField entries and a title;
 * absent keys stay null.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class EflyingContract(
    @SerializedName("FormField") val formField:List<FormField>?,
    @SerializedName("contractLang") val contractLang: FormField?,
    @SerializedName("exclusiveAgency") val exclusiveAgency:FormField?,
    @SerializedName("agencyRelationship") val agencyRelationship:FormField?,
    @SerializedName("title") val title:String?
)
