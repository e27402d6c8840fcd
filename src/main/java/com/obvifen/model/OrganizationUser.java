/*
 * Serializable profile of an organization user, with contact, identity, region, education and job
 * fields held as strings.
 */
package com.obvifen.model;

import java.io.Serializable;

public class OrganizationUser implements Serializable {
    public String id;
    public String phone;
    /**
     * A password string travels with this object; toString is inherited from Object, so printing
     * the object shows no field values.
     */
    public String password;
    public String idCard;
    public String idNumber;
    public String visitTime;
    public String lastVisitTime;
    /**
     * This is the only primitive field and is false when unset, whereas isOnline is text.
     */
    public boolean editable;
    public String code;
    public String firstName;
    public String lastName;
    public String idCardType;
    public String gender;
    public String country;
    public String province;
    public String city;
    public String district;
    public String address;
    public String educationalBackground;
    public String jobTitle;
    public String skillDescription;
    public String isOnline;
    public String email;
    public String birthday;


}
