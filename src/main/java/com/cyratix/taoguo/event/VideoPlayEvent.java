/*
 * Event carrying one play flag; the no-arg constructor leaves it false.
 */
package com.cyratix.taoguo.event;

public class VideoPlayEvent {
    public boolean play;

    public VideoPlayEvent() {
    }

    public VideoPlayEvent(boolean play) {
        this.play = play;
    }
}
