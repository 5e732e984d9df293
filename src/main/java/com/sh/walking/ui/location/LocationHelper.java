/*
 * Singleton that runs one Baidu location client at a time. start builds and configures a client
 * and registers the caller's listener; stop halts that client, unregisters the listener and drops
 * the client.
 */
package com.sh.walking.ui.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位管理类
 */
public class LocationHelper {


    private static LocationHelper instance;

    /**
     * Created lazily; the null check is repeated inside the lock so two threads cannot both build
     * an instance.
     */
    public static LocationHelper getInstance() {
        if (instance == null)

            synchronized (LocationHelper.class) {

                if (instance == null) {
                    instance = new LocationHelper();
                }

            }
        return instance;
    }


    private LocationClient client;


    public void start(Context context, BDAbstractLocationListener listener) {
        // Each call builds a new client and replaces the field, so stop reaches only the client
        // from the latest start.
        client = new LocationClient(context);

        LocationClientOption option = new LocationClientOption();
        //可选，设置是否打开gps
        option.setOpenGps(true);
        //设置坐标类型为bd09ll
        option.setCoorType("bd09ll");
        //设置定位优先级
        option.setPriority(1);
        //设置定位间隔
        option.setScanSpan(0);
        //可选，设置是否需要地址信息
        option.setIsNeedAddress(true);
        //可选，设置是否需要周边POI信息
        option.setIsNeedLocationPoiList(true);
        //可选，设置是否需要位置语义化结果
        option.setIsNeedLocationDescribe(true);

        client.setLocOption(option);

        client.registerLocationListener(listener);
        client.start();

    }


    public void stop(BDAbstractLocationListener listener) {

        if (client != null) {
            client.stop();
            client.unRegisterLocationListener(listener);
            // Clearing the field makes a second stop do nothing.
            client = null;
        }
    }


}
