/*
 * Registration record for an account that Jackson maps to and from text; its three Date fields use
 * a fixed pattern and zone.
 */
package com.obvifen.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class RegisterModel {
    /**
     * id and online are primitives, so they read 0 when absent from the input.
     */
    public long id;
    public boolean isadminuser;
    public int online;
    public String googleid;
    public String facebook;
    public String qq;
    public String weixinid;
    public String weixin;
    public String phone;
    public String source;
    /**
     * Jackson formats and parses this Date with the shown pattern in the GMT+8 zone rather than
     * the JVM default, and text in another layout fails to parse.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone ="GMT+8")
    public Date createdate;
    public String password;
    public String verifyCode;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone ="GMT+8")
    public Date lastvisttime;
    public String code;
    public String country;
    public String province;
    public String city;
    public String district;
    public String nickname;
    public String name;
    public String email;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone ="GMT+8")
    public Date expireddate;
    /**
     * This is plain text with no format annotation, unlike expireddate.
     */
    public String expirationTime;
    public boolean locked;

}
