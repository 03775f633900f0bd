/*
 * Declares the callbacks for detail-screen events: entered keywords, list refresh, updated data at
 * an adapter position, and a favourite tap.
 */
package com.torsavio.hse28_2.furniture.Controller

import com.torsavio.hse28_2.furniture.Model.FurnitureBundle

interface FurnitureDetail_ViewControllerDelegate{
    fun didEnterKeywordsCriteria(keywords : String)
    fun refreshList()
    fun didDataUpdate(furniture: FurnitureBundle?, adapterPosition: Int)
    fun didClickFav(adapterPosition: Int)
}
