// Stands in for the Hyphenate (Easemob) chat SDK's com.hyphenate.EMConnectionListener (its AAR needs native libraries).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
