/*
 * Holds an id, an ecgId string, a long position and an isClose flag as public fields with plain
 * accessors. The no-argument constructor leaves id and ecgId null, position 0 and isClose false.
 * toString prints all four fields.
 */
package com.obvifen.localdb.model;

public class EcgRecord {
    public Long id;
    public String ecgId;
    public long position;
    public boolean isClose;

    public EcgRecord() {
    }

    public EcgRecord(Long id, String ecgId, long position, boolean isClose) {
        this.id = id;
        this.ecgId = ecgId;
        this.position = position;
        this.isClose = isClose;
    }



    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEcgId() {
        return this.ecgId;
    }

    public void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean getIsClose() {
        return this.isClose;
    }

    public void setIsClose(boolean isClose) {
        this.isClose = isClose;
    }


    @Override
    public String toString() {
        // ecgId is quoted, so an unset one prints as 'null', while an unset id prints as null
        // without quotes.
        return "EcgRecord{" +
                "id=" + id +
                ", ecgId='" + ecgId + '\'' +
                ", position=" + position +
                ", isClose=" + isClose +
                '}';
    }
}
