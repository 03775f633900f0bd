/*
 * Callback contract a picker uses to report the selected map of Uri to Int, either on cancel or on
 * confirm.
 */
package com.torsavio.hse28_2.basic.controller.Picker

import android.net.Uri

interface Picker_ViewControllerDelegate
{
    fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>)
    fun didSelectPic(selectedItems: MutableMap<Uri, Int>)
}
