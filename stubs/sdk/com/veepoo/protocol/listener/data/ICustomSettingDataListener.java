// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.data), which no reachable registry serves: the watch's own settings.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.settings.CustomSettingData;

public interface ICustomSettingDataListener {
    void OnSettingDataChange(CustomSettingData customSettingData);
}
