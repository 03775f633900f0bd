/*
 * Groups nested objects under the same JSON keys that Contact uses for its fields. Both
 * contact_phone_1 and contact_phone_2 decode into the same ContactPhone type, so they share one
 * shape.
 */
package app.plan

import com.google.gson.annotations.SerializedName

data class ValidateItems(
    @SerializedName("contact_agency_personal_number")
    private val contactAgencyPersonalNumber: ContactAgencyPersonalNumber,
    @SerializedName("contact_avatar")
    private val contactAvatar: ContactAvatar,
    @SerializedName("contact_name")
    private val contactName: ContactName,
    @SerializedName("contact_name_eng")
    private val contactNameEng: ContactNameEng,
    @SerializedName("contact_phone_1")
    private val contactPhone1: ContactPhone,
    @SerializedName("contact_phone_2")
    private val contactPhone2: ContactPhone
)
