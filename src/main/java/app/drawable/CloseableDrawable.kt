/*
 * Holds a Drawable as a closeable image whose width and height are the drawable's intrinsic size,
 * clamped at zero, and which hands out fresh copies through the drawable's constant state. After
 * close drops the drawable, the sizes read zero and no copy is built.
 */
package app.drawable

import android.graphics.drawable.Drawable
import com.facebook.imagepipeline.image.CloseableXml

class CloseableDrawable(private var drawable: Drawable?) : ActionSwitchMap(),
    CloseableXml {
    private var closed =
        false

    override val height: Int
        get() = if (drawable != null) drawable!!.intrinsicHeight
            .coerceAtLeast(
                0
            ) else 0

    override fun isClosed(): Boolean {
        return closed
    }

    override val sizeInBytes: Int
        get() = width * height * 4

    override val width: Int
        get() = if (drawable != null) drawable!!.intrinsicWidth
            .coerceAtLeast(
                0
            ) else 0

    override fun close() {
        drawable = null
        closed = true
    }

    override fun buildDrawable(): Drawable? {
        return if (drawable != null && drawable!!.constantState != null) {
            drawable!!.constantState!!.newDrawable()
        } else {
            null
        }
    }
}
