// Stands in for the Hyphenate (Easemob) chat SDK's com.hyphenate.chat.EMGroupManager (its AAR needs native libraries).
package com.hyphenate.chat;

public class EMGroupManager {
    /** The real SDK reads its on-disk group cache into memory; this stand-in keeps no groups, so there is nothing to load. */
    public void loadAllGroups() {
    }
}
