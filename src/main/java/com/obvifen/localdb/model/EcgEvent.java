/*
 * Holds one event's values: a recordid link, initoffset and termoffset, editflag, eventtype,
 * value, count, avgheartrate, channeltype, stslope, reservedbyte, a comment and doctorid. Every
 * field is private and boxed, so each starts as null. Each is reached only through its getter and
 * setter, which pass values through unchanged.
 */
package com.obvifen.localdb.model;

public class EcgEvent {
    private Long id;

    private Long recordid;
    private Integer initoffset;
    private Integer termoffset;
    /**
     * Short fields hold values from -32768 to 32767, and an int argument must be cast first, as in
     * setEditflag((short) 5).
     */
    private Short editflag;
    private Short eventtype;
    private Integer value;
    private Integer count;
    private Integer avgheartrate;
    private Short channeltype;
    private Short stslope;
    private Short reservedbyte;
    private String comment;
    private Long doctorid;

    /**
     * Parameters map one-to-one onto fields in declaration order. All are boxed, so any of them
     * may be null, and the constructor stores each value without checking.
     */
    public EcgEvent(Long id, Long recordid, Integer initoffset,
            Integer termoffset, Short editflag, Short eventtype, Integer value,
            Integer count, Integer avgheartrate, Short channeltype, Short stslope,
            Short reservedbyte, String comment, Long doctorid) {
        this.id = id;
        this.recordid = recordid;
        this.initoffset = initoffset;
        this.termoffset = termoffset;
        this.editflag = editflag;
        this.eventtype = eventtype;
        this.value = value;
        this.count = count;
        this.avgheartrate = avgheartrate;
        this.channeltype = channeltype;
        this.stslope = stslope;
        this.reservedbyte = reservedbyte;
        this.comment = comment;
        this.doctorid = doctorid;
    }

    /**
     * Leaves all fourteen fields null.
     */
    public EcgEvent() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRecordid() {
        return this.recordid;
    }

    public void setRecordid(Long recordid) {
        this.recordid = recordid;
    }

    /**
     * Returns a boxed Integer that may be null; int start = getInitoffset() throws
     * NullPointerException while the field is unset.
     */
    public Integer getInitoffset() {
        return this.initoffset;
    }

    public void setInitoffset(Integer initoffset) {
        this.initoffset = initoffset;
    }

    /**
     * Nothing here compares termoffset with initoffset, so any pair of values is stored as given.
     */
    public Integer getTermoffset() {
        return this.termoffset;
    }

    public void setTermoffset(Integer termoffset) {
        this.termoffset = termoffset;
    }

    public Short getEditflag() {
        return this.editflag;
    }

    public void setEditflag(Short editflag) {
        this.editflag = editflag;
    }

    public Short getEventtype() {
        return this.eventtype;
    }

    public void setEventtype(Short eventtype) {
        this.eventtype = eventtype;
    }

    public Integer getValue() {
        return this.value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getCount() {
        return this.count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getAvgheartrate() {
        return this.avgheartrate;
    }

    public void setAvgheartrate(Integer avgheartrate) {
        this.avgheartrate = avgheartrate;
    }

    public Short getChanneltype() {
        return this.channeltype;
    }

    public void setChanneltype(Short channeltype) {
        this.channeltype = channeltype;
    }

    public Short getStslope() {
        return this.stslope;
    }

    public void setStslope(Short stslope) {
        this.stslope = stslope;
    }

    public Short getReservedbyte() {
        return this.reservedbyte;
    }

    public void setReservedbyte(Short reservedbyte) {
        this.reservedbyte = reservedbyte;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getDoctorid() {
        return this.doctorid;
    }

    public void setDoctorid(Long doctorid) {
        this.doctorid = doctorid;
    }

}
