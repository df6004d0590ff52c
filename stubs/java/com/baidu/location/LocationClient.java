// Stands in for Baidu Location's com.baidu.location.LocationClient (the Baidu location SDK is not on Maven Central):
// no network and no GPS. Each start() reports one network fix to the registered listeners on the main thread,
// taken from the system properties baidu.location.city / .lat / .lng, else a placeholder city (北京市); the city is
// only given when the option asks for the address. stop() drops a report not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private final Runnable report = () -> {
        BDLocation fix = new BDLocation(Double.parseDouble(System.getProperty("baidu.location.lat", "39.915")),
                Double.parseDouble(System.getProperty("baidu.location.lng", "116.404")), BDLocation.TypeNetWorkLocation,
                option.isNeedAddress ? System.getProperty("baidu.location.city", "北京市") : null);
        for (BDLocationListener l : listeners) l.onReceiveLocation(fix);
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stop() {
        main.removeCallbacks(report);
    }
}
