/*
 * Reacts to a block picked in a spinner. It stores the chosen block id on the shared adapter. When
 * the adapter is idle and room data needs an update, it sets a busy flag and a loading message,
 * then asks the holder's view model for the room types of that block. Whatever was picked, it then
 * clears the room-spinner block and marks the block spinner ready.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.AdapterView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import hk.com.squarefoot.app.R

class BlockSelectListener(
    private val blocks: List<CategoryItem2>,
    private val adapter: NewHomesDetailAdapter,
    private val newPropertyId: String,
    private val holder: NewHomesDetailAdapter.BlockViewHolder
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // A block without an id skips storing and requesting, but it still reaches the flag
        // updates at the end.
        blocks[position].id?.let {
            adapter.selectedBlockId = it
            Log.i(adapter.logTag, "blockSeletedID:" + adapter.selectedBlockId + " position:" + position)

            val params = listOf(
                "newproperty_id" to newPropertyId,
                "block_no" to it,
                "simple" to "1"
            )

            // isBusy is set before the request, so further selections cannot start another request
            // while this one runs; nothing here resets it.
            if (!adapter.isBusy && adapter.hasRoomUpdate) {
                adapter.isBusy = true
                adapter.loadingMessage = parent.context.resources.getString(R.string.new_properties_detail_room_update)
                holder.viewModel.requestRoomtypeByBlock(params)
            }
        }
        adapter.isRoomSpinnerBlocked = false
        adapter.isBlockSpinnerReady = true
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit

}
