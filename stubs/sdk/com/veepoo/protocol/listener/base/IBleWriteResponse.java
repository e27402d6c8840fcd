// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.base), which no reachable registry serves: acknowledges that a command reached the watch.
package com.veepoo.protocol.listener.base;

public interface IBleWriteResponse {
    void onResponse(int code);
}
