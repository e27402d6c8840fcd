/*
 * Holds a block of ECG samples with one PACE flag and per-sample quality bytes, and packs them
 * into quality bits or a two-byte-per-sample stream.
 */
package com.mivatia.ecg;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

@JsonAutoDetect(getterVisibility = Visibility.NONE, 
isGetterVisibility = Visibility.NONE,
fieldVisibility = Visibility.PUBLIC_ONLY) 
public class OutPointsInfo {
	
	public short[] ecgPoint;
	public boolean nIsPACE;
	public byte[] pnSQA;
	
	/**
	 * Bit i is set when pnSQA[i] is nonzero, so {1,0,2} gives 5. Bits above 7 fall outside the
	 * byte.
	 */
	public byte getSQAByte(){
		byte result = 0;
		for(int i = 0; i < pnSQA.length; i++){
				if(0 == pnSQA[i]){
					result &= (~(0x01<<i));
				}else{
					result |= (0x01<<i);
				}
		}
		return result;
	}
	
	public byte[] toBytes() throws Exception{
		
		if(null == ecgPoint){
			throw new Exception("Empty Point Value.");
		}
		
		// pnSQA must be at least as long as ecgPoint. For example, 0x1234 with PACE set and
		// quality 1 packs as 0xD2 0x34.
		byte[] result = new byte[ecgPoint.length*2];
		
		for(int i = 0; i < ecgPoint.length; i++){
			short value = ecgPoint[i];
			
			// high byte keeps 6 data bits; bit 6 marks PACE, bit 7 marks SQA
			result[i*2] = (byte) ((value >> 8)&0x3F);
			result[i*2+1] = (byte) (value&0xFF);
			
			if(nIsPACE){
				result[i*2] |= 0x40;
			}
			
			if(pnSQA[i] == 1){
				result[i*2] |= 0x80;
			}
		}
		
		return result;
	}
	
}
