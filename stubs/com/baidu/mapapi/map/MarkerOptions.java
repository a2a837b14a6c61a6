/*
 * Only position and icon reach Marker; animateType and zIndex are stored but never read.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the map SDK's marker options.
public class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        none, grow
    }

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private MarkerAnimateType mAnimateType = MarkerAnimateType.none;
    private int mZIndex;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        mAnimateType = type;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    LatLng getPosition() {
        return mPosition;
    }

    BitmapDescriptor getIcon() {
        return mIcon;
    }
}
