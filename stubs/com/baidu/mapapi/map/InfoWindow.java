package com.baidu.mapapi.map;

// Stand-in for the map SDK's info window (the app only declares a field of this type).
public class InfoWindow {
}
