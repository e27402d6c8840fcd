// Stand-in for Umeng share's board settings (com.umeng.socialize.shareboard), which no reachable registry
// serves: keeps the board title that ShareAction.open shows.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    private String titleText;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /** Read by ShareAction.open; not part of the app's use. */
    public String getTitleText() {
        return titleText;
    }
}
