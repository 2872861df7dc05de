/*
 * Stand-in for Google's AdRequest (play-services-ads): a request for the placeholder AdView.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
