/*
 * Gson model of one form field; each of its five properties is null when its JSON key is absent.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class FormField(
    @SerializedName("input_type") val inputType:String?,
    @SerializedName("key") val key:String?,
    @SerializedName("name") val name:String?,
    @SerializedName("options") val options:List<Option>?,
    @SerializedName("value") val value:String?
)
