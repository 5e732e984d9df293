/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): how to locate. The plain
 * LocationClient has one fixed source, so only isNeedAddress (the city) makes a difference.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }
}
