// Stands in for the Hyphenate (Easemob) chat SDK's com.hyphenate.chat.EMChatManager (its AAR needs native libraries):
// one-to-one conversations between the local users, kept in memory.
package com.hyphenate.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<>();

    /** The real SDK reads its on-disk conversations into memory; this stand-in keeps them in memory already. */
    public void loadAllConversations() {
    }

    /** Delivers the message: it joins the conversation of its sender and receiver. */
    public void sendMessage(EMMessage message) {
        conversation(message.getFrom(), message.getTo()).messages.add(message);
    }

    /** The conversation of the user logged in now with username. */
    public EMConversation getConversation(String username) {
        return conversation(EMClient.getInstance().getCurrentUser(), username);
    }

    private EMConversation conversation(String a, String b) {
        String key = a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
        return conversations.computeIfAbsent(key, k -> new EMConversation());
    }
}
