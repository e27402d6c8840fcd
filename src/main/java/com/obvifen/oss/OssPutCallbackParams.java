package com.obvifen.oss;

import java.util.HashMap;

/**
 * Upload callback parameters, filled once in the constructor.
 */
class OssPutCallbackParams extends HashMap<String,String>{

    final OssManager ossManager;
    final String callbackPath;
    final String callbackBody;
    OssPutCallbackParams(OssManager ossManager, String callbackPath, String callbackBody) {
        super();
        this.ossManager = ossManager;
        this.callbackPath = callbackPath;
        this.callbackBody = callbackBody;
        // The URL is callbackUrl and callbackPath joined as-is, so one of them must supply the
        // separating slash.
        put("callbackUrl", ossManager.callbackUrl + callbackPath);
        put("callbackBody", callbackBody);
    }
}
