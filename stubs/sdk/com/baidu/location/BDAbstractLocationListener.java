// Stand-in for the Baidu location SDK (com.baidu.location), which no reachable registry serves: the callback a LocationClient hands each fix or failure to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
