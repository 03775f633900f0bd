/*
 * Glide bitmap transformation that blurs each image on the device with the RenderScript intrinsic
 * blur. Each instance creates one RenderScript context and uses it for every call. transform
 * copies the source into a mutable ARGB_8888 bitmap, runs the blur into a second allocation of the
 * same type, and copies the result back over that copy.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation(context: Context?) : BitmapTransformation() {
    private val renderScript = RenderScript.create(context)
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The ARGB_8888 copy matches the script's U8_4 element and is mutable, so it can receive
        // the output while the pool's source bitmap is left untouched.
        val bitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        val input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED)
        val output = Allocation.createTyped(renderScript, input.type)
        val script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))

        script.setInput(input)
        script.setRadius(20f)
        script.forEach(output)
        output.copyTo(bitmap)
        input.destroy()
        output.destroy()
        script.destroy()
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key is a constant, which matches the fixed blur radius.
        messageDigest.update("blur transformation".toByteArray())
    }
}
