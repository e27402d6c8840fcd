/*
 * Serializable profile of one user: contact, demographic, health, lifestyle and emergency-contact
 * fields, with links to an organization and an organization user. Most fields are boxed or
 * strings, so unset values are null rather than zero or false. toString lists every field, and it
 * nests the Hospital and OrganizationUser values through their own toString. Java serialization of
 * a UserModel also carries those two nested objects, and both of their types implement
 * Serializable.
 */
package com.obvifen.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    /**
     * The id is boxed, so it is null until set.
     */
    public Long id;
    public String phone;
    public String verifyCode;
    public String fullName;
    public Integer gender;
    public String dateOfBirth;
    public String agentCode;
    public String country;
    public String province;
    public String city;
    public String address;
    public Byte race;
    /**
     * These boxed flags can hold null as well as true and false, so they should be checked before
     * unboxing.
     */
    public Boolean isGravida;
    public Boolean isPaceMaker;
    public Integer height;
    public Integer weight;
    public String medicine;
    public String allergy;
    public String indication;
    public String imagepath;
    public String emergencyContacts;
    public String emergencyContactsPhone;
    /**
     * This public Integer is a separate field from the private int orderseq below, and toString
     * prints both.
     */
    public Integer orderSeq;


    public String createdate;

    public String lastvisttime;
    public Boolean isdefault;
    /**
     * This is a primitive and reads 0 unless set; no accessor is defined in this class.
     */
    private int orderseq;
    public String userpassword;
    public String expirationTime;
    public Boolean smoke;
    public Boolean drink;
    public String sport;
    public String organizationId;
    public String organizationUserId;
    /**
     * Both nested types implement Serializable, which allows a serialized UserModel to include
     * them.
     */
    public Hospital organization;
    public OrganizationUser organizationUser;
    public Integer limitUserNum;

    /**
     * The output includes verifyCode and userpassword as stored, and it prints organization and
     * organizationUser through their inherited Object toString, which shows a class name and hash
     * rather than their fields.
     */
    @Override
    public String toString() {
        return "UserModel{" +
                "id=" + id +
                ", phone='" + phone + '\'' +
                ", verifyCode='" + verifyCode + '\'' +
                ", fullName='" + fullName + '\'' +
                ", gender=" + gender +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", agentCode='" + agentCode + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", race=" + race +
                ", isGravida=" + isGravida +
                ", isPaceMaker=" + isPaceMaker +
                ", height=" + height +
                ", weight=" + weight +
                ", medicine='" + medicine + '\'' +
                ", indication='" + indication + '\'' +
                ", allergy='" + allergy + '\'' +
                ", imagepath='" + imagepath + '\'' +
                ", emergencyContacts='" + emergencyContacts + '\'' +
                ", emergencyContactsPhone='" + emergencyContactsPhone + '\'' +
                ", orderSeq=" + orderSeq +
                ", createdate='" + createdate + '\'' +
                ", lastvisttime='" + lastvisttime + '\'' +
                ", isdefault=" + isdefault +
                ", orderseq=" + orderseq +
                ", userpassword='" + userpassword + '\'' +
                ", expirationTime='" + expirationTime + '\'' +
                ", smoke=" + smoke +
                ", drink=" + drink +
                ", sport='" + sport + '\'' +
                ", organizationId='" + organizationId + '\'' +
                ", organizationUserId='" + organizationUserId + '\'' +
                ", organization=" + organization +
                ", organizationUser=" + organizationUser +
                ", limitUserNum=" + limitUserNum +
                '}';
    }
}
