/*
 * Cover, like count and deleted flag of one short video.
 */
package com.cyratix.taoguo.bean;

public class ShortVideoBean {
    public int like_count;
    public boolean is_delete;
    public String cover;
}
