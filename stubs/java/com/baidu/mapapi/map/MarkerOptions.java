/*
 * Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map): what addOverlay makes a Marker from. The
 * plain map does not animate, so animateType and period are taken and do nothing more.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {

    public enum MarkerAnimateType {
        jump
    }

    LatLng position;
    BitmapDescriptor icon;
    int zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }
}
