/*
 * Declares the callback that receives keywords entered in the list view.
 */
package com.torsavio.hse28_2.furniture.Controller

interface FurnitureList_TableViewControllerDelegate{
    fun didEnterKeywordsCriteria(keywords : String)
}
