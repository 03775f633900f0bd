/*
 * Declares the callback that receives keywords entered in a detail HTML view.
 */
package com.torsavio.hse28_2.furniture.Controller

interface FurnitureDetailHtml_ViewControllerDelegate{
    fun didEnterKeywordsCriteria(keywords : String)
}
