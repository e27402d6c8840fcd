// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.enums), which no reachable registry serves: outcome of a settings command.
package com.veepoo.protocol.model.enums;

public enum EOprateStauts {
    OPRATE_SUCCESS, OPRATE_FAIL, UNKNOW
}
