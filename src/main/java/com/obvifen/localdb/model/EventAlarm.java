/*
 * Holds one id and 32 on/off flags, built either empty or from all values at once, with a getter
 * and setter per field that read or write it unchanged. The id is private and reachable only
 * through getId and setId. Every flag is public and can also be read or written directly. 31 flags
 * are primitive booleans that start false; cpt alone is a boxed Boolean that starts null, which
 * gives it a third, unset state.
 */
package com.obvifen.localdb.model;

public class EventAlarm {
    /**
     * Private, unlike the flags, and boxed, so it stays null until the constructor or setId sets
     * it.
     */
    private Long id;

    /**
     * The no-argument constructor leaves every primitive flag false, so an empty instance reports
     * no flag set.
     */
    public boolean asys;
    public boolean vfvta;
    public boolean vta;
    public boolean vbrd;
    public boolean etac;
    public boolean ebrd;
    public boolean nsvt;
    public boolean vrt;
    public boolean run;
    /**
     * Boxed, unlike its neighbours, so it can hold true, false or null; if (alarm.cpt) throws
     * NullPointerException while it is null.
     */
    public Boolean cpt;
    public boolean mti;
    public boolean pvcs;
    public boolean potront;
    public boolean bgm;
    public boolean tgm;
    public boolean vpb;
    public boolean pas;
    public boolean pnc;
    public boolean pnp;
    public boolean mis;
    public boolean tac;
    public boolean brd;
    public boolean ireg;
    public boolean af;
    public boolean svta;
    public boolean svcpt;
    public boolean svbgm;
    public boolean svtgm;
    public boolean svpb;
    public boolean pns;
    public boolean stdalert;
    public boolean stealert;

    /**
     * Takes 33 arguments in field declaration order: id, then 32 flags of boolean or Boolean type.
     * Swapping any two flag arguments still compiles, so each call must match these positions
     * exactly. cpt is the tenth flag argument and accepts null.
     */
    public EventAlarm(Long id, boolean asys, boolean vfvta, boolean vta,
            boolean vbrd, boolean etac, boolean ebrd, boolean nsvt, boolean vrt,
            boolean run, Boolean cpt, boolean mti, boolean pvcs, boolean potront,
            boolean bgm, boolean tgm, boolean vpb, boolean pas, boolean pnc,
            boolean pnp, boolean mis, boolean tac, boolean brd, boolean ireg,
            boolean af, boolean svta, boolean svcpt, boolean svbgm, boolean svtgm,
            boolean svpb, boolean pns, boolean stdalert, boolean stealert) {
        this.id = id;
        this.asys = asys;
        this.vfvta = vfvta;
        this.vta = vta;
        this.vbrd = vbrd;
        this.etac = etac;
        this.ebrd = ebrd;
        this.nsvt = nsvt;
        this.vrt = vrt;
        this.run = run;
        // A primitive true or false passed here is boxed automatically, and null is stored as
        // given.
        this.cpt = cpt;
        this.mti = mti;
        this.pvcs = pvcs;
        this.potront = potront;
        this.bgm = bgm;
        this.tgm = tgm;
        this.vpb = vpb;
        this.pas = pas;
        this.pnc = pnc;
        this.pnp = pnp;
        this.mis = mis;
        this.tac = tac;
        this.brd = brd;
        this.ireg = ireg;
        this.af = af;
        this.svta = svta;
        this.svcpt = svcpt;
        this.svbgm = svbgm;
        this.svtgm = svtgm;
        this.svpb = svpb;
        this.pns = pns;
        this.stdalert = stdalert;
        this.stealert = stealert;
    }

    /**
     * Leaves id and cpt null and every other flag false.
     */
    public EventAlarm() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getAsys() {
        return this.asys;
    }

    /**
     * Writing alarm.asys = true has the same effect as setAsys(true), since the setters only
     * assign the public field.
     */
    public void setAsys(boolean asys) {
        this.asys = asys;
    }

    public boolean getVfvta() {
        return this.vfvta;
    }

    public void setVfvta(boolean vfvta) {
        this.vfvta = vfvta;
    }

    public boolean getVta() {
        return this.vta;
    }

    public void setVta(boolean vta) {
        this.vta = vta;
    }

    public boolean getVbrd() {
        return this.vbrd;
    }

    public void setVbrd(boolean vbrd) {
        this.vbrd = vbrd;
    }

    public boolean getEtac() {
        return this.etac;
    }

    public void setEtac(boolean etac) {
        this.etac = etac;
    }

    public boolean getEbrd() {
        return this.ebrd;
    }

    public void setEbrd(boolean ebrd) {
        this.ebrd = ebrd;
    }

    public boolean getNsvt() {
        return this.nsvt;
    }

    public void setNsvt(boolean nsvt) {
        this.nsvt = nsvt;
    }

    public boolean getVrt() {
        return this.vrt;
    }

    public void setVrt(boolean vrt) {
        this.vrt = vrt;
    }

    public boolean getRun() {
        return this.run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    /**
     * Returns the boxed value directly, so callers get null when cpt was never set, and assigning
     * that result to a boolean throws NullPointerException.
     */
    public Boolean getCpt() {
        return this.cpt;
    }

    /**
     * Accepts null, which puts cpt back into the unset state that the primitive flags cannot
     * express.
     */
    public void setCpt(Boolean cpt) {
        this.cpt = cpt;
    }

    public boolean getMti() {
        return this.mti;
    }

    public void setMti(boolean mti) {
        this.mti = mti;
    }

    public boolean getPvcs() {
        return this.pvcs;
    }

    public void setPvcs(boolean pvcs) {
        this.pvcs = pvcs;
    }

    public boolean getPotront() {
        return this.potront;
    }

    public void setPotront(boolean potront) {
        this.potront = potront;
    }

    public boolean getBgm() {
        return this.bgm;
    }

    public void setBgm(boolean bgm) {
        this.bgm = bgm;
    }

    public boolean getTgm() {
        return this.tgm;
    }

    public void setTgm(boolean tgm) {
        this.tgm = tgm;
    }

    public boolean getVpb() {
        return this.vpb;
    }

    public void setVpb(boolean vpb) {
        this.vpb = vpb;
    }

    public boolean getPas() {
        return this.pas;
    }

    public void setPas(boolean pas) {
        this.pas = pas;
    }

    public boolean getPnc() {
        return this.pnc;
    }

    public void setPnc(boolean pnc) {
        this.pnc = pnc;
    }

    public boolean getPnp() {
        return this.pnp;
    }

    public void setPnp(boolean pnp) {
        this.pnp = pnp;
    }

    public boolean getMis() {
        return this.mis;
    }

    public void setMis(boolean mis) {
        this.mis = mis;
    }

    public boolean getTac() {
        return this.tac;
    }

    public void setTac(boolean tac) {
        this.tac = tac;
    }

    public boolean getBrd() {
        return this.brd;
    }

    public void setBrd(boolean brd) {
        this.brd = brd;
    }

    public boolean getIreg() {
        return this.ireg;
    }

    public void setIreg(boolean ireg) {
        this.ireg = ireg;
    }

    public boolean getAf() {
        return this.af;
    }

    public void setAf(boolean af) {
        this.af = af;
    }

    public boolean getSvta() {
        return this.svta;
    }

    public void setSvta(boolean svta) {
        this.svta = svta;
    }

    public boolean getSvcpt() {
        return this.svcpt;
    }

    public void setSvcpt(boolean svcpt) {
        this.svcpt = svcpt;
    }

    public boolean getSvbgm() {
        return this.svbgm;
    }

    public void setSvbgm(boolean svbgm) {
        this.svbgm = svbgm;
    }

    public boolean getSvtgm() {
        return this.svtgm;
    }

    public void setSvtgm(boolean svtgm) {
        this.svtgm = svtgm;
    }

    public boolean getSvpb() {
        return this.svpb;
    }

    public void setSvpb(boolean svpb) {
        this.svpb = svpb;
    }

    public boolean getPns() {
        return this.pns;
    }

    public void setPns(boolean pns) {
        this.pns = pns;
    }

    public boolean getStdalert() {
        return this.stdalert;
    }

    public void setStdalert(boolean stdalert) {
        this.stdalert = stdalert;
    }

    public boolean getStealert() {
        return this.stealert;
    }

    public void setStealert(boolean stealert) {
        this.stealert = stealert;
    }


    @Override
    public String toString() {
        // Flags print as true or false without quotes, while id and cpt print null when unset. An
        // empty instance starts EventAlarm{id=null, asys=false, and later shows cpt=null.
        return "EventAlarm{" +
                "id=" + id +
                ", asys=" + asys +
                ", vfvta=" + vfvta +
                ", vta=" + vta +
                ", vbrd=" + vbrd +
                ", etac=" + etac +
                ", ebrd=" + ebrd +
                ", nsvt=" + nsvt +
                ", vrt=" + vrt +
                ", run=" + run +
                ", cpt=" + cpt +
                ", mti=" + mti +
                ", pvcs=" + pvcs +
                ", potront=" + potront +
                ", bgm=" + bgm +
                ", tgm=" + tgm +
                ", vpb=" + vpb +
                ", pas=" + pas +
                ", pnc=" + pnc +
                ", pnp=" + pnp +
                ", mis=" + mis +
                ", tac=" + tac +
                ", brd=" + brd +
                ", ireg=" + ireg +
                ", af=" + af +
                ", svta=" + svta +
                ", svcpt=" + svcpt +
                ", svbgm=" + svbgm +
                ", svtgm=" + svtgm +
                ", svpb=" + svpb +
                ", pns=" + pns +
                ", stdalert=" + stdalert +
                ", stealert=" + stealert +
                '}';
    }


}
