package com.cyratix.taoguo.bean;

import java.util.List;

/** One date of send_date_arr with its time slots. */
public class DeliveryTimeBean {
    public String date_lable;
    public List<TimeChildBean> time_child;

    public static class TimeChildBean {
        public String delivery_time;
        public String submit_time;
    }
}
