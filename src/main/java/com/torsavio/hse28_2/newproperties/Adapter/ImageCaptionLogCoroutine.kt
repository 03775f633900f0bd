/*
 * Suspendable callable that logs the sizes of the holder's imagesList and captionList under the
 * adapter's logTag.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log

internal class ImageCaptionLogCoroutine(private val adapter: NewHomesDetailAdapter, private val holder: NewHomesDetailAdapter.PictureListHolder) {
    suspend operator fun invoke() {

        Log.i(adapter.logTag, "imagesList:" + holder.imagesList.size)
        Log.i(adapter.logTag, "captionList:" + holder.captionList.size)
    }
}
