/*
 * Credential provider that signs each request's content locally with OSSUtils.sign, using the key
 * id and key secret fixed in signContent rather than fetching them elsewhere.
 */
package com.obvifen.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;

/**
 * 自定义签名的访问凭证，用固定的 AccessKeyId、AccessKeySecret 对请求内容签名。
 */

class OssCredentialProvider extends OSSCustomSignerCredentialProvider {

    final OssManager ossManager;

    OssCredentialProvider(OssManager ossManager) {
        super();
        this.ossManager = ossManager;
    }

    @Override
    public String signContent(String content) {
        return OSSUtils.sign("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", content);
    }
}
