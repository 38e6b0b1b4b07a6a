/*
 * Cart event describing an action on goods_id. type holds one of ADD, MINUS, CHANGE or CLEAR, and
 * num holds a quantity. Nothing here checks type, so other ints pass through unchanged.
 */
package com.cyratix.taoguo.event;

public class HandleCartEvent {
    public static final int ADD = 0;
    public static final int MINUS = 1;
    public static final int CHANGE = 2;
    public static final int CLEAR = 3;
    public int goods_id;
    public int type;
    public int num;

    public HandleCartEvent() {
    }

    public HandleCartEvent(int goods_id, int type, int num) {
        this.goods_id = goods_id;
        this.type = type;
        this.num = num;
    }
}
