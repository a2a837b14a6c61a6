package com.baidu.mapapi.map;

// Stand-in for the map SDK's logo positions.
public enum LogoPosition {
    /**
     * Only the position the app uses; the SDK has more.
     */
    logoPostionleftBottom
}
