/*
 * Holds a contact's name, email and tel, parsed by Gson and parcelable.
 */
package app.plan

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Missing JSON keys leave these non-null fields null.
 */
@Parcelize
data class SalesFollow(
    @SerializedName("email")
    val email: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("tel")
    val tel: String
) : Parcelable
