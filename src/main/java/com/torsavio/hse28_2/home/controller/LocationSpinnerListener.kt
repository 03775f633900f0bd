/*
 * Rebuilds the controller's selected location list each time a spinner row is chosen. The list is
 * reset to hold the categoryItem id, and then the id of the location option at the chosen position
 * is appended. Errors are logged through the controller's context instead of being thrown.
 */
package com.torsavio.hse28_2.home.controller

import android.util.Log
import android.view.View
import android.widget.AdapterView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.safeContext
import com.torsavio.hse28_2.basic.model.logException

class LocationSpinnerListener(private val controller:HomeViewController,private val categoryItem: CategoryItem2): AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        Log.i(controller.getLogTag(), "loctionOptionSub: ${controller.getLocationOptions()?.get(position)?.id}")
        try {
            val itemSelected = controller.getLocationOptions()?.get(position)

            controller.getSelectedLocations()?.clear()
            // With a null categoryItem.id the list is only cleared, and the option id is added to
            // that cleared list.
            categoryItem.id?.let {
                controller.setSelectedLocations(mutableListOf(it))
            }

            itemSelected?.let { item ->
                item.id?.let {
                    controller.getSelectedLocations()?.add(it)
                }
            }

            Log.i(controller.getLogTag(), "locationsArr: ${controller.getSelectedLocations()?.joinToString(",")}")
        } catch(e:Exception) {
            controller.safeContext?.let {
                logException(it, e)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // nothing to do
    }
}
