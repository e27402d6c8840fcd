/*
 * Plain wrapper holding a single image path string.
 */
package com.obvifen.model;

public class ImageResultModel {
    public String imagepath;
}
