package com.cyratix.taoguo.event;

/**
 * description ：绑定手机号事件
 */
public class BindPhoneEvent {
}
