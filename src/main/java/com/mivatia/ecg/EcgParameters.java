package com.mivatia.ecg;

/**
 * Plain holders of detector settings and inputs; nothing here checks ranges, so callers must fill
 * every field, since unset object fields stay null and numeric fields stay 0.
 */
public class EcgParameters {

	//各類心律不整偵測開關，1: 啟用, 0: 停用
	public static class StrArrhythmiaEnable {
		public byte bAF = 1;
		public byte bST = 1;
		public byte bPACE = 1;
		public byte bAsys = 1;
		public byte bSinus = 1;
		public byte bVentricular = 1;
		public byte bSupraVentricular = 1;
		public byte bAll = 1;
	}
	
	//Algorithm Input 相關參數
	public static class StrAlgoInput {
		public short[] pnECGin;//輸入訊號
		/**
		 * One byte packs three fields, so reading one field needs a mask: bits 0-2, bits 3-5, and
		 * bits 6-7 as a two-bit code.
		 */
		public byte nSQA;     //Signal quality status。bit0~2 = PVC, bit3~5 = ST,
							               //bit6~7==0->New lead off, bit6~7==1->High-frequency noise, bit6~7==2->Overload.
		public byte nIsPACE;  //1: pace detected, 0: pace not detected.
	}

	//Algorithm Input 相關參數
	public static class StrBeatTempInput {
		/**
		 * Array order is positional, per the note: channel, then rate variant, so reordering it
		 * changes which lead each entry is read as.
		 */
		public StrAlgoInput pData[/*nCHno*/];//(an array of pointers) = (&Lead1_10, &Lead1_500, &Lead2_10, &Lead2_500)
		/**
		 * Bit pairs select which data lengths are supplied; 0 means all three are present.
		 */
		public short nType;           //輸入數據的形式 0->包含三種長度的數據, Bit-0~1 -> normal, Bit-2~3 -> 10-Hz, Bit-4~5 -> 500-Hz. (Ex: n=0x0A)
								 //10 -> 只傳數據長度為10-Hz, 並且包含 normal., 11-> 只傳數據長度為10-Hz, 並且包含 360-Hz, 20 -> 只傳500-Hz, 30-> 只傳數據長度為normal
	}
	
	public static class StrQRSInput {
		public boolean bQRS;          //QRS detection result
		public byte nType;            //QRS detection type． 0: P wave, 1: non-ventricular beat, 2: VPB (ventricular premature beat), 4: ventricular escape(需外部給定)
		/**
		 * Flag values are distinct bits, so several states can be combined in one byte with OR.
		 */
		public byte nState;           //QRS detection state．0x01:QRS detected, 0x02: PVC (premature ventricular contraction), 0x10: supraventricular beat detected, 0x40: noise
	}

	public static class StrEventInput {
		public int nInitOffset;
		public int nTermOffset;
		public byte nEditFlag;
		public byte nArrhythmiaType;
	}
	
	public static class StrRAinput {
		public StrQRSInput QRSInput;
		public StrEventInput EventInput;
	}
	
	//Asystole, Pause和Missing 相關參數
	public static class StrTH_Asys_Pas_Mis {
		public short nTHasys;//Asystole threshold
		/**
		 * Pause is given in seconds as a float, while the asystole threshold beside it is a whole
		 * short.
		 */
		public float fTHpas;//Pause threshold，單位：秒
		public float fTHmis;//Missing threshold
	}
    
	//PACE相關設定參數
	public static class StrTH_PACE_Event {
		public short PNCtime; //Continuous pace threshold(PNC)
		public short PNPtime;//Non-continuous(preodic) pace threshold(PNP)
		public short PNStime;
		public short AVdur; //AV block threshold
	}


	//Sinus Rhythm相關的演算法 parameters
	public static class StrSinusEventSetting {
		public StrTH_IREG TH_IREG;
		public StrTH_BRD TH_BRD;
		public StrTH_TAC TH_TAC;
		/**
		 * Sample rate is kept per setting group; each group carries its own copy and nothing here
		 * keeps them equal.
		 */
		public short nFs;//sampling rate
	}
	public static class StrTH_TAC {
		public short nMinHR;//　Threshold for tacycardia 心率上限
		public short nMaxRR;
		public short nMinNum;//符合條件的心跳數達到此值就當作一個event
	}
	public static class StrTH_BRD {
		public short nMaxHR;//Threshold of HR
		public short nMinNum;
		public short nMinRR;
	}
	public static class StrTH_IREG {
		public short nMinDRR;//Threshold of irregular RR
		public short nMinNum;//符合條件的數目達到此值後紀錄ㄧ個event
	}

	//AF(atrial fibrillation)相關的參數
	public static class StrAFdetPara {
		public double fTHamp;
		public double fTHdur;//AF判斷RR標準差阈値
		public short nFs;
	}

	//Ventricular相關演算法的 parameters
	public static class StrVentricularEventSetting {
		public short nTGM_MinNum;//Minimum SVPB Number in a trigger group
        /**
         * The field name is spelled TH_VBDR although its type is StrTH_VBRD; serialized keys
         * follow the field name.
         */
        public StrTH_VBRD TH_VBDR;
        public StrTH_VTA TH_VTA;                //Structure: TH_VTA_Same_Sucessive_VTA
        public short nBGM_MinNum;               //Minimum SVPB Number in a bigeminy/trigeminy
        public int nTHasys;
        public short nTH_MTInum;//Threshold of Multiform beat
        public short nFs;
	}
	
	public static class StrTH_VTA {
		public short nMinHR;
		public short nMaxRR;   //VTA threshold
		public short nMinNum;                       //Number of VTA to group
	}
	
	public static class StrTH_VBRD {
		public short nMaxHR;//Threshold of HR
		public short nMinNum;//符合條件的心跳數達到此值就當作一個event
	
		public short nMinRR;
	}

	//SVTA(Supraventricular)相關演算法 parameters
	public static class StrSupraVentricularEventSetting {
		public short nTGM_MinNum;
		public StrTH_SVTA TH_SVTA;
		public short nBGM_MinNum;
		public int nTHasys;
		public short nFs;
	}
	
	public static class StrTH_SVTA {
		public short nMinHR;	//Threshold for tachycardia/beat
		public short nMaxRR;	//Sucessive VTA threshold
		public short nMinNum;	//Number of SVTA to group
	}

	//ST偵測演算法 parameters
	public static class StrSTdetectPara {
		public double fTH_STdAmp;
		public double fTH_STeAmp;
		public short nFs;
		public short nMinDur;
		public double dUvpb;
		public StrEJSTpos ejsTpos;
		public short nInterval;
	}
	
	public static class StrEJSTpos {
		public short nSTpos;	//ST position
		public short nJpos;		//J positin
		public short nEpos;		//Last ECG resampling position of current heart
		/**
		 * An int offset, unlike the short positions above, so it can index beyond the short range.
		 */
		public int nOffset;		//ECG position
		public byte nLeadIndex;	//lead Index
	}

	public static class StrTriggerEvent {
		public int nVal;
		public int nInitOffset;
		public int nTermOffset;
	}

	//InitEcg2 / PreAnalysis 初始化參數
	public static class InitParam {
		public int samplingRate;
		public short channelCount;
		/**
		 * 1 while pre-analysing: the Ecg detect callbacks are held back during that step.
		 */
		public int preAnalysisStep;
	}
}
