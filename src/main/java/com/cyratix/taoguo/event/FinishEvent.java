package com.cyratix.taoguo.event;

/**
 * description ：关闭页面事件
 */
public class FinishEvent{
}
