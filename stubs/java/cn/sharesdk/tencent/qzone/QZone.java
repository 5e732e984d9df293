/*
 * Stand-in for ShareSDK's QZone (cn.sharesdk.tencent.qzone): the name of the QZone platform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
