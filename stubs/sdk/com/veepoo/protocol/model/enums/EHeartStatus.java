// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.enums), which no reachable registry serves: state of a heart rate measurement.
package com.veepoo.protocol.model.enums;

public enum EHeartStatus {
    STATE_HEART_NORMAL
}
