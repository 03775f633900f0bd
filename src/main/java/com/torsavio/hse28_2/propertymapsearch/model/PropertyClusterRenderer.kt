/*
 * Draws map markers for ResultCat results as rounded labels reading name and count, and sizes
 * cluster labels by summing the items' counts. Each marker is first built in olivedrab. After it
 * is added, onClusterItemRendered tags it with its item. While a selection is set, it paints the
 * item whose id and name both match in royal blue above the rest and returns every other marker to
 * olivedrab; with no selection the marker keeps its first icon. getBucket latches the clustered
 * flag on an id match and reports it to the delegate, and the flag stays set until
 * setClustered(false).
 */
package com.torsavio.hse28_2.propertymapsearch.model

import android.content.Context
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.map.model.ResultCat
import clusterrenderer.BaseClusterRenderer
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.ui.IconGenerator
import com.torsavio.hse28_2.basic.model.createRoundedDrawable
import hk.com.squarefoot.app.R

class PropertyClusterRenderer : BaseClusterRenderer<ResultCat> {

    private var itemRendererDelegate: ItemRendererDelegate? = null
    private var clustered = false
    private val context: Context
    private val iconGenerator: IconGenerator
    /**
     * Selected result; id and name are both matched when rendering, but only id is matched in
     * getBucket.
     */
    private var selectedItem: ResultCat? = null


    constructor(context: Context, map: GoogleMap, clusterManager: ClusterManager<ResultCat>) : super(
        context,
        map,
        clusterManager
    ) {
        this.context = context
        iconGenerator = IconGenerator(context)
    }

    override fun onBeforeClusterItemRendered(item: ResultCat, markerOptions: MarkerOptions) {
        val tv = TextView(context)
        tv.setPadding(20, 5, 20, 10)
        // Label reads the name followed by the count in brackets, e.g. a name A with count 12
        // shows A (12).
        tv.text = "${item.name} (${item?.count})"
        tv.setTextColor(ContextCompat.getColor(context, R.color.color_white))

        var iCon = IconGenerator(context)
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
        // With no title or snippet, the marker has no info window text to show.
        markerOptions.title(null)
        markerOptions.snippet(null)
        markerOptions.position(item.getPosition());
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))

    }

    override fun onClusterItemRendered(clusterItem: ResultCat, marker: Marker) {
        // Lets code holding only the Marker, such as a click handler, read the ResultCat back with
        // getTag.
        marker.setTag(clusterItem)

        // Highlight the marker of the selected item, restyle all others
        if (selectedItem != null) {
            // Both id and name must equal the rendered item's values to count as selected.
            if (selectedItem?.id == clusterItem.id) {
                if (selectedItem?.name == clusterItem.name) {

                    // 1.1 sits above the 1 used for other markers, so the selected label draws on
                    // top.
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

            // Reached only while a selection exists; a marker that does not match loses any
            // earlier highlight.
            marker.setZIndex(1f);
            applyMarkerIcon(
                marker,
                clusterItem,
                R.color.color_black,
                R.color.color_olivedrab
            )
        }


    }

    /**
     * Defers to the parent, then logs the item's position.
     */
    override fun onClusterItemUpdated(item: ResultCat, marker: Marker) {
        super.onClusterItemUpdated(item, marker)

        Log.i("onClusterItemUpdated", "${item.position} ")
    }

    fun setClustered(clustered: Boolean) {
        this.clustered = clustered
    }

    fun setItemRendererDelegate(itemRendererDelegate: ItemRendererDelegate?) {
        this.itemRendererDelegate = itemRendererDelegate
    }

    /**
     * Builds a fresh label bitmap with the given border and fill colour resources and replaces the
     * icon of a marker that already exists.
     */
    fun applyMarkerIcon(
        marker: Marker,
        clusterItem: ResultCat,
        borderColor: Int,
        color: Int
    ) {
        val tv = TextView(context)
        tv.setPadding(20, 5, 20, 10)
        tv.text = "${clusterItem.name} (${clusterItem.count})"
        // The colour is read through the TextView's own context, which is the context passed to
        // its constructor above.
        tv.setTextColor(tv.context.let { ContextCompat.getColor(it, R.color.color_white) })


        var iCon = IconGenerator(context)
        iCon.setBackground(
            createRoundedDrawable(context, 1, 10f, borderColor, color)

        )

        iCon.setContentView(tv)

        val bitmap = iCon.makeIcon()
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
    }

    /**
     * Only stores the value; restyling happens on the next onClusterItemRendered call.
     */
    fun setSelectedItem(selectedItem: ResultCat?) {
        this.selectedItem = selectedItem
    }

    /**
     * Adds only a log line after the parent's registration.
     */
    override fun setOnClusterItemClickListener(listener: ClusterManager.OnClusterItemClickListener<ResultCat>?) {
        super.setOnClusterItemClickListener(listener)

        Log.i("setOnClusterItemClickListener", "setOnClusterItemClickListener")
    }

    // Sums the item counts and notes whether the selected item is inside this cluster
    override fun getBucket(cluster: Cluster<ResultCat>): Int {
        val items = cluster.items

        var bucket = 0
        for (item in items) {

            try {
                // If toInt throws, that item adds nothing and also skips the id check below, and
                // the loop goes on; e.g. counts 4 and 6 give a bucket of 10.
                bucket += item.count.toInt()
                // Once set, the flag is not re-evaluated for later items.
                if (!clustered) {
                    clustered = selectedItem?.id == item.id
                }
            } catch (e: Exception) {

            }
        }


        // The delegate hears only a true result.
        if (clustered) {
            itemRendererDelegate?.isClustered(clustered)
        }



        return bucket
    }


    override fun getClusterText(bucket: Int): String {
        var text = super.getClusterText(bucket)

        // Strips every plus sign from the parent's text, so 10+ becomes 10.
        text = text.replace("+", "")


        return text

    }


}
