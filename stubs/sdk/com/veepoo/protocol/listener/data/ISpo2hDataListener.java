// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.data), which no reachable registry serves: blood oxygen readings.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.Spo2hData;

public interface ISpo2hDataListener {
    void onSpO2HADataChange(Spo2hData spo2hData);
}
