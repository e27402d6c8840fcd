// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.base), which no reachable registry serves: result of a connection attempt.
package com.veepoo.protocol.listener.base;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface IConnectResponse {
    void connectState(int code, BleGattProfile profile, boolean isOadModel);
}
