/*
 * Plain string holder for a packet record: the rpacket_ title, description, price, limit, start
 * and end dates, plus a sender name and member id.
 */
package com.cyratix.taoguo.bean;

public class VideoPacketBean {
    public String rpacket_limit;
    public String rpacket_end_date;
    public String send_name;
    public String rpacket_title;
    public String member_id;
    public String rpacket_desc;
    public String rpacket_price;
    public String rpacket_start_date;
}
