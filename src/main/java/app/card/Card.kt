/*
 * Holds one card's fields, filled from the JSON keys named in the SerializedName annotations, and
 * lets a card travel through an Android Parcel. writeToParcel and CREATOR.createFromParcel work as
 * a pair. The writer emits fields in a fixed order and puts an int presence flag before each
 * nullable value that is not a String. The reader must consume them in exactly that order. Nested
 * objects such as CustomFields write and read themselves through their own writeToParcel and
 * CREATOR, so those formats must stay symmetric as well.
 */
package app.card

import android.os.Parcel
import android.os.Parcelable
import app.picture.PicDetail2
import app.search.AppNavigation
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * Every property is nullable or has a default value, so a card can be built from a payload that
 * lacks any of these keys.
 */
data class Card(

    @SerializedName("appCodeString")
    val appCodeString: String?,

    @SerializedName("AppPointer")
    val appPointer: AppNavigation?,

    @SerializedName("application")
    val application: String?,

    @SerializedName("CustomFields")
    val customFields: CustomFields? = null,

    @SerializedName("desc")
    val desc: String?,

    @SerializedName("owl_item_image_height")
    val owlItemImageHeight: Int? = null,

    @SerializedName("PicDetail")
    val picDetail: PicDetail2?,

    @SerializedName("price")
    val price: String?,

    @SerializedName("showHtml")
    val showHtml: String?,

    @SerializedName("subTitle")
    val subTitle: String?,

    @SerializedName("SuperTag")
    val superTag: SuperTag? = null,

    @SerializedName("Tags")
    val tags: List<Tag?>? = null,

    @SerializedName("title")
    val title: String?,

    @SerializedName("url")
    val url: String?,

    @SerializedName("desc_row_limit")
    val desc_row_limit: Int?,

    @SerializedName("is_has_more_card")
    val isHasMoreCard: Boolean = false,

    @SerializedName("is_premium_ads")
    val isPremiumAds: Boolean = false,

    @SerializedName("show_icon_desc_field")
    val showIconDescField: Boolean = true,

    @SerializedName("AppendObject")
    val appendObject: BlockInfo? = null,

    @SerializedName("AppendObjectClassName")
    val appendObjectClassName: String? = null

): Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor, which is the special content this
     * bitmask reports.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in declaration order. Any addition, removal or reordering here needs the same
     * change in createFromParcel, or every later read lands on the wrong bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString records null by itself, so String fields need no presence flag.
        dest.writeString(appCodeString)
        // Each nullable object gets a 0/1 marker int first, and the reader checks that marker
        // before calling the nested creator.
        if(appPointer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            appPointer.writeToParcel(dest, flags)
        }
        dest.writeString(application)
        if(customFields == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            customFields.writeToParcel(dest, flags)
        }
        dest.writeString(desc)
        // A nullable Int cannot be passed to writeInt as null, so it is flagged like the objects:
        // null writes a single 0, while 250 writes 1 and then 250.
        if(owlItemImageHeight == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(owlItemImageHeight)
        }
        if(picDetail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            picDetail.writeToParcel(dest, flags)
        }
        dest.writeString(price)
        dest.writeString(showHtml)
        dest.writeString(subTitle)
        if(superTag == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            superTag.writeToParcel(dest, flags)
        }
        // The list is written as a flag, then its size, then a flag per element, because elements
        // may be null; for [tagA, null] the stream is 1, 2, 1, tagA's data, 0.
        if(tags == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(tags.size)
            for(tag in tags) {
                if(tag == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    tag.writeToParcel(dest, flags)
                }
            }
        }
        dest.writeString(title)
        dest.writeString(url)
        if(desc_row_limit == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(desc_row_limit)
        }
        // Booleans are stored as ints, 1 for true and 0 for false, and the reader treats any
        // non-zero value as true.
        dest.writeInt(if(isHasMoreCard) 1 else 0)
        dest.writeInt(if(isPremiumAds) 1 else 0)
        dest.writeInt(if(showIconDescField) 1 else 0)

        if(appendObject == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            appendObject.writeToParcel(dest, flags)
        }

        // This is written last, so it must also be read last in createFromParcel.
        dest.writeString(appendObjectClassName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Card> {
            override fun createFromParcel(parcel: Parcel): Card {
                // Named arguments are evaluated in the order they are written, which here matches
                // the write order; each read advances the parcel position, so these arguments must
                // not be rearranged.
                return Card(
                    appCodeString = parcel.readString(),
                    appPointer = if(parcel.readInt() == 0) null else parcelableCreator<AppNavigation>().createFromParcel(parcel),
                    application = parcel.readString(),
                    customFields = if(parcel.readInt() == 0) null else CustomFields.CREATOR.createFromParcel(parcel),
                    desc = parcel.readString(),
                    owlItemImageHeight = if(parcel.readInt() == 0) null else parcel.readInt(),
                    picDetail = if(parcel.readInt() == 0) null else parcelableCreator<PicDetail2>().createFromParcel(parcel),
                    price = parcel.readString(),
                    showHtml = parcel.readString(),
                    subTitle = parcel.readString(),
                    superTag = if(parcel.readInt() == 0) null else parcelableCreator<SuperTag>().createFromParcel(parcel),
                    tags = if(parcel.readInt() == 0) null else {
                        val tagsSize = parcel.readInt()
                        // Capacity is preset to the written size; a size of 0 gives an empty list,
                        // not null.
                        val tags = ArrayList<Tag?>(tagsSize)
                        for(i in 0 until tagsSize) {
                            tags.add(if(parcel.readInt() == 0) null else parcelableCreator<Tag>().createFromParcel(parcel))
                        }
                        tags
                    },
                    title = parcel.readString(),
                    url = parcel.readString(),
                    desc_row_limit = if(parcel.readInt() == 0) null else parcel.readInt(),
                    isHasMoreCard = parcel.readInt() != 0,
                    isPremiumAds = parcel.readInt() != 0,
                    showIconDescField = parcel.readInt() != 0,
                    appendObject = if(parcel.readInt() == 0) null else parcelableCreator<BlockInfo>().createFromParcel(parcel),
                    appendObjectClassName = parcel.readString()
                )
            }

            // Required by the Creator contract to allocate typed arrays, with every slot starting
            // as null.
            override fun newArray(size: Int): Array<Card?> {
                return arrayOfNulls(size)
            }
        }
    }
}
