/*
 * Turns a downward drag on a target view into a pull-down gesture. onInterceptTouchEvent records
 * the raw down point and claims the stream once the finger moves down past the touch slop with
 * little sideways drift. onTouchEvent then moves and shrinks the view with the finger. On release
 * it animates the view back to the down point and tells the listener to confirm when the release
 * was a fast fling or a long drag. State goes idle, dragging, animating, idle. onTouchEvent reads
 * the down point saved by the intercept path, so the host must send each event through
 * onInterceptTouchEvent first.
 */
package me.relex.largeimage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import me.relex.largeimage.PullBackInterpolator
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

internal class PullDownTouchHandler(context: Context, listener: GestureDetector.OnGestureListener) {

    /**
     * Slop in pixels; the vertical start threshold and the horizontal drift limit both use it.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Fed only from onInterceptTouchEvent, and before the enabled check, so the listener still
     * sees gestures while pull-down is disabled.
     */
    private val gestureDetector: GestureDetector = GestureDetector(context, listener)

    /**
     * False by default: nothing is intercepted or dragged until setEnabled(true).
     */
    private var enabled: Boolean = false
    private var velocityTracker: VelocityTracker? = null
    /**
     * Raw screen coordinates of the last down, set only in onInterceptTouchEvent; they are also
     * where the return animation ends, and they are reset to 0 when it finishes.
     */
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var state: Int = 0
    private var pullDownListener: PullDownListener? = null
    /**
     * Milliseconds; it is passed to ValueAnimator.duration on release.
     */
    private var animateDuration = LargeDraweeView.defaultAnimateDuration()

    private fun trackVelocity(ev: MotionEvent) {
        val velocityTracker = this.velocityTracker
                ?: VelocityTracker.obtain().also { this.velocityTracker = it }
        velocityTracker.addMovement(ev)
    }

    /**
     * Velocity in pixels per second, positive downward; the tracker is recycled after the read so
     * the next gesture starts fresh, and with no tracker the result is 0.
     */
    private fun consumeYVelocity(): Float {
        return velocityTracker?.run {
            computeCurrentVelocity(1000)
            this.yVelocity.apply {
                resetVelocityTracker()
            }
        } ?: 0f
    }

    /**
     * Translation follows the finger offset from the origin. A downward offset also scales the
     * view: height 1000 and a 400 px drop give alpha 0.6 and scale 0.6, while an 800 px drop gives
     * alpha 0.2, clamped to scale 0.3. The listener gets the unclamped alpha. An upward offset
     * keeps scale 1 and reports nothing.
     */
    private fun applyDragTransform(targetView: View, movingX: Float, movingY: Float, originalDownX: Float, originalDownY: Float) {
        val deltaX = movingX - originalDownX
        val scale: Float
        val delta = movingY - originalDownY
        if (delta > 0) {
            val alpha = 1 - abs(delta) / targetView.height
            scale = min(max(alpha, 0.3f), 1F)
            pullDownListener?.onDragPercent(alpha)
        } else {
            scale = 1f
        }
        targetView.translationX = deltaX
        targetView.translationY = delta
        targetView.scaleX = scale
        targetView.scaleY = scale
    }

    fun onInterceptTouchEvent(ev: MotionEvent, targetView: View?): Boolean {
        if (targetView == null) return false
        // Claiming the stream while animating sends every later event to onTouchEvent, which
        // ignores them until the view has settled.
        if (state == DRAG_STATE_ANIMATING) return true
        gestureDetector.onTouchEvent(ev)

        if (!enabled) return false

        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                targetView.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
            MotionEvent.ACTION_MOVE -> {
                val absXDist = abs(ev.rawX - downX)
                val yDist = ev.rawY - downY
                // With slop 8, a move of 12 down and 5 across is intercepted; 12 down and 10
                // across is not, and the parent may intercept again.
                val needIntercept = yDist > touchSlop && absXDist <= touchSlop
                if (needIntercept) {
                    targetView.parent.requestDisallowInterceptTouchEvent(true)
                    true
                } else {
                    targetView.parent.requestDisallowInterceptTouchEvent(false)
                    false
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                targetView.parent.requestDisallowInterceptTouchEvent(false)
                false
            }
            else -> {
                false
            }
        }
    }

    fun onTouchEvent(ev: MotionEvent, targetView: View?): Boolean {
        if (targetView == null) return false
        if (state == DRAG_STATE_ANIMATING) return false

        if (!enabled) return false

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                trackVelocity(ev)
                targetView.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                trackVelocity(ev)
                val yDist = ev.rawY - downY
                // Once dragging, small or upward moves keep tracking the finger instead of
                // dropping back below the slop check.
                if (state == DRAG_STATE_DRAGGING || yDist > touchSlop) {
                    targetView.parent.requestDisallowInterceptTouchEvent(true)
                    state = DRAG_STATE_DRAGGING
                    this.applyDragTransform(targetView, ev.rawX, ev.rawY, downX, downY)
                    return true
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                targetView.parent.requestDisallowInterceptTouchEvent(false)
                if (state != DRAG_STATE_DRAGGING) return false

                val rawX = ev.rawX
                val rawY = ev.rawY
                // A fast downward fling or a drag past a quarter of the view's height confirms the pull-down
                val shouldDismiss = consumeYVelocity() >= 1000f || (rawY - downY) > targetView.height / 4f
                // Set before animateBack, because animateBack sets idle at once when the view is
                // already at the down point; setting it afterwards would leave the state stuck on
                // animating.
                state = DRAG_STATE_ANIMATING
                // The view always animates back, even when the gesture is confirmed, so the
                // confirm callback runs while the return animation plays.
                animateBack(targetView, rawX, rawY, animateDuration.toLong())
                if (shouldDismiss) {
                    pullDownListener?.onPullDownConfirm()
                }
            }
        }
        return false
    }

    /**
     * Animates along y unless y already matches the down point, in which case it animates along x.
     * The other axis is interpolated so the view travels in a straight line back to the origin.
     * The tolerance of 1e-8 means the match is effectively exact equality at pixel scale.
     */
    private fun animateBack(targetView: View, curX: Float, curY: Float, duration: Long) {
        val endY = downY
        val endX = downX
        if (!FloatEquality.checkNearlyEqual(floatEquality, curY, endY)) {
            val animator = ValueAnimator.ofFloat(curY, endY)
            animator.duration = duration
            animator.addUpdateListener { updateYAnimation(endY, curY, curX, endX, this, targetView, it) }
            resetOnEnd(animator)
            animator.interpolator = PullBackInterpolator()
            animator.start()
        } else if (!FloatEquality.checkNearlyEqual(floatEquality, curX, endX)) {
            val animator = ValueAnimator.ofFloat(curX, endX)
            animator.duration = duration
            animator.addUpdateListener { updateXAnimation(endX, curX, curY, endY, this, targetView, it) }
            resetOnEnd(animator)
            animator.interpolator = PullBackInterpolator()
            animator.start()
        } else {
            state = DRAG_STATE_IDLE
        }
    }

    /**
     * The end listener covers the case where the last animated frame stops just short of the
     * target, so the state still returns to idle.
     */
    private fun resetOnEnd(animator: ValueAnimator) {
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                downY = 0f
                downX = 0f
                state = DRAG_STATE_IDLE
            }
        })
    }

    /**
     * The reference is dropped after recycling so trackVelocity obtains a fresh tracker next time.
     */
    private fun resetVelocityTracker() {
        velocityTracker?.run {
            clear()
            recycle()
        }
        velocityTracker = null
    }

    fun setEnabled(enabled: Boolean) {
        this@PullDownTouchHandler.enabled = enabled
    }

    fun setPullDownListener(l: PullDownListener?) {
        this@PullDownTouchHandler.pullDownListener = l
    }

    /**
     * Takes effect from the next release.
     */
    fun setAnimateDuration(duration: Int) {
        animateDuration = duration
    }

    private class FloatEquality {
        fun isNearlyEqual(left: Float, right: Float) = abs(left - right) < MAX_ALLOW_DIFF_FLOAT_EQUALITY

        companion object {
            private const val MAX_ALLOW_DIFF_FLOAT_EQUALITY = 1e-8f

            fun checkNearlyEqual(thiz: FloatEquality, left: Float, right: Float): Boolean {
                return thiz.isNearlyEqual(left, right)
            }
        }
    }

    companion object {
        private const val DRAG_STATE_IDLE = 0
        private const val DRAG_STATE_DRAGGING = 1
        private const val DRAG_STATE_ANIMATING = 2
        private val floatEquality = FloatEquality()

        /**
         * x follows y along the straight line: with the release at (300, 900) and the down at
         * (100, 500), y = 700 is halfway, giving x = 200. curY differs from endY on this path, so
         * the division is defined. The origin passed is the down point, so the translation shrinks
         * to 0 and the scale returns toward 1.
         */
        private fun updateYAnimation(endY: Float, curY: Float, curX: Float, endX: Float, thiz: PullDownTouchHandler, targetView: View, animation: ValueAnimator) {
            val y = animation.animatedValue as Float
            thiz.apply {
                applyDragTransform(targetView, (y - endY) / (curY - endY) * (curX - endX) + endX, y, endX, endY)
                if (FloatEquality.checkNearlyEqual(floatEquality, y, endY)) {
                    downY = 0f
                    downX = 0f
                    state = DRAG_STATE_IDLE
                }
            }
        }

        /**
         * This path runs only when y already equals endY, so the computed y stays at endY and only
         * the horizontal offset animates back.
         */
        private fun updateXAnimation(endX: Float, curX: Float, curY: Float, endY: Float, thiz: PullDownTouchHandler, targetView: View, animation: ValueAnimator) {
            val it = animation.animatedValue as Float
            thiz.apply {
                applyDragTransform(targetView, it, (it - endX) / (curX - endX) * (curY - endY) + endY, endX, endY)
                if (FloatEquality.checkNearlyEqual(floatEquality, it, endX)) {
                    downY = 0f
                    downX = 0f
                    state = DRAG_STATE_IDLE
                }
            }
        }
    }
}
