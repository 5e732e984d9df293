/*
 * Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map): screen points to map points and back, for the
 * plain map's flat scale (360 degrees over 256 * 2^zoom px), centred on the map's target.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapView mapView;
    private final BaiduMap map;

    Projection(MapView mapView, BaiduMap map) {
        this.mapView = mapView;
        this.map = map;
    }

    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, map.getMapStatus().zoom));
    }

    /** The point is in the map view's own coordinates, as the SDK's screen points are. */
    public LatLng fromScreenLocation(Point point) {
        LatLng target = map.getMapStatus().target;
        double dx = point.x - mapView.getWidth() / 2.0;
        double dy = point.y - mapView.getHeight() / 2.0;
        return new LatLng(target.latitude - dy * degreesPerPixel(), target.longitude + dx * degreesPerPixel());
    }

    /** In the map view's own coordinates. */
    Point toViewLocation(LatLng latLng) {
        LatLng target = map.getMapStatus().target;
        return new Point((int) Math.round(mapView.getWidth() / 2.0 + (latLng.longitude - target.longitude) / degreesPerPixel()),
                (int) Math.round(mapView.getHeight() / 2.0 - (latLng.latitude - target.latitude) / degreesPerPixel()));
    }
}
