/*
 * Holds public error fields and has no behaviour. FieldErrors is an inner class, so creating one
 * needs an HttpException instance.
 */
package com.obvifen.sdk.http;

public class HttpException {
    public static int ERROR_CODE_AUTHENTICATION = 1009;
    public String message;
    public int errorCode;
    public String globalErrors;
    public FieldErrors fieldErrors;

    public class FieldErrors{
        public  String email;
        public  String name;
        public  String phone;
        public  String verificationcode;
        public String verifyCode;

    }
}
