// Stand-in for the Baidu location SDK (com.baidu.location), which no reachable registry serves: a named point of interest near a fix (none are produced here, since no geocoding server is used).
package com.baidu.location;

public final class Poi {
    private final String name;

    Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
