/*
 * The builder sets only the zoom, so each built status has a null target.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the map SDK's map status (centre and zoom level).
public class MapStatus {

    public final float zoom;
    public final LatLng target;

    MapStatus(float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    public static class Builder {

        private float mZoom = 12f;
        private LatLng mTarget;

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mZoom, mTarget);
        }
    }
}
