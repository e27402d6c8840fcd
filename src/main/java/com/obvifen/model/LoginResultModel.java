/*
 * Plain login response: account id, token, expiry as a long, a result code and an optional user
 * limit.
 */
package com.obvifen.model;

public class LoginResultModel {
    public int accountId;
    public String token;
    public long expired;
    public int code;
    public Integer limitUserNum;
}
