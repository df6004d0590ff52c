// Stands in for the Hyphenate (Easemob) chat SDK's com.hyphenate.chat.EMMessage (its AAR needs native libraries):
// a one-to-one text message.
package com.hyphenate.chat;

public class EMMessage {
    private final String from, to;
    private final EMTextMessageBody body;

    private EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.body = new EMTextMessageBody(text);
    }

    /** A text message from the user logged in now to username. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The stand-in carries text messages only, so the body is always a text body. */
    public EMTextMessageBody getBody() {
        return body;
    }
}
