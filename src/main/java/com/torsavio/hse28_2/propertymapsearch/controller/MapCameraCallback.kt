/*
 * Camera animation callback that resets the map padding to zero and logs the same message whether
 * the animation finishes or is cancelled, so padding applied for the animation is removed in
 * either outcome.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import android.util.Log
import com.google.android.gms.maps.GoogleMap
import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyListBottomSheetDialogFragment

class MapCameraCallback(private val map :GoogleMap,
                        private val fragment : PropertyListBottomSheetDialogFragment) : GoogleMap.CancelableCallback
{
    override fun onCancel()
    {
        map.setPadding(0 , 0 , 0 , 0)
        Log.i(fragment.logTag , "has been onClusterClick.")
    }

    override fun onFinish()
    {
        map.setPadding(0 , 0 , 0 , 0)
        Log.i(fragment.logTag , "has been onClusterClick.")
    }
}
