/*
 * Plain record pairing an organization user's name with that user's id.
 */
package com.obvifen.model;

public class Doctor {
    public String organizationUserName;
    public String organizationUserId;
}
