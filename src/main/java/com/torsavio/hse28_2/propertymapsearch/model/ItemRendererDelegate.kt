/*
 * Single callback telling an implementer whether an item is clustered.
 */
package com.torsavio.hse28_2.propertymapsearch.model

interface ItemRendererDelegate {
    fun isClustered(isClustered:Boolean)
}
