// Stands in for the Tencent location SDK (com.tencent.map.geolocation, not served). Only the
// interval is used; the request level (how much address detail) has no meaning here.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }
}
