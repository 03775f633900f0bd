/*
 * Reacts to a block chosen in the spinner by marking that block selected in the adapter. Unless
 * the adapter is already loading, it shows a status message and has the holder's loader reload
 * floor plans with property, block and a fixed target type.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.AdapterView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import hk.com.squarefoot.app.R

class FloorPlanSpinnerListener(
        val list: List<CategoryItem2>,
        val adapter: NewHomesDetailAdapter,
        val newPropertyId: String,
        val holder: NewHomesDetailAdapter.FloorPlanSpinnerHolder) : AdapterView.OnItemSelectedListener
{
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

        // An item whose id is null does nothing except clear the busy flag below.
        list[position].id?.let {
            adapter.selectBlock(it)
            Log.i(adapter.logTag(),"position:$position")
            val param = listOf(Pair("newproperty_id",newPropertyId), Pair("block",it), Pair("target_type","simple"))
            // selectBlock has already run, so while loading, the selected block changes but no
            // request or message is issued.
            if(adapter.isLoading)
                return@let
            adapter.showStatusMessage(parent.context.resources.getString(R.string.new_properties_detail_floorplan_update))
            holder.loader.load(param)
        }
        // This runs on every selection, including the early return above.
        adapter.setFloorSpinnerBusy(false)
    }
}
