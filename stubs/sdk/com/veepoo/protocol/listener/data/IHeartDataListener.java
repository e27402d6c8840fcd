// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.data), which no reachable registry serves: heart rate readings.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.HeartData;

public interface IHeartDataListener {
    void onDataChange(HeartData heartData);
}
