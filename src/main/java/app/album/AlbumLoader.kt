/*
 * Turns the device's external image store into Album records. listAlbums sets the shared albumName
 * column and queries each image's id, bucket and date added, newest first. It reads rows lazily
 * through advanceCursor and readMediaItem and groups the items by bucket with toAlbum. It then
 * puts an album holding every item, under a localized label, at the front, sorts the rest with one
 * of the nested comparators, and closes the cursor.
 */
package app.album

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore.Images
import fm.ComparatorUtil
import hk.com.squarefoot.app.R

/**
 * Loads media albums from the device's image store.
 */
class AlbumLoader{


    companion object {

        // Column used to group images into albums; set before each query.
        private lateinit var albumName: String

        /**
         * Yields the same cursor one row further on, or null after the last row, which ends
         * generateSequence.
         */
        private fun Cursor.advanceCursor(): Cursor? {
            return if (moveToNext())
                this
            else {
                null
            }
        }

        /**
         * Groups are never empty and keep the newest-first order of the query, so item 0 is the
         * newest image and supplies both thumbnail and date.
         */
        private fun Map.Entry<String, List<MediaItem>>.toAlbum(): Album {
            val name = key
            val mediaList = value

            return Album(
                name = name,
                thumbnailUri = mediaList[0].uri,
                mediaUris = mediaList,
                dateAddedSecond = mediaList[0].dateAddedSecond
            )
        }

        /**
         * Builds a content URI from the row's numeric id; a row that throws while being read, such
         * as one with a null value, is logged and skipped by returning null.
         */
        private fun Cursor.readMediaItem(): MediaItem? {
            return try {
                MediaItem(
                    albumName = getString(getColumnIndex(albumName)),
                    uri = ContentUris.withAppendedId(
                        Images.Media.EXTERNAL_CONTENT_URI,
                        getString(getColumnIndex(Images.Media._ID)).toLong()
                    ),
                    dateAddedSecond = getLong(getColumnIndex(Images.Media.DATE_ADDED))
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        fun listAlbums(context: Context, sortByName: Boolean = false): List<Album> {
            val allItemsUri = Images.Media.EXTERNAL_CONTENT_URI
            albumName = Images.Media.BUCKET_DISPLAY_NAME
            val projection =
                arrayOf(Images.Media._ID, albumName, Images.Media.DATE_ADDED)
            val cursor =
                context.contentResolver.query(
                    allItemsUri,
                    projection,
                    null,
                    null,
                    "${Images.Media.DATE_ADDED} DESC"
                )

            return (if (cursor != null) {
                // The lazy sequence reads each row before it advances again; collecting the
                // cursors first would leave every element as the same exhausted cursor.
                val mediaItems = generateSequence { cursor.advanceCursor() }
                    .map { it.readMediaItem() }.filterNotNull().toList()

                val albums = mediaItems.asSequence().groupBy { it.albumName }
                    .map { it.toAlbum() }.toList()

                // On an empty store this all-items entry gets Uri.EMPTY and date 0.
                mutableListOf(
                    Album(
                        name = context.getString(R.string.menu_all_option),
                        thumbnailUri = mediaItems.firstOrNull()?.uri ?: Uri.EMPTY,
                        dateAddedSecond = mediaItems.firstOrNull()?.dateAddedSecond ?: 0L,
                        mediaUris = mediaItems
                    )
                ).apply {
                    addAll(
                        if (sortByName)
                            albums.sortedWith(AlbumNameComparator())
                        else
                            albums.sortedWith(DateAddedComparator())
                    )
                }
            } else {
                emptyList<Album>()
            }).also { cursor?.close() }
        }

        /**
         * Passes a2 first, the reverse of AlbumNameComparator, to sort by date in the opposite
         * direction.
         */
        class DateAddedComparator : Comparator<Album> {
            override fun compare(a1: Album, a2: Album) =
                ComparatorUtil.compare(a2.dateAddedSecond, a1.dateAddedSecond)
        }

        class AlbumNameComparator : Comparator<Album> {
            override fun compare(a1: Album, a2: Album) =
                ComparatorUtil.compare(a1.name, a2.name)
        }
    }


}
