// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.base), which no reachable registry serves: told when the watch is ready for commands.
package com.veepoo.protocol.listener.base;

public interface INotifyResponse {
    void notifyState(int state);
}
