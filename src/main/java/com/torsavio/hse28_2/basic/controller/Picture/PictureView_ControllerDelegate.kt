/*
 * Callback for reporting the index of a selected picture.
 */
package com.torsavio.hse28_2.basic.controller.Picture

interface PictureView_ControllerDelegate
{
    fun didSelectPic(select:Int)
}
