/*
 * Serializable card record whose times and limitUserNum are all held as strings, unlike the
 * Integer limit in UserModel.
 */
package com.obvifen.model;

import java.io.Serializable;

public class ServiceCardModel implements Serializable{

    public String authCode;
    public String activateTime;
    public String expireTime;
    public String type;
    public String limitUserNum;

}
