/*
 * Holds one channel's signal-quality byte and its QRS and ST amplitudes for QrsInfo, with Gson
 * JSON helpers.
 */
package com.mivatia.ecg;

import com.google.gson.Gson;

public final class QrsMeasureInfo{
	public byte nSQA;		//Signal Quality
	public short qrsAmp;	//QRS amplitude
	public short stAmp;		//ST amplitude

	public static QrsInfo fromJson(String json) {
		return new Gson().fromJson(json, QrsInfo.class);
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
