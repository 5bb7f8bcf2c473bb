// Stand-in for Google Play services' GoogleApiClient, which no registry here serves. Play
// services is a separate program on a phone; this client only logs each connect and disconnect
// under the tag "AppIndex", so that the app runs without it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

public class GoogleApiClient {
    public void connect() {
        Log.i("AppIndex", "connect");
    }

    public void disconnect() {
        Log.i("AppIndex", "disconnect");
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(String api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
