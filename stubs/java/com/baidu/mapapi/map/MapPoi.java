/*
 * Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): a place label on the map; the plain map has none.
 */
package com.baidu.mapapi.map;

/**
 * Has no getters, unlike the SDK's MapPoi, which gives the label's name and position.
 */
public class MapPoi {
}
