/*
 * A single-method interface that hands an integer selection to its implementer.
 */
package com.torsavio.hse28_2.basic.Adapter

interface ImageListAdapterDelegate {
    fun didSelectPic(select: Int)
}
