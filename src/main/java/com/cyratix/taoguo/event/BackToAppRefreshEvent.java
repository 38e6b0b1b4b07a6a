package com.cyratix.taoguo.event;

/**
 * description ：回到app刷新事件
 */
public class BackToAppRefreshEvent {
}
