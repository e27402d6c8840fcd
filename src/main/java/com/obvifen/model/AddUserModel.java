/*
 * Serializable record that pairs an account id with a target account id, together with status,
 * verification text, contact fields and a read flag.
 */
package com.obvifen.model;

import java.io.Serializable;

public class AddUserModel implements Serializable{
    public String id;
    public String accountId;
    public String status;
    public String targetAccountId;
    public String verificationInfo;
    public String fullName;
    public String phone;
    public String imagepath;
    /**
     * This is primitive, so it reads false until it is set.
     */
    public boolean isRead;

}
