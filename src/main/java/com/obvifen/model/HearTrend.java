/*
 * Plain record of a trend series: a type label, an ecgId, int samples and a time string.
 */
package com.obvifen.model;

public class HearTrend {
    public String type;
    public long ecgId;
    public int[] trendData;
    public String dateTime;
}
