package com.obvifen.sdk.ble;

import java.util.UUID;

/**
 * GATT layout of the FitPatch (all uuids lower-case). Known services (findService):
 * <ul>
 * <li>ECG service {@link #ECG_SERVICE}: {@link #NOTIFY_CHAR_UUID} (write; every command except the
 * OTA frames is written here) and {@link #NOTIFY} (notify, CCCD {@link #DESCRIPTOR_UUID}; replies,
 * live ECG and offline upload frames).</li>
 * <li>OAD service {@link #OAD_SERVICE} (TI OAD): {@link #WRITE_CHAR_UUID} (image identify, OTA
 * category 0x31 type 0), {@link #SECOND_WRITE_CHAR_UUID} (image block, OTA type 1),
 * {@link #READ_CHAR_UUID} / {@link #READ_CHAR_UUID_ALT} (status); each with a CCCD.</li>
 * </ul>
 * BleManager.matchServices takes the last characteristic with the NOTIFY property as the
 * notification channel, so {@link #NOTIFY} is the last such characteristic the patch lists (the
 * OAD service comes before the ECG service).
 */
public class BleUuids {

    public static final String ECG_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String OAD_SERVICE = "f000ffc0-0451-4000-b000-000000000000";

    /**
     * Per the layout above, NOTIFY (fff1) is the notify characteristic and NOTIFY_CHAR_UUID (fff2)
     * is the write one.
     */
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /** Write completions of this characteristic go to BleDevice.readCallbacks. */
    public static final UUID CHARACTERISTIC_UUID = NOTIFY_CHAR_UUID;

    /**
     * Kept as lower-case strings so they compare directly with lower-cased uuid text.
     */
    public static final String WRITE_CHAR_UUID = "f000ffc1-0451-4000-b000-000000000000";
    public static final String SECOND_WRITE_CHAR_UUID = "f000ffc2-0451-4000-b000-000000000000";
    public static final String READ_CHAR_UUID = "f000ffc4-0451-4000-b000-000000000000";
    public static final String READ_CHAR_UUID_ALT = "f000ffc3-0451-4000-b000-000000000000";

    /**
     * The standard Client Characteristic Configuration Descriptor (0x2902); writing it switches
     * notifications on.
     */
    public static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Name of a known service, else def.
     */
    public static String findService(String uuid, String def) {
        // A null uuid gives def instead of throwing.
        if (uuid == null) {
            return def;
        }
        // equals is case-sensitive and the constants are lower case, so
        // "0000FFF0-0000-1000-8000-00805F9B34FB" still matches.
        uuid = uuid.toLowerCase();
        if (ECG_SERVICE.equals(uuid)) {
            return "ECG Service";
        }
        if (OAD_SERVICE.equals(uuid)) {
            return "OAD Service";
        }
        return def;
    }
}
