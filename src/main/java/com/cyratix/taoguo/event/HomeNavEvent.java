/*
 * Event carrying a type string and a value string; the no-arg constructor leaves both null.
 */
package com.cyratix.taoguo.event;

public class HomeNavEvent {
    public String type;
    public String value;

    public HomeNavEvent() {
    }

    public HomeNavEvent(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
