/*
 * Keeps its options' position and icon; setPerspective, setToTop and setFlat do nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the map SDK's marker overlay: holds what its MarkerOptions gave it.
public class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private String mTitle;

    Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPerspective(boolean perspective) {
    }

    public void setToTop() {
    }

    public void setFlat(boolean flat) {
    }
}
