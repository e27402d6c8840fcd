package com.brisania.bracelet_flutter_app.utils.constant;

/**
 * Values the native and Dart sides must agree on.
 */
public class ConstantsDefault {

    /**
     * Name of the MethodChannel shared with the Dart side; both sides must use the same value.
     */
    public static final String callBackIdentification = "com.brisania.bracelet_flutter_app/callback";
}
