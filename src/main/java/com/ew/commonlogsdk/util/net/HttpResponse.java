/*
 * An HTTP reply: status code, body text and content type.
 */
package com.ew.commonlogsdk.util.net;

public class HttpResponse {

    private final int responseCode;
    private final String body;
    private final String contentType;

    public HttpResponse(int responseCode, String body, String contentType) {
        this.responseCode = responseCode;
        this.body = body;
        this.contentType = contentType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
