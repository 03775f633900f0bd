/*
 * Callback interface shaped like ItemRendererDelegate but declared as a separate, unrelated type.
 */
package com.torsavio.hse28_2.propertymapsearchgov.model

interface NewPropertiesItemRendererDelegate{
    fun isClustered(isClustered : Boolean)
}
