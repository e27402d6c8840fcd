// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.data), which no reachable registry serves: ECG measurement stream and result.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.EcgDetectInfo;
import com.veepoo.protocol.model.datas.EcgDetectResult;
import com.veepoo.protocol.model.datas.EcgDetectState;

public interface IECGDetectListener {
    void onEcgDetectInfoChange(EcgDetectInfo info);

    void onEcgDetectStateChange(EcgDetectState state);

    void onEcgDetectResultChange(EcgDetectResult result);

    void onEcgADCChange(int[] ecg);
}
