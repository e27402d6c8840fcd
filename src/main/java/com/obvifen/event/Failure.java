package com.obvifen.event;

/**
 * Pairs an int code with the exception that caused the failure.
 */
public class Failure {
    public int code;
    public Exception error;

    public Failure(int code, Exception error) {
        this.code = code;
        this.error = error;
    }

}
