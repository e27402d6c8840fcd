/*
 * Serializable record whose nine fields are all strings, so the total score and the date are held
 * as text and any parsing is left to the caller.
 */
package com.obvifen.model;

import java.io.Serializable;

public class FamillyItem implements Serializable{
    /**
     * 编号
     */
    public String id;
    /**
     * 名称
     */
    public String title;
    /**
     * 总分
     */
    public String fraction;
    /**
     * 日期
     */
    public String date;
    /**
     * 建议
     */
    public String suggestion;


    /**
     * #用户的真实名称(若无则为空)
     */
    public String fullName;

    /**
     * #用户的头像(若无则为空)
     */
    public String imagepath;

    /**
     * #用户的电话
     */
    public String phone;
    /**
     * #验证信息
     */
    public String verificationInfo;
}
