// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: the message
// sources the watch can display.
package com.veepoo.protocol.model.datas;

import java.util.List;

public class FunctionSocailMsgData {
    private final List<String> sources;

    public FunctionSocailMsgData(List<String> sources) {
        this.sources = sources;
    }

    @Override
    public String toString() {
        return "FunctionSocailMsgData{sources=" + sources + "}";
    }
}
