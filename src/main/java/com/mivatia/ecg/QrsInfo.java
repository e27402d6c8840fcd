/*
 * Carries one QRS beat's offset, type, QT values, template sequence numbers and status, plus
 * per-channel measurements. It converts to and from JSON and a packed byte layout. The byte
 * constructor reads exactly the fields toBytes writes, in the same order: the header first, then
 * repeated channel records of nSQA, qrsAmp and stAmp.
 */
package com.mivatia.ecg;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

import utils.BytesReader;
import utils.BytesWriter;

/*
 * 指正常QRS，原则上要跟rawdata画在一起
 * 临床型态用途：
 * 1、显示episode单一channel
 * 2、以template seq当作该图的区分
 * 3、在episode时，指正常的qrs，要跟rawdata画在一起
 * */
@JsonAutoDetect(getterVisibility = Visibility.NONE, 
isGetterVisibility = Visibility.NONE,
fieldVisibility = Visibility.PUBLIC_ONLY) 
public class QrsInfo {
	
	public int            offset;
	public byte           type;
	public short 		QTValue;
	public short 		QTcValue;
	public byte 		primaryTemplateSEQ;
	public byte 		minorTemplateSEQ;
	public byte 		status;
	
	/**
	 * 各channel的QRS量測資料
	 */
	public QrsMeasureInfo[] dataChannel; 
	
	/**
	 * Gson builds instances through this constructor, so dataChannel stays null unless the JSON
	 * supplies it.
	 */
	public QrsInfo(){};
	public QrsInfo(byte[] pacemakerData){
		
		BytesReader reader = new BytesReader(pacemakerData);
		
		this.offset = reader.readInt();
		this.type = reader.readByte();
		this.QTValue = reader.readShort();
		this.QTcValue = reader.readShort();
		this.primaryTemplateSEQ = reader.readByte();
		this.minorTemplateSEQ = reader.readByte();
		this.status = reader.readByte();
		
		List<QrsMeasureInfo> qrsList = new ArrayList<QrsMeasureInfo>();
		// No channel count is stored. The number of records follows from the data length, since
		// reading stops once readAvailable(Integer.class) is false.
		while(reader.readAvailable(Integer.class)){
			QrsMeasureInfo qrsMeasureInfo = new QrsMeasureInfo();
			qrsMeasureInfo.nSQA = reader.readByte();
			qrsMeasureInfo.qrsAmp = reader.readShort();
			qrsMeasureInfo.stAmp = reader.readShort();
			qrsList.add(qrsMeasureInfo);
		}
		// With no channel records this gives an empty array, not null.
		this.dataChannel = qrsList.toArray(new QrsMeasureInfo[0]);
	}
	
	public byte[] toBytes() {
		BytesWriter writer = new BytesWriter();
		
		writer.writeInt(offset);
		writer.writeByte(type);
		writer.writeShort(QTValue);
		writer.writeShort(QTcValue);
		writer.writeByte(primaryTemplateSEQ);
		writer.writeByte(minorTemplateSEQ);
		writer.writeByte(status);
		// A null dataChannel writes the header alone. Two channels write the header followed by
		// two records.
		for (int i = 0; dataChannel != null && i < dataChannel.length; i++) {
			writer.writeByte(dataChannel[i].nSQA);
			writer.writeShort(dataChannel[i].qrsAmp);
			writer.writeShort(dataChannel[i].stAmp);
		}
		
		return writer.toBytes();
	}
	
	public static QrsInfo fromJson(String json) {
		return new Gson().fromJson(json, QrsInfo.class);
	}
	
	public String toJson() {
		return new Gson().toJson(this);
	}
}
