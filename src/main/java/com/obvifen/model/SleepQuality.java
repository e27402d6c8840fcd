/*
 * Plain key and value string pair.
 */
package com.obvifen.model;

public class SleepQuality {
    public String key;
    public String value;
}
