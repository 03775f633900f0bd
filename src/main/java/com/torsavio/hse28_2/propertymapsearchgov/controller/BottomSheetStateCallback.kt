/*
 * Keeps the map screen's layout in step with the bottom sheet's state. On collapsed and
 * half-expanded, it resizes `layout` to the controller's matching height and passes that height to
 * the list sheet when the list is visible. It also shows the estate-center showcase while the
 * "map_estate_center" preference is false. On hidden, it restores the header and content and, when
 * markers or search text exist, clears the selection and the map's near markers. After every state
 * change, the top and bottom panels are hidden only while the sheet is hidden; onSlide stores the
 * sheet's top edge in the controller.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torsavio.hse28_2.basic.model.AppUtils
import prefs.AppPreferences

class BottomSheetStateCallback(
    private val bottomSheetBehavior: BottomSheetBehavior<FrameLayout>,
    private val controller: PropertyMapSearchGovController,
    private val layout: FrameLayout
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Local helper posted to the map view later; the script result is ignored and nothing runs
        // without a map view.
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

            BottomSheetBehavior.STATE_COLLAPSED -> {
                if (controller.isListVisible()) {
                    // Adds 100 px to the collapsed height and converts it with the sheet's display
                    // metrics. For example, a 400 px height passes 500 px into AppUtils.pxToDp.
                    controller.getListBottomSheet()
                        ?.updateNearMarkers(
                            AppUtils.pxToDp(
                                controller.getCollapsedHeight() + 100,
                                bottomSheet.context.resources.displayMetrics
                            )
                        )
                }
                // The new height takes effect only after requestLayout; invalidate then redraws
                // the layout.
                layout.layoutParams.height = controller.getCollapsedHeight()
                layout.requestLayout()
                layout.invalidate()

                            // The showcase is shown each time this state is reached while the
                            // preference is false or absent, since it defaults to false.
                            if(!AppPreferences.getBoolean("map_estate_center",false)){
                                controller.getEstateCenterShowcase()?.show()
                            }

            }
            // Same steps as collapsed, but using the half-expanded height, for example 800 px
            // passes 900 px into pxToDp.
            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                if (controller.isListVisible()) {
                    controller.getListBottomSheet()
                        ?.updateNearMarkers(
                            AppUtils.pxToDp(
                                controller.getHalfExpandedHeight() + 100,
                                bottomSheet.context.resources.displayMetrics
                            )
                        )
                }
                layout.layoutParams.height = controller.getHalfExpandedHeight()
                layout.requestLayout()
                layout.invalidate()


                if(!AppPreferences.getBoolean("map_estate_center",false)){
                    controller.getEstateCenterShowcase()?.show()
                }

            }


            BottomSheetBehavior.STATE_HIDDEN -> {
                // Header and content are made visible again whenever the sheet hides.
                controller.getHeaderView()?.apply {
                    visibility = View.VISIBLE
                }
                controller.getContentView()?.apply {
                    visibility = View.VISIBLE
                }
                // Resets only when there is marker list JSON or search text; a null counts as
                // length 0.
                if ((controller.getMarkerListJson()
                        ?.length ?: 0) > 0 || (controller.getSearchText()?.length ?: 0) > 0
                ) {
                    controller.onRefresh()
                    controller.setSelectedEstate(null)
                    controller.setSelectedProperty(null)
                    controller.setSelectedId(null)
                    controller.setListVisible(false)
                    // When the map is not ready, refreshes the eye icon if no estate is selected,
                    // and the full map state otherwise.
                    if (controller.isMapReady().not()) {
                        if (controller.getSelectedEstate() == null) {
                            controller.refreshEyeIconState()
                        } else {
                            controller.refreshMapState()
                        }
                    }
                    // Queued on the web view so the script runs after this callback has finished.
                    controller.getMapView()?.post {
                        clearNearMarkerList(controller)
                    }

                }
            }
        }

        // Runs for every new state, after the branch above, so the panels always match the latest
        // state.
        controller.getTopPanel()?.apply {
            visibility = if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        controller.getBottomPanel()?.apply {
            visibility = if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }


    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        Log.d("BottomSheet", "slideOffset: $slideOffset")
        Log.d("BottomSheet", "bottomSheet: ${bottomSheet.height}")

        // rvheight is the sheet height minus the header height and is only logged.
        val rvheight = bottomSheet.height - controller.getHeaderHeight()
        Log.d("BottomSheet", "rvheight: $rvheight")

        val screenDiagonalInches = controller.getScreenDiagonalInches()
        Log.d("BottomSheet", "rvheight: $screenDiagonalInches")
        Log.d("BottomSheet", "screenHeight: ${controller.getBottomSheetHeight()}")
        Log.d("BottomSheet", "screenHeight:view ${controller.requireView().height}")
        val sheetView = controller.getBottomSheetView()
        Log.d("BottomSheet", "screenHeight:sheetView ${sheetView?.height}")

        // Called on every slide step, so the controller always holds the sheet's current top edge
        // in pixels.
        controller.setSheetTop(bottomSheet.top)

    }
}
