/*
 * Static factory for OkHttp POST, GET, PUT and DELETE requests. Each builder sets the URL, a
 * Connection: close header and an optional tag, and only POST also adds an Xh-Os: android header.
 * The overloads without a tag argument pass null.
 */
package com.star.union.network;

import com.star.sdk.data.RequestPayload;

import okhttp3.Request;

public class BuildRequest {
    /**
     * Public string constant meant as a request tag value; no builder in this class applies it by
     * itself.
     */
    public static String tagDisablingRouteSwitchover = "tagDisablingRouteSwitchover";

    public static Request getRequest(String url, RequestPayload content) {
        return getRequest(url, content, null);
    }

    public static Request getRequest(String url, RequestPayload content, Object tag) {
        // RequestPayload is handed to post, put and delete, so it must be an OkHttp RequestBody.
        return new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .addHeader("Xh-Os", "android")
                .post(content)
                .tag(tag)
                .build();
    }

    public static Request getRequestG(String url) {
        return getRequestG(url, null);
    }

    public static Request getRequestG(String url, Object tag) {
        // GET carries no body and omits the Xh-Os header that POST sends.
        return new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .get()
                .tag(tag)
                .build();
    }

    public static Request getPutRequest(String url, RequestPayload content) {
        return getPutRequest(url, content, null);

    }

    public static Request getPutRequest(String url, RequestPayload content, Object tag) {
        return new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .put(content)
                .tag(tag)
                .build();

    }

    public static Request getDeleteRequest(String url, RequestPayload content) {
        return getDeleteRequest(url, content, null);
    }

    public static Request getDeleteRequest(String url, RequestPayload content, Object tag) {
        return new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .delete(content)
                .tag(tag)
                .build();
    }

}
