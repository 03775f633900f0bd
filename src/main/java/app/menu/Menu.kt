/*
 * Holds one menu's settings as Gson decodes them from JSON, and can be passed through a Parcel
 * because it is Parcelable. Each SerializedName gives the exact JSON key, including capitalized
 * ones such as InputsFollow, so renaming a Kotlin property keeps the mapping.
 */
package app.menu

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Parcelize generates the Parcel write and read code from the constructor properties in order.
 * Each RawValue Any? field goes through the generic Parcel value path, so at runtime it must hold
 * a value that Parcel can write. The other object types must themselves be supported by Parcelize,
 * for example by being Parcelable.
 */
@Parcelize
data class Menu(
    @SerializedName("application")
    val application: String,
    @SerializedName("buyRent")
    val buyRent: String,
    @SerializedName("clientStorageKeyPrefix")
    val clientStorageKeyPrefix: String,
    @SerializedName("customSegmentClassName")
    val customSegmentClassName: String,
    @SerializedName("formName")
    val formName: String,
    @SerializedName("headerName")
    val headerName: String,
    @SerializedName("isFromPropertySubscribe")
    val isFromPropertySubscribe: Boolean,
    @SerializedName("isMyListing")
    val isMyListing: Boolean,
    @SerializedName("mobilePageChannel")
    val mobilePageChannel: String,
    @SerializedName("PropertyListingMenuPopularCat")
    val propertyListingMenuPopularCat: @RawValue Any?,
    @SerializedName("showFav")
    val showFav: Boolean,
    @SerializedName("showHistory")
    val showHistory: Boolean,
    @SerializedName("showHtml")
    val showHtml: @RawValue Any?,
    @SerializedName("showReset")
    val showReset: Boolean,
    @SerializedName("menuFields")
    val menuFields: List<MenuFieldsItem>?,
    @SerializedName("sortByItems")
    val sortByItems: List<MenuItem>?,
    @SerializedName("showSearchBar")
    val showSearchBar: Boolean,
    @SerializedName("sortBy")
    val sortBy: String,
    @SerializedName("SortingMenuBuy")
    val sortingMenuBuy: @RawValue Any?,
    @SerializedName("SortingMenuBuyHtml")
    val sortingMenuBuyHtml: String,
    @SerializedName("SortingMenuRent")
    val sortingMenuRent: @RawValue Any?,
    @SerializedName("SortingMenuRentHtml")
    val sortingMenuRentHtml: String,
    @SerializedName("InputsFollow")
    val inputsFollow: InputsFollow,
    @SerializedName("Inputs")
    val inputs: Inputs,
    @SerializedName("customBtns")
    val customBtns: List<Btn2>?
) : Parcelable
