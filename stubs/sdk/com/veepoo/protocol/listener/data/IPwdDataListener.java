// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.listener.data), which no reachable registry serves: answer to the password check.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.PwdData;

public interface IPwdDataListener {
    void onPwdDataChange(PwdData pwdData);
}
