/*
 * Gson model of an inspection section: view permission, key storage and key transfer entries, plus
 * a title.
 */
package app.form3

import com.google.gson.annotations.SerializedName

/**
 * The list read from the capitalised key "FormField" is private, so outside code reaches only the
 * named entries.
 */
data class PropertyInspection(
    @SerializedName("FormField")
    private val formField: List<FormField>?,
    @SerializedName("viewPermission")
    val viewPermission: FormField?,
    @SerializedName("keyStorage")
    val keyStorage: FormField?,
    @SerializedName("keyTransfer")
    val keyTransfer: FormField?,
    @SerializedName("title")
    val title: String?
)
