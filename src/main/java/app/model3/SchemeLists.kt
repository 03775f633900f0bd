/*
 * Carries one page of payment scheme results for Gson parsing and for passing between Android
 * components as a Parcelable. The page holds its items, search form, paging flags and page
 * metadata. writeToParcel and the Parcel constructor share one hand-built layout: each nullable
 * list becomes a presence int followed by a count and its elements. Nested SchemeItem and
 * SearchForm objects are written inline through their own writeToParcel and read back through
 * parcelize's parcelableCreator, so every read must mirror a write at the same position.
 */
package app.model3

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class SchemeLists(
    @SerializedName("hidePagination")
    val hidePagination: Boolean,
    @SerializedName("IncludeBonus")
    val includeBonus: List<Any?>?,
    @SerializedName("Items")
    val items: List<SchemeItem>?,
    @SerializedName("metaPageDesc")
    val metaPageDesc: String,
    @SerializedName("metaPageTitle")
    val metaPageTitle: String,
    @SerializedName("pageLimit")
    val pageLimit: String,
    @SerializedName("paymentSchemeHiddenRowStart")
    val paymentSchemeHiddenRowStart: Int,
    @SerializedName("searchDesc")
    val searchDesc: String,
    @SerializedName("SearchForm")
    val searchForm: SearchForm,
    @SerializedName("selectPaymentSchemeDiscountTotal")
    val selectPaymentSchemeDiscountTotal: Double,
    @SerializedName("setForceMobilePagination")
    val setForceMobilePagination: Boolean,
    @SerializedName("showHtml")
    val showHtml: Any?
) : Parcelable {
    /**
     * Reads in writeToParcel order, and the three metadata strings and searchDesc use !!, so a
     * null written for any of them makes this throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt().let { hasBonus ->
            if (hasBonus != 0) {
                val count = parcel.readInt()
                ArrayList<Any?>(count).also { list ->
                    repeat(count) {
                        // readValue needs a class loader to resolve any Parcelable or Serializable
                        // class stored by writeValue, and this class's loader is used.
                        list.add(parcel.readValue(SchemeLists::class.java.classLoader))
                    }
                }
            } else {
                null
            }
        },
        parcel.readInt().let { hasItems ->
            if (hasItems != 0) {
                val count = parcel.readInt()
                ArrayList<SchemeItem>(count).also { list ->
                    repeat(count) {
                        // Elements were written with no class header, so the SchemeItem creator is
                        // applied directly. For two items the parcel holds 1, 2, then the first
                        // item's fields and then the second's.
                        list.add(parcelableCreator<SchemeItem>().createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcelableCreator<SearchForm>().createFromParcel(parcel),
        parcel.readDouble(),
        parcel.readInt() != 0,
        parcel.readValue(SchemeLists::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (hidePagination) 1 else 0)
        if (includeBonus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(includeBonus.size)
            includeBonus.forEach { item ->
                parcel.writeValue(item)
            }
        }
        if (items == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach { item ->
                item.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(metaPageDesc)
        parcel.writeString(metaPageTitle)
        parcel.writeString(pageLimit)
        parcel.writeInt(paymentSchemeHiddenRowStart)
        parcel.writeString(searchDesc)
        // Written inline to match the direct creator call in the constructor. writeParcelable
        // would add a class-name header that the reader does not skip.
        searchForm.writeToParcel(parcel, flags)
        parcel.writeDouble(selectPaymentSchemeDiscountTotal)
        parcel.writeInt(if (setForceMobilePagination) 1 else 0)
        // writeValue tags the value with its type so that readValue can restore it, which is what
        // lets showHtml be typed as Any?. It throws if the runtime type is one Parcel cannot
        // write.
        parcel.writeValue(showHtml)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Static CREATOR field that Android uses to rebuild a SchemeLists from a Parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<SchemeLists> {
            override fun createFromParcel(parcel: Parcel): SchemeLists = SchemeLists(parcel)

            override fun newArray(size: Int): Array<SchemeLists?> = Array(size) { null }
        }
    }
}
