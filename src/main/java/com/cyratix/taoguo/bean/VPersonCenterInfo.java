/*
 * Holder for a nickname, two avatar strings and two int counts, with no behaviour.
 */
package com.cyratix.taoguo.bean;

public class VPersonCenterInfo
{
    public String nickname;
    public String member_avatar_url;
    public String member_avatar;
    public int total;
    public int comment;
}
