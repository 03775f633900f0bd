package app.swipe

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.FragmentManager
import com.blankj.swipepanel.SwipePanel
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.reportException
import hk.com.squarefoot.app.R
import resources.ImagePlaceholderLoader

class ActionRunner {

    companion object {
        /**
         * Shared by all instances, so the last successful install wins and setFullSwipeListener
         * acts on that panel.
         */
        var currentPanel: SwipePanel? = null
            private set
    }

    var context: Context? = null
    var rootView: View? = null

    var backDrawable: Drawable? = null
    var greyDrawable: Drawable? = null

    var rootLayoutId: Int? = null
    var fragmentManager: FragmentManager? = null

    /**
     * fragmentManager is left as it is here.
     */
    fun reset() {
        context = null
        rootView = null
        backDrawable = null
        greyDrawable = null
        rootLayoutId = null
    }

    /**
     * Replaces the full-swipe handler on the shared panel and does nothing when none is installed.
     */
    fun setFullSwipeListener(action: ((() -> Unit))?) {
        try {
            currentPanel?.setOnFullSwipeListener { direction ->
                action?.invoke()
                currentPanel?.g(direction)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun install(context: Context, rootView: View, rootLayoutId: Int, action: (() -> Unit)?, fragmentManager: FragmentManager? = null) {

        this.context = context
        this.rootView = rootView
        backDrawable = ImagePlaceholderLoader.getDrawable(context, R.drawable.back_white)
        greyDrawable = ImagePlaceholderLoader.getDrawable(context, R.drawable.back_grey)
        this.rootLayoutId = rootLayoutId
        this.fragmentManager = fragmentManager
        try {

            val panel = SwipePanel(context)

            panel.setLeftEdgeSize(dpToPxInt(context, 30))
            panel.setLeftDrawable(R.drawable.back_white)

            val rootLayout = rootView.findViewById<View>(R.id.rootLayout)
            panel.x(rootLayout)

            panel.setOnFullSwipeListener { direction -> // Swipe success
                action?.invoke()
                panel.g(direction)
            }

            // Set only after setup succeeds; if any step throws, the previous panel stays current.
            currentPanel = panel
        } catch (e: Exception) {
            context.reportException(e)
        }
    }

}
