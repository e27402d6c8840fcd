// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.data), which no reachable registry serves: blood pressure readings.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.BpData;

public interface IBPDetectDataListener {
    void onDataChange(BpData bpData);
}
