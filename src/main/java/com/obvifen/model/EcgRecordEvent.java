/*
 * Bean form of one event on a record, with fourteen private fields that are each reached only
 * through their own getter and setter. The accessors add no checks, defaults or derived values.
 * Every field is a wrapper type, so an unset field reads back as null, and callers that unbox
 * getInitoffset or getTermoffset into an int must handle that case. EcgRecordEventModel carries
 * the same fourteen fields and types as public fields.
 */
package com.obvifen.model;

public class EcgRecordEvent {
    private Long id;
    private Long recordid;
    /**
     * The start and end offsets are stored independently, and nothing here requires initoffset to
     * be at most termoffset.
     */
    private Integer initoffset;
    private Integer termoffset;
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

    public Long getId() {
        return id;
    }

    /**
     * The value is stored as given, null included, with no range or uniqueness check.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getRecordid() {
        return recordid;
    }

    public void setRecordid(Long recordid) {
        this.recordid = recordid;
    }

    public Integer getInitoffset() {
        return initoffset;
    }

    /**
     * Any Integer is accepted here, including a negative value or one beyond termoffset.
     */
    public void setInitoffset(Integer initoffset) {
        this.initoffset = initoffset;
    }

    public Integer getTermoffset() {
        return termoffset;
    }

    /**
     * This has no link to setInitoffset, so setting one offset never adjusts the other.
     */
    public void setTermoffset(Integer termoffset) {
        this.termoffset = termoffset;
    }

    public Short getEditflag() {
        return editflag;
    }

    public void setEditflag(Short editflag) {
        this.editflag = editflag;
    }

    public Short getEventtype() {
        return eventtype;
    }

    /**
     * Any Short is accepted, because no set of event types is enforced here.
     */
    public void setEventtype(Short eventtype) {
        this.eventtype = eventtype;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getAvgheartrate() {
        return avgheartrate;
    }

    public void setAvgheartrate(Integer avgheartrate) {
        this.avgheartrate = avgheartrate;
    }

    public Short getChanneltype() {
        return channeltype;
    }

    public void setChanneltype(Short channeltype) {
        this.channeltype = channeltype;
    }

    public Short getStslope() {
        return stslope;
    }

    public void setStslope(Short stslope) {
        this.stslope = stslope;
    }

    public Short getReservedbyte() {
        return reservedbyte;
    }

    public void setReservedbyte(Short reservedbyte) {
        this.reservedbyte = reservedbyte;
    }

    public String getComment() {
        return comment;
    }

    /**
     * A null or empty comment is stored as it is.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(Long doctorid) {
        this.doctorid = doctorid;
    }
}
