/*
 * Holds an integer code together with a message string, both fixed when constructed and only read
 * afterward through the getters; the static constants give the codes a caller can pass in.
 */
package com.easefun.polyvsdk.video;

/*
 * 提示码与提示信息
 */

class CodeMessage {
    /**
     * The codes of PolyvVideoUtil.loadLocalVideo, for use with the constructor.
     */
    static final int LOCAL_VIDEO_PATH = 1;
    /**
     * Codes 1 to 3 are distinct, so a reader of getCode() can switch on them.
     */
    static final int NO_LOCAL_VIDEO = 2;
    static final int LOCAL_VIDEO_ERROR = 3;

    private final int code;
    private final String message;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
