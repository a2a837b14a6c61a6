package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the map SDK's map controller: keeps the markers and the map status it is given.
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private MapStatus mMapStatus = new MapStatus(12f, null);
    private OnMarkerClickListener mMarkerClickListener;
    private int mMapType = MAP_TYPE_NORMAL;

    BaiduMap() {
    }

    // There are no tiles to fetch, so the map is loaded at once.
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public Marker addOverlay(OverlayOptions options) {
        // Any options other than MarkerOptions throw ClassCastException here, while the SDK also
        // draws other overlays.
        Marker marker = new Marker((MarkerOptions) options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = update.apply(mMapStatus);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The duration is ignored and the status is set at once, where the SDK animates.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    // A tap on a marker: hands it to the marker-click listener.
    public boolean performMarkerClick(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    // The markers the map shows, in the order they were added.
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }
}
