/*
 * Wraps the fragment's subscribeAction so it can be called like a function. The call does nothing
 * while that action is null.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyListBottomSheetDialogFragment

class InvokeCallbackLambda(
    private val fragment: PropertyListBottomSheetDialogFragment
)
{
    operator fun invoke()
    {
        fragment.subscribeAction?.invoke()
    }
}
