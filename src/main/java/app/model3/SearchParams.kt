/*
 * Wraps the single newproperty_id parameter nested inside SearchPair's JSON and Parcel.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class SearchParams(
    @SerializedName("newproperty_id")
    private val newpropertyId: String
) : Parcelable
