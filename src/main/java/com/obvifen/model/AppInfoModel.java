/*
 * Plain record of app text: introduction, share and welcome string arrays, a store link and a tip.
 */
package com.obvifen.model;

public class AppInfoModel {
    public String[] introductions;
    public String storeUrl;
    public String[] share;
    public String tips;
    public String[] welcome;
}
