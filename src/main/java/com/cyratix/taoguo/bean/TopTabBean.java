/*
 * Tab item pairing a display name with an int id; the no-arg constructor leaves name null and id
 * 0.
 */
package com.cyratix.taoguo.bean;

public class TopTabBean {
    public String name;
    public int id;

    public TopTabBean() {
    }

    public TopTabBean(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
