// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.enums), which no reachable registry serves: outcome of a password command.
package com.veepoo.protocol.model.enums;

public enum EPwdStatus {
    SETTING_FAIL, SETTING_SUCCESS, CHECK_FAIL, CHECK_SUCCESS, READ_FAIL, READ_SUCCESS, CHECK_AND_TIME_SUCCESS, UNKNOW
}
