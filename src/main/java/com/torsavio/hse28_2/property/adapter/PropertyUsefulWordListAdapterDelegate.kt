/*
 * Lets a word list adapter report touches and hand back its updated WordItem list.
 */
package com.torsavio.hse28_2.property.adapter

import com.torsavio.hse28_2.property.controller.WordItem

public interface PropertyUsefulWordListAdapterDelegate {
    fun itemOnTouch()
    fun updateWordList(wordItemList : MutableList<WordItem>)
}
