// Stands in for the Hyphenate (Easemob) chat SDK's com.hyphenate.chat.EMChatManager (its AAR needs native libraries).
package com.hyphenate.chat;

public class EMChatManager {
    /** The real SDK reads its on-disk conversations into memory; this stand-in carries no messages, so there is nothing to load. */
    public void loadAllConversations() {
    }
}
