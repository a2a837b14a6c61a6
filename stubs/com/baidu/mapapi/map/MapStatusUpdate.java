package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the map SDK's map status change: a new centre, a new zoom, or a whole status.
public class MapStatusUpdate {

    private final MapStatus mStatus;
    private final LatLng mTarget;
    private final Float mZoom;

    MapStatusUpdate(MapStatus status, LatLng target, Float zoom) {
        mStatus = status;
        mTarget = target;
        mZoom = zoom;
    }

    MapStatus apply(MapStatus current) {
        if (mStatus != null) {
            return new MapStatus(mStatus.zoom, mStatus.target != null ? mStatus.target : current.target);
        }
        return new MapStatus(mZoom != null ? mZoom : current.zoom, mTarget != null ? mTarget : current.target);
    }
}
