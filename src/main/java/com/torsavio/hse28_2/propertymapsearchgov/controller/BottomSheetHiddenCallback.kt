/*
 * Handles the bottom sheet reaching the hidden state. When a property is selected and the search
 * text is non-empty, it refreshes the controller and clears the selected estate, property and id.
 * It then hides the list and asks the map web view to run clearNearMarkerList through JavaScript.
 * All state lives in the controller, and this class only goes through its getters and setters;
 * onSlide does nothing.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetHiddenCallback(
    private val bottomSheetBehavior: BottomSheetBehavior<FrameLayout>,
    private val controller: PropertyMapSearchGovController
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Local helper so the JavaScript call can be posted later. The null second argument means
        // the script's result is ignored, and nothing runs when there is no map view.
        fun clearNearMarkerList(controller: PropertyMapSearchGovController) {
            controller.getMapView()?.apply {
                evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)
            }
        }
        Log.d(
            "BottomSheet",
            "state changed: $newState   behavior.state:${bottomSheetBehavior?.state}"
        )
        when (newState) {

            BottomSheetBehavior.STATE_HIDDEN -> {
                // Nothing happens unless a property is currently selected.
                controller.getSelectedProperty()?.let {
                    // Shows the left arrow and hides the right arrow and its container.
                    controller.getArrowViews().leftArrowView.visibility = View.VISIBLE
                    controller.getArrowViews().rightArrowView.visibility = View.GONE
                    controller.getArrowViews().arrowContainer.visibility = View.GONE
                    // A null search text counts as length 0, so it skips the reset just like an
                    // empty one.
                    if ((controller.getSearchText()?.length ?: 0) > 0) {
                        controller.onRefresh()
                        controller.setSelectedEstate(null)
                        controller.setSelectedProperty(null)
                        controller.setSelectedId(null)
                        controller.setListVisible(false)
                        // Runs only while the map is not ready: it refreshes the eye icon when no
                        // estate is selected, and the whole map state otherwise.
                        if (controller.isMapReady().not()) {
                            if (controller.getSelectedEstate() == null) {
                                controller.refreshEyeIconState()
                            } else {
                                controller.refreshMapState()
                            }
                        }
                        // Posting queues the script on the web view's message queue, so it runs
                        // after this state-change handling returns.
                        controller.getMapView()?.post {
                            clearNearMarkerList(controller)
                        }

                    }
                }
            }
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

}
