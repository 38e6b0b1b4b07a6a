/*
 * Plain holder for a packet offer; every field is a string except watch_time, an int in seconds.
 */
package com.cyratix.taoguo.bean;

public class VideoRedBean {
    public String rpacket_title;
    public String rpacket_desc;
    public String rpacket_price;
    public String rpacket_limit;
    public String expire_day;
    public String is_recieve;
    public int watch_time;//秒
    public String date;
}
