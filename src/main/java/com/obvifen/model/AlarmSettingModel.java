/*
 * Serializable alarm settings for one uid: on/off switches for the alarm codes, most paired with a
 * matching voice flag, plus heart-rate limits.
 */
package com.obvifen.model;

import java.io.Serializable;

public class AlarmSettingModel implements Serializable {
    public Long uid;
    /**
     * The switches are primitive and default to false, while the matching *Voice fields are boxed
     * and stay null until set.
     */
    public boolean vta, mti, tac, mis, bgm;
    public Boolean vtaVoice, mtiVoice, tacVoice, misVoice, bgmVoice;
    /**
     * Both bounds are boxed, so either one may be null when unset.
     */
    public Integer heartRateLimitMin, heartRateLimitMax;
    public boolean stealert,stdalert;
    public Boolean stealertVoice,stdalertVoice;
    /**
     * Unlike the other switches, cpt itself is boxed and may be null.
     */
    public Boolean cpt, cptVoice;
    public boolean run, brd, nsvt, vrt, tgm, asys, vfvta, potront, vpb, vbrd, svta, pas, pns, pnc, pnp, ireg, pvcs, etac, ebrd, svcpt, svpb, svbgm, svtgm;

    public Boolean runVoice, brdVoice, nsvtVoice, vrtVoice, tgmVoice, asysVoice, vfvtaVoice, potrontVoice, vpbVoice, vbrdVoice, svtaVoice, pasVoice, pnsVoice, pncVoice, pnpVoice, iregVoice,
            pvcsVoice, etacVoice, ebrdVoice, svcptVoice, svpbVoice, svbgmVoice, afVoice;
    public boolean af;

}
