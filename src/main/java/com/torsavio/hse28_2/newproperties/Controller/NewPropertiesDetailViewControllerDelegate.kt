/*
 * Single no-argument callback fired when the favourite control is clicked.
 */
package com.torsavio.hse28_2.newproperties.Controller

/**
 * Delegate for NewPropertiesDetailViewController
 */
interface NewPropertiesDetailViewControllerDelegate {
    fun didClickFav()
}
