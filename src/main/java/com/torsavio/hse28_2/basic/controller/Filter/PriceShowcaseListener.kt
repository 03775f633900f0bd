/*
 * Moves the tutorial to the Price step when the current showcase is dismissed or its target is
 * tapped. In both cases it waits 500 ms on the main looper, closes the filter menu and shows the
 * step. Once a tap has set the shared targetPressed flag, a later dismiss posts nothing.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.os.Handler
import android.os.Looper
import com.torsavio.hse28_2.basic.model.MaterialShowcase
import io.blushine.android.ui.showcase.MaterialShowcaseView
import io.blushine.android.ui.showcase.ShowcaseListener
import kotlin.jvm.internal.Ref

class PriceShowcaseListener(
    private val targetPressed: Ref.BooleanRef,
    private val controller: FilterMenuController
) : ShowcaseListener {
    override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView?) {
        if (!targetPressed.element) {
            Handler(Looper.getMainLooper()).postDelayed({
                showPriceStep(controller)
            }, 500.toLong())
        }
    }

    override fun onTargetPressed(showcaseView: MaterialShowcaseView?) {
        targetPressed.element = true
        Handler(Looper.getMainLooper()).postDelayed({
            showPriceStepDelayed(controller)
        }, 500.toLong())
    }

    override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView?) {}
    override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView?) {}

    companion object {
        fun showPriceStep(controller: FilterMenuController) {
            // The menu is closed before the step is requested, and the close runs even when no
            // showcase is current.
            controller.closeMenu()
            val materialShowcase = MaterialShowcase.current()
            materialShowcase?.showStep(MaterialShowcase.CASESTEP.Price)
        }

        fun showPriceStepDelayed(controller: FilterMenuController) {
            controller.closeMenu()
            val materialShowcase = MaterialShowcase.current()
            materialShowcase?.showStep(MaterialShowcase.CASESTEP.Price)
        }
    }
}
