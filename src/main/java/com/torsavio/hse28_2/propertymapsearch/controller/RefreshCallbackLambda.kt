package com.torsavio.hse28_2.propertymapsearch.controller

class RefreshCallbackLambda(
    private val fragment: PropertyListBottomSheetDialogFragment
)
{
    operator fun invoke()
    {
        // Does nothing when the fragment has no loadFormAction set.
        fragment.loadFormAction?.invoke()
    }
}
