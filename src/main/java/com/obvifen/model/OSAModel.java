/*
 * Holds one recording's result: ecgId, a single AHI value, recordCount and countByHour, plus four
 * lists of begin positions, end positions, date strings and ahi values. Nothing here ties the four
 * lists' lengths together, so code that reads them by a shared index relies on whoever filled
 * them. Getters return the stored list references and setters keep the list passed in, so a change
 * made through either side shows up in this object.
 */
package com.obvifen.model;

import java.util.List;

public class OSAModel {
   private int ecgId;
   /**
    * This int is separate from the ahi list below; getAHI returns this value and getAhi returns
    * the list.
    */
   private int AHI;
   private int recordCount;
   private int countByHour;
   /**
    * The list stays null until its setter is called, and getBeginPos returns null in that case.
    */
   private List<Integer> beginPos;
   private List<Integer> endPos;
   private List<String> date;
   private List<Integer> ahi;

   public int getEcgId() {
      return ecgId;
   }

   public void setEcgId(int ecgId) {
      this.ecgId = ecgId;
   }

   public int getAHI() {
      return AHI;
   }

   public void setAHI(int AHI) {
      this.AHI = AHI;
   }

   public int getRecordCount() {
      return recordCount;
   }

   public void setRecordCount(int recordCount) {
      this.recordCount = recordCount;
   }

   public int getCountByHour() {
      return countByHour;
   }

   public void setCountByHour(int countByHour) {
      this.countByHour = countByHour;
   }

   public List<Integer> getBeginPos() {
      return beginPos;
   }

   /**
    * No copy is made, so later changes to the caller's list show here.
    */
   public void setBeginPos(List<Integer> beginPos) {
      this.beginPos = beginPos;
   }

   public List<Integer> getEndPos() {
      return endPos;
   }

   public void setEndPos(List<Integer> endPos) {
      this.endPos = endPos;
   }

   public List<String> getDate() {
      return date;
   }

   public void setDate(List<String> date) {
      this.date = date;
   }

   public List<Integer> getAhi() {
      return ahi;
   }

   public void setAhi(List<Integer> ahi) {
      this.ahi = ahi;
   }

   @Override
   public String toString() {
      return "OSAModel{" +
              "ecgId=" + ecgId +
              ", AHI=" + AHI +
              ", recordCount=" + recordCount +
              ", countByHour=" + countByHour +
              ", beginPos=" + beginPos +
              ", endPos=" + endPos +
              ", date=" + date +
              ", ahi=" + ahi +
              '}';
   }

}
