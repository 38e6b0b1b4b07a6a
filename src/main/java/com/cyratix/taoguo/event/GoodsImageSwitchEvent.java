/*
 * Immutable event pairing a goods id with an image index. Both values are set in the constructor
 * and exposed only through getters, so receivers cannot alter them. Nothing checks the index
 * range.
 */
package com.cyratix.taoguo.event;

/**
 * description ：商品页切换对应的图片
 */
public class GoodsImageSwitchEvent {
    private int goods_id;
    private int currentIndex;

    public GoodsImageSwitchEvent(int goods_id, int currentIndex) {
        this.goods_id = goods_id;
        this.currentIndex = currentIndex;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
