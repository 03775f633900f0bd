/*
 * Invokes the controller's completion callback if one is set; otherwise does nothing.
 */
package com.torsavio.hse28_2.property.controller

fun PropertyDetailViewController.runCompletionAction() {
    completionAction?.invoke()
}
