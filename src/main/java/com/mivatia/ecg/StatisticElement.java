package com.mivatia.ecg;

import com.google.gson.Gson;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * 本函式主要用來定義輸出統計表的架構，作為main function與driver中間接溝通的中介
 * 为了方便撰写driver，本函式特别专注于提供表格中onset-end的资讯。
 * **/
@JsonAutoDetect(getterVisibility = Visibility.NONE, 
isGetterVisibility = Visibility.NONE,
fieldVisibility = Visibility.PUBLIC_ONLY) 
public class StatisticElement{
	/**
	 * Only hour, minute and second are stored, so times on different days map to the same key.
	 */
	public StrTime ListInitTime;		/*	nListNum, time	*/
	
	//統計動態心跳中最快與最慢區間內現此情形之次數
	public StrHRelement ListHR;		/*	nListNum, MeanHR, MaxHR, MaxHRpos, MinHR, MinHRpos	*/
	
	
	/*	ECG rhythm & Sinus event	*/
	/************************************************************************************/
	public StrBasicElement ListVFVTA;	/*	nListNum, VTAnum, VTAdur, MaxVTAdur, MaxVTApos	*/
	
	public StrListPVC ListPVC;	/*	VPB, BGM, TGM, NSVT, VRT, CPT, VTA, MTI, VBRD	*/
	
	public StrListSVPB ListSVPB;	/*	SVPB, BGM, TGM, VTA	*/
	
	public StrListSinusEvent ListSinusEvent;
	
	public StrListAFelement ListAF;
	/*************************************************************************************/
	
	/*	PACE & Asystole, Pause, Missing 事件	*/
	public StrListPACE ListPACE;
	public StrListAsysPasMis ListAsysPasMis;
	
	/*	Sequential 異常事件 	*/
	public StrListSQA ListSQA[/*CHnum*/];	/*	LeadOffSQA, OverLoadSQA, HFnoiseSQA	*/
	public StrListTrigger ListTrigger;		/*	Trigger case 0, 1, 2	*/
	
	/*	ST Elevation & Depression	*/
	public StrSTelement ListSTE[/*CHnum*/];
	public StrSTelement ListSTD[/*CHnum*/];
	
	/*	Beat Detail	*/
	public StrListBeat ListBeat;
	
	
	/**
	 * Byte fields are signed, so values above 127 come out negative.
	 */
	public static class StrTime{
		public byte nHour;
		public byte nMinute;
		public byte nSecond;

		public long toKey(){
			// Seconds since midnight, e.g. 1:02:03 gives 3723.
			return ((long)nHour)*3600+((long)nMinute)*60+((long)nSecond);
		}
		
		@Override
		public String toString(){
			return String.format("%d:%d:%d", nHour,nMinute,nSecond);
		}
	}
	
	//for HR statics
	public static class StrHRelement{
		public int nMeanHR; 
		public int nMaxHR;
		public int nMaxHRpos;		/*in s*/
		public int nMinHR;		
		public int nMinHRpos;		/*in s*/
	}

	//for Beats statics 
	public static class StrListBeat{
		public int nPavNum;
		public int nPaceBeatNum;
		public int nPvNum;
		public int nNormalNum;	
		public int nPaNum;
		public int nOtherNum;
		public int nPVCnum;
		public int nSVPBnum;
		public int nTotalNum;
	}
	
	//for SVPB statics
	public static class StrSVPBelement{
		public int nEventNum;
		public int nBeatsNum;
	}
	public static class StrListSVPB{
		public int nEventNum;
		public int nBeatsNum;
		public StrSVPBelement SVPBlist;
		public StrSVPBelement SVBGMlist;
		public StrSVPBelement SVTGMlist;
		public StrSVPBelement SVTAlist;
		public StrSVPBelement SVCPTlist;
	}
	
	//for PVC statics
	public static class StrPVCelement{
		public int nEventNum;
		public int nBeatsNum;
	}
	public static class StrListPVC{
		public int nEventNum;
		public int nBeatsNum;
		public StrPVCelement VPBlist;
		public StrPVCelement BGMlist;
		public StrPVCelement TGMlist;
		public StrPVCelement NSVTlist;
		public StrPVCelement VRTlist;
		public StrPVCelement CPTlist;
		public StrPVCelement VTAlist;
		public StrPVCelement RUNlist;
		public StrPVCelement MTIlist;
		public StrPVCelement VBRDlist;
	}
	
	//Atrial fibrillation
	public class StrListAFelement{
		public StrBasicElement AFelement;
		public int nMaxRR; 
		public int nMaxRRpos;
		public int nMinRR; 
		public int nMinRRpos;			
	}

	//Sinus event
	public class StrListSinusEvent{
		public StrBasicElement TACList;	//與StrBasicElement一樣
		public StrBasicElement BRDList;	//與StrBasicElement一樣
		public StrBasicElement IREGList;		//與StrBasicElement一樣
		public short nMaxTAC;	/*in BPM*/
		public int nMaxTACpos;
		public short nMinBRD;
		public int nMinBRDpos;    
	}

	//sequential abnormal event 
	public class StrListSQA{
		public StrBasicElement LeadOffList;	//與StrBasicElement一樣
		public StrBasicElement OverLoadList;	//與StrBasicElement一樣
		public StrBasicElement HFnoiseList;	//與StrBasicElement一樣
	}

	//PACE event 
	public class StrListPACE{
		public StrBasicElement PNPList;	//與StrBasicElement一樣
		public StrBasicElement PNSList;	//與StrBasicElement一樣
		public StrBasicElement PNCList;	//與StrBasicElement一樣
	}

	//Asystole, Pause, Missing events 
	public class StrListAsysPasMis{
		public StrBasicElement AsysList;	//與StrBasicElement一樣
		public StrBasicElement PasList;	//與StrBasicElement一樣
		public StrBasicElement MisList;	//與StrBasicElement一樣
	}
	
	//監聽類別為0, 1, 2的Event
	public static class StrListTrigger{
		/**
		 * Counts are shorts, so each tops out at 32767.
		 */
		public short nEventNum;		//最後算出來的事件次數，用scale(500,1)
		public short nCase0Num;		//最後算出來的事件次數，用scale(500,1)
		public short nCase1Num;		//最後算出來的事件次數，用scale(500,1)
		public short nCase2Num;		//最後算出來的事件次數，用scale(500,1)
	}
	
	//ST Elevation
	public static class StrSTelement{
		public int nMaxSTpos;		// maximum elevation point position in s (position of the segment represent maximum duraition)	
		/**
		 * Declared double despite the n prefix; holds microvolts.
		 */
		public double nMaxST;		// in uV
		public StrBasicElement STelement;
	}
	
	public static StatisticElement fromJson(String json) {
		return new Gson().fromJson(json, StatisticElement.class);
	}
	
	public String toJson() {
		return new Gson().toJson(this);
	}
	
	//basic event module for the statics of Episode list
	//大部分的event都有這些欄位
	public class StrBasicElement{
		public int nEventNum;
		public int nEventDur;
		public int nMaxDur;				/*duration in sec*/	
		public int nMaxDurPos;			/*position in sec*/	
	}

	//list number and algorithm output structure version
	public short nListNum;
	/**
	 * Version of the output layout; readers can use it to match field meaning.
	 */
	public double fAlgoDataStrVersion;
}
