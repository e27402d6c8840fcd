// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.base), which no reachable registry serves: told when a watch connects or disconnects.
package com.veepoo.protocol.listener.base;

public abstract class IABleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
