/*
 * Supplies a placeholder SearchRender whose constructor arguments are all blank strings, nulls,
 * false or zero.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.searchRender

object SearchRenderFactory {
    /**
     * The arguments are positional, so they must match the order of SearchRender's constructor.
     */
    fun createEmpty(): SearchRender =
            SearchRender("", "", "", "", "", "", "", "", "", "", "",
                    null, "", "", "", "", false, false, false, false, false, "", null, 0, "",
                    "", "", "", "", "", "", "", false, null, "", "", "", "", null, "",
                    0, 0, 0, "", "", "", null, "",
                    null, null, null, null, false)
}
