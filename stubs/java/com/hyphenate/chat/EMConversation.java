// Stands in for the Hyphenate (Easemob) chat SDK's com.hyphenate.chat.EMConversation (its AAR needs native libraries):
// the messages between two users, oldest first.
package com.hyphenate.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
    final List<EMMessage> messages = new CopyOnWriteArrayList<>();

    public List<EMMessage> getAllMessages() {
        return messages;
    }
}
