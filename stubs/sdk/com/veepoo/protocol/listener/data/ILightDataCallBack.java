// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.data), which no reachable registry serves: raw optical (green light) samples.
package com.veepoo.protocol.listener.data;

public interface ILightDataCallBack {
    void onGreenLightDataChange(int[] data);
}
