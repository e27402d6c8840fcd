/*
 * Holds one set of device and ECG setting values as public mutable fields. Each field also has a
 * matching getter and setter that reads or writes it unchanged. An instance is built either empty,
 * where a few fields keep fixed starting values, or through the all-fields constructor, which
 * overwrites every field including those starting values. toString joins all fields into one line
 * of text. No method depends on another or on call order, and instances share no state.
 */
package com.obvifen.localdb.model;

public class DBFitPatch {

    public Long id;

    public String serialNumber;// 设备号

    public String deviceAdress;

    /**
     * usedTime is a boxed Long, so it stays null until set, and unboxing it into a long before
     * then throws NullPointerException.
     */
    public Long usedTime;


    public String deviceName;
    public String firmwareVersion;
    public String model;
    /**
     * Four fields carry starting values when the no-argument constructor is used: -1 for ecgType,
     * ecgFilterStrength and workModel, and 0 for ledSwitch. ecgResolution, ecgSampeRate and
     * ecgPACEState have none and start as null.
     */
    public Integer ecgType = -1;
    public Integer ecgResolution;
    public Integer ecgSampeRate;
    public Integer ecgPACEState;
    /**
     * The int literal -1 fits the byte range, so it is narrowed and boxed to a Byte without an
     * explicit cast.
     */
    public Byte ecgFilterStrength = -1;
    public Integer workModel = -1;
    public Integer ledSwitch = 0;


    /**
     * Every argument is stored as given, so passing null for ecgType, ecgFilterStrength, workModel
     * or ledSwitch replaces their -1 or 0 starting values with null.
     */
    public DBFitPatch(Long id, String serialNumber, String deviceAdress, Long usedTime, String deviceName, String firmwareVersion, String model, Integer ecgType, Integer ecgResolution, Integer ecgSampeRate, Integer ecgPACEState, Byte ecgFilterStrength, Integer workModel, Integer ledSwitch) {
        this.id = id;
        this.serialNumber = serialNumber;
        this.deviceAdress = deviceAdress;
        this.usedTime = usedTime;
        this.deviceName = deviceName;
        this.firmwareVersion = firmwareVersion;
        this.model = model;
        this.ecgType = ecgType;
        this.ecgResolution = ecgResolution;
        this.ecgSampeRate = ecgSampeRate;
        this.ecgPACEState = ecgPACEState;
        this.ecgFilterStrength = ecgFilterStrength;
        this.workModel = workModel;
        this.ledSwitch = ledSwitch;
    }

    /**
     * Leaves every String field, both Long fields and the three Integer fields without
     * initialisers null, while the four initialised fields keep -1 or 0.
     */
    public DBFitPatch() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceAdress() {
        return this.deviceAdress;
    }

    public void setDeviceAdress(String deviceAdress) {
        this.deviceAdress = deviceAdress;
    }

    public Long getUsedTime() {
        return this.usedTime;
    }

    public void setUsedTime(Long usedTime) {
        this.usedTime = usedTime;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Integer getEcgType() {
        return this.ecgType;
    }

    public void setEcgType(Integer ecgType) {
        this.ecgType = ecgType;
    }

    public Integer getEcgResolution() {
        return this.ecgResolution;
    }

    public void setEcgResolution(Integer ecgResolution) {
        this.ecgResolution = ecgResolution;
    }

    public Integer getEcgSampeRate() {
        return this.ecgSampeRate;
    }

    public void setEcgSampeRate(Integer ecgSampeRate) {
        this.ecgSampeRate = ecgSampeRate;
    }

    public Integer getEcgPACEState() {
        return this.ecgPACEState;
    }

    public void setEcgPACEState(Integer ecgPACEState) {
        this.ecgPACEState = ecgPACEState;
    }

    public Byte getEcgFilterStrength() {
        return this.ecgFilterStrength;
    }

    public void setEcgFilterStrength(Byte ecgFilterStrength) {
        this.ecgFilterStrength = ecgFilterStrength;
    }

    public Integer getWorkModel() {
        return this.workModel;
    }

    public void setWorkModel(Integer workModel) {
        this.workModel = workModel;
    }

    public Integer getLedSwitch() {
        return this.ledSwitch;
    }

    public void setLedSwitch(Integer ledSwitch) {
        this.ledSwitch = ledSwitch;
    }


    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the others are not, so a null String
        // prints as 'null'. For example, id 3 with a null serialNumber gives DBFitPatch{id=3,
        // serialNumber='null', ...}.
        return "DBFitPatch{" +
                "id=" + id +
                ", serialNumber='" + serialNumber + '\'' +
                ", deviceAdress='" + deviceAdress + '\'' +
                ", usedTime=" + usedTime +
                ", deviceName='" + deviceName + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", model='" + model + '\'' +
                ", ecgType=" + ecgType +
                ", ecgResolution=" + ecgResolution +
                ", ecgSampeRate=" + ecgSampeRate +
                ", ecgPACEState=" + ecgPACEState +
                ", ecgFilterStrength=" + ecgFilterStrength +
                ", workModel=" + workModel +
                ", ledSwitch=" + ledSwitch +
                '}';
    }
}
