/*
 * Handles back presses by forwarding each one to the controller's backAction; a null action
 * consumes the press without effect.
 */
package com.torsavio.hse28_2.property.controller

import androidx.activity.OnBackPressedCallback

class ControllerBackCallback(
    val propertyDetailViewController: PropertyDetailViewController
) :
        OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            propertyDetailViewController.backAction?.invoke()
        }
    }
