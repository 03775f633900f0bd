// Stand-in for LargeImage (me.relex.largeimage, not served here): only the members this app and its copied library files call.
package me.relex.largeimage

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The container of one large picture in the slider layouts; the app loads the picture itself. */
class LargeDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    companion object {
        private const val DEFAULT_ANIMATE_DURATION = 300

        @JvmStatic
        fun defaultAnimateDuration(): Int = DEFAULT_ANIMATE_DURATION
    }
}
