// Stand-in for Umeng share's board entry (com.umeng.socialize.shareboard), which no reachable registry
// serves: the app only receives it in ShareBoardlistener.onclick and reads nothing from it, so it is empty.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
