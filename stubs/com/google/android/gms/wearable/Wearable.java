/*
 * Stand-in for Play services' Wearable API: there is no paired watch here, so DataApi keeps each data
 * item put, by its path, where a test can read it.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Wearable {
    public static final Object API = new Object();
    public static final DataApi DataApi = new DataApi();

    public static class DataApi {
        private final Map<String, PutDataRequest> dataItems = new HashMap<>();

        public void putDataItem(GoogleApiClient googleApiClient, PutDataRequest request) {
            dataItems.put(request.getPath(), request);
        }

        public PutDataRequest getDataItem(String path) {
            return dataItems.get(path);
        }
    }
}
