/*
 * Declares the callback that reports a form's result string and the action that produced it.
 */
package com.torsavio.hse28_2.furniture.Controller

import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel

interface FurnitureForm_ViewControllerDelegate{
    fun didUpdateFurniture(result : String?, action: FurnitureForm_DataModel.ACTION?)
}
