/*
 * Stored sleep key and value for an account, with boxed ids and text timestamps.
 */
package com.obvifen.model;

public class SleepQualityModel {
    public Integer id;
    public Integer accountId;
    public Integer code;
    public String sleepKey;
    public String sleepValue;
    public String create_time;
    public String update_time;
}
