/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), a plain stand-in: after start() it
 * reports one fix to the registered listeners on the main thread. The fix comes from the system properties
 * walking.location.lat, walking.location.lng and walking.location.city (the city only with isNeedAddress), by
 * default the app's default map centre, 31.24169, 121.49491 in 上海.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation();
            location.setLatitude(Double.parseDouble(System.getProperty("walking.location.lat", "31.24169")));
            location.setLongitude(Double.parseDouble(System.getProperty("walking.location.lng", "121.49491")));
            if (option.isNeedAddress) {
                location.setCity(System.getProperty("walking.location.city", "上海"));
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * This posts a single fix whatever the option's scan span, whereas Baidu's client repeats
     * fixes at that interval when it is 1000 ms or more.
     */
    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}
