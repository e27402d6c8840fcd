package com.obvifen.model;

/**
 * Reply of the Baidu reverse geocoder (geocoder/v2, output=json): status 0 is success, result
 * holds the readable address of the coordinates.
 */
public class DetailLocationModel {

    /**
     * Any status other than 0 is a failure. result stays null when the reply carries none, so
     * check status first.
     */
    private int status;
    private Result result;

    public int getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}
