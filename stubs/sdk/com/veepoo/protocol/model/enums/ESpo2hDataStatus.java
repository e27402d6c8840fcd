// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.enums), which no reachable registry serves: state of a blood oxygen measurement.
package com.veepoo.protocol.model.enums;

public enum ESpo2hDataStatus {
    OPEN
}
