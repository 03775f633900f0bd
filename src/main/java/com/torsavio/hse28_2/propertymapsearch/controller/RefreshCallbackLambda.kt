/*
 * Wraps the fragment's loadFormAction so it can be called as a function. When that action is null,
 * the call does nothing.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyListBottomSheetDialogFragment

class RefreshCallbackLambda(
    private val fragment: PropertyListBottomSheetDialogFragment
)
{
    operator fun invoke()
    {
        fragment.loadFormAction?.invoke()
    }
}
