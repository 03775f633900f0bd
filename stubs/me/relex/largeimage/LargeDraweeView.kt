// Stand-in for LargeImage (me.relex.largeimage, not served here): only the members this app and its copied library files call.
package me.relex.largeimage

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/** The container of one large picture in the slider layouts; the app loads the picture itself. */
class LargeDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }

    /** Shows the picture at uri (a downloaded file), fitted inside the view. */
    fun setImageUri(uri: Uri) {
        if (imageView.parent == null) addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageView.setImageBitmap(uri.path?.let { BitmapFactory.decodeFile(it) })
    }

    companion object {
        private const val DEFAULT_ANIMATE_DURATION = 300

        @JvmStatic
        fun defaultAnimateDuration(): Int = DEFAULT_ANIMATE_DURATION
    }
}
