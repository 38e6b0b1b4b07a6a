/*
 * Event carrying one int dy; the no-arg constructor leaves it at 0.
 */
package com.cyratix.taoguo.event;

public class ScrollEvent {
    public int dy;

    public ScrollEvent() {
    }

    public ScrollEvent(int dy) {
        this.dy = dy;
    }
}
