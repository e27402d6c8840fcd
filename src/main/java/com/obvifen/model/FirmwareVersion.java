/*
 * Plain record of a firmware release; here forceUpdate is text, not a boolean as in AppVersion.
 */
package com.obvifen.model;

public class FirmwareVersion {

    public String versionDisplay;
    public String appPath;
    public String forceUpdate;
}
