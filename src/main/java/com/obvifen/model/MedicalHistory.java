/*
 * Plain selectable item: a name, a key and a primitive isSelect flag that defaults to false.
 */
package com.obvifen.model;

public class MedicalHistory {
    public String name;
    public String key;
    public boolean isSelect;
}
