// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.enums), which no reachable registry serves: state of a blood pressure measurement.
package com.veepoo.protocol.model.enums;

public enum EBPDetectStatus {
    STATE_BP_BUSY, STATE_BP_NORMAL
}
