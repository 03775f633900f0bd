package app.album

import android.net.Uri

/**
 * Information record for a media album.
 */
data class Album(
    val name: String,
    val thumbnailUri: Uri,
    val dateAddedSecond: Long,
    val mediaUris: List<MediaItem>
) {

    val mediaCount: Int = mediaUris.size

}
