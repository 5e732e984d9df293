/*
 * Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework), a plain stand-in: hands out a Platform by name.
 */
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
