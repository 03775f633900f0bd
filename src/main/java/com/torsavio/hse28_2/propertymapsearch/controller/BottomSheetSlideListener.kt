/*
 * Reacts to a bottom sheet's drags and settles on behalf of PropertyMapSearchViewController, whose
 * fields it reads and writes. Dragging only logs sizes and records the sheet's top edge. Settling
 * resizes the sheet container, resets selections and the camera on hide, and toggles the handle
 * and shadow.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torsavio.hse28_2.propertymapsearch.model.NewPropertiesClusterRenderer
import com.torsavio.hse28_2.propertymapsearch.model.PropertyClusterRenderer
import prefs.AppPreferences

class BottomSheetSlideListener(
    private val behavior: BottomSheetBehavior<FrameLayout>,
    private val controller: PropertyMapSearchViewController,
    private val layout: FrameLayout,
) : BottomSheetBehavior.BottomSheetCallback() {
    /**
     * Called on each drag or settle frame. The log lines change nothing, and after each call
     * sheetTop holds the sheet's latest top in pixels.
     */
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        Log.d("BottomSheet", "slideOffset: $slideOffset")
        Log.d("BottomSheet", "bottomSheet: " + bottomSheet.height)
        Log.d("BottomSheet",
            "rvheight: " +
                    (bottomSheet.height - controller.sheetHeaderHeight)
        )
        Log.d("BottomSheet", "rvheight: " + controller.calculateRecyclerViewHeight())
        Log.d("BottomSheet", "screenHeight: " + controller.screenHeight)

        Log.d("BottomSheet", "screenHeight:view " + controller.requireView().height)
        Log.d("BottomSheet", "screenHeight:sheetView " + controller.sheetView?.height)
        controller.sheetTop = bottomSheet.top
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        Log.d("BottomSheet", "state changed: $newState" + "   behavior.state:" + behavior.state)
        // Dragging, settling and expanded states have no branch here, so they only reach the
        // visibility lines below.
        when (newState) {
            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                // The list is resized only while a marker is selected and the list is showing. The
                // container below is resized in either case.
                if (controller.selectedMarker != null && controller.isPropertyListVisible) {
                    controller.propertyListFragment?.updateListHeight( controller.halfExpandedHeight)
                }
                // Changing the existing layoutParams in place does not re-measure the view, which
                // is why requestLayout is called before invalidate.
                layout.layoutParams.height = controller.halfExpandedHeight
                layout.requestLayout()
                layout.invalidate()
                // The showcase is shown whenever the saved flag is false, including when it was
                // never saved, since false is the default.
                if (!AppPreferences.getBoolean("map_estate_center", false)) {
                    controller.showcaseView?.show()
                }
            }

            BottomSheetBehavior.STATE_HIDDEN -> {
                // Hiding the sheet restores the search bar and map tools and clears list, cluster
                // and property selections.
                controller.propertyListFragment?.hideList()
                controller.searchBarView?.visibility = View.VISIBLE
                controller.mapToolsView?.visibility = View.VISIBLE
                (controller.propertyClusterManager?.renderer as? PropertyClusterRenderer)?.setSelectedItem(null)
                (controller.newPropertiesClusterManager?.renderer as? NewPropertiesClusterRenderer)?.setSelectedItem(null)
                controller.selectedProperty = null
                controller.selectedNewProperty = null
                // Both renderers and both selection fields are cleared first, so refreshClusters
                // starts from no selection. The safe casts skip renderers of other types.
                controller.refreshClusters()
                if (controller.selectedMarker != null) {
                    controller.selectedClusterItem = null
                    controller.selectedMarker?.remove()
                    controller.isMarkerFocused = false
                    // If keepCameraPosition is false, the camera returns to
                    // previousCameraPosition, or to the default view when none is stored.
                    if (!controller.keepCameraPosition) {
                        if (controller.previousCameraPosition == null) controller.moveCameraToDefault()
                        else controller.restoreCameraPosition()
                        Log.i("cameraPosition", "" + controller.googleMap?.cameraPosition)
                    }
                    controller.selectedMarker = null
                }
            }

            BottomSheetBehavior.STATE_COLLAPSED -> {
                if (controller.selectedMarker != null && controller.isPropertyListVisible) {
                    controller.propertyListFragment?.updateListHeight( controller.collapsedHeight)
                }
                layout.layoutParams.height = controller.collapsedHeight
                layout.requestLayout()
                layout.invalidate()
                if (!AppPreferences.getBoolean("map_estate_center", false)) {
                    controller.showcaseView?.show()
                }
            }
        }
        // Runs for every new state. The handle and shadow are gone only when the sheet is hidden,
        // so for example they reappear when it goes from hidden to collapsed.
        controller.sheetHandleView?.visibility  = if(newState == BottomSheetBehavior.STATE_HIDDEN) View.GONE else View.VISIBLE
        controller.sheetShadowView?.visibility = if(newState == BottomSheetBehavior.STATE_HIDDEN) View.GONE else View.VISIBLE
    }
}
