package com.wz.location.map.util;

import android.content.Context;

import com.mapbox.mapboxsdk.Mapbox;

public class WzManager {
    /**
     * Call before creating any Mapbox map view; returns nothing.
     */
    public static void getInstance(Context context) {
        Mapbox.getInstance(context, "YOUR_MAPBOX_ACCESS_TOKEN");
    }
}
