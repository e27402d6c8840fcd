// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.enums), which no reachable registry serves: sex in the person info.
package com.veepoo.protocol.model.enums;

public enum ESex {
    MAN
}
