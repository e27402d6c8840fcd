/*
 * Serializable record of an organization with id, name, code, region and address; every field,
 * including active and level, is a string.
 */
package com.obvifen.model;

import java.io.Serializable;

public class Hospital implements Serializable{
    public String id;
    public String name;
    public String description;
    public String orgCode;
    public String active;
    public String country;
    public String province;
    public String city;
    public String district;
    public String address;
    public String level;
}
