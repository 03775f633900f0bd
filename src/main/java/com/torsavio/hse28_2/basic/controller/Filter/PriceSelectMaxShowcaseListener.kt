/*
 * Advances the tutorial to the PriceSelectMax step when the current showcase is dismissed or its
 * target is tapped. The step is posted to the main looper with a zero delay, so it runs after this
 * callback finishes. A tap sets the shared targetPressed flag, so a later dismiss does not post
 * the step again.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.os.Handler
import android.os.Looper
import com.torsavio.hse28_2.basic.model.MaterialShowcase
import io.blushine.android.ui.showcase.MaterialShowcaseView
import io.blushine.android.ui.showcase.ShowcaseListener
import kotlin.jvm.internal.Ref

class PriceSelectMaxShowcaseListener(
    private val targetPressed: Ref.BooleanRef
) : ShowcaseListener {
    override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView?) {
        if (!targetPressed.element) {
            Handler(Looper.getMainLooper()).postDelayed({
                showPriceSelectMax()
            }, 0.toLong())
        }
    }

    override fun onTargetPressed(showcaseView: MaterialShowcaseView?) {
        targetPressed.element = true
        Handler(Looper.getMainLooper()).postDelayed({
            showPriceSelectMaxDelayed()
        }, 0.toLong())
    }

    override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView?) {}
    override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView?) {}

    companion object {
        /**
         * Public, so callers outside this listener can show the step directly; it does nothing
         * when no showcase is current.
         */
        fun showPriceSelectMax() {
            val materialShowcase = MaterialShowcase.current()
            materialShowcase?.showStep(MaterialShowcase.CASESTEP.PriceSelectMax)
        }

        fun showPriceSelectMaxDelayed() {
            val materialShowcase = MaterialShowcase.current()
            materialShowcase?.showStep(MaterialShowcase.CASESTEP.PriceSelectMax)
        }
    }
}
