/*
 * Receives a loader's events: start, progress, failure with an optional cause, finish, and success
 * with the image's Uri and format.
 */
package me.relex.largeimage

import android.net.Uri
import com.facebook.imageformat.ImageFormat

interface LoaderCallback {
    fun onLoaderStart()
    fun onLoaderProgress(progress: Int)
    fun onLoaderFailure(error: Throwable?)
    fun onLoaderFinish()
    fun onLoaderSuccess(uri: Uri, imageFormat: ImageFormat)
}
