/*
 * Stand-in for Play services' PutDataMapRequest: a data map to be put at a path.
 */
package com.google.android.gms.wearable;

import android.os.Bundle;

public class PutDataMapRequest {
    private final String path;
    private final Bundle dataMap = new Bundle();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public Bundle getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, new Bundle(dataMap));
    }
}
