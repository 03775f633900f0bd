/*
 * Moves the tutorial on from the menu showcase, whether the user dismisses it or taps its target.
 * In both cases the keyboard is hidden, and after 500 ms on the main looper the menu tutorial flag
 * is saved, the menu is closed and the previous-search-history step is shown when the preferences
 * allow it. The shared targetPressed flag is set on a tap, so a dismiss that arrives afterwards
 * schedules nothing.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.os.Handler
import android.os.Looper
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.MaterialShowcase
import io.blushine.android.ui.showcase.MaterialShowcaseView
import io.blushine.android.ui.showcase.ShowcaseListener
import kotlin.jvm.internal.Ref
import prefs.AppPreferences

/**
 * targetPressed is a Ref.BooleanRef, so the flag it holds is shared with whoever created it rather
 * than copied into this listener.
 */
class HistoryShowcaseListener(
    private val targetPressed: Ref.BooleanRef,
    private val controller: FilterMenuController
) : ShowcaseListener {
    override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView?) {
        if (!targetPressed.element) {
            // A null fragment just skips hiding the keyboard; the delayed step is still posted.
            controller.getFragment()?.let {
                AppUtils.hideKeyboardForFragment(it)
            }

            Handler(Looper.getMainLooper()).postDelayed({
                showHistoryStep(controller)
            }, 500.toLong())
        }
    }

    override fun onTargetPressed(showcaseView: MaterialShowcaseView?) {
        targetPressed.element = true
        controller.getFragment()?.let {
            AppUtils.hideKeyboardForFragment(it)
        }

        Handler(Looper.getMainLooper()).postDelayed({
            showHistoryStepDelayed(controller)
        }, 500.toLong())
    }

    override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView?) {}
    override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView?) {}

    companion object {
        private fun showHistoryStep(controller: FilterMenuController) {
            AppPreferences.setBoolean("menuTutorial",true)
            controller.closeMenu()
            // The LastHistory step runs only when the history tutorial flag is false and the show
            // flag is true. Their defaults are true and false, so if neither preference has been
            // stored the step is skipped.
            if(!AppPreferences.getBoolean("property_previous_search_history_Tutorial",true) && AppPreferences.getBoolean("property_previous_search_history_Tutoria_show",false)){
                MaterialShowcase.current()!!.showStep(MaterialShowcase.CASESTEP.LastHistory)
            }

        }

        private fun showHistoryStepDelayed(controller: FilterMenuController) {
            AppPreferences.setBoolean("menuTutorial",true)
            controller.closeMenu()
            if(!AppPreferences.getBoolean("property_previous_search_history_Tutorial",true) && AppPreferences.getBoolean("property_previous_search_history_Tutoria_show",false)){
                MaterialShowcase.current()!!.showStep(MaterialShowcase.CASESTEP.LastHistory)
            }

        }
    }
}
