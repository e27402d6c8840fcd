/*
 * Holds five public text fields that are carried together as one plain data record.
 */
package com.obvifen.model;

public class ActivateUserModel {
    public String activeTime;
    public String fullName;
    public String imagepath;
    public String phone;
    public String remark;
}
