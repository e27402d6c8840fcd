// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.data), which no reachable registry serves: the watch's supported functions.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.FunctionDeviceSupportData;

public interface IDeviceFuctionDataListener {
    void onFunctionSupportDataChange(FunctionDeviceSupportData data);
}
