/*
 * Plain record of an app release: version strings, a download path, release notes and a boolean
 * forced-update flag.
 */
package com.obvifen.model;

public class AppVersion {
    public String appVersion;
    public String appPath;
    public String versionDisplay;
    public String releaseNote;
    public boolean forceUpdate;
    public String appCode;

}
