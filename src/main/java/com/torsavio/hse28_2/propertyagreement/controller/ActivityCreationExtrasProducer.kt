/*
 * Supplies ViewModel creation extras: the given producer's result if one exists, otherwise the
 * host activity's defaults; needs an attached fragment.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
