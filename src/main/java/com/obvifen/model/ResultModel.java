/*
 * Plain record of an error code string and a message.
 */
package com.obvifen.model;

public class ResultModel {
    public String errorCode;
    public String message;
}
