// Stands in for Baidu Location's com.baidu.location.BDLocationListener (the Baidu location SDK is not on Maven Central).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
