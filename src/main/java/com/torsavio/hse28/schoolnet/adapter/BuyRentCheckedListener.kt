/*
 * Reacts to a change in a section's buy/rent radio group. The checked button id picks an entry
 * from the section's radioItems, and that entry's cards become the section's appCode. The entry
 * also decides whether the more button shows and what tapping it searches. The section's item list
 * is then rebound at a scroll position cached per option. An exception anywhere in this flow is
 * reported instead of thrown, and the checked radio is styled bold at the end.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.util.Log
import android.view.View
import android.widget.RadioGroup
import reporting.ErrorReporter
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledCheckedChangeListener
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.boldCheckedRadio
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import prefs.AppPreferences

internal class BuyRentCheckedListener(
    private val adapter: SchoolnetDetailAdapter,
    private val section: BuyRentSection
) : ThrottledCheckedChangeListener() {

    override fun onOptionChecked(radioGroup: RadioGroup?, position: Int) {
        Log.i(adapter.logTag, "trans_latest_data id " + radioGroup?.checkedRadioButtonId + " i" + position)
        try {
            // Without a group there is no checked id, so the method returns before updating or
            // styling anything.
            val selectedId = radioGroup?.checkedRadioButtonId ?: return
            section.setSelectedId(selectedId)
            // radioItems is keyed by radio button id; an id with no entry leaves appCode, the more
            // button and the list as they were, and only the bold styling runs.
            val item = section.radioItems[selectedId]
            if (item != null) {
                section.appCode = item.cards
                if (item.isShowMoreBtn) {
                    section.binding.tvMore.run {
                        setTextColor(createColorStateListFromResources(context, R.color.color_Lighthse28green, R.color.color_hse28green, android.R.attr.state_pressed))
                        visibility = View.VISIBLE
                        // Each check sets a new listener in place of the old one, so the button
                        // acts on the entry selected most recently.
                        setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                when (section.mode) {
                                    // For buy or rent, the more button's url is searched after the
                                    // skip-once flag is set for that mode's residential history; a
                                    // null url does nothing.
                                    Property_Key.BuyRent.RENT.ordinal, Property_Key.BuyRent.BUY.ordinal -> {
                                        item.moreBtn?.url?.let {
                                            if (section.mode == Property_Key.BuyRent.BUY.ordinal) {
                                                AppPreferences.setBoolean("property_previous_search_history_skip_once" + Property_Key.BuyRent.BUY.tag + Property_Key.MobilePageChannel.RESIDENTIAL.tag, true)
                                            } else {
                                                AppPreferences.setBoolean("property_previous_search_history_skip_once" + Property_Key.BuyRent.RENT.tag + Property_Key.MobilePageChannel.RESIDENTIAL.tag, true)
                                            }
                                            adapter.searchHandler.search(it)
                                        }

                                    }
                                    Property_Key.MobilePageChannel.CARPARK.ordinal -> {
                                        // With list buttons a chooser is shown, otherwise the url is searched directly
                                        val size = item.moreBtn?.listModal?.listBtns?.size ?: 0
                                        if (size > 0)
                                            section.actionFor(v.context, item.moreBtn?.listModal)?.invoke()
                                        else item.moreBtn?.run {
                                            url?.run {
                                                // The carpark skip flag is chosen from the url text:
                                                // a url containing the buy tag sets the buy flag,
                                                // and any other url sets the rent flag.
                                                if (contains(Property_Key.BuyRent.BUY.tag))
                                                    AppPreferences.setBoolean("property_previous_search_history_skip_once" + Property_Key.BuyRent.BUY.tag + Property_Key.MobilePageChannel.CARPARK.tag, true)
                                                else
                                                    AppPreferences.setBoolean("property_previous_search_history_skip_once" + Property_Key.BuyRent.RENT.tag + Property_Key.MobilePageChannel.CARPARK.tag, true)

                                                adapter.searchHandler.search(this)
                                            }
                                        }
                                    }
                                }
                            }
                        })
                    }
                } else {
                    section.binding.tvMore.visibility = View.GONE
                }
                // Positions are cached per selected option once they are known
                section.run {
                    positions[selectedId] ?: run {
                        val pos = findPosition(itemList, binding.root)
                        // Only a position above zero is cached. For example, a lookup result of 0
                        // is not stored, so getOrElse below calls findPosition again for
                        // bindItems, and the next check repeats the lookup.
                        if (pos > 0)
                            positions[selectedId] = pos
                    }
                    bindItems(itemList, positions.getOrElse(selectedId, { findPosition(itemList, binding.root) }))
                }
            }
            section.binding.rgBuyRent.boldCheckedRadio()
        } catch (ex: Exception) {
            ErrorReporter.getInstance().report(ex)
        }
    }
}
