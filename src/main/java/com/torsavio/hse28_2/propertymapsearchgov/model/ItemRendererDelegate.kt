/*
 * Callback interface whose implementer is handed a single Boolean through isClustered.
 */
package com.torsavio.hse28_2.propertymapsearchgov.model

interface ItemRendererDelegate{
    fun isClustered(isClustered : Boolean)
}
