// Stands in for the Hyphenate (Easemob) chat SDK's com.hyphenate.chat.EMTextMessageBody (its AAR needs native libraries).
package com.hyphenate.chat;

public class EMTextMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
