/*
 * Draws map markers for PropertyItem listings as rounded labels showing each item's detailName,
 * and sizes cluster labels by summing the items' remainCount values. onBeforeClusterItemRendered
 * gives every new marker the olivedrab style. Once the marker exists, onClusterItemRendered tags
 * it with its item. It then repaints the marker royal blue and raises it when its detailUrl
 * matches the item passed to setSelectedItem, and resets every other marker to olivedrab.
 * getBucket latches the clustered flag when a cluster holds an item sharing the selected item's
 * detailCatId, and reports it to the delegate; the flag stays true until setClustered(false) is
 * called.
 */
package com.torsavio.hse28_2.propertymapsearch.model

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import clusterrenderer.BaseClusterRenderer
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.ui.IconGenerator
import com.torsavio.hse28_2.basic.model.createRoundedDrawable
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import hk.com.squarefoot.app.R
import listing.model.PropertyItem

class NewPropertiesClusterRenderer : BaseClusterRenderer<PropertyItem> {

    /**
     * Receives isClustered(true) from getBucket; while it is null, nothing is notified.
     */
    private var itemRendererDelegate: NewPropertiesItemRendererDelegate? = null
    /**
     * Latch used by getBucket: once true it is no longer re-evaluated there, and only setClustered
     * can clear it.
     */
    private var clustered = false
    private val context: Context
    /**
     * Item to highlight; it is compared by detailUrl when rendering and by detailCatId in
     * getBucket.
     */
    private var selectedItem: PropertyItem? = null


    constructor(context: Context, map: GoogleMap, clusterManager: ClusterManager<PropertyItem>) : super(
        context,
        map,
        clusterManager
    ) {
        this.context = context

    }



    /**
     * Runs before the marker exists, so it can only fill in options; the selected item is
     * repainted later in onClusterItemRendered.
     */
    override fun onBeforeClusterItemRendered(item: PropertyItem, markerOptions: MarkerOptions) {

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)

        val tv = TextView(context)
        // Padding values are raw pixels, not dp.
        tv.setPadding(20, 5, 20, 10)
        tv.text = item.detailName
        tv.setLayoutParams(layoutParams)
        tv.setTextColor(ContextCompat.getColor(context, R.color.color_white))

        val iCon = IconGenerator(context)
        iCon.setBackground(
            createRoundedDrawable(
                context,
                1,
                10f,
                R.color.color_black,
                R.color.color_olivedrab
            )
        )
        iCon.setContentView(tv)

        val bitmap = iCon.makeIcon()
        markerOptions.position(item.position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))

    }

    override fun onClusterItemRendered(clusterItem: PropertyItem, marker: Marker) {
        // Stores the item on the marker so code that holds only the Marker, such as a click
        // handler, can read it back with getTag.
        marker.setTag(clusterItem)

        // Highlight the marker of the selected item, restyle all others
        if (selectedItem != null) {
            // Selection is matched by detailUrl equality.
            if (selectedItem?.detailUrl == clusterItem.detailUrl) {

                // 1.1 is above the 1 given to other markers, so the highlighted label draws on top
                // where labels overlap.
                marker.setZIndex(1.1f);
                applyMarkerIcon(
                    marker,
                    clusterItem,
                    R.color.color_black,
                    R.color.color_royal_blue
                )
                return

            }
        }
        // Every non-selected item is reset to olivedrab so a previously highlighted marker
        // loses its colour, also when the selection has been cleared.
        marker.setZIndex(1f);
        applyMarkerIcon(
            marker,
            clusterItem,
            R.color.color_black,
            R.color.color_olivedrab
        )


    }


    fun setClustered(clustered: Boolean) {
        this.clustered = clustered
    }

    fun setItemRendererDelegate(itemRendererDelegate: NewPropertiesItemRendererDelegate?) {
        this.itemRendererDelegate = itemRendererDelegate
    }

    /**
     * Rebuilds the label bitmap from scratch with the given border and fill colour resources and
     * swaps it onto a marker that already exists; it serves both the selected and the reset style.
     */
    fun applyMarkerIcon(
        marker: Marker,
        clusterItem: PropertyItem,
        borderColor: Int,
        color: Int
    ) {

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        // Spacing here is set as margins on the layout params, where onBeforeClusterItemRendered
        // uses padding on the TextView.
        layoutParams.setMargins(20, 5, 20, 10)

        val tv = TextView(context)
        tv.setText(clusterItem.detailName)
        tv.setLayoutParams(layoutParams)
        tv.setTextColor(ContextCompat.getColor(context, R.color.color_white))


        val iCon = IconGenerator(context)
        iCon.setBackground(
            createRoundedDrawable(context, 1, 10f, borderColor, color)

        )

        iCon.setContentView(tv)

        val bitmap = iCon.makeIcon()
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
    }

    /**
     * Only stores the value; markers change on their next onClusterItemRendered call, which this
     * class does not trigger itself.
     */
    fun setSelectedItem(selectedItem: PropertyItem?) {
        this.selectedItem = selectedItem
    }

    // Sums the remaining counts and notes whether the selected item is inside this cluster
    override fun getBucket(cluster: Cluster<PropertyItem>): Int {
        val items = cluster.items

        var bucket = 0
        for (item in items) {

            // Any exception skips the rest of this item, including the selection check, and the
            // loop carries on with the next item.
            try {
                // A null remainCount or a null conversion result adds 0; e.g. items whose
                // remainCount converts to 3 and 5, plus one with null, give a bucket of 8.
                val count = item.remainCount?.stringToIntOrNull() ?: 0
                bucket += count
                // Once any item has matched, later items are not checked again.
                if (!clustered) {
                    clustered = selectedItem?.detailCatId == item.detailCatId
                }
            } catch (e: Exception) {

            }
        }


        // The delegate is told only when the flag is true; a false result sends nothing.
        if (clustered) {
            itemRendererDelegate?.isClustered(clustered)
        }



        return bucket
    }


    override fun getClusterText(bucket: Int): String {
        var text = super.getClusterText(bucket)

        // Removes every plus sign from the parent's label, so a text such as 10+ is shown as 10.
        text = text.replace("+", "")


        return text

    }

}
