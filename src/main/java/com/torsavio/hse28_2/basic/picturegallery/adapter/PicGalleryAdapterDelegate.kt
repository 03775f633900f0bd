/*
 * Lets a gallery adapter ask its owner to open the gallery.
 */
package com.torsavio.hse28_2.basic.picturegallery.adapter

interface PicGalleryAdapterDelegate {
    fun openPicGallery()
}
