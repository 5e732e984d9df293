/*
 * Four version strings, android, ios, androidVersion and iosVersion, each with a getter and setter
 * and no parsing or comparison here.
 */
package com.sh.walking.response;

public class VersionResponse {

    private String android;
    private String ios;
    private String androidVersion;
    private String iosVersion;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public String getIos() {
        return ios;
    }

    public void setIos(String ios) {
        this.ios = ios;
    }

}
