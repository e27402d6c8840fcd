/*
 * Public-field form of the same fourteen fields that EcgRecordEvent keeps behind accessors; all
 * are boxed, so unset fields are null.
 */
package com.obvifen.model;

public class EcgRecordEventModel {
    public Long id;
    public Long recordid;
    public Integer initoffset;
    public Integer termoffset;
    public Short editflag;
    public Short eventtype;
    public Integer value;
    public Integer count;
    public Integer avgheartrate;
    public Short channeltype;
    public Short stslope;
    public Short reservedbyte;
    public String comment;
    public Long doctorid;
}
