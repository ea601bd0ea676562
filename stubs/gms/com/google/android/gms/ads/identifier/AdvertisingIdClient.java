/*
 * Stand-in for Google Play services' advertising-id client, which no registry here serves. It
 * lets util/DeviceInfoUtils compile and run: with no Play services on the device, the lookup
 * fails as the real client does there. Left out of the packaged jar; a host app brings the real
 * class.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
