// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.enums), which no reachable registry serves: whether the watch supports a function.
package com.veepoo.protocol.model.enums;

public enum EFunctionStatus {
    SUPPORT
}
