/*
 * Event carrying one image string, set by its only constructor and never checked for null.
 */
package com.cyratix.taoguo.event;

/**
 * description ：注册红包成功后,弹窗的图片
 */
public class RegisterPacketEvent {
    public String image;

    public RegisterPacketEvent(String image) {
        this.image = image;
    }
}
