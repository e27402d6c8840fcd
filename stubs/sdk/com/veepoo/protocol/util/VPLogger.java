// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.util), which no reachable registry serves: keeps the debug-log flag.
package com.veepoo.protocol.util;

public final class VPLogger {
    private static boolean debug;

    private VPLogger() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }
}
