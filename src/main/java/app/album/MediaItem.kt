/*
 * Holds one image's bucket name, content URI and date added in seconds, printed as Media(...).
 */
package app.album

import android.net.Uri

/**
 * Information record for any media.
 */
data class MediaItem(
    val albumName: String,
    val uri: Uri,
    val dateAddedSecond: Long
) {

    override fun toString(): String =
        "Media(albumName=$albumName, uri=$uri, dateAddedSecond=$dateAddedSecond)"

}
