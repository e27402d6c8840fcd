/*
 * Plain record of a device's mac, owning account id, name, model, firmware, serial number and two
 * filter settings.
 */
package com.obvifen.model;

public class FitpatchModel {
    
    public String mac; 

 
    /**
     * This is a primitive long, so it reads 0 when never set.
     */
    public long accountId; 

    public String name; 

    public String model; 

    public String firmwareVersion; 

    public Byte highPassFilterValue; 
 
    public Byte powerFrequencyFilter; 

    public String serialNumber; 
}
