// Host stand-in: Aliyun OSS (bucket "lifeon") and its STS token service (OssConfig.authServerUrl), served
// by the backend stand-in: Backend's dispatcher hands it /lifeon/<key> (path-style, which the OSS SDK uses
// for an IP endpoint) and /api/app/token. PutObject, AppendObject (409 PositionNotEqualToLength when the
// position is not the object's length, ObjectNotAppendable for a put object) and GetObject, as OSS answers
// them (x-oss-next-append-position, x-oss-hash-crc64ecma computed with the SDK's own CRC64 class, XML
// errors). Requests must carry a security token this service handed out; signatures are not checked.
// Objects are kept in memory.
package com.brisania.bracelet_flutter_app;

import com.alibaba.sdk.android.oss.common.utils.CRC64;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class OssServer {

    public static final String BUCKET = "lifeon";
    public static final String STS_PATH = "/api/app/token";

    private final Map<String, byte[]> objects = new HashMap<>();
    private final Set<String> appendable = new HashSet<>();
    private final Set<String> securityTokens = new HashSet<>();

    public synchronized void reset() {
        objects.clear();
        appendable.clear();
        securityTokens.clear();
    }

    /** The object's bytes (a copy), or null. */
    public synchronized byte[] object(String key) {
        byte[] bytes = objects.get(key);
        return bytes == null ? null : bytes.clone();
    }

    /** Stores an object as the server side does (e.g. its analysis output, data/<id>_hrv_out.txt). */
    public synchronized void putObject(String key, byte[] bytes) {
        objects.put(key, bytes.clone());
        appendable.remove(key);
    }

    public static boolean handles(String path) {
        return path.equals(STS_PATH) || path.startsWith("/" + BUCKET + "/");
    }

    public synchronized MockResponse answer(String method, HttpUrl url, RecordedRequest request, byte[] body) {
        if (url.encodedPath().equals(STS_PATH)) {
            return sts();
        }
        List<String> segments = url.pathSegments();
        String key = String.join("/", segments.subList(1, segments.size()));
        // Tokens are kept until reset and never expire here, unlike OSS, which rejects a security
        // token once its Expiration has passed.
        if (!securityTokens.contains(request.getHeader("x-oss-security-token"))) {
            return error(403, "InvalidSecurityToken", "The security token you provided is invalid.");
        }
        byte[] current = objects.get(key);
        switch (method) {
            case "PUT":
                objects.put(key, body);
                appendable.remove(key);
                return stored(new MockResponse(), body);
            case "POST":
                if (url.queryParameterNames().contains("append")) {
                    long position = Long.parseLong(url.queryParameter("position"));
                    long length = current == null ? 0 : current.length;
                    if (current != null && !appendable.contains(key)) {
                        return error(409, "ObjectNotAppendable", "The object is not appendable");
                    } else if (position != length) {
                        return error(409, "PositionNotEqualToLength", "Position is not equal to file length")
                                .setHeader("x-oss-next-append-position", length);
                    }
                    byte[] joined = new byte[(int) length + body.length];
                    if (current != null) {
                        System.arraycopy(current, 0, joined, 0, current.length);
                    }
                    System.arraycopy(body, 0, joined, (int) length, body.length);
                    objects.put(key, joined);
                    appendable.add(key);
                    return stored(new MockResponse(), joined).setHeader("x-oss-next-append-position", joined.length)
                            .setHeader("x-oss-object-type", "Appendable");
                }
                return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            case "GET":
                if (current == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.");
                }
                // A Range header is ignored and the whole object comes back with 200, unlike OSS,
                // which answers a range with 206 and only those bytes.
                return stored(new MockResponse(), current).setHeader("Content-Type", "application/octet-stream")
                        .setBody(new okio.Buffer().write(current));
            default:
                return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** The STS answer of data-services.md §4.6, valid for an hour. */
    private MockResponse sts() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String token = UUID.randomUUID().toString().replace("-", "");
        securityTokens.add(token);
        JsonObject sts = new JsonObject();
        sts.addProperty("StatusCode", 200);
        sts.addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        sts.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        sts.addProperty("SecurityToken", token);
        sts.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(sts.toString());
    }

    /** The headers OSS gives a stored object: request id, ETag (MD5) and the CRC-64 of the whole object. */
    private static MockResponse stored(MockResponse response, byte[] object) {
        CRC64 crc = new CRC64();
        crc.update(object, object.length);
        String md5;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(object)) {
                hex.append(String.format("%02X", b));
            }
            md5 = hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return response.setHeader("x-oss-request-id", requestId()).setHeader("ETag", "\"" + md5 + "\"")
                .setHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc.getValue()));
    }

    private static MockResponse error(int status, String code, String message) {
        String id = requestId();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + id + "</RequestId>\n  <HostId>" + BUCKET + ".127.0.0.1</HostId>\n</Error>\n";
        return new MockResponse().setResponseCode(status).setHeader("x-oss-request-id", id)
                .setHeader("Content-Type", "application/xml").setBody(xml);
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
    }
}
