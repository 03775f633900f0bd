/*
 * Gives the host activity's ViewModelStore, so ViewModels resolve at activity scope rather than
 * fragment scope.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
