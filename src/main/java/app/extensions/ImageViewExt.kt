/*
 * Three extensions load a bitmap, a drawable resource or a URL into the view through Glide,
 * optionally applying a circle crop. Each builds a request bound to the view, picks between plain
 * and circle-cropped loading, then calls the optional handler. The handler runs right after the
 * request is handed to Glide, not from a callback when the image has finished loading.
 */
package app.extensions

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

fun ImageView.loadBitmap(
    bitmap: Bitmap,
    applyCircle: Boolean = false,
    completionHandler: (() -> Unit)? = null
) {
    val builder: RequestBuilder<Drawable> = Glide.with(this).load(bitmap)

    if (applyCircle) {
        builder.apply(RequestOptions.circleCropTransform()).into(this)
    } else {
        builder.into(this)
    }

    completionHandler?.invoke()
}

fun ImageView.loadResource(
    @DrawableRes resource: Int,
    applyCircle: Boolean = false,
    completionHandler: (() -> Unit)? = null
) {
    // dontTransform is set on the builder before the optional circle crop is applied.
    val builder: RequestBuilder<Drawable> = Glide.with(this).load(resource).dontTransform()

    if (applyCircle) {
        builder.apply(RequestOptions.circleCropTransform()).into(this)
    } else {
        builder.into(this)
    }

    completionHandler?.invoke()
}

fun ImageView.loadUrl(
    url: String,
    applyCircle: Boolean = false,
    completionHandler: (() -> Unit)? = null
) {
    val builder: RequestBuilder<Drawable> = Glide.with(this).load(url)

    if (applyCircle) {
        builder.apply(RequestOptions.circleCropTransform()).into(this)
    } else {
        builder.into(this)
    }

    // Runs once into() returns, whatever the outcome of the load.
    completionHandler?.invoke()
}
