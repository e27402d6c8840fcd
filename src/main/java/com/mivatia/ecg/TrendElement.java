/*
 * Holds one trend entry's heart-rate summary and mean ST values, with a nested heart-rate
 * histogram type. Each class converts itself to and from JSON with Gson.
 */
package com.mivatia.ecg;

import com.google.gson.Gson;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

@JsonAutoDetect(getterVisibility = Visibility.NONE, 
isGetterVisibility = Visibility.NONE,
fieldVisibility = Visibility.PUBLIC_ONLY) 
public class TrendElement {
	
	public short nListNum;				/*	listNum	*/
	public int nMeanHR;
	public int nMaxHR;
	public int nMinHR;
	
	public double nMeanST[/*CHno*LeadNo*/];		//in uV	

	/**
	 * No field of TrendElement has this type, so TrendElement.toJson never includes a histogram;
	 * it is serialized on its own.
	 */
	public static class StrHRhist {
		public int[] nArrHRhistVal;
		public int[] nArrHRhistBPM;
		
		public static StrHRhist fromJson(String json) {
			return new Gson().fromJson(json, StrHRhist.class);
		}
		
		public String toJson() {
			return new Gson().toJson(this);
		}
	}
	
	public static TrendElement fromJson(String json) {
		return new Gson().fromJson(json, TrendElement.class);
	}
	
	public String toJson() {
		return new Gson().toJson(this);
	}
}
