/*
 * Advances the tutorial to the PriceConfirm step when the current showcase is dismissed or its
 * target is tapped. The step is posted to the main looper with no delay, so it runs after the
 * current callback returns instead of inside it. The shared targetPressed flag stops a dismiss
 * that follows a tap from posting the step a second time.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.os.Handler
import android.os.Looper
import com.torsavio.hse28_2.basic.model.MaterialShowcase
import io.blushine.android.ui.showcase.MaterialShowcaseView
import io.blushine.android.ui.showcase.ShowcaseListener
import kotlin.jvm.internal.Ref

class PriceConfirmShowcaseListener(
    private val targetPressed: Ref.BooleanRef
) : ShowcaseListener {
    override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView?) {
        if (!targetPressed.element) {
            Handler(Looper.getMainLooper()).postDelayed({
                showPriceConfirmStep()
            }, 0.toLong())
        }
    }

    override fun onTargetPressed(showcaseView: MaterialShowcaseView?) {
        targetPressed.element = true
        Handler(Looper.getMainLooper()).postDelayed({
            showPriceConfirmStepDelayed()
        }, 0.toLong())
    }

    override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView?) {}
    override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView?) {}

    companion object {
        private fun showPriceConfirmStep() {
            val materialShowcase = MaterialShowcase.current()
            // If MaterialShowcase.current() returns null, no step is shown.
            materialShowcase?.showStep(MaterialShowcase.CASESTEP.PriceConfirm)
        }

        private fun showPriceConfirmStepDelayed() {
            val materialShowcase = MaterialShowcase.current()
            materialShowcase?.showStep(MaterialShowcase.CASESTEP.PriceConfirm)
        }
    }
}
