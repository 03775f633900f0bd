/*
 * Callback interface that passes one flag saying whether items are clustered.
 */
package com.torsavio.hse28_2.propertymapsearch.model

interface NewPropertiesItemRendererDelegate {
    fun isClustered(isClustered:Boolean)
}
