/*
 * Builds an HTTP request, encodes it as a protobuf message and sends it over the QAL channel under
 * the "qal.http" command, with the outcome handed to a QALHttpValueCallBack through
 * HttpSendCallback. Setters fill header fields, extra headers, form data and a body. request()
 * first asks a cache helper shared by all instances, delivers any hit at once and then either
 * stops or goes on to the network, adding conditional headers from that helper. EncodeRequest
 * validates the uri and method and copies every set field into the protobuf. DecodeResponse turns
 * a protobuf reply back into a QALHttpResponse, gunzipping the body when the reply flags it as
 * gzip.
 */
package com.tencent.qalhttp;

import android.os.SystemClock;

import com.tencent.mobileqq.pb.ByteStringMicro;
import com.tencent.qalsdk.QALInitHelper;
import com.tencent.qalsdk.im_open.http$Pair;
import com.tencent.qalsdk.im_open.http$PairBytes;
import com.tencent.qalsdk.im_open.http$Request;
import com.tencent.qalsdk.im_open.http$Response;
import com.tencent.qalsdk.util.BaseApplication;
import com.tencent.qalsdk.util.QLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import qalsdk.be;

public class QALHttpRequest {
    private static final String tag = "QALHttpRequest";
    /**
     * Static, so every request shares it; request() reads its needFresh, lastModified and etag
     * fields right after calling lookup.
     */
    static HttpCacheHelper cacheHelper = new HttpCacheHelper();
    String uri = null;
    /**
     * -1 means unset; EncodeRequest rejects anything outside 1 to 8, so a request sent without a
     * valid setRequestMethod call encodes to null and is never sent.
     */
    int method = -1;
    private String contentType = null;
    private String accept = null;
    private String acceptLanguage = null;
    private String acceptCharset = null;
    private String user_agent = null;
    private String cookie = null;
    private String referer = null;
    private String origin = null;
    private String x_requested_with = null;
    private String if_modified_since = null;
    private String if_unmodified_since = null;
    private String if_none_match = null;
    private String if_match = null;
    private List<String> cache_control = null;
    private String pragma;
    private String formDataCharSet;
    private Map<String, String> formData;
    private byte[] body = null;
    /**
     * Extra headers keyed by name; setting the same name twice keeps only the last value, and some
     * names are dropped at encode time.
     */
    private Map<String, String> otherHeaders;

    public QALHttpRequest(String p_uri) {
        this.uri = p_uri;
        this.otherHeaders = new HashMap<>();
    }

    public static void init() {
        HttpCacheHelper.init(BaseApplication.getContext());
    }

    public static void setCacheMaxSize(long p_maxSize) {
        HttpCacheHelper.setMaxSize(p_maxSize);
    }


    /**
     * Always returns true; the method value is only range-checked later, in EncodeRequest.
     */
    public boolean setRequestMethod(int p_method) {
        this.method = p_method;
        return true;
    }

    public void setContentType(String p_contentType) {
        this.contentType = p_contentType;
    }


    public void setAccept(String p_accept) {
        this.accept = p_accept;
    }

    public void setAcceptLanguage(String p_acceptLanguage) {
        this.acceptLanguage = p_acceptLanguage;
    }

    public void setAcceptCharset(String p_acceptCharset) {
        this.acceptCharset = p_acceptCharset;
    }

    public void setUserAgent(String p_userAgent) {
        this.user_agent = p_userAgent;
    }

    public void setCookie(String p_cookie) {
        this.cookie = p_cookie;
    }

    public void setReferer(String p_refer) {
        this.referer = p_refer;
    }

    public void setOrigin(String p_origin) {
        this.origin = p_origin;
    }

    public void setXRequestedWith(String p_xRequestedWith) {
        this.x_requested_with = p_xRequestedWith;
    }

    public void setIfModifiedSince(String p_ifModifiedSince) {
        this.if_modified_since = p_ifModifiedSince;
    }

    public void setIfUnmodifiedSince(String p_ifUnMofitiedSince) {
        this.if_unmodified_since = p_ifUnMofitiedSince;
    }

    public void setIfNoneMatch(String p_ifNoneMatch) {
        this.if_none_match = p_ifNoneMatch;
    }

    public void setIfMatch(String p_ifMatch) {
        this.if_match = p_ifMatch;
    }

    public void setCacheControl(List<String> p_cacheControl) {
        this.cache_control = p_cacheControl;
    }

    public void setPragma(String p_Pragma) {
        this.pragma = p_Pragma;
    }

    public void setRequestOtherHeader(String name, String value) {
        this.otherHeaders.put(name, value);
    }

    /**
     * Overwrites contentType, so a later setContentType call replaces it and an earlier one is
     * lost; charSet is appended right after the semicolon, e.g. "utf-8" gives
     * "application/x-www-form-urlencoded;utf-8".
     */
    public void setFormData(final String charSet, final Map<String, String> formData) {
        this.formData = formData;
        this.contentType = "application/x-www-form-urlencoded;" + charSet;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Prints one header per line with "null" for unset values; cache control, extra headers, form
     * data and body are not included.
     */
    @Override
    public String toString() {
        return
                "Content-Type:" + this.contentType + "\n" +
                        "Accept:" + this.accept + "\n" +
                        "Accept-Language:" + this.acceptLanguage + "\n" +
                        "Accept-Charset:" + this.acceptCharset + "\n" +
                        "User-Agent:" + this.user_agent + "\n" +
                        "Cookie:" + this.cookie + "\n" +
                        "Referer:" + this.referer + "\n" +
                        "Origin:" + this.origin + "\n" +
                        "X-Requested-With:" + this.x_requested_with + "\n" +
                        "If-Modified-Since:" + this.if_modified_since + "\n" +
                        "If-Unmodified-Since:" + this.if_unmodified_since + "\n" +
                        "If-None-Match:" + this.if_none_match + "\n" +
                        "If-Match:" + this.if_match + "\n" +
                        "Pragma:" + this.pragma;
    }

    /**
     * On a cache hit p_cb receives the cached response immediately; when the helper flags
     * needFresh, the network request still goes out afterwards. If encoding fails, nothing is sent
     * and no network callback is created.
     */
    public void request(final QALHttpValueCallBack p_cb) {

        QLog.i(tag, 1, "http request:" + this.method + ":" + this.uri);

        // elapsedRealtime is monotonic, so the cost time stays correct if the wall clock changes;
        // the same start stamp is handed to HttpSendCallback.
        long startReqTimeStamp = SystemClock.elapsedRealtime();
        //查询缓存

        QALHttpResponse cachedResponse = cacheHelper.lookup(this.method, this.uri);

        if (cachedResponse != null) {
            long costTime = SystemClock.elapsedRealtime() - startReqTimeStamp;
            QLog.i(tag, 1, "cache hit|" + "qal http sdk resp ok:" + cachedResponse.getStatus() + "|" +
                    cachedResponse.getBody().length + "|" + "sdk costTime" + "|" + costTime);
            p_cb.onFinished(cachedResponse);
            if (!cacheHelper.needFresh) {
                return;
            } else {
                QLog.d(tag, 4, " cache hit| but need fresh");

            }
        }

        // These validators overwrite any If-Modified-Since or If-None-Match the caller set, and
        // they are applied whenever the helper holds them, after a hit or a miss alike.
        if (cacheHelper.lastModified != null) {
            //缓存有Last-Modified，http请求中设置“if-modified-since”
            this.if_modified_since = cacheHelper.lastModified;
        }

        if (cacheHelper.etag != null) {
            //缓存有ETag，http请求中设置“if_none_match”
            this.if_none_match = cacheHelper.etag;
        }

        byte[] requestBytes = null;
        requestBytes = EncodeRequest();
        // A null result means EncodeRequest already logged a uri or method error, and the call
        // ends here without notifying p_cb.
        if (requestBytes != null) {
            HttpSendCallback callBack = new HttpSendCallback(this, p_cb, startReqTimeStamp);

            //qal 已经初始化，直接发起请求
            if (QALInitHelper.instance().getInited() && QALInitHelper.instance().getD2OK()) {
                be.b().a("qal.http", requestBytes, callBack);
            } else {
                //qal没有初始化完成，加入qal请求队列
                QLog.i(tag, 1, "init or d2 not ready" + "," + "http request add to queue");
                QALInitHelper.instance().addToQueue("qal.http", requestBytes, callBack);
            }
        }
    }


    /**
     * Returns the serialized request, or null when uri is null or method is outside 1 to 8; for
     * example method 0 or 9 gives null. Only fields that are non-null here are written into the
     * protobuf, so unset headers are left untouched in it.
     */
    private byte[] EncodeRequest() {
        http$Request httpRequest = new http$Request();
        byte[] result = null;

        if (this.uri == null) {
            QLog.e(tag, 1, "param error" + ":" + "uri null");
            return null;
        } else {
            httpRequest.uri.set(this.uri);
        }

        if (this.method < 1 || this.method > 8) {
            QLog.e(tag, 1, "param error" + ":" + "method wrong");
            return null;
        }
        httpRequest.method.set(this.method);

        //content-type
        if (contentType != null) {
            httpRequest.content_type.set(this.contentType);
        }

        //accept
        if (accept != null) {
            httpRequest.accept.set(this.accept);
        }

        //accept-language
        if (acceptLanguage != null) {
            httpRequest.accept_language.set(this.acceptLanguage);
        }

        if (acceptCharset != null) {
            httpRequest.accept_charset.set(this.acceptCharset);
        }

        //user-agent
        if (user_agent != null) {
            httpRequest.user_agent.set(this.user_agent);
        }

        if (cookie != null) {
            httpRequest.cookie.set(this.cookie);
        }

        if (referer != null) {
            httpRequest.referer.set(this.referer);
        }

        if (origin != null) {
            httpRequest.origin.set(this.origin);
        }

        if (x_requested_with != null) {
            httpRequest.x_requested_with.set(this.x_requested_with);
        }

        if (if_modified_since != null) {
            httpRequest.if_modified_since.set(this.if_modified_since);
        }

        if (if_unmodified_since != null) {
            httpRequest.if_unmodified_since.set(this.if_unmodified_since);
        }
        if (if_none_match != null) {
            httpRequest.if_none_match.set(this.if_none_match);
        }
        if (if_match != null) {
            httpRequest.if_match.set(this.if_match);
        }
        if (cache_control != null) {
            httpRequest.cache_control.set(this.cache_control);
        }
        if (pragma != null) {
            httpRequest.pragma.set(this.pragma);
        }
        // Accept-Encoding, Connection and Content-Length are skipped using case-sensitive equals,
        // so a key such as "content-length" is passed through as an ordinary header.
        Iterator<String> it = this.otherHeaders.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (!key.equals("Accept-Encoding") && !key.equals("Connection") && !key.equals("Content-Length")) {
                http$Pair pair = new http$Pair();
                pair.key.set(key);
                pair.value.set(this.otherHeaders.get(key));
                httpRequest.other_headers.add(pair);
            }
        }
        // Keys and values become bytes through String.getBytes(), which uses the platform default
        // charset; a null value in the map throws NullPointerException here.
        if (formData != null) {
            Iterator<String> itr = formData.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                http$PairBytes pairBytes = new http$PairBytes();
                pairBytes.key.set(ByteStringMicro.copyFrom(key.getBytes()));
                pairBytes.value.set(ByteStringMicro.copyFrom(formData.get(key).getBytes()));
                httpRequest.x_www_form.add(pairBytes);
            }
        }

        // The body bytes are copied into the protobuf field independently of any form data, so
        // both can be sent in one request.
        if (this.body != null) {
            httpRequest.body.set(ByteStringMicro.copyFrom(this.body));
            QLog.d(tag, 4, "http reqeust body len:" + this.body.length);
        }
        result = httpRequest.toByteArray();

        return result;
    }


    /**
     * Copies the standard response headers and the private response block, then rebuilds
     * other_headers into a map in which a later duplicate key replaces an earlier one. The body is
     * set last, since its handling depends on the private block's encoding flag.
     */
    final QALHttpResponse DecodeResponse(http$Response response) {
        QALHttpResponse qalHttpResponse = new QALHttpResponse();
        qalHttpResponse.setStatus(response.status_code.get());
        qalHttpResponse.setContentType(response.content_type.get());
        qalHttpResponse.setLocation(response.location.get());
        qalHttpResponse.setDate(response.date.get());
        qalHttpResponse.setServer(response.server.get());
        qalHttpResponse.setVia(response.via.get());
        qalHttpResponse.setXCache(response.x_cache.get());
        qalHttpResponse.setXCacheLookup(response.x_cache_lookup.get());
        qalHttpResponse.setAge(response.age.get());
        qalHttpResponse.setLastModified(response.last_modified.get());
        qalHttpResponse.setEtag(response.etag.get());
        qalHttpResponse.setCacheControl(response.cache_control.get());
        qalHttpResponse.setExpires(response.expires.get());
        qalHttpResponse.setPragma(response.pragma.get());
        qalHttpResponse.setSetCookie(response.set_cookie.get());
        qalHttpResponse.responsePrivate = response.private_response.get();
        Map<String, String> otherHeaders = new HashMap<String, String>();
        for (int i = 0; i < response.other_headers.size(); i++) {
            String key = response.other_headers.get(i).key.get();
            String value = response.other_headers.get(i).value.get();
            otherHeaders.put(key, value);
        }
        qalHttpResponse.setOtherHeaders(otherHeaders);
        // body_encoding 2 marks a gzip body; only a non-empty body with that flag is unzipped. If
        // unzipping returns null, the status becomes -21016 and no body is set. An empty body or
        // any other encoding is copied as it arrives.
        final int resp_body_zip_gzip = 2;
        if (response.private_response.body_encoding.get() == resp_body_zip_gzip &&
                response.body.get().toByteArray().length != 0) {
            byte[] unzipBody = unzipBody(response.body.get().toByteArray());
            if (unzipBody != null) {
                qalHttpResponse.setBody(unzipBody);
            } else {
                qalHttpResponse.setStatus(-21016);
            }
        } else {
            qalHttpResponse.setBody(response.body.get().toByteArray());
        }
        return qalHttpResponse;
    }


    /**
     * Inflates the gzip data 4 KB at a time into a growing output buffer and returns the full
     * result. Any exception, such as input without a gzip header or a truncated stream, is printed
     * and null is returned, which DecodeResponse turns into status -21016.
     */
    public byte[] unzipBody(byte src[]) {
        byte[] body = null;
        try {
            ByteArrayOutputStream baos;
            baos = new ByteArrayOutputStream();
            ByteArrayInputStream bais = new ByteArrayInputStream(src);
            GZIPInputStream gis = new GZIPInputStream(bais);
            byte[] buf = new byte[4 * 1024];
            int size = 0;
            int offset = 0;
            // read returns -1 only at the end of the stream; each pass writes just the size bytes
            // read at the start of buf.
            while ((size = gis.read(buf)) != -1) {
                baos.write(buf, offset, size);
            }
            body = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
