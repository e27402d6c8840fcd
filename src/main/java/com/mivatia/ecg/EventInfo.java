/*
 * Holds one detected ECG event as public fields, a fixed table of channel labels, and a
 * brace-and-comma text dump. Jackson serializes only the public fields and ignores getters.
 */
package com.mivatia.ecg;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

@JsonAutoDetect(getterVisibility = Visibility.NONE, 
isGetterVisibility = Visibility.NONE,
fieldVisibility = Visibility.PUBLIC_ONLY) 
public class EventInfo {
	
	/**
	 * Eighteen labels in fixed order: three generic channels, the six limb leads, the six chest
	 * leads V1 to V6, and three PH entries.
	 */
	public final static String[] CHANNEL_TYPE = new String[] {
		"CH1", "CH2", "CH3",
		"I", "II", "III",
		"aVR", "aVL", "aVF", 
		"V1",  "V2",  "V3",  "V4", "V5", "V6",
		"PH1", "PH2", "PH3",
	};
	
	public byte channelType = 0;
	public byte eventType = 0;
	public byte reservedByte = 0;
	public byte editFlag = 0;
	public byte stSlope = 0;
	
	public short avgHeartRate = 0;
	
	public int value = 0;
	public int count = 0;
	public int arrEventID = 0;
	public int initOffset = 0;
	public int termOffset = 0;
	
	public EventInfo(){
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("arrEventID:").append(arrEventID).append(",");
		builder.append("editFlag:").append(editFlag).append(",");
		builder.append("eventType:").append(eventType).append(",");
		builder.append("initOffset:").append(initOffset).append(","); 
		builder.append("termOffset:").append(termOffset).append(","); 
		builder.append("count:").append(count).append(",");
		builder.append("avgHeartRate:").append(avgHeartRate).append(",");
		// Event types 33 and 34 print value scaled by 4.8828/1000, so 1000 prints as 4.8828. Every
		// other type prints the raw integer.
		if(33 == eventType || 34 == eventType){
			builder.append("value:").append(value*4.8828/1000).append(","); 
		}else{
			builder.append("value:").append(value).append(",");
		}
		builder.append("channelType:").append(channelType).append(",");
		builder.append("stSlope:").append(stSlope);
		builder.append("}");
		
		return builder.toString();
	}
}
