/*
 * Event carrying the int is_fav; its initial 0 is always overwritten by the only constructor.
 */
package com.cyratix.taoguo.event;

public class CollectEvent {
    public int is_fav = 0;

    public CollectEvent(int is_fav) {
        this.is_fav = is_fav;
    }
}
