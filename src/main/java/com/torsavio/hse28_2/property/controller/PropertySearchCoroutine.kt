/*
 * Works out which channel a property search belongs to, sets the fragment's search title, and
 * passes channel, keyword, sort order, count and filters to the fragment's actions. It then checks
 * two stored flags. When the history reminder is on, search history is on and the fragment has a
 * keyword, it builds a dialog that cannot be cancelled, with a reset option and a continue option.
 * These go to ResetHistoryClickListener and ContinueHistoryClickListener, which share one
 * checkbox. When the flags or keyword fail that check, it clears the reminder and tutorial flags
 * instead. run reads searchParams, defaultChannel, resultCount, sort order and filters from the
 * fragment at the time of the call.
 */
package com.torsavio.hse28_2.property.controller

import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.model.channelCodeToChannel
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.getChannelDisplayName
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * paramsSearchStr is the keyword and may be null or empty; count is only passed on to
 * updateSearch.
 */
internal class PropertySearchCoroutine(
    private val fragment: PropertyListFragment,
    private val paramsSearchStr: String?,
    private val count: String?,
) {
    fun run() {
        // An explicit mobilePageChannel parameter wins and is matched by tag. Otherwise the first
        // comma-separated code of mainType decides, so a mainType of "x,y" resolves from "x"
        // alone.
        val channel =
            try {
                when {
                    // If the parameter is present but its tag matches no channel, the result is
                    // ALL; it does not fall through to mainType.
                    fragment.searchParams?.any { it.first == "mobilePageChannel" } == true ->
                        fragment.searchParams?.firstOrNull { it.first == "mobilePageChannel" }?.second
                            ?.findChannelByTag() ?: MobilePageChannel.ALL
                    else ->
                        fragment.searchParams?.firstOrNull { it.first == "mainType" }
                            ?.second
                            ?.split(",")
                            .let {
                                // The size check only fails when mainType is absent. An empty
                                // mainType still splits into one empty element, which goes to
                                // channelCodeToChannel, with ALL used if that gives null.
                                if ((it?.size ?: 0) > 0) {
                                    it?.get(0)?.channelCodeToChannel() ?: MobilePageChannel.ALL
                                } else {
                                    MobilePageChannel.ALL
                                }
                            }
                }
            } catch (e: Exception) {
                // Any exception during lookup also falls back to ALL, so channel is never null.
                MobilePageChannel.ALL
            }
        val sortBy =
            fragment.searchParams?.firstOrNull { it.first == "sortBy" }?.second ?: ""
        val moreOptions =
            fragment.searchParams?.firstOrNull { it.first == "more_options" }?.second ?: ""
        // A sort or any extra option counts as a filtered search even with no keyword.
        val showPromotions = sortBy != "" || moreOptions != ""
        // The blank title needs all three conditions. For example, a null keyword on the default
        // channel with both sortBy and more_options empty gives "", but setting just sortBy
        // switches to the titled form.
        if (paramsSearchStr.isNullOrEmpty() && channel == fragment.defaultChannel && !showPromotions) {
            // Default no keyword search page.
            fragment.updateSearchTitle("")
        } else {
            // The title reads as channel name, keyword and result count; a null keyword prints as
            // an empty keyword in this template.
            val channelName = fragment.getChannelDisplayName(channel.tag)
            fragment.updateSearchTitle(
                "$channelName: ${paramsSearchStr.orEmpty()} (${fragment.resultCount})",
            )
        }
        // apply keeps setChannel ahead of updateSearch on the same actions object.
        PropertyListFragment.getActions(fragment).apply {
            setChannel(channel, showPromotions)
            updateSearch(
                paramsSearchStr,
                fragment.searchSortOrder,
                count,
                fragment.searchFilters,
            )
        }
        // This value is only used for logging; the decision below reads the preference again.
        val reminder = AppPreferences.getBoolean("property_previous_search_history_reminder", false)
        Log.i(
            "propertyList",
            "property_previous_search_history_on_off:${AppPreferences.getBoolean(
                "property_previous_search_history_on_off",
                true,
            )}",
        )
        Log.i(
            "propertyList",
            "property_previous_search_history_reminder:$reminder",
        )
        when {
            // The reminder defaults to off and history defaults to on, so the dialog path needs
            // the reminder set explicitly and history not switched off.
            AppPreferences.getBoolean("property_previous_search_history_reminder", false) && AppPreferences.getBoolean(
                "property_previous_search_history_on_off",
                true,
            )-> {
                // The keyword comes from the fragment, not from paramsSearchStr, so the two may
                // differ.
                val keyword = fragment.getSearchKeyword()

                when {
                    !keyword.isNullOrEmpty() -> {
                        // If shouldShowKeepDialog or isAdded is false, nothing happens here and
                        // both flags keep their values. isAdded comes first because requireContext
                        // throws when the fragment is not attached.
                        if (fragment.shouldShowKeepDialog()) {
                            if (fragment.isAdded) {
                                val context = fragment.requireContext()
                                // The layout is inflated without a parent because setView attaches
                                // it to the dialog.
                                val dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_checkbox_options, null)

                                // Get the TextView for the title
                                val titleTextView: TextView =
                                    dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)

                                // Get the LinearLayout to hold the option views
                                val dllCategoriesLinearLayout: LinearLayout =
                                    dialogView.findViewById<LinearLayout>(R.id.ll_custom_alert_dialog_options)

                                // Get the checkbox for "No need to remind"
                                val noNeedToRemindCheckBox: CheckBox = dialogView.findViewById(R.id.cb_follow_no_need_to_remind)

                                // The keyword is read again from the fragment to fill the title
                                // string.
                                titleTextView.text = context.resources.getString(R.string.property_menu_keep_selected_searched, fragment.getSearchKeyword())

                                // Create the AlertDialog
                                val alertDialog =
                                    AlertDialog.Builder(context)
                                        .setView(dialogView)
                                        .create()
                                // With cancelling disabled, back presses and outside taps do
                                // nothing, so the dialog closes only through one of the two option
                                // listeners.
                                alertDialog.setCancelable(false)
                                alertDialog.setCanceledOnTouchOutside(false)

                                // The reset option; its click handler switches history off and
                                // runs the fragment's reset callback.
                                val dll_no =
                                    TextView(context).apply {
                                        textSize = 15f
                                        text =
                                            context.resources.getString(R.string.property_menu_keep_selected_reset_not_preserve)
                                        gravity = Gravity.CENTER
                                        layoutParams =
                                            LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                1f,
                                            )
                                        // The colour changes while the option is pressed, between
                                        // the light and normal green resources.
                                        setTextColor(
                                            createColorStateListFromResources(
                                                context,
                                                R.color.color_Lighthse28green,
                                                R.color.color_hse28green,
                                                android.R.attr.state_pressed,
                                            ),
                                        )

                                        // The checkbox is passed in, not its state, so the
                                        // listener reads whether it is ticked at click time.
                                        setOnClickListener(
                                            ResetHistoryClickListener(
                                                noNeedToRemindCheckBox,
                                                fragment,
                                                alertDialog,
                                            ),
                                        )
                                    }

                                val dll_continue =
                                    TextView(context).apply {
                                        textSize = 15f
                                        gravity = Gravity.CENTER
                                        text =
                                            context.resources
                                                .getString(R.string.property_menu_keep_selected_continue)
                                        layoutParams =
                                            LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                1f, // Weight to distribute space equally
                                            )
                                        val typedValue = TypedValue()
                                        context.theme.resolveAttribute(
                                            android.R.attr.selectableItemBackground,
                                            typedValue,
                                            true,
                                        )
                                        setTextColor(
                                            createColorStateListFromResources(
                                                context,
                                                R.color.color_Lighthse28green,
                                                R.color.color_hse28green,
                                                android.R.attr.state_pressed,
                                            ),
                                        )
                                        // Continue leaves history on and only clears the reminder
                                        // flag if the shared checkbox is ticked.
                                        setOnClickListener(ContinueHistoryClickListener(noNeedToRemindCheckBox, alertDialog))
                                    }

                                // Add views to the LinearLayout
                                dllCategoriesLinearLayout.addView(dll_no)
                                // Reset is added before continue, so it comes first in the options
                                // layout.
                                dllCategoriesLinearLayout.addView(dll_continue)

                                // Show the dialog
                                alertDialog.show()
                            }
                        }
                    }
                    else -> {
                        // No keyword, just reset the reminder setting
                        AppPreferences.setBoolean("property_previous_search_history_reminder", false)
                        // Both flags are cleared, so a later run with the reminder still unset
                        // takes the else branch unless it is set again.
                        AppPreferences.setBoolean("property_previous_search_history_Tutoria_show", false)
                    }
                }
            }
            else -> {
                // Reminder or history is off, just reset the reminder setting
                AppPreferences.setBoolean("property_previous_search_history_reminder", false)
                // Same reset as the no-keyword case, so the reminder and the tutorial flag end up
                // false on every path except the dialog path.
                AppPreferences.setBoolean("property_previous_search_history_Tutoria_show", false)
            }
        }
    }
}
