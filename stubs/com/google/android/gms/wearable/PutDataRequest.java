/*
 * Stand-in for Play services' PutDataRequest: the data put at a path.
 */
package com.google.android.gms.wearable;

import android.os.Bundle;

public class PutDataRequest {
    private final String path;
    private final Bundle dataMap;

    PutDataRequest(String path, Bundle dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public String getPath() {
        return path;
    }

    public Bundle getDataMap() {
        return dataMap;
    }
}
