package com.baidu.mapapi.map;

import android.view.View;

// Stand-in for the map SDK's marker image: keeps the resource or the view it was made from.
public class BitmapDescriptor {

    private final int mResourceId;
    private final View mView;

    BitmapDescriptor(int resourceId, View view) {
        mResourceId = resourceId;
        mView = view;
    }

    // The view a marker image was made from (null for one made from a resource).
    public View getView() {
        return mView;
    }
}
