// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.base), which no reachable registry serves: told when the phone's Bluetooth is switched on or off.
package com.veepoo.protocol.listener.base;

public abstract class IABluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
