// Stand-in for the QiYu customer-service SDK's com.qiyukf.unicorn.api.ConsultSource: where a
// consultation comes from.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;
    public ProductDetail productDetail;
    public long groupId;
    public int vipLevel;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
