/*
 * Serializable plain fields for an address of any delivery mode. Which of the address fields are
 * filled depends on the mode the address belongs to.
 */
package com.cyratix.taoguo.bean;

import java.io.Serializable;

/** An address of one delivery mode: a courier address, pickup station, community point or stall. */
public class DeliveryAddrBean implements Serializable {
    public int address_id;
    public String shopname;
    public String true_name;
    public String mob_phone;
    public String tel_phone;
    public String is_default;
    public int is_today_address;
    public String area_info;
    public String address;
    public int dlyp_id;
    public String dlyp_address;
    public int community_point_id;
    public int community_count;
    public String community_address_name;
    public String community_address;
    public String distance;
    /** Latitude. */
    public String address_dimension;
    /**
     * Longitude, paired with the latitude in address_dimension; both are kept as strings.
     */
    public String address_longitude;
    public String community_point_reciver_name;
    public String community_point_reciver_phone;
    public String store_name;
    public String store_address;
    public boolean isCheck;
}
