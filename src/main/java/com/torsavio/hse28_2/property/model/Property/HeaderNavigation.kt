/*
 * Describes one header navigation entry, read from JSON through Gson and Parcelable for passing
 * between Android components.
 */
package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import app.search.AppNavigation

/**
 * appPoiner is read from the capitalised JSON key AppPoiner; Gson matches keys case-sensitively.
 */
@Parcelize
data class HeaderNavigation(
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("AppPoiner")
    val appPoiner: AppNavigation,
    @SerializedName("key")
    val key: String,
    @SerializedName("link")
    val link: String,
    @SerializedName("name")
    val name: String
): Parcelable
