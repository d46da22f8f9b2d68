package com.valrira.childrenarttest.baseclass;

/**
 * The app API's envelope around each answer.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }
}
