package com.cyratix.taoguo.event;

/**
 * description ：刷新主页
 */
public class HomeRefreshEvent {
}
