/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), a plain stand-in: it keeps the map status,
 * markers, info window and my-location data it is given, shows markers and the info window as pictures on the
 * MapView, calls onMapLoaded once the MapView is shown, and hands taps on a marker or on the map to the listeners.
 * Nobody drags or zooms the plain map; once it is loaded, it reports the status changes the app makes.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private float maxZoom = 21;
    private float minZoom = 4;
    private InfoWindow infoWindow;
    private ImageView infoWindowView;
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private boolean loaded;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(mapView, this);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * The data is only kept and never drawn, whereas Baidu's map shows it as the my-location layer
     * once that layer is enabled.
     */
    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        moveTo(new MapStatusUpdate(null, status.zoom));
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update);
        if (loaded && statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    private void moveTo(MapStatusUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? status.zoom : update.zoom;
        status = new MapStatus(update.target != null ? update.target : status.target, Math.max(minZoom, Math.min(maxZoom, zoom)));
        mapView.requestLayout();
    }

    /** The plain map moves at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Marker addOverlay(MarkerOptions options) {
        ImageView view = pictureOf(options.icon);
        final Marker marker = new Marker(options.position, options.zIndex, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        markers.add(marker);
        mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) {
            mapView.removeView(marker.view);
        }
        markers.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        infoWindowView = pictureOf(window.bitmap);
        infoWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.listener != null) {
                    window.listener.onInfoWindowClick();
                }
            }
        });
        mapView.addView(infoWindowView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
        }
        infoWindow = null;
        infoWindowView = null;
    }

    /** A copy: the app recycles the descriptor straight after handing it over. */
    private ImageView pictureOf(BitmapDescriptor descriptor) {
        ImageView view = new ImageView(mapView.getContext());
        view.setImageBitmap(descriptor.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
        return view;
    }

    /** Places the markers and the info window with their bottom centre on their point. */
    void layoutOverlays() {
        for (Marker marker : markers) {
            place(marker.view, marker.position, 0);
        }
        if (infoWindowView != null) {
            place(infoWindowView, infoWindow.position, infoWindow.yOffset);
        }
    }

    private void place(View view, LatLng position, int yOffset) {
        Point point = projection.toViewLocation(position);
        int left = point.x - view.getMeasuredWidth() / 2;
        int bottom = point.y - yOffset;
        view.layout(left, bottom - view.getMeasuredHeight(), left + view.getMeasuredWidth(), bottom);
    }

    void onShown() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }

    void onMapTapped(Point viewPoint) {
        if (mapClickListener != null) {
            // Every tap goes to onMapClick and onMapPoiClick is never called, because the plain
            // map has no points of interest; Baidu's map reports a tap on one through
            // onMapPoiClick.
            mapClickListener.onMapClick(projection.fromScreenLocation(viewPoint));
        }
    }
}
