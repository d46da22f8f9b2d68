/*
 * Response envelope pairing a numeric code, status and message with one PlayToken; fromJson builds
 * it from a JSONObject using 0 or empty-string defaults.
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONObject;

public class PlayTokenResponse {
    private final int code;
    private final String status;
    private final String message;
    private final PlayToken data;

    public PlayTokenResponse(int code, String status, String message, PlayToken data) {
        this.code = code;
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PlayToken getData() {
        return data;
    }

    /**
     * Calls toString on getData(), so an instance constructed with null data throws
     * NullPointerException here; instances from fromJson always carry a token.
     */
    @Override
    public String toString() {
        return "code:" + getCode() + " status:" + getStatus() + " message:" + getMessage() + " data:" + getData().toString();
    }

    public static PlayTokenResponse fromJson(JSONObject json) {
        int code = json.optInt("code", 0);
        String status = json.optString("status", "");
        String message = json.optString("message", "");
        JSONObject dataJson = json.optJSONObject("data");
        // optJSONObject gives null when data is absent or is not an object, and then a token with
        // empty strings and zero numbers is used, keeping getData() non-null.
        PlayToken data = (dataJson != null) ? PlayToken.fromJson(dataJson) : new PlayToken("","","","","","","",0,0,0);
        return new PlayTokenResponse(code, status, message, data);
    }
}
