/*
 * Holds a record's ids, a starting offset, an upload flag and an upload time in boxed public
 * fields, read and written through accessors. The getters for ecgId, initOffset, uploaded and
 * uploadTime unbox to primitives. Each of these four fields has both a primitive setter and a
 * boxed setter.
 */
package com.obvifen.localdb.model;

public class DBRecord {

    public Long id;
    public Long userId;
    public Long ecgId;
    public Integer initOffset;
    public Boolean uploaded;
    public Long uploadTime;

    public DBRecord(Long id, Long userId, Long ecgId, Integer initOffset, Boolean uploaded, Long uploadTime) {
        this.id = id;
        this.userId = userId;
        this.ecgId = ecgId;
        this.initOffset = initOffset;
        this.uploaded = uploaded;
        this.uploadTime = uploadTime;
    }

    public DBRecord() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Unboxes ecgId, so it throws NullPointerException if called before ecgId is set. The getters
     * for initOffset, uploaded and uploadTime behave the same way.
     */
    public long getEcgId() {
        return this.ecgId;
    }

    public void setEcgId(long ecgId) {
        this.ecgId = ecgId;
    }

    public int getInitOffset() {
        return this.initOffset;
    }

    public void setInitOffset(int initOffset) {
        this.initOffset = initOffset;
    }

    public boolean getUploaded() {
        return this.uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public long getUploadTime() {
        return this.uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Overload resolution picks the primitive setter for setEcgId(5L), and this one for a Long
     * variable or a literal null. Only the boxed setters can store null.
     */
    public void setEcgId(Long ecgId) {
        this.ecgId = ecgId;
    }

    public void setInitOffset(Integer initOffset) {
        this.initOffset = initOffset;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
    }
}
