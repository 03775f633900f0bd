/*
 * Groups six contact fields, each decoded from its own nested JSON object into its own type.
 */
package app.contact

import com.google.gson.annotations.SerializedName

/**
 * Each snake_case key feeds one property, such as contact_phone_2 into contactPhone2. An absent
 * key leaves that property null.
 */
data class ValidateItems(
    @SerializedName("contact_agency_personal_number")
    val contactAgencyPersonalNumber: ContactAgencyPersonalNumber,
    @SerializedName("contact_avatar")
    val contactAvatar: ContactAvatar,
    @SerializedName("contact_name")
    val contactName: ContactName,
    @SerializedName("contact_name_eng")
    val contactNameEng: ContactNameEng,
    @SerializedName("contact_phone_1")
    val contactPhone1: ContactPhone1,
    @SerializedName("contact_phone_2")
    val contactPhone2: ContactPhone2
)
