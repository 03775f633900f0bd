/*
 * Callbacks for a favourite click and for reporting whether an optional action was counted.
 */
package com.torsavio.hse28_2.basic.picturegallery.controller

import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel

interface PictureGalleryViewControllerDelegate {
    fun didClickFav()
    fun isCounted(action: PropertyDetailActionDataModel.ACTION? = null, counted: Boolean)
}
