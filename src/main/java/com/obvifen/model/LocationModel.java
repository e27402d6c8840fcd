/*
 * Plain record of an account id with boxed, nullable latitude and longitude.
 */
package com.obvifen.model;

public class LocationModel {
    public String accountId;
    public Double latitude;
    public Double longitude;
}
