package com.brisania.bracelet_flutter_app.utils.constant;

import com.obvifen.ui.component.LienBaseApplication;

/**
 * Aliases the patch app's id, so the value is held in one place.
 */
public class ThirdPartyConstants {

    /**
     * WeChat AppID; the same one LienBaseApplication registers with, as WeChat answers only the
     * registered id.
     */
    public static final String WX_APPID = LienBaseApplication.WX_APP_ID;
}
