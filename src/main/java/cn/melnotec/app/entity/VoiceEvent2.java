package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * EventBus event posted by utils.VoicePlayService when playback changes state: message is
 * "play_start", "play_pause", "play_finish" or "play_error", state the service's bf_state.
 */
public class VoiceEvent2 implements Serializable {

    private String message;
    private int state;

    public VoiceEvent2(String message, int state) {
        this.message = message;
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }
}
