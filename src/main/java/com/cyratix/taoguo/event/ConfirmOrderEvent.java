/*
 * Immutable event saying whether an order submission succeeded. The flag is set once in the
 * constructor and read through isSuccess().
 */
package com.cyratix.taoguo.event;

public class ConfirmOrderEvent {
    /**
     * 订单提交是否成功
     */
    private boolean isSuccess;

    public ConfirmOrderEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
