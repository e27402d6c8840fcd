package com.obvifen.oss;

import com.obvifen.service.ws.BasicService;

/**
 * Where the OSS client gets its temporary credentials and which endpoint and bucket it uses. The two
 * addresses are read from the system properties obvifen.ossAuthUrl and obvifen.ossEndpoint, whose
 * defaults are the values below; with an IP endpoint the OSS client sends path-style requests
 * (/<bucket>/<key>).
 */
public class OssConfig {
    /**
     * STS token service on the app server (beside the upload callback at /api/app/token/callback).
     * It answers StatusCode, AccessKeyId, AccessKeySecret, SecurityToken and Expiration.
     */
    public static String authServerUrl = System.getProperty("obvifen.ossAuthUrl", BasicService.URL + "/api/app/token");
    /**
     * Read once when the class loads; setting the property later has no effect. The fields are
     * public and not final, so code may still reassign them.
     */
    public static String endpoint = System.getProperty("obvifen.ossEndpoint", "https://oss-cn-shenzhen.aliyuncs.com");
    /**
     * Unlike the two addresses, the bucket has no system property to override it.
     */
    public static String bucket = "lifeon";
}
