/*
 * Callbacks for reporting data updates, deletions, favourite clicks and entered keywords; item
 * events carry the adapter position of the affected row.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender

interface PropertyDetailViewControllerDelegate {
    fun didDataUpdate(
        searchRender: SearchRender?,
        adapterPosition: Int
    )

    fun didDelete(adapterPosition: Int)

    fun didClickFav(adapterPosition: Int)

    fun didEnterKeywordsCriteria(keywords: String)
}
