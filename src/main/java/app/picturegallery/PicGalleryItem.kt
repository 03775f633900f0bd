/*
 * Bundles a picture list with its index, name, position and two flags; @Parcelize parcels every
 * constructor property.
 */
package app.picturegallery

import android.os.Parcelable
import app.picture.PicDetail2
import kotlinx.parcelize.Parcelize

@Parcelize
data class PicGalleryItem(
    var firstIndex: Boolean = false,
    var index: Int? = null,
    var name: String? = null,
    var position: Int? = null,
    var picDetailList: List<PicDetail2?>? = null,
    var toGallery: Boolean = false
): Parcelable
