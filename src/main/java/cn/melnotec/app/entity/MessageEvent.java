/*
 * Wraps one mutable message-type string, set by the constructor or the setter and read through the
 * getter.
 */
package cn.melnotec.app.entity;

public class MessageEvent {
    String Message_type;
    public MessageEvent(String Message_type){
        this.Message_type=Message_type;
    }
    public String getMessage_type() {
        return Message_type;
    }

    public void setMessage_type(String message_type) {
        Message_type = message_type;
    }
}
