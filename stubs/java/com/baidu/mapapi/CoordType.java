/*
 * Stand-in for the Baidu map SDK's CoordType (com.baidu.mapapi): the coordinate systems.
 */
package com.baidu.mapapi;

public enum CoordType {
    /**
     * Only BD09LL is defined here; Baidu's CoordType also has GCJ02.
     */
    BD09LL
}
