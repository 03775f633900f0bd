/*
 * Builds and runs a step-by-step overlay tour over location and price filter controls, with one
 * MaterialShowcaseView per CASESTEP. The views and each step's pending flag live in companion
 * maps, so every instance from create(), current() or getInstance() shares one tour. Call
 * buildShowcases first to fill both maps, then attachStep to give a step its target, listener and
 * skip label, then showStep to display it once. The skip label ends the whole tour, sets
 * preference flags and may chain into LastHistory, while reset hides and forgets everything.
 */
package com.torsavio.hse28_2.basic.model

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.MaterialShowcase.CASESTEP.*
import hk.com.squarefoot.app.R
import io.blushine.android.ui.showcase.MaterialShowcaseView
import io.blushine.android.ui.showcase.ShowcaseListener
import prefs.AppPreferences

class MaterialShowcase {
    /**
     * Per instance, unlike the maps below; the skip label built in attachStep closes this
     * instance's delegate, so set it before the user can tap skip.
     */
    var delegate: MaterialShowcaseDelegate? = null
    enum class CASESTEP {
        Location,
        LocSelect,
        LocSelectSub,
        LocConfirm,
        Price,
        PriceSelect,
        PriceSelectMutil,
        PriceSelectMin,
        PriceSelectMax,
        PriceConfirm,
        LastHistory;
    }

    companion object {
        val TAG = "MaterialShowcase"
        /**
         * Filled by buildShowcases and emptied only by reset; attachStep and showStep do nothing
         * for a step missing here.
         */
        val showcaseViews = mutableMapOf<CASESTEP, MaterialShowcaseView>()
        /**
         * True means the step has not yet been shown or skipped; showStep and the skip label set
         * entries to false.
         */
        val pendingSteps = mutableMapOf<CASESTEP, Boolean>()

        @JvmStatic
        fun create(): MaterialShowcase = MaterialShowcase()

        /** The tour (its views and flags live here, in the companion). */
        fun current(): MaterialShowcase? = create()
        /**
         * Returns a new object on each call, like current(); state is shared only through the
         * companion maps.
         */
        fun getInstance(): MaterialShowcase = create()
        
        /**
         * Only hides the view; it stays in showcaseViews until reset clears the map.
         */
        private fun dismissShowcase(step: CASESTEP, view: MaterialShowcaseView) {
            view.hide()
        }
    }

    /**
     * Needs buildShowcases to have run, or it returns without effect; each call adds another skip
     * label and listener, so attach a step once per build.
     */
    fun attachStep(step: CASESTEP, targetView: View?, listener: ShowcaseListener?) {
        val view = showcaseViews[step] ?: return
        val skip = TextView(view.context).apply {
            textSize = 20F
            text = context.resources.getString(R.string.showcase_property_list_skip)
            setTextColor(context.getColor(R.color.color_white))
            when (step) {
                CASESTEP.LocSelectSub, CASESTEP.PriceSelectMin -> {
                    //top left
                    gravity = Gravity.TOP or Gravity.END
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.TOP or Gravity.START
                        // getScreenSize().second is divided by 3 as an Int before the Double
                        // division, so for a value of 2400 the top margin is 800 / 1.4 ≈ 571 px.
                        val screenHeight = view.context.getScreenSize().second / 3 / 1.4
                        setMargins(150, screenHeight.toInt(), 0, 0)
                    }
                    setLayoutParams(layoutParams)
                }
                CASESTEP.LocConfirm, CASESTEP.PriceConfirm -> {
                    //bottom left
                    gravity = Gravity.TOP or Gravity.END
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.BOTTOM or Gravity.START
                        // Same sum used as a bottom margin: for 2400 it gives 800 / 1.5 ≈ 533 px.
                        val screenHeight = view.context.getScreenSize().second / 3 / 1.5
                        setMargins(150, 0, 0, screenHeight.toInt())
                    }
                    setLayoutParams(layoutParams)
                }
                CASESTEP.PriceSelectMax -> {
                    //top left
                    gravity = Gravity.TOP or Gravity.END
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.TOP or Gravity.START
                        val screenHeight = view.context.getScreenSize().second / 3
                        // Integer division only, so 2400 gives an 800 px top margin, lower on
                        // screen than the other top-left steps.
                        setMargins(150, screenHeight, 0, 0)
                    }
                    setLayoutParams(layoutParams)
                }
                else -> {
                    gravity = Gravity.TOP or Gravity.END
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.TOP or Gravity.END
                        // Every other step puts the label at the top right, 250 px down and 150 px
                        // in from the right edge.
                        setMargins(0, 250, 150, 0)
                    }
                    setLayoutParams(layoutParams)
                }
            }
            setPadding(70,25,70,25)
            background = context.createRoundedBackground(R.color.transparent, R.color.transparent,
                R.color.color_white, 1)
        }
        skip.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Skipping from any step ends the menu tour: the preference is set and every step
                // is marked not pending, so later showStep calls do nothing unless a flag is set
                // back to true.
                AppPreferences.putBoolean("menuTutorial", true)
                CASESTEP.values().forEach {
                    pendingSteps[it] = false
                }
                when (step) {
                    CASESTEP.Location, CASESTEP.LocConfirm, CASESTEP.LocSelect, CASESTEP.LocSelectSub, CASESTEP.Price, CASESTEP.PriceSelect, CASESTEP.PriceSelectMax, CASESTEP.PriceSelectMin, CASESTEP.PriceSelectMutil, CASESTEP.PriceConfirm -> {
                        this@MaterialShowcase.delegate?.close()
                        // Only when the history tutorial flag reads false (true is passed as its
                        // default) and the show flag reads true is LastHistory marked pending
                        // again and shown; a new instance works here because the maps are shared.
                        if (!AppPreferences.getBoolean("property_previous_search_history_Tutorial", true)) {
                            val needSHowTutorical = AppPreferences.getBoolean("property_previous_search_history_Tutoria_show", false)
                            if (needSHowTutorical) {
                                pendingSteps[LastHistory] = true
                                MaterialShowcase.create().showStep(step = LastHistory)
                            }
                        }
                    }
                    LastHistory -> {
                        // Skipping LastHistory clears its show flag and marks its tutorial as
                        // done, so the chain above does not fire while these values stand.
                        AppPreferences.putBoolean("property_previous_search_history_Tutoria_show", false)
                        AppPreferences.putBoolean("property_previous_search_history_Tutorial", true)
                    }
                    else -> {}
                }
                dismissShowcase(step = step, view = view)
            }
        })
        if (skip.parent != null) {
            (skip.parent as ViewGroup).removeView(skip)
        }
        view.addView(skip)
        view.setTarget(targetView)
        listener?.let { view.addShowcaseListener(it) }
    }

    /**
     * A step missing from the map, such as before buildShowcases or after reset, counts as pending
     * here.
     */
    fun isPending(step: CASESTEP): Boolean = pendingSteps[step] ?: true

    /**
     * Gives the content text for each step; the when covers every CASESTEP, so no else branch is
     * needed.
     */
    fun getStepLabel(context: Context, step: CASESTEP): String {
        return when (step) {
            Location -> {
                context.resources.getString(R.string.showcase_property_list_menu_district)
            }
            LocSelect -> {
                context.resources.getString(R.string.showcase_property_list_menu_district_main)
            }
            LocSelectSub -> {
                context.resources.getString(R.string.showcase_property_list_menu_district_sub)
            }
            LocConfirm -> {
                context.resources.getString(R.string.showcase_property_list_menu_district_confirm)
            }
            Price -> {
                context.resources.getString(R.string.showcase_property_list_menu_price)
            }
            PriceSelect -> {
                context.resources.getString(R.string.showcase_property_list_menu_price_main)
            }
            PriceSelectMutil -> {
                context.resources.getString(R.string.showcase_property_list_menu_price_multi)
            }
            PriceSelectMin -> {
                context.resources.getString(R.string.showcase_property_list_menu_price_custom_min)
            }
            PriceSelectMax -> {
                context.resources.getString(R.string.showcase_property_list_menu_price_custom_max)
            }
            PriceConfirm -> {
                context.resources.getString(R.string.showcase_property_list_menu_price_confirm)
            }
            LastHistory -> {
                context.resources.getString(R.string.showcase_property_default_selected_value)
            }
        }
    }

    /**
     * Hides every built view, then empties both maps; buildShowcases must run again before any
     * step can be attached or shown.
     */
    fun reset() {
        showcaseViews.forEach { (step, view) ->
            dismissShowcase(step = step, view = view)
        }
        pendingSteps.clear()
        showcaseViews.clear()
    }

    fun buildShowcases(activity: Activity) {
        CASESTEP.values().forEachIndexed { index, it ->
            val label = getStepLabel(activity, it)
            // The counter uses the enum position out of all 11 values, so Location reads "1 / 11"
            // and PriceConfirm "10 / 11"; LastHistory gets a remark string instead.
            val desc = if (it == LastHistory) {
                activity.resources.getString(R.string.showcase_property_default_selected_value_remark)
            } else {
                "${index + 1} / ${CASESTEP.values().size}"
            }
            // The label becomes the content text and the counter or remark the title; a touch
            // dismisses the view, which shows with no delay.
            val view: MaterialShowcaseView = MaterialShowcaseView
                .Builder(activity).setContentText(label).setTitleText(desc).setBackgroundColor(activity.getColor(R.color.color_DarkGray))
                .setDismissOnTouch(true).setDelay(0).build()
            view.alpha = 0.9f
            view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
            view.setRenderOverNavigationBar(true)
            showcaseViews[it] = view
            // Building marks every step pending again, so rebuilding restarts the tour even for
            // steps already shown or skipped.
            pendingSteps[it] = true
        }
    }

    /**
     * Shows a step at most once: the flag is cleared before show(), and unlike isPending a step
     * absent from the map is not treated as pending.
     */
    fun showStep(step: CASESTEP) {
        if (pendingSteps[step] == true) {
            pendingSteps[step] = false
            val view = showcaseViews[step]
            view?.let {
                it.show()
            }
        }
    }
}
