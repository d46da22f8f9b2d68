/*
 * Describes why a download failed as an error type, which carries a fixed numeric code, plus an
 * underlying Throwable. Both fields are final and set only in the constructor, so an instance
 * never changes after it is built.
 */
package com.easefun.polyvsdk;

/**
 * 下载失败错误原因
 */
public class PolyvDownloaderErrorReason {
    // 错误类型
    private final ErrorType type;
    // 错误原因
    private final Throwable cause;

    /**
     * Codes run from 10001 to 10044 in declaration order, one per constant with none repeated;
     * they are passed to the constructor rather than taken from ordinal(), so reordering or
     * removing constants leaves every other code unchanged.
     */
    public enum ErrorType {
        VID_IS_NULL(10001),
        NOT_PERMISSION(10002),
        RUNTIME_EXCEPTION(10003),
        VIDEO_STATUS_ERROR(10004),
        M3U8_NOT_DATA(10005),
        QUESTION_NOT_DATA(10006),
        MULTIMEDIA_LIST_EMPTY(10007),
        CAN_NOT_MKDIR(10008),
        DOWNLOAD_TS_ERROR(10009),
        MULTIMEDIA_EMPTY(10010),
        NOT_CREATE_DIR(10011),

        /**
         * Still holds 10012, so no newer constant reuses that code.
         */
        @Deprecated
        VIDEO_LOAD_FAILURE(10012),
        VIDEO_NULL(10013),
        DOWNLOAD_DIR_IS_NUll(10014),
        HLS_SPEED_TYPE_IS_NULL(10015),
        HLS_15X_URL_ERROR(10016),
        DIR_SPACE_LACK(10017), // 当前文件下载所需空间不足
        HLS_15X_ERROR(10018),
        GET_VIDEO_INFO_ERROR(10019),
        WRITE_EXTERNAL_STORAGE_DENIED(10020),
        VID_ERROR(10021),
        EXTRA_DIR_IS_NUll(10022),
        NOT_CREATE_EXTRA_DIR(10023),

        CREATE_NOMEDIA_ERROR(10024), // 创建.nomedia文件失败
        URL_IS_EMPTY(10025),
        CREATE_M3U8_FILE_ERROR(10026), // 创建ts.m3u8文件失败
        WRITE_M3U8_FILE_ERROR(10027), // 写入ts.m3u8文件失败
        CREATE_VIDEO_JSON_ERROR(10028), // 创建video.json文件失败
        WRITE_VIDEO_JSON_ERROR(10029), // 写入video.json文件失败
        QUESTION_FORMAT_JSON_ERROR(10030), // 问答json格式错误
        DELETE_ZIP_FILE_ERROR(10031), // 删除zip文件失败
        CREATE_VIDEO_TMP_FILE_ERROR(10032),   // 创建video tmp file失败
        DOWNLOAD_VIDEO_FILE_LENGTH_ERROR(10033), // 下载的字节长度不一致
        VIDEO_HTTP_CODE_ERROR(10034), // 下载video返回http状态码错误
        VIDEO_DOWNLOAD_ERROR(10035), // 下载video错误
        VIDEO_RENAME_ERROR(10036), // video tmp重命名失败
        UNZIP_FILE_ERROR(10037), // 解压(unZip)文件失败
        CREATE_ZIP_TMP_FILE_ERROR(10038), // 创建zip tmp file失败
        CREATE_UNZIP_DIR_ERROR(10039), // 创建unZip dir失败
        DOWNLOAD_ZIP_FILE_LENGTH_ERROR(10040), // 下载的字节长度不一致
        ZIP_HTTP_CODE_ERROR(10041), // 下载zip资源返回http状态码错误
        ZIP_DOWNLOAD_ERROR(10042), // 下载zip异常错误
        ZIP_RENAME_ERROR(10043), // zip tmp重命名失败
        NETWORK_DENIED(10044);

        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Neither argument is checked: getType and getCause return exactly what was passed, null
     * included.
     */
    public PolyvDownloaderErrorReason(ErrorType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public ErrorType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }

}
