/*
 * Wraps a layout in a SwipePanel with a left-edge back gesture and runs a caller's action when the
 * swipe completes. The panel lives in a companion field, so all runners share the one most
 * recently installed. install has to come first, because setting an action while no panel exists
 * changes nothing but the ownership record. lastOwner names the runner that last set a non-null
 * action, so release called from any other runner leaves the panel untouched. The many one-line
 * methods are aliases for setFullSwipeListener or release.
 */
package app.swipe

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.FragmentManager
import com.blankj.swipepanel.SwipePanel
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.reportException
import hk.com.squarefoot.app.R
import androidx.core.content.ContextCompat

class ActionRunner {

    companion object {
        /**
         * Replaced by each successful install and shared by every ActionRunner instance.
         */
        var currentPanel: SwipePanel? = null
            private set

        /** The runner whose action the panel holds. */
        private var lastOwner: ActionRunner? = null
    }

    var context: Context? = null
    var rootView: View? = null

    var backDrawable: Drawable? = null
    var greyDrawable: Drawable? = null

    var rootLayoutId: Int? = null
    var fragmentManager: FragmentManager? = null

    /**
     * Clears the stored references except fragmentManager; the shared panel and its listener stay
     * in place.
     */
    fun reset() {
        context = null
        rootView = null
        backDrawable = null
        greyDrawable = null
        rootLayoutId = null
    }

    fun setFullSwipeListener(action: ((() -> Unit))?) {
        // Ownership is recorded even when no panel exists yet, and a null action clears it.
        lastOwner = if (action != null) this else null
        try {
            val panel = currentPanel
            // Replaces any earlier listener. With a null action, a full swipe only closes the
            // panel.
            panel?.setOnFullSwipeListener { direction ->
                action?.invoke()
                // Runs after the action, closing the panel in the direction it was swiped.
                panel.close(direction)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The names callers use for setting the action that a full swipe (back) runs.
    fun run(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun register(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun execute(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun runAction(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun setAction(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun setBackAction(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun submit(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun start(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun post(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun bind(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun schedule(action: (() -> Unit)?) = setFullSwipeListener(action)
    fun add(action: (() -> Unit)?) = setFullSwipeListener(action)

    /** Takes this runner's action off the shared panel, unless another runner has replaced it since. */
    fun release() {
        // Compares identity, so only the runner that set the current action can clear it.
        if (lastOwner === this) setFullSwipeListener(null)
    }
    fun cancel() = release()
    fun clear() = release()
    fun stop() = release()

    fun install(context: Context, rootView: View, rootLayoutId: Int, action: (() -> Unit)?, fragmentManager: FragmentManager? = null) {

        this.context = context
        this.rootView = rootView
        backDrawable = ContextCompat.getDrawable(context, R.drawable.back_white)
        greyDrawable = ContextCompat.getDrawable(context, R.drawable.back_grey)
        this.rootLayoutId = rootLayoutId
        this.fragmentManager = fragmentManager
        try {

            val panel = SwipePanel(context)

            // Makes the gesture area 30 dp wide, converted to pixels.
            panel.setLeftEdgeSize(dpToPxInt(context, 30))
            panel.setLeftDrawable(R.drawable.back_white)

            val rootLayout = rootView.findViewById<View>(rootLayoutId)
            // The panel is built around the layout found by rootLayoutId inside rootView.
            panel.wrapView(rootLayout)

            currentPanel = panel
            // Swipe success runs the action and closes the panel
            setFullSwipeListener(action)
        } catch (e: Exception) {
            // If anything above throws before the assignment, currentPanel keeps the previous
            // panel and its listener, and the error goes to reportException.
            context.reportException(e)
        }
    }

}
