/*
 * Event with an int type plus an int code, a string map, or both, depending on the constructor.
 * Omitted fields keep their defaults, so code is 0 and info is null when not passed. This means an
 * omitted code cannot be told apart from a real 0.
 */
package com.cyratix.taoguo.event;

import java.util.Map;

public class PayEvent {
    public int type;
    public int code;
    public Map<String, String> info;

    public PayEvent(int type, int code, Map<String, String> info) {
        this.type = type;
        this.code = code;
        this.info = info;
    }

    public PayEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public PayEvent(int type, Map<String, String> info) {
        this.type = type;
        this.info = info;
    }
}
