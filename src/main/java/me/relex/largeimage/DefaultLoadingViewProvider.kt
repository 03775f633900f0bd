/*
 * Supplies the default loading view, a ProgressBar sized to wrap its content and centered through
 * FrameLayout layout parameters.
 */
package me.relex.largeimage

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

class DefaultLoadingViewProvider : LoadingViewProvider {
    override fun createLoadingView(context: Context, container: ViewGroup): View {
        val progressLayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        progressLayoutParams.gravity = Gravity.CENTER
        return ProgressBar(context).apply {
            layoutParams = progressLayoutParams
        }
    }

    /**
     * Progress values are ignored, so the bar never shows how far loading has got.
     */
    override fun progress(progress: Int) {}
}
