/*
 * Holds one ECG sample with its PACE and signal-quality bytes. Jackson serializes only the public
 * fields.
 */
package com.mivatia.ecg;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

@JsonAutoDetect(getterVisibility = Visibility.NONE, 
isGetterVisibility = Visibility.NONE,
fieldVisibility = Visibility.PUBLIC_ONLY) 
public class PointInfo {
	
	public short ecgPoint;
	public byte nIsPACE;
	public byte pnSQA;
	
}
