// Stands in for Umeng update's com.umeng.update.UpdateResponse (the Umeng update SDK is not on Maven Central):
// the newer version an update check found.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
