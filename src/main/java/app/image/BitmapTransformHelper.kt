/*
 * Transforms, in place, the bitmap inside a CloseableReference, returning true only when the
 * transformation and the reference are both non-null.
 */
package app.image

import android.graphics.Bitmap
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.transformation.BitmapTransformation

object BitmapTransformHelper {
    @JvmStatic
    fun applyTransformation(transformation: BitmapTransformation?, bitmapReference: CloseableReference<Bitmap>?): Boolean {
        return transformation?.let {
            bitmapReference?.let {
                val bitmap = it.get()
                // Alpha is enabled first so that a transformation which alters transparency can
                // keep transparent pixels.
                if (transformation.modifiesTransparency()) {
                    bitmap.setHasAlpha(true)
                }
                transformation.transform(bitmap)
                true
            }
        } ?: false
    }
}
