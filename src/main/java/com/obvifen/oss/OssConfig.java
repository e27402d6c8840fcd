package com.obvifen.oss;

import com.obvifen.service.ws.BasicService;

/**
 * Where the OSS client gets its temporary credentials and which endpoint and bucket it uses.
 */
public class OssConfig {
    /**
     * STS token service on the app server (beside the upload callback at /api/app/token/callback).
     * It answers StatusCode, AccessKeyId, AccessKeySecret, SecurityToken and Expiration.
     */
    public static String authServerUrl = BasicService.URL + "/api/app/token";
    public static String endpoint = "https://oss-cn-shenzhen.aliyuncs.com";
    public static String bucket = "lifeon";
}
