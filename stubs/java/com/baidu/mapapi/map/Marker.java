/*
 * Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): a marker on the map, shown as an image view.
 */
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    final LatLng position;
    final int zIndex;
    final ImageView view;

    Marker(LatLng position, int zIndex, ImageView view) {
        this.position = position;
        this.zIndex = zIndex;
        this.view = view;
    }

    public int getZIndex() {
        return zIndex;
    }
}
