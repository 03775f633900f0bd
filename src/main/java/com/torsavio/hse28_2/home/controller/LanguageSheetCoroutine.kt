/*
 * Builds and shows a bottom sheet with three language rows, Traditional Chinese, Simplified
 * Chinese and English, stacked vertically with one-pixel dividers between them. The row that
 * matches the given language code gets a silver background, and any code that matches neither
 * Chinese option highlights English. Each row gets a throttled listener that switches the language
 * through the controller and then dismisses this same dialog. The controller must be attached,
 * since every view is built from requireContext().
 */
package com.torsavio.hse28_2.home.controller

import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.model.APP_LANG
import hk.com.squarefoot.app.R

class LanguageSheetCoroutine(
    private val controller: HomeViewController,
    private val lang: String
) {
    fun show() {
        Log.i(controller.logTag, "lang: $lang")
        // The container gets a generated id so it has one even though it is built in code.
        val ll = LinearLayout(controller.requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            id = View.generateViewId()
        }
        // Padding is in raw pixels, not dp. Vertical padding is 5 more than horizontal, so each
        // row gets 15 on the sides and 20 on the top and bottom.
        val padding = 15
        val tvTraditionalChinese = TextView(controller.requireContext()).apply {
            text = "繁體中文"
            setPadding(padding, padding + 5, padding, padding + 5)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setBackgroundColor(controller.requireContext().getColor(R.color.color_white))
        }
        val tvSimpleChinese = TextView(controller.requireContext()).apply {
            text = "简体中文"
            setPadding(padding, padding + 5, padding, padding + 5)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setBackgroundColor(controller.requireContext().getColor(R.color.color_white))
        }
        val tvEnglish = TextView(controller.requireContext()).apply {
            text = "ENGLISH"
            setPadding(padding, padding + 5, padding, padding + 5)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setBackgroundColor(controller.requireContext().getColor(R.color.color_white))
        }
        val lineView = View(controller.requireContext()).apply {
            // A height of 1 is one pixel, which makes a hairline divider that fills the width.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
            )
            setBackgroundColor(controller.requireContext().getColor(R.color.color_LineBottomGray))
        }
        val lineView2 = View(controller.requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
            )
            setBackgroundColor(controller.requireContext().getColor(R.color.color_LineBottomGray))
        }
        // The order of the addView calls sets the order on screen: Traditional, divider,
        // Simplified, divider, English.
        ll.addView(tvTraditionalChinese)
        ll.addView(lineView)
        ll.addView(tvSimpleChinese)
        ll.addView(lineView2)
        ll.addView(tvEnglish)

        // Highlight the currently selected language
        when (lang) {
            APP_LANG.Traditional_Chi.app_lang -> {
                tvTraditionalChinese.setBackgroundColor(controller.requireContext().getColor(R.color.color_silver))
            }
            APP_LANG.Simplified_Chi.app_lang -> {
                tvSimpleChinese.setBackgroundColor(controller.requireContext().getColor(R.color.color_silver))
            }
            else -> {
                tvEnglish.setBackgroundColor(controller.requireContext().getColor(R.color.color_silver))
            }
        }

        // The dialog is created before the listeners because each listener keeps it so it can
        // dismiss it after switching the language.
        val dialog = BottomSheetDialog(controller.requireContext()).apply {
            setContentView(ll)
        }

        tvSimpleChinese.setOnClickListener(SimplifiedChineseClickListener(controller,dialog))
        tvTraditionalChinese.setOnClickListener(TraditionalChineseClickListener(controller,dialog))
        tvEnglish.setOnClickListener(EnglishClickListener(controller,dialog))

        // The sheet is shown only after all rows and listeners are in place.
        dialog.show()
    }
}
