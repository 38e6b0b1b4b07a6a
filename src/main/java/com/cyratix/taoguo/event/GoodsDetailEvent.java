/*
 * Event carrying one int goods id; the no-arg constructor leaves goods_id at 0.
 */
package com.cyratix.taoguo.event;

public class GoodsDetailEvent {
    public int goods_id;

    public GoodsDetailEvent() {
    }

    public GoodsDetailEvent(int goods_id) {
        this.goods_id = goods_id;
    }
}
