// Stand-in for the QiYu customer-service SDK's com.qiyukf.unicorn.api.YSFUserInfo.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    /** JSON array of {key, value} items. */
    public String data;
}
