/*
 * Immutable pair of a string and a StringType that says whether the string holds a URL or plain
 * text; both fields are set once in the constructor.
 */
package com.easefun.polyvsdk.vo;

/**
 * 提问者、回答者信息对应的格式VO
 *
 */
public class PolyvQAFormatVO {
    private final StringType stringType;
    private final String str;

    public PolyvQAFormatVO(StringType stringType, String str) {
        this.stringType = stringType;
        this.str = str;
    }

    public StringType getStringType() {
        return stringType;
    }

    public String getStr() {
        return str;
    }

    public enum StringType {
        URL,//关键词的值为url
        STRING;//关键词的值是字符串
    }
}
