/*
 * Declares a single callback taking no arguments for the furniture view.
 */
package com.torsavio.hse28_2.furniture.Controller

interface FurnitureViewControllerDelegate {
    fun didFurnitureView()
}
