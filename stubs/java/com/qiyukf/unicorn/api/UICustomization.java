// Stand-in for the QiYu customer-service SDK's com.qiyukf.unicorn.api.UICustomization.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public String leftAvatar;
    public String rightAvatar;
    public boolean hideKeyboardOnEnterConsult;
}
