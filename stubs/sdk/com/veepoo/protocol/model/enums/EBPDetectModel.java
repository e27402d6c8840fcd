// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.enums), which no reachable registry serves: blood pressure measuring mode.
package com.veepoo.protocol.model.enums;

public enum EBPDetectModel {
    DETECT_MODEL_PUBLIC
}
